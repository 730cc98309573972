/*
 * Reads and writes one private SharedPreferences file that serves as the app's settings store.
 * setGeneralAppDetails writes the whole settings set in one edit, setServerDetails later replaces
 * the five fields of one server, and each getter supplies a default for a key that was never
 * written. The normal server and the ad server share key suffixes and differ only by the SERVER or
 * AD_SERVER prefix, so the writers and the getters must build keys the same way. Every write uses
 * apply, so it reaches memory at once and the disk later.
 */
package dev.dev7.example.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's SharedPreferences: the settings from the settings backend, the servers that the
 * backend hands out, and what the app counts and remembers between runs. The defaults let a
 * first start, with nothing stored yet, wait for the backends.
 */
public class ApplicationHelper {
    /**
     * The name of the preferences file that every method here opens.
     */
    private static final String PREFERENCES = "app";
    /**
     * Key prefixes: each server field's key is the prefix followed by Id, Name, Location, Ip or
     * Config.
     */
    private static final String SERVER = "server";
    private static final String AD_SERVER = "adServer";

    /**
     * Android hands back the same cached instance for a given name, so opening the file on each
     * call is cheap.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Callers pass every value; a null string removes its key, so the matching getter's default
     * applies again.
     */
    public static void setGeneralAppDetails(Context context, String appId, String interAC, String interAD,
                                            String interSP, String interPreOne, String interPreTwo, String banner,
                                            int splashTimeOut, boolean admobActive, boolean splashActive,
                                            String storeVersion, boolean updateForce, int retryNumber,
                                            int responseTimeOut, boolean checkIp, String shareUi, String url,
                                            String serverApiRoute, boolean logAllowed, boolean adServerAllowed,
                                            int adServerRunCount, String adServerId, String adServerLocation,
                                            String adServerName, String adServerIp, String adServerConfig,
                                            String serverId, String serverLocation, String serverName,
                                            String serverIp, String serverConfig) {
        // All keys go into one editor, so a reader never sees half of a settings update.
        preferences(context).edit()
                .putString("appId", appId)
                .putString("interAC", interAC)
                .putString("interAD", interAD)
                .putString("interSP", interSP)
                .putString("interPreOne", interPreOne)
                .putString("interPreTwo", interPreTwo)
                .putString("banner", banner)
                .putInt("splashTimeOut", splashTimeOut)
                .putBoolean("admobActive", admobActive)
                .putBoolean("splashActive", splashActive)
                .putString("storeVersion", storeVersion)
                .putBoolean("updateForce", updateForce)
                .putInt("retryNumber", retryNumber)
                .putInt("responseTimeOut", responseTimeOut)
                .putBoolean("checkIp", checkIp)
                .putString("shareUi", shareUi)
                .putString("url", url)
                .putString("serverApiRoute", serverApiRoute)
                .putBoolean("logAllowed", logAllowed)
                .putBoolean("adServerAllowed", adServerAllowed)
                .putInt("adServerRunCount", adServerRunCount)
                .putString(AD_SERVER + "Id", adServerId)
                .putString(AD_SERVER + "Location", adServerLocation)
                .putString(AD_SERVER + "Name", adServerName)
                .putString(AD_SERVER + "Ip", adServerIp)
                .putString(AD_SERVER + "Config", adServerConfig)
                .putString(SERVER + "Id", serverId)
                .putString(SERVER + "Location", serverLocation)
                .putString(SERVER + "Name", serverName)
                .putString(SERVER + "Ip", serverIp)
                .putString(SERVER + "Config", serverConfig)
                .apply();
    }

    /** Stores a server that the backend sent: {"id", "name", "location", "ip", "config"}. */
    static void setServerDetails(Context context, boolean adServer, String json) throws JSONException {
        // Throws JSONException when the body isn't a JSON object.
        JSONObject server = new JSONObject(json);
        // Picks the key prefix; for example, adServer true writes adServerId through
        // adServerConfig, the same keys that setGeneralAppDetails fills.
        String kind = adServer ? AD_SERVER : SERVER;
        // getString throws when any of the five keys is missing; apply is never reached then, so
        // nothing is stored and the old server stays.
        preferences(context).edit()
                .putString(kind + "Id", server.getString("id"))
                .putString(kind + "Name", server.getString("name"))
                .putString(kind + "Location", server.getString("location"))
                .putString(kind + "Ip", server.getString("ip"))
                .putString(kind + "Config", server.getString("config"))
                .apply();
    }

    /** The normal server's V2ray config; null until a server is stored. */
    public static String getServerConfig(Context context) {
        // An empty value is treated like a missing one, so callers need only a null check.
        String config = preferences(context).getString(SERVER + "Config", null);
        return Validator.isValid(config) ? config : null;
    }

