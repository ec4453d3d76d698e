// Stand-in for the InMobi ads SDK: a native ad. A placement of 0 fails; any other loads.
// The answer comes later on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InMobiNative {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);
        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
        void onAdFullScreenDismissed(InMobiNative ad);
        void onAdFullScreenWillDisplay(InMobiNative ad);
        void onAdFullScreenDisplayed(InMobiNative ad);
        void onUserWillLeaveApplication(InMobiNative ad);
        void onAdImpressed(InMobiNative ad);
        void onAdClicked(InMobiNative ad);
        void onMediaPlaybackComplete(InMobiNative ad);
        void onAdStatusChanged(InMobiNative ad);
    }

    private final long placementId;
    private final NativeAdListener listener;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Decided without asking InMobi's servers, unlike the real SDK; no impression, click or
     * fullscreen events ever follow in this stub.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (placementId == 0) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus("invalid placement 0"));
                } else {
                    listener.onAdLoadSucceeded(InMobiNative.this);
                }
            }
        });
    }
}
