// Stand-in for the Inneractive ads SDK: an ad spot. A request with an empty or missing spot id
// fails; any other loads. The answer comes later on the main looper; a destroyed spot answers not.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InneractiveAdSpot {

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);
        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController controller;
    private InneractiveUnitController selected;
    private RequestListener requestListener;
    private boolean destroyed;

    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void requestAd(final InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (destroyed || requestListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(request.spotId) || controller == null) {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.INVALID_INPUT);
                } else {
                    selected = controller;
                    requestListener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                }
            }
        });
    }

    /** The controller that holds the loaded ad; null before a load and after destroy. */
    public InneractiveUnitController getSelectedUnitController() {
        return selected;
    }

    public void destroy() {
        destroyed = true;
        selected = null;
    }
}
