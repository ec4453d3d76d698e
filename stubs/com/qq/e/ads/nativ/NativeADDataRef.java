// Stand-in for the Tencent ad SDK's native ad item (the ad library reads none of its members).
package com.qq.e.ads.nativ;

public class NativeADDataRef {

    NativeADDataRef() {
    }
}
