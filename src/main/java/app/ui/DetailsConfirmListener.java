/*
 * Dialog button handler that, whichever button is pressed, starts loadDetails inside the
 * DetailsActivity lifecycle scope, passing the stored video URL, episode ID and resume position.
 */
package app.ui;

import android.content.DialogInterface;

import com.example.tvapp.DetailsActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DetailsConfirmListener implements DialogInterface.OnClickListener {
    public final DetailsActivity activity;
    public final String videoUrl;
    public final String episodeId;
    public final long resumePosition;

    public DetailsConfirmListener(DetailsActivity detailsActivity, String videoUrl, String episodeId, long resumePosition) {
        this.activity = detailsActivity;
        this.videoUrl = videoUrl;
        this.episodeId = episodeId;
        this.resumePosition = resumePosition;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        String videoUrl = this.videoUrl;
        String episodeId = this.episodeId;
        long resumePosition = this.resumePosition;
        DetailsActivity detailsActivity = this.activity;
        // The which argument is ignored. The lifecycle scope ties the coroutine to the activity,
        // so it is cancelled when the activity is destroyed; CoroutineStart.DEFAULT schedules it
        // at once on the scope's dispatcher.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(detailsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> LoadDetailsKt.loadDetails(detailsActivity, videoUrl, episodeId, resumePosition, continuation));
    }
}
