package mobi.melvono.adlibrary.internal.ad.setting;

import android.content.Context;

import mobi.melvono.adlibrary.R;

/**
 * The library's settings, shipped as resources (res/values/ad_settings.xml).
 */
public class ConfigManager {

    private static ConfigManager instance;

    private final Context context;
    private String guideAdUrl;

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    /** How long a loaded native ad stays usable, in ms (0: the caller's default). */
    public long getCacheTimeout() {
        return context.getResources().getInteger(R.integer.ad_cache_timeout);
    }

    public String getTencentAppId() {
        return context.getString(R.string.ad_tencent_app_id);
    }

    /** Where GuideAdManager fetches the guide-ad offers (a JSON object keyed by placement). */
    public String getGuideAdUrl() {
        return guideAdUrl != null ? guideAdUrl : context.getString(R.string.ad_guide_url);
    }

    /** Points the guide-ad feed elsewhere than the shipped setting. */
    public void setGuideAdUrl(String url) {
        guideAdUrl = url;
    }
}
