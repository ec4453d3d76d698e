// Stand-in for the Inneractive ads SDK: puts a loaded banner into a view (bindView) and takes it
// out again (unbindView).
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;
    private View adView;

    public void setEventsListener(InneractiveAdViewEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void bindView(ViewGroup parent) {
        if (!hasAd()) {
            return;
        }
        adView = new View(parent.getContext());
        parent.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void unbindView(ViewGroup parent) {
        if (adView != null && adView.getParent() == parent) {
            parent.removeView(adView);
            adView = null;
        }
    }
}
