/*
 * Stand-in for Google Mobile Ads (not served by any registry this project reaches). Ads are not
 * rebuilt: this only lets MainActivity's calls run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
