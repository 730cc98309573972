/*
 * Wraps the settings JSON object and reads each field from it at call time; nothing is parsed up
 * front. Text fields go through text(), while numbers and flags use the org.json opt readers,
 * which supply the 0 and false defaults. Key names appear only in the getters.
 */
package dev.dev7.example.model;

import org.json.JSONObject;

/**
 * The app's settings as the settings backend sends them (getgeneralapp). A missing text value
 * reads as null, a missing number as 0 and a missing flag as false.
 */
public class GeneralApp {
    /**
     * Held as given; each getter reads it when called.
     */
    private final JSONObject json;

    public GeneralApp(JSONObject json) {
        this.json = json;
    }

    /**
     * isNull is true for a missing key and for a JSON null; otherwise optString gives the value as
     * text, so the number 7 becomes "7".
     */
    private String text(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getAppId() {
        return text("appId");
    }

    public String getInterAC() {
        return text("interAC");
    }

    public String getInterAD() {
        return text("interAD");
    }

    public String getInterSP() {
        return text("interSP");
    }

    public String getInterPreOne() {
        return text("interPreOne");
    }

    public String getInterPreTwo() {
        return text("interPreTwo");
    }

    public String getBanner() {
        return text("banner");
    }

    public String getShareUi() {
        return text("shareUi");
    }

    public String getStoreVersion() {
        return text("storeVersion");
    }

    public String getUrl() {
        return text("url");
    }

    public String getServerApiRoute() {
        return text("serverApiRoute");
    }

    public String getAdServerId() {
        return text("adServerId");
    }

    public String getAdServerName() {
        return text("adServerName");
    }

    public String getAdServerIp() {
        return text("adServerIp");
    }

    public String getAdServerV2Config() {
        return text("adServerV2Config");
    }

    public String getAdServerLocation() {
        return text("adServerLocation");
    }

    public String getServerName() {
        return text("serverName");
    }

    public String getV2Config() {
        return text("v2Config");
    }

    public String getLocation() {
        return text("location");
    }

    public int getResponseTimeOut() {
        // optInt also reads a numeric string, so "5000" gives 5000; a value that isn't a number
        // gives 0.
        return json.optInt("responseTimeOut");
    }

    public int getRetryNumber() {
        return json.optInt("retryNumber");
    }

    public int getSplashTimeOut() {
        return json.optInt("splashTimeOut");
    }

    public int getAdServerRunCount() {
        return json.optInt("adServerRunCount");
    }

    public boolean isCheckIp() {
        // optBoolean also accepts the strings true and false, in any letter case.
        return json.optBoolean("checkIp");
    }

    public boolean isAdmobActive() {
        return json.optBoolean("admobActive");
    }

    public boolean isSplashActive() {
        return json.optBoolean("splashActive");
    }

    public boolean isUpdateForce() {
        return json.optBoolean("updateForce");
    }

    public boolean isLogAllowed() {
        return json.optBoolean("logAllowed");
    }

    public boolean isAdserverAllowed() {
        return json.optBoolean("adserverAllowed");
    }
}
