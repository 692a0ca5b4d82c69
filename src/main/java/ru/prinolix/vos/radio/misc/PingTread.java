/*
 * Checks on a background thread whether two hosts accept a TCP connection on port 80, then hands
 * both results to the IPing callback on the UI thread. Set the callback with setInterface before
 * calling execute.
 */
package ru.prinolix.vos.radio.misc;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PingTread extends AsyncTask<Void, Void, Void> {

    protected IPing cb;
    /**
     * googlePing starts false, and vosPing stays null until doInBackground runs.
     */
    protected Boolean googlePing = false;
    protected Boolean vosPing;

    public PingTread setInterface(IPing x){
        cb = x;
        return this;
    }

    /**
     * Success means the connection opened within 1000 ms; any exception, such as a timeout or a
     * failed lookup, gives false. The socket is closed either way.
     */
    protected Boolean ping(String host){
        Socket soc = new Socket();
        Boolean b;
        try {
            soc.connect(new InetSocketAddress(host, 80), 1000);
            b = true;
        } catch (Exception e) {
            b = false;
        } finally {
            try {
                soc.close();
            } catch (IOException ignored) {
            }
        }
        return  b;
    }

    @Override
    protected Void doInBackground(Void... params) {
        googlePing = ping("google.com");
        vosPing = ping("broadcaster.example");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Without a callback the results are dropped.
        if (cb!=null) cb.pingResult(googlePing, vosPing);
    }
}
