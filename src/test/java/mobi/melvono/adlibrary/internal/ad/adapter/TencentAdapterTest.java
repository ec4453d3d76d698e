/*
 * Drives TencentAdapter through its fullscreen, banner and native kinds under Robolectric,
 * recording every AdLoadListener callback in one shared list. The load helper builds a slot with
 * id "9", attaches the recording listener and calls loadAd with index 3. Each test idles the main
 * looper before reading what arrived. Close and click callbacks are fired by hand: the SDK
 * listener objects are pulled out of private fields through the field helper from
 * MobfoxAdAdapterTest.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import static mobi.melvono.adlibrary.internal.ad.adapter.MobfoxAdAdapterTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialADListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import mobi.melvono.adlibrary.internal.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class TencentAdapterTest {

    private Activity activity;
    /**
     * Holds callbacks in arrival order: the adapter or InterstitialAd on success, the string
     * "native" for a native load, and the error's adId on failure. JUnit makes a new test instance
     * per test, so the list starts empty each time.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialised before any adapter is built, with a fully set-up activity as its
        // context.
        AdSdk.init(activity, "app");
    }

    private TencentAdapter load(String type, String key) {
        AdConfig slot = new AdConfig();
        // This id comes back as AdError2.adId on failure, which is why failuresReachTheListener
        // expects "9" three times.
        slot.id = "9";
        slot.name = "home";
        TencentAdapter adapter = new TencentAdapter(activity, slot);
        adapter.setAdLoadListener(new AdLoadListener() {
            @Override public void onAdLoaded(AdAdapter a) { got.add(a); }
            @Override public void onAdLoaded(InterstitialAd ad) { got.add(ad); }
            @Override public void onNativeAdLoaded(AdAdapter a) { got.add("native"); }
            @Override public void onAdError(AdError2 e) { got.add(e.adId); }
        });
        AdConfig2 request = new AdConfig2();
        request.type = type;
        request.key = key;
        // Index 3 is checked later as NativeAdWrapper.index in nativeLoads.
        adapter.loadAd(3, request);
        return adapter;
    }

    @Test
    public void fullscreenLoadsShowsAndCloses() throws Exception {
        TencentAdapter adapter = load("fullscreen", "pos");
        ShadowLooper.idleMainLooper();
        InterstitialAd ad = (InterstitialAd) got.get(0);
        List<String> closed = new ArrayList<>();
        // The close listener must be set before show, so that the close fired by hand below
        // reaches it.
        ad.closeListener = () -> closed.add("closed");
        ad.show();
        ShadowLooper.idleMainLooper();
        // Opening is checked only through the "onADOpened" line logged under Logger.TAG. The next
        // step fires onADClosed on the listener held by the private interstitialAD field.
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(l -> l.msg.equals("onADOpened")));
        ((InterstitialADListener) field(field(adapter, "interstitialAD"), "listener")).onADClosed();
        assertEquals(List.of("closed"), closed);
    }

    @Test
    public void bannerLoads() {
        TencentAdapter adapter = load("banner", "pos");
        ShadowLooper.idleMainLooper();
        // A banner success reports the adapter itself through onAdLoaded(AdAdapter), and nothing
        // else reaches the list.
        assertEquals(List.of(adapter), got);
        assertTrue(adapter.getView() instanceof BannerView);
    }

    @Test
    public void nativeLoads() {
        TencentAdapter adapter = load("native", "pos");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("native"), got);
        NativeAdWrapper wrapper = (NativeAdWrapper) adapter.getAdData();
        // The wrapper keeps the very AdConfig2 instance the adapter holds (same reference),
        // together with the index given to loadAd.
        assertSame(adapter.getAdInfo(), wrapper.request);
        assertEquals(3, wrapper.index);
    }

    @Test
    public void nativeAdLoadsWithNoListenerSet() {
        TencentAdapter adapter = load("native", "pos");
        // The listener is cleared after loadAd but before the looper runs, so a native answer
        // arrives with no listener and must still store its data.
        adapter.setAdLoadListener(null);
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.getAdData() instanceof NativeAdWrapper);
    }

    @Test
    public void failuresReachTheListener() {
        // An empty key makes each of the three kinds fail, and each failure reports slot id "9".
        load("fullscreen", "");
        load("banner", "");
        load("native", "");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("9", "9", "9"), got);
    }

    @Test
    public void clicksReachTheClickListener() throws Exception {
        List<String> clicks = new ArrayList<>();
        TencentAdapter adapter = load("banner", "pos");
        // The click listener is attached after load. The BannerView's private listener field is
        // then invoked directly to stand for a user tap.
        adapter.setAdClickListener(() -> clicks.add("click"));
        ((BannerADListener) field(adapter.getView(), "listener")).onADClicked();
        assertEquals(List.of("click"), clicks);
    }
}
