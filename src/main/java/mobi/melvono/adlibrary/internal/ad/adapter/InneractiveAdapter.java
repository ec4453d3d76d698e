/*
 * Requests an Inneractive ad for one flow and reports the outcome to the inherited adLoadListener,
 * choosing the banner or fullscreen path by the flow's type. The banner path builds a sized
 * container, keeps its spot in a field and binds the ad into that container on success. The
 * fullscreen path uses a local spot and hands the listener an InterstitialAd wrapping that spot's
 * controller. The click and close listeners are read only when SDK events fire, so they can be set
 * before or after loadAd. release destroys only the banner spot.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import mobi.melvono.adlibrary.internal.ad.AdClickListener;
import mobi.melvono.adlibrary.internal.ad.AdCloseListener;
import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.AdError2;
import mobi.melvono.adlibrary.internal.ad.InterstitialAd;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.analytics.EventTracker;
import mobi.melvono.adlibrary.internal.util.DensityUtils;
import mobi.melvono.adlibrary.internal.util.Logger;

/**
 * Adapts Inneractive ad spots to AdAdapter for flows of type "banner" and "fullscreen". For any
 * other type, load requests nothing and never calls adLoadListener.
 */
public class InneractiveAdapter extends AdAdapter {

    private Context context;
    private AdConfig2 flow;
    private ViewGroup adView;
    private AdClickListener adClickListener;
    /**
     * Assigned as soon as a fullscreen request is sent, not when it fills, so it holds the wrapper
     * of the latest request whether or not that request succeeds.
     */
    private InterstitialAd fullscreenAd;
    private String sessionId;
    /**
     * Read at dismissal time, so the listener in place when the ad closes is the one called.
     */
    private AdCloseListener fullscreenListener;
    private AdConfig config;
    /**
     * Holds only the current banner spot. Fullscreen spots stay local to loadAd, so release never
     * reaches them.
     */
    private InneractiveAdSpot spot;

    /**
     * The config supplies the event name prefix, the id placed in load errors and the banner size
     * in dp.
     */
    public InneractiveAdapter(Context context, AdConfig config) {
        super(context);
        this.context = context;
        this.config = config;
    }


    @Override
    public void loadAd(final int index, final AdConfig2 findFlow) {
        this.flow = findFlow;
        Logger.log(Logger.TAG, "flow.type:" + findFlow.type  + "----flow.key:" + findFlow.key);
        // handleFlow runs before the type check with the same flow and index, so an override sees
        // every load first. In this class it does nothing.
        handleFlow(findFlow, index);

        if ("banner".equals(findFlow.type)) {
            // Event names are the config name plus a fixed suffix. For a config named "home" this
            // tracks "home_AD_INNERACTIVE_BANNER_REQUEST".
            EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_BANNER_REQUEST", "    Ad id:" + config.id + " sessionID:" + sessionId);
            // A new container is made on each banner load. It is sized from config.width and
            // config.height in dp, converted to pixels; at density 2.0, 320x50 dp becomes 640x100
            // px. The spot of an earlier banner load is released first.
            release(adView);
            adView = new LinearLayout(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, config.width), DensityUtils.dpToPx(context, config.height));
            adView.setLayoutParams(lp);
            // A fresh spot is created for each banner load and kept in the field, which is what
            // the identity check in the success callback compares against.
            spot = InneractiveAdSpotManager.get().createSpot();
            InneractiveAdViewUnitController bannerAdViewController = new InneractiveAdViewUnitController();
            // The view controller is added before the request, so on success
            // getSelectedUnitController can return it for binding.
            spot.addUnitController(bannerAdViewController);
            InneractiveAdRequest adRequest = new InneractiveAdRequest(findFlow.key);
            // bindRequest runs before the listener is set and the request is sent, so any changes
            // it makes to the request are in place when the request goes out.
            bindRequest(spot, adRequest);
            // The listener is attached before requestAd, so no result can arrive without a
            // handler.
            spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                    Logger.log(Logger.TAG,"InneractiveAdAdapter onInneractiveSuccessfulAdRequest") ;
                    EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_BANNER_FILLED", "");
                    // The field is replaced by a later load and cleared by release. A success from
                    // an older or released spot is then only logged, and adLoadListener is not
                    // called.
                    if (adSpot != spot) {
                        // Wrong spot
                        Logger.log(Logger.TAG,"Wrong Banner Spot: Received - " + adSpot + ", Actual - " + spot);
                    } else {
                        // This spot only ever had the view controller added, so the cast to it
                        // matches.
                        InneractiveAdViewUnitController adViewController = (InneractiveAdViewUnitController) spot.getSelectedUnitController();
                        // Bind to banner events listener
                        InneractiveAdViewEventsListener adEventsListener = new InneractiveAdViewEventsListener() {
                            @Override
                            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                                Logger.log(Logger.TAG,"InneractiveAdAdapter onAdImpression") ;
                                EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_BANNER_IMPRESSION", "");
                            }

                            @Override
                            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                                Logger.log(Logger.TAG,"InneractiveAdAdapter onAdClicked") ;
                                // A click is forwarded only if a listener was set. The click event
                                // is tracked either way.
                                if (adClickListener != null) {
                                    Logger.log(Logger.TAG,"InneractiveAdAdapter mOnAdClickListener == null") ;
                                    adClickListener.onAdClick();
                                }
                                EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_BANNER_CLICK", "");
                            }

                            @Override
                            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                                Logger.log(Logger.TAG,"InneractiveAdAdapter onAdWillCloseInternalBrowser") ;
                            }

