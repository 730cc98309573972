// Stand-in for the V2Ray core library (a VPN engine, not rebuilt here). It tunnels nothing: it
// reports its state the way the core does, as a "V2RAY_CONNECTION_INFO" broadcast to the app.
package dev.dev7.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import dev.dev7.lib.v2ray.utils.AppConfigs.V2RAY_STATES;

public class V2rayController {
    /** How long the stand-in takes to connect, as a real core takes a moment. */
    private static final long CONNECT_DELAY_MS = 500;
    private static Handler handler;

    public static void init(Context context, int iconResource, String appName) {
        handler = new Handler(Looper.getMainLooper());
    }

    /** Reports CONNECTING, then CONNECTED for a config that is a JSON object, else DISCONNECTED. */
    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        handler.removeCallbacksAndMessages(null);
        report(context, V2RAY_STATES.V2RAY_CONNECTING);
        V2RAY_STATES result;
        try {
            new JSONObject(config);
            result = V2RAY_STATES.V2RAY_CONNECTED;
        } catch (JSONException | NullPointerException e) {
            result = V2RAY_STATES.V2RAY_DISCONNECTED;
        }
        V2RAY_STATES state = result;
        handler.postDelayed(() -> report(context, state), CONNECT_DELAY_MS);
    }

    public static void StopV2ray(Context context) {
        handler.removeCallbacksAndMessages(null);
        report(context, V2RAY_STATES.V2RAY_DISCONNECTED);
    }

    private static void report(Context context, V2RAY_STATES state) {
        Intent intent = new Intent("V2RAY_CONNECTION_INFO").setPackage(context.getPackageName());
        intent.putExtra("STATE", state);
        intent.putExtra("UPLOAD_TRAFFIC", "0 B");
        intent.putExtra("DOWNLOAD_TRAFFIC", "0 B");
        intent.putExtra("UPLOAD_SPEED", "0 B/s");
        intent.putExtra("DOWNLOAD_SPEED", "0 B/s");
        context.sendBroadcast(intent);
    }
}
