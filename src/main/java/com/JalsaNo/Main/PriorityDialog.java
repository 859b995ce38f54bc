/*
 * Shows a single-choice priority list and reports the chosen index to a PriorityDialogRes listener
 * when OK is pressed. The chained setters preset the selected index and the listener before the
 * dialog is shown. Each tap on an item overwrites index, and Cancel just dismisses.
 */
package com.JalsaNo.Main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class PriorityDialog extends AppCompatDialogFragment {
    /**
     * Item preselected when the dialog is built and, after taps, the latest choice passed to
     * onOkClicked.
     */
    private int index = 0;
    private PriorityDialogRes priorityDialogRes;

    /**
     * @param dialog Dialog
     * @param which  Index of selected item
     */
    private void onPriorityItemSelected(DialogInterface dialog, int which) {
        index = which;
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
        // Without a listener, OK only closes the dialog, as AlertDialog buttons dismiss it by
        // default.
        if (priorityDialogRes != null) {
            priorityDialogRes.onOkClicked(index);
        }
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_priority);
        builder.setSingleChoiceItems(R.array.priorityEntries, index, (dialog, which) -> onPriorityItemSelected(dialog, which));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onPositiveClicked(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onNegativeClicked(dialog, which));
        return builder.create();
    }

    public PriorityDialog setLastPriority(int index) {
        this.index = index;
        return this;
    }

    public PriorityDialog setPriorityDialogClickListener(final PriorityDialogRes priorityDialogRes) {
        this.priorityDialogRes = priorityDialogRes;
        return this;
    }

    public interface PriorityDialogRes {
        void onOkClicked(int priority);
    }

}
