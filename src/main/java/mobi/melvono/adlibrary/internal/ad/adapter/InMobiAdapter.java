/*
 * Wraps the InMobi SDK so that one adapter loads a fullscreen, banner or native ad, picked by the
 * request's type string, and reports the result to the inherited adLoadListener. loadAd first has
 * createListener build the listener for that type, then creates and loads the matching InMobi
 * object with that listener, and finally starts a short-lived logging thread. The SDK callbacks
 * record tracker events tagged with the per-load sessionId and clear the shared loading flag. They
 * then hand either the adapter itself (banner, native) or a new InterstitialAd (fullscreen) to the
 * load listener. Callers then fetch a banner through getView and native content through getAdData.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mobi.melvono.adlibrary.AdSdk;
import mobi.melvono.adlibrary.internal.ad.AdClickListener;
import mobi.melvono.adlibrary.internal.ad.AdCloseListener;
import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.InterstitialAd;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.setting.ConfigManager;
import mobi.melvono.adlibrary.internal.ad.nativead.NativeAdWrapper;
import mobi.melvono.adlibrary.internal.analytics.EventTracker;
import mobi.melvono.adlibrary.internal.util.BannerUtils;
import mobi.melvono.adlibrary.internal.util.DensityUtils;
import mobi.melvono.adlibrary.internal.util.Logger;

/**
 * Extends AdAdapter, which supplies the context and adLoadListener fields that every callback here
 * relies on.
 */
public class InMobiAdapter extends AdAdapter {

    /**
     * These three strings are matched against adRequest.type; any other value makes loadAd create
     * no SDK object and no listener, yet the logging thread still starts and runs all its passes
     * because no callback ever clears loading.
     */
    private final String FULLSCREEN_AD_TYPE = "fullscreen";
    private final String BANNER_AD_TYPE = "banner";
    private final String NATIVE_AD_TYPE = "native";
    /**
     * A fresh random UUID for each loadAd; the request event and the callbacks of that load add it
     * to their tracker events.
     */
    private String sessionId;
    /**
     * Static, so a width or height taken from one adapter's config carries over to later banners
     * of any instance whose config leaves that value at 0; the starting size is 320 by 50.
     */
    private static int bannerWidth = 320;
    private static int bannerHeight = 50;
    /**
     * Created anew by each banner load and returned by getView; stays null until a banner load
     * starts.
     */
    private FrameLayout bannerContainer;
    private InMobiNative nativeAdLoader;
    private InMobiBanner banner;
    private InMobiInterstitial interstitial;
    /**
     * Assigned only when a native load succeeds, so getAdData returns null before that.
     */
    private NativeAdWrapper nativeAd;
    private InterstitialAd interstitialAd;
    /**
     * Set through setAdClickListener; banner clicks call it, and native clicks fall back to it
     * when the wrapper has no listener of its own.
     */
    private AdClickListener clickListener;
    /**
     * Set true by each loadAd and false by a load-succeeded or load-failed callback. It is the
     * stop signal for the logging thread started in loadAd.
     */
    private volatile boolean loading = true;
    /**
     * Only the listener for the latest request's type is rebuilt on each load; the other two keep
     * whatever an earlier load left in them.
     */
    private InMobiInterstitial.InterstitialAdListener2 interstitialListener;
    private InMobiNative.NativeAdListener nativeListener;
    private InMobiBanner.BannerAdListener bannerListener;
    /**
     * Holds the request from the latest loadAd; the logging thread and the native wrapper read it
     * through the field, not through loadAd's parameter.
     */
    private AdConfig2 adRequest;
    private AdConfig config;


    /**
     * The config supplies the id and name used in every log and tracker event, plus the optional
     * banner size.
     */
    public InMobiAdapter(Context context, AdConfig config) {
        super(context);
        this.config = config;
    }

