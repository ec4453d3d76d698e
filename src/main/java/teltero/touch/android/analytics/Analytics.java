/*
 * Named event logging for the app: each method forwards a fixed event name and an optional value,
 * null for plain events, to the analytics SDK through send.
 */
package teltero.touch.android.analytics;

import com.stat.analytics.AnalyticsSdk;

import teltero.touch.android.app.AppContext;

/**
 * The torch app's events, sent through the analytics SDK.
 */
public class Analytics {

    public static void logAppStart() {
        send("app_start", null);
    }

    public static void logTouchOpen() {
        send("touch_open", null);
    }

    public static void logRateClick() {
        send("rate_click", null);
    }

    public static void logFlashToggle(String checked) {
        send("flash_when_open_toggle", checked);
    }

    public static void logNotificationToggle(String checked) {
        send("notification_toggle", checked);
    }

    public static void onSosClicked() {
        send("sos_click", null);
    }

    public static void onSwitchClicked() {
        send("switch_click", null);
    }

    private static void send(String event, String value) {
        // Uses AppContext's stored context, which is null until the application's onCreate has
        // run.
        AnalyticsSdk.getInstance(AppContext.getContext()).sendEvent(event, value);
    }
}
