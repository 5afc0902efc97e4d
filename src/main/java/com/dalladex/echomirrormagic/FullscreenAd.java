/*
 * Requests ads through the Google Mobile Ads library and leaves them in static fields for other
 * screens to read. Constructing a FullscreenAd starts an interstitial load into mInterstitialAd,
 * and AdmobNativeAddLoad starts a native ad load into MyApplicationClass.nativeAd. Both loads
 * finish later in callbacks, so a reader may find null until one succeeds.
 */
package com.dalladex.echomirrormagic;

import android.app.Activity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

public class FullscreenAd {
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String ADMOB_NATIVE_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Shared by all instances: each new FullscreenAd's load overwrites it when its callback runs,
     * so the last load to finish wins.
     */
    public static InterstitialAd mInterstitialAd;

    // Loads an interstitial for the next screen to show; a failed load leaves none.
    public FullscreenAd(Activity activity) {
        InterstitialAd.load(activity, ADMOB_INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load also drops any ad an earlier load had left here.
                mInterstitialAd = null;
            }
        });
    }

    // Loads the native ad that the exit screens show (MyApplicationClass.nativeAd).
    public void AdmobNativeAddLoad(Activity activity) {
        // The builder is kept in MyApplicationClass along with the ad it yields.
        MyApplicationClass.builder2 = new AdLoader.Builder(activity, ADMOB_NATIVE_ID);
        MyApplicationClass.builder2.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                MyApplicationClass.nativeAd = nativeAd;
            }
        });
        // The ad arrives later in the listener above; until then nativeAd keeps whatever it held
        // before.
        MyApplicationClass.builder2.build().loadAd(new AdRequest.Builder().build());
    }
}
