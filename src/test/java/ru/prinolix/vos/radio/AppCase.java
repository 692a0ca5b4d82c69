package ru.prinolix.vos.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.prinolix.vos.radio.Player.Player;
import ru.prinolix.vos.radio.misc.ContactsList;
import ru.prinolix.vos.radio.prefs.SourceList;
import standin.Site;

/**
 * Each test: the app's process-wide instances dropped, as in a new process, and the site
 * stand-in on a data folder of its own: every weekday a programme an hour at HH:20 ("Передача HH"), the
 * feeds "Новости" (a 100 s and a short record) and "Спорт", and the three streams.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    static final String[] WEEKDAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File data;
    Site site;

    private final List<ActivityController<Main>> mains = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {TranslationItemsBuilder.class, MainArchiveBuilder.class,
                SecondaryArchiveBuilder.class, SourceList.class, ContactsList.class, Player.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        data = folder.newFolder("site");
        StringBuilder programme = new StringBuilder();
        for (int h = 0; h < 24; h++) {
            programme.append(String.format("%02d:20 Передача %02d%n", h, h));
        }
        for (String day : WEEKDAYS) {
            write("programme/" + day + ".txt", programme.toString());
        }
        write("archive/news.txt", "Подкаст-лента программы Новости\nlong.mp3 Новости, выпуск 1\nshort.mp3 Новости, выпуск 2\n");
        write("archive/sport.txt", "Подкаст-лента программы Спорт\nsport.mp3 Спорт, выпуск 1\n");
        write("records/short.mp3", "x".repeat(800));
        write("records/sport.mp3", "x".repeat(800));
        Files.write(new File(data, "records/long.mp3").toPath(), new byte[16000 * 100]);
        for (String stream : new String[] {"low", "main", "high"}) {
            write("streams/" + stream + ".mp3", "stream ".repeat(100));
        }
        site = Harness.site(data);
    }

    /** Lets what the test started end within it: Main's refresh, the player, the site reads. */
    @After
    public void endTest() throws Exception {
        mains.forEach(ActivityController::pause);
        try {
            Player.getInstance().stop();
        } catch (Exception noPlayer) {
            // the test started no PlayerService
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Harness.runUntil(() -> tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        site.close();
    }

    ActivityController<Main> launchMain() {
        ActivityController<Main> main = Harness.launchMain();
        mains.add(main);
        return main;
    }

    void write(String path, String text) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the activity that the given one asked for, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows, in local time, that the data's hourly programme gives from the first instant to before the second. */
    static List<String> programmeRows(ZonedDateTime from, ZonedDateTime to) {
        List<String> rows = new ArrayList<>();
        for (ZonedDateTime t = from.withZoneSameInstant(ZoneOffset.ofHours(3)).truncatedTo(ChronoUnit.HOURS).plusMinutes(20);
                t.isBefore(to); t = t.plusHours(1)) {
            if (!t.isBefore(from)) {
                rows.add(t.withZoneSameInstant(from.getZone()).format(DateTimeFormatter.ofPattern("HH:mm"))
                        + " Передача " + t.format(DateTimeFormatter.ofPattern("HH")));
            }
        }
        return rows;
    }

    /** The text of each row as the list's adapter shows it. */
    static List<String> rows(ListView list, int textId) {
        Harness.runUntil(() -> true);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return rows;
    }
}