    @Override
    public void loadAd(int index, AdConfig2 adRequest) {
        // Generated before any tracking, so the request event and all of this load's callbacks
        // share one id.
        sessionId = UUID.randomUUID().toString();
        // Set back to true so the thread started below keeps logging until this load's callbacks
        // clear it.
        loading = true;
        Logger.info(Logger.TAG, "new ImobiAdAdapter loadAd    Ad id:" + config.id + " Ad name:" + config.name);
        // Stored before createListener runs, because native success builds its wrapper from this
        // field.
        this.adRequest = adRequest;
        // The listener has to exist before the constructors and setListener below receive it;
        // otherwise they would get null on a first load or the listener left by an earlier load.
        createListener(adRequest, index);
        if (adRequest.type.equals(FULLSCREEN_AD_TYPE)) {
            //全屏广告
            EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_FULL_SCREEN_REQUEST", "  Ad id:" + config.id + "sessionId" + sessionId);
            // placementId is a decimal string parsed with Long.parseLong, so a non-numeric value
            // throws NumberFormatException before any SDK object is created. The SDK gets the
            // AdSdk context, not the adapter's own.
            interstitial = new InMobiInterstitial(AdSdk.getInstance().getContext() , Long.parseLong(adRequest.placementId),interstitialListener);
            interstitial.load();

            Logger.debug(Logger.TAG, "HashCode--mInterstitialAdListener2:" + interstitialListener.hashCode());
        } else if (adRequest.type.equals(BANNER_AD_TYPE)) {
            //banner广告
            EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_BANNER_REQUEST", "  Ad id:" + config.id + "sessionId" + sessionId);
            // Unlike the interstitial and native constructors, this one takes no listener; it is
            // attached with setListener further down.
            banner = new InMobiBanner(AdSdk.getInstance().getContext(), Long.parseLong(adRequest.placementId));
            banner.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);

            // A width or height of 0 counts as unset and keeps the current static size.
            if (config != null && config.width != 0) {
                bannerWidth = config.width;
            }
            if (config != null && config.height != 0) {
                bannerHeight = config.height;
            }
            banner.setListener(bannerListener);
            bannerContainer = new FrameLayout(context);
            // The stored sizes go through DensityUtils.dpToPx before they become the layout
            // params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, bannerWidth),
                    DensityUtils.dpToPx(context, bannerHeight));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            banner.setLayoutParams(params);
            // The container is what getView returns, so it exists before the banner finishes
            // loading.
            bannerContainer.addView(banner);
            // Loading starts only after listener, layout params and container are in place, so
            // callbacks see a fully set-up banner.
            banner.load();

