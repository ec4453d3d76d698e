/*
 * Thin wrappers over android.util.Log: debug, info, warn and log map to the d, i, w and v levels,
 * and TAG is the library's shared tag.
 */
package mobi.melvono.adlibrary.internal.util;

import android.util.Log;

public final class Logger {

    public static final String TAG = "AdLibrary";

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }
}
