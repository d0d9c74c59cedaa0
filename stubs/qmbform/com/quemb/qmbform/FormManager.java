// Stand-in for QMBForm's FormManager (com.quemb.qmbform, the app's fork): shows a form in a ListView as plain views built in code and takes the rows' values from the user.
package com.quemb.qmbform;

import static com.quemb.qmbform.descriptor.CellDescriptor.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.MultiValueDelegate;
import com.quemb.qmbform.descriptor.OnFormRowChangeListener;
import com.quemb.qmbform.descriptor.OnFormRowValueChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.SelectorPickerDelegate;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.interfaces.MultiValueListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The list shows each section's title, its rows, an add item ("+") for a multi-value section that
 * can add values, and its footer. A row shows its title and value: selectorPickerDialog, date and
 * time rows open a picker dialog on click; text and number rows are edited in place; boolean rows
 * are a check box or a switch; image rows show their image and go to the OnFormRowClickListener on
 * click. Rows of a multi-value section have a delete button ("\u2212"). Disabled rows take no input.
 */
public class FormManager {
    private static final int HEADER = 0, ROW = 1, ADD = 2, FOOTER = 3;

    private FormDescriptor form;
    private Activity activity;
    private OnFormRowClickListener clickListener;
    private final List<Integer> kinds = new ArrayList<>();
    private final List<SectionDescriptor> sections = new ArrayList<>();
    private final List<RowDescriptor> rows = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return kinds.size();
        }

        @Override
        public Object getItem(int position) {
            return kinds.get(position) == ROW ? rows.get(position) : sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return makeView(position);
        }
    };

    public void setup(FormDescriptor form, ListView listView, Activity activity) {
        setup(form, listView, activity, true);
    }

    /** {@code flag} is the fork's fourth argument; this stand-in shows the form the same either way. */
    public void setup(FormDescriptor form, ListView listView, Activity activity, boolean flag) {
        this.form = form;
        this.activity = activity;
        form.setOnFormChangedListener(this::updateRows);
        listView.setItemsCanFocus(true);
        updateRows();
        listView.setAdapter(adapter);
    }

    public void setOnFormRowClickListener(OnFormRowClickListener listener) {
        clickListener = listener;
    }

    public void setOnFormRowValueChangedListener(OnFormRowValueChangedListener listener) {
        form.setOnFormRowValueChangedListener(listener);
    }

    public void setOnFormRowChangeListener(OnFormRowChangeListener listener) {
        form.setOnFormRowChangeListener(listener);
    }

    /** Redraws the list from the form's sections and rows. */
    public void updateRows() {
        kinds.clear();
        sections.clear();
        rows.clear();
        for (SectionDescriptor section : form.getSections()) {
            if (section.getTitle() != null && !section.getTitle().isEmpty()) {
                add(HEADER, section, null);
            }
            for (RowDescriptor row : section.getRows()) {
                add(ROW, section, row);
            }
            if (section.isMultivalueSection() && section.canAddValue()) {
                add(ADD, section, null);
            }
            if (section.getFooterTitle() != null && !section.getFooterTitle().isEmpty()) {
                add(FOOTER, section, null);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void add(int kind, SectionDescriptor section, RowDescriptor row) {
        kinds.add(kind);
        sections.add(section);
        rows.add(row);
    }

    private View makeView(int position) {
        int kind = kinds.get(position);
        SectionDescriptor section = sections.get(position);
        if (kind == ROW) {
            return rowView(section, rows.get(position));
        }
        HashMap cfg = config(form.getCellConfig());
        TextView view;
        if (kind == HEADER) {
            view = text(cfg, APPEARANCE_SECTION, SECTION_COLOR_LABEL, section.getTitle());
        } else if (kind == FOOTER) {
            view = text(cfg, APPEARANCE_FOOTER, FOOTER_COLOR_LABEL, section.getFooterTitle());
        } else {
            view = text(cfg, APPEARANCE_BUTTON, null, "+");
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> addRow(section));
        }
        view.setPadding(dp(16), dp(8), dp(16), dp(8));
        return view;
    }

    private View rowView(SectionDescriptor section, RowDescriptor row) {
        HashMap cfg = config(row.getCellConfig());
        String type = row.getRowType();
        boolean disabled = row.getDisabled();
        boolean horizontal = !"textViewInline".equals(type) && !"image".equals(type);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setMinimumHeight(dp(48));
        layout.setPadding(dp(16), dp(8), dp(16), dp(8));
        if (cfg.get(BACKGROUND_COLOR) instanceof Integer) {
            layout.setBackgroundColor((Integer) cfg.get(BACKGROUND_COLOR));
        }
        TextView title = text(cfg, APPEARANCE_TEXT_LABEL, disabled ? COLOR_LABEL_DISABLED : COLOR_LABEL, row.getTitle());
        layout.addView(title, horizontal ? new LinearLayout.LayoutParams(0, -2, 1) : new LinearLayout.LayoutParams(-1, -2));

        View value;
        Object current = row.getValue() == null ? null : row.getValue().getValue();
        if (type.equals("textInline") || type.equals("textViewInline") || type.equals("numberInline")) {
            value = editText(row, cfg, disabled, current);
        } else if (type.equals("booleanCheck") || type.equals("booleanSwitch")) {
            CompoundButton box = type.equals("booleanSwitch") ? new Switch(activity) : new CheckBox(activity);
            box.setChecked(Boolean.TRUE.equals(current));
            box.setEnabled(!disabled);
            box.setOnCheckedChangeListener((button, checked) -> row.userValue(new Value<>(checked)));
            value = box;
        } else if (type.equals("image")) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            image.setMaxHeight(dp(160));
            image.setScaleType(ImageView.ScaleType.FIT_START);
            if (current != null && !current.toString().isEmpty()) {
                String path = current.toString();
                ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : "file://" + path, image);
            }
            if (!disabled) {
                layout.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onFormRowClick(row);
                    }
                });
            }
            value = image;
        } else {
            value = text(cfg, APPEARANCE_TEXT_VALUE, disabled ? COLOR_VALUE_DISABLED : COLOR_VALUE, display(row, current));
            ((TextView) value).setGravity(Gravity.END);
            if (!disabled) {
                layout.setOnClickListener(v -> pick(row, cfg, current));
            }
        }
        boolean wide = horizontal && !(value instanceof CompoundButton);
        layout.addView(value, wide ? new LinearLayout.LayoutParams(0, -2, 1) : new LinearLayout.LayoutParams(horizontal ? -2 : -1, -2));

        if (section.isMultivalueSection() && !disabled) {
            Button delete = new Button(activity);
            delete.setText("\u2212");
            delete.setOnClickListener(v -> delete(section, row, cfg));
            layout.addView(delete, new LinearLayout.LayoutParams(-2, -2));
        }
        return layout;
    }

    private EditText editText(RowDescriptor row, HashMap cfg, boolean disabled, Object current) {
        EditText edit = new EditText(activity);
        style(edit, cfg, APPEARANCE_TEXT_VALUE, disabled ? COLOR_VALUE_DISABLED : COLOR_VALUE);
        edit.setText(current == null ? "" : current.toString());
        boolean number = row.getRowType().equals("numberInline");
        if (number) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (row.getRowType().equals("textViewInline")) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
        edit.setEnabled(!disabled);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                Value<?> value = new Value<>(text);
                if (number) {
                    try {
                        value = new Value<>(Float.parseFloat(text));
                    } catch (NumberFormatException e) {
                        // empty or unfinished number: kept as text
                    }
                }
                row.userValue(value);
            }
        });
        return edit;
    }

    private String display(RowDescriptor row, Object value) {
        if (value == null) {
            return "";
        }
        SelectorPickerDelegate source = row.getDataSource();
        if (source != null) {
            for (int i = 0; i < source.getTotalCount(); i++) {
                if (value.equals(source.getItem(i))) {
                    return source.getText(i);
                }
            }
        }
        if (value instanceof Date) {
            java.text.DateFormat format = row.getRowType().equals("time") ? DateFormat.getTimeFormat(activity) : DateFormat.getDateFormat(activity);
            return format.format((Date) value);
        }
        return value.toString();
    }

    private void pick(RowDescriptor row, HashMap cfg, Object current) {
        Calendar calendar = Calendar.getInstance();
        if (current instanceof Date) {
            calendar.setTime((Date) current);
        }
        if (row.getRowType().equals("date")) {
            DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) -> {
                calendar.set(year, month, day);
                choose(row, calendar.getTime());
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (cfg.get(DATE_PICKER_MIN_DATE) instanceof Date) {
                dialog.getDatePicker().setMinDate(((Date) cfg.get(DATE_PICKER_MIN_DATE)).getTime());
            }
            if (cfg.get(DATE_PICKER_MAX_DATE) instanceof Date) {
                dialog.getDatePicker().setMaxDate(((Date) cfg.get(DATE_PICKER_MAX_DATE)).getTime());
            }
            dialog.show();
        } else if (row.getRowType().equals("time")) {
            int hourStep = cfg.get(TIME_PICKER_HOUR_INTERVAL) instanceof Integer ? (Integer) cfg.get(TIME_PICKER_HOUR_INTERVAL) : 1;
            int minuteStep = cfg.get(TIME_PICKER_MINUTE_INTERVAL) instanceof Integer ? (Integer) cfg.get(TIME_PICKER_MINUTE_INTERVAL) : 1;
            new TimePickerDialog(activity, (view, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour - hour % hourStep);
                calendar.set(Calendar.MINUTE, minute - minute % minuteStep);
                choose(row, calendar.getTime());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).show();
        } else if (row.getDataSource() != null) {
            SelectorPickerDelegate source = row.getDataSource();
            String[] texts = new String[source.getTotalCount()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = source.getText(i);
            }
            new AlertDialog.Builder(activity).setTitle(row.getTitle())
                    .setItems(texts, (dialog, which) -> choose(row, source.getItem(which))).show();
        }
    }

    private void choose(RowDescriptor row, Object value) {
        row.userValue(new Value<>(value));
        updateRows();
    }

    private void addRow(SectionDescriptor section) {
        MultiValueDelegate delegate = section.getMultiValueDelegate();
        RowDescriptor row = delegate == null ? null : delegate.newMultiValueRow();
        if (row != null) {
            section.addRow(row);
        } else if (clickListener != null) {
            clickListener.onFormRowClick(section);
        }
    }

    private void delete(SectionDescriptor section, RowDescriptor row, HashMap cfg) {
        Runnable delete = () -> {
            if (row.getValue() != null) {
                row.userValue(null);
            }
            section.removeRow(row);
        };
        if (cfg.get(MULTI_VALUE_LISTENER) instanceof MultiValueListener) {
            ((MultiValueListener) cfg.get(MULTI_VALUE_LISTENER)).onDeleteButtonClicked(row, delete);
        } else {
            delete.run();
        }
    }

    private TextView text(HashMap cfg, String appearance, String color, String text) {
        TextView view = new TextView(activity);
        style(view, cfg, appearance, color);
        view.setText(text);
        return view;
    }

    private static void style(TextView view, HashMap cfg, String appearance, String color) {
        if (cfg.get(appearance) instanceof Integer) {
            view.setTextAppearance((Integer) cfg.get(appearance));
        }
        if (color != null && cfg.get(color) instanceof Integer) {
            view.setTextColor((Integer) cfg.get(color));
        }
    }

    private static HashMap config(HashMap cfg) {
        return cfg == null ? new HashMap() : cfg;
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
