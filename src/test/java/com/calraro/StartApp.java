/*
 * Makes no assertions. It runs the app from SplashScreen and prints each screen it reaches, with
 * its visible TextViews, texts and hints. Each screen gets up to 50 rounds of 100 ms of looper
 * time plus 100 ms of real sleep, at most about 5 seconds, to start another activity. The started
 * intent's class is then built with that intent and set up, until a screen starts nothing.
 */
package com.calraro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraro.view.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (README: the start command): a phone book with a few contacts, the launcher
 * activity, the main looper run for a while; each screen that opens is printed with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Pairs of name and number, with the numbers in three formats: spaced with a country code,
        // bare digits, and brackets with a dash.
        Host.phoneBook("Ann Lee", "+91 98450 11111", "Bob Roy", "9845022222", "Cyd Fox", "(984) 503-3333");
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        while (screen != null) {
            for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep gives work on other threads time to finish while looper time is
                // moved forward.
                Thread.sleep(100);
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The intent itself is passed to the new activity so its extras arrive as when the app
            // starts it.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(View view) {
        // isShown() is false for any view under a hidden parent, so a whole hidden subtree is
        // skipped at its root.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
