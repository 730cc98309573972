/*
 * Holds the settings parsed from the backend's answer; generalApp is null when the answer lacks
 * that key.
 */
package dev.dev7.example.Api.Response;

import dev.dev7.example.model.GeneralApp;

/** The settings backend's answer: {"generalApp": {...}}. */
public class GetProxiesResponse {
    private final GeneralApp generalApp;

    public GetProxiesResponse(GeneralApp generalApp) {
        this.generalApp = generalApp;
    }

    public GeneralApp getGeneralApp() {
        return generalApp;
    }
}
