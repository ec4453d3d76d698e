/*
 * Starts an app wall from the nativesdk.ad.common library for the request's appId; it does not
 * load a displayable ad. loadAd stores the request and saves or removes the appId under the
 * preference key "dotc_source_id". It calls a_2 with the id only when the id is non-empty and then
 * calls a_2.a(context) in both cases. No load or error callback is made by any method shown here.
 */
package mobi.melvono.adlibrary.internal.ad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import mobi.melvono.adlibrary.internal.ad.AdClickListener;
import mobi.melvono.adlibrary.internal.ad.AdCloseListener;
import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig2;
import mobi.melvono.adlibrary.internal.util.PrefUtils;
import mobi.melvono.adlibrary.internal.util.Logger;
import nativesdk.ad.common.a_2;

public class AppWallAdapter extends AdAdapter {

    private AdConfig adConfig;
    private Context context;
    private AdContent adData;
    private AdConfig2 adRequest;
    private String sessionId;

    public AppWallAdapter(Context context, AdConfig adConfig) {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
    }

    @Override
    public void loadAd(int index, AdConfig2 adRequest) {
        Logger.debug(Logger.TAG, "Owner app wall start load Ad id:"+adConfig.id + " Ad name:"+adConfig.name);
        this.adRequest = adRequest;
        // The appId may be empty or null; loadAppWall treats both alike through TextUtils.isEmpty.
        String appId = this.adRequest.appId;
        loadAppWall(context,appId);
        // Runs after loadAppWall and runs even when the id was empty.
        initAppWallSdk();
    }

    private void loadAppWall(Context context,String sourceId) {
        // A non-empty id overwrites the saved "dotc_source_id" value, while an empty or null id
        // removes that key.
        if (!TextUtils.isEmpty(sourceId)) {
            Logger.debug(Logger.TAG, "App Wall appid 不为空 初始化 并 预加载广告墙");
            PrefUtils.putString(context, "dotc_source_id", sourceId);
        } else {
            Logger.debug(Logger.TAG, "App Wall appid 为空 加载之前的");
            PrefUtils.removeString(context, "dotc_source_id", sourceId);
        }

        // The a_2 calls with the id happen only for a non-empty id; otherwise only a log line is
        // written.
        if (!TextUtils.isEmpty(sourceId)) {
            Logger.debug(Logger.TAG, "App Wall 广告墙加载");
            a_2.a(context, sourceId, null);
            a_2.b(context.getApplicationContext());
        } else {
            Logger.debug(Logger.TAG, "App Wall 缺少 source id 不能加载广告墙");
        }
    }

    private void initAppWallSdk(){
        a_2.a(context);
    }


    @Override
    public View getView() {
        Logger.warn(Logger.TAG, "platform Owner appwall back data is null");
        return null;
    }

    @Override
    public AdContent getAdData() {
        return adData;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
    }

    @Override
    public void setCancelListener(AdCloseListener listener) {
    }



    @Override
    public void setAdClickListener(AdClickListener listener) {
        if(adData != null) {
            Logger.debug(Logger.TAG, "baidu adpter mNativeAd setmOnAdClickListener");
            adData.clickListener = listener;
        }
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
    }

    @Override
    public AdConfig2 getAdInfo() {
        return this.adRequest;
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void release(ViewGroup container) {
        return;
    }
}
