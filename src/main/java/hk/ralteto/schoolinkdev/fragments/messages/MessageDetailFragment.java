/*
 * Shows one message in a web view. When the settings enable reply fields and the message defines
 * any, it also shows up to five reply sections, each a radio list (multiple choice or a numeric
 * range) or a free-text box. setupMessageView builds the sections from the message fields and then
 * calls refreshReplyState, which locks them to the saved answers once the user has replied, the
 * message has expired or the user lacks reply permission. Pressing send reads every defined field
 * in order, stops at the first unanswered one, and passes all five answers to a SendReplyListener
 * behind a plain or password confirmation dialog. The result and non-reply buttons push list
 * fragments keyed by the message ID.
 */
package hk.ralteto.schoolinkdev.fragments.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Display single message
 */

public class MessageDetailFragment extends BaseMessageDetailFragment implements View.OnClickListener {

    /**
     * Views for the five reply slots, bound in onViewCreated; slot 1 uses the message's unnumbered
     * reply fields and slots 2 to 5 the numbered ones.
     */
    public LinearLayout replyContainer1;
    public LinearLayout replyContainer2;
    public LinearLayout replyContainer3;
    public LinearLayout replyContainer4;
    public LinearLayout replyContainer5;

    public TextView expiryDateView;
    public Button viewResultButton;
    public Button viewNonReplyButton;
    public Button sendReplyButton;

