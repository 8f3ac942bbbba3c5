package com.calraro;

import android.os.Looper;
import android.provider.ContactsContract;

import com.calraro.host.PhoneBookProvider;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the phone book and the main looper.
 */
public class Host {

    /** Installs the phone book with the given name and number pairs. */
    public static void phoneBook(String... namesAndNumbers) {
        Robolectric.buildContentProvider(PhoneBookProvider.class).create(ContactsContract.AUTHORITY);
        PhoneBookProvider.clear();
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            PhoneBookProvider.add(namesAndNumbers[i], namesAndNumbers[i + 1]);
        }
    }

    /** Runs the main looper until the condition holds, as the device would while background work finishes. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
