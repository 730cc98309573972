package dev.dev7.example.Helper;

import android.os.Handler;
import android.os.Looper;

import dev.dev7.example.MainApplication;

/**
 * Counts while the whole app is in the background. When the splash time-out runs out first, the
 * app's task is finished, so that the next start begins at the splash and loads the settings again.
 */
public class TimerHelper {
    private static Handler handler;

    public static void beginTimerCount() {
        endTimerCount();
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (MainApplication.recentActivity != null) {
                MainApplication.recentActivity.finishAffinity();
            }
        }, ApplicationHelper.getSplashTimeOut(MainApplication.context) * 1000L);
    }

    public static void endTimerCount() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
