package ru.prinolix.vos.radio.service;

/**
 * Extras for the broadcast sent under INTENT_UID by the service and the settings screen. Receivers
 * branch on the Reason extra: stop, error (with ERROR_EXTRA), or stream (with the inverse flag).
 */
public interface IPlayerListenerConst {

    /**
     * UID для широковещательных сообщений сервиса
     */
    public static final String INTENT_UID = "ru.prinolix.vos.radio.service.message";
    /**
     * Поле указания причины отправки сообщения
     */
    public static final String INTENT_FIELD_REASON = "Reason";
    /**
     * Остановка проигрывания воспроизведения или записи
     */
    public static final String INTENT_REASON_STOP = "stop";
    /**
     * Отображение ошибки воспроизведения
     */
    public static final String INTENT_REASON_ERROR = "error";
    /**
     * * Причина ошибки воспроизведения
     */
    public static final String ERROR_EXTRA = "SERVICE_ERROR";

    /**
     * Поле указания что настройка инверсии изменена
     */
    public static final String INTENT_FIELD_INVERSE_CHANGED = "inverse";

    /**
     * Сменить источник стрима
     */
    public static final String INTENT_REASON_STREAM = "stream";
}
