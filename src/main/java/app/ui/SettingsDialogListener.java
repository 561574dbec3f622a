package app.ui;

import android.content.DialogInterface;

import com.example.tvapp.SettingsActivity;

/**
 * Button handler for the settings dialogs. Choice 0 clears movie info, 1 auto-detects the site
 * address, and any other value clears all cache.
 */
public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final SettingsActivity activity;

    public SettingsDialogListener(SettingsActivity settingsActivity, int choice) {
        this.choice = choice;
        this.activity = settingsActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        int choice = this.choice;
        SettingsActivity settingsActivity = this.activity;
        // The which argument is ignored; only the choice fixed at construction decides the action.
        switch (choice) {
            case 0: {
                int flag = SettingsActivity.defaultFlag;
                util.KotlinHelpers.checkNotNullParameter(settingsActivity, "this$0");
                util.KotlinHelpers.launch(util.KotlinHelpers.lifecycleScope(settingsActivity), null, (scope, continuation) -> new ClearMovieAndEpisodeCache(settingsActivity).invoke(continuation), 3);
                return;
            }
            case 1: {
                int flag = SettingsActivity.defaultFlag;
                util.KotlinHelpers.checkNotNullParameter(settingsActivity, "this$0");
                util.KotlinHelpers.launch(util.KotlinHelpers.lifecycleScope(settingsActivity), null, (scope, continuation) -> new DetectHomepageUrl(settingsActivity).invoke(continuation), 3);
                return;
            }
            // SettingsClickListener passes 2 for clearing all cache, which lands in this branch.
            default: {
                int flag = SettingsActivity.defaultFlag;
                util.KotlinHelpers.checkNotNullParameter(settingsActivity, "this$0");
                util.KotlinHelpers.launch(util.KotlinHelpers.lifecycleScope(settingsActivity), null, (scope, continuation) -> new ClearAllCache(settingsActivity).invoke(continuation), 3);
                return;
            }
        }
    }
}
