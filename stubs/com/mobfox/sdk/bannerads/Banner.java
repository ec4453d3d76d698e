// Stand-in for the Mobfox ad SDK's banner view (obfuscated SDK; only the members the ad library calls).
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

    private static boolean loc;
    private b_2 listener;
    private float rFloor;
    private int adspaceWidth;
    private int adspaceHeight;
    private boolean smart;
    private String inventoryHash;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setLoc(boolean useLocation) {
        loc = useLocation;
    }

    public void setListener(b_2 listener) {
        this.listener = listener;
    }

    public void setR_floor(float floor) {
        rFloor = floor;
    }

    public void setAdspace_width(int width) {
        adspaceWidth = width;
    }

    public void setAdspace_height(int height) {
        adspaceHeight = height;
    }

    public void setSmart(boolean smart) {
        this.smart = smart;
    }

    public void setInventoryHash(String hash) {
        inventoryHash = hash;
    }

    /** Loads a banner for the inventory hash; the answer comes later on the main looper. */
    public void c() {
        // No ad is fetched over the network as the real SDK does; only an empty hash fails, and
        // the size, floor, smart and location settings change nothing here.
        final String hash = inventoryHash;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (hash == null || hash.isEmpty()) {
                    listener.a(Banner.this, new Exception("missing inventory hash"));
                } else {
                    listener.a(Banner.this);
                }
            }
        });
    }
}
