package dev.dev7.example.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import dev.dev7.example.Api.Response.GetProxiesResponse;
import dev.dev7.example.model.GeneralApp;

public class JsonParser {

    /** Reads the settings backend's answer; null when the body is not a JSON object. */
    public static GetProxiesResponse parseJsonGeneral(String json) {
        try {
            JSONObject generalApp = new JSONObject(json).optJSONObject("generalApp");
            return new GetProxiesResponse(generalApp == null ? null : new GeneralApp(generalApp));
        } catch (JSONException e) {
            return null;
        }
    }
}
