// Stand-in for QMBForm's MultiValueDelegate (the app's fork): makes the rows a multi-value section adds.
package com.quemb.qmbform.descriptor;

public interface MultiValueDelegate {

    /** The row the section's add item adds; null when rows come from a value instead. */
    RowDescriptor newMultiValueRow();

    RowDescriptor newMultiValueRowWithValue(Object value);
}
