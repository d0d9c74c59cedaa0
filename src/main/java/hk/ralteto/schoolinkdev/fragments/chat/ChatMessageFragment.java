package hk.ralteto.schoolinkdev.fragments.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.adapters.ChatMessageAdapter;
import hk.ralteto.schoolinkdev.base.BaseRecyclerViewFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.ChatManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.chat.LocalChatMessages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.push.ChatService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows one chat group's messages with the newest at index 0, sends text or one attachment, and,
 * while resumed, takes pushed messages and resends queued ones when connectivity changes.
 */
public class ChatMessageFragment extends BaseRecyclerViewFragment implements View.OnClickListener {

    public ImageView profileImageView;

    public AppUser user;
    public ChatGroups chatGroup;
    public ImageView sendButton;
    public EditText messageField;
    public ImageView attachButton;
    public ImageView attachedImageView;
    public ChatMessageAdapter adapter;
    public TextView attachedNameView;

    public String attachedFilePath = null;

    public DisplayImageOptions displayOptions;
    public final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Set in onPause and read in onResume, so the first resume does not fetch again after the
     * fetch in onActivityCreated.
     */
    public boolean wasPaused = false;
    // the queued messages on their way to the server: a resend skips them until they are answered
    public final Set<LocalChatMessages> sending = new HashSet<>();

    private SelnoNorApplication app() {
        return application;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every add in this class goes to index 0 and focusing the field scrolls to position 0, so
        // the reversed layout keeps the newest message by the input field.
        reverseLayout = true;

        // The arguments must hold "chatGroup", because its groupID is read below without a check.
        Bundle arguments = getArguments();
        // get the passed in chat group
        chatGroup = (ChatGroups) arguments.getSerializable("chatGroup");
        user = AppUser.getDefaultUser();

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.default_profile).showImageOnFail(R.drawable.default_profile);
        builder.showImageOnLoading(R.drawable.default_profile);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        displayOptions = builder.build();

