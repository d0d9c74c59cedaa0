/*
 * Shows a message whose HTML body is in a web view, with either a flexible question form or a
 * one-button simple reply. refreshContent routes the work: non-flexible messages are handed to
 * another detail fragment, messages with reply fields fetch their questions, and others only set
 * up the read button. Answers live in the adapter's map from question number to answer text. That
 * map is kept across pause, instance-state saving and image picking through savedReplyValues and
 * savedState. The send button validates every answer, builds a JSON reply array, checks for
 * payment items and opens a confirm dialog whose callback submits the reply. Static accessors let
 * the separate callback classes reach the application and tracker.
 */
package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linearlistview.LinearListView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.adapters.QuestionAdapter;
import hk.ralteto.schoolinkdev.fragments.messages.BaseMessageDetailFragment;
import hk.ralteto.schoolinkdev.fragments.messages.MessageDetailFragment;
import hk.ralteto.schoolinkdev.fragments.messages.PaymentRecordsFragment;
import hk.ralteto.schoolinkdev.fragments.messages.ReplyStatisticsFragment;
import hk.ralteto.schoolinkdev.fragments.messages.ViewNonReplyFragment;
import hk.ralteto.schoolinkdev.fragments.messages.ViewResultFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.message.MessageQuestions;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FlexibleMessageDetailFragment extends BaseMessageDetailFragment implements QuestionAdapter.AttachImageListener {

	/**
	 * Keyed by the same question position as the answer map; each value is the result of
	 * getFilePath() at the time an image is picked.
	 */
	public final HashMap imagePaths = new HashMap();
    /**
     * Holds MessageQuestions items, cast on use. The whole list is also serialized into the
     * confirm dialog's arguments.
     */
    public ArrayList questions;
    public ArrayList replies;
    /**
     * Kept from onActivityCreated so the answers under "replyValues" can be restored once the
     * adapter is built. The setup code sets it back to null after use.
     */
    public Bundle savedState = null;
    public SharedPreferences preferences;

    public TextView expiryDateView, readExpiryDateView;
    public LinearListView questionListView;
    public Button sendReplyButton, viewNonReplyButton, viewResultButton, viewReplyStatisticsButton, viewPaymentRecordsButton;
    public Button readButton;

    public QuestionAdapter adapter;
    /**
     * Answer-map key that onGetImage writes a picked image path under.
     */
    public int selectImgQuestionPosition;
    /**
     * Answers waiting to be reapplied to a newly built adapter. The setup code applies them after
     * any saved-state answers and then clears this field.
     */
    public HashMap savedReplyValues;

    // Accessors used by the callback classes of this fragment
    public static SelnoNorApplication getFragmentApplication(FlexibleMessageDetailFragment fragment) {
        return fragment.application;
    }

    /**
     * All eight tracker getters return the same tracker field; the name only marks which reply
     * outcome the caller logs.
     */
    public static Tracker getPaymentReplyRejectedTracker(FlexibleMessageDetailFragment fragment) {
        return fragment.tracker;
    }

    public static Tracker getReplyExceptionTracker(FlexibleMessageDetailFragment fragment) {
        return fragment.tracker;
    }

    public static Tracker getReplyStatusFailTracker(FlexibleMessageDetailFragment fragment) {
        return fragment.tracker;
    }

    public static Tracker getReplySuccessTracker(FlexibleMessageDetailFragment fragment) {
        return fragment.tracker;
    }

    public static Tracker getReplyRejectedTracker(FlexibleMessageDetailFragment fragment) {
        return fragment.tracker;
    }

    public static Tracker getPaymentReplyExceptionTracker(FlexibleMessageDetailFragment fragment) {
        return fragment.tracker;
    }

    public static Tracker getPaymentReplyStatusFailTracker(FlexibleMessageDetailFragment fragment) {
        return fragment.tracker;
    }

    public static Tracker getPaymentReplySuccessTracker(FlexibleMessageDetailFragment fragment) {
        return fragment.tracker;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter does not exist yet at this point, so the bundle is held until the question
        // list is set up.
        savedState = savedInstanceState;
        preferences = PreferenceHelper.getSharedPreferences(getActivity());
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the parent means the layout's root is inflated without layout parameters
        // from the container.
        return inflater.inflate(R.layout.fragment_flexible_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        expiryDateView = view.findViewById(R.id.expiryDate);
        readExpiryDateView = view.findViewById(R.id.readExpiryDate);
        questionListView = view.findViewById(R.id.questionListView);
        sendReplyButton = view.findViewById(R.id.sendReplyButton);
        viewNonReplyButton = view.findViewById(R.id.viewNonReplyButton);
        viewResultButton = view.findViewById(R.id.viewResultButton);
        viewReplyStatisticsButton = view.findViewById(R.id.viewReplyStatisticsButton);
        viewPaymentRecordsButton = view.findViewById(R.id.viewPaymentRecordsButton);
        readButton = view.findViewById(R.id.readButton);

        // Only the send and read buttons get the shared button style; the status buttons keep
        // their layout styling.
        UIHelpers.setButtonStyle(sendReplyButton, getContext());
        UIHelpers.setButtonStyle(readButton, getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            // This stores the same map object as the adapter, not a copy, so answers survive if
            // the adapter is rebuilt while the map is kept.
            savedReplyValues = adapter.answers;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (adapter != null) {
            // The "replyValues" key is the one the setup code looks for in savedState.
            outState.putSerializable("replyValues", adapter.answers);
        }

        if (message != null) {
            outState.putInt("messageTypeID", message.messageTypeID);
        }
    }

    @Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.viewResultButton) {
            Fragment fragment = new ViewResultFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("messageID", message.messageID);
            fragment.setArguments(bundle);

            pushFragment(fragment);
        } else if (id == R.id.sendReplyButton) {
            // Keys are question numbers, matched against question.questionNumber below.
            HashMap<Integer, String> values = adapter.answers;
            for (Object item : questions) {
                MessageQuestions question = (MessageQuestions) item;
                // Validation stops at the first question with an empty answer. Choice questions
                // get the "select options" toast, and any other type gets the "answer question"
                // toast.
                if (values.get(question.questionNumber).isEmpty()) {
                    if (question.getQuestionType() == MessageQuestions.QuestionType.singleChoice || question.getQuestionType() == MessageQuestions.QuestionType.multipleChoice) {
                        UIHelpers.showToast(getActivity(), getActivity().getString(R.string.message_detail_select_options) + " \"" + question.questionTitle + "\"");
                    }
                    else {
                        UIHelpers.showToast(getActivity(), getActivity().getString(R.string.message_detail_answer_question) + " \"" + question.questionTitle + "\"");
                    }
                    return;
                }
                // Number answers other than "NA" must parse as a double inside the inclusive range
                // minValue to maxValue. With min 1 and max 10, "12" shows the range toast and "10"
                // passes. Text that does not parse prints a stack trace and returns without any
                // toast.
                if (question.getQuestionType() == MessageQuestions.QuestionType.numberInput && !Objects.equals(values.get(question.questionNumber), "NA")) {
                    try {
                        double value = Double.parseDouble(values.get(question.questionNumber));
                        if ((value < question.minValue) || (value > question.maxValue)) {
                            UIHelpers.showToast(getActivity(), question.questionTitle + ": " + String.format(getActivity().getString(R.string.message_detail_number_input_validation), question.minValue, question.maxValue));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            final JsonArray replyArray = new JsonArray();
            // Each reply object links the question ID found through the adapter's questionIDs to the
            // raw answer string.
            for (Map.Entry<Integer, String> entry : values.entrySet()) {
                JsonObject questionObject = new JsonObject();
                questionObject.addProperty("questionID", (Number) adapter.questionIDs.get(entry.getKey()));
                questionObject.addProperty("replyValue", entry.getValue());
                replyArray.add(questionObject);
            }

            // Payment detection runs only when the message owner can make payments, so otherwise
            // the flag stays false and the reply goes on as a plain one.
            boolean isPaymentQuestions = false;
            AppUser messageOwner = AppUser.findUser(message.userID);
            if (messageOwner.canMakePayment()) {
                checkPaymentQuestions:
                for (Map.Entry<Integer, String> entry : values.entrySet()) {
                    // The question is found at index key - 1, so answer key 3 reads
                    // adapter.questions element 2; this relies on question numbers matching
                    // 1-based list positions.
                    MessageQuestions question = (MessageQuestions) adapter.questions.get(entry.getKey() - 1);
                    String value = entry.getValue();
                    if (value != null) {
                        // Multiple-choice answers hold several options joined by "--;;--", and
                        // each option is checked on its own. The labeled break leaves both loops
                        // at the first payment item, and null answers are skipped.
                        if (question.getQuestionType().equals(MessageQuestions.QuestionType.multipleChoice)) {
                            String[] answers = value.split("--;;--");
                            for (String s : answers) {
                                if (question.hasPaymentItem(s)) {
                                    isPaymentQuestions = true;
                                    break checkPaymentQuestions;
                                }
                            }
                        }
                        else {
                            if (question.hasPaymentItem(value)) {
                                isPaymentQuestions = true;
                                break checkPaymentQuestions;
                            }
                        }
                    }
                }
            }

            // The confirm callback gets the reply array and the payment flag. Its result handler
            // uses that flag to choose between the payment page and the success dialog.
            FlexibleMessageDetailFragment$5 confirmCallback = new FlexibleMessageDetailFragment$5(this, replyArray, isPaymentQuestions);

            Bundle bundle = new Bundle();
            // The dialog receives the array as JSON text plus the message status and questions, so
            // it can show the reply before the user confirms.
            bundle.putString("replyArray", replyArray + "");
            bundle.putInt("statusID", message.statusID);
            bundle.putSerializable("questions", questions);

            ReplyConfirmDialogFragment replyConfirmDialogFragment = new ReplyConfirmDialogFragment();
            replyConfirmDialogFragment.setArguments(bundle);
            replyConfirmDialogFragment.confirmCallback = confirmCallback;
            replyConfirmDialogFragment.show(getFragmentManager(), "ReplyConfirmDialogFragment");
        } else if (id == R.id.viewNonReplyButton) {
            Fragment fragment = new ViewNonReplyFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("messageID", message.messageID);
            fragment.setArguments(bundle);

            pushFragment(fragment);
        } else if (id == R.id.viewReplyStatisticsButton) {
            Fragment fragment = new ReplyStatisticsFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("messageID", message.messageID);
            fragment.setArguments(bundle);

            pushFragment(fragment);
        }
        else if (id == R.id.viewPaymentRecordsButton) {
            Fragment fragment = new PaymentRecordsFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("messageID", message.messageID);
            fragment.setArguments(bundle);

            pushFragment(fragment);
        }
        else if (id == R.id.readButton) {
            // When both the customer and the user require reply confirmation, the password dialog
            // is shown if password validation is off or no "messagePassword" is stored. A stored
            // password with validation on gets the plain confirm dialog, as does every other case.
            FlexibleMessageDetailFragment$6 callback = new FlexibleMessageDetailFragment$6(this);
            if (customer.replyMessageConfirm && defaultUser.isReplyConfirm()) {
                String password = preferences.getString("messagePassword", "");
                if (!settings.enablePasswordValidation || password.equals("")) {
                    UIHelpers.showPasswordConfirmDialog(getActivity(), R.string.message_detail_confirm_title, R.string.message_detail_password_confirm_message, callback);
                } else {
                    UIHelpers.showConfirmDialog(getActivity(), R.string.message_detail_confirm_title, R.string.message_detail_confirm_message, callback);
                }
            } else {
                UIHelpers.showConfirmDialog(getActivity(), R.string.message_detail_confirm_title, R.string.message_detail_confirm_message, callback);
            }
        }
	}

    @Override
    public void refreshContent() {
        // Messages that are not flexible-reply switch to the standard detail fragment with the
        // same arguments, and nothing below runs.
        if (!message.isFlexibleReply) {
            Fragment fragment = new MessageDetailFragment();
            fragment.setArguments(getArguments());
            switchFragment(fragment);
            return;
        }

        // Using the API's absolute base URL lets relative links and images in the message HTML
        // resolve against the server.
        webView.loadDataWithBaseURL(APIHttpClient.getAbsoluteUrl(""), message.getHTML(), "text/html", "UTF-8", null);

        // Without reply fields, only the simple-reply read button is set up, and only for users
        // who can reply to this message type and for simple-reply messages.
        if (!message.hasReplyFields()) {
            updateButtonStates();

            if (defaultUser.canReplyMessage(message.messageTypeID)) {
                if (message.isSimpleReply) {
                    String expiryDateString = message.expiryDate;
                    if ((expiryDateString == null) || (expiryDateString.isEmpty())) {
                        readExpiryDateView.setVisibility(View.GONE);
                    } else {
                        readExpiryDateView.setVisibility(View.VISIBLE);
                        readExpiryDateView.setText(getString(R.string.message_expiry_date) + " " + message.getExpiryDate(getString(R.string.expiry_date_format)));
                    }

                    // The button shows when the user has already replied or the message is still
                    // open. A replied message gets a dimmed "replied" label with no listener, and
                    // an open one routes clicks to onClick. An expired, unreplied message shows a
                    // grey, disabled expired button.
                    if (message.hasSimpleReplied() || !message.isActualExpired()) {
                        readButton.setEnabled(true);
                        readButton.setVisibility(View.VISIBLE);
                        readButton.setText(settings.getSimpleReplyName());
                        if (!message.hasSimpleReplied()) {
                            readButton.setOnClickListener(this);
                        } else {
                            readButton.setText(R.string.message_item_replied);
                            readButton.setAlpha(0.3f);
                            readButton.setOnClickListener(null);
                        }
                    } else {
                        readButton.setText(R.string.message_expired);
                        readButton.setBackgroundColor(0xffE1E1E1);
                        readButton.setVisibility(View.VISIBLE);
                        readButton.setEnabled(false);
                        readButton.setOnClickListener(null);
                    }
                }
            }
        } else {
            // Questions are fetched from the first try, count 0. The status buttons are updated at
            // once rather than after the fetch returns.
            fetchReplyData(0);
            updateButtonStates();
        }
    }

    public void fetchReplyData(final int triedTimes) {
        // With no application object or no network, no request is made and the user gets a retry
        // dialog instead.
        if (application == null || !application.isNetworkAvailable()) {
            showNetworkRetryDialog();
            return;
        }

        showProgress(false);
        AppManager.getMessageQuestions(message.messageID, message.userID, new FlexibleMessageDetailFragment$1(this, triedTimes));
    }

    public void showNetworkRetryDialog() {
        // The two callback objects handle the dialog's two choices; the retry one is separate from
        // the triedTimes count passed to the fetch callback.
        UIHelpers.showConfirmDialog(getActivity(), R.string.network_retry_title, R.string.network_retry_message, new FlexibleMessageDetailFragment$2(this), new FlexibleMessageDetailFragment$3(this));
    }

    public void updateButtonStates() {
        // Status buttons appear only for users allowed to view status for this type and only on
        // completed messages. Result and non-reply are always clickable there. Statistics need
        // both questions and enableViewReplies, and payment records need isPayment. A message
        // without questions that is not a simple reply also disables non-reply, and each disabled
        // button gets a light grey background.
        if (defaultUser.canViewStatus(message.messageTypeID)) {
            if (message.isCompleted()) {
                viewReplyStatisticsButton.setVisibility(View.VISIBLE);
                viewPaymentRecordsButton.setVisibility(View.VISIBLE);
                viewNonReplyButton.setVisibility(View.VISIBLE);
                viewResultButton.setVisibility(View.VISIBLE);

                viewResultButton.setOnClickListener(this);
                viewNonReplyButton.setOnClickListener(this);

                if (message.hasQuestions) {
                    if (message.enableViewReplies) {
                        viewReplyStatisticsButton.setOnClickListener(this);
                    } else {
                        viewReplyStatisticsButton.setEnabled(false);
                        viewReplyStatisticsButton.setBackgroundColor(0xffEFEFEF);
                    }
                } else {
                    if (!message.isSimpleReply) {
                        viewNonReplyButton.setEnabled(false);
                        viewNonReplyButton.setBackgroundColor(0xffEFEFEF);
                    }

                    viewReplyStatisticsButton.setEnabled(false);
                    viewReplyStatisticsButton.setBackgroundColor(0xffEFEFEF);
                }

                if (message.isPayment) {
                    viewPaymentRecordsButton.setOnClickListener(this);
                } else {
                    viewPaymentRecordsButton.setEnabled(false);
                    viewPaymentRecordsButton.setBackgroundColor(0xffEFEFEF);
                }
            }
        }
    }

    @Override
    public void showPasswordInputDialog() {
        // The callback object receives the outcome of the password input dialog.
        FlexibleMessageDetailFragment$7 callback = new FlexibleMessageDetailFragment$7(this);

        UIHelpers.showMessageListTabPasswordInputDialog(getActivity(), callback);
    }

    @Override
    public void onGetImage(String path) {
        // Picking an image stores its path as the answer for selectImgQuestionPosition and records
        // getFilePath() in imagePaths under the same key. The answers are then reapplied and the
        // list redrawn. savedReplyValues stays set, so a later rebuild of the adapter reapplies
        // these answers.
        savedReplyValues = adapter.answers;
        savedReplyValues.put(selectImgQuestionPosition, path);
        imagePaths.put(selectImgQuestionPosition, getFilePath());
        adapter.setAnswers(savedReplyValues);
        adapter.notifyDataSetChanged();            //reload Question
    }

}
