/*
 * Stand-in for ExoPlayer 2.4 (not served by the registry): only what Player.java uses.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

/** A source of media bytes. */
public interface MediaSource {

    /** Opens the source from its start. */
    InputStream open() throws IOException;
}
