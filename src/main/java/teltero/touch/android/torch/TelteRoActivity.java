package teltero.touch.android.torch;

import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.cover.CoverSdk;
import com.stat.analytics.AnalyticsSdk;

import teltero.touch.android.R;
import teltero.touch.android.analytics.Analytics;
import teltero.touch.android.app.AppContext;
import teltero.touch.android.base.BaseKeyActivity;
import teltero.touch.android.base.KeyHandler;
import teltero.touch.android.util.DeviceIds;
import teltero.touch.android.util.TorchLog;

/**
 * Hosts the torch screen. The key handler passed to the base class is the fragment created in
 * onCreate, or the one restored with the activity.
 */
public class TelteRoActivity extends BaseKeyActivity{
    private PowerManager.WakeLock wakeLock;
    private TorchFragment torchFragment;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The fragment is added only on a fresh start. After recreation the restored fragment is
        // kept and found again by its tag, so keys still reach it.
        if(savedInstanceState == null) {
        	torchFragment = new TorchFragment();
        	getSupportFragmentManager().beginTransaction()
    		.add(R.id.content, torchFragment, TorchFragment.class.getName())
    		.commit();
        } else {
            torchFragment = (TorchFragment) getSupportFragmentManager().findFragmentByTag(TorchFragment.class.getName());
        }
        DeviceIds.storeUserAgent(this);
        AnalyticsSdk.getInstance(AppContext.getContext()).sendRealActive();
        Analytics.logAppStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The screen-dim lock keeps the display awake while the activity is in the foreground.
        // onPause releases it.
        acquireWakeLock();
        CoverSdk.c();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }
    
    private void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Each resume creates a new lock object and replaces the field.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SuperFlashlight");
            wakeLock.acquire();
        } catch (Exception e) {
            TorchLog.logError(e);
        }
    }

    private void releaseWakeLock() {
        // The field is still null if acquisition failed on the first resume.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

	@Override
	protected KeyHandler getKeyHandler() {
		return torchFragment;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CoverSdk.a();
	}
}
