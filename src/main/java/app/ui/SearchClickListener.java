package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.home.BranchLambda;
import app.home.MainBrowseFragment;

import com.example.tvapp.MainActivity;

/**
 * The home screen's search affordance: opens the search dialog. Its search button and the IME's
 * search action hand the trimmed query to BranchLambda kind 0, which shows the results rows.
 */
public final class SearchClickListener implements View.OnClickListener {
    public final MainBrowseFragment fragment;

    public SearchClickListener(MainBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Context context = fragment.requireContext();
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        BranchLambda onSearch = new BranchLambda(0, fragment);
        // The search button's listener is set after show, so an empty query keeps the dialog open.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("검색")
                .setView(editText)
                .setPositiveButton("검색", null)
                .setNegativeButton("취소", null)
                .create();
        dialog.setOnShowListener(new DialogShowListener(editText, (MainActivity) fragment.requireActivity()));
        editText.setOnEditorActionListener(new SearchEditorActionListener(editText, onSearch, dialog));
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(editText, onSearch, dialog, 1));
    }
}
