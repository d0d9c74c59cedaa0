// Stand-in for QMBForm's ImageDelegateListener (the app's fork): takes the path of the image the app picked for a row.
package com.quemb.qmbform.descriptor;

public interface ImageDelegateListener {

    void onPickImage(String path);
}
