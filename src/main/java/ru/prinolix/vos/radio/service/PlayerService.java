/*
 * Background playback service that drives a Player for both live streams and local files and
 * reports to the UI through broadcasts. Clients call play, pause, resume and stop through the
 * binder. Each start of playback requests audio focus and puts the service in the foreground with
 * a notification whose Stop action comes back through onStartCommand. Phone calls reach it through
 * PhoneBroadcastReciever: a playing stream is stopped, a playing file is paused, and the replay
 * flag lets onCallEnd restart either. Audio focus changes stop, mute, duck or restore volume.
 */
package ru.prinolix.vos.radio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ru.prinolix.vos.radio.Main;
import ru.prinolix.vos.radio.Player.IPlayerListener;
import ru.prinolix.vos.radio.Player.Player;
import ru.prinolix.vos.radio.R;

/**
 * Holds one Player and tracks STOP, PAUSE or PLAY. lastIsFile and lastSource remember the last
 * play request for replayLast.
 */
public class PlayerService extends Service implements  IPlayerListener,
        IPhoneStateListener, AudioManager.OnAudioFocusChangeListener {
    private Player player;

    private PlayerServiceStates state = PlayerServiceStates.PLAYER_STATE_STOP;

    private String playUrl;
    private boolean isFile;
    /**
     * Set by onCallBegin when it interrupted playback; onCallEnd acts only while it is true, and
     * play() and resume() clear it.
     */
    private boolean replay = false;

    /**
     * Filled by pause and read by resume.
     */
    private long position; //for resume

    private Boolean lastIsFile = null;
    private String lastSource = null;
    private PhoneBroadcastReciever phoneReceiver;


    public PlayerServiceStates getState() { return state;}

    public boolean getIsFile(){return isFile;}

    public String getPlayUrl(){return playUrl;}

    /**
     * Drops the foreground notification and audio focus as well as stopping the player; the state
     * goes to STOP even from PAUSE.
     */
    public PlayerService stopPlayer() {
        player.stop();
        resetForeground();
        state = PlayerServiceStates.PLAYER_STATE_STOP;
        releaseAF();
        return this;
    }

    /**
     * Проиграть запись или стрим
     * @param url url ссылка или путь к файлу для проигрывания
     * @param isFile строка является путем к файлу на устройстве
     * @return возвращает экземпляр сервиса
     */
    public PlayerService play(String url, boolean isFile) {
        // Any current playback is stopped before switching source; state, notification and focus
        // are set before player.play starts.
        player.stop();
        this.isFile = isFile;
        playUrl = url;
        state = PlayerServiceStates.PLAYER_STATE_PLAY;
        setForeground();
        // Recorded for replayLast, which does nothing until the first play call sets these.
        lastIsFile = isFile;
        lastSource = url;
        getAF();
        player.play(playUrl);
        return this;
    }

    public PlayerService play(String url) {
        return play(url, false);
    }

    public PlayerService play() {
        replay = false;
        // Replays the last url with its file flag; onCallEnd uses this after a stream was stopped
        // for a call.
        return play(playUrl, this.isFile);
    }

    public PlayerService() {
        // The Player gets this service as both context and listener; aman is only set in onCreate,
        // so getAF must not run before onCreate.
        this.player = Player.getInstance(this, this);
        state = PlayerServiceStates.PLAYER_STATE_STOP;
        lastIsFile = null;
        lastSource = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Service", "create");
        // Registers the call-state receiver for the service's lifetime; onDestroy unregisters it.
        phoneReceiver = PhoneBroadcastReciever.getInstance(this, this);
        aman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    public void onDestroy() {
        unregisterReceiver(phoneReceiver);
        super.onDestroy();
        Log.d("Service", "destroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Service", "onBind");
        return new PlayerServiceBinder(this);
    }

    @Override
    public void onPlayerError(String errorMessage) {
        // Any exception from stopping is swallowed so the error broadcast below is still sent, and
        // state is forced to STOP in case stopPlayer threw before setting it.
        try {
            stopPlayer();
        } catch (Exception E) {

        }
        state = PlayerServiceStates.PLAYER_STATE_STOP;
        Intent i = new Intent(IPlayerListenerConst.INTENT_UID);
        i.putExtra(IPlayerListenerConst.INTENT_FIELD_REASON, IPlayerListenerConst.INTENT_REASON_ERROR);
        i.putExtra(IPlayerListenerConst.ERROR_EXTRA, errorMessage);
        sendBroadcast(i);
    }

    @Override
    public void onRecEnded() {
        stopPlayer();
    }

    public void resume() {
        state = PlayerServiceStates.PLAYER_STATE_PLAY;
        getAF();
        // Restarts playUrl from the position saved by pause.
        player.resume(playUrl, position);
        replay = false;
    }

    protected void getAF() {
        aman.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    protected void releaseAF() {
        aman.abandonAudioFocus(this);
    }

    public void replayLast() {
        // Both values are null until the first play, so replayLast before then does nothing.
        if (lastIsFile!=null && lastSource!=null){
            play(lastSource, lastIsFile);
        }
    }

    public void pause() {
        // The position is read before stop, since it is the point resume returns to.
        position = player.getPosition();
        player.stop();
        state = PlayerServiceStates.PLAYER_STATE_PAUSE;
        releaseAF();
    }

    @Override
    public void onCallEnd() {
        // A file paused by onCallBegin resumes at its saved position. Otherwise a stream stopped
        // by onCallBegin is played again from its url.
        if(PlayerServiceStates.PLAYER_STATE_PAUSE == state && isFile && replay) {
            resume();
        }
        else if(replay){
            play();
        }
    }

    @Override
    public void onCallBegin() {
        // A stream is stopped and later restarted from its url, while a file is paused so its
        // position is kept; in both cases replay marks the interruption for onCallEnd. Paused or
        // stopped playback is left alone.
        if(PlayerServiceStates.PLAYER_STATE_PLAY == state && !isFile) {
            stopPlayer();
            replay = true;
        }
        else if(PlayerServiceStates.PLAYER_STATE_PLAY == state && isFile){
            replay=true;
            pause();
        }
    }




    private void setForeground() {
        // The Stop action starts this service with CMD=STOP, which onStartCommand handles; tapping
        // the notification opens Main.
        Notification n = new NotificationCompat.Builder(this)
                .setOngoing(true)
                .setNumber(1)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle("Радио ВОС")
                .setContentText("Радио в бэкграунде")
                .addAction(R.drawable.ic_stop, "Стоп",
                        PendingIntent.getService(
                                this,
                                0,
                                new Intent(this, PlayerService.class).putExtra("CMD", "STOP"),
                                PendingIntent.FLAG_CANCEL_CURRENT))
                .setContentIntent(getIntent())
                .build();
        // Notification id 1 is used for every call, so repeated plays update one notification.
        startForeground(1, n);
    }

    private PendingIntent getIntent() {
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code 0.
        return PendingIntent.getActivity(
                this,
                0,
                new Intent(this, Main.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void resetForeground() {
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null){
            String cmd = intent.getStringExtra("CMD");
            // Stops playback and broadcasts the stop reason so receivers learn of a stop that did
            // not come through the binder.
            if ("STOP".equals(cmd)){
                stopPlayer();
                Intent i = new Intent(IPlayerListenerConst.INTENT_UID);
                i.putExtra(IPlayerListenerConst.INTENT_FIELD_REASON, IPlayerListenerConst.INTENT_REASON_STOP);
                sendBroadcast(i);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void seekForward() {
        // Seeking only applies to a playing file; streams and paused playback ignore it.
        if(PlayerServiceStates.PLAYER_STATE_PLAY == state && isFile) {
            player.seekForward();
        }
    }

    public void seekBackward() {
        if(PlayerServiceStates.PLAYER_STATE_PLAY == state && isFile) {
            player.seekBackward();
        }
    }
    AudioManager aman = null;

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent loss stops playback and gives up focus; transient loss mutes to 0, loss that
        // allows ducking lowers volume to 0.2, and every gain variant restores 1. Other codes are
        // ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:{
                stopPlayer();
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN:{
                unmute();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:{
                mute();
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:{
                unmute();
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:{
                unmute();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:{
                semute();
                break;
            }
        }
    }

    private void mute(){
        player.setVolume(0);
    }
    private void semute(){
        player.setVolume(0.2f);
    }
    private void unmute(){
        player.setVolume(1);
    }

}
