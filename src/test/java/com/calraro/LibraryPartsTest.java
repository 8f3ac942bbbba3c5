/*
 * Exercises parts of the app directly: getView of the two invite adapters with fresh and recycled
 * rows, WSInviteUser against the API replacement, and a run of DatabaseHelper chat, contact and
 * favourite calls. The database test builds its state step by step, so later counts depend on the
 * earlier updates and deletions. store writes each message with ME as sender and the contact as
 * receiver.
 */
package com.calraro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.Const;
import com.calraro.baseAdapter.InviteAllBaseAdapter;
import com.calraro.baseAdapter.StringBaseAdapter;
import com.calraro.database.DatabaseHelper;
import com.calraro.model.FavoriteModel;
import com.calraro.model.InviteAllModel;
import com.calraro.webservice.WSInviteUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Public parts no screen uses yet: the invite adapters, WSInviteUser and DatabaseHelper's other calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * The user's jabber id without a resource. Calls pass it with or without "/Smack" to show the
     * resource is ignored.
     */
    private static final String ME = "9811111111@localhost";

    @Test
    public void inviteAdaptersBindNamesAndPictures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        File picture = new File(activity.getCacheDir(), "ann.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 30 by 20 PNG in the cache directory; its width of 30 identifies it once bound.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        InviteAllBaseAdapter invites = new InviteAllBaseAdapter(activity,
                Arrays.asList(invitee("Ann", picture.getPath()), invitee("Bob", picture.getPath() + ".gone")));

        View ann = invites.getView(0, null, parent);
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.name_row_invite)).getText().toString());
        assertEquals(30, ((BitmapDrawable) ((ImageView) ann.findViewById(R.id.userImg_row_invite)).getDrawable()).getBitmap().getWidth());
        View bob = invites.getView(1, ann, parent); // Ann's row recycled for Bob, who has no picture
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.name_row_invite)).getText().toString());
        // An unreadable picture leaves a 48-pixel-wide bitmap, not Ann's 30, so the recycled row's
        // image is replaced rather than kept.
        assertEquals(48, ((BitmapDrawable) ((ImageView) bob.findViewById(R.id.userImg_row_invite)).getDrawable()).getBitmap().getWidth());

        StringBaseAdapter names = new StringBaseAdapter(activity, Arrays.asList("Cy", "Di"));
        View row = names.getView(0, null, parent);
        assertEquals("Cy", ((TextView) row.findViewById(R.id.name_row_invite)).getText().toString());
        // The recycled row comes back as the same view object, with its text replaced.
        assertEquals(row, names.getView(1, row, parent));
        assertEquals("Di", ((TextView) row.findViewById(R.id.name_row_invite)).getText().toString());
        // A null list gives a count of zero rather than an exception.
        assertEquals(0, new StringBaseAdapter(activity, null).getCount());
    }

    @Test
    public void inviteUserTextsEachNumberThroughTheApi() throws Exception {
        String[] irene = Host.registerUser(Host.newPhone(), "Irene");
        String a = Host.newPhone(), b = Host.newPhone();

        // Passes the inviter's user id and the numbers, and returns the server's raw answer.
        String answer = new WSInviteUser().executeService(irene[0], new ArrayList<>(Arrays.asList(a, b)));

        assertEquals(200, new JSONObject(answer).getInt("code"));
        String log = new String(Files.readAllBytes(Paths.get("target/servers/api.log")));
        // Each number gets its own SMS line that names the inviter by display name.
        assertTrue(log.contains("SMS invite to " + a + " from Irene"));
        assertTrue(log.contains("SMS invite to " + b + " from Irene"));
    }

    @Test
    public void chatHistoryCallsKeepTheirRules() {
        DatabaseHelper db = ((UILApplication) RuntimeEnvironment.getApplication()).getDatabaseHelper();
        String ann = "9822222222@localhost", bob = "9833333333@localhost";
        // State built here: Ann has a1 unread and a2 read and "deliverd"; Bob has b1 unread and b2
        // read.
        store(db, ann, "hi from ann", 1, "a1", "send");
        store(db, ann, "hi ann", 0, "a2", "deliverd");
        store(db, bob, "hi from bob", 1, "b1", "send");
        store(db, bob, "hi bob", 0, "b2", "send");
        HashMap<String, String> phoneBook = new HashMap<>();
        phoneBook.put("9822222222", "Ann");
        phoneBook.put("9833333333", "Bob");
        phoneBook.put("9844444444", null);
        db.insertContact(new ArrayList<>(), phoneBook); // a contact with no name fails the whole insert
        // The failed insert leaves no transaction open behind it.
        assertFalse(db.getWritableDatabase().inTransaction());
        phoneBook.remove("9844444444");
        // With the nameless entry removed, the insert stores Ann and Bob.
        db.insertContact(new ArrayList<>(), phoneBook);
        FavoriteModel favourite = new FavoriteModel();
        favourite.setUsername("9833333333");
        favourite.setName("Bob B");
        // Bob's favourite is named "Bob B" so the contact lookup and the favourite lookup can be
        // told apart below.
        db.insertFavTable(new ArrayList<>(Collections.singletonList(favourite)));

        // is_read 1 marks an unread (received) message; jabber ids may carry a resource
        assertEquals(Arrays.asList("9822222222", "9833333333"), db.getRecentUser(ME));
        assertTrue(db.hasUnreadMessage(ME + "/Smack", ann + "/Smack"));
        assertEquals(Collections.singletonList("a1"), db.getUnreadMessage(ME, ann));
        // Two unread messages in all: a1 and b1.
        assertEquals(2, db.getTotalBadgeCountofSender(ME + "/Smack"));
        ((UILApplication) RuntimeEnvironment.getApplication()).getSharedPreferences().edit()
                .putString(Const.KEY_USERNAME, "9811111111").commit();
        assertEquals(2, db.getTotalBadgeCount());
        // Returns unread messages from users other than the one given, as "contact name : text":
        // with Ann excluded, only b1 under Bob's contact name.
        assertEquals(Collections.singletonList("Bob : hi from bob"), db.getUnreadMsgWithUser(ME, ann));
        assertEquals("deliverd", db.getMessageStatus(ME, ann, "a2"));
        // Bob has no message a2, and the expected status for it is still "send".
        assertEquals("send", db.getMessageStatus(ME, bob, "a2"));
        // Both calls give the bare number of the given jabber id.
        assertEquals("9822222222", db.getChatUserName(ann + "/Smack", true));
        assertEquals("9811111111", db.getChatUserName(ME, false));
        assertEquals("9833333333", db.getContactNo("Bob"));
        // An unknown name gives "" rather than null.
        assertEquals("", db.getContactNo("Nobody"));
        assertEquals("9833333333", db.getContactNoFromFavUser("Bob B"));
        // Only the favourite's own name "Bob B" matches, not the contact name "Bob".
        assertEquals("", db.getContactNoFromFavUser("Bob"));

        // Marking a1 read leaves Ann with nothing unread and the badge at 1, for b1.
        db.updateUserUnreadMessage("a1");
        assertFalse(db.hasUnreadMessage(ME, ann));
        assertEquals(1, db.getTotalBadgeCountofSender(ME));
        // Returns the number of rows deleted: a2 is Ann's, so it goes, and a1 under Bob matches
        // nothing.
        assertEquals(1, db.deleteChatRow(ME, ann, "a2"));
        assertEquals(0, db.deleteChatRow(ME, bob, "a1"));
        // Removes Ann's remaining a1, so only Bob is still a recent user.
        assertEquals(1, db.deletePrivateChatHistory(ME, ann));
        assertEquals(Collections.singletonList("9833333333"), db.getRecentUser(ME));
        // Bob's b1 and b2 go, matched by the user id even with its resource.
        assertEquals(2, db.clearChatHistory(ME + "/Smack"));
        assertTrue(db.getRecentUser(ME).isEmpty());
    }

    private static InviteAllModel invitee(String name, String imagePath) {
        InviteAllModel model = new InviteAllModel();
        model.setName(name);
        model.setImagePath(imagePath);
        return model;
    }

    /** A message as the app stores it: the contact as receiver, the user as sender. */
    private static void store(DatabaseHelper db, String contact, String text, int unread, String id, String status) {
        // Receiver and sender carry the "/Smack" resource, while the numbers are bare. The unread
        // value fills both flag arguments.
        db.insertPrivateChatHistory(contact + "/Smack", ME + "/Smack", contact.replace("@localhost", ""), "9811111111",
                text, unread, unread, "10:00", id, status, "2024-01-01 10:00:00", "text", "", "");
    }
}
