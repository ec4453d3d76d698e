// Stand-in for the Tencent ad SDK's interstitial ad (only the members the ad library calls).
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

    private final Activity activity;
    private final String appId;
    private final String posId;
    private InterstitialADListener listener;
    private boolean loaded;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    /** Loads the interstitial; the answer comes later on the main looper. */
    public void loadAD() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(4001, "missing app id or placement"));
                } else {
                    loaded = true;
                    listener.onADReceive();
                }
            }
        });
    }

    /** Shows the loaded interstitial; the listener hears of it later on the main looper. */
    public void show() {
        if (!loaded) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
            }
        });
    }
}
