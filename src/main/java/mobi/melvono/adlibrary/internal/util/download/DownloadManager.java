/*
 * A process-wide fixed thread pool for DownloadTask runs; tasks beyond the thread count wait in
 * the pool's queue.
 */
package mobi.melvono.adlibrary.internal.util.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs download tasks on a few background threads. */
public class DownloadManager {

    private static DownloadManager instance;

    private final ExecutorService executor;

    private DownloadManager(int threads) {
        executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ad-download");
                // Daemon threads do not keep the process alive, and all of them share the name
                // ad-download.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** threads counts only for the first call. */
    public static synchronized DownloadManager getInstance(int threads) {
        if (instance == null) {
            instance = new DownloadManager(threads);
        }
        return instance;
    }

    public void addTask(DownloadTask task) {
        // Returns at once; the task's run happens on a pool thread.
        executor.execute(task);
    }
}
