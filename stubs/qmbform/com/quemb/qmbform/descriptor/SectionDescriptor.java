// Stand-in for QMBForm's SectionDescriptor (the app's fork): a titled group of rows, optionally multi-value (rows added and deleted by the user).
package com.quemb.qmbform.descriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * As an ImageDelegateListener it adds the row its MultiValueDelegate makes from a picked image
 * (the add item of a section whose delegate makes no empty row hands the section to the
 * OnFormRowClickListener for that).
 */
public class SectionDescriptor extends FormItemDescriptor implements ImageDelegateListener {
    private final List<RowDescriptor> rows = new ArrayList<>();
    private String footerTitle;
    private boolean multivalueSection;
    private boolean canAddValue = true;
    private MultiValueDelegate multiValueDelegate;
    FormDescriptor form;

    private SectionDescriptor(String tag, String title) {
        super(tag, title);
    }

    public static SectionDescriptor newInstance(String tag, String title) {
        return new SectionDescriptor(tag, title);
    }

    public void addRow(RowDescriptor row) {
        addRow(row, rows.size());
    }

    public void addRow(RowDescriptor row, HashMap cellConfig) {
        row.setCellConfig(cellConfig);
        addRow(row);
    }

    public void addRow(RowDescriptor row, int index) {
        row.section = this;
        rows.add(Math.min(index, rows.size()), row);
        if (form != null) {
            form.rowAdded(row, this);
        }
    }

    public void removeRow(RowDescriptor row) {
        if (rows.remove(row)) {
            row.section = null;
            if (form != null) {
                form.rowRemoved(row, this);
            }
        }
    }

    public List<RowDescriptor> getRows() {
        return rows;
    }

    public void setFooterTitle(String footerTitle) {
        this.footerTitle = footerTitle;
        if (form != null) {
            form.changed();
        }
    }

    public String getFooterTitle() {
        return footerTitle;
    }

    public void setMultivalueSection(boolean multivalueSection) {
        this.multivalueSection = multivalueSection;
    }

    public boolean isMultivalueSection() {
        return multivalueSection;
    }

    public void setCanAddValue(boolean canAddValue) {
        this.canAddValue = canAddValue;
    }

    public boolean canAddValue() {
        return canAddValue;
    }

    public void setmMultiValueDelegate(MultiValueDelegate delegate) {
        multiValueDelegate = delegate;
    }

    public MultiValueDelegate getMultiValueDelegate() {
        return multiValueDelegate;
    }

    @Override
    public void onPickImage(String path) {
        RowDescriptor row = multiValueDelegate.newMultiValueRowWithValue(path);
        addRow(row);
        if (form != null) {
            form.valueChanged(row, null, row.getValue());
        }
    }
}
