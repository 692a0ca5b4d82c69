package ru.prinolix.vos.radio.Player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Обёртка для ExoPlayer
 */
public class Player implements ExoPlayer.EventListener{

    /**
     * The single shared player. The constructor sets it, and both getInstance methods return it.
     */
    private static Player instance = null;
    private Context serviceContext;
    //ссылка на ExoPlayer
    private SimpleExoPlayer exo;

    //Слушатель
    private IPlayerListener listener;

    /**
     * Private, so the player is obtained through getInstance, which also keeps the listener
     * current.
     */
    private Player(Context _context, IPlayerListener listener){

        instance = this;

        serviceContext = _context;
        this.listener = listener;
    }

    /**
     * Постановка проигрывателя на паузу
     * @return текущий объект
     */
    public Player pause(){
        if (exo!=null){
            exo.setPlayWhenReady(false);
        }
        return this;
    }

    /**
     * Возобновление воспроизведения с последней точки
     * @param url Источник ас ссылке
     * @param position Позиция
     * @return Текущий объект
     */
    public Player resume(String url, long position){
        // play releases any current player and builds a new one, so the seek applies to that new
        // instance. The position is in milliseconds.
        if (exo!=null) stop();
        play(url);
        exo.seekTo(position);
        return this;
    }

    /**
     * Остановка воспроизведения, освобождение ресурсов проигрывателя
     * @return текущий объект
     */
    public Player stop(){
        if (exo!=null) {

            // The listener is removed before release so this wrapper gets no further events.
            // Setting exo to null turns the other methods into no-ops until play runs again.
            exo.stop();

            exo.removeListener(this);
            exo.release();
            exo = null;
        }
        return this;
    }

    /**
     * Запуск воспроизведения с указанного источника по ссылке
     * @param url Источник по ссылке
     * @return текущий объект
     */
    public Player play(String url){
        // A new ExoPlayer is built for every source, and the previous one is released first.
        if (exo !=null) stop();

        //Создаём новый плеер
        exo = ExoPlayerFactory.newSimpleInstance(
            serviceContext, new DefaultTrackSelector());

        // Registers this wrapper so that end of stream and errors reach the listener.
        exo.addListener(this);

        MediaSource ms = getMediaSource(url);
        if (ms!=null) {

            //Подготовка нового источника и запуск воспроизведения
            exo.prepare(ms);
            exo.setPlayWhenReady(true);
        }
        return this;
    }

    /**
     * Создание нового источника медиа по ссылке HTTP
     * @param url Ссылка на источник медиа
     * @return Объект источника медиа
     */
    private MediaSource getMediaSource(String url){
        String userAgent = Util.getUserAgent(serviceContext, "VOSRadioPlayer");
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        Handler mainHandler = new Handler();
        // The connect and read timeouts are 10000 ms each. The final true allows redirects between
        // HTTP and HTTPS.
        HttpDataSource.Factory dfHttp = new DefaultHttpDataSourceFactory(userAgent, null,
            10000, 10000, true);
        // Wraps the HTTP factory so that non-HTTP URIs, such as local files, are also opened.
        DataSource.Factory df = new DefaultDataSourceFactory(
                serviceContext, null, dfHttp);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        return new ExtractorMediaSource(Uri.parse(url),
                df, extractorsFactory, mainHandler, null);
    }

    /**
     * Перемотка вперёд на 30 секунд
     * @return Текущий объект плеера
     */
    public Player seekForward(){
        if (exo!=null) {
            try {
                long cp = exo.getCurrentPosition();
                // Example: at 45000 ms the target is 75000 ms.
                exo.seekTo(cp + 30000);
            }catch (Exception e){
                Log.d("Service",e.getMessage());
            }
        }
        return this;
    }

    /**
     * Перемотка назад на 10 секунд
     * @return Текущий объект плеера
     */
    public Player seekBackward(){
        if (exo!=null) {
            try {
                long cp = exo.getCurrentPosition();
                // Clamped at zero: at 4000 ms a 10 s step back lands on 0, not -6000.
                exo.seekTo(Math.max(0, cp - 10000));
            }catch (Exception e){
                Log.d("Service",e.getMessage());
            }
        }
        return this;
    }

    /**
     * Возвращение ссылки на текущий плеер, с привязкой к контексту
     * @param _context Контекст службы
     * @return Текущий объект плеера
     */
    public static Player getInstance(Context _context, IPlayerListener listener){
        Player player;
        if (instance==null){
            player = new Player(_context, listener);
        }else{
            player = instance;
        }
        player.listener = listener;
        return player;
    }

    /**
     * Возвращение экземпляра плеера без привязки к контексту
     * @return Текущий объект плеера
     * @throws Exception
     */
    public static Player getInstance() throws Exception {
        // Works only after getInstance(Context, IPlayerListener) has created the instance.
        // Otherwise it throws with the message NoContext.
        if (instance==null){
            throw new Exception("NoContext");
        }
        return instance;
    }

    /**
     * Возвращение текущей позиции
     * @return текущая позиция
     */
    public long getPosition(){
        // Returns 0 when no player exists, for example after stop.
        return exo ==null ? 0 : exo.getCurrentPosition();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the ended state is forwarded. The listener must be non-null by then.
        if (ExoPlayer.STATE_ENDED==playbackState){
            //Проигрывание закончилось
            listener.onRecEnded();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only the message text of the error is passed on.
        listener.onPlayerError(error.getMessage());
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Ignored when no player exists. The value is not reapplied to a player that play creates
     * later.
     */
    public void setVolume(float volume){
        if (exo!=null){
            exo.setVolume(volume);
        }
    }
}
