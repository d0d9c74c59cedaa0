// Stand-in for QMBForm's FormDescriptor (the app's fork): a form's sections, cell config and listeners.
package com.quemb.qmbform.descriptor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormDescriptor {
    private final List<SectionDescriptor> sections = new ArrayList<>();
    private HashMap cellConfig = new HashMap();
    private OnFormRowValueChangedListener valueChangedListener;
    private OnFormRowChangeListener rowChangeListener;
    private Runnable changedListener;

    public static FormDescriptor newInstance() {
        return new FormDescriptor();
    }

    public void addSection(SectionDescriptor section) {
        section.form = this;
        sections.add(section);
        changed();
    }

    public void removeSection(SectionDescriptor section) {
        if (sections.remove(section)) {
            section.form = null;
            changed();
        }
    }

    public List<SectionDescriptor> getSections() {
        return sections;
    }

    public void setCellConfig(HashMap cellConfig) {
        this.cellConfig = cellConfig;
    }

    public HashMap getCellConfig() {
        return cellConfig;
    }

    public void setOnFormRowValueChangedListener(OnFormRowValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public void setOnFormRowChangeListener(OnFormRowChangeListener listener) {
        rowChangeListener = listener;
    }

    /** Run after each change of the form's sections or rows (the FormManager redraws its list). */
    public void setOnFormChangedListener(Runnable listener) {
        changedListener = listener;
    }

    /**
     * Each row's value by the row's tag; a multi-value section also gives the list of its rows'
     * values (empty rows left out) under the section's tag.
     */
    public Map<String, Object> getFormValues() {
        Map<String, Object> values = new HashMap<>();
        for (SectionDescriptor section : sections) {
            List<Object> list = new ArrayList<>();
            for (RowDescriptor row : section.getRows()) {
                Object value = row.getValue() == null ? null : row.getValue().getValue();
                values.put(row.getTag(), value);
                if (value != null) {
                    list.add(value);
                }
            }
            if (section.isMultivalueSection()) {
                values.put(section.getTag(), list);
            }
        }
        return values;
    }

    /** The required rows without a value (null or empty text), in form order. */
    public FormValidation getFormValidation(Context context) {
        List<RowValidationError> errors = new ArrayList<>();
        for (SectionDescriptor section : sections) {
            for (RowDescriptor row : section.getRows()) {
                Object value = row.getValue() == null ? null : row.getValue().getValue();
                if (row.isRequired() && (value == null || value.toString().isEmpty())) {
                    errors.add(new RowValidationError(row));
                }
            }
        }
        return new FormValidation(errors);
    }

    void changed() {
        if (changedListener != null) {
            changedListener.run();
        }
    }

    void rowAdded(RowDescriptor row, SectionDescriptor section) {
        changed();
        if (rowChangeListener != null) {
            rowChangeListener.onRowAdded(row, section);
        }
    }

    void rowRemoved(RowDescriptor row, SectionDescriptor section) {
        changed();
        if (rowChangeListener != null) {
            rowChangeListener.onRowRemoved(row, section);
        }
    }

    void valueChanged(RowDescriptor row, Value<?> oldValue, Value<?> newValue) {
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(row, oldValue, newValue);
        }
        if (rowChangeListener != null) {
            rowChangeListener.onRowChanged(row, row.section);
        }
    }
}
