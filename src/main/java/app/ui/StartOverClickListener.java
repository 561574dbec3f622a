/*
 * Runs a dialog's start-over choice: a click launches playFromStart in the details activity's
 * lifecycle scope, which sets the saved positions to 0 before requesting playback from 0.
 */
package app.ui;

import android.content.DialogInterface;

import com.example.tvapp.DetailsActivity;
import com.example.tvapp.data.local.MovieRepository;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Dialog button handler that launches playFromStart with the repository, video URL
 * and episodeId. The pressed button index is not consulted.
 */
public final class StartOverClickListener implements DialogInterface.OnClickListener {
    public final DetailsActivity activity;
    public final String videoUrl;
    /**
     * The key whose saved playback position is set to 0 and which is passed with the play request.
     */
    public final String episodeId;
    public final MovieRepository repository;

    public StartOverClickListener(DetailsActivity detailsActivity, MovieRepository movieRepository, String videoUrl, String episodeId) {
        this.activity = detailsActivity;
        this.repository = movieRepository;
        this.videoUrl = videoUrl;
        this.episodeId = episodeId;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        MovieRepository movieRepository = this.repository;
        String videoUrl = this.videoUrl;
        String episodeId = this.episodeId;
        DetailsActivity detailsActivity = this.activity;
        // Launched in the activity's lifecycle scope with default start, so the click returns at
        // once and the reset and playback are cancelled if the activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(detailsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PlayFromStartKt.playFromStart(detailsActivity, movieRepository, videoUrl, episodeId, continuation));
    }
}
