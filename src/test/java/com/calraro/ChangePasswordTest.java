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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences();

    @After
    public void logout() {
        if (GlobalData.connection != null) {
            GlobalData.connection.disconnect();
        }
    }

    @Test
    public void aChangedPasswordIsStoredAndUsedForTheNextChatLogin() throws Exception {
        String[] me = Host.signedIn("Ann");
        ActivityChangePassword screen = open("settings");
        type(screen, me[1], "secret99", "secret99");
        screen.findViewById(R.id.act_ChangePassword_done_btn).performClick();
        Host.waitFor("the change", screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("secret99", prefs.getString(Const.KEY_PASSWORD, ""));
        assertTrue(ChatUtils.chatConnection(app, me[0], prefs.getString(Const.KEY_PASSWORD, ""), true));
    }

    @Test
    public void eachFieldsRuleShowsItsDotAndItsAlertAndTheServerChecksTheCurrentPassword() throws Exception {
        String password = Host.signedIn("Ann")[1];
        ActivityChangePassword screen = open("settings");
        type(screen, "abcde", "", "");
        assertDots(screen, R.drawable.red_dot, 0, 0);
        done(screen, "Current Password must be within 6-20 characters");
        type(screen, "abcdefghijklmnopqrstu", "", "");
        assertDots(screen, R.drawable.red_dot, 0, 0);
        type(screen, "wrong1", "12345", "12345");
        assertDots(screen, R.drawable.green_dot, R.drawable.red_dot, R.drawable.red_dot);
        done(screen, "Password must be within 6-20 characters");
        type(screen, "wrong1", "secret99", "secret98");
        assertDots(screen, R.drawable.green_dot, R.drawable.green_dot, R.drawable.red_dot);
        done(screen, "Confirm Password must be within 6-20 characters and same as password");

        type(screen, "wrong1", "secret99", "secret99");
        assertDots(screen, R.drawable.green_dot, R.drawable.green_dot, R.drawable.green_dot);
        screen.findViewById(R.id.act_ChangePassword_done_btn).performClick();
        Host.waitFor("the server's answer", () -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(password, prefs.getString(Const.KEY_PASSWORD, ""));
    }

    @Test
    public void outsideTheSettingsSkipAndAChangeGoOnToTheContacts() throws Exception {
        String password = Host.signedIn("Ann")[1];
        ActivityChangePassword screen = open("");
        screen.findViewById(R.id.activity_change_password_tvSkip).performClick();
        assertNext(screen, ContactActivity.class);

        prefs.edit().putBoolean(Const.KEY_LOGIN, false).commit();
        screen = open("");
        screen.findViewById(R.id.activity_change_password_tvSkip).performClick();
        assertNext(screen, ContactListActivity.class);

        ActivityChangePassword changing = open("");
        type(changing, password, "secret99", "secret99");
        changing.findViewById(R.id.act_ChangePassword_done_btn).performClick();
        Host.waitFor("the change", changing::isFinishing);
        assertNext(changing, ContactListActivity.class);
    }

    private static ActivityChangePassword open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChangePassword.class).putExtra("from", from);
        return Robolectric.buildActivity(ActivityChangePassword.class, intent).setup().get();
    }

    private static void type(ActivityChangePassword screen, String current, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.act_ChangePassword_userName_etv)).setText(current);
        ((EditText) screen.findViewById(R.id.act_ChangePassword_password_etv)).setText(password);
        ((EditText) screen.findViewById(R.id.act_ChangePassword_confirmPassword_etv)).setText(confirmation);
    }

    /** The dots of the current, new and confirmation fields; 0 where a dot is not checked. */
    private static void assertDots(ActivityChangePassword screen, int current, int password, int confirmation) {
        int[] ids = {R.id.act_ChangePassword_green_dot3, R.id.act_ChangePassword_green_dot2, R.id.act_ChangePassword_green_dot1};
        int[] expected = {current, password, confirmation};
        for (int i = 0; i < 3; i++) {
            if (expected[i] != 0) {
                ImageView dot = (ImageView) screen.findViewById(ids[i]);
                assertEquals("dot " + i, expected[i], shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
        }
    }

    private static void done(ActivityChangePassword screen, String alert) {
        screen.findViewById(R.id.act_ChangePassword_done_btn).performClick();
        assertEquals(alert, Host.alert());
    }

    private static void assertNext(ActivityChangePassword screen, Class<?> next) {
        assertEquals(next.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
