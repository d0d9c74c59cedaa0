/*
 * Hosts one content fragment in R.id.frame_content under a toolbar, a navigation drawer and an
 * optional tab bar. Top-level changes go through switchContent, which records a pending fragment.
 * showNextContent then shows it, either at once or after the drawer finishes closing, and clears
 * the back stack. pushContent and addContent stack fragments on the back stack instead, and
 * onBackStackChanged re-reads mContent and picks the back arrow or the drawer indicator. Back
 * presses are routed through notification origin, web history, the drawer and finally the
 * customer's landing screen, while openFromNotification turns launch and new-intent extras into a
 * target screen.
 */
package hk.ralteto.schoolinkdev.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.fragments.AboutSchoolFragment;
import hk.ralteto.schoolinkdev.fragments.AppMenuFragment;
import hk.ralteto.schoolinkdev.fragments.MainFragment;
import hk.ralteto.schoolinkdev.fragments.MenuListFragment;
import hk.ralteto.schoolinkdev.fragments.PushWebViewFragment;
import hk.ralteto.schoolinkdev.fragments.SettingsFragment;
import hk.ralteto.schoolinkdev.fragments.StartupFragment;
import hk.ralteto.schoolinkdev.fragments.booking.BookingMainFragment;
import hk.ralteto.schoolinkdev.fragments.chat.ChatGroupMemberFragment;
import hk.ralteto.schoolinkdev.fragments.chat.ChatListFragment;
import hk.ralteto.schoolinkdev.fragments.chat.ChatMessageFragment;
import hk.ralteto.schoolinkdev.fragments.contact.ContactRecordMainFragment;
import hk.ralteto.schoolinkdev.fragments.leave.LeaveApplicationWebFragment;
import hk.ralteto.schoolinkdev.fragments.login.InformationFragment;
import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.fragments.login.PasswordAccessFragment;
import hk.ralteto.schoolinkdev.fragments.login.SelectCustomerFragment;
import hk.ralteto.schoolinkdev.fragments.messages.PhotoViewFragment;
import hk.ralteto.schoolinkdev.fragments.messages.flexible.FlexibleMessageDetailFragment;
import hk.ralteto.schoolinkdev.fragments.pages.PageListFragment;
import hk.ralteto.schoolinkdev.fragments.pages.PagesFragment;
import hk.ralteto.schoolinkdev.fragments.portfolio.PortfolioMainFragment;
import hk.ralteto.schoolinkdev.fragments.portfolio.parent.ParentSelectStudentFragment;
import hk.ralteto.schoolinkdev.fragments.schedule.ScheduleMainFragment;
import hk.ralteto.schoolinkdev.fragments.teacherLeave.TeacherLeaveMainFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.TabData;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.network.RestClient;
import hk.ralteto.schoolinkdev.push.helpers.PushDataHelper;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the back stack listener, the tab selection listener and the NFC reader
 * callback; subclasses can return their own startup, login and main screens from the three
 * get*Fragment methods.
 */
