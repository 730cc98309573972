package dev.dev7.example;

import dev.dev7.lib.v2ray.utils.AppConfigs;

/**
 * The last V2ray state that an activity's receiver saw, as the codes the activities compare:
 * 3813 connected, 2313 connecting, 4329 disconnected. A fresh start is disconnected.
 */
public class States {
    public static int LAST_V2RAY_STATE = 4329;

    public static int getCurrentState() {
        return LAST_V2RAY_STATE;
    }

    public static void updateStates(AppConfigs.V2RAY_STATES state) {
        switch (state) {
            case V2RAY_CONNECTED:
                LAST_V2RAY_STATE = 3813;
                break;
            case V2RAY_CONNECTING:
                LAST_V2RAY_STATE = 2313;
                break;
            default:
                LAST_V2RAY_STATE = 4329;
                break;
        }
    }
}
