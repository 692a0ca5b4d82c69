package ru.prinolix.vos.radio;

import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): Robolectric hosts it. Starts the site stand-in (data folder from
 * -Dsite.data, default stubs/site), launches Main, binds PlayerService, waits for the first loads
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.site(new File(System.getProperty("site.data", "stubs/site")));
        Harness.bindPlayerService();
        Main main = Harness.launchMain().get();
        TextView onAir = main.findViewById(R.id.onAirText);
        Harness.runUntil(() -> onAir.getText().length() > 0);

        System.out.println("== Main screen");
        System.out.println(onAir.getText());
        ListView list = main.findViewById(R.id.program_list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            TextView row = rows.getView(i, null, list).findViewById(R.id.item_text);
            System.out.println("  " + row.getText());
        }
        Button play = main.findViewById(R.id.button2);
        System.out.println("[" + play.getText() + "] " + (play.isEnabled() ? "enabled" : "disabled"));
    }
}
