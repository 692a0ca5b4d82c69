/*
 * Stand-in for ExoPlayer 2.4 (not served by the registry): only what Player.java uses.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP(S) Uris with HttpURLConnection (so the standard http.proxyHost settings apply),
 * following redirects, between HTTP and HTTPS too when that is allowed.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int MAX_REDIRECTS = 20;

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    /**
     * The listener argument is ignored here; in ExoPlayer it is handed to each data source, which
     * reports its transfers to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, Object listener, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public HttpDataSource createDataSource() {
        return uri -> {
            URL url = new URL(uri.toString());
            for (int redirects = 0; ; redirects++) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setConnectTimeout(connectTimeoutMillis);
                connection.setReadTimeout(readTimeoutMillis);
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code / 100 == 3 && location != null && redirects < MAX_REDIRECTS) {
                    URL next = new URL(url, location);
                    connection.disconnect();
                    if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                        throw new IOException("Cross-protocol redirect to " + next);
                    }
                    url = next;
                } else if (code / 100 == 2) {
                    return connection.getInputStream();
                } else {
                    connection.disconnect();
                    // A response outside 2xx gives a plain IOException here, where ExoPlayer
                    // throws its InvalidResponseCodeException.
                    throw new IOException("Response code: " + code);
                }
            }
        };
    }
}
