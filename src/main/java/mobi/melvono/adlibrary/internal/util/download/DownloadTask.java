/*
 * Runs one APK download on a worker thread. The target file is the path stored under the package
 * name. When the server answers 206, the download resumes from the smaller of the callback's size
 * and the file length; otherwise it rewrites the file from the start. Progress goes to the
 * optional listener after each chunk. At the end the size callback gets the flag and byte count,
 * then the listener gets onDownloadFinished.
 */
package mobi.melvono.adlibrary.internal.util.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import mobi.melvono.adlibrary.AdSdk;
import mobi.melvono.adlibrary.internal.callback.ApkSizeCallback;
import mobi.melvono.adlibrary.internal.util.Logger;
import mobi.melvono.adlibrary.internal.util.PrefUtils;

/**
 * Downloads a package's APK to the save path stored under the package name (PrefUtils), going on
 * from the size the callback says is already saved when the server serves that range.
 */
public class DownloadTask implements Runnable {

    public static final int FLAG_DONE = 0;
    public static final int FLAG_FAILED = 1;

    public interface DownloadProgressListener {
        /** progress in percent of size bytes (size -1: unknown). */
        void onProgress(int progress, int size);

        void onDownloadFinished(String packageName, int flag);
    }

    private final String packageName;
    private final String url;
    private final int timeoutSeconds;
    private final ApkSizeCallback sizeCallback;
    private DownloadProgressListener progressListener;

    public DownloadTask(String packageName, String url, int timeoutSeconds, ApkSizeCallback sizeCallback) {
        this.packageName = packageName;
        this.url = url;
        this.timeoutSeconds = timeoutSeconds;
        this.sizeCallback = sizeCallback;
    }

    public void setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void run() {
        // AdSdk.init must have run, since getInstance is null before it; a missing key yields an
        // empty path.
        File file = new File(PrefUtils.getString(AdSdk.getInstance().getContext(), packageName, ""));
        // Taking the smaller value guards against a callback claiming more bytes than the file
        // holds.
        long saved = Math.min(sizeCallback.getDownloadedSize(packageName), file.length());
        int flag = FLAG_FAILED;
        try {
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            if (saved > 0) {
                connection.setRequestProperty("Range", "bytes=" + saved + "-");
            }
            // Anything but a 206 partial response, including a plain 200 or a non-HTTP connection,
            // restarts at byte 0.
            if (!(connection instanceof HttpURLConnection)
                    || ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                saved = 0;
            }
            long length = connection.getContentLengthLong();
            // A resumed download's length counts only the remaining range, so the saved bytes are
            // added: 500 saved plus 1500 remaining gives a total of 2000.
            long total = length < 0 ? -1 : saved + length;
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength truncates anything past the resume point, so stale bytes after it
                // cannot survive.
                out.setLength(saved);
                out.seek(saved);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    saved += n;
                    if (progressListener != null) {
                        // With 1000 of 2000 bytes saved this reports 50; an unknown length reports
                        // 0 with size -1.
                        progressListener.onProgress(total > 0 ? (int) (saved * 100 / total) : 0, (int) total);
                    }
                }
            }
            flag = FLAG_DONE;
        } catch (IOException e) {
            Logger.warn(Logger.TAG, "download failed: " + url + " " + e);
        }
        // Called on success and failure alike; after a failure, saved holds the bytes written
        // before the error.
        sizeCallback.onFinish(flag, packageName, saved);
        if (progressListener != null) {
            progressListener.onDownloadFinished(packageName, flag);
        }
    }
}
