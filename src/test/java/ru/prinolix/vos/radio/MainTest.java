/*
 * Drives Main end to end under Robolectric against the test site from AppCase, whose data gives
 * the programme, the archive feeds and the three streams. launch binds PlayerService before
 * launching Main and then waits until the on-air line has text. It keeps the service and the
 * activity controller in fields that each test then uses. The helpers open the archive tab and its
 * first entry and look up drawer items. The tests cover the programme shown, stream and record
 * playback with the player controls, the archive filters, the playback error dialog, the inverted
 * theme, the stream source setting and row accessibility.
 */
package ru.prinolix.vos.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ru.prinolix.vos.radio.Player.Player;
import ru.prinolix.vos.radio.misc.AccessibilityAssistant;
import ru.prinolix.vos.radio.prefs.Main2Activity;
import ru.prinolix.vos.radio.service.PlayerService;
import ru.prinolix.vos.radio.service.PlayerServiceStates;

public class MainTest extends AppCase {

    /**
     * Base of every stream URL the service is expected to play. The app's HTTP goes to the test
     * site, so "low.mp3", "main.mp3" and "high.mp3" under it are the stream files AppCase writes.
     */
    static final String STREAM = "http://broadcaster.example/streams/";
    /**
     * Moscow time, the offset in which the site's programme gives its times.
     */
    static final ZoneOffset MSK = ZoneOffset.ofHours(3);

    /**
     * Set by launch; this is the instance whose binder answers Main's bindService.
     */
    PlayerService service;
    /**
     * Kept so a test can take the current Main again after it is recreated by the theme toggle or
     * by settings.
     */
    ActivityController<Main> controller;

    /**
     * The binder has to be registered before Main starts, or Main's bind finds no service. Waiting
     * for the on-air text means each test starts from a filled main screen.
     */
    Main launch() {
        service = Harness.bindPlayerService();
        controller = launchMain();
        Main main = controller.get();
        TextView onAir = main.findViewById(R.id.onAirText);
        Harness.runUntil(() -> onAir.getText().length() > 0);
        return main;
    }

    /**
     * Finds a drawer item by id, so a test can pass it to onNavigationItemSelected as a tap would.
     */
    static android.view.MenuItem menu(Main main, int id) {
        return ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The tab tagged "tag2" holds the archive lists; its loader turning GONE marks that the root
     * list is ready.
     */
    void openArchive(Main main) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("tag2");
        Harness.runUntil(() -> main.findViewById(R.id.archive_loader).getVisibility() == View.GONE);
    }

