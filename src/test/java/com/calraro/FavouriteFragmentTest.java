package com.calraro;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Const;
import com.calraro.Utils.GlobalData;
import com.calraro.common.SmartViewPager;
import com.calraro.model.FavoriteModel;
import com.calraro.view.ChatActivity;
import com.calraro.view.ContactActivity;
import com.calraro.xmpp.ChatUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.LastActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {

    private XMPPConnection bob;

    @After
    public void logout() {
        for (XMPPConnection c : new XMPPConnection[]{bob, GlobalData.connection}) {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Test
    public void favouritesShowOnlineOrLastSeenAreSearchedByNameAndOpenTheChat() throws Exception {
        Host.realClock();
        String bobPhone = Host.newPhone();
        bob = Host.login(bobPhone, Host.registerUser(bobPhone, "Bob")[1]);
        String cidPhone = Host.newPhone();
        Host.login(cidPhone, Host.registerUser(cidPhone, "Cid")[1]).disconnect();
        Host.phoneBook();
        String[] me = Host.signedIn("Ann");
        Host.post("set_favorite", new JSONObject().put("userId", me[2]).put("users", new JSONArray().put(cidPhone)));
        // set_favorite's stand-in logs both users in and out, which Prosody keeps as their last seen; Bob, online
        // throughout, instead lets Ann see his presence from a second session of hers.
        XMPPConnection ann = new XMPPConnection(new ConnectionConfiguration(Const.XMPP_HOST, Const.XMPP_PORT, "localhost"));
        ann.connect();
        ann.login(me[0], me[1], "setup");
        ann.getRoster().createEntry(bobPhone + "@localhost", "Bob", null);
        Host.waitFor("Bob's approval", () -> ann.getRoster().getEntry(bobPhone + "@localhost").getType() == RosterPacket.ItemType.to);
        ann.disconnect();
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        // The favourite table as onboarding leaves it.
        app.getDatabaseHelper().insertFavTable(new ArrayList<>(Arrays.asList(favourite(bobPhone, "Bob Roy"), favourite(cidPhone, "Cid Fox"))));
        ChatUtils.chatConnection(app, me[0], me[1], true);
        Host.waitFor("Cid idle a second", () ->
                LastActivity.getLastActivity(app.getXmppConnection(), cidPhone + "@localhost").getIdleTime() > 0);

        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        SmartViewPager pager = (SmartViewPager) screen.findViewById(R.id.activity_contact_pager);
        pager.setCurrentItem(1);
        android.view.View tab = pager.getActiveFragment(screen.getSupportFragmentManager(), 1).getView();
        ListView list = (ListView) tab.findViewById(R.id.fragment_faviourite_lvFav);
        Host.waitFor("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Bob Roy", text(list, 0, R.id.row_fragment_contact_tvContactName));
        assertEquals("online", text(list, 0, R.id.row_fragment_contact_tvtime));
        assertEquals("Cid Fox", text(list, 1, R.id.row_fragment_contact_tvContactName));
        assertTrue(text(list, 1, R.id.row_fragment_contact_tvtime).matches("\\d{1,2}:\\d\\d [AP]M"));

        EditText search = (EditText) tab.findViewById(R.id.fragment_faviourite_etSearch);
        search.setText("FOX");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cid Fox", text(list, 0, R.id.row_fragment_contact_tvContactName));
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobPhone + "@localhost", chat.getStringExtra("receiver_jabber_id"));
        assertEquals("Bob Roy", chat.getStringExtra("receiver_username"));
    }

    private static FavoriteModel favourite(String username, String name) {
        FavoriteModel favourite = new FavoriteModel();
        favourite.setUsername(username);
        favourite.setName(name);
        favourite.setStatus("Hi there");
        favourite.setImage("");
        return favourite;
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
