/*
 * Creates a chat group or edits the one passed as "chatGroup", using a name field, a
 * multiple-choice list of locally stored chat users other than the current one, and a save button.
 * When editing, the current members are fetched and their rows checked. Saving posts the name, any
 * group ID and the checked users' IDs, then resyncs the groups and pops the screen; a failure
 * re-enables saving and shows an error dialog.
 */
package hk.ralteto.schoolinkdev.fragments.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.ChatManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatUsers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.List;
import java.util.WeakHashMap;

import okhttp3.FormBody;

/**
 * A new chat group, or the name and members of one ("chatGroup"), chosen from the chat users and
 * saved with POST /api/saveChatGroup; the groups are synced again afterwards.
 */
public class ModifyChatGroupFragment extends BaseFragment implements View.OnClickListener {

    public ChatGroups chatGroup;
    public EditText groupNameField;
    public ListView memberList;
    public Button saveButton;
    /**
     * Row i of memberList is users.get(i); both the member check-off and the save loop depend on
     * this one ordering.
     */
    public List<ChatUsers> users;
    public AppUser user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_chat_group, container, false);
        groupNameField = view.findViewById(R.id.groupName);
        memberList = view.findViewById(R.id.memberList);
        saveButton = view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        UIHelpers.setButtonStyle(saveButton, getContext());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments may be absent; no bundle and a bundle without the key both give a new
        // group.
        chatGroup = getArguments() == null ? null : (ChatGroups) getArguments().getSerializable("chatGroup");
        setTitle(chatGroup == null ? R.string.chat_add_group : R.string.chat_edit_group);
        user = AppUser.getDefaultUser();
        // Read from the local ActiveAndroid table, sorted by name; the current user's row is
        // excluded, so their ID is never sent as a memberUserIDs[] entry.
        users = new Select().from(ChatUsers.class).where("userID <> ?", user.userID).orderBy("name").execute();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        for (ChatUsers chatUser : users) adapter.add(chatUser.getName());
        memberList.setAdapter(adapter);
        if (chatGroup == null) return;

        groupNameField.setText(chatGroup.groupName);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("userID", Integer.toString(user.userID));
        params.put("groupID", Integer.toString(chatGroup.groupID));
        APIHttpClient.post("/api/getChatGroupMembers", params, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                JsonObject reply = (JsonObject) data;
                if (!reply.get("Success").getAsBoolean()) return;
                runOnUiThread(() -> {
                    for (JsonElement member : reply.getAsJsonArray("Data")) {
                        int memberID = member.getAsJsonObject().get("userID").getAsInt();
                        // Each member ID is compared with every local user, so the reply's order
                        // doesn't matter; an ID with no local row, such as the current user's,
                        // checks nothing.
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).userID == memberID) memberList.setItemChecked(i, true);
                        }
                    }
                });
            }

            @Override
            public void onException(int statusCode, Exception e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        String name = groupNameField.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty and shows the field
        // error without sending anything.
        if (name.isEmpty()) {
            groupNameField.setError(getString(R.string.validator_empty));
            return;
        }
        FormBody.Builder form = new FormBody.Builder().add("userID", Integer.toString(user.userID)).add("groupName", name);
        if (chatGroup != null) form.add("groupID", Integer.toString(chatGroup.groupID));
        for (int i = 0; i < users.size(); i++) {
            // Repeated memberUserIDs[] fields carry the checked users; for example, with users [A,
            // B, C] and rows 0 and 2 checked, the IDs of A and C are added in that order.
            if (memberList.isItemChecked(i)) form.add("memberUserIDs[]", Integer.toString(users.get(i).userID));
        }
        // Disabled before the request so a second tap can't post twice; onException turns it back
        // on, while success leaves the screen.
        saveButton.setEnabled(false);
        showProgress();
        APIHttpClient.post("/api/saveChatGroup", form.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                // Any reply that reaches onGetData resyncs the current user's groups and pops the
                // screen; the reply's Success field is not read here.
                ChatManager.syncChatGroup(user.userID, user.authToken, null);
                runOnUiThread(() -> {
                    hideProgress();
                    popFragment();
                });
            }

            @Override
            public void onException(int statusCode, Exception e) {
                runOnUiThread(() -> {
                    saveButton.setEnabled(true);
                    hideProgress();
                });
                // A 403 gets the group-save-failed message and any other status the network error
                // message; this dialog call runs on the callback's thread, outside runOnUiThread.
                UIHelpers.showMessageDialog(getActivity(), R.string.error_title, statusCode == 403 ? R.string.chat_group_save_failed_message : R.string.network_error_message, null);
            }
        });
    }
}
