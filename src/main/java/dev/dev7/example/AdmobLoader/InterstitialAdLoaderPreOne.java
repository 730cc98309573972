package dev.dev7.example.AdmobLoader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import dev.dev7.example.Helper.ApplicationHelper;

/** The foreign interstitial: loaded ahead, shown once at the next chance, then used up. */
public class InterstitialAdLoaderPreOne {
    static InterstitialAd interstitialAd;
    private static boolean isAdLoading;

    static void load(Context context) {
        if (interstitialAd != null || isAdLoading) {
            return;
        }
        isAdLoading = true;
        AdmobManager.load(context, ApplicationHelper.getAdmobInterstitialPreOne(context), new AdmobInterstitialLoadListener() {
            @Override
            public void onAdLoadingStart() {
            }

            @Override
            public void onLoadedAd(InterstitialAd ad) {
                isAdLoading = false;
                interstitialAd = ad;
            }

            @Override
            public void onFailToLoadAd() {
                isAdLoading = false;
            }

            @Override
            public void onCloseAd() {
            }
        });
    }

    /** Shows the loaded ad once; the listener hears when it closes, or at once when none is loaded. */
    public static void show(OnCloseAdListener listener, Activity activity) {
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        if (ad == null) {
            listener.onCloseAd();
        } else {
            AdmobManager.show(activity, ad, listener);
        }
    }
}
