// Stand-in for the ads SDK's AdListener (the SDK is not served here): the callbacks an AdLoader reports to.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
