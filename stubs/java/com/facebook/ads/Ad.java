/*
 * Stand-in for Facebook Audience Network: the ad every callback names.
 */
package com.facebook.ads;

public interface Ad {
}
