/*
 * Stand-in for ExoPlayer 2.4 (not served by the registry): only what Player.java uses.
 */
package com.google.android.exoplayer2.extractor;

/** Stand-in: the stand-in plays bytes and needs no extractors. */
public interface ExtractorsFactory {
}
