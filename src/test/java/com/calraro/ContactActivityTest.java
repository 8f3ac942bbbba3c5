/*
 * Robolectric tests of ContactActivity for a signed-in user, run against the server that Host
 * provides. Before each test, Bob is registered, the phone book is filled, Ann signs in, and the
 * screen is built. The first test covers tab titles and tab selection, the menu toggle, navigation
 * to the profile and password screens, and the refusal to open the profile with no network. The
 * second covers reloading the contacts tab, opening a chat with a registered contact, inviting an
 * unregistered one by SMS, and filtering by search. Host.logout runs after each test.
 */
package com.calraro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calraro.Utils.GlobalData;
import com.calraro.model.ContactBean;
import com.calraro.service.ContactService;
import com.calraro.view.ActivityChangePassword;
import com.calraro.view.ChatActivity;
import com.calraro.view.ContactActivity;
import com.calraro.view.ProfileActivity;
import com.calraro.xmpp.ChatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen of a logged-in user whose phone book holds Dan, not registered, and Bob, registered. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    private String bob, dan, me, password;
    private ContactActivity screen;

    @Before
    public void open() throws Exception {
        bob = Host.newPhone();
        Host.registerUser(bob, "Bob");
        dan = Host.newPhone();
        Host.phoneBook("Dan Ray", dan, "Bob Roy", bob);
        String[] mine = Host.signedIn("Ann");
        me = mine[0];
        password = mine[1];
        // The list is static and survives between tests, so it is cleared to make the size waits
        // below count only this screen's load.
        GlobalData.contact_list.clear();
        // setup() takes the activity through create, start and resume, so its views and loading
        // are live.
        screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    @After
    public void logout() {
        Host.logout();
    }

    @Test
    public void theMainScreenHasItsTabsItsMenuAndTheRegisteredFlags() throws Exception {
        // The tab views sit inside the strip's first child, in order Recent, Favourites, Contacts.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.activity_contact_tabs)).getChildAt(0);
        String[] titles = {"Recent", "Favourites", "Contacts"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        tabs.getChildAt(2).performClick();
        assertTrue(tabs.getChildAt(2).isSelected());
        // The pager index is zero-based, so the third tab is page 2.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.activity_contact_pager)).getCurrentItem());

        // Both phone book entries must be flagged before their flags are read.
        Host.waitFor("the registered flags", () -> GlobalData.contact_list.size() == 2);
        // Dan, unregistered, has flag 0 and Bob, registered, has flag 2; after an SMS invite the
        // other test sees Dan's flag become 1.
        assertEquals(0, GlobalData.contact_list.get(0).getIs_calraro_user());
        assertEquals(2, GlobalData.contact_list.get(1).getIs_calraro_user());

        View menu = screen.findViewById(R.id.activity_contact_llMenuDisplay);
        View button = screen.findViewById(R.id.act_chat_btnmenu);
        // The button toggles the menu: the first click shows it and the second hides it.
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        button.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        button.performClick();
        // Choosing a menu entry also hides the menu.
        screen.findViewById(R.id.activity_contact_tvUserProfile).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me, profile.getStringExtra("USERNAME"));
        button.performClick();
        screen.findViewById(R.id.activity_contact_tvChangePassword).performClick();
        Intent password = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityChangePassword.class.getName(), password.getComponent().getClassName());
        assertEquals("settings", password.getStringExtra("from"));

        // With no active network, the profile click must start nothing and show the
        // connection_fail alert instead.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.activity_contact_tvUserProfile).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.connection_fail), Host.alert());
    }

    @Test
    public void theContactsTabReloadsOpensChatsWithRegisteredContactsAndInvitesTheOthers() throws Exception {
        Host.waitFor("the registered flags", () -> GlobalData.contact_list.size() == 2);
        View tab = Host.tab(screen, 2);
        ListView list = (ListView) tab.findViewById(R.id.lvTabContacts);
        // The host starts ContactService for a logged-in user; its "filter_contact" broadcast reloads the tab, sorted.
        Robolectric.buildService(ContactService.class, new Intent(screen, ContactService.class)).create().startCommand(0, 1);
        // The reloaded tab is sorted by name, so "Bob Roy" comes before "Dan Ray".
        Host.waitFor("the reloaded tab", () -> list.getAdapter().getCount() == 2
                && "Bob Roy".equals(((ContactBean) list.getAdapter().getItem(0)).getName()));

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat address is the phone number followed by "@localhost".
        assertEquals(bob + "@localhost", chat.getStringExtra("receiver_jabber_id"));
        assertEquals("Bob Roy", chat.getStringExtra("receiver_username"));
        // Bob is no favourite, so not in Ann's roster: the chat server refuses her his last activity.
        assertTrue(ChatUtils.chatConnection(RuntimeEnvironment.getApplication(), me, password, true));
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Bob Roy", ((TextView) opened.findViewById(R.id.act_chat_tvReceiverName)).getText().toString());
        // Dan's row is taken before the click so the wait can watch its flag go from 0 to 1.
        ContactBean danRow = (ContactBean) list.getAdapter().getItem(1);
        shadowOf(list).performItemClick(1);
        Host.waitFor("the invitation", () -> danRow.getIs_calraro_user() == 1);
        assertTrue(Host.logged("SMS invite to " + dan));

        EditText search = (EditText) tab.findViewById(R.id.etSearch);
        // "bob r" matches "Bob Roy" regardless of case and across both words, leaving one row.
        search.setText("bob r");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob Roy", ((ContactBean) list.getAdapter().getItem(0)).getName());
        // With no match, the list is hidden and the no-result text is shown.
        search.setText("zed");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvNoResult).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Clearing the search brings back both rows and the list.
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
