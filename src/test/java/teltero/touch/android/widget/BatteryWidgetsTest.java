/*
 * Checks two battery widgets on their own: BatteryView's background chosen by charge level, and
 * BatteryCoverView snapping after a drag. batteryDrawable posts a sticky broadcast and then builds
 * a new BatteryView, so each view reads the level just sent. dragOpens lays out a cover at its
 * natural size, feeds it a down, a move and an up, runs computeScroll over simulated time and
 * reports whether the cover ended open.
 */
package teltero.touch.android.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teltero.touch.android.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int batteryDrawable(int level) {
        // Scale 100 makes the level a direct percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        return shadowOf(new BatteryView(app).getBackground()).getCreatedFromResId();
    }

    @Test
    public void batteryDrawableFollowsLevelBands() {
        // The bands are 67 and above high, 34 to 66 medium, and 33 and below low. Each edge is
        // checked on both sides.
        assertEquals(R.drawable.battery_high, batteryDrawable(67));
        assertEquals(R.drawable.battery_medium, batteryDrawable(66));
        assertEquals(R.drawable.battery_medium, batteryDrawable(34));
        assertEquals(R.drawable.battery_low, batteryDrawable(33));
    }

    /** Drags the cover down by dy (past the touch slop) over the given time, releases it and lets the scroll end. */
    private boolean dragOpens(float dy, long millis) {
        BatteryCoverView cover = new BatteryCoverView(app);
        // A spec of 0 is UNSPECIFIED in both directions, so the cover takes its own natural size.
        cover.measure(0, 0);
        cover.layout(0, 0, cover.getMeasuredWidth(), cover.getMeasuredHeight());
        long down = SystemClock.uptimeMillis();
        cover.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move and the up share one time offset, so the speed is dy over millis: a quarter
        // height in 30 ms is a fling, while the same distance in 3000 ms is slow.
        cover.onTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        cover.onTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        // 40 steps of 20 ms give 800 ms for the settling scroll to finish.
        for (int i = 0; i < 40; i++) {
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 20);
            cover.computeScroll();
        }
        // The cover must rest fully closed at 0 or fully open at minus its height, never in
        // between.
        assertTrue(cover.getScrollY() == 0 || cover.getScrollY() == -cover.getHeight());
        return cover.getScrollY() != 0;
    }

    @Test
    public void coverSnapsByPositionWhenSlowAndByDirectionWhenFlung() {
        // The drawable's intrinsic height sets the drag distances. A slow drag of half the height
        // opens the cover and a slow quarter does not, but a fast quarter opens it by direction.
        int height = new BatteryCoverView(app).getDrawable().getIntrinsicHeight();
        assertTrue(dragOpens(height * 0.5f, 3000));
        assertFalse(dragOpens(height * 0.25f, 3000));
        assertTrue(dragOpens(height * 0.25f, 30));
    }
}
