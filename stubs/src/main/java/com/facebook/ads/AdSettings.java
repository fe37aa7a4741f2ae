// Stand-in for Facebook Audience Network: AdSettings (no ads are served, so test mode changes nothing).
package com.facebook.ads;

public class AdSettings {

    public static void setTestMode(boolean testMode) {
    }
}
