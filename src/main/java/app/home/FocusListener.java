/*
 * Supplies focus feedback for the two non-movie card presenters through one listener class that
 * branches on kind. Both branches behave the same way. On focus gain the view animates over 100 ms
 * to 1.08 scale with 8 px translationZ and gets a rounded stroke border as its foreground. On
 * focus loss it animates back and the foreground is cleared. The target is only cast and
 * null-checked, and the border sizes come from each presenter's static dpToPx.
 */
package app.home;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import kotlin.jvm.internal.Intrinsics;

/**
 * kind selects the target's type: 0 is ClearCachePresenter, 1 SettingsCardPresenter. A
 * mismatched target throws ClassCastException.
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ViewPropertyAnimator animator;
        // A kind other than 0 or 1 matches no case, so focus changes then have no effect.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter((ClearCachePresenter)this.target, "this$0");
                if (hasFocus) {
                    // A 1.08 scale on a 200 dp card draws it about 216 dp wide around its center
                    // without changing layout, so neighboring cards do not move.
                    animator = v.animate().scaleX(1.08F).scaleY(1.08F).translationZ(8.0F).setDuration(100L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                    GradientDrawable focusBorder = new GradientDrawable();
                    focusBorder.setCornerRadius((float)ClearCachePresenter.dpToPx(6));
                    focusBorder.setStroke(ClearCachePresenter.dpToPx(3),
                            Color.parseColor("#E50914"));
                    // Transparent, so only the stroke is drawn.
                    focusBorder.setColor(Color.TRANSPARENT);
                    v.setForeground(focusBorder);
                } else {
                    animator = v.animate().scaleX(1.0F).scaleY(1.0F).translationZ(0.0F).setDuration(100L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                    // Clearing the foreground removes the border added on focus gain, while the
                    // scale is reversed by the animation.
                    v.setForeground(null);
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter((SettingsCardPresenter)this.target, "this$0");
                if (hasFocus) {
                    animator = v.animate().scaleX(1.08F).scaleY(1.08F).translationZ(8.0F).setDuration(100L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                    GradientDrawable focusBorder = new GradientDrawable();
                    focusBorder.setCornerRadius((float)SettingsCardPresenter.dpToPx(6));
                    focusBorder.setStroke(SettingsCardPresenter.dpToPx(3),
                            Color.parseColor("#E50914"));
                    focusBorder.setColor(Color.TRANSPARENT);
                    v.setForeground(focusBorder);
                } else {
                    animator = v.animate().scaleX(1.0F).scaleY(1.0F).translationZ(0.0F).setDuration(100L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                    v.setForeground(null);
                }
                break;
        }
    }
}
