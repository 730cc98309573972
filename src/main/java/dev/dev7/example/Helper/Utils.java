/*
 * Builds the app's store page link from its package name and uses it to share the app or open the
 * page.
 */
package dev.dev7.example.Helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    static String getStoreLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /** Shares the app's store link as text through the system chooser. */
    public static void shareApp(Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getStoreLink(activity));
        // The chooser lets the user pick the target app on each share.
        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    static void openStorePage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreLink(activity))));
    }
}
