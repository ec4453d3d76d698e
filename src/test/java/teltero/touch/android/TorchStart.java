/*
 * Launches TelteRoActivity the way a launcher would and dumps its visible view tree to standard
 * output, asserting nothing. print walks the tree depth first from R.id.content, adding two spaces
 * of indent per level. For each view it writes the class, id name, size, position, any text and
 * the drawable resource it came from.
 */
package teltero.touch.android;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import teltero.touch.android.torch.TelteRoActivity;

/**
 * Starts the torch app in its host, Robolectric, as a device's launcher does (with the battery's
 * sticky broadcast a device sends), and prints what the screen holds.
 * Run: mvn -q test -Dtest=TorchStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TorchStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky and sent before the activity is built, so anything registering
        // for battery changes at startup receives level 80 of scale 100 at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TelteRoActivity activity = Robolectric.buildActivity(TelteRoActivity.class, launch).setup().get();
        print(activity.getWindow().getDecorView().findViewById(R.id.content), "");
    }

    private void print(View view, String indent) {
        // A view that is invisible or gone is dropped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are named, so a view without an id (View.NO_ID is -1) gets no "#name"
        // part.
        String line = indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                + " " + view.getWidth() + "x" + view.getHeight() + " at " + view.getLeft() + "," + view.getTop();
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // An ImageView's own drawable takes precedence over any background. The result is 0 when
        // neither exists or when Robolectric recorded no source resource, and then no "@drawable/"
        // part is printed.
        int image = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()
                : view.getBackground() != null ? Shadows.shadowOf(view.getBackground()).getCreatedFromResId() : 0;
        if (image > 0) {
            line += " @drawable/" + view.getResources().getResourceEntryName(image);
        }
        System.out.println(line);
        // Children are printed in index order, each one level deeper.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
