/*
 * Tests the rules behind the screens: which programme items count as today, how long the programme
 * and archive caches serve, the archive filter, the stream source fallback and the reachability
 * messages. Controller plays the screens' part: it gets the builders' callbacks, counts loads that
 * went to the site and keeps the names shown. cache builds a cache entry with its saved time moved
 * back. assertOnlyTheFirstServes stores each entry under the builder's key and loads once per
 * entry to see which loads reach the site.
 */
package ru.prinolix.vos.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.prinolix.vos.radio.prefs.SourceList;

public class RulesTest extends AppCase {

    /**
     * One hour in milliseconds, the unit of the saved-time fields.
     */
    static final long HOUR = 3600 * 1000;

    /** Counts the loads that went to the site and keeps what the builders handed back. */
    static class Controller implements ITranslationControl, IArchiveResponce {
        /**
         * A programme update or archive load raises it when it begins. The archive's end callback
         * lowers it again, so a load that ends within the call nets zero, and only a load still
         * running when checked stays counted.
         */
        int siteReads;
        /**
         * Names from the last finished update: the programme items' "name" or the archive items'
         * "text".
         */
        List<String> shown;

        @Override
        public SharedPreferences getPreferencesObject() {
            return RuntimeEnvironment.getApplication().getSharedPreferences("VOS", Context.MODE_PRIVATE);
        }

        @Override
        public void onBeforeTranslationControlUpdateStarts() {
            siteReads++;
        }

        @Override
        public void onAfterTranslationControlUpdateEnds(TranslationItemsBuilder builder) {
            shown = names(builder.clearedItems(), "name");
        }

        @Override
        public void onBeforeLoadArchive() {
            siteReads++;
        }

        @Override
        public void onAfterLoadArchive(IArchiveItemsBuilder builder) {
            siteReads--;
            shown = names(builder.getItems(), "text");
        }
    }

    /**
     * Takes each item's value under key, in list order; a missing key gives null.
     */
    static List<String> names(List<? extends Map<String, ?>> items, String key) {
        List<String> names = new ArrayList<>();
        items.forEach(item -> names.add((String) item.get(key)));
        return names;
    }

