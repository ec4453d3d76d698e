/*
 * Posts an ongoing notification that shows the LED's current state, but only while the
 * is_notification_on setting in the settings preferences is true. A tap sends a broadcast to
 * ToggleReceiver. The receiver flips FlashController's state, reposts the notification so its icon
 * and text match, and then sends the local flash broadcast so an open torch screen can update.
 * Posting and cancelling both use the single NOTIFICATION_ID, so each post replaces the one before
 * it and cancel removes it.
 */
package teltero.touch.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import teltero.touch.android.R;
import teltero.touch.android.torch.FlashController;

/**
 * The torch notification: shown while the is_notification_on setting is set, with the LED state;
 * a tap on it toggles the LED.
 */
public class TorchNotifier {
    /**
     * Both notify and cancel use this ID; with a second ID, an earlier notification would stay on
     * screen.
     */
    private static final int NOTIFICATION_ID = 1;
    private final Context context;

    public TorchNotifier(Context context) {
        // Keeps the application context, so a receiver's or activity's short-lived context is not
        // held by this object.
        this.context = context.getApplicationContext();
    }

    public void showNotification() {
        // If the setting is off or was never written, the method returns without posting; it does
        // not cancel a notification that is already shown.
        if (!context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("is_notification_on", false)) {
            return;
        }
        boolean on = FlashController.getInstance().isOn();
        PendingIntent toggle = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ToggleReceiver.class), 0);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(on ? R.drawable.ic_led_on : R.drawable.ic_led_off)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(context.getText(on ? R.string.torch_on : R.string.torch_off))
                .setContentIntent(toggle)
                .setOngoing(true)
                .build();
        manager().notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotification() {
        manager().cancel(NOTIFICATION_ID);
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Receives the notification's tap: toggles the LED, updates the notification and tells the
     * torch screen through the local "flash" broadcast.
     */
    public static class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FlashController flash = FlashController.getInstance();
            if (flash.isOn()) {
                flash.turnOff();
            } else {
                flash.turnOn();
            }
            // Reposts so the icon and text follow the new state; if the setting has been turned
            // off, nothing is posted.
            new TorchNotifier(context).showNotification();
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("teltero.touch.android.action.flash"));
        }
    }
}
