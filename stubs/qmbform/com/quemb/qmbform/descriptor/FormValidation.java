// Stand-in for QMBForm's FormValidation (the app's fork): the errors of a form, in form order.
package com.quemb.qmbform.descriptor;

import java.util.List;

public class FormValidation {
    private final List<RowValidationError> errors;

    FormValidation(List<RowValidationError> errors) {
        this.errors = errors;
    }

    public List<RowValidationError> getRowValidationErrors() {
        return errors;
    }
}
