package mobi.melvono.adlibrary.internal.analytics;

import android.content.Context;

import java.util.Map;

import mobi.melvono.adlibrary.internal.util.Logger;

/**
 * Records the library's ad events (request, fill, fail, click) to the log.
 */
public class EventTracker {

    private static EventTracker instance;

    /** The context may be null once an instance exists. */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(String name, String detail) {
        Logger.info(Logger.TAG, "event " + name + " " + detail);
    }

    public void track(String name, String category, String detail, Object value, Map<String, ?> params) {
        Logger.info(Logger.TAG, "event " + name + " " + category + " " + detail + " " + value + " " + params);
    }
}
