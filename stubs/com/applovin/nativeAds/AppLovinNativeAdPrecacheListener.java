// Stand-in for the AppLovin SDK's native ad precache callback.
package com.applovin.nativeAds;

public interface AppLovinNativeAdPrecacheListener {
    void onNativeAdImagesPrecached(AppLovinNativeAd ad);

    void onNativeAdImagePrecachingFailed(AppLovinNativeAd ad, int errorCode);

    void onNativeAdVideoPreceached(AppLovinNativeAd ad);

    void onNativeAdVideoPrecachingFailed(AppLovinNativeAd ad, int errorCode);
}
