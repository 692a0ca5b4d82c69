/*
 * Callbacks MainBroadcastListener invokes for each reason carried by received broadcasts.
 */
package ru.prinolix.vos.radio.misc;

public interface IMainBroadcastListener {

    void onMainBroadCastStop();
    void onMainBroadcastError(String err);
    void onMainBroadcastSource();
    void onInverseChanged();
}
