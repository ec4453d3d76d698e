// Stand-in for the InMobi ads SDK: a fullscreen ad. A placement of 0 fails; any other loads.
// Answers (load and show) come later on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onAdReceived(InMobiInterstitial ad);
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
        void onAdDisplayFailed(InMobiInterstitial ad);
        void onAdWillDisplay(InMobiInterstitial ad);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onAdDismissed(InMobiInterstitial ad);
        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final long placementId;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * No request reaches InMobi's servers here, unlike the real SDK.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (placementId == 0) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus("invalid placement 0"));
                } else {
                    listener.onAdReceived(InMobiInterstitial.this);
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                }
            }
        });
    }

    /** Shows a loaded ad once; an ad not loaded (or already shown) fails to display. */
    public void show() {
        final boolean shown = ready;
        ready = false;
        // Nothing is drawn on screen and onAdDismissed is never called, while InMobi's SDK opens a
        // fullscreen ad and reports its dismissal when the user closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (shown) {
                    listener.onAdWillDisplay(InMobiInterstitial.this);
                    listener.onAdDisplayed(InMobiInterstitial.this);
                } else {
                    listener.onAdDisplayFailed(InMobiInterstitial.this);
                }
            }
        });
    }
}
