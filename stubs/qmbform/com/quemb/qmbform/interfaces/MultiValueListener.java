// Stand-in for QMBForm's MultiValueListener (the app's fork): asked before a multi-value row is deleted.
package com.quemb.qmbform.interfaces;

import com.quemb.qmbform.descriptor.RowDescriptor;

public interface MultiValueListener {

    /** Running {@code delete} removes the row. */
    void onDeleteButtonClicked(RowDescriptor rowDescriptor, Runnable delete);
}
