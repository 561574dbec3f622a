/*
 * WebView that passes D-pad and confirm keys back up as unhandled and ignores programmatic scroll
 * requests, so neither remote-control navigation nor the page position is driven by the page
 * itself.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

public final class KeyAwareWebView extends WebView {
    public KeyAwareWebView(Context context) {
        super(context);
    }

    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent != null) {
            keyEvent.getKeyCode();
            keyEvent.getAction();
            return super.dispatchKeyEvent(keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    // D-pad and confirm keys are swallowed so the page itself does not react to them
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning false reports these keys as not handled, so the hosting activity's key
        // handling receives them instead.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return false;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Empty override: calls to scrollBy or scrollTo leave the view where it is.
     */
    public final void scrollBy(int x, int y) {
    }

    public final void scrollTo(int x, int y) {
    }
}
