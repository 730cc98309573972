/*
 * Holds the splash interstitial's activity, ad unit id and listener from setActivity, which must
 * come first. load requests that id, and fullScreenCallBack shows an ad with the same listener.
 */
package dev.dev7.example.AdmobLoader;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** The splash interstitial. */
public class InterstitialAdLoaderSP {
    private static Activity activity;
    /**
     * Stored rather than read again, so load uses the id given at setActivity.
     */
    private static String adUnitId;
    private static AdmobInterstitialLoadListener listener;

    public static void setActivity(Activity activity, String adUnitId, AdmobInterstitialLoadListener listener) {
        InterstitialAdLoaderSP.activity = activity;
        InterstitialAdLoaderSP.adUnitId = adUnitId;
        InterstitialAdLoaderSP.listener = listener;
    }

    static void load() {
        AdmobManager.load(activity, adUnitId, listener);
    }

    public static void fullScreenCallBack(Activity activity, InterstitialAd interstitialAd) {
        AdmobManager.show(activity, interstitialAd, listener);
    }
}
