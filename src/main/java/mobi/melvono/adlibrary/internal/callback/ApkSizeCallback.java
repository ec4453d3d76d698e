package mobi.melvono.adlibrary.internal.callback;

/** Where a package's APK download stands, so a broken download resumes. */
public interface ApkSizeCallback {

    /** Bytes of the package's APK already saved. */
    long getDownloadedSize(String packageName);

    /** The download ended (flag: DownloadTask.FLAG_*) with fileSize bytes saved. */
    void onFinish(int flag, String packageName, long fileSize);
}
