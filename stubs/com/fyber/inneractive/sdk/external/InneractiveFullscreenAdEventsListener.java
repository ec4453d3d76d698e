// Stand-in for the Inneractive ads SDK: fullscreen ad events.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListener {
    void onAdDismissed(InneractiveAdSpot spot);
    void onAdImpression(InneractiveAdSpot spot);
    void onAdClicked(InneractiveAdSpot spot);
    void onAdWillOpenExternalApp(InneractiveAdSpot spot);
    void onAdWillCloseInternalBrowser(InneractiveAdSpot spot);
}
