/*
 * The outcome of a log post: answered and handled, or failed.
 */
package dev.dev7.example.Helper;

public interface LogStateListener {
    void onResponseLog();

    void onErrorResponseLog();
}
