/*
 * Builds and fills the poster cards of the browse rows. onCreateViewHolder assembles a rounded
 * FrameLayout holding a full-size poster, a dark gradient band along the bottom and a title on
 * top. It then attaches CardFocusListener and returns a CardViewHolder that keeps the poster and
 * title. onBindViewHolder picks a poster URL, loads it through Coil into the poster and sets the
 * title text. onUnbindViewHolder disposes the Coil request and clears the image, so a recycled
 * card does not show the previous movie.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.util.CoilUtils;

import com.example.tvapp.R;
import com.example.tvapp.model.Movie;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

/**
 * Presenter for displaying movie cards in a BrowseSupportFragment row.
 */
public final class MoviePresenter extends Presenter {

    public final int cardWidth = 200; // dp
    public final int cardHeight = 300; // dp
    public final int cardMargin = 6; // dp

    /**
     * Converts with the system display density and truncates: at density 1.5, dpToPx(6) is 9 and
     * dpToPx(3) is 4.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = parent.getContext();

        FrameLayout container = new FrameLayout(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                dpToPx(cardWidth), dpToPx(cardHeight));
        params.setMargins(dpToPx(cardMargin), dpToPx(cardMargin),
                dpToPx(cardMargin), dpToPx(cardMargin));
        container.setLayoutParams(params);
        container.setClipChildren(false);
        container.setClipToPadding(false);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(6));
        background.setColor(ContextCompat.getColor(context, R.color.card_background));
        container.setBackground(background);
        // Clipping to the background outline rounds the poster and gradient with the 6 dp corners.
        container.setClipToOutline(true);
        container.setOutlineProvider(android.view.ViewOutlineProvider.BACKGROUND);

        ImageView poster = new ImageView(context);
        FrameLayout.LayoutParams posterParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        poster.setLayoutParams(posterParams);
        // CENTER_CROP fills the whole card and cuts off the overflow, so posters of other aspect
        // ratios keep their proportions.
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        poster.setContentDescription(context.getString(R.string.movie_poster_desc));
        container.addView(poster);

        // An 80 dp band fading from transparent to the overlay color sits under the title; it is
        // added after the poster so it draws above it.
        View gradient = new View(context);
        FrameLayout.LayoutParams gradientParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(80));
        gradientParams.gravity = Gravity.BOTTOM;
        gradient.setLayoutParams(gradientParams);
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(context, android.R.color.transparent),
                        ContextCompat.getColor(context, R.color.gradient_overlay)});
        gradient.setBackground(gradientDrawable);
        container.addView(gradient);

        TextView title = new TextView(context);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.BOTTOM;
        title.setLayoutParams(titleParams);
        title.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(8));
        title.setTextColor(ContextCompat.getColor(context, R.color.text_white));
        title.setTextSize(12f);
        // Long titles are cut to two lines with a trailing ellipsis, and the shadow adds contrast
        // over bright posters.
        title.setMaxLines(2);
        title.setEllipsize(android.text.TextUtils.TruncateAt.END);
        title.setShadowLayer(4f, 0f, 2f,
                ContextCompat.getColor(context, R.color.netflix_black));
        container.addView(title);

        container.setOnFocusChangeListener(new CardFocusListener(this, context));

        return new CardViewHolder(container, poster, title);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        Intrinsics.checkNotNullParameter(item, "item");
        CardViewHolder cardHolder = (CardViewHolder) viewHolder;
        Movie movie = (Movie) item;
        Context context = cardHolder.view.getContext();

        String movieTitle = movie.getTitle();
        // The card view's content description falls back to the generic poster string when the
        // movie has no title.
        cardHolder.view.setContentDescription(
                movieTitle != null ? movieTitle : context.getString(R.string.movie_poster_desc));

        String posterUrl = null;
        String tmdbPath = movie.getTmdbPosterPath();
        // A non-empty TmdbApi poster path wins: a path such as /abc.jpg becomes imageBaseUrl +
        // /w500/abc.jpg. Otherwise the card image URL is used, and a null URL turns into an empty
        // string.
        if (tmdbPath != null && !tmdbPath.isEmpty()) {
            posterUrl = tmdb.TmdbApi.imageBaseUrl + "/w500" + tmdbPath;
        }
        if (posterUrl == null) {
            posterUrl = movie.getCardImageUrl();
        }
        if (posterUrl == null) {
            posterUrl = "";
        }

        // With no URL the old request is disposed and the image cleared, so a recycled holder
        // cannot show a previous poster or receive a late load.
        if (posterUrl.length() > 0) {
            ImageLoader imageLoader = Coil.imageLoader(cardHolder.poster.getContext());
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(cardHolder.poster.getContext())
                    .data(posterUrl)
                    .target(cardHolder.poster);
            // 400 by 600 px keeps the card's 2:3 ratio, and the same placeholder color shows while
            // loading and on failure.
            requestBuilder.size(400, 600);
            requestBuilder.crossfade(true);
            requestBuilder.placeholder(new ColorDrawable(ContextCompat.getColor(context, R.color.card_placeholder)));
            requestBuilder.error(new ColorDrawable(ContextCompat.getColor(context, R.color.card_placeholder)));
            imageLoader.enqueue(requestBuilder.build());
        } else {
            CoilUtils.dispose(cardHolder.poster);
            cardHolder.poster.setImageDrawable(null);
        }

        String titleText = movie.getTitle();
        // A null title becomes an empty string, so the TextView is always overwritten on rebind.
        if (titleText == null) titleText = "";
        cardHolder.title.setText(titleText);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        CardViewHolder cardHolder = (CardViewHolder) viewHolder;
        CoilUtils.dispose(cardHolder.poster);
        cardHolder.poster.setImageDrawable(null);
    }
}
