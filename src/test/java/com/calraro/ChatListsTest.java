/*
 * Checks the Recent and Favourites tabs of ContactActivity against the chat server. @Before
 * registers Bob and Cid, logs Bob in on his own Smack connection, calls Host.phoneBook, and only
 * then signs the app user in. Cid is logged in only where a test needs him. @After disconnects
 * every connection that was opened, including the app's own. Rows are read through rowText, which
 * builds a fresh row from the adapter instead of reading what the ListView has laid out. Message
 * bodies follow the app's "type#&#content" form throughout.
 */
package com.calraro;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.GlobalData;
import com.calraro.model.FavoriteModel;
import com.calraro.view.ChatActivity;
import com.calraro.view.ContactActivity;
import com.calraro.xmpp.ChatUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.LastActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Recent and Favourites tabs of Ann, logged in to the chat server, with Bob online and Cid. */
@RunWith(RobolectricTestRunner.class)
public class ChatListsTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    /**
     * Ids of the contact-row views that both tabs' adapters fill: name, description, time and
     * unread count.
     */
    private final int name = R.id.row_fragment_contact_tvContactName, desc = R.id.row_fragment_contact_tvContactDesc,
            time = R.id.row_fragment_contact_tvtime, count = R.id.row_fragment_contact_tvcount;
    private String bobPhone, cidPhone, cidPassword;
    private String[] me;
    private XMPPConnection bob, cid;

    @Before
    public void signUp() throws Exception {
        Host.realClock();
        bobPhone = Host.newPhone();
        bob = Host.login(bobPhone, Host.registerUser(bobPhone, "Bob")[1]);
        cidPhone = Host.newPhone();
        cidPassword = Host.registerUser(cidPhone, "Cid")[1];
        Host.phoneBook();
        me = Host.signedIn("Ann");
    }

    @After
    public void logout() {
        // GlobalData.connection is in the array so the app's session ends too. cid stays null in
        // the favourites test, hence the null check.
        for (XMPPConnection c : new XMPPConnection[]{bob, cid, GlobalData.connection}) {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Test
    public void recentChatsShowTheLastMessageNewestFirstAndOpenTheChat() throws Exception {
        cid = Host.login(cidPhone, cidPassword);
        // The app's own chat login happens before ContactActivity is built, so the list has a
        // session to listen on.
        ChatUtils.chatConnection(app, me[0], me[1], true);
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
        // Tab 0 is Recent.
        ListView list = (ListView) Host.tab(controller.get(), 0).findViewById(R.id.fragment_recent_lvrecent);

        // Two messages from Bob give one row with a count of 2 that shows only the later text.
        send(bob, "text#&#Hello Ann");
        send(bob, "text#&#Are you there?");
        Host.waitFor("Bob's row", () -> list.getAdapter().getCount() == 1 && "Are you there?".equals(rowText(list, 0, desc)));
        // Cid's image arrives last, so his row moves to the top, and its description reads "Image"
        // rather than the URL.
        send(cid, "image#&#http://127.0.0.1:8181/files/cat.jpg");
        Host.waitFor("Cid's row on top", () -> list.getAdapter().getCount() == 2 && cidPhone.equals(rowText(list, 0, name)));
        assertEquals("Image", rowText(list, 0, desc));
        assertEquals("1", rowText(list, 0, count));
        assertEquals(bobPhone, rowText(list, 1, name));
        assertEquals("2", rowText(list, 1, count));
        // The time is shown as h:mm AM/PM, with one or two hour digits.
        assertTrue(rowText(list, 1, time).matches("\\d{1,2}:\\d\\d [AP]M"));

        // While the chat screen is in front the list does not listen; what is sent there shows when the list is back.
        controller.pause().stop();
        // Writes straight to the database, as sending from the chat screen would. The datetime is
        // now, so Bob moves back above Cid once the activity restarts.
        app.getDatabaseHelper().updateRecentDateTime(bobPhone, "clip.mp4", "video", String.valueOf(System.currentTimeMillis()));
        controller.restart().resume();
        // Asserted right after resume with no wait, so the rows are expected to be reloaded during
        // restart or resume.
        assertEquals(bobPhone, rowText(list, 0, name));
        assertEquals("Video", rowText(list, 0, desc));

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Both jids are a phone followed by @localhost, for the contact and for the signed-in user
        // alike.
        assertEquals(bobPhone + "@localhost", chat.getStringExtra("receiver_jabber_id"));
        assertEquals(me[0] + "@localhost", chat.getStringExtra("sender_jabber_id"));
    }

    @Test
    public void favouritesShowOnlineOrLastSeenAreSearchedByNameAndOpenTheChat() throws Exception {
        // Logging Cid in and straight out gives him a last activity while leaving him offline.
        Host.login(cidPhone, cidPassword).disconnect();
        // me[2] is the user id the server stores the favourites under.
        Host.post("set_favorite", new JSONObject().put("userId", me[2])
                .put("users", new JSONArray().put(bobPhone).put(cidPhone)));
        ArrayList<FavoriteModel> favourites = new ArrayList<>(); // the favourite table as onboarding leaves it
        // The display names differ from the phones, so the search below matches on the name.
        for (String[] user : new String[][]{{bobPhone, "Bob Roy"}, {cidPhone, "Cid Fox"}}) {
            FavoriteModel favourite = new FavoriteModel();
            favourite.setUsername(user[0]);
            favourite.setName(user[1]);
            favourites.add(favourite);
        }
        app.getDatabaseHelper().insertFavTable(favourites);
        ChatUtils.chatConnection(app, me[0], me[1], true);
        // Waits until the server reports Cid idle for over zero seconds, so a last-seen time
        // exists before the tab loads.
        Host.waitFor("Cid idle a second", () ->
                LastActivity.getLastActivity(app.getXmppConnection(), cidPhone + "@localhost").getIdleTime() > 0);

        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Tab 1 is Favourites.
        View tab = Host.tab(screen, 1);
        ListView list = (ListView) tab.findViewById(R.id.fragment_faviourite_lvFav);
        // The adapter may still be null while the favourites load, so it is checked before
        // getCount.
        Host.waitFor("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Bob Roy", rowText(list, 0, name));
        // Bob is still logged in from @Before, so his row reads "online" instead of a time.
        assertEquals("online", rowText(list, 0, time));
        assertEquals("Cid Fox", rowText(list, 1, name));
        assertTrue(rowText(list, 1, time).matches("\\d{1,2}:\\d\\d [AP]M"));

        EditText search = (EditText) tab.findViewById(R.id.fragment_faviourite_etSearch);
        // The upper-case "FOX" finds "Cid Fox", so matching ignores case. The count is checked at
        // once, so the filtering is expected to be synchronous.
        search.setText("FOX");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cid Fox", rowText(list, 0, name));
        // An empty query brings both rows back.
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobPhone + "@localhost", chat.getStringExtra("receiver_jabber_id"));
        // The chat receives the favourite's stored display name as receiver_username.
        assertEquals("Bob Roy", chat.getStringExtra("receiver_username"));
    }

    private void send(XMPPConnection from, String body) {
        // Addressed to the app user's bare jid; the connection passed in decides the sender.
        Message message = new Message(me[0] + "@localhost", Message.Type.chat);
        message.setBody(body);
        from.sendPacket(message);
    }

    /** The text of a view in the row the list's adapter makes for position ("" while the view is hidden). */
    private static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a new row, so the result never depends on
        // which rows the ListView has laid out.
        View view = list.getAdapter().getView(position, null, list).findViewById(id);
        // A hidden view reads as an empty string, so a test can assert that a count or time is
        // absent.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }
}
