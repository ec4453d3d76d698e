/*
 * Reads and writes strings and longs in the private ad_library preferences file; DownloadTask
 * looks up an APK's save path here under the package name.
 */
package mobi.melvono.adlibrary.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's stored values, in one preferences file. */
public final class PrefUtils {

    private PrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences("ad_library", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes asynchronously: a read right after returns the new value from memory, but
        // the disk write may still be pending.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /** Removes the key, whatever value it holds. */
    public static void removeString(Context context, String key, String value) {
        prefs(context).edit().remove(key).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }
}
