/*
 * Writes debug messages and errors with their stack traces to the Android log under one shared
 * tag.
 */
package teltero.touch.android.util;

import android.util.Log;

/**
 * The torch app's log.
 */
public class TorchLog {
    private static final String TAG = "Torch";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(Throwable error) {
        Log.e(TAG, error.getMessage(), error);
    }
}
