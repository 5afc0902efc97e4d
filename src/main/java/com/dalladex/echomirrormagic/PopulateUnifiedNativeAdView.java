/*
 * Binds a loaded native ad to a NativeAdView. It first tells the view which children hold the
 * headline, body, icon and call to action, then copies the ad's texts and icon into them, and last
 * hands the ad to the view. The four ids must exist in the layout as TextView, TextView, ImageView
 * and Button, or the casts fail.
 */
package com.dalladex.echomirrormagic;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalladex.echobeachmagic.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class PopulateUnifiedNativeAdView {
    // Fills ad_unified_layout with the ad and registers the ad with its view.
    public PopulateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // An ad may have no icon; the icon view then keeps whatever the layout gave it.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setNativeAd(nativeAd);
    }
}
