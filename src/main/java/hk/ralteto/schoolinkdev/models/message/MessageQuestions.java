package hk.ralteto.schoolinkdev.models.message;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A question of a message's reply form, from /rest/messageQuestions. questionData holds the
 * options, paymentItems the price of the options that cost money, and a question that depends
 * on another (dependQuestion, a question number) is enabled by the answers in dependValue, or by
 * any answer when that is null.
 */
@Table(name = "MessageQuestions")
public class MessageQuestions extends Model implements Serializable {

    /**
     * Constant names must equal the questionType strings exactly, case included, because valueOf
     * matches by case. That is why textarea and textArea both appear.
     */
    public enum QuestionType {
        singleChoice, multipleChoice, dropdown, numberDropdown, freeText, textarea, textArea, formattedText,
        numberInput, emailInput, dateInput, timeInput, imageUpload
    }

    @Column( name = "questionID", unique = true ) public int questionID;
    @Column( name = "messageID" ) public int messageID;
    @Column( name = "questionNumber" ) public int questionNumber;
    @Column( name = "questionTitle" ) public String questionTitle;
    @Column( name = "questionType" ) public String questionType;
    @Column( name = "questionData" ) public ArrayList<String> questionData = new ArrayList<>();
    @Column( name = "minValue" ) public double minValue;
    @Column( name = "maxValue" ) public double maxValue;
    @Column( name = "uniqueAnswerChecking" ) public boolean uniqueAnswerChecking;
    @Column( name = "uniqueIdentifier" ) public String uniqueIdentifier;
    @Column( name = "dependQuestion" ) public int dependQuestion;
    @Column( name = "dependValue" ) public ArrayList<String> dependValue;
    @Column( name = "paymentItems" ) public HashMap<String, Float> paymentItems = new HashMap<>();

    public MessageQuestions() {
        super();
    }

    public QuestionType getQuestionType() {
        // valueOf throws IllegalArgumentException for a name not in QuestionType, and
        // NullPointerException when questionType is null.
        return QuestionType.valueOf(questionType);
    }

    public String[] getQuestionData() {
        return questionData.toArray(new String[0]);
    }

    public boolean hasPaymentItem(String option) {
        return paymentItems.containsKey(option);
    }

    public float getPaymentAmount(String option) {
        // The map value is unboxed, so an option with no price throws NullPointerException. Check
        // hasPaymentItem first.
        return paymentItems.get(option);
    }

    /** No two such questions with the same uniqueIdentifier may take the same answer. */
    public boolean isUniqueAnswerChecking() {
        return uniqueAnswerChecking;
    }

    public boolean hasDependency() {
        // A dependQuestion of 0 or less means the question is always enabled.
        return dependQuestion > 0;
    }

    public int getDependQuestion() {
        return dependQuestion;
    }

    public ArrayList<String> getDependValue() {
        return dependValue;
    }
}
