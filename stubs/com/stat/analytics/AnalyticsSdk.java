// Stand-in for the analytics SDK: analytics services are not rebuilt here, so each active user and
// event it is sent is written to the log under the tag AnalyticsSdk.
package com.stat.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsSdk {
    private static final String TAG = "AnalyticsSdk";
    private static AnalyticsSdk instance;

    public static synchronized AnalyticsSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsSdk();
        }
        return instance;
    }

    /** Counts one start of the app by its user. */
    public void sendRealActive() {
        Log.i(TAG, "active");
    }

    public void sendEvent(String event, String value) {
        Log.i(TAG, value == null ? event : event + "=" + value);
    }
}
