/*
 * Drives the camera flash as a torch through one shared controller, and can repeat a blink pattern
 * on a worker thread. turnOn and turnOff open the camera lazily and switch its flash mode, while
 * releaseCamera and shutdown stop blinking and free the camera. startBlinking starts a BlinkThread
 * that loops on the shared blinking flag, calls back into turnOn and turnOff, and posts listener
 * callbacks to the handler. Most methods lock the controller, but the thread's pauses run outside
 * that lock, so a stop is not held up for a whole pause.
 */
package teltero.touch.android.torch;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

import teltero.touch.android.R;
import teltero.touch.android.app.AppContext;
import teltero.touch.android.util.TorchLog;

public class FlashController {
    private static FlashController instance;
    private Camera camera;
    private boolean blinking;
    private String blinkToken;
    private BlinkThread blinkThread;
    /**
     * Cleared when a blink starts and set back only at the end of BlinkThread.run, so
     * startBlinking refuses a new thread until the old one has finished.
     */
    private boolean idle = true;
    public boolean on;
    /**
     * Counts turnOn attempts, failed or not, since turnOff last released the camera.
     */
    private int flashCount = 0;
    private boolean flashFailed = false;
    FlashListener listener;
    /**
     * Bound to the looper of the thread that built the singleton, so listener callbacks the blink
     * thread posts here run on that thread.
     */
    private Handler handler = new Handler();
    public static synchronized FlashController getInstance(){
        if(instance == null){
            instance = new FlashController();
        }
        return instance;
    }

    private FlashController(){

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public synchronized void openCamera(){
    	if (camera == null) {
            try {
                camera = Camera.open();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        // Gives the camera an offscreen preview target for the startPreview in
                        // turnOn, without any visible view.
                        camera.setPreviewTexture(new SurfaceTexture(0));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(AppContext.getContext(), R.string.can_not_connect_to_camera, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public synchronized boolean isOn(){
    	return on;
    }
    
    public synchronized void turnOn() {
        if (on) {
            TorchLog.log("the led is already on");
        }else {
            try {
                openCamera();
                // If openCamera failed, camera is still null and this line throws. The catch sets
                // flashFailed, and because openCamera runs on every turnOn, the next call tries to
                // open the camera again.
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                on = true;
                camera.startPreview();
            } catch (Exception e) {
                TorchLog.logError(e);
                flashFailed = true;
            }
            flashCount++;
        }
    }
    
    public synchronized void turnOff()
    {
        if (!on) {
        	TorchLog.log("the led is not on, off failed.");
        }
        else {
            try {
            	// The finally block still runs on this return, so on becomes false even without a
            	// camera.
            	if(camera == null){
            		TorchLog.log("the camera can not be connected!");
            		return;
            	}
                // After a failed turnOn, or after more than 10 attempts, the camera is released
                // instead of switched off, and both counters are reset. Example: the 11th turnOn
                // makes flashCount 11, so the next turnOff frees the camera and the following
                // turnOn reopens it.
                if(flashFailed || flashCount > 10){
                	flashCount=0;
                	flashFailed = false;
                	camera.release();
                	camera = null;
                	return;
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                TorchLog.log(camera.getParameters().getFlashMode());
            } catch (Exception e) {
                TorchLog.logError(e);
                // releaseCamera(false) does not call turnOff, so this cannot recurse.
                releaseCamera(false);
            } finally{
            	on = false;
            }
            TorchLog.log("do led off action finished" + on);
        }
    }
    
    /**
     * With disconnect true, the final turnOff runs after on is already false, so it only logs.
     */
    public synchronized void releaseCamera(boolean disconnect){
    	// With disconnect true, stopBlinking switches the LED off while the camera is still held,
    	// and only then is the camera released.
    	stopBlinking(disconnect);
    	blinking = false;
    	on = false;
    	try {
			if (camera != null){
				camera.release();
			}
		} catch (Exception e) {
			TorchLog.logError(e);
		}
		camera = null;
		if(disconnect){
			turnOff();
		}
    }
    
    public void shutdown(){
    	releaseCamera(true);
    }
    
    public synchronized boolean isIdle() {
        return idle;
    }
    
    public synchronized void startBlinking() {
        if (blinking || !idle) {
            return;
        }

        blinking = true;
        idle = false;

        // stop existing one
        if (blinkThread != null) {
            blinkThread.stopBlinking();
        }

        blinkToken = UUID.randomUUID().toString();

        blinkThread = new BlinkThread(blinkToken);
        blinkThread.start();
    }

    /**
     * The flag is cleared first so the thread's loops see it, and the interrupt then cuts short
     * its current pause. onFlashOff runs on the caller's thread, not through the handler.
     */
    public synchronized void stopBlinking(boolean turnOff) {
        blinking = false;
        if(turnOff){
        	turnOff();
        }
        if(listener != null){
        	listener.onFlashOff();
        }
        if (blinkThread != null) {
            blinkThread.stopBlinking();
            blinkThread = null;
        }
    }
    
    public synchronized void halt() {
        stopBlinking(true);
    }

    public boolean isBlinking() {
        return blinking;
    }

    public void setListener(FlashListener listener) {
        this.listener = listener;
    }

    public static interface FlashListener{
        void onFlashOn();
        void onFlashOff();
    }

    public class BlinkThread extends Thread{

        public String token;

        public BlinkThread(String token) {
            this.token = token;
        }

        public void stopBlinking() {
            blinking = false;
            interrupt();
        }

        /**
         * An interrupt only ends this pause early, after which the loop checks blinking again.
         */
        private void sleepFor(long time){
        	try {
				sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        
        private void shortPause(){
        	sleepFor(400);
        }
        
        private void longPause(){
        	sleepFor(1200);
        }
        
        private void blinkOn(){
            // Checked under the lock, so a stop or release that ran while this thread waited
            // keeps the LED off and the camera closed.
            synchronized (FlashController.this) {
        	if(blinking) {
                handler.post(new Runnable() {
					@Override
					public void run() {
						if(listener != null){
                        	listener.onFlashOn();
                        }
					}
				});

                turnOn();
            }
            }
        }
        
        private void blinkOff(){
        	handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null){
                    	listener.onFlashOff();
                    }
				}
			});

            turnOff();
        }
        
        @Override
        public void run() {

            idle = false;
            
            // Each round is three 400 ms flashes, three 1200 ms flashes and three 400 ms flashes,
            // each followed by 300 ms dark, then 600 ms before the next round.
            while (blinking) {
            	
            	//start blink S
            	for(int i = 0; blinking && i < 3; i++) {
            		blinkOn();
            		//pause
            		shortPause();
            		// A stop during the lit pause skips blinkOff, and the turnOff after the loop
            		// switches the LED off.
            		if(!blinking){
            			break;
            		}
            		blinkOff();
            		//pause
            		sleepFor(300);
            	}
                //end blink S
            	
            	//start blink O
            	for(int i = 0; blinking && i < 3; i++) {
            		blinkOn();
            		//pause
            		longPause();
            		if(!blinking){
            			break;
            		}
            		blinkOff();
            		//pause
            		sleepFor(300);
            	}
                //end blink O
            	
            	// start blink S
            	for(int i = 0; blinking && i < 3; i++) {
            		blinkOn();
            		//pause
            		shortPause();
            		if(!blinking){
            			break;
            		}
            		blinkOff();
            		
            		sleepFor(300);
            	}
                //end blink S
                
                //pause
                sleepFor(600);
            }
            
            // idle is restored only after the LED is off, so a new blink cannot overlap this one.
            turnOff();

            idle = true;
        }
    }
}
