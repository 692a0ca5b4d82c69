/*
 * Drives the app under Robolectric through its screens and its player service, checking what each
 * one shows or does in reply to clicks, phone-state broadcasts and audio-focus changes. Each test
 * first binds the player service with Harness. It then either launches Main and follows the screen
 * that Main opens, or talks to the service through the binder that onBind returns. Playback is
 * checked through the service's state and through the position of the Player instance that
 * getInstance gives for the service.
 */
package ru.prinolix.vos.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;

import ru.prinolix.vos.radio.Player.Player;
import ru.prinolix.vos.radio.contacts.Contacts;
import ru.prinolix.vos.radio.service.PlayerService;
import ru.prinolix.vos.radio.service.PlayerServiceBinder;
import ru.prinolix.vos.radio.service.PlayerServiceStates;

public class ScreensTest extends AppCase {

    /**
     * A record URL for playFile; the tests below expect a file to pause and seek where a stream
     * started with playRadio stops or ignores seeking.
     */
    static final String RECORD = "http://www.radiovos.ru/records/long.mp3";

    /**
     * Reads the body of a shown AlertDialog from the platform's android.R.id.message view; it
     * throws if the dialog has no such view.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Selecting the menu item is what starts the schedule screen, so next is asked for the
     * RaspActivity only after it.
     */
    RaspActivity openRasp(Main main, int item) {
        main.onNavigationItemSelected(MainTest.menu(main, item));
        return next(main, RaspActivity.class);
    }

