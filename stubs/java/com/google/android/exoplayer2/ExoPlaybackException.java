/*
 * Stand-in for ExoPlayer 2.4 (not served by the registry): only what Player.java uses.
 */
package com.google.android.exoplayer2;

/** A playback failure; its message is the cause's. */
public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
