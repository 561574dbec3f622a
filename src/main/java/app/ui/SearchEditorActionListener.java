/*
 * Handles the keyboard's search or done action on a dialog's text field. The trimmed text goes to
 * onSearch, and the dialog is then dismissed. Empty or all-whitespace input is consumed but
 * neither searches nor closes the dialog, so the user stays in the field.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.home.BranchLambda;

import com.example.tvapp.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final EditText editText;
    public final Function1 onSearch;
    public final Dialog dialog;

    /**
     * onSearch arrives as a BranchLambda but is stored and called as a plain Function1 that
     * receives the query String.
     */
    public SearchEditorActionListener(EditText editText, BranchLambda onSearch, Dialog dialog) {
        this.editText = editText;
        this.onSearch = onSearch;
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled;
        EditText editText = this.editText;
        Intrinsics.checkNotNullParameter(editText, "$editText");
        Function1 onSearch = this.onSearch;
        Intrinsics.checkNotNullParameter(onSearch, "$onSearch");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        // IME actions "search" (3) and "done" (6)
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            // Kotlin trim drops leading and trailing whitespace, so "  news " searches for "news".
            String query = StringsKt.trim(editText.getText().toString()).toString();
            if (query.length() > 0) {
                onSearch.invoke(query);
                dialog.dismiss();
            }
            // Returning true for both actions marks them consumed, so the IME's default handling
            // is skipped. Any other action returns false and passes through.
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
