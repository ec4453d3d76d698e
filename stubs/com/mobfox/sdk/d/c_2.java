// Stand-in for the Mobfox ad SDK's native ad loader (obfuscated SDK; only the members the ad library calls).
package com.mobfox.sdk.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {

    private static boolean loc;
    private final Context context;
    private f listener;

    public c_2(Context context) {
        this.context = context;
    }

    public static void a(boolean useLocation) {
        loc = useLocation;
    }

    public void a(f listener) {
        this.listener = listener;
    }

    /** Loads one native ad for the inventory hash; the answer comes later on the main looper. */
    public void a(final String hash) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (hash == null || hash.isEmpty()) {
                    listener.a(new Exception("missing inventory hash"));
                } else {
                    listener.a(c_2.this, new com.mobfox.sdk.a.f("Ad " + hash), new d_2());
                }
            }
        });
    }
}
