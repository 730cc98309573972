package dev.dev7.example.Helper;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.zalvedex.org.BuildConfig;

public class UpdateDialogHelper {

    /**
     * Offers the update when the store version from the settings is newer than this build. A forced
     * update can't be dismissed, and its other choice leaves the app.
     */
    public static void showUpdateDialogIfAllowed(Activity activity) {
        int storeVersion;
        try {
            storeVersion = Integer.parseInt(ApplicationHelper.getStoreVersion(activity));
        } catch (NumberFormatException e) {
            return;
        }
        if (storeVersion <= BuildConfig.VERSION_CODE) {
            return;
        }
        boolean force = ApplicationHelper.getIsUpdateForce(activity);
        new AlertDialog.Builder(activity)
                .setMessage("A new version is available. Please update the app.")
                .setCancelable(!force)
                .setPositiveButton("Update", (dialog, which) -> Utils.openStorePage(activity))
                .setNegativeButton(force ? "Exit" : "Later", (dialog, which) -> {
                    if (force) {
                        activity.finishAffinity();
                    }
                })
                .show();
    }
}
