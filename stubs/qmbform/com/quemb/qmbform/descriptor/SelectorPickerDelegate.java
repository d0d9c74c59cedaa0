// Stand-in for QMBForm's SelectorPickerDelegate (the app's fork): the choices of a selectorPickerDialog row.
package com.quemb.qmbform.descriptor;

public interface SelectorPickerDelegate {

    int getTotalCount();

    Object getItem(int position);

    String getText(int position);
}
