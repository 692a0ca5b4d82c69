/*
 * Receives Player's end-of-playback signal and playback error messages as text.
 */
package ru.prinolix.vos.radio.Player;

public interface IPlayerListener {

    void onRecEnded();
    void onPlayerError(String t);
}
