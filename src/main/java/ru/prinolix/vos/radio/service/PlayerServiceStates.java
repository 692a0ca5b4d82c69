package ru.prinolix.vos.radio.service;

/**
 * STOP is also set after errors, permanent focus loss and the notification's Stop action. Only
 * files ever reach PAUSE.
 */
public enum PlayerServiceStates {
    /**
     * Остановка проигрывания должна возобновиться по команде пользователя
     */
    PLAYER_STATE_STOP,
    /**
     * Проигрывание поставлено на паузу и должно воспроизводиться при изменении условий (отмена разговора)
     */
    PLAYER_STATE_PAUSE,
    /**
     * Идет воспроизведение
     */
    PLAYER_STATE_PLAY;
}
