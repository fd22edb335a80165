// Stand-in for Google's mobile ads SDK, which no registry serves here: no ad service runs.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Initializes nothing; the app id is only taken.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
