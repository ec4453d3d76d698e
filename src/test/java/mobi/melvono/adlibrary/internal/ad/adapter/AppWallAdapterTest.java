/*
 * Checks that AppWallAdapter saves the request's appId under dotc_source_id and passes it on for
 * preloading, and that a later load with an empty appId removes the stored value.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.util.PrefUtils;
import nativesdk.ad.common.a_2;

@RunWith(RobolectricTestRunner.class)
public class AppWallAdapterTest {

    @Test
    public void appIdIsStoredAndTheWallPreloadedWhileAnEmptyIdRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        AppWallAdapter adapter = new AppWallAdapter(context, new AdConfig());
        AdConfig2 request = new AdConfig2();
        request.appId = "wall-1";
        adapter.loadAd(0, request);
        // The looper is idled before the checks, so any work the adapter posted to the main looper
        // has run.
        ShadowLooper.idleMainLooper();
        assertEquals("wall-1", PrefUtils.getString(context, "dotc_source_id", null));
        assertEquals("wall-1", a_2.preloadedSourceId);

        // An empty string, not null, is what clears the stored id; the second load is checked
        // without idling the looper.
        request.appId = "";
        adapter.loadAd(0, request);
        assertNull(PrefUtils.getString(context, "dotc_source_id", null));
    }
}
