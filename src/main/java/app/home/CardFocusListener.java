/*
 * Gives a movie card its focus look. On focus gain the view animates over 100 ms to 1.08 scale and
 * 8 px translationZ and gets a rounded stroke as its foreground. On focus loss it animates back to
 * 1.0 and 0 and the foreground is removed. The context supplies the border color, and the sizes
 * come from the presenter's static dpToPx.
 */
package app.home;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import com.example.tvapp.R;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

public final class CardFocusListener implements View.OnFocusChangeListener {
    public final MoviePresenter presenter;
    public final Context context;

    public CardFocusListener(MoviePresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Intrinsics.checkNotNullParameter(this.presenter, "this$0");
        if (hasFocus) {
            ViewPropertyAnimator animator = v.animate().scaleX(1.08F).scaleY(1.08F).translationZ(8.0F).setDuration(100L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            // A new border drawable is made on each focus gain. At density 2.0 the stroke is 6 px
            // and the corner radius 12 px, which matches the card background's 6 dp corners.
            GradientDrawable focusBorder = new GradientDrawable();
            focusBorder.setCornerRadius((float)MoviePresenter.dpToPx(6));
            focusBorder.setStroke(MoviePresenter.dpToPx(3), ContextCompat.getColor(this.context, R.color.focus_border));
            focusBorder.setColor(ContextCompat.getColor(this.context, android.R.color.transparent));
            v.setForeground(focusBorder);
        } else {
            ViewPropertyAnimator animator = v.animate().scaleX(1.0F).scaleY(1.0F).translationZ(0.0F).setDuration(100L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            v.setForeground(null);
        }

    }
}