public class BaseActionBarActivity extends BaseActivity
		implements FragmentManager.OnBackStackChangedListener, TabLayout.OnTabSelectedListener, NfcAdapter.ReaderCallback {

	/**
	 * The fragment treated as currently shown in frame_content. Push and replace set it before
	 * committing, addContent sets it after committing, and onBackStackChanged and a restore
	 * re-read it from the fragment manager.
	 */
	protected Fragment mContent;
	/**
	 * Target and flag of a pending top-level switch; switchContent sets both and showNextContent
	 * consumes and clears them.
	 */
	protected Fragment mNextContent;
	protected boolean mChangeContent;

	private CharSequence mTitle;
	private CharSequence mSubTitle;
	/**
	 * Back stack depth seen at the last change, -1 before the first one. showNextContent sets it
	 * to 0 before popping everything, so the listener call fired by that pop does not overwrite
	 * mContent with the fragment still in the container.
	 */
	private int backStackCount = -1;

	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected Toolbar mToolbar;
	protected MenuListFragment mFrag;
	protected SelnoNorApplication application;
	protected ProgressBar mProgressBar;
	protected Tracker tracker;

	protected TabLayout mTabLayout;
	/**
	 * True while the current screen was opened from a notification. Back then goes through
	 * backPageFromNotification, and checkDrawerStatus keeps the back arrow shown; the value is
	 * kept across recreation.
	 */
	protected boolean isOpenFromNotification = false;
	/**
	 * One entry per tab, where the index equals the tab's position; the list is serialized into
	 * the saved state.
	 */
	protected ArrayList<TabData> tabDatas = new ArrayList<>();
	/**
	 * Position of the selected tab; onTabSelected updates it and setUpTablayout uses it to choose
	 * which tab starts selected.
	 */
	protected int mSelectedTab = 0;
	protected boolean tabShowing = false;

	private NfcAdapter nfcAdapter;
	/**
	 * Set by startNFCReader and cleared by stopNFCReader, so onResume and onPause re-enable or
	 * disable reader mode only while a screen has asked for it.
	 */
	private boolean enabledNFC = false;

	/**
	 * Reader mode is tied to this activity, so it is disabled whenever the activity leaves the
	 * foreground.
	 */
	private void pauseNFC() {
		if (enabledNFC && nfcAdapter != null) {
			nfcAdapter.disableReaderMode(this);
		}
	}

	private void resumeNFC() {
		if (enabledNFC && nfcAdapter != null) {
			// Listens for every listed tag technology and suppresses the platform's tag sounds.
			int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V
					| NfcAdapter.FLAG_READER_NFC_BARCODE | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;

			// delay in ms between presence checks of the current NFC target
			Bundle options = new Bundle();
			options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);

			// Passing this activity as the callback delivers each tag to onTagDiscovered.
			nfcAdapter.enableReaderMode(this, this, flags, options);
		}
	}

	/**
	 * Hides the current fragment rather than replacing it, so it keeps its view and state and
	 * reappears when the new entry is popped. Because mContent is assigned only after commit, a
	 * commit that throws IllegalStateException (for example after the state has been saved) leaves
	 * mContent pointing at the old fragment.
	 */
	public void addContent(final Fragment content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.hide(mContent);
					fragmentTransaction.add(R.id.frame_content, content);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

					// set current content after transaction
					mContent = content;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only records the tab data with a zero badge; setUpTablayout builds tabs only while none
	 * exist, so items must be added before it first runs.
	 */
	public void addTabItem(int text, int image) {
		tabDatas.add(new TabData(text, image, 0));
	}

	/**
	 * Decides where back leads from a screen opened by a notification. From a photo view it
	 * behaves like a normal back but keeps the arrow and the flag, so the next back comes here
	 * again; every other case clears the flag first.
	 */
	public void backPageFromNotification() {
		if (mContent instanceof PhotoViewFragment)
		{
			checkBackToMainPage();
			showBackButton();
		} else if (mContent instanceof LeaveApplicationWebFragment) {
			isOpenFromNotification = false;
			switchContent(new LeaveApplicationWebFragment());
		} else if (mContent instanceof ChatMessageFragment) {
			isOpenFromNotification = false;
			switchContent(new ChatListFragment());

			// On a default-landing-page customer the chat list is shown with tab index 1 selected.
			if(application.getCustomer().isDefaultLandingPage())
				showTab(1);

			hideBackButton();
		} else {
			isOpenFromNotification = false;
			showMainPage();
			hideBackButton();
		}
	}

	/**
	 * Only web content is handled. Web history has priority: a page that can go back gets the
	 * arrow and a locked drawer. At the back stack root with a logged-in user the drawer returns,
	 * and a customer selection page gets neither.
	 */
	public void checkBackButtonState() {
		if (mContent instanceof BaseWebFragment) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				if (((BaseWebFragment) mContent).webView.canGoBack()) {
					mDrawerToggle.setDrawerIndicatorEnabled(false);
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					mDrawerToggle.syncState();
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.setHomeButtonEnabled(true);
				} else if (AppUser.getDefaultUser() != null && backStackCount == 0) {
					actionBar.setDisplayHomeAsUpEnabled(false);
					actionBar.setHomeButtonEnabled(false);
					mDrawerToggle.setDrawerIndicatorEnabled(true);
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					mDrawerToggle.syncState();
				} else if (mContent instanceof SelectCustomerFragment) {
					actionBar.setDisplayHomeAsUpEnabled(false);
					actionBar.setHomeButtonEnabled(false);
					mDrawerToggle.setDrawerIndicatorEnabled(false);
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					mDrawerToggle.syncState();
				}
			}
		}
	}

	/**
	 * At the root of the back stack with a logged-in user, back goes to the customer's landing
	 * screen instead of leaving. The landing screen is the app menu, or with the default landing
	 * page the main or chat list screen, or About School when there is no messaging module. Only
	 * when already on it does back fall through to the default behaviour, which finishes the
	 * activity.
	 */
	public void checkBackToMainPage() {
		// Reads the live back stack depth rather than backStackCount, so the check is correct even
		// before the listener has run.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count == 0 && AppUser.getDefaultUser() != null) {
			// Each branch also checks row 0 in the drawer list, so the highlighted menu row
			// matches the screen being switched to.
			if (!(mContent instanceof AppMenuFragment) && !application.getCustomer().isDefaultLandingPage()) {
				mFrag.selectedTab = 0;
				mFrag.getListView().setItemChecked(mFrag.selectedTab, true);
				switchContent(new AppMenuFragment());
				return;
			}
			else if (!(mContent instanceof MainFragment) && !(mContent instanceof ChatListFragment) && application.getCustomer().isDefaultLandingPage() && application.getCustomer().hasSendMessageModule()) {
				mFrag.selectedTab = 0;
				mFrag.getListView().setItemChecked(mFrag.selectedTab, true);
				switchContent(getMainFragment());
				return;
			}
			else if (!(mContent instanceof AboutSchoolFragment) && application.getCustomer().isDefaultLandingPage() && !application.getCustomer().hasSendMessageModule()) {
				mFrag.selectedTab = 0;
				mFrag.getListView().setItemChecked(mFrag.selectedTab, true);
				switchContent(new AboutSchoolFragment());
				return;
			}
		}
		// Reached when there is no logged-in user, when the back stack is not empty, or when the
		// landing screen is already showing.
		super.onBackPressed();
	}

	/**
	 * Back stack depth decides between arrow and drawer, except after a notification, when the
	 * arrow is always shown.
	 */
	public void checkDrawerStatus() {
		if (!isOpenFromNotification) {
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0) {
				showBackButton();
			} else {
				hideBackButton();
			}
		} else {
			showBackButton();
		}
	}

	/**
	 * Removes the tabs and their data together, so positions in tabDatas and in the TabLayout stay
	 * aligned, and resets the selection to the first tab.
	 */
	public void clearTabs() {
		hideTab();

		mTabLayout.removeAllTabs();
		tabDatas.clear();

		mSelectedTab = 0;
	}

	/**
	 * Swaps the drawer indicator off and locks the drawer shut; syncState redraws the toolbar icon
	 * to match.
	 */
	public void disableDrawer() {
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerToggle.syncState();
	}

	public void enableDrawer() {
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		mDrawerToggle.syncState();
	}

	@Override
	public Fragment getContent() {
		return mContent;
	}

	/**
	 * The customer's main screen for a logged-in user, otherwise the startup screen, which leads
	 * to login.
	 */
	public void goToLanding() {
		if (AppUser.getDefaultUser() != null) showMainPage();
		else switchContent(getStartupFragment());
	}

	public LoginFragment getLoginFragment() {
		// overwrite this function to show custom login screen
		return new LoginFragment();
	}

	public MainFragment getMainFragment() {
		return new MainFragment();
	}

	public StartupFragment getStartupFragment() {
		// overwrite this function to show custom startup screen
		return new StartupFragment();
	}

	/**
	 * Builds the custom tab view from tabDatas at the given position; the view is inflated without
	 * a parent because the tab attaches it.
	 */
	public View getTabView(int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.tablayout_format, null);

		TextView txt_title = (TextView) view.findViewById(R.id.textView);
		txt_title.setText(tabDatas.get(position).getText());

		ImageView img_title = (ImageView) view.findViewById(R.id.imageView);
		img_title.setImageResource(tabDatas.get(position).getImage());

		return view;
	}

	/**
	 * Opposite of showBackButton: restores the drawer indicator, turns off home-as-up and unlocks
	 * the drawer.
	 */
	public void hideBackButton() {
		mDrawerToggle.setDrawerIndicatorEnabled(true);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
		}

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		mDrawerToggle.syncState();
	}

	/**
	 * Posted to the UI thread so network callbacks on other threads can call it.
	 */
	@Override
	public void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	public void hideTab() {
		mTabLayout.setVisibility(View.GONE);
		tabShowing = false;
	}

	/**
	 * Order of checks: notification origin, then a web page's custom view, then web history
	 * (closing any open PDF before going back), then an open drawer, and finally the
	 * landing-screen rule in checkBackToMainPage.
	 */
	@Override
	public void onBackPressed() {
		hideProgress();
		System.out.println("notification: " + isOpenFromNotification);
		if (isOpenFromNotification) {
			backPageFromNotification();
		} else {
			if (mContent instanceof BaseWebFragment) {
				BaseWebFragment fragment = (BaseWebFragment) mContent;
				if (fragment.webChromeClient.customViewShowing) {
					fragment.webChromeClient.onHideCustomView();
				} else {
					WebView webView = fragment.webView;
					if (webView.canGoBack()) {
						((BaseWebFragment) mContent).closePDF();
						webView.goBack();
					} else {
						checkBackToMainPage();
					}
				}
			}
			else {
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					checkBackToMainPage();
				}
			}
		}
	}

	/**
	 * Fired on every push or pop. Example: pushing onto the root gives depth 1 and the back arrow;
	 * popping back to 0 restores the drawer. The drawer stays locked at the root when the content
	 * is exactly one of the four login-flow classes; subclasses of them do not match the getClass
	 * comparison.
	 */
	@Override
	public void onBackStackChanged() {
		if (backStackCount != 0) {
			mContent = getSupportFragmentManager().findFragmentById(R.id.frame_content);
			if (mContent != null) {
				int count = getSupportFragmentManager().getBackStackEntryCount();
			}
		}
		backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		if (backStackCount > 0) {
			showBackButton();
		} else {
			hideBackButton();
			if (mContent != null && (mContent.getClass() == LoginFragment.class
					|| mContent.getClass() == PasswordAccessFragment.class
					|| mContent.getClass() == InformationFragment.class
					|| mContent.getClass() == SelectCustomerFragment.class)) {
				disableDrawer();
			}
		}
		// The toolbar style depends on whether the content is a main or menu screen, so it is
		// reapplied after every change.
		updateToolbarStyle();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Lets the drawer toggle adjust its indicator to the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets up the layout, the application and tracker, the API clients bound to this activity, a
	 * hidden soft keyboard, the back stack listener, an empty tab bar and the toolbar with its
	 * drawer toggle. The drawer starts disabled until a screen enables it, and the first content
	 * is chosen later in onPostCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		application = (SelnoNorApplication) getApplication();
		tracker = application.getTracker();

		APIHttpClient.getInstance().attach(this);
		RestClient.getInstance().attach(this);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		getSupportFragmentManager().addOnBackStackChangedListener(this);

		mTitle = getTitle();

		mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
		mTabLayout.removeAllTabs();

		// Set up the drawer.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		mToolbar.setLogo(R.drawable.toolbar_icon);
		mToolbar.setContentInsetStartWithNavigation(0);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// A switch requested while the drawer was open is carried out only once it has
				// fully closed, so the swap is not visible mid-animation.
				showNextContent();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Calling the menu fragment's onResume refreshes the drawer list every time it
				// opens.
				mFrag.onResume();  // update the drawer content
			}
		};

		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The same three conditions that show the back arrow make the toolbar button act
				// as back; otherwise it opens or closes the drawer.
				if (isOpenFromNotification || getSupportFragmentManager().getBackStackEntryCount() > 0 || mContent instanceof BaseWebFragment) {
					onBackPressed();
				} else {
					toggleDrawer();
				}
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		disableDrawer();
		updateToolbarStyle();

		mFrag = (MenuListFragment) getSupportFragmentManager().findFragmentById(R.id.menuFragment);

		mProgressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The HTTP client singleton is released and reset, so the next activity starts with a
		// fresh instance.
		APIHttpClient.getInstance().releaseResources();
		APIHttpClient.resetInstance();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes getIntent return this notification intent from now on.
		setIntent(intent);

		openFromNotification(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (item.getItemId() == R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (enabledNFC) {
			pauseNFC();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();

		// On a fresh start a notification may choose the first screen, otherwise the startup
		// screen is shown. On a restore the fragment manager has already brought the fragments
		// back, so only the fields saved in onSaveInstanceState, the tab bar and the toolbar are
		// rebuilt.
		if (savedInstanceState == null) {
			if (!openFromNotification(getIntent())) {
				switchContent(getStartupFragment());
			}
			setUpTablayout();
		} else {
			isOpenFromNotification = savedInstanceState.getBoolean("isOpenFromNotification");
			mSelectedTab = savedInstanceState.getInt("selectedTab");
			tabShowing = savedInstanceState.getBoolean("tabShowing");
			tabDatas = (ArrayList<TabData>) savedInstanceState.getSerializable("tabDatas");
			setUpTablayout();

			// After a restore the shown fragment is read from the container, because the saved
			// state holds no reference to it.
			mContent = getSupportFragmentManager().findFragmentById(R.id.frame_content);

			if (tabShowing) {
				showTab();
			} else {
				hideTab();
			}

			// Enabling first and then running checkDrawerStatus leaves the drawer unlocked only
			// when neither the back stack nor the notification flag calls for the arrow.
			enableDrawer();
			checkDrawerStatus();
			updateToolbarStyle();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-enables reader mode after returning to the foreground when an NFC screen had started
		// it.
		if (enabledNFC) {
			resumeNFC();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read back in onPostCreate.
		outState.putBoolean("isOpenFromNotification", isOpenFromNotification);
		outState.putInt("selectedTab", mSelectedTab);
		outState.putBoolean("tabShowing", tabShowing);
		outState.putSerializable("tabDatas", tabDatas);
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.imageView);
		// The icon is copied through its constant state and mutated, so tinting it does not change
		// other users of the same drawable resource.
		Drawable img = imageView.getDrawable().getConstantState().newDrawable().mutate();
		img.setColorFilter(UIHelpers.getArrowColor(this), PorterDuff.Mode.SRC_IN);
		imageView.setImageDrawable(img);

		TextView textView = (TextView) tab.getCustomView().findViewById(R.id.textView);
		textView.setTextColor(UIHelpers.getArrowColor(this));
		// Remembering the position lets the selection survive recreation through the saved state.
		mSelectedTab = tab.getPosition();
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.imageView);
		Drawable img = imageView.getDrawable().getConstantState().newDrawable().mutate();
		// Unselected tabs get a black icon and text, again on a mutated copy of the icon.
		img.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
		imageView.setImageDrawable(img);

		TextView textView = (TextView) tab.getCustomView().findViewById(R.id.textView);
		textView.setTextColor(Color.BLACK);
	}

	@Override
	public void onTagDiscovered(Tag tag) {
		// Only web content receives tags; tags found on any other screen are dropped.
		if (mContent != null && mContent instanceof BaseWebFragment) {
			BaseWebFragment fragment = (BaseWebFragment) mContent;
			fragment.onReadNFCTag(tag);
		}
	}

	/**
	 * Works in two phases. Extras with either of two push payload keys are turned into a new
	 * bundle carrying one OPEN_FROM_* flag, where the first matching key in the chain below wins;
	 * other extras are used as they are. The bundle then picks a screen. True means a screen was
	 * handled; false lets onPostCreate show the startup screen.
	 */
	public boolean openFromNotification(Intent intent) {
		if (intent.getExtras() == null) return false;
		else {
			Bundle savedBundle = intent.getExtras();
			Bundle bundle = null;
			if (savedBundle.containsKey("google.message_id")|| savedBundle.containsKey("_hw_from")) {
				// push notification payload
				JsonObject data = PushDataHelper.toJsonObject(savedBundle);
				if (savedBundle.containsKey("leaveApplicationID")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_LEAVE_NOTIFICATION", true);
					bundle.putString("LeaveApplication", data.toString());
				}
				else if (savedBundle.containsKey("messageID")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_NOTIFICATION", true);

					// A message notification carries message, type and user data; each is read
					// from the converted JSON rather than from the raw extras.
					int messageID = data.get("messageID").getAsInt();
					int messageTypeID = data.get("messageTypeID").getAsInt();

					List<AppUser> appUsers = AppUser.findUsers(data.get("users").getAsString());
					MessageTypes messageType = MessageTypes.findMessageType(messageTypeID);

					// An unknown message type drops the bundle, so the method returns false.
					if (messageType == null)
						bundle = null;
					else {
						// The Message and USER keys are added only when exactly one local user
						// matches; otherwise no Message key is set and the main page is shown
						// instead of the detail.
						if (appUsers.size() == 1) {
							bundle.putInt("Message", messageID);
							bundle.putInt("MessageType", messageType.messageTypeID);
							bundle.putInt("USER", appUsers.get(0).userID);
						}
					}
				}
				else if (savedBundle.containsKey("booking")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_BOOKING", true);
				}
				else if (savedBundle.containsKey("schedule")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_SCHEDULE", true);
					bundle.putString("schedule", data.toString());
				}
				else if (savedBundle.containsKey("emergency")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_EMERGENCY", true);
					bundle.putString("emergency", data.toString());
				}
				else if (savedBundle.containsKey("chat")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_CHAT", true);
					bundle.putString("chat", data.toString());
				}
				else if (savedBundle.containsKey("contactRecordID")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_CONTACT", true);
				}
				else if (savedBundle.containsKey("leaveReactUrl")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_TEACHER_LEAVE", true);
					bundle.putString("teacherLeave", data.toString());
				}
				else if (savedBundle.containsKey("portfolio")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_PORTFOLIO", true);
				}
				else if (savedBundle.containsKey("isWebView")) {
					bundle = new Bundle();
					bundle.putBoolean("OPEN_FROM_WEB_VIEW_NOTIFICATION", true);
					bundle.putString("webView", data.toString());
				}
			}
			else {
				bundle = savedBundle;
			}

			if (bundle != null) {
				if (bundle.getBoolean("OPEN_FROM_NOTIFICATION", false)) {
					// With no logged-in user the startup screen shows, which leads to login.
					if (AppUser.getDefaultUser() == null) return false;

					if (!bundle.containsKey("Message")) {
						showMainPage();
					} else {
						if (AppUser.getDefaultUser() != null) {
							// Opening the detail needs the network; without it a dialog is shown,
							// and the main page is shown once it is dismissed.
							if (application != null && application.isNetworkAvailable()) {
								isOpenFromNotification = bundle.getBoolean("OPEN_FROM_NOTIFICATION", false);
								Fragment newFragment = new FlexibleMessageDetailFragment();

								newFragment.setArguments(bundle);
								switchContent(newFragment);
								showBackButton();

								// Sends an analytics event in category Message with action
								// OpenNotification, whose value is the current time in
								// milliseconds.
								tracker.send(new HitBuilders.EventBuilder()
										.set("&ec", "Message")
										.set("&ea", "OpenNotification")
										.setValue(System.currentTimeMillis())
										.build());
							} else {
								UIHelpers.showMessageDialog(this, R.string.network_error_title, R.string.network_error_message, new Runnable() {
									@Override
									public void run() {
										showMainPage();
									}
								});
							}
						}
					}

					return true;
				} else if (bundle.getBoolean("OPEN_FROM_LEAVE_NOTIFICATION", false)) {
					if (bundle.containsKey("LeaveApplication")) {
						isOpenFromNotification = bundle.getBoolean("OPEN_FROM_LEAVE_NOTIFICATION", false);
						switchContent(new LeaveApplicationWebFragment());
						return true;
					}
					switchContent(new LeaveApplicationWebFragment());
					return true;
				} else if (bundle.getBoolean("OPEN_FROM_WEB_VIEW_NOTIFICATION", false)) {
					try {
						JSONObject jsonObject = new JSONObject(bundle.getString("webView"));
						System.out.println(jsonObject);
						isOpenFromNotification = bundle.getBoolean("OPEN_FROM_WEB_VIEW_NOTIFICATION", false);

						Bundle arguments = new Bundle();
						// The page path from the payload is passed to the web view screen together
						// with a marker that it was opened from a notification.
						arguments.putSerializable("path", jsonObject.getString("path"));
						arguments.putBoolean("openFromNotification", true);
						Fragment webViewFrag = new PushWebViewFragment();
						webViewFrag.setArguments(arguments);

						switchContent(webViewFrag);
						enableDrawer();
						return true;
					}
					catch (JSONException e) {
						e.printStackTrace();
						return true;
					}
				} else if (bundle.getBoolean("OPEN_FROM_BOOKING", false)) {
					Fragment pushFrag = new BookingMainFragment();
					switchContent(pushFrag);
					enableDrawer();
					return true;
				} else if (bundle.getBoolean("OPEN_FROM_SCHEDULE", false)) {
					Fragment pushFrag = new ScheduleMainFragment();
					switchContent(pushFrag);
					enableDrawer();
					return true;
				} else if (bundle.getBoolean("OPEN_FROM_CHAT", false)) {
					// Set before any return, so tab index 1 is the one selected when the tabs are
					// built or shown.
					mSelectedTab = 1;
					try {
						JSONObject jsonObject = new JSONObject(bundle.getString("chat"));
						System.out.println(jsonObject);
						ChatGroups chatGroup = ChatGroups.getGroup(jsonObject.getInt("groupID"));

						// A chat group already stored locally opens its messages directly, with
						// the back arrow and the notification flag set.
						if (chatGroup != null) {
							isOpenFromNotification = bundle.getBoolean("OPEN_FROM_CHAT", false);
							Bundle arguments = new Bundle();
							arguments.putSerializable("chatGroup", chatGroup);
							arguments.putBoolean("openFromNotification", true);
							Fragment chatFrag = new ChatMessageFragment();
							chatFrag.setArguments(arguments);
							switchContent(chatFrag);

							showBackButton();
							return true;
						}
						// A group not stored yet: the chat list shows, and syncs the groups.
						switchContent(new ChatListFragment());
						enableDrawer();
					}
					catch (JSONException e) {
						e.printStackTrace();
						return true;
					}
					return true;
				} else if (bundle.getBoolean("OPEN_FROM_CONTACT", false)) {
					switchContent(new ContactRecordMainFragment());
					enableDrawer();
					return true;
				} else if (bundle.getBoolean("OPEN_FROM_TEACHER_LEAVE", false)) {
					try {
						JSONObject jsonObject = new JSONObject(bundle.getString("teacherLeave"));
						Bundle arguments = new Bundle();
						arguments.putString("leaveReactUrl", jsonObject.getString("leaveReactUrl"));
						Fragment pushFrag = new TeacherLeaveMainFragment();
						pushFrag.setArguments(arguments);
						switchContent(pushFrag);
						enableDrawer();
						return true;
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}

				} else if (bundle.getBoolean("OPEN_FROM_PORTFOLIO", false)) {
					Fragment newFragment;
					// A user with related users first picks a student; otherwise the portfolio
					// opens directly.
					if (AppUser.getRelatedUsers().size() > 0) {
						newFragment = new ParentSelectStudentFragment();
					}
					else {
						newFragment = new PortfolioMainFragment();
					}
					switchContent(newFragment);
					enableDrawer();
					return true;
				}
			}
		}

		return false;

	}

	public void popContent() {
		// The pop runs asynchronously, and onBackStackChanged then updates mContent and the
		// toolbar.
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Replaces the current fragment, so its view is destroyed, unlike addContent, and records a
	 * back stack entry so back returns to it. mContent is updated before the commit.
	 */
	@Override
	public void pushContent(final Fragment content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContent = content;

				try {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.frame_content, mContent);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void pushFragment(Fragment fragment) {
		pushContent(fragment);
	}

	/**
	 * Stores the language read by MyContextWrapper and recreates the activity in it.
	 */
	public void setNewLocale(String language) {
		// commit writes synchronously, so the value is stored before recreate rebuilds the
		// activity.
		PreferenceHelper.getSharedPreferences(this).edit().putString("language", language).commit();
		recreate();
	}

	/**
	 * Creates a BadgeView for each tab on first use and keeps it in the tab view's tag, so later
	 * refreshes reuse it. Numeric badges show for every tab except announcements, which instead
	 * get a red dot when the count is positive.
	 */
	public void refreshTabs() {
		for (int i = 0; i < mTabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = mTabLayout.getTabAt(i);
			View tabView = tab.getCustomView();

			View badgeContainer = tabView.findViewById(R.id.badgeViewContainer);
			BadgeView badgeView = (BadgeView) tabView.getTag();
			if (badgeView == null) {
				badgeView = new BadgeView(this, badgeContainer);
				badgeView.setBadgePosition(2);
				badgeView.hide();
				tabView.setTag(badgeView);
			}

			TabData data = tabDatas.get(i);
			if (data.getBadgeCount() != 0 && data.getText() != R.string.menu_announcement) {
				badgeView.setText("" + data.getBadgeCount());
				badgeView.show();
			} else badgeView.hide();


			if(data.getText() == R.string.menu_announcement && data.getBadgeCount() > 0 ){
				tabView.findViewById(R.id.redDot).setVisibility(View.VISIBLE);
			}

		}
	}

	public void reloadMenu() {
		// Refreshes the drawer list the same way opening the drawer does.
		mFrag.onResume();
	}

	/**
	 * Swaps the fragment without a back stack entry, so back does not return to the previous
	 * fragment and onBackStackChanged is not fired.
	 */
	public void replaceContent(final Fragment content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContent = content;
				try {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.frame_content, mContent);
					fragmentTransaction.commit();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setSubTitle(CharSequence subTitle) {
		mSubTitle = subTitle;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setSubtitle(mSubTitle);
		}
	}

	/**
	 * Only stores the count; refreshTabs must run to display it. A position at or beyond the tab
	 * count is ignored.
	 */
	public void setTabBadge(int position, int count) {

		if (position < tabDatas.size()) {
			TabData data = tabDatas.get(position);
			data.setBadgeCount(count);
			tabDatas.set(position, data);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(mTitle);
		}
	}

	/**
	 * Every TextView child of the toolbar gets a click listener that pushes the member list of the
	 * captured group.
	 */
	public void setTitleClickable(final ChatGroups group) {
		mTitle = group.groupName;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(mTitle);

			if (mToolbar != null) {
				for (int i = 0; i < mToolbar.getChildCount(); i++) {
					View v = mToolbar.getChildAt(i);

					// the toolbar title is shown in a TextView child
					if (v instanceof TextView) {
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Fragment newFragment = new ChatGroupMemberFragment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("chatGroup", group);
								newFragment.setArguments(bundle);
								pushContent(newFragment);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Builds the tabs only when data exists and the bar is still empty, so the selection listener
	 * is registered once as well. Each tab's id is the string resource of its text, and a tab
	 * starts selected only if it is at mSelectedTab and tabs are showing.
	 */
	public void setUpTablayout() {
		if (tabDatas.size() > 0) {
			if (mTabLayout.getTabCount() == 0) { // only add the tabs once

				mTabLayout.addOnTabSelectedListener(this);

				for (int i = 0; i < tabDatas.size(); i++) {
					TabLayout.Tab tab = mTabLayout.newTab().setCustomView(getTabView(i));
					tab.setId(tabDatas.get(i).getText());
					mTabLayout.addTab(tab, (i == mSelectedTab && tabShowing));
				}
			}
		}
	}

	/**
	 * Disables the drawer indicator, shows the home-as-up arrow and locks the drawer shut. When
	 * app settings define a title bar text color, the navigation icon is tinted with it first.
	 */
	public void showBackButton() {
		mDrawerToggle.setDrawerIndicatorEnabled(false);

		ActionBar actionBar = getSupportActionBar();
		AppSetting setting = AppSetting.defaultSetting();

		if (actionBar != null) {
			if (setting != null && setting.titleBarTextColor != null) {
				Drawable arrow = mToolbar.getNavigationIcon();
				int color = UIHelpers.getColorFromString(setting.titleBarTextColor);
				if (arrow != null) {
					arrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
					actionBar.setHomeAsUpIndicator(arrow);
				}
			}
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerToggle.syncState();
	}

	public void showMainPage() {
		// Default-landing-page customers land on the main screen, all others on the app menu.
		if (application.getCustomer().isDefaultLandingPage()) switchContent(getMainFragment());
		else switchContent(new AppMenuFragment());
	}

	/**
	 * Does nothing unless switchContent left a pending change. Example: with two entries on the
	 * back stack, switchContent(X) leads here, which sets backStackCount to 0, makes X current,
	 * pops both entries at once, replaces the container with X without a back stack entry and
	 * restyles the toolbar.
	 */
	@MainThread
	public void showNextContent() {
		if (mChangeContent) {

			backStackCount = 0;

			mContent = mNextContent;

			try {
				int count = getSupportFragmentManager().getBackStackEntryCount();
				if (count > 0) {
					// popBackStackImmediate runs the listener synchronously; backStackCount being
					// 0 keeps it from resetting mContent.
					getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.frame_content, mContent);
				fragmentTransaction.commit();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			mNextContent = null;
			mChangeContent = false;

			updateToolbarStyle();
		}
	}

	/**
	 * The indeterminate argument is not used; the bar is only made visible, on the UI thread.
	 */
	@Override
	public void showProgress(boolean indeterminate) {
		runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	public void showTab() {
		// Shows the tab bar without changing the selected tab, because -1 skips the selection
		// step.
		showTab(-1);
	}

	public void showTab(int position) {
		if (mTabLayout.getTabCount() > 0) {
			mTabLayout.setVisibility(View.VISIBLE);
			tabShowing = true;

			// Out-of-range positions only make the bar visible; nothing happens at all when no
			// tabs exist.
			if (position > -1 && position < mTabLayout.getTabCount()) {
				TabLayout.Tab tab = mTabLayout.getTabAt(position);
				if (tab != null) tab.select();
			}
		}
	}

	public void startNFCReader() {
		enabledNFC = true;
		// getDefaultAdapter returns null on devices without NFC, in which case resumeNFC enables
		// nothing.
		nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());

		resumeNFC();
	}

	public void stopNFCReader() {
		enabledNFC = false;
		pauseNFC();

		// The adapter is dropped after reader mode is disabled, so a later start fetches it again.
		nfcAdapter = null;
	}

	public void switchContent(Fragment content) {
		// A new fragment of the same class as the current one is ignored, and only the drawer
		// closes. Settings, both page screens and OAuth web screens always switch. Example:
		// MainFragment shown and switchContent(new MainFragment()) leaves nothing pending.
		if (mContent == null || content.getClass() != mContent.getClass() ||
				content.getClass() == SettingsFragment.class ||
				content.getClass() == PagesFragment.class ||
				content.getClass() == PageListFragment.class ||
				content instanceof BaseOAuthWebFragment) {
			mNextContent = content;
			mChangeContent = true;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With the drawer open the switch waits for onDrawerClosed, which calls
				// showNextContent; otherwise it happens at once.
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					showNextContent();
				}
			}
		});
	}

	public void toggleDrawer() {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	public void updateToolbarStyle() {
		if (mToolbar != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Main and menu screens are styled differently from all others, so the check
					// is passed to the helper.
					UIHelpers.setToolBarStyle(BaseActionBarActivity.this, mToolbar, mDrawerToggle, mContent instanceof MainFragment || mContent instanceof AppMenuFragment);
				}
			});
		}
	}

	/**
	 * Recomputes badge counts from local data, matched by each tab's text resource: unread
	 * messages, unread chat messages, or new group messages for announcements. Other tabs keep
	 * their counts, and refreshTabs must run afterwards to show the result.
	 */
	public void setTabBadge() {
		for (int i = 0; i < tabDatas.size(); i++) {
			TabData tabData = tabDatas.get(i);

			if(tabData.getText() == R.string.tab_messages || tabData.getText() == R.string.menu_messages)
				tabData.setBadgeCount(Messages.countAllUnreadMessages());
			else if(tabData.getText() == R.string.tab_chat_messages || tabData.getText() == R.string.menu_chat_messages)
				tabData.setBadgeCount(ChatMessages.countAllUnread());
			else if(tabData.getText() == R.string.menu_announcement)
				tabData.setBadgeCount(AppUser.checkNewGroupMessage());

			tabDatas.set(i, tabData);
		}
	}
}
