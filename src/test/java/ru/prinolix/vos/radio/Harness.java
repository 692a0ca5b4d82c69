package ru.prinolix.vos.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.prinolix.vos.radio.service.PlayerService;
import standin.Site;

/** Does Android's part of starting the app under Robolectric, for the start and the tests. */
final class Harness {

    private Harness() {
    }

    /** Starts the site stand-in on a data folder and points the app's HTTP at it. */
    static Site site(File data) throws IOException {
        Site site = new Site(data, 0);
        site.useAsProxy();
        return site;
    }

    /** Creates PlayerService and hands its binder to bindService, as Android would. */
    static PlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        Intent intent = new Intent(app, PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(intent));
        return service;
    }

    /** Launches Main from the launcher intent. */
    static ActivityController<Main> launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Main.class, launcher).setup();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
