// Stand-in for QMBForm's RowValidationError (the app's fork): a required row left empty.
package com.quemb.qmbform.descriptor;

public class RowValidationError {
    private final RowDescriptor rowDescriptor;

    RowValidationError(RowDescriptor rowDescriptor) {
        this.rowDescriptor = rowDescriptor;
    }

    public RowDescriptor getRowDescriptor() {
        return rowDescriptor;
    }
}
