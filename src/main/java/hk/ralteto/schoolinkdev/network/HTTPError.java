package hk.ralteto.schoolinkdev.network;

/** A reply whose status is not 2xx, with the body the server sent. */
public class HTTPError extends Exception {

    /**
     * The message holds both status and body, e.g. "HTTP 404: Not found".
     */
    public HTTPError(int statusCode, String body) {
        super("HTTP " + statusCode + ": " + body);
    }
}
