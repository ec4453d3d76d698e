/*
 * Serves an app-install ad for one placement. loadAd asks GuideAdManager on a new thread for an
 * ApkAdInfo, and the AdLoadListener built in the constructor turns the reply into an AdItem,
 * tracks the fill or failure and passes the result to the inherited adLoadListener. The same
 * listener handles clicks. It notifies the caller's AdClickListener and tracks the click. It then
 * installs a verified local APK, starts a download with a progress notification, or opens the
 * store, depending on what is on disk and on installMode. The APK path and downloaded size are
 * kept in preferences across calls. The placement "flow_guide" switches every tracked event to
 * guide names.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

import mobi.melvono.adlibrary.R;
import mobi.melvono.adlibrary.AdSdk;
import mobi.melvono.adlibrary.internal.ad.AdClickListener;
import mobi.melvono.adlibrary.internal.ad.AdCloseListener;
import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.GuideAdManager;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.config.model.ApkAdInfo;
import mobi.melvono.adlibrary.internal.ad.data.AdItem;
import mobi.melvono.adlibrary.internal.ad.data.DownloadNotification;
import mobi.melvono.adlibrary.internal.callback.ApkSizeCallback;
import mobi.melvono.adlibrary.internal.analytics.EventTracker;
import mobi.melvono.adlibrary.internal.util.AppUtils;
import mobi.melvono.adlibrary.internal.util.download.DownloadManager;
import mobi.melvono.adlibrary.internal.util.download.DownloadTask;
import mobi.melvono.adlibrary.internal.util.FileVerifier;
import mobi.melvono.adlibrary.internal.util.Logger;
import mobi.melvono.adlibrary.internal.util.PrefUtils;
import mobi.melvono.adlibrary.internal.app.AdPreloadService;

public class BottomAdAdapter extends AdAdapter {

    /**
     * Replaced on each successful load with a new session id; the click handler reads its
     * ApkAdInfo, so clicks are expected after onAdLoaded.
     */
    private AdItem adData;
    /**
     * The caller's click listener from setAdClickListener, notified first on every click.
     */
    private AdClickListener listener;
    private String placement;
    private AdConfig adConfig;
    private String sessionId;
    /**
     * Set when an "apk" download is started from a click and cleared in onDownloadFinished; while
     * it is true, further clicks start no download.
     */
    private boolean downloading;
    /**
     * Created each time a download starts and used by that download's progress and finish
     * callbacks.
     */
    private DownloadNotification notification;
    /**
     * Last progress value received, so the notification is updated only on change; e.g. 40, 40, 41
     * gives two updates.
     */
    private int lastProgress;
    private AdConfig2 adRequest;

    private AdLoadListener adListener;
    public BottomAdAdapter(Context context, AdConfig adConfig, String placement) {
        super(context);
        this.context = context;
        this.placement= placement;
        this.adConfig = adConfig;
        // One listener is built per adapter and loadAd hands this same instance to GuideAdManager
        // from a background thread, so its callbacks may arrive on that thread.
        adListener = new AdLoadListener() {
            @Override
            public void onAdLoaded(ApkAdInfo apkAdInfo) {
                super.onAdLoaded(apkAdInfo);
                sessionId = UUID.randomUUID().toString();
                adData = new AdItem(apkAdInfo, adConfig, 0, sessionId);
                // Status starts at 13 and becomes 14 for the flow_guide placement; other
                // placements keep 13.
                adData.setStatus(13);
                if ("flow_guide".equals(placement)) {
                    EventTracker.getInstance(context).track("AD_GUIDE_NATIVE_FILL_" + adConfig.name, "    Ad id:" + adConfig.id);
                    adData.setStatus(14);
                } else {
                    EventTracker.getInstance(context).track("AD_BOTTOM_NATIVE_GET_SUCCESS_" + adConfig.name, "    Ad id:" + adConfig.id);
                    adData.setStatus(13);
                }
                if (adLoadListener != null) {
                    adLoadListener.onAdLoaded(BottomAdAdapter.this);
                } else {
                    Logger.debug(Logger.TAG, "onAdLoadlistener is null, ad no callback   Ad id:" + adConfig.id + " Ad name:" + adConfig.name);
                }
            }

            @Override
            public void onAdFailed(int code, String message) {
                // Failures are tracked and reported only when adLoadListener is set; the event
                // name ends with the message, e.g. name "home" and message "empty" give
                // AD_BOTTOM_NATIVE_GET_FAIL_home_empty.
                if (adLoadListener != null) {
                    String logEventType = "AD_BOTTOM_NATIVE_GET_FAIL";
                    if ("flow_guide".equals(placement)) {
                        logEventType = "AD_GUIDE_NATIVE_FAIL";
                    }
                    EventTracker.getInstance(context).track(logEventType + "_" + adConfig.name + "_" + message, "    Ad id:" + adConfig.id);
                    AdError2 error = new AdError2(adConfig.id, String.valueOf(code), message);
                    adLoadListener.onAdError(error);
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
                if ("flow_guide".equals(placement)) {
                    EventTracker.getInstance(context).track("AD_GUIDE_NATIVE_CLICK_" + adConfig.name, "    Ad id:" + adConfig.id);
                } else {
                    EventTracker.getInstance(context).track("AD_BOTTOM_NATIVE_CLICK_" + adConfig.name, "    Ad id:" + adConfig.id);
                }
                ApkAdInfo apkAdInfo = adData.getApkAdInfo();
                if(apkAdInfo != null) {
                    // This is the path stored under the package name by an earlier downloadApk
                    // call.
                    String savePath = PrefUtils.getString(context, apkAdInfo.packageName, "");
                    // Checks run in order: an installed app only gets a toast, then a saved file
                    // that passes FileVerifier against the md5 is installed, and only then is
                    // installMode looked at.
                    if (AppUtils.isInstalled(context, apkAdInfo.packageName)) {
                        Toast.makeText(context, "apk has been installed", Toast.LENGTH_SHORT).show();
                    } else {
                        File savedFiles = new File(savePath);
                        if (savedFiles.exists() && FileVerifier.verify(savePath, apkAdInfo.md5)) {
                            //如果本地已有文件安装
                            AppUtils.installApk(context, savedFiles);
                        }else{
                            if ("apk".equals(apkAdInfo.installMode)) {
                                // A click during a running download only logs, so this adapter
                                // starts no second download until the flag is cleared.
                                if (downloading) {
                                    Logger.info(Logger.TAG, " Downloading is ");
                                } else {
                                    downloading = true;

                                    // The notification's PendingIntent targets AdPreloadService
                                    // with action_install_app; FLAG_IMMUTABLE prevents the
                                    // receiver of the PendingIntent from filling in or changing
                                    // the intent.
                                    Intent launchIntent = new Intent(context, AdPreloadService.class);
                                    launchIntent.setAction("action_install_app");
                                    PendingIntent launchPending = PendingIntent.getService(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
                                    notification = new DownloadNotification(context, launchPending, 1);

                                    // The notification must exist before downloadApk runs, because
                                    // that download's progress and finish callbacks update it.
                                    downloadApk(apkAdInfo);
                                    showInstallNotification(apkAdInfo);
                                }
                            }else if("gp".equals(apkAdInfo.installMode)){
                                // In "gp" mode the package name goes to the store and nothing is
                                // downloaded.
                                AppUtils.openMarket(context, apkAdInfo.packageName);
                            }else{
                                Logger.info(Logger.TAG, "installMode is unKnow");
                            }
                        }
                    }
                }
            }
        };
    }


    @Override
    public void loadAd(int index, AdConfig2  adRequest) {
        this.adRequest = adRequest;
        Logger.info(Logger.TAG, "new BottomAdAdapter loadAd    Ad id:" + adConfig.id + " Ad name:" + adConfig.name);
        // The request runs on a new thread and loadAd returns at once; results come back through
        // adListener.
        new Thread() {

            @Override
            public void run() {
                super.run();
                GuideAdManager.getInstance(context).requestGuideAd(placement, BottomAdAdapter.this.adRequest, adListener);

            }
        }.start();
        String eventVar = "AD_BOTTOM_NATIVE_GET";
        if ("flow_guide".equals(placement)) {
            eventVar = "AD_GUIDE_NATIVE_GET";
        }
        // Tracked right after the thread starts, so sessionId here is still the one from the
        // previous fill, or null before any fill.
        EventTracker.getInstance(context).track(eventVar + "_" + adConfig.name, "    Ad id:" + adConfig.id + " sessionID:" + sessionId);
    }

    private void downloadApk(final ApkAdInfo offer){
        if(offer != null) {
            // The task is queued on the shared DownloadManager and runs outside this method.
            final DownloadManager downloadManager = DownloadManager.getInstance(3);

            if (AppUtils.isInstalled(context, offer.packageName)) {
                Logger.debug(Logger.TAG, "APK:apk 已经安装过了");
                return;
            }

            final String apkPath = getApkPath(offer);
            // The path is saved under the package name so the click handler and onDownloadFinished
            // can find the file later.
            PrefUtils.putString(context, offer.packageName, apkPath);

            Logger.debug(Logger.TAG, "APK:apkPath==" + apkPath);

            final File apkFile = new File(apkPath);
            // Without a file, any stored downloaded size is outdated, so it is reset to 0.
            if (!apkFile.exists()) {
                PrefUtils.putLong(context, "apk_size_" + offer.packageName, 0);
            }
            //校验已经下载的apk
            if (apkFile.exists() && FileVerifier.verify(apkPath, offer.md5)) {
                Logger.debug(Logger.TAG, "APK:savePath.exists==" + apkPath);
                //如果本地已有文件 直接安装
                AppUtils.installApk(context, apkFile);
                return;
            }
            PrefUtils.putString(context, offer.packageName, apkPath);
            Logger.debug(Logger.TAG, "APK:packageName==" + offer.packageName);
            // getDownloadedSize returns the size stored under apk_size_<package> while the file
            // exists, and otherwise resets that value to 0 and returns 0; onFinish stores the
            // final file size under the same key.
            DownloadTask task = new DownloadTask(offer.packageName, offer.downloadUrl, 10, new ApkSizeCallback() {
                @Override
                public long getDownloadedSize(String packageName) {

                    Logger.debug(Logger.TAG, packageName + "getCurrentApkDownLoadSize");
                    if (!apkFile.exists()) {
                        Logger.debug(Logger.TAG, "APK:apk文件不存在");
                        PrefUtils.putLong(context, "apk_size_" + packageName, 0);
                        return 0;
                    } else {
                        Logger.debug(Logger.TAG, packageName + "getCurrentApkDownLoadSize" + "key" + "apk_size_" + packageName);
                        long downLoadSize = PrefUtils.getLong(context, "apk_size_" + packageName, 0);
                        Logger.debug(Logger.TAG, packageName + "getCurrentApkDownLoadSize" + " Size:" + downLoadSize);
                        return downLoadSize;
                    }
                }

                @Override
                public void onFinish(int flag, String packageName, long fileSize) {
                    Logger.debug(Logger.TAG, "APK:" + "packageName=" + "onFinish:" + packageName + "size" + fileSize + "  key:apk_size_" + packageName);
                    PrefUtils.putLong(context, "apk_size_" + packageName, fileSize);
                }
            });

            task.setProgressListener(new DownloadTask.DownloadProgressListener() {
                @Override
                public void onProgress(int progress, int size) {
                    // The notification is updated only when progress changes, but lastProgress is
                    // updated on every call.
                    if (lastProgress != progress){
                        Logger.debug(Logger.TAG, "APK:packageName:" + offer.packageName + "    progress:" + progress);

                        notification.updateProgress(progress);
                    }
                    lastProgress = progress;
                }

                @Override
                public void onDownloadFinished(String packageName, int flag) {
                    Log.i(Logger.TAG, "flag:" + flag + "downLoadOver:" + "packageName:" + offer.packageName);
                    // Clearing the flag lets a later click start a new download; the file is
                    // installed only if the app is still missing and the file passes the md5
                    // check.
                    downloading = false;

                    notification.onDownloadComplete();
                    if (!AppUtils.isInstalled(context, offer.packageName)) {
                        String savePath = PrefUtils.getString(context, offer.packageName, "");
                        File savedFiles = new File(savePath);
                        if (savedFiles.exists() && FileVerifier.verify(savePath, offer.md5)) {
                            Log.i(Logger.TAG, "flag:" + flag + "exists:");
                            //如果本地已有文件安装
                            AppUtils.installApk(context, savedFiles);
                        }
                    }
                }
            });
            downloadManager.addTask(task);
        }
    }

    /**
     * Builds root/Sid/download/<app id>/ plus the URL's last segment; the root is external storage
     * when its state ends with MEDIA_MOUNTED, else the app's files dir. The segment keeps its
     * leading slash, so a URL ending in /game.apk gives .../<app id>//game.apk.
     */
    public String getApkPath(ApkAdInfo apkAdInfo) {
        String root;
        if (Environment.getExternalStorageState().endsWith(Environment.MEDIA_MOUNTED)) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = context.getFilesDir().getAbsolutePath();
        }
        String url = apkAdInfo.downloadUrl;
        String name = url.substring(url.lastIndexOf("/"));
        return root + "/Sid/download/" + AdSdk.getInstance().getAppId() + "/" + name;
    }

    private void showInstallNotification(final ApkAdInfo data) {
        // Called only right after notification is created on the click path.
        notification.show(data, R.layout.notifaction_guide_view);
    }

    @Override
    public View getView() {
         return null;
    }

    @Override
    public AdContent getAdData() {
        return adData;
    }

    @Override
    public void setCancelListener(AdCloseListener listener) {
        Logger.debug(Logger.TAG, "setOnCancelAdListener  faceBook");
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
    }

    @Override
    public void setAdClickListener(AdClickListener listener) {
        // Only this setter keeps its argument; the cancel, click and touch setters in this adapter
        // store nothing.
        this.listener = listener;
    }

    @Override
    public void release(ViewGroup container) {
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public AdConfig2 getAdInfo() {
        return this.adRequest;
    }
}
