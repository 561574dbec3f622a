package app.ui;

import android.content.DialogInterface;

import com.example.tvapp.DetailsActivity;
import com.example.tvapp.data.local.MovieRepository;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Dialog button handler that launches PlaybackPositionContinuation with the repository, movie id
 * and title. The pressed button index is not consulted.
 */
public final class RepositoryActionListener implements DialogInterface.OnClickListener {
    public final DetailsActivity activity;
    public final String movieId;
    public final String movieTitle;
    public final MovieRepository repository;

    public RepositoryActionListener(DetailsActivity detailsActivity, MovieRepository movieRepository, String movieId, String movieTitle) {
        this.activity = detailsActivity;
        this.repository = movieRepository;
        this.movieId = movieId;
        this.movieTitle = movieTitle;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        MovieRepository movieRepository = this.repository;
        String movieId = this.movieId;
        String movieTitle = this.movieTitle;
        DetailsActivity detailsActivity = this.activity;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(detailsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PlaybackPositionContinuationKt.savePlaybackPosition(detailsActivity, movieRepository, movieId, movieTitle, continuation));
    }
}
