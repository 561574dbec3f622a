/*
 * When the dialog is shown, posts a ShowKeyboardRunnable built from the given EditText and
 * MainActivity onto the EditText's message queue. The runnable therefore runs on a later turn of
 * the UI thread, not inside onShow itself.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.example.tvapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogShowListener implements DialogInterface.OnShowListener{
    public final EditText editText;
    public final MainActivity activity;
    public DialogShowListener(EditText editText, MainActivity activity){
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(editText, "$editText");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        editText.post(new ShowKeyboardRunnable(editText, activity));
    }
}
