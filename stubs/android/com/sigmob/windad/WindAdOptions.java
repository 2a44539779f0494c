// Stand-in for the Sigmob ad SDK (com.sigmob.windad, not served): no ad is ever filled; the app's keys.
package com.sigmob.windad;

public class WindAdOptions {
    public WindAdOptions(String appId, String appKey) {
    }
}
