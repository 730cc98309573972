/*
 * Every interstitial load and show passes through the two package-level helpers here. load reports
 * start, then success or failure, to an AdmobInterstitialLoadListener; show attaches a close
 * callback before displaying the ad. The public entry points delegate to one holder class per
 * slot, and each holder keeps that slot's listener in a static field so that its
 * fullScreenCallBack shows the ad with the same listener. The foreign slot is different: it keeps
 * the loaded ad itself, and isForeignReadyToShow reads that held ad.
 */
package dev.dev7.example.AdmobLoader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import dev.dev7.example.Helper.ApplicationHelper;
import dev.dev7.example.Helper.Validator;

/**
 * Loads and shows the app's interstitials with the ad unit ids from the settings: splash (SP),
 * connect (AC), disconnect (AD) and the preloaded foreign one (PreOne).
 */
public class AdmobManager {

    public static void loadSP(Activity activity, AdmobInterstitialLoadListener listener) {
        // The splash slot is handed its id here and keeps it, so this load uses the id read at
        // this moment.
        InterstitialAdLoaderSP.setActivity(activity, ApplicationHelper.getAdmobInterstitialSP(activity), listener);
        InterstitialAdLoaderSP.load();
    }

    public static void loadAC(Activity activity, AdmobInterstitialLoadListener listener) {
        // The connect slot reads its own id and wraps the listener so that it can track its
        // loading and loaded flags.
        InterstitialAdLoaderAC.load(activity, listener);
    }

    public static void loadAD(Activity activity, AdmobInterstitialLoadListener listener) {
        InterstitialAdLoaderAD.setActivity(activity, listener);
        InterstitialAdLoaderAD.load();
    }

    public static void preLoadForeign(Context context) {
        InterstitialAdLoaderPreOne.load(context);
    }

    public static boolean isForeignReadyToShow() {
        // Ready means an ad is held; show clears it, so this turns false after one show.
        return InterstitialAdLoaderPreOne.interstitialAd != null;
    }

    public static void showForeignInterstitial(OnCloseAdListener listener, Activity activity) {
        InterstitialAdLoaderPreOne.show(listener, activity);
    }

    /** Tells the listener that loading starts, then that the ad loaded or failed to. */
    static void load(Context context, String adUnitId, AdmobInterstitialLoadListener listener) {
        // Start is reported before the id check, so a listener sees start and then failure even
        // when the id is missing.
        listener.onAdLoadingStart();
        // A null or empty id fails at once, with no request; the id getters default to empty.
        if (!Validator.isValid(adUnitId)) {
            listener.onFailToLoadAd();
            return;
        }
        // Each call makes one fresh request, and the SDK answers through this callback, which
        // hands the ad to the listener to keep.
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                listener.onLoadedAd(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                listener.onFailToLoadAd();
            }
        });
    }

    /** Shows the ad; the listener hears when it is closed or could not be shown. */
    static void show(Activity activity, InterstitialAd interstitialAd, OnCloseAdListener listener) {
        // Set before show, so that a dismiss and a failure to show both end in onCloseAd and the
        // caller can go on either way.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onCloseAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onCloseAd();
            }
        });
        interstitialAd.show(activity);
    }
}
