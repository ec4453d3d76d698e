// Stand-in for the Mobfox ad SDK's native ad listener (obfuscated SDK; names as the ad library calls them).
package com.mobfox.sdk.d;

public interface f {

    /** Native ad ready. */
    void a(c_2 loader, com.mobfox.sdk.a.f content, d_2 item);

    /** Native ad clicked. */
    void a(d_2 item);

    /** Native ad failed. */
    void a(Exception exception);
}
