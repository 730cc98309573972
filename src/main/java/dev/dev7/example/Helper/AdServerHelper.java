package dev.dev7.example.Helper;

import android.content.Context;

/** Gets the next ad server for an isp and operator from the backend and stores it. */
public class AdServerHelper {
    private static final String AD_SERVER_ROUTE = "http://backend.example/api/GetAdServer/app";

    public static void getAdServerJsonFromBackend(Context context, String isp, String operator, AdServerResponseListener listener) {
        ServerHelper.getJsonFromBackend(context, AD_SERVER_ROUTE, true, isp, operator, listener);
    }
}
