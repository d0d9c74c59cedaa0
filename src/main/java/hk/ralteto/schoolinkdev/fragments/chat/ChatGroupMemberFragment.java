/*
 * Lists the members of the chat group passed as the "chatGroup" argument: it posts the default
 * user's ID and the group ID, then on the UI thread fills a plain list with each member's name,
 * adding the admin string where isAdmin is true. An unsuccessful reply or a detached fragment
 * leaves the list empty, and taps do nothing.
 */
package hk.ralteto.schoolinkdev.fragments.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.WeakHashMap;

/**
 * The members of a chat group ("chatGroup"), from POST /api/getChatGroupMembers, admins marked.
 */
public class ChatGroupMemberFragment extends BaseCommonListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The argument is required: a missing value gives null and fails at the next line, and a
        // value of another type fails the cast.
        ChatGroups group = (ChatGroups) getArguments().getSerializable("chatGroup");
        setTitle(group.groupName);
        showProgress();
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("userID", Integer.toString(AppUser.getDefaultUser().userID));
        params.put("groupID", Integer.toString(group.groupID));
        APIHttpClient.post("/api/getChatGroupMembers", params, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                JsonObject reply = (JsonObject) data;
                runOnUiThread(() -> {
                    hideProgress();
                    // The progress is hidden before this check, so it goes away even on an
                    // unsuccessful reply; getActivity() is null once the fragment is detached, and
                    // the adapter needs it.
                    if (!reply.get("Success").getAsBoolean() || getActivity() == null) return;
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
                    for (JsonElement member : reply.getAsJsonArray("Data")) {
                        JsonObject user = member.getAsJsonObject();
                        // For example, a member with name N and isAdmin true shows as N, a space,
                        // then the chat_group_admin text; a member with isAdmin false shows as N
                        // alone.
                        adapter.add(user.get("name").getAsString() + (user.get("isAdmin").getAsBoolean() ? " " + getString(R.string.chat_group_admin) : ""));
                    }
                    listView.setAdapter(adapter);
                });
            }

            @Override
            public void onException(int statusCode, Exception e) {
                hideProgress();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
