package hk.ralteto.schoolinkdev.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.AppMenuGridAdapter;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.fragments.activities.ActivityMainFragment;
import hk.ralteto.schoolinkdev.fragments.albums.AlbumGridFragment;
import hk.ralteto.schoolinkdev.fragments.albums.FolderGridFragment;
import hk.ralteto.schoolinkdev.fragments.attendance.AttendanceMainFragment;
import hk.ralteto.schoolinkdev.fragments.booking.BookingMainFragment;
import hk.ralteto.schoolinkdev.fragments.calendar.CalendarMainFragment;
import hk.ralteto.schoolinkdev.fragments.calendar.CalendarWebFragment;
import hk.ralteto.schoolinkdev.fragments.chat.ChatListFragment;
import hk.ralteto.schoolinkdev.fragments.contact.ContactRecordMainFragment;
import hk.ralteto.schoolinkdev.fragments.contact.UserCommentsFragment;
import hk.ralteto.schoolinkdev.fragments.eca.ECAFragment;
import hk.ralteto.schoolinkdev.fragments.emergency.EmergencyMainFragment;
import hk.ralteto.schoolinkdev.fragments.leave.LeaveApplicationWebFragment;
import hk.ralteto.schoolinkdev.fragments.messages.MessageTabFragment;
import hk.ralteto.schoolinkdev.fragments.pages.PageListFragment;
import hk.ralteto.schoolinkdev.fragments.pages.PagesFragment;
import hk.ralteto.schoolinkdev.fragments.parenting.ParentingMainFragment;
import hk.ralteto.schoolinkdev.fragments.payment.PaymentMainFragment;
import hk.ralteto.schoolinkdev.fragments.portfolio.PortfolioMainFragment;
import hk.ralteto.schoolinkdev.fragments.portfolio.parent.ParentSelectStudentFragment;
import hk.ralteto.schoolinkdev.fragments.schedule.ScheduleMainFragment;
import hk.ralteto.schoolinkdev.fragments.spe.SPEFragment;
import hk.ralteto.schoolinkdev.fragments.stamp.StampMainFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.ChatManager;
import hk.ralteto.schoolinkdev.models.AppMenuItems;
import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Home screen grid of feature modules; each tap opens the screen matching the item's menuType.
 */
