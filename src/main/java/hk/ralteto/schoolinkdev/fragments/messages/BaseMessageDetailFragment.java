package hk.ralteto.schoolinkdev.fragments.messages;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseImagePickerFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MultipartBody;

/**
 * A message of one user ("Message" and "USER" arguments) with its body and reply controls. The
 * stored copy shows at once and is marked read; getMessageDetail then stores the server's copy
 * (read there too), which a message not stored yet waits for.
 */
public abstract class BaseMessageDetailFragment extends BaseImagePickerFragment implements View.OnClickListener {

    public Messages message;
    public int messageId, userId;
    public MessageTypes settings;
    /** The default user, whose rights decide replying and viewing the status. */
    public AppUser defaultUser;
    public CustomerInfo customer;
    public ViewGroup rootView, container;
    public WebView webView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view serves both as rootView and as container.
        rootView = container = (ViewGroup) view;
        webView = view.findViewById(R.id.webView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments read as 0, since getInt defaults to 0.
        messageId = getArguments().getInt("Message");
        userId = getArguments().getInt("USER");
        defaultUser = AppUser.getDefaultUser();
        customer = application.getCustomer();

        message = Messages.findMessage(messageId, userId);
        // Shown at once when stored. Otherwise the screen waits for getMessageDetail to store it.
        if (message != null) showMessage();
        AppManager.getMessageDetail(messageId, userId, new AppManager.CompletionCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    // Read back from the database, where getMessageDetail has stored the server's
                    // copy.
                    Messages stored = Messages.findMessage(messageId, userId);
                    // The reply can arrive after the fragment was removed; nothing is drawn then.
                    if (stored == null || !isAdded()) return;
                    // An already shown message is not redrawn. The field still takes the server's
                    // copy, so later saves and replies use it.
                    boolean shown = message != null;
                    message = stored;
                    if (!shown) showMessage();
                });
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void showMessage() {
        settings = message.getMessageType();
        setTitle(message.getTitle());
        // Marks read only once, saving the flag and redrawing the tab badges.
        if (!message.isRead) {
            message.isRead = true;
            message.save();
            refreshUnreadList();
        }
        refreshContent();
    }

    /**
     * Empty hook for subclasses to draw the message; refreshContent calls it.
     */
    public void setupMessageView() {
    }

    public void refreshContent() {
        setupMessageView();
    }

    /** Redraws the unread counts of the tabs after the message was read or replied to. */
    public void refreshUnreadList() {
        UIHelpers.updateTabBadges(getActivity());
    }

    /** Keeps the reply time of a reply the server took, until the next sync brings the server's. */
    public void markReplied() {
        // Locale.US keeps the digits ASCII whatever the device language. The time is the device's
        // local time.
        message.replyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        message.save();
        refreshUnreadList();
    }

    /**
     * The form of a reply to /api/replyMessage: the message, its user and the typed password, or
     * else the message password stored by the password dialog (both encoded).
     */
    public MultipartBody.Builder replyForm(String password) {
        // Without a typed password the stored one is sent as is, or an empty string when none is
        // stored.
        String encoded = password != null ? APIHelper.encodePassword(password)
                : PreferenceHelper.getSharedPreferences(getActivity()).getString("messagePassword", "");
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userID", Integer.toString(message.userID))
                .addFormDataPart("messageID", Integer.toString(message.messageID))
                .addFormDataPart("password", encoded);
    }

    public abstract void showPasswordInputDialog();

    @Override
    public void onClick(View v) {
    }
}
