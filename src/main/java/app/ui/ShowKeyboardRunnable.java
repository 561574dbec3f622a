package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.tvapp.MainActivity;

/**
 * Posted when the search dialog shows: focuses the query field and opens the keyboard for it.
 */
public final class ShowKeyboardRunnable implements Runnable {
    public final View view;
    public final MainActivity activity;

    public ShowKeyboardRunnable(View view, MainActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
