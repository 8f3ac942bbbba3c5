/*
 * Runs ChatActivity end to end against the chat server. The app's user is signed in and logged in
 * to chat, while a second Smack connection acts as the contact's phone and collects every Message
 * it receives in inbox. @Before makes the contact a favourite of the user and asserts the app's
 * login. @After tears the activity down before disconnecting both sides. Each test opens the chat
 * with openChat and drives its views. The helpers next and nextBody read what reached the other
 * phone, history reads the stored chat, lastRow and text read the newest row, alert reads the
 * dialog on screen, and runService performs the uploads the chat starts.
 */
package com.calraro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Const;
import com.calraro.baseAdapter.RecentAdapter;
import com.calraro.common.CustomEdittext;
import com.calraro.common.FileChooser;
import com.calraro.common.SoundManager;
import com.calraro.model.PrivateChatModel;
import com.calraro.service.FilesharingService;
import com.calraro.view.ChatActivity;
import com.calraro.view.Drawing_Activity;
import com.calraro.view.ProfileActivity;
import com.calraro.xmpp.ChatUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat: text, typing, presence, receipts, pictures, drawings, files, locations and the header's profile link. The
 * app's user, signed in, chats with Bob, a contact whose phone is a second Smack client on the local Prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Namespace of the chat-state extensions the tests send and expect.
     */
    private static final String STATES = "http://jabber.org/protocol/chatstates";
    private UILApplication app;
    private String me, other;
    private XMPPConnection otherPhone;
    /**
     * Created right after the other phone logs in, so every Message it receives from then on is
     * kept in order.
     */
    private PacketCollector inbox;
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;

    @Before
    public void twoContacts() throws Exception {
        app = (UILApplication) RuntimeEnvironment.getApplication();
        Host.device();
        other = Host.newPhone();
        String[] mine = Host.signedIn("Me");
        String[] theirs = Host.registerUser(other, "Bob");
        me = mine[0];
        // The contact becomes a favourite of the user on the server before either side logs in to
        // chat.
        Host.post("set_favorite", new JSONObject().put("users", new JSONArray().put(other)).put("userId", mine[2]));
        assertTrue(ChatUtils.chatConnection(app, me, mine[1], true));
        otherPhone = Host.login(other, theirs[1]);
        inbox = otherPhone.createPacketCollector(new PacketTypeFilter(Message.class));
    }

    @After
    public void logout() {
        if (controller != null) {
            // The activity goes through pause, stop and destroy before the connections drop.
            controller.pause().stop().destroy();
        }
        app.getXmppConnection().disconnect();
        otherPhone.disconnect();
    }

    /** Opens the chat with the extras the Favourites tab gives it. */
    private void openChat() {
        // receiver_name carries the phone and receiver_username the display name; both jids are a
        // phone followed by @localhost.
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("receiver_username", "Bob").putExtra("receiver_name", other)
                .putExtra("receiver_jabber_id", other + "@localhost").putExtra("sender_name", me)
                .putExtra("sender_jabber_id", me + "@localhost").putExtra("receiver_image", "")
                .putExtra("receiver_status", "")).setup();
        chat = controller.get();
    }

    @Test
    public void textIsSentStoredShownAndPushedWhenTheOtherIsAway() throws Exception {
        openChat();
        // Non-ASCII letters and quotes check that bodies are sent Java-escaped and shown
        // unescaped.
        String mine = "Table booked at Café \"Blue\"", reply = "I'll bring the crème brûlée, \"sure\"";
        send(mine);
        Message received = nextBody();
        // The type prefix and the text are escaped together as one body.
        assertEquals(StringEscapeUtils.escapeJava("text#&#" + mine), received.getBody());
        // Every sent message asks for a delivery receipt.
        assertNotNull(received.getExtension("request", "urn:xmpp:receipts"));
        // The stored row keeps the packet id, which a receipt matches later.
        assertEquals(received.getPacketID(), history().get(0).getStatusId());
        assertEquals(mine, text(R.id.row_chat_tvsender));
        otherSends(StringEscapeUtils.escapeJava("text#&#" + reply), null); // escaped as Bob's app sends it
        Host.waitFor("the reply", () -> reply.equals(text(R.id.row_chat_tvreceiver)));
        // A Recent adapter built on the database shows the reply unescaped.
        View recent = new RecentAdapter(chat, app.getDatabaseHelper().getRecent()).getView(0, null, null);
        assertEquals(reply, ((TextView) recent.findViewById(R.id.row_fragment_contact_tvContactDesc)).getText().toString());

        // With the other phone offline the message still goes out, and the server records a push
        // for it in the API log.
        otherPhone.disconnect();
        Host.waitFor("Bob away", () -> !app.getXmppConnection().getRoster().getPresence(other + "@localhost").isAvailable());
        send("are you there");
        // The log line names the recipient, the device (none here), the sender's display name and
        // the text.
        Host.waitFor("the push", () -> new String(Files.readAllBytes(Paths.get("target/servers/api.log")))
                .contains("PUSH to " + other + " (device none): Me : are you there"));

        // An empty text is refused with an alert.
        send("");
        assertEquals("Please write some message", alert());
        // With no active network, sending is refused with the connection_fail alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("offline");
        assertEquals(app.getString(R.string.connection_fail), alert());
        // Three rows remain: the first message, the reply and the message sent while the contact
        // was away. The two refused sends are not stored.
        assertEquals(3, history().size());
    }

    @Test
    public void receivedTextIsStoredUnreadThenShownAndReadInTheOpenChat() throws Exception {
        // SoundManager's static pool, read so the test can check which sounds were played.
        SoundPool sounds = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Arrives with no chat open, so it is stored unread, fills the recent row and plays
        // in_app_message.
        otherSends("text#&#hi there", null);
        Host.waitFor("stored", () -> app.getDatabaseHelper().getUnreadMessageCount(me, other) == 1);
        assertEquals("hi there", app.getDatabaseHelper().getRecent().get(0).getMessage());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.in_app_message));

        openChat();
        // Opening the chat marks its messages as read.
        assertEquals(0, app.getDatabaseHelper().getUnreadMessageCount(me, other));
        assertEquals("hi there", text(R.id.row_chat_tvreceiver));
        // The chat is reported as the top task, so the next message arrives as seen in the open
        // chat.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = chat.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(front));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        otherSends("text#&#how are you", null);
        Host.waitFor("shown at once", () -> "how are you".equals(text(R.id.row_chat_tvreceiver)));
        // A message shown in the open chat is never counted unread, and the recent row is
        // replaced, not added.
        assertEquals(0, app.getDatabaseHelper().getUnreadMessageCount(me, other));
        assertEquals(1, app.getDatabaseHelper().getRecent().size());
        assertEquals("how are you", app.getDatabaseHelper().getRecent().get(0).getMessage());
        // The open chat plays received_message instead of in_app_message.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.received_message));
    }

    @Test
    public void typingGoesBothWaysAndTheHeaderFollowsPresence() throws Exception {
        // Bob's presence reaches the app before the chat opens (one arriving while it opens would not be heard).
        Host.waitFor("Bob online", () -> app.getXmppConnection().getRoster().getPresence(other + "@localhost").isAvailable());
        openChat();
        TextView header = (TextView) chat.findViewById(R.id.act_chat_tvlastseen);
        CustomEdittext field = (CustomEdittext) chat.findViewById(R.id.activity_chat_edtmessage);
        // Once Bob's presence has reached the app, the header reads "online".
        Host.waitFor("online", () -> "online".equals(header.getText().toString()));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A touch on the message field sends a composing state to the other phone.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotNull(next().getExtension("composing", STATES));
        // Back, pressed while the keyboard is up, ends typing with paused.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(next().getExtension("paused", STATES));
        // Sending text is followed by paused, after the body.
        send("done");
        assertEquals("text#&#done", next().getBody());
        assertNotNull(next().getExtension("paused", STATES));

        // A null body with only a state: the header reads "typing..." while composing and "online"
        // after paused.
        otherSends(null, "composing");
        Host.waitFor("typing", () -> "typing...".equals(header.getText().toString()));
        otherSends(null, "paused");
        Host.waitFor("online again", () -> "online".equals(header.getText().toString()));
        // Once the other phone is offline, the header switches to a last-seen time.
        otherPhone.disconnect();
        Host.waitFor("last seen", () -> header.getText().toString().startsWith("last seen : "));
    }

    @Test
    public void receiptMarksDeliveredAndAMessageWrittenOfflineGoesOutOnReconnect() throws Exception {
        openChat();
        send("ping");
        // nextBody passes over the chat-state messages around the text.
        Message ping = nextBody();
        assertEquals("text#&#ping", ping.getBody());
        Message receipt = new Message(ping.getFrom(), Message.Type.chat); // what Bob's client answers
        receipt.addExtension(new DeliveryReceipt(ping.getPacketID()));
        otherPhone.sendPacket(receipt);
        // The stored status becomes "deliverd" once a receipt carrying the message's packet id
        // arrives.
        Host.waitFor("delivered", () -> "deliverd".equals(history().get(0).getMessage_status()));
        ImageView tick = (ImageView) lastRow(R.id.row_chat_imgsenderDelivered);
        // The delivered row shows icon_recive.
        assertEquals(R.drawable.icon_recive, shadowOf(tick.getDrawable()).getCreatedFromResId());

        // The app's connection is dropped. Sending then logs back in, the message still goes out,
        // and it is stored once.
        app.getXmppConnection().disconnect();
        send("after the break");
        assertEquals("text#&#after the break", nextBody().getBody());
        assertTrue(app.getXmppConnection().isAuthenticated());
        assertEquals(2, history().size());
    }

    @Test
    public void picturesAreShrunkUploadedRetriedSentAndZoomed() throws Exception {
        openChat();
        // The camera intent carries an EXTRA_OUTPUT file, which the test fills with a 100-pixel
        // picture.
        chat.findViewById(R.id.ivImageSelect).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 100);
        controller.recreate(); // the system ends the chat while the camera is open
        chat = controller.get();
        // The result reaches the recreated activity, so the output path has to outlive the old
        // instance for the upload to start.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload runs in FilesharingService, and runService performs it on the test thread.
        runService(shadowOf(app).getNextStartedService());
        // After the upload, the body is "image#&#" followed by the server's /files/ URL.
        assertTrue(nextBody().getBody().startsWith("image#&#" + Const.BASE_URL + "/files/"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // no card: the gallery's picture is in the phone
        // 800 pixels of random colour compress badly, so the PNG ends up over 1 MB.
        File big = picture(new File(app.getCacheDir(), "big.png"), 800);
        assertTrue(big.length() > 1048576);
        // A content provider on the "media" authority answers any query with the big file's path
        // in the DATA column.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() { // the host's gallery
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{big.getPath()});
                return cursor;
            }

            public boolean onCreate() {
                return true;
            }

            public String getType(Uri uri) {
                return "image/png";
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        attach(R.id.tvGallery);
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent upload = shadowOf(app).getNextStartedService();
        // The service receives the shrunk copy's path in IMAGEPATH, and that copy must be under 1
        // MB.
        File shrunk = new File(upload.getStringExtra("IMAGEPATH"));
        assertTrue(shrunk.length() > 0 && shrunk.length() < 1048576);
        // The row shows a progress bar while the upload is pending.
        assertTrue(lastRow(R.id.pb_row_chat_ivsender).isShown());

        // Moving the file away makes the upload fail, which brings up Retry.
        File away = new File(shrunk.getPath() + ".away");
        assertTrue(shrunk.renameTo(away));
        runService(upload);
        Host.waitFor("Retry", () -> lastRow(R.id.row_chat_tvsender_retry).isShown());
        // The file is restored before Retry so that the second upload succeeds.
        assertTrue(away.renameTo(shrunk));
        lastRow(R.id.row_chat_tvsender_retry).performClick();
        runService(shadowOf(app).getNextStartedService());
        // The fetched bytes match the shrunk file's length, so the shrunk copy, not the original,
        // was sent.
        assertEquals(shrunk.length(), fetch(nextBody().getBody().substring("image#&#".length())).length);

        Host.waitFor("sent", () -> !lastRow(R.id.pb_row_chat_ivsender).isShown());
        // Tapping the sent image expands it inside the chat.
        lastRow(R.id.row_chat_ivsender).performClick();
        View zoomed = chat.findViewById(R.id.expanded_image);
        assertTrue(zoomed.isShown());
        // Back first closes the zoomed image and leaves the chat open.
        chat.onBackPressed();
        // One second of looper time lets the closing run before visibility is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(zoomed.isShown());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aDrawingIsSentAsAPicture() throws Exception {
        openChat();
        // The canvas button starts Drawing_Activity for a result.
        chat.findViewById(R.id.act_chat_btncanvas).performClick();
        Intent draw = shadowOf(chat).getNextStartedActivityForResult().intent;
        Drawing_Activity canvas = Robolectric.buildActivity(Drawing_Activity.class, draw).setup().get();
        // The drawing screen's first child takes the strokes, and its second child is the button
        // that returns the picture.
        ViewGroup screen = (ViewGroup) ((ViewGroup) canvas.findViewById(android.R.id.content)).getChildAt(0);
        // A down at (10, 10) and an up at (90, 60) draw one stroke.
        screen.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 60, 0));
        screen.getChildAt(1).performClick();
        // Whatever Drawing_Activity set as its result is handed back to the chat.
        shadowOf(chat).receiveResult(draw, shadowOf(canvas).getResultCode(), shadowOf(canvas).getResultIntent());

        runService(shadowOf(app).getNextStartedService());
        assertTrue(nextBody().getBody().startsWith("image#&#" + Const.BASE_URL + "/files/"));
        // The history keeps a .png path for the drawing.
        assertTrue(history().get(0).getChatMessage().endsWith(".png"));
    }

    @Test
    public void aChosenFileIsSentAndAReceivedOneDownloadedAndOpened() throws Exception {
        // The files are placed on the external storage root, where the file chooser lists them.
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.pdf");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "%PDF-1.4 notes".getBytes());
        // One byte over Const.MAX_FILESHARE_LIMIT; setLength sets the size without writing any
        // content.
        try (RandomAccessFile big = new RandomAccessFile(new File(notes.getParent(), "video.avi"), "rw")) {
            big.setLength(Const.MAX_FILESHARE_LIMIT + 1);
        }
        openChat();
        pickFile("video.avi");
        // The oversized file is refused with an alert naming the 8 MB limit.
        assertEquals(app.getString(R.string.max_limit_msg, "8 MB"), alert());
        pickFile("notes.pdf");
        runService(shadowOf(app).getNextStartedService());
        // What follows "file#&#" in the body is the uploaded file's URL.
        String url = nextBody().getBody().substring("file#&#".length());
        assertTrue(url.startsWith(Const.BASE_URL + "/files/"));

        // The other phone sends the same URL back, so the app sees it as a received file.
        otherSends("file#&#" + url, null);
        Host.waitFor("the other's file", () -> "Download File ".equals(text(R.id.row_chat_tvreceiver)));
        lastRow(R.id.row_chat_tvreceiver).performClick();
        // The app maps downloads to DownloadManager ids, and the only entry here is this file's.
        long id = app.getHasmapforDownload().values().iterator().next();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
                (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        assertEquals(url, request.getUri().toString());
        // Robolectric's DownloadManager fetches nothing, so the test writes the file and marks the
        // download successful itself.
        Files.write(Paths.get(request.getDestination().getPath()), fetch(url));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast switches the row from "Download File " to "Open File ".
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.waitFor("downloaded", () -> "Open File ".equals(text(R.id.row_chat_tvreceiver)));
        lastRow(R.id.row_chat_tvreceiver).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // Opening uses ACTION_VIEW, a type taken from the .pdf extension, and the downloaded path.
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "application/pdf", request.getDestination()),
                Arrays.asList(open.getAction(), open.getType(), open.getData()));
    }

    @Test
    public void locationIsSentWhenKnownAndARowOpensTheMap() throws Exception {
        ShadowLocationManager places = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With both providers disabled, opening the chat asks for the location settings.
        places.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        places.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openChat();
        Intent settings = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        chat.findViewById(R.id.act_chat_btnLocation).performClick();
        // The location button then finds no position and says so.
        assertEquals("Cant get User Current Location", alert());

        places.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        // GPS is now on, with a known fix at 12.5, 77.25.
        places.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Cycling pause, stop, start and resume makes the chat check the providers again.
        controller.pause().stop().start().resume();
        shadowOf(getMainLooper()).idle();
        // No settings prompt appears this time.
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
        chat.findViewById(R.id.act_chat_btnLocation).performClick();
        // The body is "location#&#" followed by latitude and longitude joined by a comma.
        assertEquals("location#&#12.5,77.25", nextBody().getBody());
        // The sent row reads "Location" followed by two spaces.
        assertEquals("Location  ", text(R.id.row_chat_tvsender));
        lastRow(R.id.row_chat_tvsender).performClick();
        // For a sent location, the map label is the sender's own name.
        assertEquals("http://maps.google.com/maps?q=12.5,77.25(" + me + ")&z=15",
                shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void theHeaderOpensTheOthersProfileToView() throws Exception {
        openChat();
        // Both the name and the picture open the profile, and the two intents are compared.
        chat.findViewById(R.id.act_chat_tvReceiverName).performClick();
        chat.findViewById(R.id.act_chat_imgReceiver).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        // Equal URIs mean both views build the same intent.
        assertEquals(profile.toUri(0), shadowOf(chat).getNextStartedActivity().toUri(0));
        ProfileActivity view = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        TextView name = (TextView) view.findViewById(R.id.activity_profile_tvContactName);
        Host.waitFor("the profile", () -> other.equals(name.getText().toString()));
        // Viewing another user's profile hides Done and disables editing the status.
        assertFalse(view.findViewById(R.id.activity_profile_btnDone).isShown());
        assertFalse(view.findViewById(R.id.activity_profile_etStatus).isEnabled());
    }

    private void send(String text) {
        ((TextView) chat.findViewById(R.id.activity_chat_edtmessage)).setText(text);
        // The go button sends whatever the field holds, including an empty string.
        chat.findViewById(R.id.go_img_chat).performClick();
    }

    private void attach(int choice) {
        // Attach opens a dialog, and choice is the id of an option in it.
        chat.findViewById(R.id.act_chat_btnattachfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** "pick file" in the attach dialog, then the file tapped in the chooser it opens. */
    private void pickFile(String name) {
        attach(R.id.tvPickfile);
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, choose).setup().get();
        // The chooser's content is a single ListView whose items are file names.
        ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (name.equals(files.getItemAtPosition(i))) {
                // Clicking the matching name makes the chooser finish with a result.
                files.performItemClick(files.getChildAt(i), i, i);
            }
        }
        // The chooser's result is handed to the chat, as the system would deliver it.
        shadowOf(chat).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Bob's phone sends a chat message: a body, or a chat state. */
    private void otherSends(String body, String state) {
        Message message = new Message(me + "@localhost", Message.Type.chat);
        message.setBody(body);
        if (state != null) {
            // The state travels as an extension under STATES; with a null body, the state goes
            // alone.
            message.addExtension(new DefaultPacketExtension(state, STATES));
        }
        otherPhone.sendPacket(message);
    }

    /** The next message Bob's phone got, the app's main looper running meanwhile. */
    private Message next() throws Exception {
        Packet[] got = new Packet[1];
        // pollResult returns null while nothing is queued, which keeps the condition false; a
        // packet that is found is kept in got.
        Host.waitFor("a message", () -> (got[0] = inbox.pollResult()) != null);
        return (Message) got[0];
    }

    /** The next message with a body (chat states between are passed over). */
    private Message nextBody() throws Exception {
        Message message = next();
        // The recursion passes over state-only messages, and each call waits again.
        return message.getBody() != null ? message : nextBody();
    }

    private List<PrivateChatModel> history() {
        return app.getDatabaseHelper().getPrivateChatHistory(me + "@localhost", other + "@localhost");
    }

    /** A view of the list's last row as shown (the chat keeps its last row in sight). */
    private View lastRow(int id) {
        ListView list = (ListView) chat.findViewById(R.id.chat_lv_chat);
        // Idling first lets pending list updates be laid out.
        shadowOf(getMainLooper()).idle();
        // The last laid-out child is taken as the newest row.
        return list.getChildAt(list.getChildCount() - 1).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) lastRow(id)).getText().toString();
    }

    private String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog reads as empty, so an old alert is not mistaken for a new one.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    /** Runs an upload the chat started, as the system runs an IntentService. */
    private static void runService(Intent intent) {
        // create runs the service's onCreate. onHandleIntent is protected, so reflection calls it
        // directly on the test thread.
        FilesharingService service = Robolectric.buildService(FilesharingService.class, intent).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }

    private static byte[] fetch(String url) throws Exception {
        // Fetches the uploaded file from the server so it can be compared with the local one.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** A square PNG of random dots; 800 pixels a side make some 2 MB. */
    private static File picture(File file, int side) throws Exception {
        file.getParentFile().mkdirs();
        // Random RGB values per pixel keep the PNG compression low.
        BufferedImage dots = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < side * side; i++) {
            // Pixel i sits at column i % side and row i / side.
            dots.setRGB(i % side, i / side, (int) (Math.random() * 0xffffff));
        }
        ImageIO.write(dots, "png", file);
        return file;
    }
}
