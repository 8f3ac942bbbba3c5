/*
 * Checks the daily AlarmReceiver. While logged out it starts nothing. Once logged in, it starts
 * SetFavIntentService, which fills the favourites table from both the contact table and the chat
 * roster. Setup registers two users, puts only Bob in the phone book and the contact table, and
 * links Cyd as a favourite on the server so that Cyd reaches the roster. The @After method
 * disconnects any chat connection GlobalData holds from the test.
 */
package com.calraro;

import android.content.Intent;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.GlobalData;
import com.calraro.model.ContactModel;
import com.calraro.model.FavoriteModel;
import com.calraro.receiver.AlarmReceiver;
import com.calraro.service.SetFavIntentService;
import com.calraro.xmpp.ChatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesRefreshTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        if (GlobalData.connection != null) {
            GlobalData.connection.disconnect();
        }
    }

    @Test
    public void theDailyAlarmRefreshesTheFavouritesFromThePhoneBookAndTheRoster() throws Exception {
        String bob = Host.newPhone(), cyd = Host.newPhone();
        String[] bobUser = Host.registerUser(bob, "Bob");
        String[] cydUser = Host.registerUser(cyd, "Cyd");
        Host.phoneBook("Bob Roy", bob);
        HashMap<String, String> names = new HashMap<>();
        names.put(bob, "Bob Roy");
        app.getDatabaseHelper().insertContact(new ArrayList<ContactModel>(), names);

        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(getMainLooper()).idle();
        // The broadcast is delivered on the main looper, so the looper is idled before checking
        // that no service was started.
        assertNull("no refresh while logged out", shadowOf(app).getNextStartedService());

        String[] mine = Host.signedIn("Me");
        String me = mine[0];
        // Creates the server-side favourite link between the signed-in user and Cyd that the
        // roster wait below depends on.
        Host.post("set_favorite", new JSONObject().put("users", new JSONArray().put(me)).put("userId", cydUser[0]));
        ChatUtils.chatConnection(app, me, mine[1], true);
        // Roster entries arrive over the chat connection in the background, so the looper is
        // polled until Cyd's number appears.
        Host.waitFor("Cyd in the roster", () -> ChatUtils.updateRosterEntry().contains(cyd));
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SetFavIntentService.class.getName(), started.getComponent().getClassName());
        Host.handle(started);

        List<String> favourites = new ArrayList<>();
        for (FavoriteModel favourite : app.getDatabaseHelper().getFavUserList(me)) {
            favourites.add(favourite.getUsername() + " " + favourite.getName() + " " + favourite.getUserid());
        }
        // Bob takes his phone-book name. Cyd, known only from the roster, takes the phone number
        // as name. Each entry carries the user id returned by registerUser.
        assertEquals("[" + bob + " Bob Roy " + bobUser[0] + ", " + cyd + " " + cyd + " " + cydUser[0] + "]",
                favourites.toString());
    }
}
