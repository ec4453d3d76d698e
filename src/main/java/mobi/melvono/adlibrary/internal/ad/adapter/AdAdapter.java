/*
 * Abstract base that network adapters extend. It holds the context and the load listener. It
 * declares loading, view and listener access, release, and identity queries that the caller uses
 * once a load has answered.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import mobi.melvono.adlibrary.internal.ad.AdClickListener;
import mobi.melvono.adlibrary.internal.ad.AdCloseListener;
import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.ad.listener.AdLoadListener;

/**
 * One ad network behind one face: loadAd asks the network, the answer goes to adLoadListener.
 */
public abstract class AdAdapter {

    protected Context context;
    /**
     * Null until setAdLoadListener runs.
     */
    protected AdLoadListener adLoadListener;

    public AdAdapter(Context context) {
        this.context = context;
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public abstract void loadAd(int index, AdConfig2 adRequest);

    public abstract View getView();

    public abstract AdContent getAdData();

    public abstract void setCancelListener(AdCloseListener listener);

    public abstract void setAdClickListener(AdClickListener listener);

    public abstract void setTouchListener(View.OnTouchListener listener);

    public abstract void setClickListener(View.OnClickListener listener);

    public abstract void release(ViewGroup container);

    public abstract String getSessionId();

    public abstract AdConfig2 getAdInfo();

    public abstract int getAdType();
}
