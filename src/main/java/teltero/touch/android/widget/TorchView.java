/*
 * Draws a flashlight picture with a status LED and light beam, and hosts a switch button, an SOS
 * button, a battery gauge and a sliding battery cover as children. The view takes the torch
 * bitmap's size and places the children at fixed fractions of it. Button clicks drive the shared
 * FlashController and call setStatus. The status chooses the LED image and whether the beam is
 * drawn. During SOS the beam follows the controller's on and off callbacks through lightOn.
 * Battery cover events and switch-on events go to listeners set by the host.
 */
package teltero.touch.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import teltero.touch.android.R;
import teltero.touch.android.analytics.Analytics;
import teltero.touch.android.torch.FlashController;
import teltero.touch.android.util.TorchNotifier;

public class TorchView extends ViewGroup {
    // 0: off, 1: on, 2: SOS blinking
    private int status;

    private Bitmap torchBitmap;

    private Bitmap ledOnBitmap;
    private Bitmap ledOffBitmap;
    private Bitmap sosBitmap;

    private Paint paint;
    private TextPaint textPaint;
    private Rect rect = new Rect();

    private ImageView switchButton;
    private ImageView sosButton;
    private BatteryView batteryView;
    private BatteryCoverView batteryCoverView;
    private Bitmap lightBitmap;
    /**
     * Set by the flash callbacks and read only while the status is SOS, so the beam blinks with
     * the flash.
     */
    private boolean lightOn;

    public TorchView(Context context) {
        super(context);
        init();
    }

