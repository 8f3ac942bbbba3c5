/*
 * Robolectric tests of ContactListActivity, the list a user sees right after registering. The
 * setup stores the login in shared preferences and opens the chat connection. It then fills the
 * phone book with a registered friend, two unregistered numbers, the user's own number, a
 * too-short number and a duplicate of the friend. rows() reads each visible row as its name
 * followed by the resource name of its icon. The tests check which rows survive, their icons,
 * search filtering, single and bulk SMS invites, and that Skip or Invite All leads to
 * ContactActivity with the registered friend saved as a mutual favourite.
 */
package com.calraro;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.view.ContactActivity;
import com.calraro.view.ContactListActivity;
import com.calraro.xmpp.ChatUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences();
    /**
     * JUnit builds a new instance for each test, so every test gets new numbers.
     */
    private final String me = Host.newPhone(), friend = Host.newPhone(), ann = Host.newPhone(), bob = Host.newPhone();
    private ContactListActivity screen;
    private ListView list;

    /** A user just registered, logged in, with a phone book of one registered friend, two others, own and bad numbers. */
    @Before
    public void registeredUser() throws Exception {
        Host.device();
        String[] account = Host.registerUser(me, "Me");
        Host.registerUser(friend, "Zed");
        // account[0] is parsed as a long, so it must hold a numeric user id.
        prefs.edit().putString("phone_no", me).putLong("user_id", Long.parseLong(account[0]))
                .putString("username", me).putString("password", account[1]).commit();
        ChatUtils.chatConnection(app, me, account[1], true);
        // The friend appears once with a "+91 " prefix and once bare, and Bob's number is
        // punctuated as "(123) 456-7890". The expected rows keep only "Zed Ray", Ann and Bob,
        // dropping the user's own number, "Short" and the duplicate.
        Host.phoneBook("Zed Ray", "+91 " + friend, "Ann Lee", ann, "Me", "+91 " + me, "Bob Fox",
                "(" + bob.substring(0, 3) + ") " + bob.substring(3, 6) + "-" + bob.substring(6), "Short", "12345", "Zed", friend);
        screen = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        list = screen.findViewById(R.id.lvContacts);
        Host.settled();
    }

    @After
    public void logout() {
        Host.logout();
    }

    /** Each listed row: its name and the resource of its invite icon. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // When the list is hidden, as with no search result, this returns an empty list.
        for (int i = 0; list.isShown() && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The drawable's source resource id turns into an entry name such as "icon_cross"
            // below.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.ivAddContact)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.tvContactName)).getText() + " " + screen.getResources().getResourceEntryName(icon));
        }
        return rows;
    }

    private void openedContacts() throws Exception {
        // The main screen is started asynchronously, so this waits until some activity is started
        // before checking which one it is.
        Host.waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ContactActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("login", false));
        // Leaving this screen must have made the registered friend a mutual favourite with "both"
        // subscription.
        assertTrue(Host.logged("FAVORITE " + me + " <-> " + friend + ": subscription both"));
        assertNotNull(app.getDatabaseHelper().getUser(friend));
    }

    @Test
    public void theRegisteredContactsBecomeFavouritesOnSkip() throws Exception {
        // Rows are sorted by name; only the registered friend shows icon_go, the others
        // icon_cross.
        assertEquals(asList("Ann Lee icon_cross", "Bob Fox icon_cross", "Zed Ray icon_go"), rows());
        screen.findViewById(R.id.tvSkip).performClick();
        openedContacts();
    }

    @Test
    public void searchAndInvitations() throws Exception {
        EditText search = screen.findViewById(R.id.etSearch);
        // "b f" matches the starts of the words in "Bob Fox".
        search.setText("b f");
        assertEquals(asList("Bob Fox icon_cross"), rows());
        search.setText("Kim");
        assertTrue(screen.findViewById(R.id.tvNoResult).isShown());
        assertEquals(asList(), rows());
        search.setText("");

        // Clearing the search restores the full list, so row 0 is Ann's, and this clicks its
        // invite icon.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivAddContact).performClick();
        Host.settled();
        assertTrue(Host.logged("SMS invite to " + ann + " from Me"));
        // After an invite, the row's icon turns transparent.
        assertEquals(asList("Ann Lee transparent", "Bob Fox icon_cross", "Zed Ray icon_go"), rows());

        screen.findViewById(R.id.act_userNamePassword_inviteAll_btn).performClick();
        assertEquals("Are you sure you want to send invitation via SMS to all your contacts?", Host.alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openedContacts();
        // Invite All sends SMS to Bob and to the registered friend as well.
        assertTrue(Host.logged("SMS invite to " + bob) && Host.logged("SMS invite to " + friend));
    }
}
