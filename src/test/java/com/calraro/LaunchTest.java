/*
 * Checks SplashScreen's routing. The next screen depends on stored preferences (verified, username
 * and password, login) and on the network, and routing comes after a delay of between 1.9 and 2.1
 * seconds of looper time. It also checks the start-up work: the GCM id, the daily alarm and the
 * usage service, and that the id and alarm are not redone once stored. launch builds a fresh,
 * set-up SplashScreen, and next returns the class name of the activity it started, or null. @After
 * ends any chat connection a test opened.
 */
package com.calraro;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.EditText;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Const;
import com.calraro.Utils.GlobalData;
import com.calraro.receiver.AlarmReceiver;
import com.calraro.service.UsageService;
import com.calraro.view.ActivityEnterPhoneNumber;
import com.calraro.view.ActivityUserNamePassword;
import com.calraro.view.ContactActivity;
import com.calraro.view.ContactListActivity;
import com.calraro.view.SplashScreen;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences();

    @After
    public void logout() {
        Host.logout();
    }

    private SplashScreen launch() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    private static String next(SplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void newUserIsRoutedToThePhoneNumberScreen() throws Exception {
        Host.phoneBook();
        SplashScreen splash = launch();
        // The registration id is fetched in the background, so the test polls for a non-empty
        // value, then runs three seconds of looper time, past the routing delay.
        Host.waitFor("the GCM registration id", () -> !prefs.getString(Const.REGID, "").isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityEnterPhoneNumber.class.getName(), next.getComponent().getClassName());
        ActivityEnterPhoneNumber screen = Robolectric.buildActivity(ActivityEnterPhoneNumber.class, next).setup().get();
        EditText phone = screen.findViewById(R.id.act_enterPhoneNumber_phoneNumber_etv);
        assertTrue(phone.isShown());
        // start-up work: the daily favourites alarm and the usage upload
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm repeats daily, and its PendingIntent targets AlarmReceiver; "alarmset" records
        // that it was set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs.getBoolean("alarmset", false));
        assertEquals(UsageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aVerifiedUserGoesOnToRegistrationAndTheIdAndAlarmAreSetOnlyOnce() throws Exception {
        // Preferences as after an earlier launch: verified, an id stored and the alarm already
        // set.
        prefs.edit().putBoolean("verified", true).putString(Const.REGID, "stored-id").putBoolean("alarmset", true).commit();
        SplashScreen splash = launch();
        // At 1900 ms of looper time nothing has been started yet; 200 ms later, 2100 ms in all,
        // the timer has routed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ActivityUserNamePassword.class.getName(), next(splash));

        CountDownLatch before = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown comes after any
        // AsyncTask the launch queued. The stored id and alarm checks then see finished work.
        AsyncTask.SERIAL_EXECUTOR.execute(before::countDown); // runs after any task the launch started
        before.await();
        assertEquals("stored-id", prefs.getString(Const.REGID, ""));
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void aStoredLoginConnectsToTheChatServerBeforeRouting() throws Exception {
        String phone = Host.newPhone();
        String password = Host.registerUser(phone, "Ann")[1];
        // A stored username and password without the login flag connect first and route to
        // ContactListActivity. With login set to true, the second launch routes to
        // ContactActivity.
        prefs.edit().putString("username", phone).putString("password", password).commit();
        SplashScreen splash = launch();
        Host.waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(ContactListActivity.class.getName(), next(splash));
        // A full jabber id with service and resource shows the app's own connection logged in as
        // this user.
        assertEquals(phone + "@localhost/Smack", GlobalData.connection.getUser());
        // Clears GlobalData.connection before the second launch connects again.
        logout();

        prefs.edit().putBoolean("login", true).commit();
        SplashScreen again = launch();
        Host.waitFor("the next screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ContactActivity.class.getName(), next(again));
    }

    @Test
    public void aFailedLoginShowsAnAlertAndOfflineTheTimerRoutes() throws Exception {
        Host.device(); // the app logs the failure on the external storage
        // A fresh, unregistered number with a wrong password makes the chat login fail.
        prefs.edit().putString("username", Host.newPhone()).putString("password", "wrong").commit();
        SplashScreen splash = launch();
        Host.waitFor("the alert", () -> !Host.alert().isEmpty());
        assertEquals(app.getString(R.string.service_fail), Host.alert());
        assertNull(next(splash));
        // While the failure alert shows, the splash neither routes nor finishes.
        assertFalse(splash.isFinishing());

        // No active network: with login set, the app routes by its timer alone, after the same
        // delay between 1.9 and 2.1 s.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.edit().putBoolean("login", true).commit();
        SplashScreen offline = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(offline));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ContactActivity.class.getName(), next(offline));
    }
}
