/*
 * Wraps a network SDK's fullscreen ad object with its slot config, load index and a random session
 * id. show picks the SDK call by the object's runtime type, and close reports to the closeListener
 * inherited from AdContent.
 */
package mobi.melvono.adlibrary.internal.ad;

import android.content.Context;

import java.util.UUID;

import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.util.Logger;

/**
 * A loaded fullscreen ad of any network: show goes through the SDK ad it wraps.
 */
public class InterstitialAd extends AdContent {

    private final Context context;
    private final Object sdkAd;
    private final AdConfig config;
    private final int index;
    /**
     * A fresh random UUID per wrapper, so each loaded ad has its own session.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public InterstitialAd(Context context, Object sdkAd, AdConfig config, int index) {
        this.context = context;
        this.sdkAd = sdkAd;
        this.config = config;
        this.index = index;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** One branch per SDK ad type, added with the adapter that loads it. */
    public void show() {
        // Branches are tested in order and the first match returns; an object of no listed type
        // only logs a warning with the slot id and index, so nothing is shown.
        if (sdkAd instanceof com.mobfox.sdk.interstitialads.b_2) {
            ((com.mobfox.sdk.interstitialads.b_2) sdkAd).c();
            return;
        }
        if (sdkAd instanceof com.qq.e.ads.interstitial.InterstitialAD) {
            ((com.qq.e.ads.interstitial.InterstitialAD) sdkAd).show();
            return;
        }
        if (sdkAd instanceof com.inmobi.ads.InMobiInterstitial) {
            ((com.inmobi.ads.InMobiInterstitial) sdkAd).show();
            return;
        }
        if (sdkAd instanceof com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController) {
            ((com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController) sdkAd).show(context);
            return;
        }
        Logger.warn(Logger.TAG, "InterstitialAd cannot show " + sdkAd + "   Ad id:" + config.id + " index:" + index);
    }

    public void close() {
        if (closeListener != null) {
            closeListener.onAdClosed();
        }
    }
}
