/*
 * Checks InneractiveAdapter. A loaded banner sits in a view whose height follows the slot's dp
 * height, and release empties that view and destroys the ad spot. An empty or null key fails both
 * banner and fullscreen with NETWORK_FAILD. A loaded fullscreen ad shows, logs its impression and
 * passes the SDK's dismiss on to the cancel listener. The load helper uses slot 6 at 320 by 50 dp
 * and records callbacks in got.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import static mobi.melvono.adlibrary.internal.ad.adapter.MobfoxAdAdapterTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.InterstitialAd;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;
import mobi.melvono.adlibrary.internal.util.DensityUtils;
import mobi.melvono.adlibrary.internal.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class InneractiveAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();

    private InneractiveAdapter load(String type, String key) {
        AdConfig slot = new AdConfig();
        slot.id = "6";
        slot.name = "home";
        slot.width = 320;
        slot.height = 50;
        InneractiveAdapter adapter = new InneractiveAdapter(context, slot);
        adapter.setAdLoadListener(new AdLoadListener() {
            @Override public void onAdLoaded(AdAdapter a) { got.add(a); }
            @Override public void onAdLoaded(InterstitialAd ad) { got.add(ad); }
            @Override public void onAdError(AdError2 e) { got.add(e.adId + ":" + e.code); }
        });
        AdConfig2 request = new AdConfig2();
        request.type = type;
        // The key identifies the spot; an empty key and a null key both fail.
        request.key = key;
        adapter.loadAd(1, request);
        return adapter;
    }

    @Test
    public void bannerIsBoundIntoItsViewAndReleaseDestroysTheSpot() throws Exception {
        InneractiveAdapter adapter = load("banner", "spot");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(adapter), got);
        ViewGroup view = (ViewGroup) adapter.getView();
        // Only the height is checked: 50 dp in pixels.
        assertEquals(DensityUtils.dpToPx(context, 50), view.getLayoutParams().height);
        assertEquals(1, view.getChildCount());
        // The spot is read by reflection before release, so it can still be inspected afterwards.
        InneractiveAdSpot spot = (InneractiveAdSpot) field(adapter, "spot");
        adapter.release(view);
        assertEquals(0, view.getChildCount());
        // After release, the destroyed spot has no selected unit controller.
        assertNull(spot.getSelectedUnitController());
    }

    @Test
    public void failuresAreNetworkFaild() {
        load("banner", "");
        load("fullscreen", null);
        ShadowLooper.idleMainLooper();
        // Empty and null keys give the same code, reported with slot id 6, in load order.
        assertEquals(List.of("6:NETWORK_FAILD", "6:NETWORK_FAILD"), got);
    }

    @Test
    public void loadedFullscreenAdShowsAndItsDismissReachesTheCancelListener() throws Exception {
        InneractiveAdapter adapter = load("fullscreen", "spot");
        ShadowLooper.idleMainLooper();
        InterstitialAd ad = (InterstitialAd) got.get(0);
        List<String> closed = new ArrayList<>();
        // Set after loading and before the dismiss, which is the only event expected to reach it.
        adapter.setCancelListener(() -> closed.add("closed"));
        ad.show();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream()
                .anyMatch(l -> l.msg.equals("fullscreenUnitController onAdImpression")));
        // Reaches the SDK controller inside the InterstitialAd, then its events listener, by
        // reflection, so a dismiss can be fired as the SDK would fire it.
        Object controller = field(ad, "sdkAd");
        ((InneractiveFullscreenAdEventsListener) field(controller, "eventsListener")).onAdDismissed(null);
        assertEquals(List.of("closed"), closed);
    }
}