    @Test
    public void mainShowsTodaysRestOnceTheServiceIsBound() {
        Main main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.global_loader).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
        assertNotNull(shadowOf((TabHost) main.findViewById(R.id.tabhost)).getSpecByTag("tag2"));

        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime midnight = now.toLocalDate().plusDays(1).atStartOfDay(now.getZone());
        // The programme on air is the last HH:20 in Moscow time at or before now. At 14:10 MSK,
        // minus 20 minutes gives 13:50, truncating gives 13:00, and plus 20 gives 13:20, "Передача
        // 13". At 14:25 the same steps give 14:20, "Передача 14".
        ZonedDateTime onAir = now.withZoneSameInstant(MSK).minusMinutes(20).truncatedTo(ChronoUnit.HOURS).plusMinutes(20);
        assertEquals("Сейчас в эфире:  Передача " + onAir.format(DateTimeFormatter.ofPattern("HH")),
                text(main, R.id.onAirText));
        // The list holds the programmes after the one on air, from an hour after it until before
        // the next local midnight, each in local time.
        assertEquals(programmeRows(onAir.plusHours(1).withZoneSameInstant(now.getZone()), midnight),
                rows(main.findViewById(R.id.program_list), R.id.item_text));
        // Showing the programme also caches it under "today".
        assertNotNull(main.getSharedPreferences("VOS", Context.MODE_PRIVATE).getString("today", null));
    }

    /** On the default 320 dp screen the play button is as wide as its label and the bar ends on the screen. */
    static void assertPlayButtonFits(Main main) {
        Button play = main.findViewById(R.id.button2);
        View bar = main.findViewById(R.id.toolbar2);
        // Widths are zero until layout has run.
        Harness.runUntil(() -> bar.getWidth() > 0);
        // The button draws its text after the transformation method, for example in capitals, so
        // the transformed text is what must fit.
        CharSequence label = play.getTransformationMethod().getTransformation(play.getText(), play);
        // Total padding includes the room taken by compound drawables, so what remains is the
        // width left for text.
        assertTrue(play.getWidth() - play.getTotalPaddingLeft() - play.getTotalPaddingRight()
                >= play.getPaint().measureText(label.toString()));
        assertTrue(main.findViewById(R.id.cmd_ffwd).getRight() <= bar.getWidth());
    }

    /**
     * Native graphics mode gives real text measurement and layout, which assertPlayButtonFits
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playButtonPlaysTheChosenStreamAndTheNotificationStopsIt() {
        Main main = launch();
        assertPlayButtonFits(main);
        // With no source chosen, the play button starts the "main" stream.
        main.findViewById(R.id.button2).performClick();
        assertEquals(STREAM + "main.mp3", service.getPlayUrl());
        // A position above zero shows that the stream is actually playing, not only requested.
        Harness.runUntil(() -> Player.getInstance(service, service).getPosition() > 0);
        assertEquals(PlayerServiceStates.PLAYER_STATE_PLAY, service.getState());
        assertEquals("Остановить", text(main, R.id.button2));
        // The longer "Остановить" label must fit as well.
        assertPlayButtonFits(main);

        // The foreground notification's first action carries the stop intent; handing it to
        // onStartCommand does what tapping it would.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 1);
        // Stopping from the notification also turns the main screen's button back to "Слушать".
        Harness.runUntil(() -> "Слушать".equals(text(main, R.id.button2)));
        assertEquals(PlayerServiceStates.PLAYER_STATE_STOP, service.getState());
    }

    @Test
    public void archiveRootListsTheSiteFeedsAndFilters() {
        Main main = launch();
        openArchive(main);
        ListView roots = main.findViewById(R.id.arc_main_list);
        List<String> feeds = Arrays.asList("Подкаст-лента программы Новости", "Подкаст-лента программы Спорт");
        // Loading the archive root also caches it under "ARCLIST".
        assertNotNull(main.getSharedPreferences("VOS", Context.MODE_PRIVATE).getString("ARCLIST", null));
        // "СПОРТ" in capitals still matches the second feed, at index 1.
        assertFilterAndClear(main, R.id.editText, R.id.imageButton5, roots, R.id.arc_name, feeds, "СПОРТ", 1);
    }

    /** The list shows all; typing keeps the rows that hold the text, case aside; clearing shows all. */
    static void assertFilterAndClear(Main main, int field, int clear, ListView list, int rowText,
            List<String> all, String typed, int kept) {
        assertEquals(all, rows(list, rowText));
        ((EditText) main.findViewById(field)).setText(typed);
        // kept is the index in all of the one row the typed text must leave. rows runs the main
        // looper first, so the filter's result, which is published asynchronously, is already in
        // the adapter.
        assertEquals(all.subList(kept, kept + 1), rows(list, rowText));
        main.findViewById(clear).performClick();
        assertEquals(all, rows(list, rowText));
    }

    /**
     * Taps the first feed, "Новости"; performItemClick needs no row view. The second level
     * becoming visible marks that the entry is open.
     */
    void openNews(Main main) {
        openArchive(main);
        ListView roots = main.findViewById(R.id.arc_main_list);
        roots.performItemClick(null, 0, 0);
        Harness.runUntil(() -> main.findViewById(R.id.arc_level2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void archiveEntryListsItsRecordsAndBackReturnsToTheRoot() {
        Main main = launch();
        openNews(main);
        ListView records = main.findViewById(R.id.arc_sec_list);
        List<String> news = Arrays.asList("Новости, выпуск 1", "Новости, выпуск 2");
        // "ВЫПУСК 2" keeps only the second record.
        assertFilterAndClear(main, R.id.editText2, R.id.imageButton6, records, R.id.record_name, news, "ВЫПУСК 2", 1);

        // Back from an open entry returns to the root list rather than closing the screen.
        main.onBackPressed();
        Harness.runUntil(() -> main.findViewById(R.id.arc_level1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.arc_level2).getVisibility());
    }

    @Test
    public void recordPlaysAsAFileWithPauseSeekAndEnd() {
        Main main = launch();
        openNews(main);
        ListView records = main.findViewById(R.id.arc_sec_list);
        // The first record is long.mp3, 100 s long, which leaves room for the seeks below.
        records.performItemClick(null, 0, 0);
        Player player = Player.getInstance(service, service);
        Harness.runUntil(() -> player.getPosition() > 0);
        assertTrue(main.findViewById(R.id.cmd_ffwd).isEnabled());

        // From a position just above zero, fast-forward reaches at least 30000 ms; rewind then
        // lands between 20000 and 30000 ms.
        main.findViewById(R.id.cmd_ffwd).performClick();
        assertTrue(player.getPosition() >= 30000);
        main.findViewById(R.id.cmd_rewind).performClick();
        long position = player.getPosition();
        assertTrue(position >= 20000 && position < 30000);

        // Pause relabels the button for screen readers as "Продолжить", and a second press
        // resumes.
        main.findViewById(R.id.cmd_pause).performClick();
        assertEquals(PlayerServiceStates.PLAYER_STATE_PAUSE, service.getState());
        assertEquals("Продолжить", main.findViewById(R.id.cmd_pause).getContentDescription());
        main.findViewById(R.id.cmd_pause).performClick();
        assertEquals(PlayerServiceStates.PLAYER_STATE_PLAY, service.getState());
        // Resuming continues at or after the paused position, not from the start.
        assertTrue(player.getPosition() >= position);

        main.findViewById(R.id.cmd_stop).performClick();
        assertEquals(PlayerServiceStates.PLAYER_STATE_STOP, service.getState());
        // After stop, the second record, short.mp3, is chosen; the service ends stopped with that
        // file as its play URL.
        records.performItemClick(null, 1, 1);
        Harness.runUntil(() -> service.getState() == PlayerServiceStates.PLAYER_STATE_STOP);
        assertTrue(service.getPlayUrl().endsWith("/records/short.mp3"));
    }

    @Test
    public void playbackErrorTellsWhatFailedAndRetries() throws Exception {
        // Without main.mp3 the stream request fails, and the dialog reports it as no internet
        // connection.
        new java.io.File(data, "streams/main.mp3").delete();
        Main main = launch();
        main.findViewById(R.id.button2).performClick();
        // The dialog comes asynchronously.
        Harness.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ошибка воспроизведения !\nНет соединения с интернетом",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(PlayerServiceStates.PLAYER_STATE_STOP, service.getState());

        // With the file restored, the positive button retries and the same stream now plays.
        write("streams/main.mp3", "stream");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.runUntil(() -> Player.getInstance(service, service).getPosition() > 0);
        assertEquals(PlayerServiceStates.PLAYER_STATE_PLAY, service.getState());
        assertEquals(STREAM + "main.mp3", service.getPlayUrl());
    }

    @Test
    public void inverseButtonTogglesTheTheme() {
        Main main = launch();
        assertEquals("Инверсный режим", text(main, R.id.svitch_inverse));
        main.findViewById(R.id.svitch_inverse).performClick();
        // The toggle recreates the activity, so the controller hands out a new Main.
        Harness.runUntil(() -> controller.get() != main);
        Main recreated = controller.get();
        assertTrue(main.getSharedPreferences("VOS", Context.MODE_PRIVATE).getBoolean("invert", false));
        assertEquals("Обычный режим", text(recreated, R.id.svitch_inverse));
        assertEquals((long) R.style.prinolix_default_inverted, (long) shadowOf(recreated).callGetThemeResId());
        // Each screen the drawer opens, today's and tomorrow's schedule, contacts and settings,
        // must start inverted too. screens and items pair up by index.
        Class<?>[] screens = {RaspActivity.class, RaspActivity.class, ru.prinolix.vos.radio.contacts.Contacts.class,
                Main2Activity.class};
        int[] items = {R.id.menu_rasp_today, R.id.menu_rasp_tomorrow, R.id.menu_communicate, R.id.menu_options};
        for (int i = 0; i < items.length; i++) {
            recreated.onNavigationItemSelected(menu(recreated, items[i]));
            android.app.Activity screen = next(recreated, screens[i].asSubclass(android.app.Activity.class));
            assertEquals((long) R.style.prinolix_default_inverted, (long) shadowOf(screen).callGetThemeResId());
        }
    }

    /** Settings chosen twice in a row, each time with a stream playing. */
    @Test
    public void settingsMoveAPlayingStreamToTheChosenSource() {
        Main main = launch();
        main.findViewById(R.id.button2).performClick();
        // Source 2 and then 0 each differ from the one playing (main, index 1, then 2), so each
        // pass must move the stream.
        for (int source : new int[] {2, 0}) {
            main.onNavigationItemSelected(menu(main, R.id.menu_options));
            Main2Activity settings = next(main, Main2Activity.class);
            // There is one radio button per source. RadioGroup.check takes a view id, and the
            // buttons' ids are the source indices.
            assertEquals(3, ((RadioGroup) settings.findViewById(R.id.source_radio)).getChildCount());
            ((RadioGroup) settings.findViewById(R.id.source_radio)).check(source);
            // Back from settings applies the choice; running the looper lets Main react.
            settings.onBackPressed();
            Harness.runUntil(() -> true);
            // Main may have been recreated, so the current instance is taken.
            main = controller.get();
            assertEquals(source, main.getSharedPreferences("VOS", Context.MODE_PRIVATE).getInt("streamSource", -1));
            // The playing stream moves to the chosen URL without another press of play: 0 is low,
            // 1 main, 2 high.
            assertEquals(STREAM + new String[] {"low", "main", "high"}[source] + ".mp3", service.getPlayUrl());
            assertEquals(PlayerServiceStates.PLAYER_STATE_PLAY, service.getState());
        }
        // The "CMD" extra "STOP" stops playback, leaving the button on "Слушать" before the test
        // ends.
        service.onStartCommand(new Intent(main, PlayerService.class).putExtra("CMD", "STOP"), 0, 1);
        Main shown = main;
        Harness.runUntil(() -> "Слушать".equals(text(shown, R.id.button2)));
    }

    /** The site adds "Скоро" a minute from now and "Концерт" tomorrow at 14:05 local time. */
    @Test
    public void programmeRowsSpeakAndHoldBackEventsWhileLocked() throws Exception {
        // Programme files hold Moscow times, so the new lines are written in MSK.
        ZonedDateTime soon = ZonedDateTime.now(MSK).plusMinutes(1);
        // Tomorrow at 14:05 local time, converted to MSK, so the row shows as 14:05 on this
        // machine.
        ZonedDateTime concert = java.time.LocalDate.now().plusDays(1).atTime(14, 5)
                .atZone(ZoneId.systemDefault()).withZoneSameInstant(MSK);
        // Each line goes into the file of its own Moscow weekday. getDayOfWeek gives 1 for Monday,
        // hence the minus one. Appending keeps the hourly programme.
        for (ZonedDateTime t : new ZonedDateTime[] {soon, concert}) {
            java.nio.file.Files.writeString(new java.io.File(data, "programme/"
                    + WEEKDAYS[t.getDayOfWeek().getValue() - 1] + ".txt").toPath(),
                    t.format(DateTimeFormatter.ofPattern("HH:mm ")) + (t == soon ? "Скоро\n" : "Концерт\n"),
                    java.nio.file.StandardOpenOption.APPEND);
        }
        Main main = launch();
        main.onNavigationItemSelected(menu(main, R.id.menu_rasp_tomorrow));
        RaspActivity rasp = next(main, RaspActivity.class);
        ListView raspList = rasp.findViewById(R.id.raspList);
        Harness.runUntil(() -> raspList.getAdapter().getCount() > 0);
        // The concert is found by its local row text, since the rows around it depend on the time
        // zone.
        int concertRow = rows(raspList, R.id.item_text).indexOf("14:05 Концерт");
        // The content description spells the time out in words for screen readers.
        assertEquals("Четырнадцать часов, Пять минут. Концерт",
                raspList.getAdapter().getView(concertRow, null, raspList).getContentDescription());

        // With accessibility enabled, the manager records each event that reaches it.
        AccessibilityManager manager = (AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        ListView list = main.findViewById(R.id.program_list);
        Harness.runUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        AccessibilityAssistant assistant = (AccessibilityAssistant) row.getAccessibilityDelegate();

        // While locked, the row's event is dropped; after unlocking the same event gets through,
        // making one in all.
        assistant.lockEvents();
        row.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        assertEquals(0, shadowOf(manager).getSentAccessibilityEvents().size());
        assistant.unlockEvents();
        row.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        assertEquals(1, shadowOf(manager).getSentAccessibilityEvents().size());
    }
}
