// Stand-in for QMBForm's FormItemDescriptor (the app's fork): what sections and rows share, a tag and a title.
package com.quemb.qmbform.descriptor;

public abstract class FormItemDescriptor {
    private final String tag;
    private String title;

    FormItemDescriptor(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
