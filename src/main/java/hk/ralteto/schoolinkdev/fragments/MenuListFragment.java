/*
 * Builds the side navigation menu and opens the screen chosen from it. rebuildMenu walks the
 * server-supplied MobileSideMenu items and has MenuHelper add a row for each one the app supports.
 * It keeps menuItems index-aligned with the helper's rows and then appends fixed rows such as
 * settings and logout. MenuAdapter draws each row, taking its title and icon from the server item
 * when one exists at that position and from the helper otherwise. onListItemClick resolves the
 * same position to a menu type and hands the matching fragment to the host activity. selectedTab
 * survives recreation through the saved-state key "currentTab".
 */
package hk.ralteto.schoolinkdev.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.fragments.activities.ActivityMainFragment;
import hk.ralteto.schoolinkdev.fragments.albums.AlbumGridFragment;
import hk.ralteto.schoolinkdev.fragments.albums.FolderGridFragment;
import hk.ralteto.schoolinkdev.fragments.attendance.AttendanceMainFragment;
import hk.ralteto.schoolinkdev.fragments.attendance.CheckInRecordsFragment;
import hk.ralteto.schoolinkdev.fragments.booking.BookingMainFragment;
import hk.ralteto.schoolinkdev.fragments.calendar.CalendarMainFragment;
import hk.ralteto.schoolinkdev.fragments.calendar.CalendarWebFragment;
import hk.ralteto.schoolinkdev.fragments.contact.ContactRecordMainFragment;
import hk.ralteto.schoolinkdev.fragments.contact.UserCommentsFragment;
import hk.ralteto.schoolinkdev.fragments.course.CourseMainFragment;
import hk.ralteto.schoolinkdev.fragments.course.user.parent.ParentSelectStudentListFragment;
import hk.ralteto.schoolinkdev.fragments.eca.ECAFragment;
import hk.ralteto.schoolinkdev.fragments.emergency.EmergencyMainFragment;
import hk.ralteto.schoolinkdev.fragments.homework.HomeworkMainFragment;
import hk.ralteto.schoolinkdev.fragments.leave.LeaveApplicationWebFragment;
import hk.ralteto.schoolinkdev.fragments.messages.SendMessageSelectFragment;
import hk.ralteto.schoolinkdev.fragments.pages.PageListFragment;
import hk.ralteto.schoolinkdev.fragments.pages.PagesFragment;
import hk.ralteto.schoolinkdev.fragments.parenting.ParentingMainFragment;
import hk.ralteto.schoolinkdev.fragments.payment.PaymentMainFragment;
import hk.ralteto.schoolinkdev.fragments.portfolio.PortfolioMainFragment;
import hk.ralteto.schoolinkdev.fragments.portfolio.parent.ParentSelectStudentFragment;
import hk.ralteto.schoolinkdev.fragments.schedule.ScheduleMainFragment;
import hk.ralteto.schoolinkdev.fragments.spe.SPEFragment;
import hk.ralteto.schoolinkdev.fragments.stamp.StampMainFragment;
import hk.ralteto.schoolinkdev.fragments.sticker.StickerWebFragment;
import hk.ralteto.schoolinkdev.fragments.teacherLeave.TeacherLeaveMainFragment;
import hk.ralteto.schoolinkdev.fragments.webview.CustomMenuPageFragment;
import hk.ralteto.schoolinkdev.helpers.MenuHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.AppUserTypes;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.MobileSideMenu;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuListFragment extends BaseListFragment
{
    /**
     * Owns the displayed rows; its size is the adapter's count, so rows past menuItems.size()
     * exist only in the helper.
     */
    public MenuHelper menuHelper;
    public DisplayImageOptions imageOptions;
    public MenuAdapter menuAdapter;
    public ImageButton ralteToButton;
    /**
     * Server items kept after filtering; after rebuildMenu, entry i describes helper row i for
     * every i below its size.
     */
    public final ArrayList menuItems = new ArrayList();

    /**
     * Position of the highlighted row, restored from saved state and re-applied after every
     * rebuild.
     */
    public int selectedTab = 0;

    public MenuListFragment() {
        ImageLoader.getInstance();
    }

    /**
     * Must run on the UI thread after onActivityCreated, because it needs the helper, the adapter
     * and the list view.
     */
    public final void rebuildMenu()
    {
        // Starts again from the full stored menu on every rebuild, so items dropped last time are
        // reconsidered.
        this.menuItems.clear();
        this.menuItems.addAll(MobileSideMenu.getAllMenuItems());

        // Rebuilding from an empty helper lets its size serve as the count of rows added so far.
        this.menuHelper.clearMenu();

        if (this.menuItems.size() > 0) {
            ArrayList removeItems = new ArrayList();
            // n counts the server items that produced a row. For example, types 3, 999 and 4 give
            // sizes 1, 1 and 2; the 999 item leaves the size equal to n, so index 1 is queued for
            // removal.
            int n = 0;
            AppUserTypes appTypes = null;
            // Custom menu items are shown only when their permitted user type matches this user's
            // type ID.
            AppUser defaultUser = AppUser.getDefaultUser();
            for (int i = 0; i < this.menuItems.size(); i++) {
                MobileSideMenu item = (MobileSideMenu)this.menuItems.get(i);
                switch (item.menuType)
                {
                    case 1:
                    case 2: {
                        int start = this.menuHelper.getSize();
                        // The send-message check may add more than one row; the backward loop
                        // removes those added since start whose value differs from this item's
                        // type, so types 1 and 2 each keep only their own row.
                        this.menuHelper.checkSendMessage();
                        // one row per server item: only the entry of the item's own type stays
                        for (int k = this.menuHelper.getSize() - 1; k >= start; k--)
                            if (this.menuHelper.getValue(k) != item.menuType) this.menuHelper.removeItemAtIndex(k);
                        break;
                    }
                    case 257:
                    case 258:
                        this.menuHelper.checkAttendance();
                        break;
                    case 23:
                        this.menuHelper.checkPayment();
                        break;
                    case 3:
                        this.menuHelper.checkPhotoAlbum();
                        break;
                    case 4:
                        this.menuHelper.checkCalendar();
                        break;
                    case 6:
                        this.menuHelper.checkAbout();
                        break;
                    case 259:
                        this.menuHelper.checkContact();
                        break;
                    case 35:
                        this.menuHelper.checkHomework();
                        break;
                    case 17:
                        this.menuHelper.checkLeave();
                        break;
                    case 18:
                        this.menuHelper.checkLeaveRecords();
                        break;
                    case 260:
                        this.menuHelper.checkSticker();
                        break;
                    case 34:
                        this.menuHelper.checkTeacherLeave();
                        break;
                    case 19:
                        this.menuHelper.checkPortfolio();
                        break;
                    case 21:
                        this.menuHelper.checkEmergency();
                        break;
                    case 33:
                        this.menuHelper.checkECA();
                        break;
                    case 20:
                        this.menuHelper.checkSchedule();
                        break;
                    case 24:
                        this.menuHelper.checkStamp();
                        break;
                    case 32:
                        this.menuHelper.checkSPE();
                        break;
                    case 22:
                        this.menuHelper.checkActivity();
                        break;
                    case 16:
                        this.menuHelper.checkBooking();
                        break;
                    case 9:
                        this.menuHelper.checkCourse();
                        break;
                    case 25:
                        this.menuHelper.checkParenting();
                        break;
                    case 8:
                        this.menuHelper.checkHomePage();
                        break;
                    case 2228224:
                        // Shown only when applyUserTypes resolves to a type and the current user
                        // belongs to that exact type; otherwise no row is added and the item is
                        // dropped below.
                        appTypes = AppUserTypes.findByAllPermissions(item.applyUserTypes);
                        if (appTypes != null && defaultUser != null && defaultUser.userTypeID == appTypes.typeID) {
                            this.menuHelper.addCustomMenu(item);
                        }
                        break;
                    case 65536:
                        // The item's index i is passed along with the page item itself.
                        this.menuHelper.addPage(item, i);
                        break;
                    default:
                        break;
                }

                // Items the helper did not add are dropped so positions stay in sync
                if (n == this.menuHelper.getSize()) {
                    // No row was added for item i, so the item is queued for removal; otherwise n
                    // advances to match the helper.
                    removeItems.add(Integer.valueOf(i));
                } else {
                    ++n;
                }
            }

            // Removes from the highest index down, so earlier removals do not shift the indices
            // still waiting.
            for (int i = removeItems.size() - 1; i >= 0; --i) {
                this.menuItems.remove(((Integer)removeItems.get(i)).intValue());
            }
            // Settings and logout come after all server items, at positions the adapter and click
            // handler resolve through the helper.
            menuHelper.checkSetting();
            menuHelper.checkLogout();
        } else {
            // With no server menu, every row comes from the helper in this fixed order, and
            // menuItems stays empty, so each position falls back to the helper.
            menuHelper.checkHomePage();
            menuHelper.checkSendMessage();
            menuHelper.checkAttendance();
            menuHelper.checkPayment();
            menuHelper.checkCalendar();
            menuHelper.checkLeave();
            menuHelper.checkLeaveRecords();
            menuHelper.checkHomework();
            menuHelper.checkTeacherLeave();
            menuHelper.checkCourse();
            menuHelper.checkBooking();
            menuHelper.checkPortfolio();
            menuHelper.checkEmergency();
            menuHelper.checkECA();
            menuHelper.checkSPE();
            menuHelper.checkSchedule();
            menuHelper.checkActivity();
            menuHelper.checkStamp();
            menuHelper.checkParenting();
            menuHelper.checkPhotoAlbum();
            menuHelper.checkAbout();
            menuHelper.checkContact();
            menuHelper.checkSticker();
            menuHelper.checkPages();
            menuHelper.checkSetting();
            menuHelper.checkLogout();
        }

        // Redraws the list, since getCount reads the helper's new size.
        this.menuAdapter.notifyDataSetChanged();
        this.menuHelper.checkFacebook();
        menuHelper.checkRalteToButton();

        // Restores the highlight; a stale selectedTab past the new row count simply marks no
        // visible row.
        this.getListView().setItemChecked(this.selectedTab, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The shared options used for remote menu icons.
        this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
        // Turns off the image loader's own logging.
        L.writeLogs(false);

        this.ralteToButton = this.getActivity().findViewById(R.id.ralteToMenuButton);

        // The helper is created here, so rebuildMenu and clicks cannot run before this method.
        menuHelper = new MenuHelper(this.application, this);

        // The adapter holds its collaborators through weak references, so it does not keep the
        // activity or this fragment's data alive.
        menuAdapter = new MenuAdapter();
        menuAdapter.imageLoader = ImageLoader.getInstance();
        menuAdapter.activityRef = new WeakReference<Activity>(this.getActivity());
        menuAdapter.menuHelperRef = new WeakReference<MenuHelper>(this.menuHelper);
        menuAdapter.menuItemsRef = new WeakReference<ArrayList>(this.menuItems);
        menuAdapter.imageOptionsRef = new WeakReference<DisplayImageOptions>(this.imageOptions);
        this.setListAdapter(menuAdapter);

        // Restores the row saved under "currentTab" by onSaveInstanceState.
        if (savedInstanceState != null) {
            this.selectedTab = savedInstanceState.getInt("currentTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.list_menu, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        CustomerInfo customer = this.application.getCustomer();

        Fragment fragment = null;
        boolean showTab = false;

        MobileSideMenu mobileSideMenu = null;
        int menuID = 0;
        // Positions covered by a server item use its menuType; later positions, such as settings
        // or logout, use the helper's value for that row.
        if (menuItems.size() > 0 && position < menuItems.size()) {
            mobileSideMenu = (MobileSideMenu)menuItems.get(position);
            menuID = mobileSideMenu.menuType;
        } else {
            menuID = menuHelper.getValue(position);
        }

        switch (menuID)
        {
            // Only the main screen shows the tab bar; every other choice hides it below.
            case 1:
                fragment = new MainFragment();
                showTab = true;
                break;
            case 2:
                fragment = new SendMessageSelectFragment();
                break;
            case 258:
                fragment = new AttendanceMainFragment();
                break;
            case 257:
                fragment = new CheckInRecordsFragment();
                break;
            case 23:
                fragment = new PaymentMainFragment();
                break;
            case 3:
                // The customer setting picks a folder view or a flat album grid.
                if (customer.albumShowFoldersInApp) {
                    fragment = new FolderGridFragment();
                } else {
                    fragment = new AlbumGridFragment();
                }
                break;
            case 4:
                // The "upload" calendar type uses the native calendar; any other value uses the
                // web calendar.
                if (customer.calendarType.equals("upload")) {
                    fragment = new CalendarMainFragment();
                } else {
                    fragment = new CalendarWebFragment();
                }
                break;
            case 5:
                fragment = new SettingsFragment();
                break;
            case 7:
                fragment = new FacebookFragment();
                Bundle args = new Bundle();
                // The Facebook screen gets its URL from the helper through the "FB_URL" argument.
                args.putString("FB_URL", this.menuHelper.getFacebookLink());
                fragment.setArguments(args);
                break;
            case 6:
                fragment = new AboutSchoolFragment();
                break;
            case 8:
                fragment = new AppMenuFragment();
                break;
            case 259:
                // A contact module type of 0 opens user comments; any other value opens contact
                // records.
                if (customer.contactModuleType == 0) {
                    fragment = new UserCommentsFragment();
                } else {
                    fragment = new ContactRecordMainFragment();
                }
                break;
            case 35:
                fragment = new HomeworkMainFragment();
                break;
            case 17:
            case 18:
                fragment = new LeaveApplicationWebFragment();
                break;
            case 260:
                fragment = new StickerWebFragment();
                break;
            case 34:
                fragment = new TeacherLeaveMainFragment();
                break;
            case 19:
                // A user with related users first picks a student before the portfolio opens.
                ArrayList relatedUsers = AppUser.getRelatedUsers();
                if (relatedUsers.size() > 0) {
                    fragment = new ParentSelectStudentFragment();
                } else {
                    fragment = new PortfolioMainFragment();
                }
                break;
            case 21:
                fragment = new EmergencyMainFragment();
                break;
            case 33:
                fragment = new ECAFragment();
                break;
            case 20:
                fragment = new ScheduleMainFragment();
                break;
            case 24:
                fragment = new StampMainFragment();
                break;
            case 32:
                fragment = new SPEFragment();
                break;
            case 22:
                fragment = new ActivityMainFragment();
                break;
            case 16:
                fragment = new BookingMainFragment();
                break;
            case 9:
                // Same rule as the portfolio: related users lead to a student picker before
                // courses.
                ArrayList userRelatedUsers = AppUser.getRelatedUsers();
                if (userRelatedUsers.size() > 0) {
                    fragment = new ParentSelectStudentListFragment();
                } else {
                    fragment = new CourseMainFragment();
                }
                break;
            case 25:
                fragment = new ParentingMainFragment();
                break;
            case 2228224:
                Bundle bundle = new Bundle();
                // The custom page reads the whole menu item passed under the "menu" key.
                bundle.putSerializable("menu", mobileSideMenu);
                fragment = new CustomMenuPageFragment();
                fragment.setArguments(bundle);
                break;
            case 8192:
                // Logout happens only if the dialog is confirmed; the dialog's callback logs out
                // and returns to the landing screen.
                UIHelpers.showConfirmDialog(this.getActivity(),
                        R.string.logout_title,
                        R.string.logout_message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppManager.userLogout(MenuListFragment.this.application);
                                ((BaseActionBarActivity)MenuListFragment.this.getActivity()).goToLanding();
                            }
                });
                // The highlight returns to the first row at once, and the early return skips the
                // page handling and fragment switch.
                l.setItemChecked(0, true);
                this.selectedTab = 0;
                return;
        }

        // Page entries are numbered from 65536 upwards
        if (menuID >> 8 == 256) {
            // Shifting right by 8 gives 256 only for 65536 to 65791; for example 65538 gives 256,
            // and its helper page index is 65538 - 65536 = 2.
            Pages pages = null;
            if (mobileSideMenu != null) {
                pages = Pages.findPage(mobileSideMenu.pageID);
            } else {
                // Without a server item, the offset from 65536 indexes the helper's page list.
                int selectedPageIndex = menuID - 65536;
                pages = (Pages)this.menuHelper.getPages().get(selectedPageIndex);
            }

            // A page with subpages opens a list keyed by parentPageID instead of the page itself.
            ArrayList subpages = Pages.findSubPages(pages.pageID);
            if (subpages.size() > 0) {
                fragment = new PageListFragment();
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putInt("parentPageID", pages.pageID);
                fragment.setArguments(fragmentArgs);
            } else if (!pages.openInApp) {
                // Pages not marked openInApp go to an external viewer through ACTION_VIEW, and
                // fragment stays null.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pages.getPageLink()));
                this.startActivity(browserIntent);
            } else {
                fragment = new PagesFragment();
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putInt("pageID", pages.pageID);
                fragment.setArguments(fragmentArgs);
            }
        }

        // fragment stays null for the browser case and for unknown IDs, so the content is not replaced.
        if (fragment != null) {
            ((BaseActionBarActivity)this.getActivity()).switchContent(fragment);
        }

        // The clicked row stays highlighted even when no fragment was opened.
        l.setItemChecked(position, true);
        this.selectedTab = position;
        // The activity may be gone if the click arrives during teardown, so it is checked before
        // the tab bar is toggled.
        if (showTab) {
            if (this.getActivity() != null)
                ((BaseActionBarActivity)this.getActivity()).showTab();
        } else if (this.getActivity() != null) {
            ((BaseActionBarActivity)this.getActivity()).hideTab();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Without a signed-in default user no menu is built.
        if (AppUser.getDefaultUser() != null) {
            // Builds at once from stored data so the menu is usable before the network reply.
            rebuildMenu();

            // Fetches the latest menu from the server and rebuilds when it arrives.
            AppManager.getMobileSideMenu(new AppManager.CompletionCallback() {
                @Override
                public void onSuccess() {
                    // The reply comes on a network thread; the menu list belongs to the UI thread,
                    // and is rebuilt only while its view is there (the next resume rebuilds it).
                    runOnUiThread(() -> { if (getView() != null) rebuildMenu(); });
                }

                // On failure the menu built from stored data stays as it is.
                @Override
                public void onFailure() {
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back as "currentTab" in onActivityCreated.
        outState.putInt("currentTab", this.selectedTab);
    }

    /**
     * Static so that it holds no implicit reference to the fragment; its fields must all be set
     * before it is attached to the list.
     */
    public static class MenuAdapter extends BaseAdapter {
        public ImageLoader imageLoader;
        public WeakReference activityRef;
        public WeakReference menuHelperRef;
        public WeakReference menuItemsRef;
        public WeakReference imageOptionsRef;

        @Override
        public final int getCount() {
            // Counts the helper's rows, which include the appended rows that have no server item.
            return ((MenuHelper)menuHelperRef.get()).getSize();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position itself; rows are looked up by position, not by object.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Object icon = null;
            Reference activityReference = this.activityRef;
            Reference helperReference = this.menuHelperRef;
            ArrayList menuItems = (ArrayList)this.menuItemsRef.get();
            Object title = null;
            // Uses the same position split as onListItemClick, so a row's label and its action
            // come from the same source.
            if (menuItems.size() > 0 && position < menuItems.size()) {
                MobileSideMenu mobileSideMenu = (MobileSideMenu)menuItems.get(position);
                title = mobileSideMenu.getTitle();
                icon = mobileSideMenu.menuIcon;
            } else {
                // Helper titles may be string resource IDs, handled by the Integer branch below.
                title = ((MenuHelper)helperReference.get()).getMenu(position);
                icon = ((MenuHelper)helperReference.get()).getIcon(position);
            }

            View view = convertView;
            // Inflates a new row only when the list has no recycled view to reuse.
            if (convertView == null) {
                view = ((Activity)activityReference.get()).getLayoutInflater().inflate(R.layout.listitem_menu, null, false);
            }
            TextView menuTitle = view.findViewById(android.R.id.text1);
            // Server titles are text; helper titles that are not strings are treated as resource
            // IDs and resolved.
            if (title instanceof String) {
                menuTitle.setText((String)title);
            } else {
                menuTitle.setText(((Activity)activityReference.get()).getString(((Integer)title).intValue()));
            }
            if (icon != null) {
                ImageView menuIcon = view.findViewById(R.id.menuIcon);
                // An Integer icon is a drawable resource; a String icon is a server path made
                // absolute and loaded with the disk-cached options.
                if (icon instanceof Integer) {
                    menuIcon.setImageResource((Integer)icon);
                } else {
                    imageLoader.displayImage(APIHttpClient.getAbsoluteUrl((String)icon), menuIcon, (DisplayImageOptions)imageOptionsRef.get());
                }
            }
            return view;
        }
    }
}
