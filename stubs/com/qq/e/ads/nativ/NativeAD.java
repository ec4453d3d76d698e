// Stand-in for the Tencent ad SDK's native ad loader (only the members the ad library calls).
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {

    public interface NativeAdListener {

        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef nativeADDataRef);

        void onADError(NativeADDataRef nativeADDataRef, AdError adError);
    }

    private final Activity activity;
    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** Loads count native ads; the answer comes later on the main looper. */
    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty() || count <= 0) {
                    listener.onNoAD(new AdError(4001, "missing app id or placement"));
                    return;
                }
                // The real SDK fetches ads from its server; here count blank items are built with
                // no request.
                List<NativeADDataRef> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(new NativeADDataRef());
                }
                listener.onADLoaded(list);
            }
        });
    }
}
