package com.dalladex.echomirrormagic;

import android.widget.ImageButton;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class PopulateUnifiedNativeAdViewIcon extends PopulateUnifiedNativeAdView {
    // As PopulateUnifiedNativeAdView, and the ad's icon goes on the given button too.
    public PopulateUnifiedNativeAdViewIcon(NativeAd nativeAd, NativeAdView adView, ImageButton adButton) {
        super(nativeAd, adView);
        // The ad may come without an icon; the button then keeps its own image.
        if (nativeAd.getIcon() != null) {
            adButton.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
    }
}
