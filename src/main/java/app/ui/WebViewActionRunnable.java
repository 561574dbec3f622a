/*
 * Runnable that does one of two things on a WebViewActivity, chosen by action. Actions 0 and 1
 * send a synthetic tap (down then up) at the center of the activity's webView. Action 2 or any
 * other value hides its loadingOverlay. The fields are read when run executes, not at
 * construction, so the runnable can be built early and posted. If a field is still unset when it
 * runs, the Kotlin uninitialized-property error naming that field is thrown.
 */
package app.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.tvapp.WebViewActivity;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewActionRunnable implements Runnable {

    public final int action;
    public final WebViewActivity activity;

    public WebViewActionRunnable(WebViewActivity activity, int action){
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        int action = this.action;
        WebViewActivity activity = this.activity;
        switch (action){
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Simulates a tap at the center of the web view
                View webView = activity.webView;
                // Each read fetches the field again and checks it. An unset lateinit property
                // throws UninitializedPropertyAccessException rather than a NullPointerException.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // Coordinates are in the view's own space: a 1920x1080 view is tapped at (960,
                // 540) from its top-left corner.
                float x = webView.getWidth() / 2.0F;
                View heightView = activity.webView;
                if (heightView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                float y = heightView.getHeight() / 2.0F;
                // Both events share this downTime, which ties the up event to the same gesture.
                long uptimeMillis = SystemClock.uptimeMillis();
                // The up event is timed 100 ms after the down, so the pair reads as one short tap.
                MotionEvent down = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_DOWN, x, y, 0);
                MotionEvent up = MotionEvent.obtain(uptimeMillis, uptimeMillis + 100, MotionEvent.ACTION_UP, x, y, 0);
                View downView = activity.webView;
                if (downView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // Events go straight to the view's dispatchTouchEvent, so down must be sent before
                // up for the view to see a complete tap.
                downView.dispatchTouchEvent(down);
                View upView = activity.webView;
                if (upView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                upView.dispatchTouchEvent(up);
                // MotionEvent.obtain takes events from a shared pool, so both are recycled once
                // dispatched and must not be touched afterwards.
                down.recycle();
                up.recycle();
                return;
            }
            // Sends the same center tap as action 0.
            case 1: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                float x = webView.getWidth() / 2.0F;
                View heightView = activity.webView;
                if (heightView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                float y = heightView.getHeight() / 2.0F;
                long uptimeMillis = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_DOWN, x, y, 0);
                MotionEvent up = MotionEvent.obtain(uptimeMillis, uptimeMillis + 100, MotionEvent.ACTION_UP, x, y, 0);
                View downView = activity.webView;
                if (downView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                downView.dispatchTouchEvent(down);
                View upView = activity.webView;
                if (upView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                upView.dispatchTouchEvent(up);
                down.recycle();
                up.recycle();
                return;
            }
            // Hides the loading overlay; like any view change, this must run on the UI thread.
            case 2: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View view = activity.loadingOverlay;
                if (view != null) {
                    // GONE, so the overlay also stops taking layout space.
                    view.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingOverlay");
                    throw null;
                }
            }
            // Any other action value hides the overlay exactly as action 2 does.
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View view = activity.loadingOverlay;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingOverlay");
                    throw null;
                }
            }
        }
    }
}