    /**
     * Fills a locked section from a saved answer. For both radio types every button is disabled,
     * and the one whose label equals reply, if any, is checked, so a number reply of "3" checks
     * the button labelled 3. Free text is written in and disabled. Any other type leaves the
     * section untouched.
     */
    public static void showSavedReply(LinearLayout container, String replyType, String reply) {
        if (replyType.equals("multipleChoice") || replyType.equals("number")) {
            RadioGroup radioGroup = container.findViewById(R.id.replyRadioGroup);
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                radioButton.setEnabled(false);
                if (radioButton.getText().toString().equals(reply)) {
                    radioButton.setChecked(true);
                }
            }
        } else if (replyType.equals("freeText")) {
            EditText replyField = container.findViewById(R.id.replyField);
            replyField.setText(reply);
            replyField.setEnabled(false);
        }
    }

    @Override
    public void setupMessageView() {
        viewResultButton.setOnClickListener(this);
        viewNonReplyButton.setOnClickListener(this);

        // Homework messages reveal the expiry views, but the date line itself is hidden when the
        // expiry string is null or empty.
        if (message.isHomework) {
            UIHelpers.showViewsByTag(rootView, "expiry");
            if (message.expiryDate == null || message.expiryDate.isEmpty())
                expiryDateView.setVisibility(View.GONE);
            else
                expiryDateView.setText(getString(R.string.message_expiry_date) + " " + message.getExpiryDate(getString(R.string.expiry_date_format)));
        }

        // Reply sections appear only when both the settings flag and the message allow them; the
        // expiry views are shown here too, so messages that are not homework but take replies
        // still show their deadline.
        if (settings.replyField && message.hasReplyFields()) {
            UIHelpers.showViewsByTag(rootView, "expiry");
            UIHelpers.showViewsByTag(rootView, "reply");

            if (message.expiryDate == null || message.expiryDate.isEmpty())
                expiryDateView.setVisibility(View.GONE);
            else
                expiryDateView.setText(getString(R.string.message_expiry_date) + " " + message.getExpiryDate(getString(R.string.expiry_date_format)));

            // A slot the message does not define is hidden, so a gap in the numbering leaves no
            // empty section.
            if (message.hasReplyField1())
                setupReplyField(replyContainer1, message.replyTitle, message.replyType, message.replyNumberStart, message.replyNumberEnd, message.replyOption1, message.replyOption2, message.replyOption3, message.replyOption4, message.replyOption5);
            else
                replyContainer1.setVisibility(View.GONE);

            if (message.hasReplyField2())
                setupReplyField(replyContainer2, message.reply2Title, message.reply2Type, message.reply2NumberStart, message.reply2NumberEnd, message.reply2Option1, message.reply2Option2, message.reply2Option3, message.reply2Option4, message.reply2Option5);
            else
                replyContainer2.setVisibility(View.GONE);

            if (message.hasReplyField3())
                setupReplyField(replyContainer3, message.reply3Title, message.reply3Type, message.reply3NumberStart, message.reply3NumberEnd, message.reply3Option1, message.reply3Option2, message.reply3Option3, message.reply3Option4, message.reply3Option5);
            else
                replyContainer3.setVisibility(View.GONE);

            if (message.hasReplyField4())
                setupReplyField(replyContainer4, message.reply4Title, message.reply4Type, message.reply4NumberStart, message.reply4NumberEnd, message.reply4Option1, message.reply4Option2, message.reply4Option3, message.reply4Option4, message.reply4Option5);
            else
                replyContainer4.setVisibility(View.GONE);

            if (message.hasReplyField5())
                setupReplyField(replyContainer5, message.reply5Title, message.reply5Type, message.reply5NumberStart, message.reply5NumberEnd, message.reply5Option1, message.reply5Option2, message.reply5Option3, message.reply5Option4, message.reply5Option5);
            else
                replyContainer5.setVisibility(View.GONE);
        } else {
            UIHelpers.hideViewsByTag(rootView, "reply");
        }

        // Runs after the sections are built so that saved answers can check the radio buttons just
        // added.
        refreshReplyState();

        // The URL for an empty path is used as the base against which relative references in the
        // message HTML resolve.
        String url = APIHttpClient.getAbsoluteUrl("");
        webView.loadDataWithBaseURL(url, message.getHTML(), "text/html", "UTF-8", null);
    }

    /**
     * Both radio types clear the group first, so rebuilding a slot does not duplicate options; the
     * view tags reply_text and reply_radio decide which input stays visible. For any other type
     * only the title is set.
     */
    public void setupReplyField(LinearLayout container, String title, String type,
                                int numberStart, int numberEnd,
                                String option1, String option2, String option3, String option4, String option5) {
        ((TextView)container.findViewById(R.id.replyTitle)).setText(title);

        // Set again on each call; the one send button serves all slots and is wired only when at
        // least one slot is built.
        sendReplyButton.setOnClickListener(this);

        if (type.equals("multipleChoice")) {
            UIHelpers.hideViewsByTag(container, "reply_text");

            RadioGroup radioGroup = container.findViewById(R.id.replyRadioGroup);
            radioGroup.removeAllViews();

            // Empty option strings are skipped, so a question that fills three of the five options
            // gets three buttons.
            if (!option1.equals("")) addRadioOption(radioGroup, option1);
            if (!option2.equals("")) addRadioOption(radioGroup, option2);
            if (!option3.equals("")) addRadioOption(radioGroup, option3);
            if (!option4.equals("")) addRadioOption(radioGroup, option4);
            if (!option5.equals("")) addRadioOption(radioGroup, option5);

        } else if (type.equals("freeText")) {
            UIHelpers.hideViewsByTag(container, "reply_radio");

        } else if (type.equals("number")) {
            UIHelpers.hideViewsByTag(container, "reply_text");

            RadioGroup radioGroup = container.findViewById(R.id.replyRadioGroup);
            radioGroup.removeAllViews();
            // The range is inclusive: start 1 and end 5 give buttons "1" to "5", and a start above
            // the end gives none.
            for (int i = numberStart; i <= numberEnd; i++) {
                addRadioOption(radioGroup, Integer.toString(i));
            }
        }
    }

    public void addRadioOption(RadioGroup radioGroup, String option) {
        RadioButton radioButton = new RadioButton(getActivity());
        // The label is the only data a button carries; readReplyAnswer sends back this text as the
        // answer.
        radioButton.setText(option);
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        radioGroup.addView(radioButton);
    }

    /**
     * Returns the answer text, or null after prompting when the slot is unanswered: a toast naming
     * the title for the radio types, a field error for empty free text. Any other type also
     * returns null, with no prompt.
     */
    public String readReplyAnswer(LinearLayout replyContainer, String replyType, String replyTitle) {
        String result = null;
        if (replyType.equals("multipleChoice") || replyType.equals("number")) {
            RadioGroup radioGroup = replyContainer.findViewById(R.id.replyRadioGroup);
            // With nothing checked the ID is -1 and the lookup returns null, which leads to the
            // prompt below.
            int i = radioGroup.getCheckedRadioButtonId();
            RadioButton rb = radioGroup.findViewById(i);
            if (rb != null) {
                result = rb.getText().toString();
            } else {
                UIHelpers.showToast(
                        getActivity(), getActivity().getString(R.string.message_detail_select_options) +
                                " " + replyTitle);
            }

        } else if (replyType.equals("freeText")) {
            EditText replyField = replyContainer.findViewById(R.id.replyField);
            if (replyField.getText().length() > 0) {
                result = replyField.getText().toString();
            } else {
                replyField.setError(getString(R.string.message_detail_required_field));
            }
        }

        return result;
    }

    public void refreshReplyState() {
        // There is nothing to lock when the reply sections are not shown.
        if (!(settings.replyField && message.hasReplyFields())) {
            return;
        }

        // Any one of these locks the form: an existing reply, expiry, or no reply permission for
        // this message type.
        if (message.hasUserReplies() || message.isExpired() || !defaultUser.canReplyMessage(message.messageTypeID)) {
            if (message.hasReplyField1())
                showSavedReply(replyContainer1, message.replyType, message.userReply);

            if (message.hasReplyField2())
                showSavedReply(replyContainer2, message.reply2Type, message.userReply2);

            if (message.hasReplyField3())
                showSavedReply(replyContainer3, message.reply3Type, message.userReply3);

            if (message.hasReplyField4())
                showSavedReply(replyContainer4, message.reply4Type, message.userReply4);

            if (message.hasReplyField5())
                showSavedReply(replyContainer5, message.reply5Type, message.userReply5);

            // Removing the listener as well as disabling the button keeps a locked form from
            // sending.
            sendReplyButton.setOnClickListener(null);
            sendReplyButton.setEnabled(false);
            if (message.isExpired()) {
                sendReplyButton.setText(R.string.message_expired);
                sendReplyButton.setBackgroundColor(0xffe1e1e1);
            }

            // An expired message that has no reply and is otherwise replyable keeps a disabled
            // button with the expired text; in the other locked cases the button is removed.
            if (message.hasUserReplies() || !defaultUser.canReplyMessage(message.messageTypeID)) {
                sendReplyButton.setVisibility(View.GONE);
            }
        }

        // This method only ever makes the status buttons visible and never hides them.
        if (defaultUser.canViewStatus(message.messageTypeID)) {
            viewResultButton.setVisibility(View.VISIBLE);
            viewNonReplyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, before the IDs of this fragment's buttons are
        // checked.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.viewResultButton) {
            Fragment f = new ViewResultFragment();
            Bundle b = new Bundle();
            b.putInt("messageID", message.messageID);
            f.setArguments(b);
            pushFragment(f);
        } else if (id == R.id.sendReplyButton) {
            // Slots the message does not define are sent as empty strings.
            String userReply = "";
            String userReply2 = "";
            String userReply3 = "";
            String userReply4 = "";
            String userReply5 = "";

            // validate inputs
            if (message.hasReplyField1()) {
                // Slots are read in order and the first null answer aborts, so only that slot's
                // prompt shows and nothing is sent.
                userReply = readReplyAnswer(replyContainer1, message.replyType, message.replyTitle);
                if (userReply == null) return;
            }

            if (message.hasReplyField2()) {
                userReply2 = readReplyAnswer(replyContainer2, message.reply2Type, message.reply2Title);
                if (userReply2 == null) return;
            }

            if (message.hasReplyField3()) {
                userReply3 = readReplyAnswer(replyContainer3, message.reply3Type, message.reply3Title);
                if (userReply3 == null) return;
            }

            if (message.hasReplyField4()) {
                userReply4 = readReplyAnswer(replyContainer4, message.reply4Type, message.reply4Title);
                if (userReply4 == null) return;
            }

            if (message.hasReplyField5()) {
                userReply5 = readReplyAnswer(replyContainer5, message.reply5Type, message.reply5Title);
                if (userReply5 == null) return;
            }

            SendReplyListener sendReplyListener = new SendReplyListener(this, userReply, userReply2, userReply3, userReply4, userReply5);
            // Password confirmation is used only when both the customer setting and the user's
            // preference ask for it; otherwise a plain confirmation runs the same listener.
            if (customer.replyMessageConfirm && defaultUser.isReplyConfirm()) {
                UIHelpers.showPasswordConfirmDialog(getActivity(), R.string.message_detail_confirm_title,
                        R.string.message_detail_password_confirm_message, sendReplyListener);
            } else {
                UIHelpers.showConfirmDialog(getActivity(), R.string.message_detail_confirm_title,
                        R.string.message_detail_confirm_message, sendReplyListener);
            }
        } else if (id == R.id.viewNonReplyButton) {
            Fragment f = new ViewNonReplyFragment();
            Bundle args = new Bundle();
            args.putInt("messageID", message.messageID);
            f.setArguments(args);
            pushFragment(f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout parameters on the root element are not resolved
        // against container.
        return inflater.inflate(R.layout.fragment_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds the slot and button views that setupMessageView, refreshReplyState and onClick
        // read.
        replyContainer1 = view.findViewById(R.id.replyContainer1);
        replyContainer2 = view.findViewById(R.id.replyContainer2);
        replyContainer3 = view.findViewById(R.id.replyContainer3);
        replyContainer4 = view.findViewById(R.id.replyContainer4);
        replyContainer5 = view.findViewById(R.id.replyContainer5);

        expiryDateView = view.findViewById(R.id.expiryDate);
        viewResultButton = view.findViewById(R.id.viewResultButton);
        viewNonReplyButton = view.findViewById(R.id.viewNonReplyButton);
        sendReplyButton = view.findViewById(R.id.sendReplyButton);
        UIHelpers.setButtonStyle(sendReplyButton, getContext());
    }

    @Override
    public void showPasswordInputDialog() {
        PasswordInputListener callback = new PasswordInputListener(this);

        UIHelpers.showMessageListTabPasswordInputDialog(getActivity(), callback);
    }

    @Override
    public void onGetImage(String path) {

    }
}
