/*
 * Fetches a server for an isp and operator with a GET to route/isp/operator. It stores the answer
 * under the normal or the ad server keys, then hands the raw body to the listener. AdServerHelper
 * uses the same path with its own route.
 */
package dev.dev7.example.Helper;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;

import dev.dev7.example.MainApplication;

/** Gets the next server for an isp and operator from the backend and stores it. */
public class ServerHelper {
    public static TelephonyManager tm;

    public static void getServerJsonFromBackend(Context context, String isp, String operator, ServerResponseListener listener) {
        getJsonFromBackend(context, ApplicationHelper.getServerApiRoute(context), false, isp, operator, listener);
    }

    static void getJsonFromBackend(Context context, String route, boolean adServer, String isp, String operator,
                                   ServerResponseListener listener) {
        // Uri.encode escapes each part; for example, a space in the isp becomes %20.
        StringRequest request = new StringRequest(Request.Method.GET, route + "/" + Uri.encode(isp) + "/" + Uri.encode(operator), response -> {
            try {
                // A body that isn't a full server becomes a ParseError, so callers handle every
                // failure in onErrorResponse.
                ApplicationHelper.setServerDetails(context, adServer, response);
            } catch (JSONException e) {
                listener.onErrorResponse(new ParseError(e));
                return;
            }
            // Called only after the server is stored, so the listener can read it through
            // ApplicationHelper.
            listener.onResponse(response);
        }, listener::onErrorResponse);
        MainApplication.requestQueue.add(request);
    }
}
