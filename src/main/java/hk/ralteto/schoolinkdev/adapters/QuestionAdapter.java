/*
 * Builds one view per questionnaire question and keeps the user's answers in maps keyed by
 * question number. The constructor seeds those maps from the existing replies. getView inflates a
 * fresh layout for the question type, renders the HTML title and restores the saved state. Text
 * fields and dropdowns write their answers straight into the map. Radio button clicks go through
 * updateAnswer, which applies unique-answer exclusion between sibling questions and enables or
 * disables dependent questions, then rebuilds every view. The image button passes the question
 * number to the attach listener.
 */
package hk.ralteto.schoolinkdev.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentActivity;

import com.linearlistview.LinearListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.fragments.messages.flexible.FlexibleMessageDetailFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.message.MessageQuestions;
import hk.ralteto.schoolinkdev.models.message.MessageReplies;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.ui.BadgeView;
import hk.ralteto.schoolinkdev.ui.MultipleChoiceListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.XMLReader;

public class QuestionAdapter extends BaseAdapter implements RadioGroup.OnCheckedChangeListener, MultipleChoiceListView.MultipleChoiceListener, View.OnClickListener {
    public FragmentActivity activity;
    public ArrayList questions;
    public LayoutInflater inflater;
    /**
     * Question number to answer string. An empty string means no answer, and "NA" marks a question
     * turned off by a dependency. Multiple choice answers join their options with "--;;--", and
     * image uploads hold a local file path.
     */
    public HashMap answers;
    /**
     * Keyed by question id, not question number, unlike the other maps.
     */
    public HashMap replies;
    public HashMap enabledStates;
    /**
     * Question number to the option texts that are greyed out because a sibling question with the
     * same uniqueIdentifier already holds them.
     */
    public HashMap disabledAnswers;
    public HashMap questionIDs;
    public LinearListView listView;
    /**
     * onClick casts this to FlexibleMessageDetailFragment, so only that fragment can be set here.
     */
    public AttachImageListener attachListener;
    public DisplayImageOptions imageOptions;
    /**
     * Question number to the dropdown choices, with a blank entry added at the front.
     */
    public HashMap dropdownOptions;
    public boolean paymentEnabled;

