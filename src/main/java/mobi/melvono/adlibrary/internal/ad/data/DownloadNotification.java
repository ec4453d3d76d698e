/*
 * Shows one notification under a fixed id for a guide-ad download. show builds the custom view and
 * builder, updateProgress redraws the bar, and onDownloadComplete marks it done. Each call
 * re-posts under the same id, replacing the previous notification. The methods are synchronized so
 * calls from different threads do not interleave on the shared builder and views.
 */
package mobi.melvono.adlibrary.internal.ad.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import mobi.melvono.adlibrary.R;
import mobi.melvono.adlibrary.internal.ad.config.model.ApkAdInfo;

/** The notification that shows a guide-ad APK download's progress; a tap runs contentIntent. */
public class DownloadNotification {

    private final Context context;
    private final PendingIntent contentIntent;
    private final int id;
    private final NotificationManager manager;
    private Notification.Builder builder;
    private RemoteViews views;

    public DownloadNotification(Context context, PendingIntent contentIntent, int id) {
        this.context = context;
        this.contentIntent = contentIntent;
        this.id = id;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public synchronized void show(ApkAdInfo info, int layoutId) {
        // The layout must contain guide_title and guide_progress, which the code sets by id.
        views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(R.id.guide_title, info.packageName);
        views.setProgressBar(R.id.guide_progress, 100, 0, false);
        // Ongoing keeps the notification from being swiped away until onDownloadComplete clears
        // the flag.
        builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContent(views)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        manager.notify(id, builder.build());
    }

    /** Progress in percent; ignored before show. */
    public synchronized void updateProgress(int progress) {
        if (builder != null) {
            views.setProgressBar(R.id.guide_progress, 100, progress, false);
            manager.notify(id, builder.build());
        }
    }

    public synchronized void onDownloadComplete() {
        if (builder != null) {
            views.setProgressBar(R.id.guide_progress, 100, 100, false);
            // Turning off ongoing and turning on auto-cancel lets a tap on the finished
            // notification dismiss it after running contentIntent.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setOngoing(false).setAutoCancel(true);
            manager.notify(id, builder.build());
        }
    }
}
