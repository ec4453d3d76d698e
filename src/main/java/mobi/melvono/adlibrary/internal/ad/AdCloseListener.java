/*
 * Called when an ad is closed; InterstitialAd.close invokes the one AdContent holds.
 */
package mobi.melvono.adlibrary.internal.ad;

public interface AdCloseListener {
    void onAdClosed();
}
