// Stand-in for Google Play services' analytics Tracker: each hit, merged with the tracker's own
// parameters (tracking id, screen name), is written to the log; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    static final String TAG = "GAv4";

    private final Map<String, String> mParams = new HashMap<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        if (screenName == null) {
            mParams.remove("&cd");
        } else {
            mParams.put("&cd", screenName);
        }
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        Log.d(TAG, "Hit " + hit);
    }
}