        // marked messages as read
        if (arguments.containsKey("openFromNotification") && arguments.getBoolean("openFromNotification") == true) {
            // Opened from a notification, only a fetch runs and its result is not used here;
            // otherwise the locally stored unread IDs are sent.
            ChatManager.fetchMessages(user.userID, chatGroup.groupID, (result, error, handledError) -> {
            });
        }else {
            List<Integer> unreadMessageIDs = ChatMessages.getUnreadMessageIDs(chatGroup.groupID);
            markMessagesRead(unreadMessageIDs);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileImageView = view.findViewById(R.id.profileImage);
        messageField = view.findViewById(R.id.messageField);
        attachButton = view.findViewById(R.id.attachButton);
        sendButton = view.findViewById(R.id.sendButton);
        attachedImageView = view.findViewById(R.id.attachedImage);
        attachedNameView = view.findViewById(R.id.attachedName);

        Drawable btn_drawable = DrawableCompat.wrap(attachButton.getDrawable());
        DrawableCompat.setTint(btn_drawable, UIHelpers.getArrowColor(getActivity()));
        attachButton.setImageDrawable(btn_drawable);
        attachButton.setOnClickListener(this);

        Drawable send_drawable = DrawableCompat.wrap(sendButton.getDrawable());
        DrawableCompat.setTint(send_drawable, UIHelpers.getArrowColor(getActivity()));
        sendButton.setImageDrawable(send_drawable);

        sendButton.setOnClickListener(this);

        messageField.setOnFocusChangeListener((field, hasFocus) -> {
            if (hasFocus) {
                // Posted so the scroll runs after the current focus handling and brings the newest
                // message into view.
                recyclerView.post(() -> recyclerView.scrollToPosition(0));
            }
        });

        // A null or empty userPic shows the default picture without a request.
        if (user.userPic != null && !user.userPic.isEmpty()) {
            String profilePath = APIHttpClient.getAbsoluteUrl(user.userPic);
            imageLoader.displayImage(profilePath, profileImageView, displayOptions);
        }else {
            profileImageView.setImageResource(R.drawable.default_profile);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // images load while the list stands still, and wait while it scrolls
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    runOnUiThread(() -> Glide.with(getActivity()).resumeRequests());
                }else {
                    runOnUiThread(() -> Glide.with(getActivity()).pauseRequests());
                }
            }
        });

        // Requests start paused; the scroll listener resumes them when a scroll comes to rest.
        runOnUiThread(() -> {
            Glide.with(ChatMessageFragment.this).pauseAllRequests();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // create adapter and set it as the data source: the stored messages show, and a message can
        // be sent, until the fetch brings the new ones
        adapter = new ChatMessageAdapter(getActivity(), this);
        setDataSource(adapter);
        ChatManager.fetchMessages(user.userID, chatGroup.groupID, (result, error, handledError) -> {
            // The callbacks in this class read the adapter field when they run, so they act on
            // whichever adapter the latest fetch set.
            adapter = new ChatMessageAdapter(getActivity(), ChatMessageFragment.this);
            setDataSource(adapter);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendButton) {
            // Whitespace-only text counts as non-empty here, since the text is not trimmed.
            if (messageField.getText().toString().isEmpty() == false || attachedFilePath != null) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.5f);

                // create a local chat message display in UI
                LocalChatMessages newMessage = LocalChatMessages.createMessage(
                        user.userID,
                        user.getName(),
                        chatGroup.groupID,
                        messageField.getText().toString(),
                        attachedFilePath,
                        attachedNameView.getText().toString(),
                        getString(R.string.chat_sending)
                );
                // Built from the fields before they are cleared below, and put at index 0 so it
                // shows as the newest, with the chat_sending status, until the server answers.
                adapter.localMessages.add(0, newMessage);
                adapter.notifyDataSetChanged();

                // reset all fields
                messageField.setText("");
                attachedImageView.setImageBitmap(null);
                attachedImageView.setVisibility(View.GONE);
                attachedNameView.setText("");
                attachedNameView.setVisibility(View.GONE);
                // Cleared so the next tap with an empty field sends nothing.
                attachedFilePath = null;

                sendButton.setEnabled(true);
                sendButton.setAlpha(1f);

                // Added before the request starts, so a connectivity change while this send is
                // pending does not send the same message again.
                sending.add(newMessage);
                ChatManager.sendMessage(getContext(), newMessage, (receiveData, error, errorLabel) -> {
                    // Removed on every answer, failed or not, so a failed message can be picked up
                    // by the next resend.
                    sending.remove(newMessage);
                    // a message not sent stays queued, for the resend when the network is back
                    if (receiveData == null) return;
                    adapter.localMessages.remove(newMessage);
                    // the server's copy of a sent message shows in the place of the queued one
                    adapter.messages.add(0, ChatMessages.createOrUpdateMessage(user, receiveData.getAsJsonObject()));
                    adapter.notifyDataSetChanged();
                });
            }
        }else if (v.getId() == R.id.attachButton) {
            showChoosePictureDialog();
        }
    }

    public void markMessagesRead(List<Integer> messageIDs) {
        // An empty list returns without a request; the server's answer is not used.
        if (messageIDs.size() == 0) return;
        ChatManager.markMessagesRead(user.userID, chatGroup.groupID, messageIDs, (receiveData, error, errorLabel) -> {
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The edit item exists only for admins, so onOptionsItemSelected can only see it for them.
        boolean isAdmin = chatGroup.isAdmin(user.userID);
        if (isAdmin) {
            inflater.inflate(R.menu.chat_message, menu);
            MenuItem item = menu.findItem(R.id.edit_chat_group);

            Drawable drawable = item.getIcon();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.actionbar_textcolor));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_chat_group) {
            Bundle bundle = new Bundle();
            if (chatGroup != null) {
                bundle.putSerializable("chatGroup", chatGroup);
            }
            Fragment fragment = new ModifyChatGroupFragment();
            fragment.setArguments(bundle);
            pushFragment(fragment);
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitleClickable(chatGroup);
        hideTab();
        setHasOptionsMenu(true);

        IntentFilter intentFilter = new IntentFilter();
        // Pushed messages arrive under this action with a "chatMessage" extra, read by
        // chatReceiver.
        intentFilter.addAction("hk.selnonor.chat.service.action");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister in onPause, so the receiver runs only while this chat is on
        // screen.
        registerPackageReceiver(chatReceiver, intentFilter);

        // start chat service for the current opened chat only
        getActivity().startService(new Intent(getContext(), ChatService.class).putExtra("chatGroup", chatGroup));

        // Skipped on the first resume, which onActivityCreated has already covered with a fetch.
        if (wasPaused) {
            // refresh chat list after switching screen
            ChatManager.fetchMessages(user.userID, chatGroup.groupID, (result, error, handledError) -> {
                adapter = new ChatMessageAdapter(getActivity(), ChatMessageFragment.this);
                setDataSource(adapter);
            });
        }
        wasPaused = false;
        showWatermark("chat_message");
    }

    @Override
    public void onPause() {
        super.onPause();
        setHasOptionsMenu(false);

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored.
            getActivity().unregisterReceiver(chatReceiver);
        }catch (IllegalArgumentException e) {
        }

        // stop chat service for the current opened chat only
        getActivity().stopService(new Intent(getContext(), ChatService.class).putExtra("chatGroup", chatGroup));

        // hide keyboard
        if (messageField.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
        }

        // Tells the next onResume to fetch again.
        wasPaused = true;
    }

    // MultiPicker Listeners
    @Override
    public void onFilesChosen(List<ChosenFile> list) {
        // An empty pick changes nothing; only the first chosen file is used.
        if (list.size() > 0) {
            ChosenFile file = list.get(0);

            String mediaType = file.getMimeType();
            // Only jpg, jpeg, png and gif images get a preview; any other type, other image types
            // included, shows the file icon and its name.
            if (mediaType != null && mediaType.startsWith("image")) {
                if (mediaType.contains("jpg") || mediaType.contains("jpeg") || mediaType.contains("png") || mediaType.contains("gif")) {
                    onGetImage(file.getOriginalPath());
                    return;
                }
            }

            attachedFilePath = file.getOriginalPath();
            attachedImageView.setVisibility(View.VISIBLE);
            attachedNameView.setVisibility(View.VISIBLE);
            attachedNameView.setText(file.getDisplayName());
            attachedImageView.setImageResource(R.drawable.ic_file);
        }
    }

    @Override
    public void onGetImage(String file) {
        attachedFilePath = file;
        attachedImageView.setVisibility(View.VISIBLE);

        String img_path = "file://" + attachedFilePath;

        imageLoader.displayImage(img_path, new ImageViewAware(attachedImageView), null, new SimpleImageLoadingListener());
    }

    @Override
    public void showChoosePictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.chat_attachment_type)
        .setItems(new String[]{getString(R.string.choose_file), getString(R.string.choose_image_camera), getString(R.string.choose_image_gallery)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The indexes follow the order of the items array: 0 file, 1 camera, 2 gallery.
                // Reorder both together.
                switch (which) {
                    case 0:
                        pickFile();
                        break;
                    case 1:
                        pickCameraImage();
                        break;
                    case 2:
                        pickImage();
                        break;
                }
            }
        });
        builder.show();
    }

    public final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("hk.selnonor.chat.service.action")) {
                ChatMessages newMessage = ((ChatMessages) intent.getSerializableExtra("chatMessage"));
                // The user's own messages are skipped here, because the send callbacks already add
                // them.
                if (newMessage.userID != user.userID) {
                    adapter.messages.add(0, newMessage);
                    adapter.notifyDataSetChanged();

                    // mark as read
                    List<Integer> messageIDs = new ArrayList<>();
                    messageIDs.add(newMessage.messageID);
                    markMessagesRead(messageIDs);
                }
            }else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A resend runs only when the network is up and something is queued.
                if (app().isNetworkAvailable() && adapter.localMessages.size() > 0) {
                    // try to resend again
                    List<LocalChatMessages> messages = adapter.localMessages;

                    for (int i = 0; i < messages.size(); i++) {
                        final LocalChatMessages message = messages.get(i);
                        // add returns false for a message whose request is still pending, so it is
                        // not sent twice.
                        if (!sending.add(message)) continue;
                        ChatManager.sendMessage(getContext(), message, (receiveData, error, errorLabel) -> {
                            sending.remove(message);
                            if (receiveData == null) return;
                            adapter.localMessages.remove(message);
                            adapter.messages.add(0, ChatMessages.createOrUpdateMessage(user, receiveData.getAsJsonObject()));
                            adapter.notifyDataSetChanged();
                        });
                    }
                }
            }
        }
    };
}
