package com.dalladex.echomirrormagic;

import android.app.Application;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

public class MyApplicationClass extends Application {
    // The native ad that FullscreenAd loads once for the exit screens, and the loader it came from.
    public static AdLoader.Builder builder2;
    /**
     * Null until the first native ad has loaded.
     */
    public static NativeAd nativeAd;
}
