/*
 * Checks InMobiAdapter with banner, fullscreen and native requests; every callback waits until the
 * main looper runs. A banner reports the adapter itself and sizes its ad view to the slot's dp
 * size. A fullscreen load reports an InterstitialAd that can be shown. A native load uses
 * onNativeAdLoaded and stores a NativeAdWrapper that holds its request and an expiry time in the
 * future. Placement 0 makes all three types fail with one message carrying slot id 5.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.adlibrary.AdSdk;
import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.InterstitialAd;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;
import mobi.melvono.adlibrary.internal.ad.nativead.NativeAdWrapper;
import mobi.melvono.adlibrary.internal.util.DensityUtils;
import mobi.melvono.adlibrary.internal.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        AdSdk.init(context, "app");
    }

    private InMobiAdapter load(String type, String placement) {
        AdConfig slot = new AdConfig();
        slot.id = "5";
        slot.name = "home";
        slot.width = 300;
        slot.height = 250;
        InMobiAdapter adapter = new InMobiAdapter(context, slot);
        adapter.setAdLoadListener(new AdLoadListener() {
            @Override public void onAdLoaded(AdAdapter a) { got.add(a); }
            @Override public void onAdLoaded(InterstitialAd ad) { got.add(ad); }
            @Override public void onNativeAdLoaded(AdAdapter a) { got.add("native"); }
            // Failures are recorded as slot id, colon and message, so placement 0 gives "5:invalid
            // placement 0".
            @Override public void onAdError(AdError2 e) { got.add(e.adId + ":" + e.message); }
        });
        AdConfig2 request = new AdConfig2();
        request.type = type;
        request.placementId = placement;
        adapter.loadAd(1, request);
        return adapter;
    }

    @Test
    public void bannerFullscreenAndNativeLoad() {
        InMobiAdapter banner = load("banner", "11");
        load("fullscreen", "12");
        InMobiAdapter nativeAd = load("native", "13");
        // Three loads and no callbacks yet: results arrive only when the looper is idled, in the
        // order the loads were made.
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertSame(banner, got.get(0));
        // The size sits on the banner view's first child; 300 by 250 dp is converted to pixels at
        // the test density.
        ViewGroup.LayoutParams size = ((ViewGroup) banner.getView()).getChildAt(0).getLayoutParams();
        assertEquals(DensityUtils.dpToPx(context, 300), size.width);
        assertEquals(DensityUtils.dpToPx(context, 250), size.height);
        assertTrue(got.get(1) instanceof InterstitialAd);
        assertEquals("native", got.get(2));
        NativeAdWrapper ad = (NativeAdWrapper) nativeAd.getAdData();
        // The wrapper holds the same AdConfig2 object that the adapter returns as its ad info.
        assertSame(nativeAd.getAdInfo(), ad.request);
        assertTrue(ad.expireTime > System.currentTimeMillis());
    }

    @Test
    public void nativeLoadWithNoListenerAndBannerClickWithNoClickListener() throws Exception {
        InMobiAdapter nativeAd = load("native", "13");
        // Clearing the listener after loadAd must not stop the native data from being stored when
        // the SDK answers.
        nativeAd.setAdLoadListener(null);
        InMobiAdapter banner = load("banner", "11");
        ShadowLooper.idleMainLooper();
        // Then the banner's user-left-application event is fired by reflection with no click
        // listener set, which must not throw.
        assertTrue(nativeAd.getAdData() instanceof NativeAdWrapper);
        ((InMobiBanner.BannerAdListener) MobfoxAdAdapterTest.field(banner, "bannerListener")).onUserLeftApplication(null);
        assertSame(banner, got.get(0));
    }

    @Test
    public void failuresReachTheListener() {
        load("banner", "0");
        load("fullscreen", "0");
        load("native", "0");
        ShadowLooper.idleMainLooper();
        String failed = "5:invalid placement 0";
        // Placement 0 fails all three types with the same message, in load order.
        assertEquals(List.of(failed, failed, failed), got);
    }

    @Test
    public void loadedFullscreenAdShows() {
        load("fullscreen", "12");
        // Once the interstitial is loaded and shown, idling lets its onAdDisplayed log line appear
        // under Logger.TAG.
        ShadowLooper.idleMainLooper();
        ((InterstitialAd) got.get(0)).show();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(l -> l.msg.equals("onAdDisplayed")));
    }
}
