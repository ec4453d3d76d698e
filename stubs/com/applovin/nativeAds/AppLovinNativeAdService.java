// Stand-in for the AppLovin SDK's native ad service: without an SDK key a load fails with
// NO_SDK_KEY, otherwise it loads the asked number of ads; answers come later on the main looper.
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAdService {

    public static final int NO_SDK_KEY = -1;

    private final String sdkKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AppLovinNativeAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void loadNativeAds(final int count, final AppLovinNativeAdLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(sdkKey)) {
                    listener.onNativeAdsFailedToLoad(NO_SDK_KEY);
                    return;
                }
                List<AppLovinNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new AppLovinNativeAd("Ad " + (i + 1) + " for " + sdkKey));
                }
                listener.onNativeAdsLoaded(ads);
            }
        });
    }

    public void precacheResources(final AppLovinNativeAd ad, final AppLovinNativeAdPrecacheListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdImagesPrecached(ad);
            }
        });
    }
}
