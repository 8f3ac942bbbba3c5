/*
 * Checks how the app keeps its contact data in line with the phone book. Host installs a phone
 * book and a signed-in user, and the test picks the service intent that the application or a
 * phone-book change started. Host.handle then runs that intent on the test thread, so its work is
 * done before the assertions. The first test reads flags from GlobalData.contact_list and the last
 * broadcast, and the second reads names back through DatabaseHelper. Recorded service starts are
 * cleared where an earlier start would otherwise be picked first.
 */
package com.calraro;

import android.content.Intent;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.GlobalData;
import com.calraro.database.DatabaseHelper;
import com.calraro.model.ContactBean;
import com.calraro.service.ContactChangeService;
import com.calraro.service.ContactService;
import com.calraro.service.SetFavIntentService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

    @Test
    public void aLoggedInStartFlagsTheRegisteredContactsAndReloadsTheContactsTab() throws Exception {
        String bob = Host.newPhone(), cyd = Host.newPhone();
        Host.registerUser(bob, "Bob");
        String me = Host.signedIn("Me")[0];
        // The user's own number, given with the +91 prefix, is expected to be dropped: the final
        // list holds only Bob and Cyd.
        Host.phoneBook("Bob Roy", "+91 " + bob, "Cyd Fox", cyd, "Me", "+91 " + me); // the own number is left out
        shadowOf(app).clearStartedServices(); // the phone book's change for the logged-in user
        app.onCreate(); // the app's process starts for the logged-in user

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ContactService.class.getName(), started.getComponent().getClassName());
        Host.handle(started);

        List<String> flags = new ArrayList<>();
        for (ContactBean contact : GlobalData.contact_list) {
            flags.add(contact.getName() + " " + contact.getPhoneNo() + " " + contact.getIs_calraro_user());
        }
        // Bob, registered through the API, carries flag 2, and Cyd, never registered, carries 0.
        // Bob's number is stored without its "+91 " prefix, and the list keeps phone-book order.
        assertEquals("[Bob Roy " + bob + " 2, Cyd Fox " + cyd + " 0]", flags.toString());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("filter_contact", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aPhoneBookChangeBringsTheContactTableInLine() throws Exception {
        String ann = Host.newPhone(), bob = Host.newPhone();
        DatabaseHelper db = app.getDatabaseHelper();
        Host.signedIn("Me");
        Host.phoneBook("Ann Lee", ann);
        Host.handle(startedService(ContactChangeService.class));
        assertEquals("Ann Lee", db.getContactName(ann));
        shadowOf(app).clearStartedServices();

        // Ann's number comes back formatted, e.g. 9123456789 as "(912) 3456789", under a new name.
        // The assertions expect her row to be renamed rather than a second row added, so the count
        // stays 2 with Bob.
        Host.phoneBook("Ann Smith", "(" + ann.substring(0, 3) + ") " + ann.substring(3), "Bob Roy", "+91 " + bob);
        // The change must also start SetFavIntentService, or startedService throws, but that
        // service is not run here.
        startedService(SetFavIntentService.class);
        Host.handle(startedService(ContactChangeService.class));

        assertEquals("Ann Smith", db.getContactName(ann));
        assertEquals("Bob Roy", db.getContactName(bob));
        assertEquals(2, db.getContactCount());
    }

    /**
     * Returns the first recorded start of the given class and fails the test when there is none.
     * Starts stay recorded until clearStartedServices, so a stale start can match first.
     */
    private Intent startedService(Class<?> service) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }
}