    /** Where the next server comes from: the settings' route, else the backend's GetServer route. */
    public static String getServerApiRoute(Context context) {
        String route = preferences(context).getString("serverApiRoute", null);
        // Falls back to a fixed route when the settings gave none or an empty one.
        return Validator.isValid(route) ? route : "http://backend.example/api/GetServer/app";
    }

    public static String getServerId(Context context) {
        return preferences(context).getString(SERVER + "Id", "");
    }

    public static String getServerName(Context context) {
        return preferences(context).getString(SERVER + "Name", "");
    }

    public static String getServerLocation(Context context) {
        return preferences(context).getString(SERVER + "Location", "");
    }

    public static String getAdServerConfig(Context context) {
        // Unlike the normal config, an empty stored value comes back as it is, and a missing one
        // comes back as null.
        return preferences(context).getString(AD_SERVER + "Config", null);
    }

    public static String getAdServerId(Context context) {
        return preferences(context).getString(AD_SERVER + "Id", "");
    }

    public static String getAdServerName(Context context) {
        return preferences(context).getString(AD_SERVER + "Name", "");
    }

    public static String getAdmobAppId(Context context) {
        return preferences(context).getString("appId", "");
    }

    public static String getAdmobInterstitialAC(Context context) {
        // Empty by default; AdmobManager.load then reports a failed load without making a request.
        return preferences(context).getString("interAC", "");
    }

    public static String getAdmobInterstitialAD(Context context) {
        return preferences(context).getString("interAD", "");
    }

    public static String getAdmobInterstitialSP(Context context) {
        return preferences(context).getString("interSP", "");
    }

    public static String getAdmobInterstitialPreOne(Context context) {
        return preferences(context).getString("interPreOne", "");
    }

    public static String getShareUiString(Context context) {
        return preferences(context).getString("shareUi", "");
    }

    public static String getStoreVersion(Context context) {
        // Null when never stored; Integer.parseInt then throws, so UpdateDialogHelper shows no
        // dialog.
        return preferences(context).getString("storeVersion", null);
    }

    public static String getUrl(Context context) {
        return preferences(context).getString("url", "http://www.google.com");
    }

    public static int getSplashTimeOut(Context context) {
        // In seconds: the timer helpers multiply it by 1000, so the default of 10 waits 10000 ms.
        return preferences(context).getInt("splashTimeOut", 10);
    }

    public static int getRetryNumber(Context context) {
        return preferences(context).getInt("retryNumber", 4);
    }

    public static int getResponseTimeOut(Context context) {
        return preferences(context).getInt("responseTimeOut", 5000);
    }

    public static int getAdServerRunCount(Context context) {
        return preferences(context).getInt("adServerRunCount", 0);
    }

    public static boolean getIsAdmobActive(Context context) {
        // Like the other flags below, false until the settings are stored.
        return preferences(context).getBoolean("admobActive", false);
    }

    public static boolean getIsUpdateForce(Context context) {
        return preferences(context).getBoolean("updateForce", false);
    }

    public static boolean getIsCheckIp(Context context) {
        return preferences(context).getBoolean("checkIp", false);
    }

    public static boolean getIsLogAllowed(Context context) {
        return preferences(context).getBoolean("logAllowed", false);
    }

    public static boolean getIsAdServerAllowed(Context context) {
        return preferences(context).getBoolean("adServerAllowed", false);
    }

    public static boolean getIsIranian(Context context) {
        // Not part of the backend settings; only setIsIranian writes it, so a settings update
        // leaves it as it is.
        return preferences(context).getBoolean("isIranian", false);
    }

    public static void setIsIranian(Context context, boolean isIranian) {
        preferences(context).edit().putBoolean("isIranian", isIranian).apply();
    }

    public static int getRunCount(Context context) {
        return preferences(context).getInt("runCount", 0);
    }

    public static void increaseRunCount(Context context) {
        // Adds one to the stored count, starting from 0; RateDialogHelper starts asking once the
        // count reaches 3.
        preferences(context).edit().putInt("runCount", getRunCount(context) + 1).apply();
    }

    /** True once the user has rated the app or declined to. */
    public static boolean getIsRateAnswered(Context context) {
        return preferences(context).getBoolean("rateAnswered", false);
    }

    public static void setIsRateAnswered(Context context) {
        // Only ever set to true, and nothing in this class clears it, so the rate dialog stays off
        // after that.
        preferences(context).edit().putBoolean("rateAnswered", true).apply();
    }
}
