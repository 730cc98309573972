/*
 * Builds a POST to the log route chosen by server kind and outcome, with the server id and device
 * details as form fields, and queues it on the app's shared Volley queue. A success log only
 * notifies the listener. A fail log's answer must parse as a server and is stored before the
 * listener hears of it.
 */
package dev.dev7.example.Helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

import dev.dev7.example.MainApplication;

/**
 * Tells the backend whether the connection to the normal server worked. The backend answers a fail
 * log with the next server, which is stored as ServerHelper stores one.
 */
public class SendLogToBackend {
    private static final String LOG_ROUTE = "http://backend.example/api/log/";

    public static void sendSuccessLogToServer(Context context, String androidId, String operator, String isp,
                                              String country, String city, String org, LogStateListener listener) {
        send(context, false, false, ApplicationHelper.getServerId(context), androidId, operator, isp, country, city, org, listener);
    }

    public static void sendFailLogToServer(Context context, String androidId, String operator, String isp,
                                           String country, String city, String org, LogStateListener listener) {
        send(context, false, true, ApplicationHelper.getServerId(context), androidId, operator, isp, country, city, org, listener);
    }

    static void send(Context context, boolean adServer, boolean failed, String serverId, String androidId, String operator,
                     String isp, String country, String city, String org, LogStateListener listener) {
        // For example, adServer false with failed true gives the log route followed by
        // server/fail.
        String url = LOG_ROUTE + (adServer ? "adServer/" : "server/") + (failed ? "fail" : "success");
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // Only a fail answer carries a server; the body of a success answer is ignored.
            if (failed) {
                try {
                    ApplicationHelper.setServerDetails(context, adServer, response);
                } catch (JSONException e) {
                    // A fail answer that isn't a full server JSON counts as an error, and the
                    // stored server stays unchanged.
                    listener.onErrorResponseLog();
                    return;
                }
            }
            listener.onResponseLog();
        }, error -> listener.onErrorResponseLog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("serverId", serverId);
                // String.valueOf sends a null detail as the text null.
                params.put("androidId", String.valueOf(androidId));
                params.put("operator", String.valueOf(operator));
                params.put("isp", String.valueOf(isp));
                params.put("country", String.valueOf(country));
                params.put("city", String.valueOf(city));
                params.put("org", String.valueOf(org));
                return params;
            }
        };
        // The request runs asynchronously; the listener is called later from Volley's callbacks.
        MainApplication.requestQueue.add(request);
    }
}
