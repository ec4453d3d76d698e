package mobi.melvono.adlibrary;

import android.app.Activity;
import android.content.Context;

/**
 * The ad library's entry: the caller initialises it once with init, before making adapters.
 */
public class AdSdk {

    private static AdSdk instance;

    private Context context;
    private Activity activity;
    private String appId;

    /** The context may be an Activity; SDKs that need one get it through getActivity. */
    public static synchronized void init(Context context, String appId) {
        AdSdk sdk = new AdSdk();
        sdk.context = context.getApplicationContext();
        sdk.activity = context instanceof Activity ? (Activity) context : null;
        sdk.appId = appId;
        instance = sdk;
    }

    /** Null until init has run. */
    public static synchronized AdSdk getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }
}
