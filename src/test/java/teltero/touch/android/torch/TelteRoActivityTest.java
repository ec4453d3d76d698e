/*
 * Exercises TelteRoActivity end to end under Robolectric: the torch switch, SOS, the battery cover
 * and its menu, notification and open-time settings, rating, feedback and back-key handling. setUp
 * clears FlashController's singleton and makes paused AsyncTasks run inline. start posts a sticky
 * battery broadcast before building the activity. TorchView is reached by child index (0 switch, 1
 * SOS, 3 cover), and state is read through the "settings" preferences, Robolectric shadows and
 * reflection on private fields. The settle, touch, tapCover and back helpers emulate frames,
 * touches and the back key.
 */
package teltero.touch.android.torch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import feedback.FeedbackServer;
import teltero.touch.android.R;
import teltero.touch.android.widget.CheckedImageView;
import teltero.touch.android.widget.TorchView;

@RunWith(RobolectricTestRunner.class)
public class TelteRoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<TelteRoActivity> controller;
    private TelteRoActivity activity;
    private TorchView torch;

    @Before
    public void setUp() throws Exception {
        Field instance = FlashController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton gives each test a fresh FlashController, so no camera or blink
        // state carries over from an earlier test.
        instance.set(null, null);
        // AsyncTask background work runs on the calling thread; anything it posts back still needs
        // the main looper idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        // Level 80 of 100 is what makes the battery view show battery_high, as the first test
        // asserts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        controller = Robolectric.buildActivity(TelteRoActivity.class).setup();
        activity = controller.get();
        torch = activity.findViewById(R.id.torch);
    }

    private SharedPreferences settings() {
        // This is the preferences file the activity writes, holding keys such as
        // "is_notification_on" and "app_rate_last_reject_time".
        return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private Camera camera() throws Exception {
        Field field = FlashController.class.getDeclaredField("camera");
        field.setAccessible(true);
        // Reads the controller's private camera, which is null once the camera has been released.
        return (Camera) field.get(FlashController.getInstance());
    }

    /** Lets the cover's scroll run to its end, as the frames of a device would. */
    private void settle() {
        // 40 steps of 20 ms give 800 ms of simulated time. The wall clock is advanced so the
        // cover's computeScroll sees time pass, and the main looper is idled for the same 20 ms.
        for (int i = 0; i < 40; i++) {
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 20);
            torch.getChildAt(3).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // One single-pointer event at x = 10 and the given y, with its down time equal to its
        // event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private void tapCover() {
        // A down and an up at the same point count as a tap on the cover, not a drag.
        touch(torch.getChildAt(3), MotionEvent.ACTION_DOWN, 10);
        touch(torch.getChildAt(3), MotionEvent.ACTION_UP, 10);
        settle();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void launchShowsTorchAndHoldsWakeLockWhileResumed() {
        start();
        // Four children are expected: 0 is the switch, 1 is SOS and 3 is the cover.
        assertEquals(4, torch.getChildCount());
        assertEquals(R.drawable.torch_switch_off, imageOf(torch.getChildAt(0)));
        assertEquals(R.drawable.btn_sos, imageOf(torch.getChildAt(1)));
        assertEquals(R.drawable.battery_high, shadowOf(torch.getBatteryView().getBackground()).getCreatedFromResId());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A user agent string is stored and "active" is logged under the AnalyticsSdk tag during
        // the first launch.
        assertNotNull(settings().getString("user_agent", null));
        assertTrue(ShadowLog.getLogsForTag("AnalyticsSdk").stream().anyMatch(l -> l.msg.equals("active")));
        controller.pause();
        // The wake lock is held only while the activity is resumed; pause releases it.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void switchTurnsTorchOnAndOff() throws Exception {
        start();
        torch.getChildAt(0).performClick();
        assertTrue(FlashController.getInstance().isOn());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.torch_switch_on, imageOf(torch.getChildAt(0)));
        torch.getChildAt(0).performClick();
        assertFalse(FlashController.getInstance().isOn());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.torch_switch_off, imageOf(torch.getChildAt(0)));
    }

    @Test
    public void sosBlinksUntilPressedAgain() throws Exception {
        start();
        View sos = torch.getChildAt(1);
        sos.performClick();
        assertTrue(FlashController.getInstance().isBlinking());
        assertEquals(R.drawable.btn_sos_a, imageOf(sos));
        Field lightOn = TorchView.class.getDeclaredField("lightOn");
        lightOn.setAccessible(true);
        boolean sawOn = false, sawOffAfterOn = false;
        // For 1.5 s of real time, the main looper is idled every 20 ms and TorchView's private
        // lightOn is sampled. The test passes only if it saw the light on and later off, so the
        // view follows the blink.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            sawOn |= lightOn.getBoolean(torch);
            sawOffAfterOn |= sawOn && !lightOn.getBoolean(torch);
        }
        assertTrue(sawOn && sawOffAfterOn);
        sos.performClick();
        assertFalse(FlashController.getInstance().isBlinking());
        assertEquals(R.drawable.btn_sos, imageOf(sos));
        // Waits up to 2 s for the controller to go idle, so a pulse still in progress can end
        // before the flash is checked off.
        for (long end = System.currentTimeMillis() + 2000; !FlashController.getInstance().isIdle()
                && System.currentTimeMillis() < end; Thread.sleep(20)) { }
        assertFalse(FlashController.getInstance().isOn());
    }

    @Test
    public void coverOpensOnTapAndClosesOnTouchBelowMenu() {
        start();
        tapCover();
        assertTrue(torch.isBatteryCoverOpened());
        assertEquals(View.VISIBLE, view(R.id.menu_view).getVisibility());
        View detector = view(R.id.touch_detect_view);
        // A touch 5 px below the menu's height lands on the detector outside the menu, and that
        // closes the cover and hides the menu.
        touch(detector, MotionEvent.ACTION_DOWN, view(R.id.menu_view).getHeight() + 5);
        settle();
        assertFalse(torch.isBatteryCoverOpened());
        assertEquals(View.GONE, view(R.id.menu_view).getVisibility());
    }

    @Test
    public void notificationSettingShowsStoresAndTogglesTorch() throws Exception {
        start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        view(R.id.toggle_notification).performClick();
        assertTrue(settings().getBoolean("is_notification_on", false));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Sending the notification's content intent turns the torch on once the main looper
        // delivers it, and the switch image follows.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FlashController.getInstance().isOn());
        assertEquals(R.drawable.torch_switch_on, imageOf(torch.getChildAt(0)));
        view(R.id.toggle_notification).performClick();
        assertFalse(settings().getBoolean("is_notification_on", true));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void storedNotificationSettingIsRestoredAtStart() {
        // commit writes synchronously, so the value is in place when the activity reads it at
        // creation.
        settings().edit().putBoolean("is_notification_on", true).commit();
        start();
        assertTrue(((CheckedImageView) view(R.id.toggle_notification)).isChecked());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void flashWhenOpenTurnsTorchOnAtResume() {
        start();
        view(R.id.toggle_flash_when_open).performClick();
        assertTrue(settings().getBoolean("is_flash_when_open", false));
        // The pause and resume cycle matters because the flag takes effect at resume.
        controller.pause().resume();
        assertTrue(FlashController.getInstance().isOn());
        assertEquals(R.drawable.torch_switch_on, imageOf(torch.getChildAt(0)));
    }

    @Test
    public void rateOpensMarketOrWebPage() {
        start();
        // With checkActivities on, starting an intent that nothing resolves fails. Registering
        // only the web intent first forces the web page; once the market intent also resolves, it
        // is the one started.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=teltero.touch.android"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        view(R.id.btn_rate).performClick();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=teltero.touch.android"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        view(R.id.btn_rate).performClick();
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void rateDialogShowsAfterCoverCloseOncePerWeekUntilRated() {
        start();
        tapCover();
        back();
        // The first cover close after launch shows the rate dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        tapCover();
        back();
        // Within the week, closing the cover again shows no new dialog, so the latest dialog is
        // still the same object.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, just over the week the dialog waits.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        settings().edit().putLong("app_rate_last_reject_time", eightDaysAgo).commit();
        tapCover();
        back();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting sets "is_app_rate". After that, no dialog appears even when the last reject
        // time is eight days old.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings().getBoolean("is_app_rate", false));
        settings().edit().putLong("app_rate_last_reject_time", eightDaysAgo).commit();
        tapCover();
        back();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        Path store = Files.createTempFile("feedback", ".jsonl");
        // The server writes each feedback it receives as one JSON line in the store file.
        FeedbackServer server = new FeedbackServer(8731, store);
        server.start();
        try {
            start();
            tapCover();
            view(R.id.btn_feedback).performClick();
            settle();
            assertEquals(View.VISIBLE, view(R.id.root_feedback).getVisibility());
            EditText content = (EditText) view(R.id.edit_content);
            // Content of spaces only sends nothing, so the store stays empty.
            content.setText("   ");
            view(R.id.btn_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, Files.size(store));
            content.setText("Bright enough");
            // The counter shows 13 of 500 because "Bright enough" has 13 characters.
            assertEquals("13/500", ((TextView) view(R.id.text_size)).getText().toString());
            view(R.id.btn_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("{\"feedback\":{\"email\":\"anonymous@feedback.example\",\"content\":\"Bright enough\"}}",
                    Files.readAllLines(store).get(0));
            assertEquals(app.getString(R.string.feedback_sucess), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(R.id.root_feedback).getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * No server is started here, so the submitted feedback gets a failed answer.
     */
    private void startAndSubmitFeedback() {
        start();
        tapCover();
        view(R.id.btn_feedback).performClick();
        settle();
        ((EditText) view(R.id.edit_content)).setText("Bright enough");
        view(R.id.btn_submit).performClick();
    }

    @Test
    public void feedbackFailsWhenNoServerAnswers() {
        startAndSubmitFeedback();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        // On failure the form stays open, so the text can be sent again.
        assertEquals(View.VISIBLE, view(R.id.root_feedback).getVisibility());
    }

    @Test
    public void feedbackAnswerAfterTheScreenIsGoneIsStillToasted() {
        startAndSubmitFeedback();
        // The screen is destroyed before the answer is processed, and the failure toast must still
        // appear.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyOpensPolicyPage() {
        start();
        view(R.id.btn_google_privacy).performClick();
        assertEquals("https://privacy-policy.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesCoverThenFeedbackFormThenLeaves() {
        start();
        tapCover();
        view(R.id.btn_feedback).performClick();
        settle();
        tapCover();
        back();
        assertFalse(torch.isBatteryCoverOpened());
        assertFalse(activity.isFinishing());
        back();
        assertEquals(View.GONE, view(R.id.root_feedback).getVisibility());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keysReachTheFragmentAfterRecreation() {
        start();
        // After recreation, the activity and torch are read again from the new instance. Back must
        // still close the cover there, so key events reach the new screen's handling.
        controller.recreate();
        activity = controller.get();
        torch = activity.findViewById(R.id.torch);
        tapCover();
        back();
        assertFalse(torch.isBatteryCoverOpened());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingTurnsTorchOffStopsSosAndReleasesCamera() throws Exception {
        start();
        // The torch is turned on and then SOS started. Pause must undo both, release that same
        // camera and leave the camera field null.
        torch.getChildAt(0).performClick();
        Camera camera = camera();
        torch.getChildAt(1).performClick();
        controller.pause();
        assertFalse(FlashController.getInstance().isOn());
        assertFalse(FlashController.getInstance().isBlinking());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(camera());
    }
}