    @Test
    public void scheduleShowsTodayAndTomorrowAndFilters() {
        Harness.bindPlayerService();
        Main main = launchMain().get();
        // Midnight of the current day in the system zone; the loop checks a one-day window from
        // here and from the day after.
        ZonedDateTime today = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS);
        for (ZonedDateTime midnight : new ZonedDateTime[] {today, today.plusDays(1)}) {
            // Identity comparison works because the loop array holds the today object itself, so
            // the second pass picks the tomorrow item.
            RaspActivity rasp = openRasp(main, midnight == today ? R.id.menu_rasp_today : R.id.menu_rasp_tomorrow);
            ListView list = rasp.findViewById(R.id.raspList);
            // Rows are compared only once the adapter has any, since the schedule fills in after
            // the screen opens.
            Harness.runUntil(() -> list.getAdapter().getCount() > 0);
            assertEquals(programmeRows(midnight, midnight.plusDays(1)), rows(list, R.id.item_text));

            ((EditText) rasp.findViewById(R.id.search_rasp)).setText("ПЕРЕДАЧА 05");
            assertTrue(rows(list, R.id.item_text).stream().allMatch(row -> row.endsWith("Передача 05")));
            // Reset must bring back the whole day, the same rows as before filtering.
            rasp.findViewById(R.id.rasp_reset_filter).performClick();
            assertEquals(programmeRows(midnight, midnight.plusDays(1)), rows(list, R.id.item_text));
        }
    }

    @Test
    public void emptyScheduleLeadsToADialogWithRetryAndCancel() {
        // Deleting every weekday's programme file leaves the schedule empty whichever day today
        // is.
        for (String day : WEEKDAYS) {
            new File(data, "programme/" + day + ".txt").delete();
        }
        Harness.bindPlayerService();
        RaspActivity rasp = openRasp(launchMain().get(), R.id.menu_rasp_today);
        // The error dialog comes after the failed load, so the test waits for it instead of
        // reading it at once.
        Harness.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Не удалось загрузить расписание!\nНет доступа в интернет", message(first));

        // The positive button is retry; with the files still missing, a new dialog must replace
        // the first, told apart by identity.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.runUntil(() -> ShadowDialog.getLatestDialog() != first);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.runUntil(rasp::isFinishing);
    }

    @Test
    public void contactsOpenTheirAddressOrSayNoAppCan() {
        Harness.bindPlayerService();
        Main main = launchMain().get();
        main.onNavigationItemSelected(MainTest.menu(main, R.id.menu_communicate));
        // Robolectric records the intent Main starts instead of launching it, so the test builds
        // Contacts itself from that same intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        Contacts contacts = org.robolectric.Robolectric.buildActivity(Contacts.class, open).setup().get();
        ListView list = contacts.findViewById(R.id.contact_list);
        assertEquals(Arrays.asList("Позвонить в студию", "Написать письмо"), rows(list, R.id.contact_text));

        // The first row must send ACTION_VIEW with a tel: URI, the plus sign percent-encoded as
        // %2B, and then finish Contacts.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("tel:%2B70000000000"), view.getData());
        assertTrue(contacts.isFinishing());

        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves the intent, so the second row must end in the no-app dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Contacts again = org.robolectric.Robolectric.buildActivity(Contacts.class, open).setup().get();
        ((ListView) again.findViewById(R.id.contact_list)).performItemClick(null, 1, 1);
        assertEquals("На вашем девайсе отсутствует приложение для этого действия!",
                message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    /**
     * Sends the same broadcast the telephony system sends, with the state extra, then lets Harness
     * run before the caller asserts.
     */
    static void call(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        Harness.runUntil(() -> true);
    }

    @Test
    public void callStopsAStreamAndPausesAFileUntilItEnds() {
        PlayerService service = Harness.bindPlayerService();
        PlayerServiceBinder binder = (PlayerServiceBinder) service.onBind(new Intent());
        binder.playRadio(MainTest.STREAM + "main.mp3");
        // Ringing while a stream plays must stop it; going idle must start the same URL again.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(PlayerServiceStates.PLAYER_STATE_STOP, service.getState());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(PlayerServiceStates.PLAYER_STATE_PLAY, service.getState());
        assertEquals(MainTest.STREAM + "main.mp3", service.getPlayUrl());

        // After seekForward on a file, the check below wants a position of at least 30000, so the
        // pause on OFFHOOK must keep that position and idle must resume from it.
        binder.playFile(RECORD);
        binder.seekForward();
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(PlayerServiceStates.PLAYER_STATE_PAUSE, service.getState());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(PlayerServiceStates.PLAYER_STATE_PLAY, service.getState());
        assertTrue(Player.getInstance(service, service).getPosition() >= 30000);

        // A pause the user made must outlast a call: after ringing and idle the state is still
        // PAUSE.
        binder.pause();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(PlayerServiceStates.PLAYER_STATE_PAUSE, service.getState());

        // onDestroy must unregister the phone-state receiver, so the shadow application then finds
        // none for that action.
        service.onDestroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("android.intent.action.PHONE_STATE")).isEmpty());
    }

    @Test
    public void audioFocusStopsMutesDucksAndRestores() throws Exception {
        PlayerService service = Harness.bindPlayerService();
        ((PlayerServiceBinder) service.onBind(new Intent())).playRadio(MainTest.STREAM + "main.mp3");
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The shadow audio manager keeps the last focus request, whose listener belongs to the
        // service; calling it directly plays the system's part.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // The volume is read from the SimpleExoPlayer in Player's private field exo, reached by
        // reflection.
        Field exo = Player.class.getDeclaredField("exo");
        exo.setAccessible(true);
        SimpleExoPlayer player = (SimpleExoPlayer) exo.get(Player.getInstance(service, service));

        // Paired by index with volumes: transient loss mutes to 0, ducking lowers to 0.2, and gain
        // restores 1, while the state stays PLAY through all three.
        int[] changes = {AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                AudioManager.AUDIOFOCUS_GAIN};
        float[] volumes = {0f, 0.2f, 1f};
        for (int i = 0; i < changes.length; i++) {
            focus.onAudioFocusChange(changes[i]);
            assertEquals(volumes[i], player.getVolume(), 0.001);
            assertEquals(PlayerServiceStates.PLAYER_STATE_PLAY, service.getState());
        }
        // Only a permanent loss stops playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlayerServiceStates.PLAYER_STATE_STOP, service.getState());
    }

    @Test
    public void binderPausesSeeksAndResumesOnlyAPlayingFile() {
        PlayerService service = Harness.bindPlayerService();
        PlayerServiceBinder binder = (PlayerServiceBinder) service.onBind(new Intent());
        Player player = Player.getInstance(service, service);
        // Resume with nothing played must leave the service stopped.
        binder.resume();
        assertEquals(PlayerServiceStates.PLAYER_STATE_STOP, service.getState());

        // On a stream, seek and pause do nothing: the state stays PLAY and the position stays
        // below 30000.
        binder.playRadio(MainTest.STREAM + "main.mp3");
        binder.seekForward();
        binder.pause();
        assertEquals(PlayerServiceStates.PLAYER_STATE_PLAY, service.getState());
        assertTrue(player.getPosition() < 30000);
        assertTrue(binder.isStreamPlaying());

        binder.playFile(RECORD);
        assertTrue(!binder.isStreamPlaying());
        // Seeking back from the start of a file must give position 0, not a negative one.
        binder.seekBackward();
        assertEquals(0, player.getPosition());
        // Once the file is paused, seekForward must be ignored: the state stays PAUSE and the
        // position below 30000.
        binder.pause();
        binder.seekForward();
        assertEquals(PlayerServiceStates.PLAYER_STATE_PAUSE, service.getState());
        assertTrue(player.getPosition() < 30000);
    }
}
