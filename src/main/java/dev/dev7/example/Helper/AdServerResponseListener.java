/*
 * The same callbacks as ServerResponseListener, used for ad server requests.
 */
package dev.dev7.example.Helper;

public interface AdServerResponseListener extends ServerResponseListener {
}
