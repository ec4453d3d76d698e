package mobi.melvono.adlibrary.internal.ad.nativead;

import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;

/**
 * One loaded native ad: the request, the SDK's ad, the slot, the session and when it expires.
 */
public class NativeAdWrapper extends AdContent {

    public interface NativeAdClickListener {
        void onAdClicked();
    }

    public AdConfig2 request;
    public Object sdkAd;
    public AdConfig config;
    public String sessionId;
    /** System time in ms after which the ad is not to be shown. */
    public long expireTime;
    /** The number the adapter gives its SDK's ads. */
    public int source;
    public int index;
    public NativeAdClickListener nativeAdClickListener;

    public NativeAdWrapper(AdConfig2 request, Object sdkAd, AdConfig config, String sessionId, long cacheTime) {
        this.request = request;
        this.sdkAd = sdkAd;
        this.config = config;
        this.sessionId = sessionId;
        this.expireTime = System.currentTimeMillis() + cacheTime;
    }

    public NativeAdWrapper(AdConfig2 request, Object sdkAd, AdConfig config, String sessionId, int source,
                           long cacheTime, int index) {
        this(request, sdkAd, config, sessionId, cacheTime);
        this.source = source;
        this.index = index;
    }

    public void setNativeAdClickListener(NativeAdClickListener listener) {
        this.nativeAdClickListener = listener;
    }
}
