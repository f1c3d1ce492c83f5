/*
 * Shows the items as labels in an alert dialog with one row checked. Choosing a row dismisses the
 * dialog and passes that row's index and item to the listener, if one is set. Subclasses fill
 * items before show(), and items is read again on each call.
 */
package com.lordavia.nightlight.view.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a single-choice list; picking a row closes it and tells the listener.
 */
public class BasePicker<T> {
    protected final Context context;
    protected List<T> items = new ArrayList<>();
    /**
     * The row checked when the dialog opens. It defaults to 0, and -1 leaves no row checked.
     */
    private int selectedIndex;
    private OnItemSelectedListener<T> onItemSelectedListener;

    public BasePicker(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        onItemSelectedListener = listener;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // Labels come from String.valueOf, so a null item shows as "null".
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onItemSelectedListener != null) {
                            // The item is looked up in items when the row is clicked, not captured
                            // when the dialog is shown.
                            onItemSelectedListener.onItemSelected(which, items.get(which));
                        }
                    }
                })
                .show();
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int index, T item);
    }
}