            Logger.debug(Logger.TAG, "HashCode--mBannerAdListener:" + bannerListener.hashCode());
        } else if (NATIVE_AD_TYPE.equals(adRequest.type)) {
            //原生广告
            EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_NATIVE_REQUEST", "  Ad id:" + config.id + "sessionId" + sessionId);
            // The native loader keeps the listener from the constructor; the native wrapper is
            // built only once the load succeeds.
            nativeAdLoader = new InMobiNative(AdSdk.getInstance().getContext(), Long.parseLong(adRequest.placementId), nativeListener);
            nativeAdLoader.load();
            Logger.debug(Logger.TAG, "HashCode--mNativeAdListener:" + nativeListener.hashCode());

        }

        // Logs the active listener once a second for up to 12 seconds while the ad is still loading
        new Thread(new Runnable() {
            public void run() {

                int i = 0;
                // loading is volatile, so this thread sees the false written by a callback on
                // another thread; the loop checks it once per pass before logging.
                while (loading && i < 12) {
                    // The type is read from the field on every pass, so a newer loadAd during the
                    // loop changes which listener gets logged.
                    if (BANNER_AD_TYPE.equals(InMobiAdapter.this.adRequest.type)) {
                        Logger.debug(Logger.TAG, "HashCode--mBannerAdListener:" + bannerListener.hashCode());
                    } else if (FULLSCREEN_AD_TYPE.equals(InMobiAdapter.this.adRequest.type)) {
                        Logger.debug(Logger.TAG, "HashCode--mInterstitialAdListener2:" + interstitialListener.hashCode());
                    } else if (NATIVE_AD_TYPE.equals(InMobiAdapter.this.adRequest.type)) {
                        Logger.debug(Logger.TAG, "HashCode--mNativeAdListener:" + nativeListener.hashCode());
                    }
                    i++;

                    try {
                        // An interrupt is only printed and the loop goes on, so interrupting this
                        // thread does not end it early.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Builds exactly one listener, the one for the request's type, and stores it in its field;
     * index is captured as final so the interstitial success callback can pass it to
     * InterstitialAd.
     */
    public void createListener(AdConfig2 adRequest, final int index) {
        if (BANNER_AD_TYPE.equals(adRequest.type)) {
            bannerListener = new InMobiBanner.BannerAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                    Logger.debug(Logger.TAG, "onAdLoadSucceeded");
                    // Cleared before notifying, so the logging thread stops on success as well as
                    // on failure.
                    loading = false;
                    EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_BANNER_FILLED", "  Ad id:" + config.id + "sessionId" + sessionId);
                    if (adLoadListener != null) {
                        // A banner hands over the adapter itself; the caller gets the view through
                        // getView.
                        adLoadListener.onAdLoaded(InMobiAdapter.this);
                    }
                }

                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                    loading = false;
                    Logger.debug(Logger.TAG, "onAdLoadFailed");
                    // The SDK's failure message goes both into the tracker arguments and into the
                    // AdError2 sent to the load listener.
                    HashMap<String, Object> args = new HashMap<String, Object>();
                    args.put("AD_INMOBI_BANNER_FIALED", status.getMessage());
                    EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_BANNER_FIALED",
                            "", "    Ad id:" + config.id + " sessionID:" + sessionId, null, args);

                    if (adLoadListener != null) {
                        AdError2 error = new AdError2();
                        // The error carries the config id, so the caller can tell which configured
                        // ad failed.
                        error.adId = config.id;
                        error.message = status.getMessage();
                        adLoadListener.onAdError(error);
                    }

                }

                @Override
                public void onAdDisplayed(InMobiBanner inMobiBanner) {
                    Logger.debug(Logger.TAG, "onAdDisplayed");
                }

                @Override
                public void onAdDismissed(InMobiBanner inMobiBanner) {
                    Logger.debug(Logger.TAG, "onAdDismissed");
                }

                @Override
                public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    Logger.debug(Logger.TAG, "onAdInteraction");

                }

                @Override
                public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                    Logger.debug(Logger.TAG, "onUserLeftApplication");
                    // Banner clicks are counted here, when the user leaves the app, rather than in
                    // onAdInteraction; the adapter's clickListener is then told.
                    EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_BANNER_CLICK", "  Ad id:" + config.id + "sessionId" + sessionId);
                    if (clickListener != null) {
                        clickListener.onAdClick();
                    }
                }

                @Override
                public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    Logger.debug(Logger.TAG, "onAdRewardActionCompleted");

                }
            };
            Logger.debug(Logger.TAG, "HashCode--mBannerAdListener:" + bannerListener.hashCode());
        } else if (FULLSCREEN_AD_TYPE.equals(adRequest.type)) {
            interstitialListener = new InMobiInterstitial.InterstitialAdListener2() {
                @Override
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
                    loading = false;
                    Logger.debug(Logger.TAG, "onAdLoadFailed");
                    HashMap<String, Object> args = new HashMap<String, Object>();
                    args.put("AD_INMOBI_FULL_SCREEN_FAILED", status.getMessage());
                    EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_FULL_SCREEN_FAILED",
                            "", "    Ad id:" + config.id + " sessionID:" + sessionId, null, args);
                    if (adLoadListener != null) {
                        AdError2 error = new AdError2();
                        error.adId = config.id;
                        error.message = status.getMessage();
                        adLoadListener.onAdError(error);
                    }
                }

                @Override
                public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                    Logger.debug(Logger.TAG, "onAdReceived");
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                    // The flag is cleared first, before the tracking and the wrapping that follow.
                    loading = false;
                    Logger.debug(Logger.TAG, "onAdLoadSucceeded");
                    EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_FULL_SCREEN_FILLDE", "  Ad id:" + config.id + "sessionId" + sessionId);
                    // Wraps the loaded SDK object with the config and the request index; the
                    // caller gets this wrapper, not the adapter.
                    interstitialAd = new InterstitialAd(context, inMobiInterstitial, config, index);
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(interstitialAd);
                    }
                }

                @Override
                public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    Logger.debug(Logger.TAG, "onAdRewardActionCompleted");
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                    Logger.debug(Logger.TAG, "onAdDisplayFailed");

                }

                @Override
                public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                    Logger.debug(Logger.TAG, "onAdWillDisplay");

                }

                @Override
                public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                    Logger.debug(Logger.TAG, "onAdDisplayed");

                }

                @Override
                public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    Logger.debug(Logger.TAG, "onAdInteraction");

                }

                @Override
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    Logger.debug(Logger.TAG, "onAdDismissed");
                }

                @Override
                public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                    Logger.debug(Logger.TAG, "onUserLeftApplication");
                    // For interstitials a click is only tracked; no click listener is called from
                    // this callback.
                    EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_FULL_SCREEN_CLICK", "  Ad id:" + config.id + "sessionId" + sessionId);
                }
            };
            Logger.debug(Logger.TAG, "HashCode--mInterstitialAdListener2:" + interstitialListener.hashCode());
        }else if(NATIVE_AD_TYPE.equals(adRequest.type)){
        nativeListener = new InMobiNative.NativeAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                    loading = false;
                    EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_NATIVE_FILLED","    Ad id:" + config.id+ " SesseionId:" + sessionId);
                    // The cache timeout comes from ConfigManager; 0 is taken as unset and replaced
                    // by 45 * 60 * 1000 = 2,700,000, which is 45 minutes when read as
                    // milliseconds.
                    long nativeExpireValue = ConfigManager.getInstance(context).getCacheTimeout();
                    if(nativeExpireValue == 0){
                        nativeExpireValue = 45 * 60 * 1000;
                    }
                    if(BannerUtils.isAvailable(context)){
                    }


                    // The wrapper keeps the latest request, the loaded SDK object, the config, the
                    // session id and the expiry value; getAdData returns it to the caller.
                    nativeAd = new NativeAdWrapper(InMobiAdapter.this.adRequest,inMobiNative, config,sessionId,nativeExpireValue);

                    if (adLoadListener != null) {
                        // As with banners, the adapter itself is passed on, and the caller takes
                        // the content from getAdData.
                        adLoadListener.onNativeAdLoaded(InMobiAdapter.this);
                    }

                    Logger.debug(Logger.TAG, "inmobi adapter load native ad finish   Ad id:" + config.id + " Ad name:" + config.name);
                }

                @Override
                public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus status) {
                    loading = false;
                    Logger.debug(Logger.TAG, "onAdLoadFailed");
                    HashMap<String, Object> args = new HashMap<String, Object>();
                    args.put("AD_INMOBI_NATIVE_FIALED", status.getMessage());
                    EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_NATIVE_FIALED",
                            "", "    Ad id:" + config.id + " sessionID:" + sessionId, null, args);

                    if (adLoadListener != null) {
                        AdError2 error = new AdError2();
                        error.adId = config.id;
                        error.message = status.getMessage();
                        adLoadListener.onAdError(error);
                    }

                }

                @Override
                public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

                }

                @Override
                public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

                }

                @Override
                public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

                }

                @Override
                public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

                }

                @Override
                public void onAdImpressed(InMobiNative inMobiNative) {

                }

                @Override
                public void onAdClicked(InMobiNative inMobiNative) {
                        // Every click is tracked first; then only one listener gets it.
                        EventTracker.getInstance(context).track(config.name + "_AD_INMOBI_NATIVE_CLICK", "  Ad id:" + config.id + "sessionId" + sessionId);
                        // The wrapper's own click listener wins; the adapter-wide clickListener is
                        // used only when the wrapper has none.
                        if (nativeAd.clickListener != null) {
                            nativeAd.clickListener.onAdClick();
                        } else if (clickListener != null) {
                            clickListener.onAdClick();
                    }
                }

                @Override
                public void onMediaPlaybackComplete(InMobiNative inMobiNative) {

                }

                @Override
                public void onAdStatusChanged(InMobiNative inMobiNative) {

                }
            };
            // Logs the listener's hash code so that it can be matched against the hash codes the
            // logging thread prints.
            Logger.debug(Logger.TAG, "HashCode--mNativeAdListener:" + nativeListener.hashCode());
        }
    }

    @Override
    public View getView() {
        // Holds a value only after a banner load has started; for fullscreen and native loads it
        // stays null or keeps an earlier banner's container.
        return bannerContainer;
    }

    @Override
    public AdContent getAdData() {
        // Null until a native load succeeds; a later successful native load replaces it.
        return nativeAd;
    }


    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public void release(ViewGroup parent) {

    }

    @Override
    public void setCancelListener(AdCloseListener closeListener) {

    }

    @Override
    public void setAdClickListener(AdClickListener clickListener) {
        // Stored for banner and native clicks; fullscreen clicks never reach it.
        this.clickListener = clickListener;
    }

    @Override
    public void setTouchListener(View.OnTouchListener touchListener) {

    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {

    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public AdConfig2 getAdInfo() {
        // Returns the request from the most recent loadAd, or null if loadAd has not been called
        // yet.
        return adRequest;
    }
}
