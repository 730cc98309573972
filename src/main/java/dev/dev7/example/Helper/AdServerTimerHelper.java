package dev.dev7.example.Helper;

import android.os.Handler;
import android.os.Looper;

import dev.dev7.example.MainApplication;
import dev.dev7.lib.v2ray.V2rayController;

/**
 * Counts while the whole app is in the background. When the splash time-out runs out first, a
 * connection to the ad server is stopped.
 */
public class AdServerTimerHelper {
    private static Handler handler;

    public static void beginTimerCount() {
        endTimerCount();
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (ConnectToServerChecker.isConnectedToAdServer) {
                V2rayController.StopV2ray(MainApplication.context);
                ConnectToServerChecker.isConnectedToAdServer = false;
            }
        }, ApplicationHelper.getSplashTimeOut(MainApplication.context) * 1000L);
    }

    public static void endTimerCount() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
