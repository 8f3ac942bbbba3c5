package com.calraro;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.GlobalData;
import com.calraro.common.SmartViewPager;
import com.calraro.view.ChatActivity;
import com.calraro.view.ContactActivity;
import com.calraro.xmpp.ChatUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    private XMPPConnection bob, cid;

    @After
    public void logout() {
        for (XMPPConnection c : new XMPPConnection[]{bob, cid, GlobalData.connection}) {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Test
    public void recentChatsShowTheLastMessageNewestFirstAndOpenTheChat() throws Exception {
        Host.realClock();
        String bobPhone = Host.newPhone();
        bob = Host.login(bobPhone, Host.registerUser(bobPhone, "Bob")[1]);
        String cidPhone = Host.newPhone();
        cid = Host.login(cidPhone, Host.registerUser(cidPhone, "Cid")[1]);
        Host.phoneBook();
        String[] me = Host.signedIn("Ann");
        UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
        ChatUtils.chatConnection(app, me[0], me[1], true);
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
        SmartViewPager pager = (SmartViewPager) controller.get().findViewById(R.id.activity_contact_pager);
        ListView list = (ListView) pager.getActiveFragment(controller.get().getSupportFragmentManager(), 0)
                .getView().findViewById(R.id.fragment_recent_lvrecent);

        send(bob, me[0], "text#&#Hello Ann");
        send(bob, me[0], "text#&#Are you there?");
        Host.waitFor("Bob's row", () -> list.getAdapter().getCount() == 1 && "Are you there?".equals(text(list, 0, R.id.row_fragment_contact_tvContactDesc)));
        send(cid, me[0], "image#&#http://127.0.0.1:8181/files/cat.jpg");
        Host.waitFor("Cid's row on top", () -> list.getAdapter().getCount() == 2 && cidPhone.equals(text(list, 0, R.id.row_fragment_contact_tvContactName)));
        assertEquals("Image", text(list, 0, R.id.row_fragment_contact_tvContactDesc));
        assertEquals("1", text(list, 0, R.id.row_fragment_contact_tvcount));
        assertEquals(bobPhone, text(list, 1, R.id.row_fragment_contact_tvContactName));
        assertEquals("2", text(list, 1, R.id.row_fragment_contact_tvcount));
        assertTrue(text(list, 1, R.id.row_fragment_contact_tvtime).matches("\\d{1,2}:\\d\\d [AP]M"));

        // While the chat screen is in front the list does not listen; what is sent there shows when the list is back.
        controller.pause().stop();
        app.getDatabaseHelper().updateRecentDateTime(bobPhone, "clip.mp4", "video", String.valueOf(System.currentTimeMillis()));
        controller.restart().resume();
        assertEquals(bobPhone, text(list, 0, R.id.row_fragment_contact_tvContactName));
        assertEquals("Video", text(list, 0, R.id.row_fragment_contact_tvContactDesc));

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobPhone + "@localhost", chat.getStringExtra("receiver_jabber_id"));
        assertEquals(me[0] + "@localhost", chat.getStringExtra("sender_jabber_id"));
    }

    private static void send(XMPPConnection from, String to, String body) {
        Message message = new Message(to + "@localhost", Message.Type.chat);
        message.setBody(body);
        from.sendPacket(message);
    }

    /** The text of a view in the row the list's adapter makes for position. */
    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
