// Stand-in for Google's mobile ads SDK, which no registry serves here: no ad service runs.
package com.google.android.gms.ads;

/**
 * A request with no targeting, as the app builds it.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
