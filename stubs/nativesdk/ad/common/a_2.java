// Stand-in for the app-wall SDK's entry (nativesdk.ad.common.a_2), written from how AppWallAdapter
// calls it: a(context, sourceId, listener) sets the source id, b(context) preloads the wall later
// on the main looper (only with a source id), a(context) initialises the SDK (nothing here).
package nativesdk.ad.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class a_2 {

    private static String sourceId;
    /** The source id whose wall was preloaded, or null. */
    public static volatile String preloadedSourceId;

    public static void a(Context context, String id, Object listener) {
        sourceId = id;
    }

    public static void b(Context context) {
        final String id = sourceId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                preloadedSourceId = TextUtils.isEmpty(id) ? null : id;
            }
        });
    }

    public static void a(Context context) {
        // Nothing to set up in the stand-in.
    }
}
