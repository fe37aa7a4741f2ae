// Stand-in for Facebook Audience Network: Ad, the ad a listener callback refers to.
package com.facebook.ads;

public interface Ad {
}