    /** A programme item at the given time, as the site gives it (Moscow time). */
    static Map<String, String> item(ZonedDateTime time, String name) {
        // Dates and times are Moscow ones, so an item at 23:30 UTC is dated the next day at 02:30.
        ZonedDateTime msk = time.withZoneSameInstant(MainTest.MSK);
        Map<String, String> item = new HashMap<>();
        item.put("date", msk.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        item.put("time", msk.format(DateTimeFormatter.ofPattern("HH:mm")));
        item.put("name", name);
        return item;
    }

    /** A cache entry as the app writes it, saved the given time ago. */
    static String cache(Serializable cache, String savedField, long ago) throws Exception {
        // The saved time is a private field whose name depends on the cache class, so it is set by
        // reflection to now minus ago.
        Field saved = cache.getClass().getDeclaredField(savedField);
        saved.setAccessible(true);
        saved.set(cache, System.currentTimeMillis() - ago);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The entry is Java-serialized and then Base64-encoded, the form the builders read back
        // from preferences.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cache);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /** Each cache in turn under the key: the first serves the load, each other one sends it to the site. */
    static void assertOnlyTheFirstServes(Controller controller, String key, String[] caches, Runnable load) {
        // commit writes at once, so the next load sees this entry. With four entries, siteReads
        // must be 0, 1, 2 and 3 after the loads in turn.
        for (int i = 0; i < caches.length; i++) {
            controller.getPreferencesObject().edit().putString(key, caches[i]).commit();
            load.run();
            assertEquals(i, controller.siteReads);
        }
    }

    @Test
    public void todayRunsFromNowToLocalMidnightAndTheLastStartedIsOnAir() {
        Controller controller = new Controller();
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault());
        // A and B have started, C starts in a minute, D is at local midnight and E comes after it.
        ArrayList<Map<String, String>> site = new ArrayList<>(Arrays.asList(item(now.minusHours(2), "A"),
                item(now.minusHours(1), "B"), item(now.plusMinutes(1), "C"), item(midnight, "D"),
                item(midnight.plusHours(1), "E")));
        TranslationItemsBuilder builder = TranslationItemsBuilder.getInstance().setController(controller);
        builder.setHashMap(site, new Date());
        // Today runs from now to before local midnight, so only C is listed; D, at midnight
        // itself, is out.
        assertEquals(Arrays.asList("C"), controller.shown);
        // On air is the latest item already started: B, not A.
        assertEquals("B", builder.getCurrent().get("name"));
        assertNotNull(controller.getPreferencesObject().getString("today", null));
    }

    @Test
    public void programmeCacheServesThreeHoursAndAnUnreadableOneIsReadAgain() throws Exception {
        Controller controller = new Controller();
        ArrayList<Map<String, String>> site = new ArrayList<>(Arrays.asList(
                item(ZonedDateTime.now().plusMinutes(1), "C")));
        TranslationItemsBuilder builder = TranslationItemsBuilder.getInstance().setController(controller);
        // An entry saved 3 h less a minute ago serves the load. One saved 3 h plus a minute ago is
        // stale. A fresh but empty entry and an unreadable string are both read again from the
        // site.
        String[] caches = {cache(TranslationSerializer.create(new Date(), site), "_savedStamp", 3 * HOUR - 60000),
                cache(TranslationSerializer.create(new Date(), site), "_savedStamp", 3 * HOUR + 60000),
                cache(TranslationSerializer.create(new Date(), new ArrayList<>()), "_savedStamp", 60000),
                "not a cache"};
        assertOnlyTheFirstServes(controller, "today", caches, builder::readToday);
        // The names shown are still those of the cached item.
        assertEquals(Arrays.asList("C"), controller.shown);

        // Tomorrow is read from the site for the next day, then served from its own cache.
        controller.siteReads = 0;
        // Tomorrow has its own key: the first read goes to the site and stores "tomorrow", and the
        // second is served from it, one site read in all.
        builder.readTomorrow();
        Harness.runUntil(() -> controller.getPreferencesObject().contains("tomorrow"));
        builder.readTomorrow();
        assertEquals(1, controller.siteReads);
    }

    @Test
    public void archiveCacheServesThreeHoursAndAnUnreadableOneIsReadAgain() throws Exception {
        Controller controller = new Controller();
        ArrayList<Map<String, String>> cached = new ArrayList<>();
        cached.add(new HashMap<>(Map.of("text", "Кэш", "href", "http://www.radiovos.ru/rss/cache.xml")));
        MainArchiveBuilder builder = MainArchiveBuilder.getInstance().setController(controller);
        // The same four cases for the archive root, whose saved time is store_date and whose key
        // is "ARCLIST".
        String[] caches = {cache(MainArchiveSerializer.create(cached), "store_date", 3 * HOUR - 60000),
                cache(MainArchiveSerializer.create(cached), "store_date", 3 * HOUR + 60000),
                cache(MainArchiveSerializer.create(new ArrayList<>()), "store_date", 60000),
                "not a cache"};
        assertOnlyTheFirstServes(controller, "ARCLIST", caches, builder::load);
        assertEquals(Arrays.asList("Кэш"), controller.shown);
    }

    @Test
    public void archiveFilterIgnoresCaseAndStaysAfterALoad() {
        List<Map<String, String>> items = new ArrayList<>();
        items.add(new HashMap<>(Map.of("text", "Новости")));
        ArchiveMainAdapter adapter = new ArchiveMainAdapter(RuntimeEnvironment.getApplication(), items,
                R.layout.main_arc_element, new String[] {"text"}, new int[] {R.id.arc_name});
        // The filter is set while the list holds one row. The rows added later and
        // notifyDataSetChanged make the adapter filter again with the same text.
        adapter.getFilter().filter("НОВОСТ");
        items.add(new HashMap<>(Map.of("text", "Погода")));
        items.add(new HashMap<>(Map.of("text", "Новости спорта")));
        adapter.notifyDataSetChanged();
        // "НОВОСТ" matches both news rows whatever the case, but not "Погода", so two rows stay,
        // in list order.
        Harness.runUntil(() -> adapter.getCount() == 2);
        assertEquals("Новости спорта", ((Map<?, ?>) adapter.getItem(1)).get("text"));
    }

    @Test
    public void unknownStreamSourceFallsBackToTheFirst() {
        SourceList sources = SourceList.getInstance(RuntimeEnvironment.getApplication());
        // Ids 0 to 2 are the three sources; 3 and -1 fall back to the first, low.
        assertEquals(MainTest.STREAM + "high.mp3", sources.getUrlById(2));
        assertEquals(MainTest.STREAM + "low.mp3", sources.getUrlById(3));
        assertEquals(MainTest.STREAM + "low.mp3", sources.getUrlById(-1));
    }

    @Test
    public void eachReachabilityOutcomeHasItsMessage() {
        Harness.bindPlayerService();
        Main main = launchMain().get();
        RaspActivity rasp = Robolectric.buildActivity(RaspActivity.class).setup().get();
        // Each pair goes to pingResult. (true, true) gives the stream or schedule error, (true,
        // false) an unreachable server, and (false, true) no internet.
        boolean[][] outcomes = {{true, true}, {true, false}, {false, true}};
        String[] mainSays = {"Ошибка при загрузке аудиопотока.", "Сервер вещания недоступен", "Нет соединения с интернетом"};
        String[] raspSays = {"Расписание отсутствует!", "Сервер недоступен", "Нет доступа в интернет"};
        for (int i = 0; i < outcomes.length; i++) {
            main.pingResult(outcomes[i][0], outcomes[i][1]);
            assertEquals("Ошибка воспроизведения !\n" + mainSays[i],
                    ScreensTest.message((AlertDialog) ShadowDialog.getLatestDialog()));
            rasp.pingResult(outcomes[i][0], outcomes[i][1]);
            assertEquals("Не удалось загрузить расписание!\n" + raspSays[i],
                    ScreensTest.message((AlertDialog) ShadowDialog.getLatestDialog()));
        }
        // Back pressed while the check ran: neither closed screen shows its dialog.
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        main.finish();
        rasp.finish();
        main.pingResult(false, false);
        rasp.pingResult(false, false);
        // assertSame compares identity, so any new dialog fails, even one with the same text.
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
