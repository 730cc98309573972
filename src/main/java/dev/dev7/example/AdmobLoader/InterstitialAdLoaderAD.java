/*
 * Holds the disconnect interstitial's activity and listener in static fields, which setActivity
 * must fill before load runs. fullScreenCallBack shows the ad with the same listener, so its close
 * reaches that listener.
 */
package dev.dev7.example.AdmobLoader;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import dev.dev7.example.Helper.ApplicationHelper;

/** The disconnect interstitial. */
public class InterstitialAdLoaderAD {
    private static Activity activity;
    private static AdmobInterstitialLoadListener listener;

    public static void setActivity(Activity activity, AdmobInterstitialLoadListener listener) {
        InterstitialAdLoaderAD.activity = activity;
        InterstitialAdLoaderAD.listener = listener;
    }

    static void load() {
        // The id is read at load time, so the latest stored settings apply.
        AdmobManager.load(activity, ApplicationHelper.getAdmobInterstitialAD(activity), listener);
    }

    public static void fullScreenCallBack(Activity activity, InterstitialAd interstitialAd) {
        AdmobManager.show(activity, interstitialAd, listener);
    }
}
