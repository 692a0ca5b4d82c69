/*
 * Stand-in for ExoPlayer 2.4 (not served by the registry): only what Player.java uses.
 */
package com.google.android.exoplayer2.trackselection;

/** Stand-in: a type Player.java names; it carries nothing here. */
public final class DefaultTrackSelector {
}
