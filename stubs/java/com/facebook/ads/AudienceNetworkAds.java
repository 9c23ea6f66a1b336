/*
 * Stand-in for Facebook Audience Network (its ads come from its maker's servers): initialising
 * does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
