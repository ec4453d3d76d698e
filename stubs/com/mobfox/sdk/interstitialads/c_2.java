// Stand-in for the Mobfox ad SDK's interstitial listener (obfuscated SDK; names as the ad library calls them).
package com.mobfox.sdk.interstitialads;

public interface c_2 {

    /** Interstitial loaded. */
    void a(b_2 interstitial);

    /** Interstitial failed. */
    void a(b_2 interstitial, Exception exception);

    /** Interstitial closed. */
    void b(b_2 interstitial);

    /** Interstitial clicked. */
    void c(b_2 interstitial);

    /** Interstitial shown. */
    void d(b_2 interstitial);

    /** Interstitial finished. */
    void a();
}