                            @Override
                            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                                Logger.log(Logger.TAG,"InneractiveAdAdapter onAdWillOpenExternalApp") ;
                            }

                            @Override
                            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                                Logger.log(Logger.TAG,"InneractiveAdAdapter onAdExpanded") ;
                            }

                            @Override
                            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                                Logger.log(Logger.TAG,"InneractiveAdAdapter onAdResized") ;
                            }

                            @Override
                            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                                Logger.log(Logger.TAG,"InneractiveAdAdapter onAdCollapsed") ;
                            }
                        };
                        adViewController.setEventsListener(adEventsListener);
                        // The ad is bound into the same view that getView returns, and only then
                        // is adLoadListener told it has loaded.
                        adViewController.bindView(adView);
                        // Without a listener, a successful load completes with the ad bound but
                        // nobody notified.
                        if (adLoadListener != null) {
                            adLoadListener.onAdLoaded(InneractiveAdapter.this);
                        }
                    }
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    // Unlike the success path, failure does not check the spot's identity, so a
                    // failure from an older spot still reports an error. The SDK error code is
                    // only logged. The listener gets config.id with a fixed code.
                    EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_BANNER_FIALED", "");
                    Logger.log(Logger.TAG,"InneractiveAdAdapter Failed loading banner! with error: " + inneractiveErrorCode) ;
                    if (adLoadListener != null) {
                        AdError2 adError = new AdError2(config.id, "NETWORK_FAILD");
                        adLoadListener.onAdError(adError);
                    }
                }
            });
            // Results come back through the listener set above, not as a return value.
            spot.requestAd(adRequest);
        } else if ("fullscreen".equals(findFlow.type)) {
            EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_FULL_SCREEN_REQUEST", "");
            // This spot is local and never stored in the spot field, so a later banner load or
            // release leaves it alone.
            final InneractiveAdSpot fullscreenSpot = InneractiveAdSpotManager.get().createSpot();
            final InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();
            // Wraps the same controller that is added to the spot below, so the wrapper can show
            // the loaded ad.
            final InterstitialAd loadedAd = new InterstitialAd(context, fullscreenUnitController, config, index);
            InneractiveAdRequest adRequest = new InneractiveAdRequest(findFlow.key);
            // The order differs from the banner path: bindRequest runs before the controller is
            // added. Both run before requestAd.
            bindRequest(fullscreenSpot, adRequest);
            fullscreenSpot.addUnitController(fullscreenUnitController);
            fullscreenSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                    Logger.log(Logger.TAG,"InneractiveAdAdapter onInneractiveSuccessfulAdRequest") ;
                    EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_FULL_SCREEN_FILLDE", "");
                    // This local shadows the outer controller. It is the spot's selected
                    // controller, which is expected to be the one added above and wrapped by
                    // loadedAd.
                    InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) fullscreenSpot.getSelectedUnitController();

                    // Bind to common interstitial events
                    InneractiveFullscreenAdEventsListener interstitialEventsListener = new InneractiveFullscreenAdEventsListener() {
                        @Override
                        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                            Logger.log(Logger.TAG,"fullscreenUnitController onAdDismissed") ;
                            // A dismissal is forwarded only if a listener was set through
                            // setCancelListener.
                            if (fullscreenListener != null) {
                                fullscreenListener.onAdClosed();
                            }
                        }

                        @Override
                        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                            Logger.log(Logger.TAG,"fullscreenUnitController onAdImpression") ;
                            EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_FULL_SCREEN_SHOW", "");
                        }

                        @Override
                        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                            Logger.log(Logger.TAG,"fullscreenUnitController onAdClicked") ;
                            if (adClickListener != null) {
                                adClickListener.onAdClick();
                            }
                            EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_FULL_SCREEN_CLICK", "");
                        }

                        @Override
                        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                            Logger.log(Logger.TAG,"fullscreenUnitController onAdWillOpenExternalApp") ;
                        }

                        @Override
                        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                            Logger.log(Logger.TAG,"fullscreenUnitController onAdWillCloseInternalBrowser") ;
                        }
                    };
                    // The events listener is attached before onAdLoaded, so impressions, clicks
                    // and dismissals are captured from the moment the wrapper can show the ad.
                    fullscreenUnitController.setEventsListener(interstitialEventsListener);
                    if (adLoadListener != null) {
                        // The wrapper of this request, whenever the callback fires.
                        adLoadListener.onAdLoaded(loadedAd);
                    }

                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    EventTracker.getInstance(context).track(config.name + "_AD_INNERACTIVE_FULL_SCREEN_FAILED", "");
                    Logger.log(Logger.TAG,"InneractiveAdAdapter Failed loading interstitial! with error: " + inneractiveErrorCode) ;
                    if (adLoadListener != null) {
                        AdError2 adError = new AdError2(config.id, "NETWORK_FAILD");
                        adLoadListener.onAdError(adError);
                    }
                }
            });
            fullscreenSpot.requestAd(adRequest);
            // Assigned right after the request is sent, so it names this wrapper even before
            // either callback fires.
            fullscreenAd = loadedAd;
        } else if ("native".equals(findFlow.type)) {

        }

    }

    @Override
    public View getView() {
        // Returns the banner container made by the latest banner load. It is null until the first
        // one. A fullscreen load does not change it, and release does not clear it.
        return adView;
    }

    @Override
    public AdContent getAdData() {
        // No content object is offered for any flow type.
        return null;
    }

    @Override
    public void setCancelListener(AdCloseListener fullscreenListener) {
        // Only the fullscreen dismissal callback reads this listener. Banners never call it.
        this.fullscreenListener = fullscreenListener;
    }


    @Override
    public void setAdClickListener(AdClickListener onAdClickListener) {
        // Shared by the banner and fullscreen event listeners, which both call it on a click.
        this.adClickListener = onAdClickListener;
    }

    @Override
    public void setTouchListener(View.OnTouchListener onTouchListener) {
    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public AdConfig2 getAdInfo() {
        // Null until loadAd is first called, then the flow of the most recent call.
        return flow;
    }


    @Override
    public int getAdType() {
        // Returns 0 whether the last load was a banner or a fullscreen ad.
        return 0;
    }

    @Override
    public void release(ViewGroup view) {
        // Does nothing when either argument or the stored spot is null, so a repeated call, or the
        // call loadAd makes before the first banner load, has no effect.
        if(view != null && spot != null ) {
            InneractiveAdViewUnitController adViewController = (InneractiveAdViewUnitController) spot.getSelectedUnitController();
            if (adViewController != null) {
                // Unbinds the given view, which loadAd passes as the previous container, before
                // the spot is destroyed.
                adViewController.unbindView(view);
            }
            spot.destroy();
            // Clearing the field makes later success callbacks from the destroyed spot fail the
            // identity check in loadAd, so they are only logged.
            spot = null;
        }
     }

    // Hook for subclasses to customize the ad request before it is sent.
    protected void bindRequest(InneractiveAdSpot spot, InneractiveAdRequest request) {


    }

    /**
     * Receives each flow before loadAd branches on its type. Here only a banner branch exists, and
     * it is empty, so every type passes through unchanged.
     */
    public void handleFlow(AdConfig2 findFlow ,final int index  ){

        if ("banner".equals(findFlow.type)) {

        }
    }
}
