/*
 * Checks MobfoxAdAdapter, which renders into a container given at construction, with native,
 * fullscreen and banner requests. Where a user action is needed, the test calls SDK listener
 * methods through reflection. The field helper reads a private field by name and is also used by
 * the other adapter tests. Banner sizes are snapped from the slot width and written back into the
 * slot. An empty inventory hash fails native and banner loads, and a click listener set before
 * loading hears clicks from both native and banner ads.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobfox.sdk.bannerads.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.InterstitialAd;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;
import mobi.melvono.adlibrary.internal.ad.nativead.NativeAdView;

@RunWith(RobolectricTestRunner.class)
public class MobfoxAdAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One container serves every load in a test, and native ads are bound into it.
     */
    private final FrameLayout container = new FrameLayout(context);
    /**
     * The slot is shared, so the width and height the adapter writes back are visible to the test.
     */
    private final AdConfig slot = new AdConfig();
    private final List<Object> got = new ArrayList<>();

    private MobfoxAdAdapter load(String type, String key) {
        slot.id = "7";
        slot.name = "home";
        MobfoxAdAdapter adapter = new MobfoxAdAdapter(context, slot, container);
        adapter.setAdLoadListener(new AdLoadListener() {
            @Override public void onAdLoaded(AdAdapter a) { got.add(a); }
            @Override public void onAdLoaded(InterstitialAd ad) { got.add(ad); }
            @Override public void onNativeAdLoaded(AdAdapter a) { got.add("native"); }
            @Override public void onAdError(AdError2 e) { got.add(e.adId + ":" + e.message); }
        });
        AdConfig2 request = new AdConfig2();
        request.type = type;
        request.key = key;
        adapter.loadAd(2, request);
        return adapter;
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones; a missing name
     * throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void nativeAdIsBoundIntoTheContainer() {
        MobfoxAdAdapter adapter = load("native", "hash");
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("native"), got);
        assertTrue(adapter.getAdData() instanceof NativeAdView);
        // The bound native view shows "Ad" followed by the request key.
        assertEquals("Ad hash", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void fullscreenLoadsShowsAndCloses() throws Exception {
        MobfoxAdAdapter adapter = load("fullscreen", "hash");
        List<String> closed = new ArrayList<>();
        // Set before the SDK answers, so it is in place when the ad closes.
        adapter.setCancelListener(() -> closed.add("closed"));
        ShadowLooper.idleMainLooper();
        InterstitialAd ad = (InterstitialAd) got.get(0);
        ad.show();
        // Showing the ad posts work to the main looper instead of running it at once.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper();
        com.mobfox.sdk.interstitialads.c_2 sdkListener =
                (com.mobfox.sdk.interstitialads.c_2) field(adapter, "interstitialListener");
        sdkListener.b(null);
        assertEquals(List.of("closed"), closed);
    }

    @Test
    public void bannerLoads() {
        MobfoxAdAdapter adapter = load("banner", "hash");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(adapter), got);
        assertTrue(adapter.getView() instanceof Banner);
    }

    @Test
    public void bannerSizeSnapsToSupportedSizes() {
        // Each row holds the requested width, the expected width and the expected height. For
        // example, 500 snaps to 728 by 90 and 300 to 300 by 250. A width of 0 leaves the slot
        // width at 0 and gives the view a width of -1, which is MATCH_PARENT, and a height of 0,
        // which the view turns into WRAP_CONTENT.
        int[][] cases = {{0, -1, 0}, {300, 300, 250}, {320, 320, 50}, {500, 728, 90}};
        for (int[] c : cases) {
            slot.width = c[0];
            // The height is reset each round because the adapter writes the snapped height back
            // into the shared slot.
            slot.height = 0;
            ViewGroup.LayoutParams params = load("banner", "hash").getView().getLayoutParams();
            // The slot width is rewritten to the snapped width, except when it started at 0.
            assertEquals(c[0] == 0 ? 0 : c[1], slot.width);
            assertEquals(c[2], slot.height);
            assertEquals(c[1], params.width);
            assertEquals(c[2] == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : c[2], params.height);
        }
    }

    @Test
    public void errorsAndNoFillReachTheListener() throws Exception {
        load("native", "");
        MobfoxAdAdapter adapter = load("banner", "");
        ShadowLooper.idleMainLooper();
        // An empty key fails native and banner with the same message, in load order.
        assertEquals(List.of("7:missing inventory hash", "7:missing inventory hash"), got);
        // Cleared so that only the result of the banner listener call that follows is seen.
        got.clear();
        ((com.mobfox.sdk.bannerads.b_2) field(adapter, "bannerListener")).d(adapter.getView());
        assertEquals(List.of("7:no fill"), got);
    }

    @Test
    public void clickListenerSetBeforeLoadHearsClicks() throws Exception {
        List<String> clicks = new ArrayList<>();
        // The click listener is set before any load, so every SDK listener the adapter creates
        // later has to pick it up.
        MobfoxAdAdapter adapter = new MobfoxAdAdapter(context, slot, container);
        adapter.setAdClickListener(() -> clicks.add("click"));
        slot.name = "home";
        AdConfig2 request = new AdConfig2();
        request.type = "native";
        request.key = "hash";
        adapter.setAdLoadListener(new AdLoadListener());
        adapter.loadAd(0, request);
        ShadowLooper.idleMainLooper();
        ((com.mobfox.sdk.d.f) field(adapter, "nativeListener")).a((com.mobfox.sdk.d.d_2) null);
        // The same adapter and request object are reused for a banner load.
        request.type = "banner";
        adapter.loadAd(0, request);
        ((com.mobfox.sdk.bannerads.b_2) field(adapter, "bannerListener")).c(adapter.getView());
        // Both listener calls above are expected to count as clicks, one from the native ad and
        // one from the banner.
        assertEquals(List.of("click", "click"), clicks);
    }

    @Test
    public void nativeAdWithNoListenersLoadsAndTakesAClick() throws Exception {
        MobfoxAdAdapter adapter = load("native", "hash");
        // Removing the load listener after loadAd must not stop the native view from being stored,
        // and the later listener call with no click listener set must not throw.
        adapter.setAdLoadListener(null);
        ShadowLooper.idleMainLooper();
        ((com.mobfox.sdk.d.f) field(adapter, "nativeListener")).a((com.mobfox.sdk.d.d_2) null);
        assertTrue(adapter.getAdData() instanceof NativeAdView);
    }
}
