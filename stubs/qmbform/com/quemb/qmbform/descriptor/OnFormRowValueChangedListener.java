// Stand-in for QMBForm's OnFormRowValueChangedListener (the app's fork): told of each value the user gives a row.
package com.quemb.qmbform.descriptor;

public interface OnFormRowValueChangedListener {

    void onValueChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue);
}
