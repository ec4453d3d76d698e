package mobi.melvono.adlibrary.internal.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public final class BannerUtils {

    private BannerUtils() {
    }

    /** Whether the screen is wide enough for a 320 dp banner. */
    public static boolean isAvailable(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density >= 320;
    }

    /** Sizes the banner view in dp; width 0 fills the parent, height 0 wraps the content. */
    public static void applyBannerSize(View banner, int width, int height) {
        int w = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : DensityUtils.dpToPx(banner.getContext(), width);
        int h = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtils.dpToPx(banner.getContext(), height);
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        banner.setLayoutParams(params);
    }
}
