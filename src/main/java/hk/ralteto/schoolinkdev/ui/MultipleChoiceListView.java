/*
 * Adds one check-box row per option straight into this LinearLayout, built afresh on each change
 * rather than recycled. updateAdapter makes a BaseAdapter over options once, along with an
 * observer that rebuilds every child whenever notifyDataSetChanged runs. Callers fill options and
 * checkedStates before calling it. Each box writes its state into checkedStates by position and
 * then reports the answer through the listener. When payment is enabled, options that carry a
 * payment item also get a price badge next to their text.
 */
package hk.ralteto.schoolinkdev.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import hk.ralteto.schoolinkdev.models.message.MessageQuestions;

import java.util.ArrayList;

/**
 * The options of a multiple-choice question as check boxes, laid out in full inside a list row.
 * Each change hands the listener the checked options in order, joined by "--;;--".
 */
public class MultipleChoiceListView extends LinearLayout {

    public interface MultipleChoiceListener {
        void updateAnswer(MessageQuestions question, String value);
    }

    /**
     * Keyed by option position, not by text; a position never put reads as false, so a new option
     * starts unchecked.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    public ArrayList<String> options = new ArrayList<>();
    public BaseAdapter adapter;

    private MessageQuestions question;
    private boolean enablePayment;
    private MultipleChoiceListener listener;

    public MultipleChoiceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setQuestion(MessageQuestions question) {
        this.question = question;
    }

    public void setEnablePayment(boolean enablePayment) {
        this.enablePayment = enablePayment;
    }

    public void setMultipleChoiceListener(MultipleChoiceListener listener) {
        this.listener = listener;
    }

    public void updateAdapter() {
        // The adapter and its observer are made on the first call only, and later calls just
        // notify. This registers the observer once, so rows are never added twice.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return options.size();
                }

                @Override
                public Object getItem(int position) {
                    return options.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return optionView(position);
                }
            };
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Every child is dropped and rebuilt, so the boxes show checkedStates and
                    // isEnabled as they are right now.
                    removeAllViews();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        addView(adapter.getView(i, null, MultipleChoiceListView.this));
                    }
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    private View optionView(final int position) {
        String option = options.get(position);
        FrameLayout row = new FrameLayout(getContext());
        CheckBox box = new CheckBox(getContext());
        box.setText(option);
        // The state is restored before the listener is attached, so this setChecked does not
        // report an answer.
        box.setChecked(checkedStates.get(position));
        box.setEnabled(isEnabled());
        box.setOnCheckedChangeListener((button, checked) -> {
            checkedStates.put(position, checked);
            StringBuilder value = new StringBuilder();
            // Options are walked in list order, not in the order they were checked: with options
            // A, B, C and first C then A checked, the value is A--;;--C.
            for (int i = 0; i < options.size(); i++) {
                if (checkedStates.get(i)) {
                    value.append(value.length() > 0 ? "--;;--" : "").append(options.get(i));
                }
            }
            if (listener != null) listener.updateAnswer(question, value.toString());
        });
        row.addView(box);
        // question must be set before a rebuild with payment enabled, because it is read on this
        // path.
        if (enablePayment && question.hasPaymentItem(option)) {
            float price = question.getPaymentAmount(option);
            // The badge starts after the box's text, offset by the compound padding that holds the
            // check mark.
            BadgeView badge = BadgeView.create(getContext(), box, box.getCompoundPaddingLeft());
            badge.setPaymentAmount(price);
            // A zero or negative price still sets the badge's text, but the badge stays hidden
            // because BadgeView starts gone.
            if (price > 0) badge.show();
        }
        return row;
    }
}
