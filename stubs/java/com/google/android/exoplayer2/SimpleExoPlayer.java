/*
 * Stand-in for ExoPlayer 2.4 (not served by the registry): only what Player.java uses.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decodes nothing and plays no sound: it reads the prepared source on a thread of its own and
 * takes the bytes as the playback, at a fixed rate of 16000 bytes (128 kbit/s) a second while it
 * is to play. The position follows from the bytes taken. Listeners are called on the looper of
 * the thread that created the player.
 */
public class SimpleExoPlayer {

    static final int BYTES_PER_SECOND = 16000;

    private final Handler eventHandler = new Handler(Looper.myLooper());
    private final List<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();

    private boolean playWhenReady;
    /** Bytes from the start of the source. */
    private long position;
    private float volume = 1;
    private Thread reader;
    private InputStream input;

    SimpleExoPlayer() {
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ExoPlayer.EventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void prepare(MediaSource mediaSource) {
        stop();
        position = 0;
        reader = new Thread(() -> read(mediaSource), "SimpleExoPlayer");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        notifyAll();
    }

    public synchronized void seekTo(long positionMs) {
        position = positionMs * BYTES_PER_SECOND / 1000;
        notifyAll();
    }

    public synchronized long getCurrentPosition() {
        return position * 1000 / BYTES_PER_SECOND;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** Ends the reading; the source is closed. */
    public synchronized void stop() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
            close(input);
            input = null;
            notifyAll();
        }
    }

    public void release() {
        stop();
    }

    private void read(MediaSource source) {
        Thread self = Thread.currentThread();
        byte[] buffer = new byte[BYTES_PER_SECOND / 10];
        InputStream in = null;
        long offset = 0;
        try {
            while (true) {
                long wanted;
                synchronized (this) {
                    while (reader == self && !playWhenReady) {
                        wait();
                    }
                    if (reader != self) {
                        return;
                    }
                    wanted = position;
                }
                if (in == null || wanted < offset) {
                    close(in);
                    in = source.open();
                    offset = 0;
                    synchronized (this) {
                        if (reader != self) {
                            close(in);
                            return;
                        }
                        input = in;
                    }
                }
                int n = 0;
                while (offset < wanted && n >= 0) {
                    n = in.read(buffer, 0, (int) Math.min(buffer.length, wanted - offset));
                    offset += Math.max(n, 0);
                }
                if (n >= 0) {
                    n = in.read(buffer);
                }
                if (n < 0) {
                    post(self, null);
                    return;
                }
                offset += n;
                synchronized (this) {
                    if (position == wanted) {
                        position = offset;
                    }
                }
                Thread.sleep(n * 1000L / BYTES_PER_SECOND);
            }
        } catch (IOException e) {
            post(self, new ExoPlaybackException(e));
        } catch (InterruptedException stopped) {
            // stop() or release()
        } finally {
            close(in);
        }
    }

    /** Reports the end of the source (error null) or the error, unless the player was stopped. */
    private void post(Thread self, ExoPlaybackException error) {
        eventHandler.post(() -> {
            synchronized (this) {
                if (reader != self) {
                    return;
                }
                reader = null;
            }
            for (ExoPlayer.EventListener listener : listeners) {
                if (error == null) {
                    listener.onPlayerStateChanged(playWhenReady, ExoPlayer.STATE_ENDED);
                } else {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }
}
