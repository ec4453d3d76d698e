/*
 * Loads one ad request of type "native", "fullscreen" or "banner" through the Mobfox SDK and
 * reports the outcome through the inherited adLoadListener. loadAd first calls setAdListener,
 * which builds three anonymous listener objects over shared adapter state. It then hands the
 * listener for the chosen type to an SDK object that it creates or reuses. The listener bodies
 * record analytics events with EventTracker and report a load or an error. They also forward
 * closes and clicks to the listeners stored through setCancelListener and setAdClickListener. The
 * getters then expose the banner view, the bound native view and the last request.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.bannerads.Banner;

import java.util.HashMap;
import java.util.UUID;

import mobi.melvono.adlibrary.R;
import mobi.melvono.adlibrary.internal.ad.AdClickListener;
import mobi.melvono.adlibrary.internal.ad.AdCloseListener;
import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.InterstitialAd;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.nativead.NativeAdView;
import mobi.melvono.adlibrary.internal.analytics.EventTracker;
import mobi.melvono.adlibrary.internal.util.BannerUtils;
import mobi.melvono.adlibrary.internal.util.Logger;

public class MobfoxAdAdapter extends AdAdapter {

    /**
     * Host view group from the constructor: the banner layout is inflated into it and the native
     * view is bound into it. Several banner callbacks set it to null, so a later native bind
     * receives null.
     */
    private ViewGroup container;
    /**
     * This is the caller's config object, and the banner branch writes its width and height. The
     * snapped values are therefore visible to the caller and to every later load.
     */
    private AdConfig adItem;
    private int adPosition;
    private AdConfig2 adRequest;
    private NativeAdView nativeAdView;
    private AdCloseListener closeListener;
    private AdClickListener clickListener;
    private Banner banner;
    private ViewGroup bannerContainer;
    private String nativeSessionId;
    private com.mobfox.sdk.d.c_2 nativeAd;
    private com.mobfox.sdk.interstitialads.b_2 interstitialAd;
    /**
     * Rebuilt on every fullscreen load. Its session id tags the interstitial events, and it is the
     * object passed to onAdLoaded.
     */
    private InterstitialAd interstitialSession;
    /**
     * A fresh random UUID for each banner request, so fill, click and failure events of one
     * request share an id; nativeSessionId works the same way for native requests.
     */
    private String bannerSessionId;
    private com.mobfox.sdk.bannerads.b_2 bannerListener;
    private com.mobfox.sdk.interstitialads.c_2 interstitialListener;
    private com.mobfox.sdk.d.f nativeListener;

    public MobfoxAdAdapter(Context context, AdConfig adConfig, ViewGroup container) {
        super(context);
        adItem = adConfig;
        this.container = container;
    }

    @Override
    public void loadAd(int position, final AdConfig2 adConfig2) {
        adPosition = position;
        Logger.debug(Logger.TAG, "new MobfoxAdAdapter loadAd " + "   Ad id:" + adItem.id + " Ad name:" + adItem.name);
        adRequest = adConfig2;
        // This must run before the branches below, because each branch passes one of the listener
        // fields to the SDK. On a first load without it those fields would still be null. type
        // must be non-null because the first check calls equals on it, and a type matching none of
        // the three strings only rebuilds the listeners.
        setAdListener(adConfig2);
        if (adConfig2.type.equals("native")) {
            nativeSessionId = UUID.randomUUID().toString();
            EventTracker.getInstance(context).track(adItem.name + "_AD_MOBFOX_NATIVE_REQUEST", "" + "    Ad id:" + adItem.id + " Ad name:" + adItem.name);
            Logger.debug(Logger.TAG, "MobfoxAdAdapter NATIVE");
            com.mobfox.sdk.d.c_2.a(false);
            nativeAd = new com.mobfox.sdk.d.c_2(context);
            nativeAd.a(nativeListener);
            nativeAd.a(adConfig2.key);
        } else if (adConfig2.type.equals("fullscreen")) {
            // The SDK interstitial object is created once and reused by later fullscreen loads.
            // The wrapper at the end of this branch is new each time, so each request gets its own
            // session id.
            if (interstitialAd == null) {
                interstitialAd = new com.mobfox.sdk.interstitialads.b_2(context);
            }
            interstitialAd.a(adConfig2.key);
            interstitialAd.a(interstitialListener);
            interstitialAd.b();
            interstitialSession = new InterstitialAd(context, interstitialAd, adItem, adPosition);
            EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_InterstitialAd_REQUEST", "" + "    Ad id:" + adItem.id + " sessionID:" + interstitialSession.getSessionId());
            Logger.debug(Logger.TAG, "MobfoxAdAdapter INTERSTITIAL");
        } else if ("banner".equals(adConfig2.type)) {
            bannerSessionId = UUID.randomUUID().toString();
            EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_BANNER_REQUEST", "" + "    Ad id:" + adItem.id + " sessionID:" + bannerSessionId);
            Banner.setLoc(false);
            Logger.debug(Logger.TAG, "MobfoxAdAdapter BANNER");
            // The layout is inflated only on the first banner load. inflate with a non-null root
            // attaches the layout to container and returns container, so both lookups search
            // inside it. Later loads reuse the banner and no longer touch container.
            if (banner == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.mobfox_banner_view, container);
                bannerContainer = view.findViewById(R.id.banner_container);
                banner = bannerContainer.findViewById(R.id.mobfox_banner);
            }
            banner.setListener(bannerListener);
            banner.setR_floor(0.5f);
            // A width of 0 selects a fixed 320 by 50 space with the smart flag set and leaves
            // adItem.height as configured. applyBannerSize below then receives width 0 and that
            // configured height.
            if (adItem.width == 0) {
                Logger.debug(Logger.TAG, "MobfoxAdAdapter BANNER == 0");
                banner.setAdspace_height(50);
                banner.setAdspace_width(320);
                banner.setSmart(true);
            } else {
                // Snap the configured width to a supported banner size and pick the matching height
                if (adItem.width >= 0 && adItem.width <= 300) {
                    adItem.width = 300;
                } else if (adItem.width > 300 && adItem.width <= 320) {
                    adItem.width = 320;
                } else {
                    adItem.width = 728;
                }
                // After snapping, the width can only be 300, 320 or 728, so the final else is
                // reached only for 728.
                if (adItem.width == 300) {
                    adItem.height = 250;
                } else if (adItem.width == 320) {
                    adItem.height = 50;
                } else {
                    adItem.height = 90;
                }
                banner.setAdspace_height(adItem.height);
                banner.setAdspace_width(adItem.width);
                Logger.debug(Logger.TAG, "MobfoxAdAdapter BANNER == 0:" + adItem.height);
                Logger.debug(Logger.TAG, "MobfoxAdAdapter BANNER == 1:" + adItem.width);
            }
            String key = adConfig2.key;
            BannerUtils.applyBannerSize(banner, adItem.width, adItem.height);
            Logger.debug(Logger.TAG, "Express-Key:" + key);
            banner.setInventoryHash(key);
            banner.c();
        }
    }

    public void setAdListener(final AdConfig2 adConfig2) {
        // All three listeners are recreated on every loadAd call. They capture that call's
        // adConfig2, which only the interstitial failure body reads.
        bannerListener = new com.mobfox.sdk.bannerads.b_2() {
            @Override
            public void a(View view) {
                EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_BANNER_FILL", "" + "    Ad id:" + adItem.id + " sessionID:" + bannerSessionId);
                // This fill body empties bannerContainer before telling adLoadListener that this
                // adapter has loaded.
                bannerContainer.removeAllViews();
                adLoadListener.onAdLoaded(MobfoxAdAdapter.this);
            }

            @Override
            public void a(View view, Exception exception) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("AD_MOBFOX_BANNER_FAIL", exception.getMessage());
                EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_BANNER_FAIL", "", "" + "    Ad id:" + adItem.id + " sessionID:" + bannerSessionId, null, hashMap);
                // The error is reported, the host's children are removed and container is dropped
                // only when a load listener is set. Without one, only the failure event is
                // tracked.
                if (adLoadListener != null) {
                    AdError2 adError = new AdError2();
                    adError.adId = adItem.id;
                    adError.message = exception.getMessage();
                    adLoadListener.onAdError(adError);
                    container.removeAllViews();
                    container = null;
                }
            }

            @Override
            public void b(View view) {
                if (closeListener != null) {
                    closeListener.onAdClosed();
                    Logger.debug(Logger.TAG, "addAd------onBannerClosed" + "    Ad id:" + adItem.id + " Ad name:" + adItem.name);
                }
                // container is cleared even when no close listener is set.
                container = null;
            }

            @Override
            public void a() {
                Logger.debug(Logger.TAG, "addAd------onBannerFinished");
            }

            @Override
            public void c(View view) {
                Logger.debug(Logger.TAG, "addAd------onBannerClicked");
                if (clickListener != null) clickListener.onAdClick();
                EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_BANNER_CLICK", "" + "    Ad id:" + adItem.id + " sessionID:" + bannerSessionId);
            }

            @Override
            public void d(View view) {
                HashMap<String, String> hashMap = new HashMap<>();
                // This body uses a fixed "no fill" message and drops container without removing
                // its child views, unlike the failure body above.
                hashMap.put("ADMOB_BANNER_FAIL", "no fill");
                EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_BANNER_FAIL", "", "" + "    Ad id:" + adItem.id + " sessionID:" + bannerSessionId, null, hashMap);
                if (adLoadListener != null) {
                    AdError2 adError = new AdError2();
                    adError.adId = adItem.id;
                    adError.message = "no fill";
                    adLoadListener.onAdError(adError);
                    container = null;
                }
            }

        };

        nativeListener = new com.mobfox.sdk.d.f() {

            @Override
            public void a(final com.mobfox.sdk.d.c_2 loadedAd, final com.mobfox.sdk.a.f adContent, final com.mobfox.sdk.d.d_2 nativeAdItem) {
                Logger.debug(Logger.TAG, "addAd------onNativeReady");
                nativeAdItem.a(context);
                EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_NATIVE_FILL", "" + "    Ad id:" + adItem.id + " SesseionId:" + nativeSessionId);
                // The native view takes the click listener current at this moment, and
                // setAdClickListener keeps it updated later. Loading is reported through
                // onNativeAdLoaded rather than onAdLoaded.
                nativeAdView = new NativeAdView(nativeAdItem, adItem, nativeSessionId);
                nativeAdView.clickListener = clickListener;
                nativeAdView.bindView(adContent, container);
                if (adLoadListener != null) {
                    adLoadListener.onNativeAdLoaded(MobfoxAdAdapter.this);
                }
            }

            @Override
            public void a(com.mobfox.sdk.d.d_2 nativeAdItem) {
                EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_NATIVE_CLICK", "" + "    Ad id:" + adItem.id + " SesseionId:" + nativeSessionId);
                // This reads nativeAdView, so it relies on the ready body above having already
                // built the view.
                if (nativeAdView.clickListener != null) {
                    nativeAdView.clickListener.onAdClick();
                }
            }

            @Override
            public void a(Exception exception) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("error_message", exception.getMessage());
                EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_NATIVE_FAIL", "", "" + "    Ad id:" + adItem.id, null, hashMap);
                if (adLoadListener != null) {
                    AdError2 adError = new AdError2();
                    adError.adId = adItem.id;
                    adError.message = exception.getMessage();
                    adLoadListener.onAdError(adError);
                }

            }
        };

        interstitialListener = new com.mobfox.sdk.interstitialads.c_2() {

            @Override
            public void a(com.mobfox.sdk.interstitialads.b_2 interstitial) {
                EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_InterstitialAd_FILL", "");
                // The wrapper is passed here rather than this adapter, so the caller receives the
                // object holding the SDK interstitial.
                adLoadListener.onAdLoaded(interstitialSession);
                Logger.debug(Logger.TAG, "addAd------onInterstitialLoaded");
            }


            @Override
            public void a(com.mobfox.sdk.interstitialads.b_2 interstitial, Exception exception) {
                Logger.debug(Logger.TAG, "addAd------onInterstitialFailed");
                HashMap<String, String> hashMap = new HashMap<>();
                // The failure event is recorded only when a wrapper exists and this load's type is
                // fullscreen. String.valueOf turns a null message into the text "null". Unlike the
                // other failure bodies, no message is set on the AdError2.
                if (interstitialSession != null && adConfig2.type.equals("fullscreen")) {
                    hashMap.put("ADMOB_FULL_FAIL", String.valueOf(exception.getMessage()));
                    EventTracker.getInstance(context).track(adItem.name + "_AD_" + "MOBFOX_InterstitialAd_FAIL", "", "" + "    Ad id:" + adItem.id + " sessionID:" + interstitialSession.getSessionId(), null, hashMap);
                }
                if (adLoadListener != null) {
                    AdError2 adError = new AdError2();
                    adError.adId = adItem.id;
                    adLoadListener.onAdError(adError);
                }
            }

            @Override
            public void b(com.mobfox.sdk.interstitialads.b_2 interstitial) {
                // A close event is tracked with the current wrapper's session id before the close
                // is forwarded.
                EventTracker.getInstance(null).track(adItem.name + "_AD_" + "MOBFOX_InterstitialAd_CLOSE", "" + "  Ad id:" + adItem.id + " sessionID:" + interstitialSession.getSessionId());
                // 把关闭回调出去
                if (closeListener != null) {
                    closeListener.onAdClosed();
                    Logger.info(Logger.TAG, "addAd------onAdClosed" + "    Ad id:" + adItem.id + " Ad name:" + adItem.name);
                }
            }

            @Override
            public void c(com.mobfox.sdk.interstitialads.b_2 interstitial) {
                EventTracker.getInstance(null).track(adItem.name + "_AD_" + "MOBFOX_InterstitialAd_CLICK", "" + "  Ad id:" + adItem.id + " sessionID:" + interstitialSession.getSessionId());
                if (clickListener != null)
                    clickListener.onAdClick();
            }

            @Override
            public void d(com.mobfox.sdk.interstitialads.b_2 interstitial) {
            }

            @Override
            public void a() {

            }
        };
    }

    @Override
    public void release(ViewGroup container) {

    }

    @Override
    public View getView() {
        Logger.warn(Logger.TAG, "platform" + " AdmobAdManger banner back data is null");
        // This reads adRequest, so it must be called only after loadAd. It returns the banner only
        // when the last request was a banner; native content is reached through getAdData instead.
        return "banner".equals(adRequest.type) ? banner : null;
    }

    @Override
    public AdContent getAdData() {
        // Stays null until a native ready callback has built the view.
        return nativeAdView;
    }

    @Override
    public void setCancelListener(AdCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void setAdClickListener(AdClickListener adClickListener) {
        // Kept for banner, fullscreen and later native views; a native view that exists gets it too.
        clickListener = adClickListener;
        // A native view that already exists is updated in place, so clicks arriving after this
        // call reach the new listener.
        if (nativeAdView != null) {
            nativeAdView.clickListener = adClickListener;
        }
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {

    }

    @Override
    public void setTouchListener(View.OnTouchListener onTouchListener) {
        // Before the first banner load the banner is still null, so the touch listener is dropped
        // and is not applied later.
        if (banner != null)
            banner.setOnTouchListener(onTouchListener);
    }

    @Override
    public String getSessionId() {
        // The per-format session ids live in fields, but this method returns null.
        return null;
    }

    @Override
    public AdConfig2 getAdInfo() {
        // Returns the request passed to the most recent loadAd, or null before the first call.
        return adRequest;
    }

    @Override
    public int getAdType() {
        return 0;
    }
}
