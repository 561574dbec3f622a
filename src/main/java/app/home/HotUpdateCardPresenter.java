/*
 * Leanback presenter for the wide hot-update cards: on bind it sizes the card, sets the title,
 * loads an image with Coil and wires a click listener, and on unbind it cancels the image load and
 * clears the image.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.example.tvapp.R;
import com.example.tvapp.model.Movie;

public final class HotUpdateCardPresenter extends Presenter {

    @Override // androidx.leanback.widget.Presenter
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the row adds the view itself when it uses the holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_update_card, parent, false);
        return new Presenter.ViewHolder(view);
    }

    @Override // androidx.leanback.widget.Presenter
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Anything that is not a Movie leaves the view as it was.
        final Movie movie = item instanceof Movie ? (Movie) item : null;
        if (movie == null) {
            return;
        }
        View root = viewHolder.view.findViewById(R.id.hot_update_root);
        ImageView imageView = (ImageView) viewHolder.view.findViewById(R.id.hot_update_image);
        TextView titleView = (TextView) viewHolder.view.findViewById(R.id.hot_update_title);
        
        // 핫 업데이트 카드 크기 설정 (16:9 비율)
        int cardWidth = (int) (320 * (root.getContext().getResources().getDisplayMetrics().density));
        int cardHeight = (int) (180 * (root.getContext().getResources().getDisplayMetrics().density));
        root.getLayoutParams().width = cardWidth;
        root.getLayoutParams().height = cardHeight;
        
        titleView.setText(movie.getTitle() == null ? "" : movie.getTitle());
        
        // 이미지 로드
        String imageUrl = movie.getTmdbBackdropPath() != null 
            ? (tmdb.TmdbApi.imageBaseUrl + "/w780").concat(movie.getTmdbBackdropPath()) 
            : movie.getBackgroundImageUrl() != null 
                ? movie.getBackgroundImageUrl() 
                : movie.getCardImageUrl();
        
        ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
        ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext())
                .data(imageUrl)
                .target(imageView);
        builder.crossfade(true);
        builder.placeholder(R.drawable.ic_placeholder_image);
        builder.error(R.drawable.ic_placeholder_image);
        imageLoader.enqueue(builder.build());

        // 핫 업데이트 카드 클릭 이벤트 처리
        root.setOnClickListener(new PlaybackClickListener(viewHolder, 2, movie));
    }

    @Override // androidx.leanback.widget.Presenter
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ImageView imageView = (ImageView) viewHolder.view.findViewById(R.id.hot_update_image);
        // Disposing cancels an in-flight request so it cannot land on this view after the view is
        // rebound to another movie.
        coil.util.CoilUtils.dispose(imageView);
        imageView.setImageDrawable(null);
    }
}
