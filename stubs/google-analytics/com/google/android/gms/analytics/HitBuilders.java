// Stand-in for Google Analytics v4's HitBuilders: builds a hit's parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Lacks the library's other builders and EventBuilder's category, action and label setters.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder set(String key, String value) {
            params.put(key, value);
            return this;
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
