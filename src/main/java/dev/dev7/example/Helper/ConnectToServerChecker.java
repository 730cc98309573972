package dev.dev7.example.Helper;

/** Which kind of server the V2ray connection goes to: the normal one or the ad server. */
public class ConnectToServerChecker {
    public static boolean isConnectedToNormalServer;
    public static boolean isConnectedToAdServer;
}
