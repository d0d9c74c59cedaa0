// Stand-in for QMBForm's RowDescriptor (the app's fork): one form row, its type, title, value and settings.
package com.quemb.qmbform.descriptor;

import java.util.HashMap;

/**
 * Row types: selectorPickerDialog, textInline, textViewInline, numberInline, booleanCheck,
 * booleanSwitch, date, time, image. An image row takes its value from the app: a click on it goes
 * to the OnFormRowClickListener, and the row, as an ImageDelegateListener, takes the picked path.
 */
public class RowDescriptor extends FormItemDescriptor implements ImageDelegateListener {
    private final String rowType;
    private Value<?> value;
    private boolean required;
    private boolean disabled;
    private SelectorPickerDelegate dataSource;
    private HashMap cellConfig;
    SectionDescriptor section;

    private RowDescriptor(String tag, String rowType, String title, Value<?> value) {
        super(tag, title);
        this.rowType = rowType;
        this.value = value;
    }

    public static RowDescriptor newInstance(String tag, String rowType, String title) {
        return new RowDescriptor(tag, rowType, title, null);
    }

    public static RowDescriptor newInstance(String tag, String rowType, String title, Value<?> value) {
        return new RowDescriptor(tag, rowType, title, value);
    }

    public String getRowType() {
        return rowType;
    }

    public Value<?> getValue() {
        return value;
    }

    /** Sets the value without telling the listeners (they hear only of the user's values). */
    public void setValue(Value<?> value) {
        this.value = value;
    }

    /** A value the user gave: kept, then the form's listeners are told. */
    public void userValue(Value<?> newValue) {
        Value<?> oldValue = value;
        value = newValue;
        if (section != null && section.form != null) {
            section.form.valueChanged(this, oldValue, newValue);
        }
    }

    @Override
    public void onPickImage(String path) {
        userValue(new Value<>(path));
        if (section != null && section.form != null) {
            section.form.changed();
        }
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDataSource(SelectorPickerDelegate dataSource) {
        this.dataSource = dataSource;
    }

    public SelectorPickerDelegate getDataSource() {
        return dataSource;
    }

    /** This row's own cell config, used instead of the form's. */
    public void setCellConfig(HashMap cellConfig) {
        this.cellConfig = cellConfig;
    }

    public HashMap getCellConfig() {
        if (cellConfig == null && section != null && section.form != null) {
            return section.form.getCellConfig();
        }
        return cellConfig;
    }
}
