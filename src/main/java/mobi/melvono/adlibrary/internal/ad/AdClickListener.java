/*
 * Called when an ad is clicked; AdContent holds one as clickListener.
 */
package mobi.melvono.adlibrary.internal.ad;

public interface AdClickListener {
    void onAdClick();
}
