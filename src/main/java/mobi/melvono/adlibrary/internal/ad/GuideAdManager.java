/*
 * Fetches guide-ad offers and answers on the main thread. requestGuideAd records the listener
 * under its placement and downloads the JSON from the URL ConfigManager supplies. It then picks
 * the placement's object and posts onAdLoaded with an ApkAdInfo, or onAdFailed with ERROR_NO_OFFER
 * or ERROR_NETWORK. performClick later finds the listener by placement to report clicks. One
 * instance per process holds the application context.
 */
package mobi.melvono.adlibrary.internal.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.config.model.ApkAdInfo;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;
import mobi.melvono.adlibrary.internal.ad.setting.ConfigManager;
import mobi.melvono.adlibrary.internal.util.Logger;

/**
 * Guide ads: the offers of our own apps, one per placement, fetched as a JSON object keyed by
 * placement from the guide-ad URL setting.
 */
public class GuideAdManager {

    /**
     * Codes passed to onAdFailed: network covers I/O and JSON errors, no-offer a missing
     * placement.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_NO_OFFER = 2;

    private static GuideAdManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One listener per placement; a new request for the same placement replaces the old one, and
     * entries stay after the load ends so performClick can still reach them.
     */
    private final Map<String, AdLoadListener> listeners = new ConcurrentHashMap<>();

    private GuideAdManager(Context context) {
        this.context = context;
    }

    public static synchronized GuideAdManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so a passed activity is not held.
            instance = new GuideAdManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Blocks while it fetches (call it off the main thread); answers on the main looper. */
    public void requestGuideAd(String placement, AdConfig2 adRequest, final AdLoadListener listener) {
        // Stored before the fetch, so it is in place whichever way the load ends.
        listeners.put(placement, listener);
        String url = ConfigManager.getInstance(context).getGuideAdUrl();
        try {
            // optJSONObject gives null when the key is missing or not an object; unparsable text
            // throws JSONException and ends as a network failure.
            JSONObject offer = new JSONObject(read(url)).optJSONObject(placement);
            if (offer == null) {
                answerFailure(listener, ERROR_NO_OFFER, "no offer for " + placement);
                return;
            }
            final ApkAdInfo info = new ApkAdInfo();
            // A missing packageName throws JSONException and fails the whole request; the other
            // three fields become empty strings when absent.
            info.packageName = offer.getString("packageName");
            info.downloadUrl = offer.optString("downloadUrl");
            info.md5 = offer.optString("md5");
            info.installMode = offer.optString("installMode");
            // Posted so the listener runs on the main looper, whatever thread called.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(info);
                }
            });
        } catch (IOException | JSONException e) {
            Logger.warn(Logger.TAG, "guide ad request failed: " + url + " " + e);
            answerFailure(listener, ERROR_NETWORK, e.toString());
        }
    }

    /** The shown guide ad of the placement was clicked. */
    public void performClick(String placement) {
        AdLoadListener listener = listeners.get(placement);
        if (listener != null) {
            listener.onAdClick();
        }
    }

    private void answerFailure(final AdLoadListener listener, final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(code, message);
            }
        });
    }

    private static String read(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Ten-second limits on connecting and on each read keep the blocking call bounded.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }
}
