// Stand-in for the Mobfox ad SDK's interstitial ad (obfuscated SDK; only the members the ad library calls).
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b_2 {

    private final Context context;
    private String hash;
    private c_2 listener;
    private boolean loaded;

    public b_2(Context context) {
        this.context = context;
    }

    public void a(String hash) {
        this.hash = hash;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads the interstitial; the answer comes later on the main looper. */
    public void b() {
        final String key = hash;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (key == null || key.isEmpty()) {
                    listener.a(b_2.this, new Exception("missing inventory hash"));
                } else {
                    loaded = true;
                    listener.a(b_2.this);
                }
            }
        });
    }

    /** Shows the loaded interstitial; the listener hears of it later on the main looper. */
    public void c() {
        if (!loaded) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.d(b_2.this);
            }
        });
    }
}
