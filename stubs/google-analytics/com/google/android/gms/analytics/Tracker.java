// Stand-in for Google Analytics v4's Tracker: hits are kept in memory, never sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker() {
    }

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(params);
        kept.putAll(hit);
        hits.add(kept);
    }
}
