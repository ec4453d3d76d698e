package mobi.melvono.adlibrary.internal.ad;

/**
 * A loaded ad handed to the caller; the listeners the caller sets on it.
 */
public class AdContent {
    public AdClickListener clickListener;
    public AdCloseListener closeListener;
}
