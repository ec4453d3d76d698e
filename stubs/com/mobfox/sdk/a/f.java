// Stand-in for the Mobfox ad SDK's native ad content (obfuscated SDK; only what the ad library reads).
package com.mobfox.sdk.a;

public class f {

    private final String title;

    public f(String title) {
        this.title = title;
    }

    /** The ad's title. */
    public String a() {
        return title;
    }
}
