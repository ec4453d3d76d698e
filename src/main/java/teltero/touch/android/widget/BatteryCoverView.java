/*
 * Shows a battery cover image that the user slides vertically to open or close. The only position
 * state is the vertical scroll offset: 0 means closed and minus the view height means open, with
 * the cover image moved down out of its bounds. While dragging, touch moves set the offset
 * directly. On release, animateScrollTo starts a Scroller, and computeScroll advances it frame by
 * frame. onScrollChanged tells the listener when either end is reached, and a tap that never
 * passes the touch slop opens the cover fully.
 */
package teltero.touch.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import teltero.touch.android.R;
import teltero.touch.android.util.TorchLog;

class BatteryCoverView extends ImageView {
    private float touchSlop;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Fraction of a pixel left from the last move, carried into the next delta so slow drags don't
     * lose movement.
     */
    private float scrollRemainder;
    private float downX;
    private float downY;
    private Scroller scroller;
    /**
     * Velocity scale for animation length: 2500dp in pixels, e.g. 5000 px at density 2.
     */
    private float flingDistance;
    private float velocityFactor;
    /**
     * Equals the bitmap height, which onMeasure also makes the view height, so a full open or
     * close gives a base of 100 ms.
     */
    private int scrollRange;
    private VelocityTracker velocityTracker;
    private float maxFlingVelocity;
    private TorchView.BatteryCoverStateListener coverStateListener;
    private boolean dragging = false;
    private int bitmapWidth;
    private int bitmapHeight;

    public BatteryCoverView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_cover);
        setScaleType(ScaleType.CENTER);
        setImageBitmap(bitmap);

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        flingDistance = 2500 * getResources().getDisplayMetrics().density;
        velocityFactor = .4f;
        scrollRange = bitmapHeight;
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and forces the view to the bitmap's size; OR-ing works
        // because the size fits below the mode bits.
        super.onMeasure(MeasureSpec.EXACTLY | bitmapWidth, MeasureSpec.EXACTLY | bitmapHeight);
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; invalidate requests another frame until the Scroller finishes.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Created on the first event and recycled on up or cancel, so each gesture starts with a
        // new tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Returning false while the cover is not closed means this view gets no more
                // events for the gesture, so a drag can only start from the closed position.
                if (getScrollY() != 0) {
                    return false;
                }

                lastTouchY = event.getY();
                lastTouchX = event.getX();
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                // Pressed image shown for the whole touch; up or cancel restores the normal one.
                setImageResource(R.drawable.battery_cover_a);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.battery_cover);
                if (!dragging) {
                    // A tap without dragging opens the cover fully; a cancelled touch leaves it.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        animateScrollTo(0, -getHeight(), 0);
                    }
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    break;
                }
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                int velocityY = (int) velocityTracker.getYVelocity();
                TorchLog.log(velocityY);
                // A slow release settles by position, e.g. height 200 and scrollY -80 gives 0.4 >
                // 0.3, so it opens. A faster release settles by direction: positive velocity
                // (finger moving down) opens, negative closes.
                if (Math.abs(velocityY) < 200) {
                    float pos = 1f * Math.abs(getScrollY()) / getHeight();
                    if (pos > .3f) {
                        animateScrollTo(0, -getHeight(), velocityY);
                    } else {
                        animateScrollTo(0, 0, velocityY);
                    }
                } else {
                    if (velocityY > 0) {
                        animateScrollTo(0, -getHeight(), velocityY);
                    } else {
                        animateScrollTo(0, 0, velocityY);
                    }
                }
                velocityTracker.recycle();
                this.velocityTracker = null;

                break;

            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float xDiff = Math.abs(event.getX() - downX);
                    float yDiff = Math.abs(event.getY() - downY);
                    if (xDiff > touchSlop || yDiff > touchSlop) {
                        dragging = true;
                    }
                }

                if (dragging) {
                    // Finger movement down gives a negative delta. The clamps keep scrollY inside
                    // [-height, 0].
                    // The fraction of a pixel that scrollBy could not take is kept for the next move.
                    float delta = lastTouchY - event.getY() + scrollRemainder;
                    if (getScrollY() + delta > 0) {
                        delta = -getScrollY();
                    } else if (getScrollY() + delta < -getHeight()) {
                        delta = -getScrollY() - getHeight();
                    }

                    // The cast truncates toward zero, e.g. delta -3.7 scrolls -3 and keeps -0.7.
                    int scrollStep = (int) delta;
                    scrollRemainder = delta - scrollStep;
                    scrollBy(0, scrollStep);
                }
                // Updated before dragging starts too, so the first drag step is measured from the
                // previous move and the slop distance never causes a jump.
                lastTouchY = event.getY();
                break;

        }

        return true;
    }

    public void resetPosition() {
        animateScrollTo(0, 0, 0);
    }

    /**
     * Duration is the distance fraction times 100 ms, plus a velocity term or a flat 150 ms,
     * capped at 350. Example: scrollRange 200, dy -200, velocity 2500, flingDistance 5000 gives
     * 100 + 100/0.5*0.4 = 180 ms; zero velocity gives 250 ms. Only y ever changes, since x is
     * always 0.
     */
    void animateScrollTo(int x, int y, int velocity) {
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // Already at the target: no animation is started and no listener fires.
        if (dx == 0 && dy == 0) {
            return;
        }
        int duration = (int) ((float) Math.abs(dy) / scrollRange * 100f);
        int absVelocity = Math.abs(velocity);
        TorchLog.log("velocity:" + absVelocity + " " + duration);
        if (absVelocity > 0) {
            duration += (duration / (absVelocity / flingDistance)) * velocityFactor;
        } else {
            duration += 150;
        }

        duration = Math.min(duration, 350);
        TorchLog.log(sx + " " + sy + " " + dx + " " + dy + " " + duration);
        scroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires for both drags and animations, but only when an end is first reached. Exact
        // equality works because drags are clamped and animations end exactly on the target.
        if (t == -getHeight() && oldt != -getHeight()) {
            // opened
            if (coverStateListener != null) {
                coverStateListener.onCoverOpened();
            }
        } else if (t == 0 && oldt != 0) {
            // closed
            if (coverStateListener != null) {
                coverStateListener.onCoverClosed();
            }
        }
    }

    void setCoverStateListener(TorchView.BatteryCoverStateListener coverStateListener) {
        this.coverStateListener = coverStateListener;
    }

    /**
     * True only while an animation runs, not during a finger drag.
     */
    boolean isScrolling() {
        return !scroller.isFinished();
    }
}
