// Stand-in for the Mobfox ad SDK's banner listener (obfuscated SDK; names as the ad library calls them).
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface b_2 {

    /** Banner loaded. */
    void a(View view);

    /** Banner failed. */
    void a(View view, Exception exception);

    /** Banner closed. */
    void b(View view);

    /** Banner finished. */
    void a();

    /** Banner clicked. */
    void c(View view);

    /** No fill. */
    void d(View view);
}
