/*
 * Stand-in for ExoPlayer 2.4 (not served by the registry): only what Player.java uses.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** The application's name and package, and the Android release. */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + "/" + context.getPackageName()
                + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
