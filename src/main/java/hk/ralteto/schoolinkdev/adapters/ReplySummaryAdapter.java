/*
 * Builds one list row per question, showing the question title rendered from HTML and a nested
 * list of the recorded answer values. getView finds the matching reply in the JSON reply array by
 * question ID. It turns the reply's value into an array of strings according to the question type
 * and hands that array to a ReplySummaryItemAdapter on the row's nested list. Title HTML is passed
 * through TitleTagHandler, which adds line breaks, indentation and bullets or numbers for heading
 * and list tags. Rows are recycled through a ViewHolder kept in the view tag.
 */
package hk.ralteto.schoolinkdev.adapters;

import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.models.message.MessageQuestions;
import hk.ralteto.schoolinkdev.ui.NoScrollListView;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class ReplySummaryAdapter extends BaseAdapter {
    /**
     * Tag handler passed to Html.fromHtml for question titles; tagStack records the enclosing
     * ul/ol tags so each li can tell which kind of list it belongs to.
     */
    public static class TitleTagHandler implements Html.TagHandler {

        /**
         * Stack of the currently open list tags, "ul" or "ol"; the top entry decides how an li is
         * prefixed.
         */
        public final ArrayList tagStack = new ArrayList();
        /**
         * Next number for an ordered-list item: set to 1 when a list opens, incremented after each
         * numbered li, and set to 0 when a list closes; one counter serves every nesting level.
         */
        public int listIndex = 0;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            //called on the open tag of an element, good for adding indentation, number bullets etc or closing of that tag
            if (tag.equals("strong")) {
                // Appended on both the opening and the closing tag, so a strong span, and any
                // heading rewritten to strong, sits on its own line.
                output.append("\n");
            }
            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    tagStack.add(tag);
                    listIndex = 1;
                } else {
                    tagStack.remove(tagStack.size() - 1);
                    listIndex = 0;
                }
            }
            if (tag.equals("li")) {
                if (opening) {
                    // An li relies on an enclosing list having been pushed already; the top of the
                    // stack is its immediate parent list.
                    String parentListType = (String) tagStack.get(tagStack.size() - 1);
                    if (parentListType.equals("ol")) {
                        // Each ordered item starts a new line with two tabs and its number, e.g.
                        // the second item gives "\n\t\t2. ".
                        output.append("\n\t\t" + (listIndex) + ". ");
                        listIndex++;
                    } else if (parentListType.equals("ul")) {
                        // Unordered items get the same new line and indentation followed by a
                        // bullet character, with no number.
                        output.append("\n\t\t" + "\u2022");
                    }
                }
            }
        }
    }

    /**
     * Caches the title view and the nested answer list of an inflated row, so a recycled row skips
     * findViewById.
     */
    public static class ViewHolder {
        public TextView titleView;
        public NoScrollListView answerList;
    }

    public LayoutInflater layoutInflater;
    public JsonArray replies;
    public ArrayList questionList;
    public FragmentActivity activity;
    /**
     * Passed through to each ReplySummaryItemAdapter, which shows payment badges only when this is
     * true.
     */
    public boolean showPayment;

    public ReplySummaryAdapter(FragmentActivity activity, ArrayList questionList, JsonArray replies, boolean showPayment) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.questionList = questionList;
        this.replies = replies;
        this.showPayment = showPayment;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Entries of the untyped questionList are cast to MessageQuestions here, so the list must
        // hold only that type.
        MessageQuestions question = (MessageQuestions) questionList.get(position);
        MessageQuestions.QuestionType questionType = question.getQuestionType();
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_reply_question_summary, parent, false);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.questionTitle);
            holder.answerList = convertView.findViewById(R.id.replyValueListView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Rewrites heading tags to strong so they get the line-break handling above, e.g.
        // "<h3>Q1</h3>" becomes "<strong>Q1</strong>". The pattern covers only the tag name and
        // closing bracket, so it matches opening and closing tags alike.
        String replacedHeaderTagText= question.questionTitle.replaceAll("h[1-6]>", "strong>");

        // The overload that takes flags exists only from API 24; older releases use the form
        // without flags, with the same tag handler.
        if (android.os.Build.VERSION. SDK_INT >= Build.VERSION_CODES.N) {
            holder.titleView.setText(Html.fromHtml(replacedHeaderTagText, Html.FROM_HTML_MODE_LEGACY, null, new TitleTagHandler()));
        } else {
            holder.titleView.setText(Html.fromHtml(replacedHeaderTagText, null, new TitleTagHandler()));

        }

        int questionID = question.questionID;

        String replyValue = null;
        // Linear scan of the replies: the first entry whose questionID equals this question's ID
        // supplies the value, and entries without a questionID are skipped.
        for (int i = 0; i < replies.size(); i++) {
            JsonObject reply = replies.get(i).getAsJsonObject();
            if (reply.has("questionID")) {
                if (reply.get("questionID").getAsInt() == questionID) {
                    replyValue = reply.get("replyValue").getAsString();
                    break;
                }
            }
        }
        if (replyValue != null) {
            // A stored "NA" and a missing reply both show a single "----" placeholder row.
            if (replyValue.equals("NA")) {
                holder.answerList.setAdapter(new ReplySummaryItemAdapter(activity, question, new String[]{"----"}, showPayment));
                return convertView;
            }

            String[] items;
            switch (questionType) {
                case singleChoice:
                case dateInput:
                case timeInput:
                case freeText:
                case textArea:
                case textarea:
                case emailInput:
                case formattedText:
                case imageUpload:
                case numberInput:
                case dropdown:
                // These types hold a single answer, so the whole reply value becomes one row.
                case numberDropdown: {
                    items = new String[]{replyValue};
                    holder.answerList.setAdapter(new ReplySummaryItemAdapter(activity, question, items, showPayment));
                    break;
                }

                case multipleChoice: {
                    // Multiple-choice answers are joined with the "--;;--" separator, e.g.
                    // "Red--;;--Blue" yields two rows, "Red" and "Blue".
                    items = replyValue.split("--;;--");
                    holder.answerList.setAdapter(new ReplySummaryItemAdapter(activity, question, items, showPayment));
                    break;
                }
            }
        } else {
            holder.answerList.setAdapter(new ReplySummaryItemAdapter(activity, question, new String[]{"----"}, showPayment));
        }
        return convertView;
    }
}
