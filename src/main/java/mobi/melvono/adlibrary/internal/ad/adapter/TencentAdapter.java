/*
 * Adapts the com.qq.e ad SDK to the AdAdapter contract for three formats: full-screen
 * interstitial, banner and native. loadAd reads the request's type string, builds the matching SDK
 * object with the app id and the request key, and attaches a listener before starting the load.
 * The SDK listeners report fill or failure to the inherited adLoadListener and track request,
 * fill, failure and click events under names prefixed with the ad config's name. The adapter keeps
 * the latest SDK objects and the latest request in fields. getView, getAdData and getAdInfo return
 * what the most recent load of each kind left there.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mobi.melvono.adlibrary.AdSdk;
import mobi.melvono.adlibrary.internal.ad.AdClickListener;
import mobi.melvono.adlibrary.internal.ad.AdCloseListener;
import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.InterstitialAd;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.nativead.NativeAdWrapper;
import mobi.melvono.adlibrary.internal.ad.setting.ConfigManager;
import mobi.melvono.adlibrary.internal.analytics.EventTracker;
import mobi.melvono.adlibrary.internal.util.Logger;

public class TencentAdapter extends AdAdapter {

    /**
     * Replaced on each "fullscreen" load; the listener callbacks close over the instance built in
     * that call.
     */
    private InterstitialAD interstitialAD;
    private AdCloseListener closeListener;

    /**
     * Taken from AdSdk once, in the constructor. Every SDK object built in loadAd uses this same
     * activity, so a later activity change is not seen.
     */
    private Activity activity;


    /**
     * Supplies the id and name used in every tracked event name and as adId in every AdError2 sent
     * to adLoadListener.
     */
    private AdConfig adInfo;
    /**
     * Read once from ConfigManager at construction and passed to each SDK constructor together
     * with the request's key.
     */
    private String appId;
    /**
     * Set at the start of loadAd and returned by getAdInfo. The native branch reads its key and
     * passes it to the wrapper.
     */
    private AdConfig2 adRequest;


    /**
     * Set only when a native load returns a non-null first item. getAdData returns null before
     * that.
     */
    private NativeAdWrapper nativeAdWrapper;
    private NativeAD nativeAd;
    private NativeADDataRef nativeAdData;

    /**
     * Assigned when a banner load starts, before it fills. getView therefore returns the view even
     * while loading or after a failure.
     */
    private BannerView bannerView;

    /**
     * Read when a click arrives, not when loadAd runs, so setting it after loadAd still takes
     * effect for full-screen and banner clicks.
     */
    private AdClickListener adClickCallback;

    /**
     * Built in onADReceive. The click and close handlers read it, so it holds the last filled
     * interstitial.
     */
    private InterstitialAd fullScreenAd;




    public TencentAdapter(Context context, AdConfig adInfo) {
        super(context);
        activity = AdSdk.getInstance().getActivity();
        this.adInfo = adInfo;
        appId = ConfigManager.getInstance(this.context).getTencentAppId();
    }

    @Override
    public View getView() {
        Logger.warn(Logger.TAG, "platform TecentAdManger banner back data is null");

        return bannerView;
    }


    @Override
    public AdContent getAdData() {
        return nativeAdWrapper;
    }

    @Override
    public void setTouchListener(View.OnTouchListener onTouchListener) {

    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {

    }

    @Override
    public String getSessionId() {
        // Session ids are made per load inside loadAd and kept within its listeners, so none is
        // exposed here.
        return null;
    }

    @Override
    public AdConfig2 getAdInfo() {
        return this.adRequest;
    }

    @Override
    public int getAdType() {
        // Returns 0 whatever format was loaded.
        return 0;
    }

    @Override
    public void release(ViewGroup viewGroup) {

    }

    @Override
    public void setCancelListener(AdCloseListener closeListener) {
        this.closeListener = closeListener;
    }


    @Override
    public void setAdClickListener(AdClickListener adClickCallback) {
        this.adClickCallback = adClickCallback;
    }

    /**
     * Each call makes a fresh session id for its events. type is matched case-sensitively against
     * "fullscreen", "banner" and "native". Any other value starts no load and makes no callback. A
     * null type throws at the first comparison.
     */
    @Override
    public void loadAd(final int position, AdConfig2 adConfig2) {
        final String sessionId = UUID.randomUUID().toString();
        Logger.info(Logger.TAG, "new TencentAdapter loadAd" +
                "    Ad id:" + adInfo.id + " Ad name:" + adInfo.name);
        Logger.info(Logger.TAG, "tencent-key:" + adConfig2.key);
        // Stored before branching because the native branch reads adRequest.key, not
        // adConfig2.key, when it builds the NativeAD and the wrapper.
        this.adRequest = adConfig2;
        if (adConfig2.type.equals("fullscreen")) {
            Logger.debug(Logger.TAG, "TENCENT--INTERSTITIAL--load");
            EventTracker.getInstance(context).track(adInfo.name + "_AD_TENCENT_FULL_SCREEN_REQUEST", "" + "  Ad id:" + adInfo.id + "sessionId" + sessionId);
            // The listener is set before loadAD so that no receive or failure callback is missed.
            interstitialAD = new InterstitialAD(activity, appId, adConfig2.key);
            interstitialAD.setADListener(new InterstitialADListener() {
                @Override
                public void onADOpened() {

                    Logger.debug(Logger.TAG, "onADOpened");
                }

                @Override
                public void onADExposure() {

                    Logger.debug(Logger.TAG, "onAdExposure");
                }

                @Override
                public void onADReceive() {
                    Logger.debug(Logger.TAG, "onADReceive");
                    EventTracker.getInstance(context).track(adInfo.name + "_AD_TENCENT_FULL_SCREEN_FILLDE", "" + "  Ad id:" + adInfo.id + "sessionId" + sessionId);
                    // The listener gets this wrapper, not the adapter. The wrapper carries the SDK
                    // interstitial, the config and the slot position.
                    fullScreenAd = new InterstitialAd(context, interstitialAD, adInfo,position);
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(fullScreenAd);

                    }

                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + adError.getErrorMsg());
                    Logger.debug(Logger.TAG, "onAdLoadFailed");
                    HashMap<String, String> customParams = new HashMap<>();
                    // The SDK error code is sent as a custom parameter. The error message goes to
                    // adLoadListener instead.
                    customParams.put("AD_INMOBI_FULL_SCREEN_FAILED", String.valueOf(adError.getErrorCode()));
                    EventTracker.getInstance(context).track(adInfo.name+ "_AD_TENCENT_FULL_SCREEN_FAILED", "", "    Ad id:" + adInfo.id + " " + "sessionID:" + sessionId, null, customParams);
                    if (adLoadListener != null) {
                        AdError2 error = new AdError2();
                        error.adId=adInfo.id;
                        error.message=String.valueOf(adError.getErrorMsg());
                        adLoadListener.onAdError(error);
                    }
                }

                @Override
                public void onADClicked() {
                    // fullScreenAd is set in onADReceive. Its session id, not the one made in
                    // loadAd, tags the click event.
                    Logger.debug(Logger.TAG, "on mInterstitialAD Clicked");
                    if (adClickCallback != null) {
                        adClickCallback.onAdClick();
                    }
                    // The session id comes from the wrapper built in onADReceive, not from
                    // sessionId.
                    EventTracker.getInstance(null).track(adInfo.name+"_AD_TENCENT_FULL_SCREEN_CLICK", "" +
                            "  Ad id:" + adInfo.id + " " +
                            "sessionID:" + fullScreenAd.getSessionId());
                }

                @Override
                public void onADLeftApplication() {

                    Logger.debug(Logger.TAG, "onADClicked");
                }

                @Override
                public void onADClosed() {
                    // A close can arrive when no ad was received, in which case fullScreenAd is
                    // null.
                    if (fullScreenAd != null) {
                        fullScreenAd.close();
                    }


                    Logger.debug(Logger.TAG, "onADClosed");
                }
            });
            interstitialAD.loadAD();

        } else if (adConfig2.type.equals("banner")) {
            Logger.debug(Logger.TAG, "TENCENT--banner--load");
                         EventTracker.getInstance(context).track(adInfo.name + "_AD_TENCENT_BANNER_REQUEST", "" + "  Ad id:" + adInfo.id + "sessionId" + sessionId);
                         // A second id for the banner. Request and failure events carry sessionId,
                         // while fill and click events carry bannerSessionId. One banner load
                         // therefore appears under two ids.
                         final String bannerSessionId = UUID.randomUUID().toString();
            // 创建Banner广告AdView对象
            bannerView = new BannerView(activity, ADSize.BANNER, appId, adConfig2.key);

            // 设置广告轮播时间，0标识不自动轮播
            bannerView.setRefresh(0);
            // The SDK's own close button is hidden, so closing is left to the host layout.
            bannerView.setShowClose(false);
            bannerView.setADListener(new BannerADListener() {
                @Override
                public void onADClicked() {
                    Logger.debug(Logger.TAG, "on vBannerView Clicked");
                    if (adClickCallback != null) {
                        adClickCallback.onAdClick();
                    }
                    EventTracker.getInstance(null).track(adInfo.name+"_AD_TENCENT_BANNER_CLICK", "" +
                            "  Ad id:" + adInfo.id + " " +
                            "sessionID:" + bannerSessionId);

                }

                @Override
                public void onADLeftApplication() {
                    Logger.debug(Logger.TAG, "onADLeftApplication");
                }

                @Override
                public void onADOpenOverlay() {
                    Logger.debug(Logger.TAG, "onADOpenOverlay");
                }

                @Override
                public void onADCloseOverlay() {
                    Logger.debug(Logger.TAG, "onADCloseOverlay");
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("AD_DEMO", "BannerNoAD，eCode=" + adError.getErrorCode());
                    Logger.debug(Logger.TAG, "onAdLoadFailed");
                    HashMap<String, String> customParams = new HashMap<>();
                    customParams.put("AD_TENCENT_BANNER_FIALED", adError.getErrorMsg());
                    EventTracker.getInstance(context).track(adInfo.name+"_AD_TENCENT_BANNER_FIALED", "", "    Ad id:" + adInfo.id + " " + "sessionID:" + sessionId, null, customParams);
                    if (adLoadListener != null) {
                        AdError2 error = new AdError2();
                        error.adId=adInfo.id;
                        error.message=adError.getErrorMsg();
                        adLoadListener.onAdError(error);
                    }
                }

                @Override
                public void onADReceiv() {
                    Logger.debug(Logger.TAG, "TENCENT--ONBannerReceive");
                    EventTracker.getInstance(context).track(adInfo.name+"_AD_TENCENT_BANNER_FILLED", "" + "    Ad id:" + adInfo.id + " sessionID:" + bannerSessionId);
                    if (adLoadListener != null) {
                        // The adapter itself is passed. The host then takes the view from getView,
                        // which returns bannerView.
                        adLoadListener.onAdLoaded(TencentAdapter.this);
                    }


                }

                @Override
                public void onADExposure() {
                    Logger.debug(Logger.TAG, "onADExposure");
                }

                @Override
                public void onADClosed() {
                    Logger.debug(Logger.TAG, "onADClosed");
                }
            });
            bannerView.loadAD();


        } else if("native".equals(adConfig2.type)){//原生广告
            Logger.debug(Logger.TAG,"TENCENT--native--load");
            // This id goes only into the wrapper. All native events tracked here still use
            // sessionId.
            String nativeSessionId = UUID.randomUUID().toString();
            EventTracker.getInstance(context).track(adInfo.name + "_AD_TENCENT_NATIVE_REQUEST", "" + "  Ad id:" + adInfo.id + "sessionId" + sessionId);
            nativeAd = new NativeAD(activity, appId, adRequest.key, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    EventTracker.getInstance(context).track(adInfo.name + "_AD_TENCENT_NATIVE_FILLED", "" + "  Ad id:" + adInfo.id + "sessionId" + sessionId);
                    // Only the first item is used. An empty list, or a null first item, ends the
                    // load with no callback to adLoadListener.
                    if (list.size() > 0) {
                        nativeAdData = list.get(0);
                        if (nativeAdData != null) {
                            long cacheTime = ConfigManager.getInstance(context).getCacheTimeout();
                            // The cache timeout is read from ConfigManager when the ad fills, not
                            // when the load starts.
                            nativeAdWrapper = new NativeAdWrapper(adRequest, nativeAdData, adInfo, nativeSessionId, 20, cacheTime,position);
                            // Native clicks are only tracked. adClickCallback is not called for
                            // this format.
                            nativeAdWrapper.setNativeAdClickListener(new NativeAdWrapper.NativeAdClickListener() {
                                @Override
                                public void onAdClicked() {
                                    Logger.debug(Logger.TAG,"set onAdClickListener onAdClicked tencent");
                                    EventTracker.getInstance(context).track(adInfo.name+"_AD_TENCENT_NATIVE_CLICK","" + "  Ad id:" + adInfo.id + "sessionId" + sessionId);

                                }
                            });
                            if (adLoadListener != null) {
                                // Native fills use onNativeAdLoaded rather than onAdLoaded. The
                                // host then reads the wrapper through getAdData.
                                adLoadListener.onNativeAdLoaded(TencentAdapter.this);
                            }


                        }

                    }

                }

                @Override
                public void onNoAD(AdError adError) {
                    EventTracker.getInstance(context).track(adInfo.name + "_AD_TENCENT_NATIVE_FIALED", "" + "  Ad id:" + adInfo.id + "sessionId" + sessionId);
                    HashMap<String, String> customParams = new HashMap<>();
                    // The SDK error may be null here. The failure passed to adLoadListener carries
                    // only the ad id, with no message.
                    if (adError != null) {

                        customParams.put("error_message", adError.getErrorMsg());
                    }

                    if (adLoadListener != null) {
                        AdError2 error = new AdError2();
                        error.adId=adInfo.id;
                        adLoadListener.onAdError(error);
                    }
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    Logger.debug(Logger.TAG,"TENCENT--native-onADStatusChanged");

                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    // Per-item errors are only tracked. adLoadListener is not notified, so a load
                    // already reported as successful stays so.
                    EventTracker.getInstance(context).track(adInfo.name + "_AD_TENCENT_NATIVE_FIALED", "" + "  Ad id:" + adInfo.id + "sessionId" + sessionId);
                    Logger.debug(Logger.TAG,"TENCENT--native-onADError");

                }
            });
            // Asks for a single ad, which matches the first-item-only handling in onADLoaded.
            nativeAd.loadAD(1);
        }

    }


}
