// Stand-in for the AppLovin ad SDK's entry (com.applovin.sdk.AppLovinSdk), written from how
// AppLovinAdapter calls it. The SDK key is the app's manifest meta-data "applovin.sdk.key".
package com.applovin.sdk;

import android.content.Context;
import android.os.Bundle;

import com.applovin.nativeAds.AppLovinNativeAdService;

public class AppLovinSdk {

    private final AppLovinNativeAdService nativeAdService;

    private AppLovinSdk(String sdkKey) {
        nativeAdService = new AppLovinNativeAdService(sdkKey);
    }

    public static AppLovinSdk getInstance(Context context) {
        Bundle metaData = context.getApplicationInfo().metaData;
        return new AppLovinSdk(metaData == null ? null : metaData.getString("applovin.sdk.key"));
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }
}
