/*
 * Tracks the connect interstitial in two public flags by wrapping the caller's listener. load sets
 * loading; a loaded ad or a failure clears loading, and closing clears loaded. The wrapper is
 * stored, so fullScreenCallBack shows the ad with it and the flags change before the caller hears
 * of the close; load must run before fullScreenCallBack.
 */
package dev.dev7.example.AdmobLoader;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import dev.dev7.example.Helper.ApplicationHelper;

/** The connect interstitial, with its state: loading, or loaded and not yet closed. */
public class InterstitialAdLoaderAC {
    public static boolean isAdLoading;
    public static boolean isAdLoaded;
    private static AdmobInterstitialLoadListener listener;

    static void load(Activity activity, AdmobInterstitialLoadListener loadListener) {
        isAdLoading = true;
        isAdLoaded = false;
        // Each load makes a new wrapper that replaces the last one, so a later show reports to the
        // newest caller's listener.
        listener = new AdmobInterstitialLoadListener() {
            @Override
            public void onAdLoadingStart() {
                loadListener.onAdLoadingStart();
            }

            @Override
            public void onLoadedAd(InterstitialAd interstitialAd) {
                isAdLoading = false;
                isAdLoaded = true;
                loadListener.onLoadedAd(interstitialAd);
            }

            @Override
            public void onFailToLoadAd() {
                isAdLoading = false;
                loadListener.onFailToLoadAd();
            }

            @Override
            public void onCloseAd() {
                isAdLoaded = false;
                loadListener.onCloseAd();
            }
        };
        // The id is read from the settings on each load.
        AdmobManager.load(activity, ApplicationHelper.getAdmobInterstitialAC(activity), listener);
    }

    public static void fullScreenCallBack(Activity activity, InterstitialAd interstitialAd) {
        AdmobManager.show(activity, interstitialAd, listener);
    }
}
