// Stand-in for the ads SDK's LoadAdError: what a load that gave no ad reports.
package com.google.android.gms.ads;

public class LoadAdError {
}
