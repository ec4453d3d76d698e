package mobi.melvono.adlibrary.internal.ad.config.model;

/** A guide ad's offer: the app, where its APK is, its MD5, and "apk" (download) or "gp" (market). */
public class ApkAdInfo {
    public String packageName;
    public String downloadUrl;
    public String md5;
    public String installMode;
}
