package mobi.melvono.adlibrary.internal.ad.listener;

import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.InterstitialAd;
import mobi.melvono.adlibrary.internal.ad.adapter.AdAdapter;
import mobi.melvono.adlibrary.internal.ad.config.model.ApkAdInfo;

/**
 * What a load answers; override the callbacks you need.
 */
public class AdLoadListener {

    public void onAdLoaded(AdAdapter adapter) {
    }

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onNativeAdLoaded(AdAdapter adapter) {
    }

    public void onAdError(AdError2 error) {
    }

    /** Guide ads: GuideAdManager found the placement's offer. */
    public void onAdLoaded(ApkAdInfo apkAdInfo) {
    }

    /** Guide ads: no offer for the placement. */
    public void onAdFailed(int code, String message) {
    }

    /** Guide ads: the shown offer was clicked. */
    public void onAdClick() {
    }
}
