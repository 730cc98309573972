package dev.dev7.example.Helper;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class RateDialogHelper {
    private static final int RUNS_BEFORE_ASKING = 3;

    /** Asks for a rating once the app has run a few times, until the user rates or declines. */
    public static void showRateDialogIfAllowed(Activity activity) {
        if (ApplicationHelper.getRunCount(activity) < RUNS_BEFORE_ASKING || ApplicationHelper.getIsRateAnswered(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Do you like the app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    ApplicationHelper.setIsRateAnswered(activity);
                    Utils.openStorePage(activity);
                })
                .setNegativeButton("No, thanks", (dialog, which) -> ApplicationHelper.setIsRateAnswered(activity))
                .show();
    }
}
