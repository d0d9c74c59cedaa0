package hk.ralteto.schoolinkdev.ui.htmldialog;

/**
 * What an HtmlDialogFragment shows: the HTML, its buttons and whether it can be cancelled.
 */
public class HtmlDialog {

    public String htmlContent;
    public boolean cancelable;
    public boolean showPositiveButton;
    public String positiveButtonText;
    public boolean showNegativeButton;
    public String negativeButtonText;

    public static class Builder {
        public String htmlContent;
    }
}
