/*
 * Callbacks for the two buttons of the permission dialog.
 */
package com.lordavia.nightlight.activity;

public interface PermissionListener {
    void onSettingsClicked();

    void onCancelClicked();
}