    public TorchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Resources resources = getResources();
        torchBitmap = BitmapFactory.decodeResource(resources, R.drawable.torch);
        ledOnBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_led_on);
        ledOffBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_led_off);
        sosBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_led_sos);
        lightBitmap = BitmapFactory.decodeResource(resources, R.drawable.light);
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // A ViewGroup skips onDraw by default; clearing the flag makes the torch drawing run.
        setWillNotDraw(false);
        createSwitchButton();
        createSosButton();
        batteryView = new BatteryView(getContext());
        // Children draw in the order they are added, so the cover, added after the gauge, draws
        // over it and hides it while closed.
        addView(batteryView);
        batteryCoverView = new BatteryCoverView(getContext());
        addView(batteryCoverView);
    }

    /**
     * Accepts any int, but onDraw throws for anything other than 0, 1 or 2. The switch shows its
     * on image only for 1 and the SOS button its active image only for 2.
     */
    public void setStatus(int status) {
        this.status = status;
        invalidate();
        if (status == 1) {
            switchButton.setImageResource(R.drawable.torch_switch_on);
        } else {
            switchButton.setImageResource(R.drawable.torch_switch_off);
        }
        if (status == 2) {
            sosButton.setImageResource(R.drawable.btn_sos_a);
        } else {
            sosButton.setImageResource(R.drawable.btn_sos);
        }
    }

    private void createSosButton() {
        sosButton = new ImageView(getContext());
        // With default wrap-content params, the 20dp padding enlarges the view around the image
        // and so its touchable area.
        int padding = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        sosButton.setPadding(padding, padding, padding, padding);
        sosButton.setImageResource(R.drawable.btn_sos);
        sosButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(sosButton);

        sosButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click during blinking stops it and shows off. Otherwise it registers the beam
                // listener and starts blinking only when the controller reports idle. Analytics is
                // recorded on every click.
                if (FlashController.getInstance().isBlinking()) {
                    setStatus(0);
                    FlashController.getInstance().halt();
                } else {
                    FlashController.getInstance().setListener(torchStateListener);
                    if (FlashController.getInstance().isIdle()) {
                        setStatus(2);
                        FlashController.getInstance().startBlinking();
                    }
                }
                Analytics.onSosClicked();
            }
        });
    }

    /**
     * Notified only when the switch turns the torch on, not for SOS.
     */
    FlashListener flashListener;
    /**
     * Registered by the SOS button and cleared when detached; each callback redraws so the beam
     * follows the flash.
     */
    private FlashController.FlashListener torchStateListener = new FlashController.FlashListener() {

        @Override
        public void onFlashOn() {
            lightOn = true;
            invalidate();
        }

        @Override
        public void onFlashOff() {
            lightOn = false;
            invalidate();
        }
    };

    private void createSwitchButton() {
        switchButton = new ImageView(getContext());
        int padding = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        switchButton.setPadding(padding, padding, padding, padding);
        switchButton.setImageResource(R.drawable.torch_switch_off);
        switchButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(switchButton);

        switchButton.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // Read before any halt, so the choice between on and off uses the state as it was
                // at the click.
                boolean currentStatus = FlashController.getInstance().isOn();
                if (FlashController.getInstance().isBlinking()) {
                    FlashController.getInstance().halt();
                }

                final TorchNotifier notifier = new TorchNotifier(getContext());
                if (currentStatus) {
                    // The display changes right away on the UI thread, while the controller call
                    // and notification run in an AsyncTask off the main thread.
                    setStatus(0);
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            FlashController.getInstance().turnOff();
                            notifier.showNotification();
                            return null;
                        }
                    }.execute(new Void[0]);
                } else {
                    // A click to turn on is ignored unless the controller is idle; analytics is
                    // then skipped too.
                    if (!FlashController.getInstance().isIdle()) {
                        return;
                    }
                    setStatus(1);
                    if (flashListener != null) {
                        flashListener.onFlash();
                    }
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            FlashController.getInstance().turnOn();
                            notifier.showNotification();
                            return null;
                        }
                    }.execute(new Void[0]);

                }
                Analytics.onSwitchClicked();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(torchBitmap);
        recycleBitmap(ledOnBitmap);
        recycleBitmap(ledOffBitmap);
        recycleBitmap(sosBitmap);
        // Clears the beam listener so the controller stops calling back into a detached view.
        FlashController.getInstance().setListener(null);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when the bounds change; since the size is fixed to the bitmap,
        // this mostly happens once.
        if (changed) {
            // center switch button.
            int switchX = (getMeasuredWidth() - switchButton.getMeasuredWidth()) / 2;
            // The button's centre sits at that fraction of the height, e.g. height 1000 puts it at
            // y 474.
            int switchY = (int) (getMeasuredHeight() * 0.47486034f) - switchButton.getMeasuredHeight() / 2;
            switchButton.layout(
                    switchX, switchY, switchX + switchButton.getMeasuredWidth(), switchY + switchButton.getMeasuredHeight());

            // center battery view.
            int batteryX = (getMeasuredWidth() - batteryView.getMeasuredWidth()) / 2;
            // The gauge sits on the bottom edge; the cover below uses the same placement so it
            // lies over the gauge.
            int batteryY = getMeasuredHeight() - batteryView.getMeasuredHeight();
            batteryView.layout(batteryX, batteryY,
                    batteryX + batteryView.getMeasuredWidth(), batteryY + batteryView.getMeasuredHeight());

            // center battery cover.
            int coverX = (getMeasuredWidth() - batteryCoverView.getMeasuredWidth()) / 2;
            int coverY = getMeasuredHeight() - batteryCoverView.getMeasuredHeight();
            batteryCoverView.layout(coverX, coverY,
                    coverX + batteryCoverView.getMeasuredWidth(), coverY + batteryCoverView.getMeasuredHeight());

            // center sos button.
            int sosX = (getMeasuredWidth() - sosButton.getMeasuredWidth()) / 2;
            int sosY = (int) (getMeasuredHeight() * 0.6378026f) - sosButton.getMeasuredHeight() / 2;
            sosButton.layout(sosX, sosY, sosX + sosButton.getMeasuredWidth(), sosY + sosButton.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to normal measuring if the torch image is missing.
        if (torchBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = torchBitmap.getWidth();
            int height = torchBitmap.getHeight();
            // The parent's specs are ignored; the view is always the torch bitmap's size.
            setMeasuredDimension(width, height);

            // measureChild turns these EXACTLY specs into AT_MOST for the wrap-content children,
            // so buttons wrap their image plus padding. The battery views use their own fixed
            // sizes.
            measureChild(switchButton, MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
            measureChild(batteryCoverView, MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
            measureChild(batteryView, MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
            measureChild(sosButton, MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: body, then beam, then LED; children draw afterwards on top of all three.
        canvas.drawBitmap(torchBitmap, 0, 0, paint);
        // The LED's top-left is at fixed fractions of the size, e.g. width 500 gives x 212.2.
        float statusX = 0.42443064f * getWidth();
        float statusY = 0.23836127f * getHeight();

        Bitmap statusBitmap = null;
        switch (status) {
            case 0:
                statusBitmap = ledOffBitmap;
                break;
            case 2:
                if (lightOn) {
                    drawLight(canvas);
                }
                statusBitmap = sosBitmap;
                break;

            case 1:
                drawLight(canvas);
                statusBitmap = ledOnBitmap;
                break;

            default:
                throw new IllegalStateException("The torch doesn't support this status:" + status);
        }
        canvas.drawBitmap(statusBitmap, statusX, statusY, paint);
        ((View) getParent()).invalidate();
    }

    private void drawLight(Canvas canvas) {
        // The centring uses int division before the float conversion, e.g. 501 - 100 = 401, halved
        // to 200.
        float lightX = (getWidth() - lightBitmap.getWidth()) / 2;
        // The beam's bottom edge sits at that fraction of the height, e.g. height 1000 and bitmap
        // height 100 give y 49.
        float lightY = (int) (0.14990687f * getHeight() - lightBitmap.getHeight());
        canvas.drawBitmap(lightBitmap, lightX, lightY, paint);
    }

    public void setOnBatteryCoverStateListener(BatteryCoverStateListener listener) {
        batteryCoverView.setCoverStateListener(listener);
    }

    /**
     * @return the battery cover is opened.
     */
    public boolean isBatteryCoverOpened() {
        // Any non-zero offset counts as opened, including a partial drag or an animation in
        // progress.
        return !(batteryCoverView.getScrollY() == 0);
    }

    public boolean isBatteryCoverScrolling() {
        return batteryCoverView.isScrolling();
    }

    public void closeBatteryCover() {
        // Animates back to 0 with no velocity, so the time is distance-based plus 150 ms, at most
        // 350 ms.
        batteryCoverView.resetPosition();
    }

    public BatteryView getBatteryView() {
        return batteryView;
    }

    /**
     * onCoverOpened fires on reaching the fully open offset; onCoverClosed fires on returning to
     * 0.
     */
    public interface BatteryCoverStateListener {
        void onCoverOpened();

        void onCoverClosed();
    }

    public interface FlashListener {
        void onFlash();
    }

    public void setFlashListener(FlashListener flashListener) {
        this.flashListener = flashListener;
    }
}
