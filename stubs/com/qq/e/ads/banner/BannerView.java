// Stand-in for the Tencent ad SDK's banner view (only the members the ad library calls).
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    private final ADSize size;
    private final String appId;
    private final String posId;
    private int refresh;
    private boolean showClose;
    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.size = size;
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * Stored only: no banner is ever refreshed in this stub, while the real SDK reloads it at this
     * interval.
     */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    /** Loads a banner; the answer comes later on the main looper. */
    public void loadAD() {
        // No request reaches the ad server, unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(4001, "missing app id or placement"));
                } else {
                    listener.onADReceiv();
                }
            }
        });
    }
}
