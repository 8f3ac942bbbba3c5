/*
 * Helpers shared by the tests that stand in for the device and for other phones. They install a
 * phone-book provider, register and sign in users against the API replacement over HTTP, read its
 * log for SMS codes and events, open chat connections and drive Robolectric's main looper. Sign-up
 * goes mobile_registration, then smsCode reads the log, then mobile_verification, then
 * user_registration. signedIn writes the result into the app's shared preferences, which the app
 * reads to treat the user as logged in. waitFor is the common way to let background work finish.
 */
package com.calraro;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Const;
import com.calraro.Utils.GlobalData;
import com.calraro.common.SmartViewPager;
import com.calraro.host.PhoneBookProvider;
import com.calraro.view.ContactActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the phone book and the main looper.
 */
public class Host {

    /** Installs the phone book with the given name and number pairs. */
    public static void phoneBook(String... namesAndNumbers) {
        // Registers the provider under the contacts authority so the app's ContactsContract
        // queries reach it. Each call replaces the whole phone book, since clear runs before the
        // pairs are added.
        Robolectric.buildContentProvider(PhoneBookProvider.class).create(ContactsContract.AUTHORITY);
        PhoneBookProvider.clear();
        // Arguments are read as name-then-number pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and no arguments leaves an empty phone
        // book.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            PhoneBookProvider.add(namesAndNumbers[i], namesAndNumbers[i + 1]);
        }
    }

    /** The user taps into a field: it takes the focus, which the host's window manager reports to the activity. */
    public static void focus(Activity activity, View field) {
        field.requestFocus();
        // The shadow is told as well, so the activity's getCurrentFocus returns this field as it
        // would on a device.
        shadowOf(activity).setCurrentFocus(field);
    }

    /** A phone number that no earlier run has used. */
    public static String newPhone() {
        // Produces a 9 followed by nine zero-padded random digits; e.g. nextInt 4821 gives
        // "9000004821". Uniqueness rests on chance among a billion values.
        return "9" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** The last code the API replacement texted to the number (its log stands for the SMS gateway). */
    public static String smsCode(String phone) throws Exception {
        List<String> log = Files.readAllLines(Paths.get("target/servers/api.log"));
        // Scans from the end so a number that was texted several times yields its latest code. The
        // code is the last four characters of the matching line.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains("SMS to " + phone + ": code ")) {
                return log.get(i).substring(log.get(i).length() - 4);
            }
        }
        throw new AssertionError("no code sent to " + phone);
    }

    /** Another phone signing up through the API: its user id and the chat password the server made. */
    public static String[] registerUser(String phone, String displayName) throws Exception {
        long userId = verifyPhone(phone);
        // The returned password is the one kept. The "1234" in the request is never handed back to
        // callers.
        String password = post("user_registration", new JSONObject().put("userId", userId).put("username", phone)
                .put("display_name", displayName).put("password", "1234")).getString("password");
        return new String[]{String.valueOf(userId), password};
    }

    /** Another phone's chat client. */
    public static XMPPConnection login(String phone, String password) throws Exception {
        // Uses the same host and port constants as the app, with "localhost" as the service name,
        // giving ids such as phone@localhost.
        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(
                Const.XMPP_HOST, Const.XMPP_PORT, "localhost"));
        connection.connect();
        // The "Smack" resource gives full ids of the form phone@localhost/Smack, which other tests
        // compare against.
        connection.login(phone, password, "Smack");
        return connection;
    }

    /**
     * Sends body's toString as JSON and parses the whole answer as one JSONObject. HTTP status is
     * not checked, and a non-JSON answer throws JSONException.
     */
    public static JSONObject post(String endpoint, Object body) throws Exception {
        Request request = new Request.Builder().url(Const.BASE_URL + "/api/" + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Runs the main looper until the condition holds, as the device would while background work finishes. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of wall-clock time. Each round idles the looper first, so
        // tasks posted by background threads run before the check, then sleeps 50 ms to let those
        // threads progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // fail throws AssertionError, so a caller never continues past a timeout.
        fail("timed out waiting for " + what);
    }

    /** Runs a started IntentService as the host would: created, then its onHandleIntent with the intent it was given. */
    public static void handle(Intent started) throws Exception {
        // Loads the class named in the intent. asSubclass throws ClassCastException if it is not
        // an IntentService, and only onCreate is run through the controller.
        IntentService service = Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                .asSubclass(IntentService.class), started).create().get();
        // onHandleIntent is protected, hence the reflection. It is looked up on IntentService but
        // dispatches to the subclass's override, on the test thread. Its exceptions arrive wrapped
        // in InvocationTargetException.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent",
                Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, started);
    }

    public static JSONObject get(String endpoint) throws Exception {
        Request request = new Request.Builder().url(Const.BASE_URL + "/api/" + endpoint).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Another phone verifying its number through the API: its user id. */
    public static long verifyPhone(String phone) throws Exception {
        // Sends the country code separately from the bare number, the same "+91" the other calls
        // use.
        post("mobile_registration", new JSONObject().put("countryCode", "+91").put("phoneNo", phone));
        return post("mobile_verification", new JSONObject().put("countryCode", "+91").put("phoneNo", phone)
                .put("verificationCode", smsCode(phone))).getLong("userId");
    }

    /** What a phone has and Robolectric leaves out: mounted external storage and an ANDROID_ID. */
    public static void device() {
        // Mounted storage lets the app write its files, and a fixed ANDROID_ID keeps runs
        // repeatable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(RuntimeEnvironment.getApplication()
                .getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper until no progress dialog shows: the screen's server call has been answered. */
    public static void settled() throws Exception {
        // Only showing ProgressDialogs count, so when none was ever shown the wait ends on its
        // first check.
        waitFor("the server's answer", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    /** Whether the API replacement's log has a line containing text. */
    public static boolean logged(String text) throws Exception {
        // Matches anywhere in the whole log, which keeps lines from earlier tests. Callers make
        // the text unique, e.g. with a fresh phone number.
        return apiLog().contains(text);
    }

    /** Ends the app's chat connection (for @After). */
    public static void logout() {
        if (GlobalData.connection != null) {
            GlobalData.connection.disconnect();
            // Nulling the field as well means later code sees no connection at all, not a
            // disconnected one.
            GlobalData.connection = null;
        }
    }

    /** This phone signed up and logged in, as the app stores it (Const keys): its phone number, chat password, user id. */
    public static String[] signedIn(String displayName) throws Exception {
        String phone = newPhone();
        String[] user = registerUser(phone, displayName);
        ((UILApplication) RuntimeEnvironment.getApplication())
                .getSharedPreferences().edit().putString(Const.KEY_USERNAME, phone).putString(Const.KEY_PHONE, phone)
                .putString(Const.KEY_PASSWORD, user[1]).putLong(Const.KEY_USER_ID, Long.parseLong(user[0]))
                .putString(Const.KEY_DISPLAYNAME, displayName).putBoolean(Const.KEY_LOGIN, true).commit();
        // Returns the values in a different order from registerUser: phone number, then chat
        // password, then user id.
        return new String[]{phone, user[1], user[0]};
    }

    /** The message of the dialog shown last, while it shows ("" when none is showing). */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard message view of the latest dialog. A dismissed dialog yields "" just
        // as no dialog does.
        return dialog == null || !dialog.isShowing() ? ""
                : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** What the API replacement has logged (the SMS, push and favourite lines among them). */
    public static String apiLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/servers/api.log")));
    }

    /** Sets the device's clock, which Robolectric starts in 1970, to the real time, as a phone's would be. */
    public static void realClock() {
        // Some app code compares against real timestamps, which a clock at 1970 would skew.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Selects the main screen's tab at position: its fragment's view. */
    public static View tab(ContactActivity screen, int position) throws Exception {
        // The fragment for the new position is created on a later looper pass, so it is polled for
        // and then looked up again.
        SmartViewPager pager = (SmartViewPager) screen.findViewById(R.id.activity_contact_pager);
        pager.setCurrentItem(position);
        waitFor("tab " + position, () -> pager.getActiveFragment(screen.getSupportFragmentManager(), position) != null);
        return pager.getActiveFragment(screen.getSupportFragmentManager(), position).getView();
    }
}
