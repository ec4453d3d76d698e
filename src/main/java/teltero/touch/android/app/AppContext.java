package teltero.touch.android.app;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest; keeps the application context for code that has
 * no other context at hand.
 */
public class AppContext extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
