/*
 * Drives the change-password screen under Robolectric against the chat server reached through
 * Host. It checks three things: a change is stored trimmed in the shared preferences and then
 * works for a chat login; each field's rule colours its dot and raises its alert; and the "from"
 * extra decides where the screen goes after Skip or a change. Each test signs a user in through
 * Host, opens the activity with open, fills the three fields with type and reads the dots with
 * dots. The @After method disconnects whatever chat connection GlobalData holds, so no session
 * carries into the next test.
 */
package com.calraro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Const;
import com.calraro.Utils.GlobalData;
import com.calraro.view.ActivityChangePassword;
import com.calraro.view.ContactActivity;
import com.calraro.view.ContactListActivity;
import com.calraro.xmpp.ChatUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * The application under test and its preferences, where the screen is expected to write the
     * new password under Const.KEY_PASSWORD.
     */
    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences();

    @After
    public void logout() {
        // Guarded because a test may end before any chat connection was made.
        if (GlobalData.connection != null) {
            GlobalData.connection.disconnect();
        }
    }

    @Test
    public void aChangedPasswordIsStoredAndUsedForTheNextChatLogin() throws Exception {
        // The array from signedIn is read here as [0] the chat user name and [1] the current
        // password.
        String[] me = Host.signedIn("Ann");
        // "settings" as the from extra makes the screen only finish after a change, which the null
        // next-started-activity check below confirms.
        ActivityChangePassword screen = open("settings");
        type(screen, me[1], "secret99 ", "secret99 "); // sent trimmed, so stored trimmed
        screen.findViewById(R.id.act_ChangePassword_done_btn).performClick();
        // The server answers the change asynchronously, so the test waits for the screen to finish
        // instead of asserting at once.
        Host.waitFor("the change", screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("secret99", prefs.getString(Const.KEY_PASSWORD, ""));
        // Logging in to chat with the stored value proves the server accepts the trimmed password
        // as well.
        assertTrue(ChatUtils.chatConnection(app, me[0], prefs.getString(Const.KEY_PASSWORD, ""), true));
    }

    @Test
    public void eachFieldsRuleShowsItsDotAndItsAlertAndTheServerChecksTheCurrentPassword() throws Exception {
        String password = Host.signedIn("Ann")[1];
        ActivityChangePassword screen = open("settings");
        // "abcde" is five characters, one short of the 6-20 range, and the empty new and
        // confirmation fields fail too, so all three dots are red.
        type(screen, "abcde", "", "");
        assertEquals("RRR", dots(screen));
        // With every field failing, the alert names the current password first.
        done(screen, "Current Password must be within 6-20 characters");
        // Twenty-one characters is one over the limit of 20, so only the current field stays red
        // while the matching new pair turns green.
        type(screen, "abcdefghijklmnopqrstu", "secret99", "secret99");
        assertEquals("RGG", dots(screen));
        // "12345" fails the length rule for both new fields, while "wrong1" has six characters and
        // passes locally.
        type(screen, "wrong1", "12345", "12345");
        assertEquals("GRR", dots(screen));
        // With the current field valid, the alert moves on to the new password.
        done(screen, "Password must be within 6-20 characters");
        // Both new values have eight characters, but "secret98" differs, so only the confirmation
        // dot is red.
        type(screen, "wrong1", "secret99", "secret98");
        assertEquals("GGR", dots(screen));
        done(screen, "Confirm Password must be within 6-20 characters and same as password");

        // Every local rule now passes, so the click reaches the server, which rejects "wrong1".
        // The screen stays open and the stored password is left unchanged.
        type(screen, "wrong1", "secret99", "secret99");
        assertEquals("GGG", dots(screen));
        screen.findViewById(R.id.act_ChangePassword_done_btn).performClick();
        Host.waitFor("the server's answer", () -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(password, prefs.getString(Const.KEY_PASSWORD, ""));
    }

    @Test
    public void outsideTheSettingsSkipAndAChangeGoOnToTheContacts() throws Exception {
        String password = Host.signedIn("Ann")[1];
        // An empty from extra shows the screen outside the settings, where Skip goes on to
        // ContactActivity.
        ActivityChangePassword skipped = open("");
        skipped.findViewById(R.id.activity_change_password_tvSkip).performClick();
        assertNext(skipped, ContactActivity.class);

        // This test relies on KEY_LOGIN being false to see ContactListActivity after a successful
        // change.
        prefs.edit().putBoolean(Const.KEY_LOGIN, false).commit();
        ActivityChangePassword changing = open("");
        type(changing, password, "secret99", "secret99");
        changing.findViewById(R.id.act_ChangePassword_done_btn).performClick();
        Host.waitFor("the change", changing::isFinishing);
        assertNext(changing, ContactListActivity.class);
    }

    private static ActivityChangePassword open(String from) {
        // The from extra is the only input open sets. Robolectric's setup() runs create, start and
        // resume, so the views accept clicks right away.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChangePassword.class).putExtra("from", from);
        return Robolectric.buildActivity(ActivityChangePassword.class, intent).setup().get();
    }

    /**
     * All three fields are set on every call, so a value typed by an earlier call never carries
     * over.
     */
    private static void type(ActivityChangePassword screen, String current, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.act_ChangePassword_userName_etv)).setText(current);
        ((EditText) screen.findViewById(R.id.act_ChangePassword_password_etv)).setText(password);
        ((EditText) screen.findViewById(R.id.act_ChangePassword_confirmPassword_etv)).setText(confirmation);
    }

    /** The dots of the current, new and confirmation fields: G green, R red. */
    private static String dots(ActivityChangePassword screen) {
        String dots = "";
        // The ids are visited as dot3, dot2, dot1, so the letters come out in the order current,
        // new, confirmation; "?" marks a drawable that is neither dot.
        for (int id : new int[]{R.id.act_ChangePassword_green_dot3, R.id.act_ChangePassword_green_dot2, R.id.act_ChangePassword_green_dot1}) {
            // getCreatedFromResId gives the drawable resource the ImageView's image was inflated
            // from.
            int dot = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
            dots += dot == R.drawable.green_dot ? "G" : dot == R.drawable.red_dot ? "R" : "?";
        }
        return dots;
    }

    private static void done(ActivityChangePassword screen, String alert) {
        // Clicks Done and expects exactly this text from Host.alert.
        screen.findViewById(R.id.act_ChangePassword_done_btn).performClick();
        assertEquals(alert, Host.alert());
    }

    private static void assertNext(ActivityChangePassword screen, Class<?> next) {
        // Checks both the next activity's class name and that this screen is finishing.
        assertEquals(next.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
