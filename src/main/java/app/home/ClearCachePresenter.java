/*
 * Builds a fixed action card in the same 200 by 300 dp shape as the movie cards: a dark rounded
 * container with a large glyph in the center and a one-line label at the bottom. Nothing on the
 * card depends on the bound item, so binding and unbinding only check their arguments. Focus
 * feedback comes from FocusListener with kind 0, which scales the card and draws the border.
 */
package app.home;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import kotlin.jvm.internal.Intrinsics;

public final class ClearCachePresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        FrameLayout container = new FrameLayout(parent.getContext());
        // Size and margins are fixed in dp and converted here; at density 2.0 this gives 400 by
        // 600 px with 12 px margins.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(dpToPx(200), dpToPx(300));
        params.setMargins(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
        container.setLayoutParams(params);
        container.setClipChildren(false);
        container.setClipToPadding(false);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius((float)dpToPx(6));
        background.setColor(Color.parseColor("#333333"));
        container.setBackground(background);
        // Clipping to the background outline rounds the children's corners along with the 6 dp
        // background.
        container.setClipToOutline(true);
        container.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        TextView icon = new TextView(parent.getContext());
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(iconParams);
        icon.setText("\ud83d\uddd1");
        icon.setTextColor(Color.parseColor("#E50914"));
        icon.setTextSize(64.0F);
        container.addView(icon);
        TextView title = new TextView(parent.getContext());
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.BOTTOM;
        title.setLayoutParams(titleParams);
        title.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(8));
        title.setTextColor(Color.WHITE);
        title.setTextSize(16.0F);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText("캐시 삭제");
        title.setGravity(Gravity.CENTER);
        container.addView(title);
        // Kind 0 makes FocusListener cast its target to ClearCachePresenter, so the kind and the
        // object passed must stay paired.
        container.setOnFocusChangeListener(new FocusListener(0, this));
        return new SimpleViewHolder(container);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        Intrinsics.checkNotNullParameter(item, "item");
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    }

    /**
     * Uses the system display density, not the parent's context, and truncates toward zero: at
     * density 1.5, dpToPx(3) gives 4, not 4.5.
     */
    public static int dpToPx(int dp) {
        return (int)((float)dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public final int cardWidth = 200;
    public final int cardHeight = 300;
    public final int cardMargin = 6;
}
