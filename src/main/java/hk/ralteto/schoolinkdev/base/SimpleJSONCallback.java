package hk.ralteto.schoolinkdev.base;

import org.json.JSONObject;

/**
 * Callback of a request answered with a JSON object; subclasses override handle.
 */
public class SimpleJSONCallback {

    /**
     * Does nothing by default, so a subclass that doesn't override this drops the reply.
     */
    public void handle(JSONObject json) {
    }
}
