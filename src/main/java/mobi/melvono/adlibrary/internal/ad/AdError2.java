/*
 * A failed ad load as public fields: ad id, code and message; the two-argument constructor leaves
 * message null.
 */
package mobi.melvono.adlibrary.internal.ad;

public class AdError2 {
    public String adId;
    public String code;
    public String message;

    public AdError2() {
    }

    public AdError2(String adId, String code) {
        this.adId = adId;
        this.code = code;
    }

    public AdError2(String adId, String code, String message) {
        this(adId, code);
        this.message = message;
    }
}
