/*
 * Loads one AppLovin native ad for requests whose type is "native" and wraps it in a
 * NativeAdWrapper. It tells the inherited adLoadListener of success only after the ad's images
 * have been precached. loadAd stores the request and makes a new random session id. It asks the
 * SDK for a single ad and, when the ad arrives, builds the wrapper and posts image precaching to
 * the main thread. The wrapper kept in adData is what getAdData returns and what the close and
 * click listener setters write into, so those setters only take effect after a load has filled it.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdPrecacheListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mobi.melvono.adlibrary.internal.ad.AdClickListener;
import mobi.melvono.adlibrary.internal.ad.AdCloseListener;
import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.nativead.NativeAdWrapper;
import mobi.melvono.adlibrary.internal.ad.setting.ConfigManager;
import mobi.melvono.adlibrary.internal.analytics.EventTracker;
import mobi.melvono.adlibrary.internal.util.Logger;

public class AppLovinAdapter extends AdAdapter {

    public static final String TAG = AppLovinAdapter.class.getName();

    /**
     * Placement config: its name starts every tracked event name, and its id goes into event text
     * and every AdError2 this adapter builds.
     */
    private AdConfig adConfig;
    /**
     * Kept as the application context and used for the SDK instance, event tracking and the cache
     * timeout lookup.
     */
    private Context context;
    /**
     * Assigned only in onNativeAdsLoaded, so it is null until the first ad is delivered.
     */
    private NativeAdWrapper adData;
    /**
     * Set only when loadAd accepts a native request; getAdInfo returns it.
     */
    private AdConfig2 adRequest;
    private AppLovinNativeAd nativeAd;
    /**
     * A fresh UUID per accepted loadAd call, so the request, fill and fail events of one request
     * share the same id in tracking.
     */
    private String sessionId;

    public AppLovinAdapter(Context context, AdConfig adConfig) {
        super(context);
        this.adConfig = adConfig;
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadAd(int index, final AdConfig2 adRequest) {

        Logger.debug(Logger.TAG, "ApplovinAdapter start  request ad");

        // Any other type is only logged and no listener is called, so the caller gets neither a
        // load nor an error callback for it.
        if (adRequest.type.equals("native")) {
            this.adRequest = adRequest;
            final AppLovinSdk sdk = AppLovinSdk.getInstance(this.context.getApplicationContext());
            sessionId = UUID.randomUUID().toString();
            EventTracker.getInstance(context).track(
                    adConfig.name + "_APPLOVIN_NATIVE_REQUEST", "    Ad id:"
                            + adConfig.id + "Ad title:"
                            + "  SesseionId:" + sessionId);
            // Requests exactly one ad, which is why the success callback reads only index 0 of the
            // returned list.
            sdk.getNativeAdService().loadNativeAds(1, new AppLovinNativeAdLoadListener() {
                @Override
                public void onNativeAdsLoaded(List list) {
                    Logger.debug(Logger.TAG, "Applovin Ad request success");
                    // A later successful load on the same adapter replaces the previous ad and
                    // wrapper.
                    nativeAd = (AppLovinNativeAd) list.get(0);
                    EventTracker.getInstance(context).track(
                            adConfig.name + "_APPLOVIN_NATIVE_FILLED",
                            "    Ad id:" + adConfig.id + "Ad title:" + nativeAd.getTitle()
                                    + "  SesseionId:" + sessionId);
                    // A configured timeout of 0 is treated as unset and replaced by 2700000; any
                    // non-zero value, e.g. 600000, is passed to the wrapper unchanged.
                    long expiryTime = ConfigManager.getInstance(context).getCacheTimeout();
                    if (expiryTime == 0) {
                        expiryTime = 2700000L;
                    }

                    // The wrapper receives the request, raw ad, config, session id, the index
                    // given to loadAd and the expiry worked out above; the 10 is passed as given.
                    adData = new NativeAdWrapper(adRequest, nativeAd, adConfig, sessionId,
                            10, expiryTime, index);

                    //cache images before telling anyone that it is ready.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs inside the posted Runnable on the main thread; onAdLoaded fires
                            // only from the image-precached callback, so no listener is told of an
                            // ad whose images are still loading.
                            sdk.getNativeAdService().precacheResources(nativeAd, new
                                    AppLovinNativeAdPrecacheListener() {
                                        @Override
                                        public void onNativeAdImagesPrecached(AppLovinNativeAd ad) {
                                            if (adLoadListener != null) {
                                                adLoadListener.onAdLoaded(AppLovinAdapter.this);
                                            }
                                        }

                                        @Override
                                        public void onNativeAdImagePrecachingFailed(AppLovinNativeAd ad, int errorCode) {
                                            if (adLoadListener != null) {
                                                // An image precache failure becomes a load error
                                                // with the SDK code as text, although adData already
                                                // holds the new wrapper at this point.
                                                adLoadListener.onAdError(new AdError2(adConfig.id, String.valueOf(errorCode)));
                                            }
                                        }

                                        // Video precache results are ignored; only image
                                        // precaching decides between load and error.
                                        @Override
                                        public void onNativeAdVideoPreceached(AppLovinNativeAd ad) {
                                        }

                                        @Override
                                        public void onNativeAdVideoPrecachingFailed(AppLovinNativeAd ad, int errorCode) {
                                        }
                                    });
                        }
                    });
                }

                @Override
                public void onNativeAdsFailedToLoad(int errorCode) {
                    Logger.debug(Logger.TAG, "Applovin Ad request failed");
                    // The error carries the config id and the SDK code as a string, e.g. code 204
                    // becomes "204".
                    adLoadListener.onAdError(new AdError2(adConfig.id, String.valueOf(errorCode)));

                    // The code is also put in a parameter map under the failure event name, so it
                    // is sent as a separate value as well as in the event text.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("APPLOVIN_NATIVE_FAIL", String.valueOf(errorCode));
                    EventTracker.getInstance(context).track(adConfig.name + "_" + "APPLOVIN_NATIVE_FAIL", "", "  Ad id:" + adConfig.id + "error:" + errorCode + "sessionId" + sessionId, null, params);
                }
            });

        } else {
            Logger.debug(Logger.TAG, "Applovin cannot request this ad:" + adRequest.type);
        }
    }

    @Override
    public View getView() {
        // Native content is exposed through getAdData only; this adapter builds no view of its
        // own.
        Logger.warn(Logger.TAG, "platform applovin adapter  back data is null");
        return null;
    }

    @Override
    public AdContent getAdData() {
        return adData;
    }

    @Override
    public void setCancelListener(AdCloseListener listener) {
        Logger.debug(Logger.TAG, "setmOnCancelAdListener  applovin");
        // Before a successful load there is no wrapper, so the listener is dropped here rather
        // than kept for later.
        if (adData != null) {
            adData.closeListener = listener;
        }
    }

    @Override
    public void setAdClickListener(AdClickListener listener) {
        if (adData != null) {
            Logger.debug(Logger.TAG, "applovin adpter mNativeAd setmOnAdClickListener");
            adData.clickListener = listener;
        }
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        // Touch and click listeners are only logged; nothing is stored or attached.
        Logger.debug(Logger.TAG, "applovin adpter not set ontouchlistener yet ");
    }

    @Override
    public void release(ViewGroup container) {
        return;
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public AdConfig2 getAdInfo() {
        return this.adRequest;
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        Logger.debug(Logger.TAG, "applovin adpter not set pricacyIconListener yet ");
    }
}
