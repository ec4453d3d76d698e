/*
 * Shows the shortest path for loading one native ad through the AppLovin adapter. The SDK key goes
 * into the application's manifest meta-data, then AdSdk is initialised, the slot is described with
 * AdConfig and the request with AdConfig2, and a load listener is attached. After loadAd, the main
 * looper is drained so the SDK's answer is delivered. On success it prints the native ad's title,
 * taken from the wrapper's sdkAd; on failure it prints the slot id and the error code.
 */
package mobi.melvono.adlibrary;

import android.content.Context;
import android.os.Bundle;

import com.applovin.nativeAds.AppLovinNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.adapter.AdAdapter;
import mobi.melvono.adlibrary.internal.ad.adapter.AppLovinAdapter;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;
import mobi.melvono.adlibrary.internal.ad.nativead.NativeAdWrapper;

/** The README's example of the ad library, run by: mvn -q test -Dtest=ReadmeExample */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void loadOneNativeAd() {
        Context context = RuntimeEnvironment.getApplication();
        // What an app's manifest meta-data gives the AppLovin SDK.
        context.getApplicationInfo().metaData = new Bundle();
        context.getApplicationInfo().metaData.putString("applovin.sdk.key", "demo-key");
        AdSdk.init(context, "demo-app");

        AdConfig slot = new AdConfig();
        // onAdError reports this slot id as error.adId.
        slot.id = "1";
        slot.name = "home";
        AdConfig2 request = new AdConfig2();
        request.type = "native";

        AdAdapter adapter = new AppLovinAdapter(context, slot);
        adapter.setAdLoadListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdAdapter loaded) {
                NativeAdWrapper ad = (NativeAdWrapper) loaded.getAdData();
                System.out.println("loaded: " + ((AppLovinNativeAd) ad.sdkAd).getTitle());
            }

            @Override
            public void onAdError(AdError2 error) {
                System.out.println("failed: ad " + error.adId + ", code " + error.code);
            }
        });
        // Returns before either callback runs; the listener fires only when the main looper is
        // idled on the next line.
        adapter.loadAd(0, request);
        ShadowLooper.idleMainLooper(); // the SDK answers on the main looper
    }
}
