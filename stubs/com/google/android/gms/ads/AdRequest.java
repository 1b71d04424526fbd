/*
 * Stand-in for Google Mobile Ads (not served by any registry this project reaches). Ads are not
 * rebuilt: a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
