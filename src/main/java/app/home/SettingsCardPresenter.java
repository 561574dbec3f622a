/*
 * Builds the fixed settings card entirely in code: a rounded dark FrameLayout of 200 by 300 dp
 * with a red gear glyph in the centre and a single-line title along the bottom. Focus changes go
 * to a FocusListener that is given this presenter.
 */
package app.home;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

public final class SettingsCardPresenter extends Presenter {
    /**
     * Card dimensions are in dp; each use goes through dpToPx.
     */
    public final int cardWidthDp = 200;
    public final int cardHeightDp = 300;
    public final int cardMarginDp = 6;
    
    /**
     * Scales by the system display density rather than the view's context, then truncates toward
     * zero: 6 dp at density 1.5 gives 9 px, and 200 dp gives 300 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    
    @Override // androidx.leanback.widget.Presenter
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        FrameLayout cardView = new FrameLayout(parent.getContext());
        
        // 카드 크기와 마진 설정
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
            dpToPx(cardWidthDp),
            dpToPx(cardHeightDp)
        );
        // Equal 6 dp margins on all sides space the card from its neighbours.
        layoutParams.setMargins(dpToPx(cardMarginDp), dpToPx(cardMarginDp), dpToPx(cardMarginDp), dpToPx(cardMarginDp));
        cardView.setLayoutParams(layoutParams);
        
        // Child clipping is switched off here, but clipToOutline below still cuts the card to the
        // rounded outline of its background.
        cardView.setClipChildren(false);
        cardView.setClipToPadding(false);
        
        // 카드 스타일 설정
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setCornerRadius(dpToPx(6));
        cardBackground.setColor(android.graphics.Color.parseColor("#333333"));
        cardView.setBackground(cardBackground);
        
        // 클리핑 설정
        cardView.setClipToOutline(true);
        cardView.setOutlineProvider(android.view.ViewOutlineProvider.BACKGROUND);
        
        // 설정 아이콘 (톱니바퀴 모양 텍스트)
        TextView iconText = new TextView(parent.getContext());
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        iconParams.gravity = android.view.Gravity.CENTER;
        iconText.setLayoutParams(iconParams);
        iconText.setText("⚙");  // 톱니바퀴 아이콘
        iconText.setTextColor(android.graphics.Color.parseColor("#E50914"));  // 레드 색상
        iconText.setTextSize(64);
        cardView.addView(iconText);
        
        // 설정 텍스트
        TextView titleText = new TextView(parent.getContext());
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // In a FrameLayout the full-width title overlays the icon area and is pinned to the bottom
        // edge.
        textParams.gravity = android.view.Gravity.BOTTOM;
        titleText.setLayoutParams(textParams);
        titleText.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(8));
        titleText.setTextColor(android.graphics.Color.WHITE);
        titleText.setTextSize(16);
        // One line with an end ellipsis keeps longer text from growing inside the fixed-height
        // card.
        titleText.setMaxLines(1);
        titleText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        titleText.setText("설정");
        titleText.setGravity(android.view.Gravity.CENTER);
        cardView.addView(titleText);
        
        // 포커스 변경 리스너
        cardView.setOnFocusChangeListener(new FocusListener(1, this));
        
        return new SettingsCardViewHolder(cardView);
    }
    
    @Override // androidx.leanback.widget.Presenter
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // 정적 데이터이므로 바인딩 작업 필요없음
    }
    
    /**
     * Nothing to release, because bind attaches no images or listeners to the view.
     */
    @Override // androidx.leanback.widget.Presenter
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
