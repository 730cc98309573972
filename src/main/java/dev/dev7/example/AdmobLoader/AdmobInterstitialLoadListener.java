package dev.dev7.example.AdmobLoader;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** Follows one interstitial from loading to closing; onCloseAd also runs when it fails to show. */
public interface AdmobInterstitialLoadListener extends OnCloseAdListener {
    void onAdLoadingStart();

    void onLoadedAd(InterstitialAd interstitialAd);

    void onFailToLoadAd();
}
