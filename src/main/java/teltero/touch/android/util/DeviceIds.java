package teltero.touch.android.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Device values kept in the app's settings.
 */
public class DeviceIds {

    /** Stores the device's browser user agent under user_agent. */
    public static void storeUserAgent(Context context) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            TorchLog.logError(e);
            userAgent = System.getProperty("http.agent");
        }
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("user_agent", userAgent).commit();
    }
}
