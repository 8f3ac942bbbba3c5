/*
 * Tests screen time. Visiting UserLocationActivity adds to one usage row per day in the database.
 * SimpleInit starts UsageService, which sends the row to the server and marks it status 1. The
 * next visit then starts a fresh unsent count for the day, in place of the sent row. visit() opens
 * the screen, waits on the wall clock, then pauses and stops it.
 */
package com.calraro;

import android.content.Intent;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Utils;
import com.calraro.database.DatabaseHelper;
import com.calraro.model.UsageModel;
import com.calraro.service.UsageService;
import com.calraro.sync.SimpleInit;
import com.calraro.view.UserLocationActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = app.getDatabaseHelper();

    @Test
    public void screenTimeAddsUpPerDayIsSentAndThenCleared() throws Exception {
        // Element 2 of the returned array is the user id that appears in the server's log line.
        String userId = Host.signedIn("Me")[2];
        visit(500);
        // Two visits of at least 500 ms each add up in one row for today, so the time is at least
        // 1000.
        visit(500);
        List<UsageModel> rows = db.getUsageList();
        assertEquals(1, rows.size());
        assertEquals(Utils.USAGE_FORMAT_DATE.format(new Date()), rows.get(0).getUsageDate());
        assertTrue(Long.parseLong(rows.get(0).getUsageTime()) >= 1000);

        new SimpleInit(app).execute();
        // Starting SimpleInit must record a start of UsageService, which Host.handle then runs.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UsageService.class.getName(), started.getComponent().getClassName());
        Host.handle(started);
        Host.waitFor("the row marked sent", () -> db.getUsageList().get(0).getStatus() == 1);
        String sent = "USAGE of user " + userId + ": stored [" + rows.get(0).getId() + "]";
        // The api server's log is read relative to the working directory. A line must end with the
        // user id and the sent row's id in brackets.
        assertTrue(Files.readAllLines(Paths.get("target/servers/api.log")).stream().anyMatch(l -> l.endsWith(sent)));

        // A visit of 0 ms still opens and leaves the screen. Afterward there is still one row,
        // unsent, with less than 1000 ms, so the sent row was replaced rather than added to.
        visit(0);
        List<UsageModel> after = db.getUsageList();
        assertEquals(1, after.size());
        assertEquals(0, after.get(0).getStatus());
        assertTrue("a new count for today", Long.parseLong(after.get(0).getUsageTime()) < 1000);
    }

    /** A screen shown for at least the given milliseconds, then left. */
    private void visit(long millis) throws Exception {
        ActivityController<UserLocationActivity> screen = Robolectric.buildActivity(UserLocationActivity.class).setup();
        long end = System.currentTimeMillis() + millis;
        // The wait is on the wall clock, so a visit lasts at least millis, and possibly longer.
        Host.waitFor("the screen to be seen a while", () -> System.currentTimeMillis() >= end);
        // The row is checked only after pause and stop, which end the visit.
        screen.pause().stop();
    }
}
