// Stand-in for QMBForm's cell-config keys (the app's fork): what a form's or row's cell config may hold.
package com.quemb.qmbform.descriptor;

public final class CellDescriptor {
    /** Text appearance style resource ids (Integer). */
    public static final String APPEARANCE_SECTION = "FORM_APPEARANCE_SECTION";
    public static final String APPEARANCE_FOOTER = "FORM_APPEARANCE_FOOTER";
    public static final String APPEARANCE_TEXT_LABEL = "FORM_APPEARANCE_TEXT_LABEL";
    public static final String APPEARANCE_TEXT_VALUE = "FORM_APPEARANCE_TEXT_VALUE";
    public static final String APPEARANCE_BUTTON = "FORM_APPEARANCE_BUTTON";
    /** Colours (Integer). */
    public static final String COLOR_LABEL = "FORM_COLOR_LABEL";
    public static final String COLOR_VALUE = "FORM_COLOR_VALUE";
    public static final String COLOR_LABEL_DISABLED = "FORM_COLOR_LABEL_DISABLED";
    public static final String COLOR_VALUE_DISABLED = "FORM_COLOR_VALUE_DISABLED";
    public static final String SECTION_COLOR_LABEL = "FORM_SECTION_COLOR_LABEL";
    public static final String FOOTER_COLOR_LABEL = "FORM_FOOTER_COLOR_LABEL";
    public static final String BACKGROUND_COLOR = "BACKGROUND_COLOR";
    /** A MultiValueListener asked before a multi-value row is deleted. */
    public static final String MULTI_VALUE_LISTENER = "FORM_MULTI_VALUE_LISTENER";
    /** Date limits (java.util.Date) and time steps (Integer) of the date and time rows. */
    public static final String DATE_PICKER_MIN_DATE = "FORM_DATE_PICKER_MIN_DATE";
    public static final String DATE_PICKER_MAX_DATE = "FORM_DATE_PICKER_MAX_DATE";
    public static final String TIME_PICKER_HOUR_INTERVAL = "FORM_TIME_PICKER_HOUR_INTERVAL";
    public static final String TIME_PICKER_MINUTE_INTERVAL = "FORM_TIME_PICKER_MINUTE_INTERVAL";

    private CellDescriptor() {
    }
}
