/*
 * Stand-in for AdMob's ad request (its ads come from its maker's servers): it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
