/*
 * Turns an image view into a checkable toggle: each click flips the checked flag, then calls any
 * listener set by the caller. The checked flag is exposed as state_checked, so state-list
 * drawables can change the image.
 */
package teltero.touch.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageView extends ImageView implements View.OnClickListener, Checkable {
    private static final int CHECKED_SET[] = {
            android.R.attr.state_checked
    };
    private boolean checked;
    private OnClickListener clickListener;

    public CheckedImageView(Context context) {
        super(context);

        setClickable(true);
        // Registered through super so the overridden setOnClickListener below cannot replace this
        // internal handler.
        super.setOnClickListener(this);
    }

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the caller's listener instead of replacing the internal one, so clicks always
        // toggle first.
        clickListener = l;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // Rebuilds the drawable state through onCreateDrawableState, which adds state_checked
            // when checked.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so state_checked can be merged into the returned array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_SET);
        }
        return drawableState;
    }

    @Override
    public void onClick(View v) {
        toggle();
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
