package ru.prinolix.vos.radio.service;

/**
 * Call notifications delivered by PhoneBroadcastReciever. PlayerService uses them to stop or pause
 * playback.
 */
public interface IPhoneStateListener {
    /**
     * Вызывается при начале звонка
     */
    public void onCallBegin();

    /**
     * Вызывается при окончании звонка
     */
    public void onCallEnd();
}
