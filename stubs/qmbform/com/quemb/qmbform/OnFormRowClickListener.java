// Stand-in for QMBForm's OnFormRowClickListener (the app's fork): told of clicks the app answers itself.
package com.quemb.qmbform;

import com.quemb.qmbform.descriptor.FormItemDescriptor;

public interface OnFormRowClickListener {

    void onFormRowClick(FormItemDescriptor itemDescriptor);
}
