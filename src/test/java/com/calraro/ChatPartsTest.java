/*
 * Exercises parts of the chat without any chat login: UserLocationActivity's marker, how XmppUtils
 * stores incoming one-to-one messages and parses IQ and receipt XML, DatabaseHelper's chat and
 * recent tables, and ChatBaseAdapter's row recycling. Messages are pushed straight into
 * packetOneToOneListener by receive, and the private parsers are reached through
 * ReflectionHelpers, so no connection is needed. The tests share only the application and its
 * database. The helpers recent and row build the models fed to the database and the adapter.
 */
package com.calraro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.baseAdapter.ChatBaseAdapter;
import com.calraro.database.DatabaseHelper;
import com.calraro.model.IQModel;
import com.calraro.model.MessageReceiptModel;
import com.calraro.model.PrivateChatModel;
import com.calraro.model.RecentModel;
import com.calraro.view.UserLocationActivity;
import com.calraro.xmpp.XmppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserLocationActivity, and the rules the chat rests on: bodies, IQs and receipts, stored chats, list rows. */
@RunWith(RobolectricTestRunner.class)
public class ChatPartsTest {
    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

    @Test
    public void aSharedLocationShowsAsAMarkerNamedForItsSender() {
        // The message extra holds latitude and longitude as one comma-separated string.
        Intent intent = new Intent(app, UserLocationActivity.class).putExtra("username", "Bob")
                .putExtra("message", "12.5,77.25");
        UserLocationActivity screen = Robolectric.buildActivity(UserLocationActivity.class, intent).setup().get();
        // Runs the posted main-thread work so the map fragment has its view before it is read.
        shadowOf(getMainLooper()).idle();
        // The test expects the map fragment's view to be a TextView whose text gives the marker's
        // title and position.
        TextView map = (TextView) screen.getFragmentManager().findFragmentById(R.id.activity_userlocation_map).getView();
        // The title is the sender's name, followed by the latitude and longitude in parentheses,
        // separated by a comma and a space.
        assertEquals("Bob (12.5, 77.25)", map.getText().toString());
        screen.findViewById(R.id.activity_userlocation_btnBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyBodiesOfTypeAndMessageAreStoredAndEachPacketOnce() {
        // Built directly on the application; only its one-to-one listener is used.
        XmppUtils xmpp = new XmppUtils(app);
        String bob = Host.newPhone();
        receive(xmpp, bob + "1", bob + "@localhost/Smack", "image#&#http://host/files/a.jpg");
        // Same packet id as the packet before, so this copy is expected to be dropped.
        receive(xmpp, bob + "1", bob + "@localhost/Smack", "image#&#http://host/files/a.jpg");
        // No "#&#" separator, so this body is not stored.
        receive(xmpp, bob + "2", bob + "@localhost/Smack", "hello");
        // Nothing follows the separator, so this body is not stored either.
        receive(xmpp, bob + "3", bob + "@localhost/Smack", "text#&#");
        // Another resource of the same bare jid lands in the same chat, and the "<br />" is stored
        // as written.
        receive(xmpp, bob + "4", bob + "@localhost/Calraro", "text#&#hi<br />there");

        // Queried with bare jids, although the packets came from full ones.
        List<PrivateChatModel> chat = app.getDatabaseHelper().getPrivateChatHistory("me@localhost", bob + "@localhost");
        // Row 0 is the image: its type, its URL, the packet id kept as the status id, and 1
        // marking it as received.
        assertEquals(Arrays.asList("image", "http://host/files/a.jpg", bob + "1", 1, "text", "hi<br />there"),
                Arrays.asList(chat.get(0).getChattype(), chat.get(0).getChatMessage(), chat.get(0).getStatusId(),
                        chat.get(0).getMessageReceived(), chat.get(1).getChattype(), chat.get(1).getChatMessage()));
        // Two of the five packets are stored: the image once and the last text.
        assertEquals(2, chat.size());
        List<RecentModel> recent = app.getDatabaseHelper().getRecent();
        // One recent row per contact, keyed by the phone without the domain and showing the last
        // stored message.
        assertEquals(Arrays.asList(1, bob, "hi<br />there"),
                Arrays.asList(recent.size(), recent.get(0).getUsername(), recent.get(0).getMessage()));
    }

    private static void receive(XmppUtils xmpp, String id, String from, String body) {
        // Addressed to the app's own full jid; the from address set next decides which contact the
        // chat belongs to.
        Message message = new Message("me@localhost/Smack", Message.Type.chat);
        message.setPacketID(id);
        message.setFrom(from);
        message.setBody(body);
        // Calls the listener directly, as Smack would for a received packet.
        xmpp.packetOneToOneListener.processPacket(message);
    }

    @Test
    public void rosterIqsAndReceiptsAreReadFromTheirXml() {
        XmppUtils xmpp = new XmppUtils(app);
        // getIQModel is private, so it is called by reflection with the raw IQ XML.
        IQModel iq = ReflectionHelpers.callInstanceMethod(xmpp, "getIQModel", ClassParameter.from(String.class,
                "<iq to='me@localhost/Smack' type='set' id='r1'><query xmlns='jabber:iq:roster'>"
                        + "<item jid='bob@localhost' name='Bob' subscription='none' ask='subscribe'/></query></iq>"));
        // The from value comes from the roster item's jid, because the iq element has no from
        // attribute.
        assertEquals(Arrays.asList("me@localhost/Smack", "set", "bob@localhost", "Bob", "none", "subscribe"),
                Arrays.asList(iq.getTo(), iq.getType(), iq.getFrom(), iq.getName(), iq.getSubscription(), iq.getAsk()));
        // A truncated "<iq" still yields a model, with its type left null, instead of throwing.
        IQModel broken = ReflectionHelpers.callInstanceMethod(xmpp, "getIQModel", ClassParameter.from(String.class, "<iq"));
        assertNull(broken.getType());

        // The receipt id is the received element's id, which is the packet id of the message it
        // confirms.
        MessageReceiptModel receipt = ReflectionHelpers.callInstanceMethod(xmpp, "getMessageReceiptModel",
                ClassParameter.from(String.class, "<message from='bob@localhost/Smack' type='chat'>"
                        + "<received xmlns='urn:xmpp:receipts' id='m7'/></message>"));
        assertEquals(Arrays.asList("m7", "urn:xmpp:receipts"), Arrays.asList(receipt.getId(), receipt.getXmlns()));
        // getXmlns is empty here even though the paused element has a namespace, so only a receipt
        // element fills it.
        MessageReceiptModel typing = ReflectionHelpers.callInstanceMethod(xmpp, "getMessageReceiptModel",
                ClassParameter.from(String.class, "<message><paused xmlns='http://jabber.org/protocol/chatstates'/></message>"));
        assertEquals("", typing.getXmlns());
    }

    @Test
    public void chatsAreKeptPerContactByBareJidAndRecentOnesNewestFirst() {
        DatabaseHelper db = app.getDatabaseHelper();
        // Both messages are stored with one unread; the first uses full jids with the /Smack
        // resource.
        db.insertPrivateChatHistory("bob@localhost/Smack", "me@localhost/Smack", "bob", "me", "hi", 1, 1, "10:00", "m1",
                "send", "2024-01-01 10:00:00", "text", "", "");
        // "bobby" begins with "bob", which checks that lookups do not match on a prefix.
        db.insertPrivateChatHistory("bobby@localhost", "me@localhost", "bobby", "me", "yo", 1, 1, "10:01", "m2", "send",
                "2024-01-01 10:01:00", "text", "", "");
        // Marking read with full jids clears bob's unread count but leaves bobby's at 1.
        db.updateUnreadCount("me@localhost/Smack", "bob@localhost/Smack");
        assertEquals(Arrays.asList(0, 1), Arrays.asList(db.getUnreadMessageCount("me@localhost", "bob@localhost"),
                db.getUnreadMessageCount("me@localhost", "bobby@localhost")));
        // The history stored under full jids is found by full jids too.
        assertEquals("hi", db.getPrivateChatHistory("me@localhost/Smack", "bob@localhost/Smack").get(0).getChatMessage());

        // An empty message makes bob's row exist for getRecentUserInfo but keeps it out of
        // getRecent.
        db.insertRecentTable(recent("bob", ""));
        db.insertRecentTable(recent("ann", "hello"));
        // getRecentUserInfo gives 1 for a stored user and 0 for an unknown one.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(db.getRecentUserInfo("bob"), db.getRecentUserInfo("zed")));
        // Only ann is listed, because bob's message is empty.
        assertEquals(1, db.getRecent().size());
        // A datetime one millisecond after ann's puts bob first. It also fills his message, so he
        // is listed now.
        db.updateRecentDateTime("bob", "yo", "text", String.valueOf(System.currentTimeMillis() + 1));
        assertEquals(Arrays.asList("bob", "ann"), Arrays.asList(db.getRecent().get(0).getUsername(),
                db.getRecent().get(1).getUsername()));
    }

    private static RecentModel recent(String username, String message) {
        RecentModel model = new RecentModel();
        model.setUsername(username);
        model.setMessage(message);
        // The datetime is epoch milliseconds as a string, and getRecent orders rows by it.
        model.setDatetime(String.valueOf(System.currentTimeMillis()));
        return model;
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnKindAndTapsFollowIt() {
        // A bare Activity is enough to host the adapter's views and to record the intents they
        // start.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Five kinds of row pass through one recycled view, so each step checks that nothing from
        // the previous kind remains.
        ArrayList<PrivateChatModel> chat = new ArrayList<>(Arrays.asList(row(1, "location", "12.5,77.25", ""),
                row(1, "text", "one<br />two", ""), row(0, "image", "/sdcard/a.jpg", "0"),
                row(1, "file", "/sdcard/Calraro/n.zip", ""), row(1, "image", "http://host/files/c.jpg", "")));
        ChatBaseAdapter adapter = new ChatBaseAdapter(screen, chat, "");
        String[] zoomed = new String[1];
        // Records the path that an image tap asks to zoom.
        adapter.setInterfaceListner(new ChatBaseAdapter.OnChatInterface() {
            public void onImageExpand(View view, String path) {
                zoomed[0] = path;
            }

            public void onRetryClick(PrivateChatModel model) {
            }
        });
        // Serves only as the parent passed to getView.
        FrameLayout list = new FrameLayout(screen);

        // A received location: a tap opens a maps URL built from the coordinates and the
        // receiver's name.
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.row_chat_tvreceiver).performClick();
        assertEquals("http://maps.google.com/maps?q=12.5,77.25(bob)&z=15", shadowOf(screen).getNextStartedActivity().getDataString());
        // Reusing the location row for text: "<br />" becomes a newline, and the right-hand
        // compound drawable is expected to be cleared.
        row = adapter.getView(1, row, list);
        TextView text = (TextView) row.findViewById(R.id.row_chat_tvreceiver);
        assertEquals("one\ntwo", text.getText().toString());
        assertNull(text.getCompoundDrawables()[2]);
        // A sent image (received 0) swaps the incoming layout for the outgoing one. Upload status
        // "0" leaves the delivery tick invisible, so it still takes up its space.
        row = adapter.getView(2, row, list);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.INVISIBLE), Arrays.asList(
                row.findViewById(R.id.row_chat_llother).getVisibility(), row.findViewById(R.id.row_chat_llself).getVisibility(),
                row.findViewById(R.id.row_chat_imgsenderDelivered).getVisibility()));
        // Tapping a received local file opens it with a MIME type taken from its .zip extension.
        row = adapter.getView(3, row, list);
        row.findViewById(R.id.row_chat_tvreceiver).performClick();
        assertEquals("application/zip", shadowOf(screen).getNextStartedActivity().getType());
        // A received remote image hides the text view, and tapping the image reports its URL to
        // onImageExpand.
        row = adapter.getView(4, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.row_chat_tvreceiver).getVisibility());
        row.findViewById(R.id.row_chat_ivreceiver).performClick();
        assertEquals("http://host/files/c.jpg", zoomed[0]);
    }

    /**
     * Every row is marked "send" and named bob, so only the four arguments vary between rows.
     */
    private static PrivateChatModel row(int received, String type, String message, String upload) {
        PrivateChatModel model = new PrivateChatModel();
        model.setMessageReceived(received);
        model.setChattype(type);
        model.setChatMessage(message);
        model.setUpload_status(upload);
        model.setMessage_status("send");
        model.setReceiverName("bob");
        return model;
    }
}
