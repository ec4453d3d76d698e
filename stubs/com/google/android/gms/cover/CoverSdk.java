// Stand-in for the cover ad SDK that the torch screen calls on resume and on back: ad services are
// not rebuilt here, so both calls only log.
package com.google.android.gms.cover;

import android.util.Log;

public class CoverSdk {
    private static final String TAG = "CoverSdk";

    /** Called when the torch screen is left with the back key. */
    public static void a() {
        Log.d(TAG, "a");
    }

    /** Called each time the torch screen resumes. */
    public static void c() {
        Log.d(TAG, "c");
    }
}
