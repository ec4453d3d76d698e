package teltero.touch.android.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * A fragment that gets the keys of its BaseKeyActivity before the activity does.
 */
public abstract class KeyHandler extends Fragment {

    /**
     * @return true when the key was used and the activity must not handle it.
     */
    public abstract boolean handleKey(int keyCode, KeyEvent event);
}
