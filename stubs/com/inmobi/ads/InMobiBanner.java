// Stand-in for the InMobi ads SDK: a banner view. A placement of 0 fails; any other loads.
// The answer comes later on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

public class InMobiBanner extends FrameLayout {

    public enum AnimationType { ROTATE_HORIZONTAL_AXIS }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);
        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);
        void onAdDisplayed(InMobiBanner banner);
        void onAdDismissed(InMobiBanner banner);
        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);
        void onUserLeftApplication(InMobiBanner banner);
        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    private final long placementId;
    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    /**
     * Ignored here, whereas InMobi's SDK uses it to animate the change between refreshed banners.
     */
    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * No request reaches InMobi's servers, so no fill or network failure can come back, unlike the
     * real SDK.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == 0) {
                    listener.onAdLoadFailed(InMobiBanner.this, new InMobiAdRequestStatus("invalid placement 0"));
                } else {
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                }
            }
        });
    }
}
