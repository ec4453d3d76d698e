// Stand-in for the Inneractive ads SDK: shows a loaded fullscreen ad. Its impression is told later
// on the main looper; the close and clicks come from the user, through the events listener.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;

    public void setEventsListener(InneractiveFullscreenAdEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    /** Shows the ad if this controller holds a loaded one. */
    public void show(Context context) {
        if (!hasAd() || eventsListener == null) {
            return;
        }
        final InneractiveAdSpot shown = spot;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                eventsListener.onAdImpression(shown);
            }
        });
    }
}
