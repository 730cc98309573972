// Stand-in for the V2Ray core library (a VPN engine, not rebuilt here): its connection states.
package dev.dev7.lib.v2ray.utils;

public class AppConfigs {
    public enum V2RAY_STATES {
        V2RAY_CONNECTED,
        V2RAY_CONNECTING,
        V2RAY_DISCONNECTED
    }
}
