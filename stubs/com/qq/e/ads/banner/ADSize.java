// Stand-in for the Tencent ad SDK's banner size (only the value the ad library uses).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