    /**
     * The questions with the user's replies (MessageReplies) as the first answers; every question
     * starts enabled as the list is, and a question without a reply gets an empty one.
     */
    public QuestionAdapter(FragmentActivity activity, LinearListView listView, ArrayList questions, ArrayList replies, boolean paymentEnabled) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listView = listView;
        this.questions = questions;
        this.paymentEnabled = paymentEnabled;
        this.imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).build();
        this.replies = new HashMap();
        this.answers = new HashMap();
        this.enabledStates = new HashMap();
        this.disabledAnswers = new HashMap();
        this.questionIDs = new HashMap();
        this.dropdownOptions = new HashMap();
        // The replies are indexed by question id first so the loop below can find them; a later
        // reply with the same id replaces an earlier one.
        for (Object reply : replies) {
            this.replies.put(((MessageReplies) reply).questionID, reply);
        }
        for (Object item : questions) {
            MessageQuestions question = (MessageQuestions) item;
            MessageReplies reply = (MessageReplies) this.replies.get(question.questionID);
            // A question with no reply gets an empty reply that is also stored, so the image
            // branch of getView always finds an entry for it.
            if (reply == null) this.replies.put(question.questionID, reply = new MessageReplies());
            answers.put(question.questionNumber, reply.replyValue == null ? "" : reply.replyValue);
            // Each question copies the list view's enabled flag as it stands at construction time.
            enabledStates.put(question.questionNumber, listView.isEnabled());
            disabledAnswers.put(question.questionNumber, new ArrayList<String>());
            questionIDs.put(question.questionNumber, question.questionID);
            ArrayList<String> options = new ArrayList<>(Arrays.asList(question.getQuestionData()));
            // The blank first choice lets an unanswered dropdown show nothing; for example, data
            // {"A","B"} becomes {"","A","B"}.
            options.add(0, "");
            dropdownOptions.put(question.questionNumber, options.toArray(new String[0]));
        }
    }

    @Override
    public final int getCount() {
        return questions.size();
    }

    @Override
    public final Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final MessageQuestions question = (MessageQuestions) questions.get(position);

        MessageQuestions.QuestionType questionType = question.getQuestionType();

        // convertView is replaced in every case, so each call inflates a new view, and the list is
        // not recycled.
        switch (questionType) {
            case singleChoice:
                view = inflater.inflate(R.layout.view_question_single_choice, parent, false);
                break;
            case multipleChoice:
                view = inflater.inflate(R.layout.view_question_multiple_choice, parent, false);
                break;
            case formattedText:
                view = inflater.inflate(R.layout.view_question_freetext, parent, false);
                break;
            case numberInput:
                view = inflater.inflate(R.layout.view_question_freetext, parent, false);
                break;
            case freeText:
                view = inflater.inflate(R.layout.view_question_freetext, parent, false);
                break;
            case textarea:
                view = inflater.inflate(R.layout.view_question_textarea, parent, false);
                break;
            case imageUpload:
                view = inflater.inflate(R.layout.view_question_image_upload, parent, false);
                break;
            case emailInput:
                view = inflater.inflate(R.layout.view_question_freetext, parent, false);
                break;
            case dropdown:
                view = inflater.inflate(R.layout.view_question_dropdown, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.view_question_freetext, parent, false);
        }
        final TextView questionTitle = view.findViewById(R.id.questionTitle);
        // The title is built as HTML: the localised prefix, the number, a line break, then the
        // question title in bold.
        final String title = activity.getString(R.string.message_question) + question.questionNumber + ": <br/><b>" + question.questionTitle + "</b>";
        // The pattern matches both "<h2>" and "</h2>", so heading tags are renamed; for example,
        // "<h2>Lunch</h2>" becomes "<strong>Lunch</strong>".
        String titleWithMinMax = title.replaceAll("h[1-6]>", "strong>");
        if (question.getQuestionType() == MessageQuestions.QuestionType.numberInput) {
            // Number questions show their range; for example, a minimum of 1 and a maximum of 10
            // add " (1-10)".
            titleWithMinMax += " (" + question.minValue + "-" + question.maxValue + ")";
        }
        // Neither branch gives an image getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A new TitleTagHandler is made for each title, so its list counter starts fresh.
            questionTitle.setText(Html.fromHtml(titleWithMinMax, Html.FROM_HTML_MODE_LEGACY, null, new TitleTagHandler()));
        } else {
            questionTitle.setText(Html.fromHtml(titleWithMinMax, null, new TitleTagHandler()));
        }

        // The unboxing needs an entry for every question number, and the constructor puts one in
        // for each question.
        if ((Boolean) enabledStates.get(question.questionNumber)) {
            questionTitle.setTextColor(Color.BLACK);
        } else {
            questionTitle.setTextColor(Color.GRAY);
        }

        switch (questionType) {
            case dropdown:
                final String savedAnswer = (String) answers.get(question.questionNumber);
                Spinner spinner = view.findViewById(R.id.dropdown);
                spinner.setTag(question);
                spinner.setEnabled((Boolean) enabledStates.get(question.questionNumber));
                String[] options = (String[]) dropdownOptions.get(question.questionNumber);
                // Uses the application context and the platform's plain list-item layout for the
                // choices.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity.getApplicationContext(), android.R.layout.simple_list_item_1, options);
                spinner.setAdapter(adapter);
                // A saved answer positions the spinner; the watcher then takes the user's choices.
                if (savedAnswer != null && !savedAnswer.equals("")) {
                    spinner.setSelection(adapter.getPosition(savedAnswer));
                }
                spinner.setOnItemSelectedListener(new SpinnerSelectWatcher(spinner));
                break;
            case singleChoice:
                RadioGroup radioGroup = view.findViewById(R.id.singleSelect);
                radioGroup.setTag(question);
                // With no checked-change listener, the check calls below restore the saved choice
                // without reaching updateAnswer; user choices arrive through each button's click
                // listener instead.
                radioGroup.setOnCheckedChangeListener(null);
                String[] questionData = question.getQuestionData();
                final ArrayList<String> disabledList = (ArrayList<String>) disabledAnswers.get(question.questionNumber);
                for (int i = 0; i < questionData.length; i = i + 1) {
                    // Buttons are made anew on every bind and get no tag; onClick uses the missing
                    // tag to tell them apart from the image button.
                    AppCompatRadioButton radioButton = new AppCompatRadioButton(activity);
                    radioButton.setText(questionData[i]);
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    radioButton.setPadding(0, UIHelpers.dpToPixels(activity, 5), 0, 0);
                    radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                    radioButton.setOnClickListener(this);
                    radioButton.setGravity(Gravity.TOP);
                    radioGroup.addView(radioButton);
                }
                for (int i = 0; i < radioGroup.getChildCount(); i = i + 1) {
                    AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.getChildAt(i);
                    radioButton.setEnabled((Boolean) enabledStates.get(question.questionNumber));
                    // Options and saved answers are matched by their shown text; check uses the id
                    // the group gives each child when it is added.
                    if (radioButton.getText().toString().equals(answers.get(question.questionNumber))) {
                        radioGroup.check(radioButton.getId());
                    }
                    // This runs after the enabled flag is set, so an option held by a sibling
                    // stays off even on an enabled question.
                    if (disabledList.contains(radioButton.getText().toString())) {
                        radioButton.setEnabled(false);
                    }
                    if (paymentEnabled && question.hasPaymentItem(radioButton.getText().toString())) {
                        float price = question.getPaymentAmount(radioButton.getText().toString());
                        BadgeView badge = BadgeView.create(activity, radioButton, radioButton.getCompoundPaddingLeft());
                        badge.setPaymentAmount(price);
                        // A zero or negative price hides the badge even though the option has a
                        // payment item.
                        if (price > 0) {
                            badge.show();
                        } else {
                            badge.hide();
                        }
                    }
                }
                radioGroup.setEnabled((Boolean) enabledStates.get(question.questionNumber));
                break;
            case multipleChoice:
                final MultipleChoiceListView listView = view.findViewById(R.id.multipleChoiceListView);
                listView.setQuestion(question);
                listView.setEnablePayment(paymentEnabled);
                listView.updateAdapter();
                // The stored answer is split back into options; for example, "A--;;--C" becomes
                // [A, C].
                final List selectedOptions = Arrays.asList(((String) answers.get(question.questionNumber)).split("--;;--"));
                final List allOptions = Arrays.asList(question.getQuestionData());

                // The listener is removed while the saved state is restored and is attached again
                // only after the refresh below.
                listView.setMultipleChoiceListener(null);
                listView.setTag(question);
                listView.setEnabled((Boolean) enabledStates.get(question.questionNumber));

                SparseBooleanArray checkedItems = listView.checkedStates;
                ArrayList<String> optionArray = listView.options;
                optionArray.clear();
                optionArray.addAll(allOptions);
                // Every option is cleared before the saved ones are set; a saved value not found
                // among the options is stored under key -1.
                for (int i = 0; i < allOptions.size(); i = i + 1) {
                    checkedItems.put(i, false);
                }
                for (Object selectedObject : selectedOptions) {
                    String option = (String) selectedObject;
                    checkedItems.put(allOptions.indexOf(option), true);
                }

                // Update selected data
                listView.adapter.notifyDataSetChanged();
                listView.setMultipleChoiceListener(this);
                break;
            case freeText:
            case textarea:
            case emailInput:
            case formattedText:
            default:
                // The other types show the text field inflated for them above and take its text.
                EditText textField = view.findViewById(R.id.textField);
                textField.setTag(question);
                textField.setText((CharSequence) answers.get(question.questionNumber));
                textField.setEnabled((Boolean) enabledStates.get(question.questionNumber));
                // The watcher writes each edit into answers without calling notifyDataSetChanged,
                // so typing does not rebuild the list or re-check dependencies.
                textField.addTextChangedListener(new QuestionTextWatcher(textField));
                break;
            case imageUpload:
                Button button = view.findViewById(R.id.chooseImage);
                button.setTag(question);
                // The button id is replaced by the question number. onClick reads it back as
                // selectImgQuestionPosition.
                button.setId(question.questionNumber);
                button.setOnClickListener(this);
                button.setEnabled((Boolean) enabledStates.get(question.questionNumber));
                ImageLoader imageLoader = ImageLoader.getInstance();
                ImageView imageView = view.findViewById(R.id.attachedImage);
                imageView.setVisibility(View.VISIBLE);
                // A stored server file path means the image was already uploaded: the button is
                // hidden and the server copy is shown.
                if (((MessageReplies) replies.get(question.questionID)).filePath != null) {
                    button.setVisibility(View.GONE);
                    String url = APIHttpClient.getAbsoluteUrl(((MessageReplies) replies.get(question.questionID)).filePath);
                    imageLoader.displayImage(url, imageView, imageOptions);
                } else {
                    String uri = "file://" + ((String) answers.get(question.questionNumber));
                    imageLoader.displayImage(uri, new ImageViewAware(imageView), null, new SimpleImageLoadingListener() {

                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
                }
                break;
            case numberInput:
                EditText editText = view.findViewById(R.id.textField);
                editText.setTag(question);
                editText.setText((CharSequence) answers.get(question.questionNumber));
                editText.setEnabled((Boolean) enabledStates.get(question.questionNumber));
                editText.addTextChangedListener(new QuestionTextWatcher(editText));
                // Allows digits and a decimal point; the input type is set after the saved text is
                // restored.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        return view;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        AppCompatRadioButton radioButton = group.findViewById(checkedId);
        // The group's tag is the question set in getView.
        MessageQuestions question = (MessageQuestions) group.getTag();
        String value = radioButton.getText().toString();
        updateAnswer(question, value);
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() == null) {
            // Clicked on radio button of single choice question
            AppCompatRadioButton radioButton = (AppCompatRadioButton) v;
            RadioGroup radioGroup;
            // When the button sits inside a FrameLayout, the RadioGroup is its grandparent rather
            // than its parent.
            if (v.getParent() instanceof FrameLayout) {
                radioGroup = (RadioGroup) v.getParent().getParent();
            } else {
                radioGroup = (RadioGroup) v.getParent();
            }
            updateAnswer((MessageQuestions) radioGroup.getTag(), radioButton.getText().toString());
        } else {
            // Clicked on image upload button
            if (attachListener != null) {
                FlexibleMessageDetailFragment fragment = (FlexibleMessageDetailFragment) attachListener;
                // The view id is the question number that getView put on the button.
                fragment.selectImgQuestionPosition = v.getId();
                fragment.showChoosePictureDialog();
            }
        }
    }

    /**
     * Stores value as the question's answer. For unique-answer questions it first moves the
     * blocked option between siblings that share the same uniqueIdentifier. For example, if Q1
     * held "A" and the user picks "B", a sibling answering "B" is cleared, and that sibling's
     * disabled list drops "A" and gains "B". For choice questions it then re-checks later
     * dependent questions, and it always ends by rebuilding every view.
     */
    public final void updateAnswer(MessageQuestions question, String value) {
        if (question.isUniqueAnswerChecking()) {
            String currentAnswer = (String) answers.get(question.questionNumber);
            // Clicking the option that is already chosen clears it. currentAnswer must not be
            // null, so answers needs an entry for every question.
            if (currentAnswer.equals(value) && !currentAnswer.equals("")) {
                // Unselect radio button
                value = "";
            }
            // Disable
            if (value != null) {
                for (int i = 0; i < questions.size(); i = i + 1) {
                    MessageQuestions sibling = (MessageQuestions) questions.get(i);
                    if (sibling.questionNumber != question.questionNumber && sibling.isUniqueAnswerChecking()) {
                        if (question.uniqueIdentifier.equals(sibling.uniqueIdentifier)) {
                            if (value.equals(answers.get(sibling.questionNumber))) {
                                answers.put(sibling.questionNumber, "");
                            }
                            ArrayList<String> disabledList = (ArrayList) disabledAnswers.get(sibling.questionNumber);
                            disabledList.remove(currentAnswer);
                            if (!disabledList.contains(value)) {
                                disabledList.add(value);
                            }
                        }
                    }
                }
            }
        }
        answers.put(question.questionNumber, value);

        if (question.getQuestionType() == MessageQuestions.QuestionType.singleChoice || question.getQuestionType() == MessageQuestions.QuestionType.multipleChoice) {
            // Question numbers are taken as 1-based list positions, so starting at index
            // questionNumber checks only the questions after this one; for example, a change to Q2
            // starts at Q3.
            for (int i = question.questionNumber; i < questions.size(); i = i + 1) {
                MessageQuestions dependent = (MessageQuestions) questions.get(i);
                if (dependent.hasDependency()) {
                    MessageQuestions dependQuestion = (MessageQuestions) questions.get(dependent.getDependQuestion() - 1);
                    boolean enable = true;
                    // A dependent whose controlling question is disabled is disabled too; because
                    // the loop runs forward, this carries down a chain of dependencies.
                    if (!(Boolean) enabledStates.get(dependent.getDependQuestion())) {
                        enable = false;
                    }
                    if (enable) {
                        String dependValue = (String) answers.get(dependent.getDependQuestion());
                        ArrayList<String> dependArray = dependent.getDependValue();
                        // With no dependValue list, the dependent only follows whether its
                        // controlling question is enabled.
                        if (dependArray != null) {
                            if (dependQuestion.getQuestionType() == MessageQuestions.QuestionType.multipleChoice) {
                                List<String> selectedValue = Arrays.asList(dependValue.split("--;;--"));
                                // Any overlap is enough; for example, the answer "A--;;--C" with
                                // dependValue [C, D] enables the dependent.
                                enable = !Collections.disjoint(selectedValue, dependArray);
                            } else {
                                // A single choice must match one of the listed values exactly.
                                enable = dependArray.contains(dependValue);
                            }
                        }
                    }
                    if (enable) {
                        // A re-enabled question follows the list view's current enabled flag, and
                        // an "NA" placeholder is cleared to empty.
                        enabledStates.put(dependent.questionNumber, listView.isEnabled());
                        if (((String) answers.get(dependent.questionNumber)).equals("NA")) {
                            answers.put(dependent.questionNumber, "");
                        }
                    } else {
                        enabledStates.put(dependent.questionNumber, false);
                        // A disabled dependent is greyed out and its answer is forced to "NA".
                        answers.put(dependent.questionNumber, "NA");
                    }
                }
            }
        }
        // Rebuilding every view is how the new answers and states reach the screen.
        notifyDataSetChanged();
    }

    /**
     * Replaces the answer map outright, then runs updateAnswer for the first question with its own
     * value so the normal checks and a full rebuild follow. The map needs a String for every
     * question number, and questions must not be empty.
     */
    public final void setAnswers(HashMap answers) {
        this.answers = answers;
        MessageQuestions question = (MessageQuestions) questions.get(0);
        String value = (String) this.answers.get(question.questionNumber);

        updateAnswer(question, value);
    }

    public interface AttachImageListener {
    }

    /**
     * Turns tags that Html hands over into plain text markers. tagStack records the open ul and ol
     * lists, and orderedIndex numbers the items of an ordered list.
     */
    public static class TitleTagHandler implements Html.TagHandler {
        public final ArrayList tagStack = new ArrayList();
        public int orderedIndex = 0;

        private TitleTagHandler() {
        }

        @Override
        public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // A newline is added at both the opening and the closing strong tag.
            if (tag.equals("strong")) {
                output.append("\n");
            }

            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    tagStack.add(tag);
                    orderedIndex = 1;
                } else {
                    // Closing a list sets the counter to 0 rather than to the enclosing list's
                    // count.
                    tagStack.remove(tagStack.size() - 1);
                    orderedIndex = 0;
                }
            }

            if (tag.equals("li") && opening) {
                // An li tag needs an open ul or ol, since the top of the stack decides the marker;
                // for example, "<ol><li>x<li>y</ol>" gives "\n\t\t1. x\n\t\t2. y".
                String type = (String) tagStack.get(tagStack.size() - 1);
                if (type.equals("ol")) {
                    output.append("\n\t\t" + orderedIndex + ". ");
                    orderedIndex = orderedIndex + 1;
                } else {
                    output.append("\n\t\t\u2022");
                }
            }
        }
    }

    /**
     * An inner class, so it writes straight into the adapter's answers map.
     */
    public class QuestionTextWatcher implements TextWatcher {
        public final EditText editText;

        public QuestionTextWatcher(EditText editText) {
            this.editText = editText;
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The full text is stored on every change, using the question kept in the field's tag.
         */
        public final void afterTextChanged(Editable s) {
            MessageQuestions question = (MessageQuestions) editText.getTag();
            answers.put(question.questionNumber, s.toString());
        }
    }

    public class SpinnerSelectWatcher implements AdapterView.OnItemSelectedListener {
        public final Spinner spinner;

        public SpinnerSelectWatcher(Spinner spinner) {
            this.spinner = spinner;
        }

        /**
         * Picking the blank first choice stores an empty string, the same as no answer.
         */
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            MessageQuestions question = (MessageQuestions) spinner.getTag();
            answers.put(question.questionNumber, parent.getItemAtPosition(position).toString());
        }

        public final void onNothingSelected(AdapterView<?> parent) { //Nothing here
        }

    }
}
