/*
 * Shows an alert with a settings button and a cancel button and forwards each press to the
 * listener. The constructor casts the given activity to PermissionListener, so an activity that
 * does not implement it throws ClassCastException.
 */
package com.lordavia.nightlight.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lordavia.nightlight.R;

/**
 * Tells the user that permissions are missing; the activity that is passed is the listener.
 */
public class PermissionDialog {
    private final Activity activity;
    private final PermissionListener listener;

    public PermissionDialog(Activity activity) {
        this.activity = activity;
        this.listener = (PermissionListener) activity;
    }

    public void show() {
        // Each call builds and shows a new dialog. Nothing holds a reference to it, and the
        // buttons close it by default after their callback runs.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSettingsClicked();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelClicked();
                    }
                })
                .show();
    }
}
