/*
 * Stand-in for ExoPlayer 2.4 (not served by the registry): only what Player.java uses.
 */
package com.google.android.exoplayer2.upstream;

/** A data source that opens HTTP and HTTPS Uris. */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