public class AppMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public FragmentActivity activity;
	public LayoutInflater layoutInflater;
	public List appMenuItems;
	public GridView menuGrid;
	public AppMenuGridAdapter menuAdapter;
	public AppUser user;
	public AppSetting appSetting;

	/**
	 * Rebuilds the grid from the customer info and user, then starts background counts for
	 * web-page items and unread chat.
	 */
	public final void loadMenu() {
		
		//Grid menu position adjustment
		if (appSetting.appMenuType == 1) {
			
			DisplayMetrics metrics = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    int height = metrics.heightPixels;
			// Top padding is a percentage of screen height, e.g. a 1920 px screen with
			// appMenuTopPadding 10 gives 192 px.
			int padding = (int)((float)height * appSetting.appMenuTopPadding / 100.0f);
			int margin = UIHelpers.dpToPixels(activity, appSetting.appMenuItemSpacing);
			
			menuGrid.setPadding(margin, padding, margin, menuGrid.getPaddingBottom());
			menuGrid.setVerticalSpacing(margin);
			menuGrid.setHorizontalSpacing(margin);
		}

		appMenuItems = AppMenuItems.getAllMenuItems(application.getCustomer(), user);

		// The grid is only bound once the activity and inflater are set in onActivityCreated;
		// before that only appMenuItems is refreshed.
		if (activity != null && layoutInflater != null) {
			menuAdapter = new AppMenuGridAdapter(activity, layoutInflater, appMenuItems);
			// With fewer than three items the column count equals the item count, so one or two
			// items fill the row; with zero items the count becomes 0.
			if (appMenuItems.size() < 3)
				menuGrid.setNumColumns(appMenuItems.size());
			else
				menuGrid.setNumColumns(3);
			menuGrid.setAdapter(menuAdapter);
			menuGrid.setOnItemClickListener(this);
		}

		for (Object obj : appMenuItems) {
			AppMenuItems menu = (AppMenuItems)obj;
			// Type 100 items are API-backed web pages whose notification count is fetched per
			// item; the parsed value is read but not stored.
			if (menu.menuType == 100) {
				AppManager.getWebViewNotificationCount(user.userID, menu.apiEndPoint, new AppManager.GetJsonCallback() {
					
					@Override
					public void onSuccess(JsonElement data) {
                        ((JsonObject)data).get("res").getAsInt();
					}
					
					@Override
					public void onFailure(Exception e) {
					}
				});
			}
		}
		
		//Get unread chat message count if available
		CustomerInfo customer = application.getCustomer();
		if (customer.hasChatModule() && user.canChatMessage()) {
			
			ChatManager.getUnreadCount(this.user.userID, new APIHttpClient.FutureCallback() {
				
				@Override
				public void onGetData(int responseCode, Object data) {
					if (responseCode == 200) {
						// The adapter is refreshed on the UI thread because the callback may
						// arrive on another thread, and the null check covers a grid that was
						// never bound.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (menuAdapter != null)
									menuAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				
				@Override
				public void onException(int responseCode, Exception e) {
				}
			});
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		enableSlidingMenu();
		//Lock the rotation to portrait
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// User, settings and activity must be set before loadMenu, which reads all of them.
		user = AppUser.getDefaultUser();
		appSetting = AppSetting.defaultSetting();
		activity = getActivity();
		layoutInflater = activity.getLayoutInflater();

		loadMenu();
		
		// Only when the application asks for a refresh is the menu fetched again, shown once it
		// arrives, and the background reapplied.
		if (application.shouldRefreshAppMenu()) {
			
			AppManager.getAppMenuItems(new AppManager.CompletionCallback() {
				
				@Override
				public void onSuccess() {
					runOnUiThread(AppMenuFragment.this::loadMenu);
				}

				@Override
				public void onFailure() {
				}
			});
			
			UIHelpers.setAppBackground(activity, getView());
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with no parent, so layout params from the container are not applied.
		View view = inflater.inflate(R.layout.fragment_appmenu, null);
        this.menuGrid = view.findViewById(R.id.appMenuGrid);
		return view;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		CustomerInfo customer = application.getCustomer();
		final AppMenuItems item = (AppMenuItems)this.appMenuItems.get(position);

		Fragment fragment = null;
		
		// Menu types are fixed numbers from the server; an unknown type falls through and does
		// nothing.
		switch (item.menuType) {
			case 5: {
				
				// The "upload" calendar type shows the native calendar; any other value uses the
				// web calendar.
				if (customer.calendarType.equals("upload"))
					fragment = new CalendarMainFragment();
				else
					fragment = new CalendarWebFragment();
				pushFragment(fragment);
			}
			break;
			case 13:
				pushFragment(new ActivityMainFragment());
				break;
			case 12:
				pushFragment(new EmergencyMainFragment());
				break;
			case 10: {

                // Users with related students (parents) pick a student before the portfolio opens.
                if (AppUser.getRelatedUsers().size() > 0) {
                    fragment = new ParentSelectStudentFragment();
                    pushFragment(fragment);
                } else {
                    fragment = new PortfolioMainFragment();
                    pushFragment(fragment);
                }
			}
			break;
			case 16: {
				pushFragment(new ParentingMainFragment());
			}
			break;
			case 18:
				pushFragment(new AttendanceMainFragment());
				break;
			case 11:
				pushFragment(new ScheduleMainFragment());
				break;
			case 8:
                pushFragment(new SPEFragment());
				break;
			case 17:
				pushFragment(new ECAFragment());
				break;
			// A page with sub-pages opens as a list; a leaf page opens either in the external
			// browser or in the in-app page view, depending on openInApp. A page that can't be
			// found is ignored.
			case 1: {
				
				Pages page = Pages.findPage(item.menuReferenceID);
				if (page != null) {
					List<Pages> subPages = Pages.findSubPages(page.pageID);
					
					if (subPages.size() > 0) {
						fragment = new PageListFragment();
						Bundle args = new Bundle();
						args.putInt("parentPageID", page.pageID);
						fragment.setArguments(args);
						
						pushFragment(fragment);
					} else {
						if (page.openInApp == false) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getPageLink()));
							startActivity(intent);
						} else {
							fragment = new PagesFragment();
							Bundle args = new Bundle();
							args.putInt("pageID", page.pageID);
							fragment.setArguments(args);
							
							pushFragment(fragment);
						}
					}
				}
			}
			break;
			// menuReferenceID carries the message type for the message tabs.
			case 0: {
				Bundle args = new Bundle();
				args.putInt("MessageType", item.menuReferenceID);
				fragment = new MessageTabFragment();
				fragment.setArguments(args);
				pushFragment(fragment);
			}
			break;
			case 2:
                if (customer.albumShowFoldersInApp)
                    pushFragment(new FolderGridFragment());
                else
                    pushFragment(new AlbumGridFragment());
				break;
			// Types 3 and 4 both open the leave application web page.
			case 4:
			case 3:
				pushFragment(new LeaveApplicationWebFragment());
				break;
			case 9:
				pushFragment(new BookingMainFragment());
				break;
			case 6:
				pushFragment(new ChatListFragment());
				break;
			case 100: {//API webpage
                fragment = new AppMenuAPIFragment();
                Bundle args = new Bundle();
                args.putSerializable("menuItem", item);
                fragment.setArguments(args);

                pushFragment(fragment);
            }
            break;
            // Payment and stamp replace the current fragment instead of pushing onto the back
            // stack.
            case 14:
                switchFragment(new PaymentMainFragment());
                break;
            case 15:
                switchFragment(new StampMainFragment());
                break;
            case 7:
				// contactModuleType 0 uses the comments screen; any other value uses contact
				// records.
				if (customer.contactModuleType == 0) {
					fragment = new UserCommentsFragment();
					pushFragment(fragment);
				} else {
					fragment = new ContactRecordMainFragment();
					pushFragment(fragment);
				}
                break;
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		// Registered in onResume and unregistered in onPause, so the badge only updates from
		// pushes while this screen is visible.
		IntentFilter intentFilter = new IntentFilter("hk.selnonor.push.action");
		registerPackageReceiver(pushReceiver, intentFilter);
		
		CustomerInfo customer = CustomerInfo.getDefaultCustomer(getContext());
		setTitle(customer.getName());
		
		// The launcher badge shows unread messages plus unread chat messages.
		int unreadCount = Messages.countAllUnreadMessages();
		unreadCount += ChatMessages.countAllUnread();
		ShortcutBadger.applyCount(getActivity(), unreadCount);
		
		showWatermark("home");
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		
		getActivity().unregisterReceiver(pushReceiver);
	}
	
	/**
	 * On each push broadcast the badge is recounted from local message and chat data.
	 */
	public final BroadcastReceiver pushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int unreadCount = Messages.countAllUnreadMessages();
			unreadCount += ChatMessages.countAllUnread();
			ShortcutBadger.applyCount(context, unreadCount);
		}
	};
}
