package com.calraro;

import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.GlobalData;
import com.calraro.view.ActivityEnterPhoneNumber;
import com.calraro.view.ActivityUserNamePassword;
import com.calraro.xmpp.ChatUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @After
    public void logout() {
        if (GlobalData.connection != null) {
            GlobalData.connection.disconnect();
        }
    }

    @Test
    public void aNewNumberIsVerifiedWithTheCodeTheServerTexted() throws Exception {
        Host.phoneBook("Ann Lee", "9845011111");
        final ActivityEnterPhoneNumber screen = Robolectric.buildActivity(ActivityEnterPhoneNumber.class).setup().get();
        final EditText field = screen.findViewById(R.id.act_enterPhoneNumber_phoneNumber_etv);
        Button go = screen.findViewById(R.id.letsGo_btn_actMobileNo);
        String phone = Host.newPhone();

        Host.waitFor("the phone book copied", () -> !ShadowDialog.getLatestDialog().isShowing());
        Host.focus(screen, field);
        field.setText(phone);
        assertTrue(go.isShown());
        go.performClick();
        Host.waitFor("the code field", () -> "Verification Code".equals(String.valueOf(field.getHint())));
        field.setText(Host.smsCode(phone));
        go.performClick();
        Host.waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(ActivityUserNamePassword.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = ((UILApplication) RuntimeEnvironment.getApplication()).getSharedPreferences();
        assertTrue(prefs.getBoolean("verified", false));
        assertEquals(phone, prefs.getString("phone_no", ""));
        assertTrue(prefs.getLong("user_id", 0) > 0);
    }

    @Test
    public void aRegisteredUserLogsInToTheChatServer() throws Exception {
        String phone = Host.newPhone();
        String password = Host.registerUser(phone, "Ann")[1];
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

        assertTrue(ChatUtils.chatConnection(app, phone, password, true));
        assertEquals(phone + "@localhost/Smack", app.getXmppConnection().getUser());
    }
}
