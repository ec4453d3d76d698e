/*
 * Checks FlashController's SOS timing and its shutdown against a live blink thread. Each test
 * first clears the private static instance field by reflection, so getInstance builds a fresh
 * controller instead of reusing one left by another test.
 */
package teltero.touch.android.torch;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashControllerTest {

    @Test
    public void sosBlinksThreeShortThreeLongThreeShort() throws Exception {
        Field instance = FlashController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FlashController flash = FlashController.getInstance();
        flash.startBlinking();
        List<Long> onTimes = new ArrayList<>();
        boolean wasOn = false;
        long since = System.nanoTime();
        // isOn is polled every 5 ms. Polling stops after nine complete on-pulses or 20 s,
        // whichever comes first.
        while (onTimes.size() < 9 && System.nanoTime() - since < 20_000_000_000L) {
            boolean on = flash.isOn();
            if (on != wasOn) {
                long now = System.nanoTime();
                if (wasOn) {
                    // since is reset on every edge, so each value is the length in ms of one
                    // on-period only, from its on edge to its off edge.
                    onTimes.add((now - since) / 1_000_000);
                }
                since = now;
                wasOn = on;
            }
            Thread.sleep(5);
        }
        flash.halt();
        assertEquals(9, onTimes.size());
        for (int i = 0; i < 9; i++) {
            // Pulses 0–2 and 6–8 must be about 400 ms and pulses 3–5 about 1200 ms, within 150 ms.
            // For example, a first pulse of 540 passes and one of 550 fails.
            long expected = i >= 3 && i < 6 ? 1200 : 400;
            assertTrue(onTimes.toString(), Math.abs(onTimes.get(i) - expected) < 150);
        }
    }

    @Test
    public void shutdownWhileSosWaitsForTheCameraLeavesItClosed() throws Exception {
        Field instance = FlashController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FlashController flash = FlashController.getInstance();
        Field blinkThread = FlashController.class.getDeclaredField("blinkThread");
        blinkThread.setAccessible(true);
        Thread blink;
        // Holding the controller's monitor keeps the blink thread from entering its synchronized
        // code. The loop waits up to 500 × 5 ms = 2.5 s for that thread to reach BLOCKED, then
        // shutdown runs while the thread is still waiting.
        synchronized (flash) {
            flash.startBlinking();
            blink = (Thread) blinkThread.get(flash);
            for (int i = 0; i < 500 && blink.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(5);
            }
            assertEquals(Thread.State.BLOCKED, blink.getState());
            flash.shutdown();
        }
        // Once the monitor is released, the blink thread gets to run after shutdown. The camera
        // field must still be null when it ends, which shows shutdown's effect holds over a thread
        // that was waiting.
        blink.join(5000);
        Field camera = FlashController.class.getDeclaredField("camera");
        camera.setAccessible(true);
        assertNull(camera.get(flash));
    }
}
