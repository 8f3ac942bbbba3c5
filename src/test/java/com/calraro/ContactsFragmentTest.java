package com.calraro;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calraro.Utils.GlobalData;
import com.calraro.common.SmartViewPager;
import com.calraro.model.ContactBean;
import com.calraro.service.ContactService;
import com.calraro.view.ChatActivity;
import com.calraro.view.ContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @Test
    public void theContactsTabReloadsOpensChatsWithRegisteredContactsAndInvitesTheOthers() throws Exception {
        String bob = Host.newPhone();
        Host.registerUser(bob, "Bob");
        String dan = Host.newPhone();
        Host.phoneBook("Dan Ray", dan, "Bob Roy", bob);
        Host.signedIn("Ann");
        GlobalData.contact_list.clear();
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        Host.waitFor("the registered flags", () -> GlobalData.contact_list.size() == 2);
        SmartViewPager pager = (SmartViewPager) screen.findViewById(R.id.activity_contact_pager);
        pager.setCurrentItem(2);
        Host.waitFor("the contacts tab", () -> pager.getActiveFragment(screen.getSupportFragmentManager(), 2) != null);
        View tab = pager.getActiveFragment(screen.getSupportFragmentManager(), 2).getView();
        ListView list = (ListView) tab.findViewById(R.id.lvTabContacts);

        // The host starts ContactService for a logged-in user; its "filter_contact" broadcast reloads the tab, sorted.
        Robolectric.buildService(ContactService.class, new Intent(screen, ContactService.class)).create().startCommand(0, 1);
        Host.waitFor("the reloaded tab", () -> list.getAdapter().getCount() == 2
                && "Bob Roy".equals(((ContactBean) list.getAdapter().getItem(0)).getName()));

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob + "@localhost", chat.getStringExtra("receiver_jabber_id"));
        assertEquals("Bob Roy", chat.getStringExtra("receiver_username"));

        ContactBean danRow = (ContactBean) list.getAdapter().getItem(1);
        shadowOf(list).performItemClick(1);
        Host.waitFor("the invitation", () -> danRow.getIs_calraro_user() == 1);
        assertTrue(Host.apiLog().contains("SMS invite to " + dan));

        EditText search = (EditText) tab.findViewById(R.id.etSearch);
        search.setText("bob r");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob Roy", ((ContactBean) list.getAdapter().getItem(0)).getName());
        search.setText("zed");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvNoResult).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
