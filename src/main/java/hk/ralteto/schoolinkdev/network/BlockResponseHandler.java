package hk.ralteto.schoolinkdev.network;

/** Hears a reply as its raw body; errors go to handleError, which returns true once it handled them. */
public abstract class BlockResponseHandler {

    /**
     * Called with the raw body of a 2xx reply.
     */
    public abstract void onSuccess(String content);

    /** nativeError is the server's answer when there was one, else null. */
    public boolean handleError(Throwable error, HTTPError nativeError) {
        // By default nothing is handled.
        return false;
    }
}
