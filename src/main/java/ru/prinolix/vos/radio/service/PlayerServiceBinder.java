package ru.prinolix.vos.radio.service;

import android.os.Binder;

/**
 * Класс связывания с сервисом проигрывания аудио
 */
public class PlayerServiceBinder extends Binder {
    private PlayerService service;

    public PlayerServiceBinder(PlayerService service) {
        this.service = service;
    }

    /**
     * Состояние плеера
     * @return см. класс PlayerServiceStates
     */
    public PlayerServiceStates getPlayerState() {
        // The result is one of the PlayerServiceStates values.
        return service.getState();
    }

    /**
     * Проиграть радиотрансляцию
     * @param streamUrl ссылка на трансляцию
     */
    public void playRadio(String streamUrl) {
        this.service.play(streamUrl);
    }

    /**
     * Проиграть файл с диска
     * @param path путь к файлу
     */
    public void playFile(String path) {this.service.play(path, true);};

    /**
     * Остановить проигрывание
     */
    public void stop () {
        this.service.stopPlayer();
    }

    /***
     * Проигрывается ли радиотрансляция
     * @return true - проигрываетс, иначе - нет
     */
    public boolean isStreamPlaying() {
        // Returns false while stopped, while paused, or while a file is playing.
        return
        service.getState() == PlayerServiceStates.PLAYER_STATE_PLAY
                && !service.getIsFile();
    }

    /**
     * Перемотать вперед
     */
    public void seekForward() {
        // Seeking only applies to a file that is playing. The service checks the same condition
        // again.
        if(PlayerServiceStates.PLAYER_STATE_PLAY == service.getState() && service.getIsFile()) {
            service.seekForward();
        }
    };

    /**
     * Перемотать назад
     */
    public void seekBackward() {
        if(PlayerServiceStates.PLAYER_STATE_PLAY == service.getState() && service.getIsFile()) {
            service.seekBackward();
        }
    }

    /**
     * Пауза
     */
    public void pause() {
        // Only files can be paused. The call is ignored for streams and when not playing.
        if(PlayerServiceStates.PLAYER_STATE_PLAY == service.getState() && service.getIsFile()) {
            service.pause();
        }
    }
    /**
     * Возобновить проигрывание записи с паузы
     */
    public void resume() {
        // Resumes only from PAUSE. Stopped playback has to be started with play or replayLast.
        if(PlayerServiceStates.PLAYER_STATE_PAUSE == service.getState()) {
            service.resume();
        }
    }

    /**
     * Repeats the last play request. Does nothing until something has been played.
     */
    public void replayLast(){service.replayLast();}
}
