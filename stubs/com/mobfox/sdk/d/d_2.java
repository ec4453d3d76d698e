// Stand-in for the Mobfox ad SDK's native ad item (obfuscated SDK; only the members the ad library calls).
package com.mobfox.sdk.d;

import android.content.Context;

public class d_2 {

    private boolean impressed;

    d_2() {
    }

    /** Reports the impression of this item (the stand-in only notes it). */
    public void a(Context context) {
        impressed = true;
    }
}
