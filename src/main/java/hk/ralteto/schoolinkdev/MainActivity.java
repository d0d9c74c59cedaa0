/*
 * Hosts the main screen: on creation it clears one notification, asks for the notification
 * permission on Android 13 and later, starts an update check, and gets a push token from HMS when
 * SystemHelper reports Huawei Mobile Services, or else from Firebase Cloud Messaging. While
 * resumed it listens for two package broadcasts: a push broadcast queues a one-time sync through
 * WorkManager, and a data broadcast reloads whichever fragment is in mContent or logs the user
 * out. onResume also asks again for a password when the shown message screen's type requires one.
 * showNextContent builds the tabs whose selection onTabSelected turns into a content switch.
 */
package hk.ralteto.schoolinkdev;

import compat.PermissionHelper;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.activeandroid.query.Delete;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.fragments.AppMenuFragment;
import hk.ralteto.schoolinkdev.fragments.MainFragment;
import hk.ralteto.schoolinkdev.fragments.chat.ChatListFragment;
import hk.ralteto.schoolinkdev.fragments.groupMessage.GroupMessageWebFragment;
import hk.ralteto.schoolinkdev.fragments.messages.AppMessageListDisplay.ParentSelectMessageShowUserFragment;
import hk.ralteto.schoolinkdev.fragments.messages.BaseMessageDetailFragment;
import hk.ralteto.schoolinkdev.fragments.messages.MessageListTabFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.managers.UpdateManager;
import hk.ralteto.schoolinkdev.models.AppMenuItems;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.chat.ChatUsers;
import hk.ralteto.schoolinkdev.models.chat.LocalChatMessages;
import hk.ralteto.schoolinkdev.models.leave.LeaveApplications;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.push.PushBootReceiver;
import hk.ralteto.schoolinkdev.workers.SyncWorkManager;
import hk.ralteto.schoolinkdev.workers.SyncWorker;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BaseActionBarActivity {

    /**
     * Asks for one permission through the Activity Result API; only a grant fetches the FCM token,
     * and a denial does nothing. The launcher is registered while the field is initialised, before
     * the activity starts, as the API requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    getFCMPushToken();
                }
            });
    /**
     * Request code the Play services error dialog reports back with; onActivityResult matches on
     * it to resend the PushBootReceiver broadcast once the user has resolved the problem.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1972;

    /**
     * Registered only between onResume and onPause, so a push that arrives while this activity is
     * in the background queues no sync from here.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("hk.selnonor.push.action"))
            {
                // A push means newer data exists, so an update-only sync is queued, replacing any
                // sync still pending under the same unique name.
                fetchMessages(true);
            }
        }
    };

    /**
     * Each extra is checked on its own, so one intent with several extras can cause several
     * reloads, and a fragment that matches no case is left untouched.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("hk.selnonor.network.data.action"))
            {
                if(intent.hasExtra("UPDATED_MESSAGE_TYPES"))
                {
                    // A change of message types affects both the user list and the menu entries,
                    // so both fragments refresh.
                    if(mContent instanceof MainFragment)
                    {
                        ((MainFragment)mContent).loadUsers();
                    }
                    if(mContent instanceof AppMenuFragment)
                    {
                        BaseAdapter adapter = ((AppMenuFragment) mContent).menuAdapter;
                        // menuAdapter can be null, so only an existing adapter is told to redraw.
                        if(adapter != null)
                            ((AppMenuFragment) mContent).menuAdapter.notifyDataSetChanged();
                    }
                }
                // New messages also change a message list's tabs, so that fragment reloads its
                // tabs as well.
                if(intent.hasExtra("UPDATED_MESSAGES"))
                {
                    if(mContent instanceof MainFragment)
                    {
                        ((MainFragment)mContent).loadUsers();
                    }
                    if(mContent instanceof AppMenuFragment)
                    {
                        BaseAdapter adapter = ((AppMenuFragment) mContent).menuAdapter;
                        if(adapter != null)
                            ((AppMenuFragment) mContent).menuAdapter.notifyDataSetChanged();
                    }
                    if(mContent instanceof MessageListTabFragment)
                    {
                        ((MessageListTabFragment)mContent).loadTabs();
                    }
                }
                if(intent.hasExtra("UPDATED_RELATED_USERS"))
                {
                    if(mContent instanceof MainFragment)
                        ((MainFragment) mContent).loadUsers();
                }
                // Handled last, so any reloads asked for by the same intent run before local data
                // is wiped and the login screen opens.
                if(intent.hasExtra("FORCE_LOGOUT"))
                {
                    forceLogout();
                }
            }
        }
    };
    private SharedPreferences prefs;
    private UpdateManager updateManager;

    /**
     * Posting notifications needs a runtime permission only from Android 13 on; below that, or
     * when already granted, the token is fetched at once, and otherwise the launcher's grant
     * callback fetches it.
     */
    private void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // FCM SDK (and your app) can post notifications.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                getFCMPushToken();
            } else if (PermissionHelper.shouldShowRationale(this)) {
                // No new request while a rationale is due
            } else {
                this.requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }

        } else {
            getFCMPushToken();
        }
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // attachBaseContext runs before onCreate, so every resource this activity loads comes
        // through the context that MyContextWrapper.wrap returns.
        super.attachBaseContext(MyContextWrapper.wrap(base));
    }

    /**
     * The dialog is shown only for errors the user can fix; other errors are passed over silently.
     * The dialog's outcome comes back to onActivityResult under PLAY_SERVICES_RESOLUTION_REQUEST.
     */
    public void checkGooglePlayService() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtilLight.isUserRecoverableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST, null).show();
            }
        }
    }

    /**
     * Only firstTimeLogin is removed; other keys in these preferences are kept. prefs is assigned
     * in onCreate, so this must not run before it.
     */
    public void clearPreference() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("firstTimeLogin");
        editor.apply();
    }

    /**
     * The flag is passed to SyncWorker under the key "fetchMessages"; true fetches only the updates.
     */
    public void fetchMessages(boolean updatesOnly)
    {
        Data inputData = new Data.Builder()
                .putBoolean("fetchMessages", updatesOnly)
                .build();

        // The work waits until the device is connected, so a push received offline still leads to
        // a sync later.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest syncWorkRequest = new OneTimeWorkRequest.Builder(SyncWorker.class)
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTag("sync_work")
                .build();

        // With REPLACE, a new request cancels any pending or running work under this unique name,
        // so bursts of pushes collapse into one sync of the latest request.
        WorkManager.getInstance(this).enqueueUniqueWork("one_time_sync_work", ExistingWorkPolicy.REPLACE, syncWorkRequest);
    }

    /**
     * Clears the launcher badge, then on application.scheduler deletes the stored users, messages,
     * menu items, leave applications, chat data and customer info, resets the default customer ID
     * to 0 and the first-login flag, and finally, on the main thread, opens LoginActivity and
     * closes this task's activities.
     */
    public void forceLogout()
    {
        ShortcutBadger.applyCount(application, 0);
        application.scheduler.execute(new Runnable() {

            @Override
            public void run() {
                new Delete().from(AppUser.class).execute();
                new Delete().from(Messages.class).execute();
                new Delete().from(AppMenuItems.class).execute();
                new Delete().from(LeaveApplications.class).execute();

                new Delete().from(ChatUsers.class).execute();
                new Delete().from(ChatGroups.class).execute();
                new Delete().from(ChatMessages.class).execute();
                new Delete().from(LocalChatMessages.class).execute();

                new Delete().from(CustomerInfo.class).execute();
                application.customer = null;

                CustomerInfo.setDefaultCustomerID(application,0);

                clearPreference();
                // The UI step is posted only after every delete above has run, so LoginActivity
                // starts on emptied tables.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(application,
                                LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // finishAffinity closes this activity and the ones beneath it that share
                        // its affinity, so Back cannot return to a logged-out screen.
                        finishAffinity();
                    }
                });
            }
        });
    }

    /**
     * Asks Firebase for the registration token asynchronously; a failed task is dropped without a
     * retry, and a success overwrites the stored gcm-token value.
     */
    public void getFCMPushToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String token = task.getResult();
                        PreferenceHelper.getSharedPreferences(getApplicationContext()).edit().putString("gcm-token", token).apply();
                    }
                });
    }

    public void getHMSPushToken() {
        // HmsInstanceId.getToken blocks while it talks to the push service, so it runs on its own
        // thread rather than the main one.
        new Thread() {
            @Override
            public void run() {
                Context context = MainActivity.this;
                try {
                    String appId;
                    String packageName = context.getApplicationContext().getPackageName();
                    // The HMS app ID depends on the package name: one package has its own ID, and
                    // every other package uses the default one.
                    if (packageName.equals("hk.selnonor.platform")) {
                        appId = "YOUR_PLATFORM_HMS_APP_ID";
                    } else {
                        appId = "YOUR_HMS_APP_ID";
                    }
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    // An empty or null token is not stored, so any earlier hcm-token value stays.
                    if (!TextUtils.isEmpty(token)) {
                        PreferenceHelper.getSharedPreferences(context.getApplicationContext()).edit().putString("hcm-token", token).apply();
                    }
                } catch (ApiException e) {
                    // A failed request is only logged; nothing is stored and nothing is retried.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Play services resolution result is handled; after a successful fix
        // PushBootReceiver gets the same explicit broadcast as at the end of onCreate, now with
        // usable services.
        switch(requestCode) {
            case PLAY_SERVICES_RESOLUTION_REQUEST:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, PushBootReceiver.class);
                    sendBroadcast(intent);
                }
                break;
        }
    }

    /**
     * A grant of the request made at launch fetches the push token where askNotificationPermission
     * would have fetched it (Google's services, not Huawei's).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the permission request is interrupted, hence the length
        // check before reading index 0.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && !SystemHelper.isHuaweiMobileServicesAvailable(this) && SystemHelper.isGooglePlayServicesAvailable(this)) {
            getFCMPushToken();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Clear the notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted with this tag and ID 0; other notifications from
        // the app stay.
        notificationManager.cancel("SelnoNorLog", 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is answered in onRequestPermissionsResult; the launcher's request
                // that askNotificationPermission makes at the same time is answered as denied.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }

        this.updateManager = new UpdateManager();
        this.updateManager.activity = this;
        this.updateManager.checkForUpdate();

        // prefs has to exist before clearPreference can run; the receivers that can call
        // forceLogout are registered only in onResume, which comes after onCreate.
        prefs = PreferenceHelper.getSharedPreferences(this);
        // HMS takes precedence when both are present: such a device gets an HMS token only and
        // skips the Play services check and the FCM token.
        if (SystemHelper.isHuaweiMobileServicesAvailable(this)) {
            getHMSPushToken();
        } else if (SystemHelper.isGooglePlayServicesAvailable(this)) {
            checkGooglePlayService();
            askNotificationPermission();
        }
        // Sent on every creation, whichever push service was chosen, so PushBootReceiver runs even
        // when neither is available.
        sendBroadcast(new Intent(this, PushBootReceiver.class));
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch lets onPause finish normally when that happens.
            unregisterReceiver(networkReceiver);
            unregisterReceiver(pushReceiver);
        }
        catch(IllegalArgumentException e)
        {}
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MyContextWrapper.wrap(getBaseContext());

        // Coming back to a message screen whose type has password validation asks for the password
        // again, but only when the default user may reply to that type; the three branches differ
        // only in how they find the message type.
        if(mContent instanceof MessageListTabFragment)
        {
            MessageTypes messageType = ((MessageListTabFragment) mContent).getMessageType();
            if(messageType != null)
            {
                if(messageType.enablePasswordValidation)
                {
                    AppUser user = AppUser.getDefaultUser();
                    if(user.canReplyMessage(messageType.messageTypeID))
                    {
                        ((MessageListTabFragment) mContent).showPasswordInputDialog();
                    }
                }
            }
        }
        else if(mContent instanceof ParentSelectMessageShowUserFragment)
        {
            MessageTypes messageType = ((ParentSelectMessageShowUserFragment) mContent).messageType;
            if(messageType != null)
            {
                if(messageType.enablePasswordValidation)
                {
                    AppUser user = AppUser.getDefaultUser();
                    if(user.canReplyMessage(messageType.messageTypeID))
                    {
                        ((ParentSelectMessageShowUserFragment) mContent).showPasswordInputDialog();
                    }
                }
            }
        }
        else if(mContent instanceof BaseMessageDetailFragment)
        {
            MessageTypes messageType = null;

            BaseMessageDetailFragment detailFragment = (BaseMessageDetailFragment)mContent;
            // A detail fragment may not hold its message yet; then its IDs are copied from the
            // arguments into the fragment, the stored message is looked up, and if none is stored
            // the type is found from the MessageType argument alone.
            if(detailFragment.message != null)
            {
                messageType = detailFragment.message.getMessageType();
            }
            else
            {
                // getInt returns 0 for a missing key, so an absent argument is looked up as ID 0.
                detailFragment.messageId = detailFragment.getArguments().getInt("Message");
                detailFragment.userId = detailFragment.getArguments().getInt("USER");

                Messages message = Messages.findMessage(detailFragment.messageId, detailFragment.userId);
                if(message != null)
                    messageType = message.getMessageType();
                else
                    messageType = MessageTypes.findMessageType(detailFragment.getArguments().getInt("MessageType"));
            }

            if(messageType != null)
            {
                if(messageType.enablePasswordValidation)
                {
                    AppUser user = AppUser.getDefaultUser();
                    if(user.canReplyMessage(messageType.messageTypeID))
                    {
                        ((BaseMessageDetailFragment)mContent).showPasswordInputDialog();
                    }
                }
            }
        }

        // Registered on every resume to pair with the unregister in onPause; broadcasts sent while
        // paused are not received here.
        registerPackageReceiver(networkReceiver, new IntentFilter("hk.selnonor.network.data.action"));
        registerPackageReceiver(pushReceiver, new IntentFilter("hk.selnonor.push.action"));

        // Sync scheduling is repeated on every resume, not only when the activity is created.
        SyncWorkManager.scheduleSync(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only when a customer and a default user exist, the customer has the chat or
     * group-message module, and the user may chat or group-message. The module and the right need
     * not match: a customer with only chat and a user with only group-message rights still gets
     * tabs.
     */
    public boolean tabsEnabledForCustomer()
    {
        boolean enabled = false;
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null)
        {
            if(customerInfo.hasChatModule() || customerInfo.hasGroupMessageModule())
            {
                AppUser user = AppUser.getDefaultUser();
                if(user != null && (user.canChatMessage() || user.canGroupMessage()))
                {
                    enabled = true;
                }
            }
        }

        return enabled;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        super.onTabSelected(tab);

        CustomerInfo customerInfo =  application.getCustomer();
        AppUser appUser = AppUser.getDefaultUser();

        // The tab ID is compared with the label string resources that showNextContent passes to
        // addTabItem, so the labels of both tab layouts are matched.
        int position = tab.getId();

        if(customerInfo != null && appUser != null)
        {
            if(position == R.string.tab_messages || position == R.string.menu_messages)
            {
                switchContent(new MainFragment());
            }
            // The chat and announcement tabs switch content only while the module and the user's
            // right still hold; the messages tab switches whenever customer and user exist.
            if(customerInfo.hasChatModule() && appUser.canChatMessage())
            {
                if(position == R.string.tab_chat_messages || position == R.string.menu_chat_messages)
                {
                    switchContent(new ChatListFragment());
                }
            }
            if(customerInfo.hasGroupMessageModule() && appUser.canGroupMessage())
            {
                if(position == R.string.menu_announcement)
                {
                    switchContent(new GroupMessageWebFragment());
                }
            }
        }
    }

    @Override
    public void showNextContent()
    {
        super.showNextContent();

        // Tabs are added only on the messages or chat screen and only while the layout has none,
        // so returning to these screens does not add duplicates.
        if(mContent instanceof MainFragment || mContent instanceof ChatListFragment)
        {
            if(tabsEnabledForCustomer())
            {
                int tabCount = mTabLayout.getTabCount();
                if(tabCount == 0)
                {
                    CustomerInfo customerInfo =  application.getCustomer();
                    // One package always gets the messages and chat tabs whatever its modules;
                    // every other package gets a messages tab plus one tab for each enabled
                    // module.
                    if(getApplicationContext().getPackageName().equals("hk.mobilink.princejewellerywatch"))
                    {
                        addTabItem(R.string.tab_messages, R.drawable.ic_menu_message);
                        addTabItem(R.string.tab_chat_messages, R.drawable.ic_menu_chat);
                    }
                    else
                    {
                        addTabItem(R.string.menu_messages, R.drawable.ic_menu_message);
                        // customerInfo is not null here, because tabsEnabledForCustomer just
                        // returned true, which requires getCustomer to have returned a customer.
                        if(customerInfo.hasChatModule())
                        {
                            addTabItem(R.string.menu_chat_messages, R.drawable.ic_menu_chat);
                        }
                        if(customerInfo.hasGroupMessageModule())
                        {
                            addTabItem(R.string.menu_announcement, R.drawable.ic_menu_group_message);
                        }
                    }

                    setUpTablayout();
                }
            }
        }
    }
}
