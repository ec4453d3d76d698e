/*
 * A guide ad once loaded: the ApkAdInfo offer plus the slot, index and session id fixed at
 * construction; only status changes afterward.
 */
package mobi.melvono.adlibrary.internal.ad.data;

import mobi.melvono.adlibrary.internal.ad.AdContent;
import mobi.melvono.adlibrary.internal.ad.config.AdConfig;
import mobi.melvono.adlibrary.internal.ad.config.model.ApkAdInfo;

/** A loaded guide ad: its offer, slot, index, session and status (13 bottom, 14 guide flow). */
public class AdItem extends AdContent {

    private final ApkAdInfo apkAdInfo;
    public final AdConfig config;
    public final int index;
    public final String sessionId;
    /**
     * Stays 0 until setStatus is called.
     */
    private int status;

    public AdItem(ApkAdInfo apkAdInfo, AdConfig config, int index, String sessionId) {
        this.apkAdInfo = apkAdInfo;
        this.config = config;
        this.index = index;
        this.sessionId = sessionId;
    }

    public ApkAdInfo getApkAdInfo() {
        return apkAdInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
