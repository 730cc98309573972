/*
 * Called once a shown interstitial ends, whether it was dismissed or failed to show.
 */
package dev.dev7.example.AdmobLoader;

public interface OnCloseAdListener {
    void onCloseAd();
}
