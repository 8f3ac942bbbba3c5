/*
 * Checks that a GCM message becomes a notification only once a user is signed in, and that tapping
 * the notification opens ContactActivity. push() sends the receive broadcast, runs the main looper
 * so the receiver can start GcmIntentService, checks which service was started, and passes that
 * intent to Host.handle.
 */
package com.calraro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.gcm.GcmIntentService;
import com.calraro.view.ContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aPushMessageIsShownToALoggedInUserOnlyAndOpensTheMainScreen() throws Exception {
        push("Ann: hello");
        // This first push comes before Host.signedIn, so no notification may be posted.
        assertEquals("nothing shown while logged out", 0, shadowOf(notifications).size());

        Host.signedIn("Me");
        push("Ann: hello");
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ann: hello", shadowOf(notification).getContentText());

        // Sending the content PendingIntent only queues the start, so the main looper must be
        // idled before getNextStartedActivity can see it.
        notification.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(ContactActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** GCM delivers a message to the device, which hands the started service its intent. */
    private void push(String message) throws Exception {
        // The category is the app's package and the text travels in the "message" extra, the extra
        // the notification's content text is compared against.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.calraro")
                .putExtra("message", message));
        // The broadcast reaches its receiver only when the main looper runs, and only then has a
        // service start been recorded.
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Host.handle(started);
    }
}
