/*
 * Builds the header view for each browse row in code: a horizontal, vertically centred strip
 * holding a larger title text view followed by a smaller single-line subtitle, both white, wrapped
 * in a RowHeaderViewHolder.
 */
package app.home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

public final class CategoryHeaderPresenter extends RowHeaderPresenter {
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding here and the title's end margin below are raw pixel values, not dp, so they look
        // smaller on denser screens; the text sizes are in sp because that is TextView's default
        // unit.
        layout.setPadding(16, 8, 16, 8);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMarginEnd(8);
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);

        TextView subtitleView = new TextView(context);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleView.setLayoutParams(subtitleParams);
        subtitleView.setTextSize(16);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setSingleLine(true);

        // The order of adding sets the left-to-right order: the title comes first, then the
        // subtitle 8 px after it.
        layout.addView(titleView);
        layout.addView(subtitleView);

        // The two text views get no ids and are not kept in fields; the holder receives only the
        // outer layout.
        return new RowHeaderViewHolder(layout);
    }
}
