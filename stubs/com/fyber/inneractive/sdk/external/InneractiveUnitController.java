// Stand-in for the Inneractive ads SDK: what the banner and fullscreen unit controllers share.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    InneractiveAdSpot spot;

    /** True while this controller holds the loaded ad of a live spot. */
    boolean hasAd() {
        return spot != null && spot.getSelectedUnitController() == this;
    }
}
