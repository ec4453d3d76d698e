/*
 * Draws a battery gauge whose height and colour come from the charge level, read once in the
 * constructor and never refreshed. The width is fixed at 104.5dp and the height is 70dp scaled by
 * that fraction. The background drawable is picked by thirds of the level.
 */
package teltero.touch.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;

import teltero.touch.android.R;
import teltero.touch.android.app.AppContext;

public class BatteryView extends View {
    private float batteryLevel;
    private int batteryWidth;
    private int batteryHeight;

    public BatteryView(Context context) {
        super(context);
        // Adding 0.5 before the cast rounds the dp size to the nearest pixel.
        batteryWidth = (int) (104.5f * getResources().getDisplayMetrics().density + 0.5f);
        batteryHeight = (int) (70 * getResources().getDisplayMetrics().density + 0.5f);

        batteryLevel = getBatteryLevel();
        if (batteryLevel > 0.666f) {
            setBackgroundResource(R.drawable.battery_high);
        } else if (batteryLevel > 0.333f && batteryLevel <= 0.666f) {
            setBackgroundResource(R.drawable.battery_medium);
        } else {
            setBackgroundResource(R.drawable.battery_low);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the full height is 140 px; level 0.45 gives 63 px.
        super.onMeasure(MeasureSpec.EXACTLY | batteryWidth, MeasureSpec.EXACTLY | (int) (batteryHeight * batteryLevel));
    }

    private float getBatteryLevel() {
        // Half charge is used in the layout editor or when either extra is missing.
        float percent = .5f;
        // An initial sticky broadcast returns battery information.
        if (!isInEditMode()) {
            Context context = AppContext.getContext();
            // A null receiver registers nothing and just returns the current sticky intent. Level
            // 45 with scale 100 gives 0.45.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                percent = level / (float) scale;
            }
        }
        return percent;
    }
}
