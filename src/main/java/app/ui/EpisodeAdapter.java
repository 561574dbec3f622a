/*
 * RecyclerView adapter that binds a list of Episode objects into episode_item rows. Each row gets
 * a thumbnail loaded through Coil, plus a title and air date taken from TMDB fields, with
 * fallbacks parsed out of the raw title. Two row indexes, selectedPosition and focusedPosition
 * (both -1, meaning none, at start), decide which rows get a border. Partial rebinds with
 * "selection" or "focus" payloads redraw only that border. Every full bind attaches key, click and
 * focus listeners built from the row's position and this adapter. onAttachedToRecyclerView stores
 * the list view, which scrollToPosition needs, so scrolling does nothing before the adapter is
 * attached.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.example.tvapp.R;
import com.example.tvapp.model.Episode;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EpisodeAdapter extends RecyclerView.Adapter {
    /**
     * Read by position in bindEpisode and sized by getItemCount. The adapter holds the caller's
     * list reference, not a copy.
     */
    public final List<Episode> episodes;
    public final Function1<Episode, Unit> onPlay;
    public final Function1<Episode, Unit> onSelect;
    /**
     * Index of the row drawn with a border as the chosen episode; -1 matches no row because
     * positions are never negative.
     */
    public int selectedPosition;
    /**
     * Index of the row drawn with a border as the focused one; -1 means none. A row keeps its
     * border while it is either selected or focused.
     */
    public int focusedPosition;
    /**
     * Set in onAttachedToRecyclerView and null until then, which turns scrollToPosition into a
     * no-op.
     */
    public RecyclerView recyclerView;
    public Function1<Integer, Unit> onItemFocus;

    // Matches episode markers such as "제 3화" or "12회"
    public static final Pattern episodeNumberPattern = Pattern.compile("(?:제\\s*)?(\\d+)\\s*[화회]");

    public EpisodeAdapter(List<Episode> episodes, Function1<Episode, Unit> onPlay, Function1<Episode, Unit> onSelect) {
        Intrinsics.checkNotNullParameter(episodes, "episodes");
        this.episodes = episodes;
        this.onPlay = onPlay;
        this.onSelect = onSelect;
        this.selectedPosition = -1;
        this.focusedPosition = -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEpisode((EpisodeViewHolder) holder, position);
    }

    /**
     * Partial rebind. An empty payload list falls back to a full bind; otherwise only the focus
     * frame changes. For "selection", the selected row gets the border and any other row loses it
     * unless it is still focused. "focus" works the same way with the roles swapped, so a row that
     * is both selected and focused keeps its border.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
        Intrinsics.checkNotNullParameter(episodeHolder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        if (payloads.isEmpty()) {
            bindEpisode(episodeHolder, position);
        } else {
            // Example: with selectedPosition 2 and focusedPosition 5, a "selection" payload on row
            // 5 leaves its border alone because the row is still focused.
            if (payloads.contains("selection")) {
                if (position == selectedPosition) {
                    episodeHolder.focusFrame.setBackgroundResource(R.drawable.focues_border);
                } else if (position != focusedPosition) {
                    episodeHolder.focusFrame.setBackground(null);
                }
            }
            if (payloads.contains("focus")) {
                if (position == focusedPosition) {
                    episodeHolder.focusFrame.setBackgroundResource(R.drawable.focues_border);
                } else if (position != selectedPosition) {
                    episodeHolder.focusFrame.setBackground(null);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false);
        // Rows take focus in both key and touch mode, so directional navigation and requestFocus
        // can land on each item.
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new EpisodeViewHolder(itemView);
    }

    /**
     * Full bind of one row: thumbnail, title, air date, border state and listeners. It reads
     * episodes.get(position), so position must lie in 0..size-1.
     */
    public void bindEpisode(EpisodeViewHolder holder, int position) {
        String thumbnailUrl;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Episode episode = episodes.get(position);
        String tmdbStillPath = episode.getTmdbStillPath();
        // A TMDB still path takes priority over the episode's own thumbnail, and an empty path
        // counts as absent. Example: the path "/abc.jpg" becomes imageBaseUrl + "/w780/abc.jpg".
        if (tmdbStillPath == null || tmdbStillPath.length() == 0) {
            thumbnailUrl = null;
        } else {
            thumbnailUrl = (tmdb.TmdbApi.imageBaseUrl + "/w780").concat(tmdbStillPath);
        }
        ImageView thumbnail = holder.thumbnailImage;
        // Fallback order is TMDB still, then the episode thumbnail URL, then the placeholder
        // drawable, which is set directly without any request.
        if (thumbnailUrl == null || thumbnailUrl.length() == 0) {
            String episodeThumbnail = episode.getThumbnailUrl();
            if (episodeThumbnail == null || episodeThumbnail.length() == 0) {
                thumbnail.setImageResource(R.drawable.ic_placeholder_image);
            } else {
                String episodeThumbnailUrl = episode.getThumbnailUrl();
                // Coil loads asynchronously into the view. The placeholder shows while loading and
                // also on error, and a crossfade runs once the image arrives.
                ImageLoader imageLoader = Coil.imageLoader(thumbnail.getContext());
                ImageRequest.Builder builder = new ImageRequest.Builder(thumbnail.getContext()).data(episodeThumbnailUrl).target(thumbnail);
                builder.crossfade(true);
                builder.placeholder(R.drawable.ic_placeholder_image);
                builder.error(R.drawable.ic_placeholder_image);
                imageLoader.enqueue(builder.build());
            }
        } else {
            ImageLoader imageLoader = Coil.imageLoader(thumbnail.getContext());
            ImageRequest.Builder builder = new ImageRequest.Builder(thumbnail.getContext()).data(thumbnailUrl).target(thumbnail);
            builder.crossfade(true);
            builder.placeholder(R.drawable.ic_placeholder_image);
            builder.error(R.drawable.ic_placeholder_image);
            imageLoader.enqueue(builder.build());
        }
        int tmdbEpisodeNumber = episode.getTmdbEpisodeNumber();
        Pattern pattern = episodeNumberPattern;
        if (tmdbEpisodeNumber > 0) {
            episode.getTmdbEpisodeNumber();
        } else if (episode.getEpisodeNumber() > 0) {
            episode.getEpisodeNumber();
        } else {
            String title = episode.getTitle();
            Matcher match = pattern.matcher(title == null ? "" : title);
            if (match.find()) {
                Integer number = StringsKt.toIntOrNull(match.group(1));
                if (number != null) {
                    number.intValue();
                }
            }
        }
        // A blank TMDB name counts as absent; the raw title is then cleaned up to produce the
        // shown name.
        String tmdbName = episode.getTmdbName();
        if (tmdbName == null || StringsKt.isBlank(tmdbName)) {
            tmdbName = null;
        }
        if (tmdbName == null) {
            String title = episode.getTitle();
            if (title == null) {
                title = "";
            }

            // Build a display name from the title: strip label prefixes, episode markers and the air date
            String withoutPrefixes = StringsKt.removePrefix(StringsKt.removePrefix(StringsKt.removePrefix(StringsKt.removePrefix(title.trim(), "제목: "), "부제: "), "에피소드 "), "Episode ");
            // Example: "Episode 제 3화 23/05/14 Finale" loses the leading "Episode ", then the
            // marker "제 3화", and trims to "23/05/14 Finale". The date found in the raw title is
            // then removed, leaving "Finale". Each prefix is stripped at most once, only at the
            // start, and in the order written.
            String withoutMarkers = pattern.matcher(withoutPrefixes).replaceAll("");
            Intrinsics.checkNotNullExpressionValue(withoutMarkers, "replaceAll(...)");
            String cleaned = withoutMarkers.trim();
            String airDate = extractAirDate(title);
            // replace removes every occurrence of the date text, not just the first.
            String name = (airDate != null ? cleaned.replace(airDate, "") : cleaned).trim();
            // If nothing remains after cleanup, the row shows empty title text.
            tmdbName = !StringsKt.isBlank(name) ? name : null;
            if (tmdbName == null) {
                tmdbName = "";
            }
            if (StringsKt.isBlank(tmdbName)) {
                tmdbName = "";
            }
        }
        holder.titleText.setText(tmdbName);
        // A non-null TMDB air date is used as is, even when empty; only null falls back to parsing
        // the title.
        String tmdbAirDate = episode.getTmdbAirDate();
        if (tmdbAirDate == null) {
            String title = episode.getTitle();
            tmdbAirDate = extractAirDate(title == null ? "" : title);
        }
        TextView airDateText = holder.airDateText;
        if (tmdbAirDate != null) {
            airDateText.setText(tmdbAirDate);
            // The text is cleared when the view is hidden so
            // a recycled row never shows a stale date.
            airDateText.setVisibility(View.VISIBLE);
        } else {
            airDateText.setText("");
            airDateText.setVisibility(View.GONE);
        }
        // Same rule as the payload path: a row is bordered if it is selected or focused, and
        // cleared only when it is neither. Both checks run because a recycled holder may still
        // carry an old border.
        if (position == selectedPosition) {
            holder.focusFrame.setBackgroundResource(R.drawable.focues_border);
        } else if (position != focusedPosition) {
            holder.focusFrame.setBackground(null);
        }
        if (position == focusedPosition) {
            holder.focusFrame.setBackgroundResource(R.drawable.focues_border);
        } else if (position != selectedPosition) {
            holder.focusFrame.setBackground(null);
        }
        // Listeners are rebuilt on every full bind so they capture this row's current position and
        // episode. Payload-only binds keep the earlier listeners.
        holder.itemView.setOnKeyListener(new EpisodeKeyListener(position, this));
        holder.itemView.setOnClickListener(new ActionClickListener(this, holder, episode, 0));
        holder.itemView.setOnFocusChangeListener(new EpisodeFocusListener(this, position, holder, episode));
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        // Only the most recently attached RecyclerView is remembered.
        this.recyclerView = recyclerView;
    }

    /**
     * Smooth-scrolls to the row when a LinearLayoutManager is in use. The FocusEpisodeTask is
     * posted with any layout manager, but only once the adapter is attached.
     */
    public void scrollToPosition(int position) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
            if (linearLayoutManager != null) {
                linearLayoutManager.smoothScrollToPosition(recyclerView, null, position);
            }
            // Posted with a 120 ms delay on the view's queue, so the task runs after the scroll
            // has begun, not within this call.
            recyclerView.postDelayed(new FocusEpisodeTask(position, recyclerView), 120L);
        }
    }

    /**
     * Finds an air date in the text: yy/mm/dd, yyyy.mm.dd, yyyy-mm-dd, or a six-digit yymmdd
     * with a valid month and day, which is returned as yy/mm/dd.
     */
    public static String extractAirDate(String text) {
        // Formats are tried in a fixed order and the first one that matches anywhere wins. The
        // slash pattern has no digit boundaries, so "2023/05/14" yields "23/05/14". Every pattern
        // is compiled again on each call.
        Pattern slashPattern = Pattern.compile("\\d{2}/\\d{2}/\\d{2}");
        Intrinsics.checkNotNullExpressionValue(slashPattern, "compile(...)");
        Matcher slashMatcher = slashPattern.matcher(text);
        Intrinsics.checkNotNullExpressionValue(slashMatcher, "matcher(...)");
        if (slashMatcher.find()) {
            return slashMatcher.group();
        }
        Pattern dotPattern = Pattern.compile("\\d{4}\\.\\d{2}\\.\\d{2}");
        Intrinsics.checkNotNullExpressionValue(dotPattern, "compile(...)");
        Matcher dotMatcher = dotPattern.matcher(text);
        Intrinsics.checkNotNullExpressionValue(dotMatcher, "matcher(...)");
        if (dotMatcher.find()) {
            return dotMatcher.group();
        }
        Pattern dashPattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
        Intrinsics.checkNotNullExpressionValue(dashPattern, "compile(...)");
        Matcher dashMatcher = dashPattern.matcher(text);
        Intrinsics.checkNotNullExpressionValue(dashMatcher, "matcher(...)");
        if (dashMatcher.find()) {
            return dashMatcher.group();
        }
        // The lookarounds require exactly six digits standing alone: "ep 230514" yields 23/05/14,
        // while a seven-digit run like "2023051" is skipped. Only the first such run is examined.
        Pattern digitsPattern = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");
        Intrinsics.checkNotNullExpressionValue(digitsPattern, "compile(...)");
        Matcher digitsMatcher = digitsPattern.matcher(text);
        Intrinsics.checkNotNullExpressionValue(digitsMatcher, "matcher(...)");
        if (digitsMatcher.find()) {
            String digits = digitsMatcher.group(1);
            String monthText = digits.substring(2, 4);
            Intrinsics.checkNotNullExpressionValue(monthText, "substring(...)");
            Integer month = StringsKt.toIntOrNull(monthText);
            if (month != null) {
                int monthNumber = month;
                String dayText = digits.substring(4, 6);
                Intrinsics.checkNotNullExpressionValue(dayText, "substring(...)");
                Integer day = StringsKt.toIntOrNull(dayText);
                if (day != null) {
                    int dayNumber = day;
                    // Month must be 1 to 12 and day 1 to 31. For example, 230513 passes, while
                    // 231301 fails the month test and the method returns null without trying any
                    // later run.
                    if (1 <= monthNumber && monthNumber < 13 && 1 <= dayNumber && dayNumber < 32) {
                        String yearPart = digits.substring(0, 2);
                        Intrinsics.checkNotNullExpressionValue(yearPart, "substring(...)");
                        String monthPart = digits.substring(2, 4);
                        Intrinsics.checkNotNullExpressionValue(monthPart, "substring(...)");
                        String dayPart = digits.substring(4, 6);
                        Intrinsics.checkNotNullExpressionValue(dayPart, "substring(...)");
                        return yearPart + "/" + monthPart + "/" + dayPart;
                    }
                }
            }
        }
        return null;
    }
}
