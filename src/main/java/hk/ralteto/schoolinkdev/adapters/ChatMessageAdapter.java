package hk.ralteto.schoolinkdev.adapters;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseActivity;
import hk.ralteto.schoolinkdev.fragments.chat.ChatMessageFragment;
import hk.ralteto.schoolinkdev.fragments.messages.ChatPhotoViewFragment;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.chat.ChatUsers;
import hk.ralteto.schoolinkdev.models.chat.LocalChatMessages;

import java.util.List;

/**
 * Messages of the fragment's chat group, newest first: the messages still being sent, then the
 * stored ones, 30 at a time, loading the next 30 when the oldest is shown. The user's own
 * messages are on the right; a tapped image opens in the photo view, a tapped file is opened.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    public List<LocalChatMessages> localMessages;
    public List<ChatMessages> messages;

    private final FragmentActivity activity;
    private final ChatMessageFragment fragment;
    private boolean allLoaded = false;

    public ChatMessageAdapter(FragmentActivity activity, ChatMessageFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // Unsent messages, newest first, come before the first page of stored messages from offset
        // 0.
        localMessages = new Select().from(LocalChatMessages.class).where("groupID = ?", fragment.chatGroup.groupID).orderBy("Id DESC").execute();
        messages = ChatMessages.getGroupMessagesPaging(fragment.chatGroup.groupID, 0);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.listitem_chat_message, parent, false));
    }

    @Override
    public int getItemCount() {
        // For example, 2 unsent and 30 stored messages give 32 rows; position 31 is stored index
        // 29.
        return localMessages.size() + messages.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = holder.itemView;
        TextView name = view.findViewById(R.id.senderName);
        TextView content = view.findViewById(R.id.content);
        TextView time = view.findViewById(R.id.time);
        ImageView image = view.findViewById(R.id.attachedImage);
        // Visibility, click listener and alignment are reset on each bind, since holders are
        // recycled.
        image.setVisibility(View.GONE);
        view.setOnClickListener(null);
        ((LinearLayout) view).setGravity(Gravity.END);
        if (position < localMessages.size()) {
            LocalChatMessages message = localMessages.get(position);
            name.setText(message.userName);
            // When an attachment has a name, that name is shown instead of the text; the time
            // field shows the send status.
            content.setText(message.attachmentName != null && !message.attachmentName.isEmpty() ? message.attachmentName : message.content);
            time.setText(message.status);
            return;
        }
        final ChatMessages message = messages.get(position - localMessages.size());
        // Binding the last row loads the page after the messages held, for example offset 30 after
        // the first page; an empty page ends loading.
        if (!allLoaded && position == getItemCount() - 1) {
            List<ChatMessages> older = ChatMessages.getGroupMessagesPaging(message.groupID, messages.size());
            allLoaded = older.isEmpty();
            messages.addAll(older);
            // Posted, since RecyclerView does not allow data-change notices while it binds during
            // layout.
            view.post(this::notifyDataSetChanged);
        }
        ChatUsers sender = message.getUser();
        name.setText(sender == null ? "" : sender.getName());
        content.setText(message.getPreviewMessage(activity));
        time.setText(message.lastUpdateTimeDisplay());
        // Other people's messages go to the left; the user's own stay at END.
        if (message.userID != fragment.user.userID) ((LinearLayout) view).setGravity(Gravity.START);
        if (message.attachmentPath == null || message.attachmentPath.isEmpty()) return;
        final String url = APIHttpClient.getAbsoluteUrl(message.attachmentPath);
        if (message.attachmentType != null && message.attachmentType.startsWith("image")) {
            image.setVisibility(View.VISIBLE);
            String thumb = message.attachmentThumbPath;
            // The thumbnail is preferred; without one, the full image is loaded.
            Glide.with(activity).load(thumb == null || thumb.isEmpty() ? url : APIHttpClient.getAbsoluteUrl(thumb)).into(image);
            view.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putString("imageUrl", url);
                args.putString("imageName", message.attachmentName);
                ChatPhotoViewFragment photoView = new ChatPhotoViewFragment();
                photoView.setArguments(args);
                fragment.pushFragment(photoView);
            });
        } else {
            // The activity must be a BaseActivity for files to open.
            view.setOnClickListener(v -> ((BaseActivity) activity).openFile(url, message.attachmentName, false));
        }
    }
}
