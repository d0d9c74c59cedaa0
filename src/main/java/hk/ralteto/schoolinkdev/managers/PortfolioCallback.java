package hk.ralteto.schoolinkdev.managers;

/** A portfolio call's outcome, heard on the UI thread. */
public interface PortfolioCallback {
    /** The server refused, with its message. */
    void onFailed(String error);

    /** No answer came. */
    void onError(Exception error);

    /**
     * Gets the reply's Data as the calling method reads it, such as a HashMap or a List.
     */
    void onSuccess(Object response);
}
