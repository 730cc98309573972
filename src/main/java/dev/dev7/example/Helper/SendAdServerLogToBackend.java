/*
 * Posts the results of ad server connections through SendLogToBackend.send, using the stored ad
 * server id. The answer to a fail log is stored as the next ad server.
 */
package dev.dev7.example.Helper;

import android.content.Context;

/** Tells the backend whether the connection to the ad server worked. */
public class SendAdServerLogToBackend {

    public static void sendSuccessLogToServer(Context context, String androidId, String operator, String isp,
                                              String country, String city, String org, LogStateListener listener) {
        // adServer true picks the ad server route and, for a fail log, the ad server keys.
        SendLogToBackend.send(context, true, false, ApplicationHelper.getAdServerId(context), androidId, operator, isp, country, city, org, listener);
    }

    public static void sendFailLogToServer(Context context, String androidId, String operator, String isp,
                                           String country, String city, String org, LogStateListener listener) {
        SendLogToBackend.send(context, true, true, ApplicationHelper.getAdServerId(context), androidId, operator, isp, country, city, org, listener);
    }
}
