/*
 * Receives both reachability results from PingTread on the UI thread.
 */
package ru.prinolix.vos.radio.misc;

public interface IPing {
    void pingResult(Boolean google, Boolean vos);
}
