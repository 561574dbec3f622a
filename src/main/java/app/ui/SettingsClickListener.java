/*
 * Click handler for the settings screen, where action picks one of five buttons: confirm a full
 * cache clear, confirm a movie and episode info clear, edit the site address, check for an update,
 * or close the screen. The confirmations hand off to SettingsDialogListener, whose choice numbers
 * differ from these action numbers.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tvapp.R;
import com.example.tvapp.SettingsActivity;

import scraper.SiteScraper;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int action) {
        this.action = action;
        this.activity = settingsActivity;
    }

    public final void onClick(View view) {
        int action = this.action;
        SettingsActivity settingsActivity = this.activity;
        switch (action) {
            case 0: {
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                // The positive button maps to SettingsDialogListener choice 2, which falls into
                // its default branch and clears everything; the negative button only closes the
                // dialog.
                new AlertDialog.Builder(settingsActivity).setTitle("캐시 삭제").setMessage("모든 캐시 데이터를 삭제하시겠습니까?\n\n삭제 항목:\n- 영화/에피소드 정보\n- 시청 기록\n- 이미지 캐시").setPositiveButton("삭제", new SettingsDialogListener(settingsActivity, 2)).setNegativeButton("취소", null).show();
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                // Choice 0 clears only movie and episode info, keeping watch history and playback
                // positions, as the message lists.
                new AlertDialog.Builder(settingsActivity).setTitle("영화/에피소드 정보 삭제").setMessage("영화와 에피소드 정보만 삭제하시겠습니까?\n\n보존 항목:\n- 시청 기록\n- 재생 위치\n\n삭제 항목:\n- 영화/에피소드 정보\n- 이미지 캐시").setPositiveButton("삭제", new SettingsDialogListener(settingsActivity, 0)).setNegativeButton("취소", null).show();
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                // The current base URL is both shown in the label and prefilled in the input, so
                // the user edits it rather than typing it from scratch.
                String currentUrl = SiteScraper.baseUrl;
                LinearLayout linearLayout = new LinearLayout(settingsActivity);
                // The label is stacked above the input.
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Padding values are raw pixels, not dp.
                linearLayout.setPadding(48, 24, 48, 24);
                TextView label = new TextView(settingsActivity);
                label.setText("현재 주소: " + currentUrl + "\n\n변경할 주소를 입력하세요:\n(예: https://tvchak188.com)");
                label.setTextSize(14.0f);
                label.setTextColor(label.getResources().getColor(R.color.text_secondary, null));
                label.setPadding(0, 0, 0, 16);
                EditText input = new EditText(settingsActivity);
                input.setHint("https://tvchakXXX.com");
                input.setText(currentUrl);
                input.setTextSize(16.0f);
                linearLayout.addView(label);
                linearLayout.addView(input);
                // There are three outcomes. The positive button hands the input to
                // SettingsConfirmListener with mode 1, the neutral button runs choice 1 to detect
                // the address automatically, and the negative button just closes the dialog.
                new AlertDialog.Builder(settingsActivity).setTitle("접속 주소 변경").setView(linearLayout).setPositiveButton("변경", new SettingsConfirmListener(input, 1, settingsActivity)).setNegativeButton("취소", null).setNeutralButton("자동 감지", new SettingsDialogListener(settingsActivity, 1)).show();
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                // The update check runs in the activity's lifecycle scope and is cancelled if the
                // activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new CheckForUpdate(settingsActivity).invoke(continuation));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                settingsActivity.finish();
                return;
            }
        }
    }
}
