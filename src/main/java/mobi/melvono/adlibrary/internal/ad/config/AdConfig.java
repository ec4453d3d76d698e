package mobi.melvono.adlibrary.internal.ad.config;

/** One ad slot of the app: its id, name and size in dp (0: not set). */
public class AdConfig {
    public String id;
    public String name;
    public int width;
    public int height;
}
