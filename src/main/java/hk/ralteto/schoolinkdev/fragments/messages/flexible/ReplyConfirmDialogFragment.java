/*
 * Builds the dialog shown before a reply is sent, and reports the confirm press to the caller
 * through confirmCallback. The message is found from the statusID argument. For messages that have
 * reply fields and are not simple replies, the serialized questions and the JSON answer array from
 * the arguments fill a summary list. A password field is added only when both the customer and the
 * user require reply confirmation, unless the message type validates passwords and a school
 * password is already stored. The caller must set confirmCallback before the confirm button is
 * pressed.
 */
package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.linearlistview.LinearListView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.ReplySummaryAdapter;
import hk.ralteto.schoolinkdev.base.BaseDialogFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.ArrayList;

public class ReplyConfirmDialogFragment extends BaseDialogFragment {

    /**
     * The confirm button calls verifyPassword with the typed text when a password field is shown,
     * and with null otherwise; the cancel button only dismisses and never calls it.
     */
    public UIHelpers.ConfirmPasswordInterface confirmCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        CustomerInfo customer = CustomerInfo.getDefaultCustomer(getActivity());
        AppUser user = AppUser.getDefaultUser();
        Messages message = Messages.findByStatus(getArguments().getInt("statusID"));
        MessageTypes messageType = message.getMessageType();
        ArrayList flexibleQuestions = (ArrayList) getArguments().getSerializable("questions");
        JsonArray answers = APIHttpClient.parseForJsonArray(getArguments().getString("replyArray"));

        SharedPreferences preference = PreferenceHelper.getSharedPreferences(getActivity());

        // load password with messagePassword from school
        String password = preference.getString("messagePassword", "");


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = null;
        EditText passwordText = null;

        // inflate dialog view
        if (!customer.replyMessageConfirm || !user.isReplyConfirm()) {
            dialogContent = inflater.inflate(R.layout.ui_reply_dialog_confirm, null);
        } else {
            // verify previously enter password with school
            if (messageType.enablePasswordValidation && !password.equals("")) {
                dialogContent = inflater.inflate(R.layout.ui_reply_dialog_confirm, null);
            } else {
                dialogContent = inflater.inflate(R.layout.ui_reply_dialog_password, null);
                TextView title = dialogContent.findViewById(R.id.passwordTitle);
                title.setTextColor(UIHelpers.getTopBarTextColor(getActivity()));
                title.setBackgroundColor(UIHelpers.getTopBarColor(getActivity()));
                passwordText = dialogContent.findViewById(R.id.password);
                passwordText.setHint(R.string.message_detail_password_confirm_message);
            }
        }

        // Both layouts are expected to contain the title, cancelButton and confirmButton views,
        // since these are looked up without checking which layout was inflated.
        TextView title = dialogContent.findViewById(R.id.title);
        title.setTextColor(UIHelpers.getTopBarTextColor(getActivity()));
        title.setBackgroundColor(UIHelpers.getTopBarColor(getActivity()));

        // loadAnswer
        if (message.hasReplyFields() && !message.isSimpleReply) {
            LinearListView questionList = dialogContent.findViewById(R.id.questionListView);
            AppUser receiveUser = AppUser.findUser(message.userID);
            // The payment part of the summary is shown only when the user the message belongs to
            // can make payments.
            final boolean showPayment = receiveUser.canMakePayment();
            ReplySummaryAdapter adapter = new ReplySummaryAdapter(getActivity(), flexibleQuestions, answers, showPayment);
            questionList.setAdapter(adapter);
        }

        builder.setView(dialogContent);
        final AlertDialog dialog = builder.create();

        // The window title is removed because the layout's own title view is styled as the top
        // bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // cancel button
        Button cancelButton = dialogContent.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button confirmButton = dialogContent.findViewById(R.id.confirmButton);
        confirmButton.setBackgroundColor(UIHelpers.getButtonColor(getActivity()));
        confirmButton.setTextColor(UIHelpers.getButtonTextColor(getActivity()));

        // Final copy for capture by the click listener; it is null exactly when the confirm layout
        // without a password field was inflated.
        final EditText _passwordText = passwordText;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_passwordText != null) {
                    // verify with school
                    String password = _passwordText.getText().toString();
                    confirmCallback.verifyPassword(password, dialog);
                } else {
                    // confirm this message
                    confirmCallback.verifyPassword(null, dialog);
                }
            }
        });

        return dialog;
    }

}
