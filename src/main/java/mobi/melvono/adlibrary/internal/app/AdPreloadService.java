package mobi.melvono.adlibrary.internal.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The library's service, the target of the guide-ad download notification. */
public class AdPreloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
