package teltero.touch.android.base;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Hands each key to the key handler first; the activity handles only the keys it leaves.
 */
public abstract class BaseKeyActivity extends FragmentActivity {

    protected abstract KeyHandler getKeyHandler();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyHandler handler = getKeyHandler();
        if (handler != null && handler.handleKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
