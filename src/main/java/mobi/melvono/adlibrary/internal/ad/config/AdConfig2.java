package mobi.melvono.adlibrary.internal.ad.config;

/** One request to a network: ad type ("native", "banner", "fullscreen"), key, app id, placement id. */
public class AdConfig2 {
    public String type;
    public String key;
    public String appId;
    public String placementId;
}
