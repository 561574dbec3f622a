package app.home;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.tvapp.R;

/**
 * Posted from MainBrowseFragment.onViewCreated: once the browse view is laid out, gives it the
 * app's dark background.
 */
public final class DarkBackgroundTask implements Runnable {
    public final MainBrowseFragment fragment;

    public DarkBackgroundTask(MainBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View view = fragment.getView();
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.netflix_black));
        }
    }
}
