// Stand-in for Facebook Audience Network's Ad: an ad unit (banner or interstitial).
package com.facebook.ads;

public interface Ad {
}
