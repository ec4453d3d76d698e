/*
 * Checks how AppLovinAdapter reports a native ad load. Nothing is reported while loadAd is still
 * returning. Success is reported only after the SDK's answer and an image precaching step have run
 * on the main looper. Both load failures and precaching failures reach onAdError, carrying the
 * slot id and the SDK's code. The shared load helper puts the SDK key into the application's
 * meta-data, loads into slot 3 and records every callback in got.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdPrecacheListener;
import com.applovin.nativeAds.AppLovinNativeAdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;
import mobi.melvono.adlibrary.internal.ad.nativead.NativeAdWrapper;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();

    /**
     * An empty key makes the SDK answer with NO_SDK_KEY instead of an ad, which
     * failureIsToldWithTheSdkCode relies on.
     */
    private AppLovinAdapter load(String sdkKey) {
        context.getApplicationInfo().metaData = new Bundle();
        context.getApplicationInfo().metaData.putString("applovin.sdk.key", sdkKey);
        AdConfig slot = new AdConfig();
        slot.id = "3";
        AppLovinAdapter adapter = new AppLovinAdapter(context, slot);
        adapter.setAdLoadListener(new AdLoadListener() {
            @Override public void onAdLoaded(AdAdapter a) { got.add(a); }
            @Override public void onAdError(AdError2 e) { got.add(e.adId + ":" + e.code); }
        });
        AdConfig2 request = new AdConfig2();
        request.type = "native";
        adapter.loadAd(0, request);
        // Checks that loadAd itself never calls back synchronously; every result must wait for the
        // looper.
        assertTrue(got.isEmpty());
        return adapter;
    }

    @Test
    public void nativeAdIsToldOnceItsImagesArePrecached() {
        AppLovinAdapter adapter = load("key");
        ShadowLooper.idleMainLooper();
        // Exactly one callback, the adapter itself, once all queued SDK work has run.
        assertEquals(List.of(adapter), got);
        assertTrue(((NativeAdWrapper) adapter.getAdData()).sdkAd instanceof AppLovinNativeAd);
    }

    @Test
    public void nativeAdLoadsWithNoListenerSet() {
        AppLovinAdapter adapter = load("key");
        // Removing the listener after loadAd must not break the load; the ad data is still stored.
        adapter.setAdLoadListener(null);
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.getAdData() instanceof NativeAdWrapper);
    }

    @Test
    public void failureIsToldWithTheSdkCode() {
        load("");
        ShadowLooper.idleMainLooper();
        // The recorded string is slot id, colon, code, so here it is "3:" followed by the
        // NO_SDK_KEY value.
        assertEquals(List.of("3:" + AppLovinNativeAdService.NO_SDK_KEY), got);
    }

    @Test
    public void precachingFailureIsToldWithTheSdkCode() {
        load("key");
        // Steps the looper one task at a time instead of idling it, so precaching can be failed
        // before it succeeds.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.runOneTask(); // the SDK answers the load
        looper.runOneTask(); // the adapter asks for precaching
        // After those two steps, the head of the main queue is the precaching request; the SDK's
        // precache listener is read from its callback by reflection.
        Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        AppLovinNativeAdPrecacheListener sdkListener = ReflectionHelpers.getField(head.getCallback(), "val$listener");
        // Fails precaching directly with code -200; the adapter must report it as 3:-200, with no
        // success reported before it.
        sdkListener.onNativeAdImagePrecachingFailed(null, -200);
        assertEquals(List.of("3:-200"), got);
    }
}
