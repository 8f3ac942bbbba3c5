package com.calraro;

import android.content.Intent;
import android.widget.EditText;

import com.calraro.view.ActivityEnterPhoneNumber;
import com.calraro.view.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserIsRoutedToThePhoneNumberScreen() {
        Host.phoneBook();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityEnterPhoneNumber.class.getName(), next.getComponent().getClassName());
        ActivityEnterPhoneNumber screen = Robolectric.buildActivity(ActivityEnterPhoneNumber.class, next).setup().get();
        EditText phone = screen.findViewById(R.id.act_enterPhoneNumber_phoneNumber_etv);
        assertTrue(phone.isShown());
    }
}
