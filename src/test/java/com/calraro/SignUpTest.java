/*
 * Tests ActivityEnterPhoneNumber, where a phone book is loaded, a number is typed and Go tapped,
 * and then the texted code is entered in the same field. A new number leads to
 * ActivityUserNamePassword with the verification prefs and copied contacts saved. A number
 * registered before goes straight to ContactListActivity, logged in to chat. A short number hides
 * Go, and a wrong code leaves the phone unverified. open() must run before verify() and
 * nextScreen(), since it sets the screen, field and go fields they use.
 */
package com.calraro;

import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Const;
import com.calraro.view.ActivityEnterPhoneNumber;
import com.calraro.view.ActivityUserNamePassword;
import com.calraro.view.ContactListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences();
    private ActivityEnterPhoneNumber screen;
    private EditText field;
    private Button go;

    @Before
    public void phone() {
        Host.device();
    }

    @After
    public void logout() {
        Host.logout();
    }

    /** Opens the screen, waits until the phone book is copied, and the user taps into the field. */
    private void open(String... phoneBook) throws Exception {
        Host.phoneBook(phoneBook);
        screen = Robolectric.buildActivity(ActivityEnterPhoneNumber.class).setup().get();
        field = screen.findViewById(R.id.act_enterPhoneNumber_phoneNumber_etv);
        go = screen.findViewById(R.id.letsGo_btn_actMobileNo);
        Host.settled();
        Host.focus(screen, field);
    }

    /** Types the number, then the code (the one texted unless given). */
    private void verify(String phone, String code) throws Exception {
        field.setText(phone);
        // Go is shown only for a full number. The nine-digit case below expects it hidden.
        assertTrue(go.isShown());
        go.performClick();
        // The same EditText is reused for the code, and its hint turning to "Verification Code" is
        // the sign that the server answered.
        Host.waitFor("the code field", () -> "Verification Code".equals(String.valueOf(field.getHint())));
        // A null code means the one Host reports was texted for this phone.
        field.setText(code != null ? code : Host.smsCode(phone));
        go.performClick();
    }

    private String nextScreen() throws Exception {
        Host.waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aNewNumberIsVerifiedWithTheCodeTheServerTexted() throws Exception {
        open("Ann Lee", "+91 (984) 501-1111");
        String phone = Host.newPhone();
        verify(phone, null);

        assertEquals(ActivityUserNamePassword.class.getName(), nextScreen());
        assertTrue(prefs.getBoolean("verified", false));
        assertEquals(phone, prefs.getString("phone_no", ""));
        assertTrue(prefs.getLong("user_id", 0) > 0);
        // A new user has no display name yet, so it is saved as empty.
        assertEquals("", prefs.getString("display", null));
        // The contact "+91 (984) 501-1111" is stored under its last ten digits, 9845011111, so the
        // country code and punctuation are dropped.
        assertEquals("Ann Lee", app.getDatabaseHelper().getContactName("9845011111"));
    }

    @Test
    public void aNumberRegisteredBeforeLogsInToTheChatServer() throws Exception {
        String phone = Host.newPhone();
        // Element 1 of the returned array is the password, which must end up in prefs after the
        // login.
        String password = Host.registerUser(phone, "Ann")[1];
        // The REGID pref is the device id that the host log line below expects as 'device-1'.
        prefs.edit().putString(Const.REGID, "device-1").commit();
        open("Ann Lee", "9845011111");
        verify(phone, null);

        assertEquals(ContactListActivity.class.getName(), nextScreen());
        assertEquals("Ann", prefs.getString("display", ""));
        assertEquals(phone, prefs.getString("username", ""));
        assertEquals(password, prefs.getString("password", ""));
        assertEquals(phone + "@localhost/Smack", app.getXmppConnection().getUser());
        assertTrue(Host.logged("DEVICE of " + phone + ": os 1, device_id 'device-1'"));
    }

    @Test
    public void tenDigitsAWrongCodeAndAnEmptyPhoneBook() throws Exception {
        open();
        // An empty phone book brings up this alert as soon as the screen opens.
        assertEquals("Please Insert Contact", Host.alert());
        // Nine digits, one short of ten, so Go stays hidden.
        field.setText("984501111");
        assertFalse(go.isShown());
        verify(Host.newPhone(), "0000");

        // "0000" is not the texted code. The server's reply arrives later, so the test waits for
        // the alert.
        Host.waitFor("the server's message", () -> "Invalid verification code".equals(Host.alert()));
        assertFalse(prefs.getBoolean("verified", false));
    }
}
