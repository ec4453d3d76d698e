package mobi.melvono.adlibrary.internal.ad.nativead;

import android.view.ViewGroup;
import android.widget.TextView;

import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;

/**
 * One loaded Mobfox native ad: the SDK's item, the slot and the session of the request that filled.
 * Clicks reach clickListener through the adapter.
 */
public class NativeAdView extends AdContent {

    private final com.mobfox.sdk.d.d_2 nativeAdItem;
    private final AdConfig adConfig;
    private final String sessionId;

    public NativeAdView(com.mobfox.sdk.d.d_2 nativeAdItem, AdConfig adConfig, String sessionId) {
        this.nativeAdItem = nativeAdItem;
        this.adConfig = adConfig;
        this.sessionId = sessionId;
    }

    /** Shows the ad's title in the container the adapter was given; no container, nothing shown. */
    public void bindView(com.mobfox.sdk.a.f adContent, ViewGroup container) {
        if (container == null) {
            return;
        }
        TextView title = new TextView(container.getContext());
        title.setText(adContent.a());
        container.addView(title);
    }
}
