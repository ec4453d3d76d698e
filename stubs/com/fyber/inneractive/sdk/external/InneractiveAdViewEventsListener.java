// Stand-in for the Inneractive ads SDK: banner events.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {
    void onAdImpression(InneractiveAdSpot spot);
    void onAdClicked(InneractiveAdSpot spot);
    void onAdWillCloseInternalBrowser(InneractiveAdSpot spot);
    void onAdWillOpenExternalApp(InneractiveAdSpot spot);
    void onAdExpanded(InneractiveAdSpot spot);
    void onAdResized(InneractiveAdSpot spot);
    void onAdCollapsed(InneractiveAdSpot spot);
}
