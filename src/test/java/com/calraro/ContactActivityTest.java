package com.calraro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraro.Utils.GlobalData;
import com.calraro.common.SmartViewPager;
import com.calraro.fragments.ContactsFragment;
import com.calraro.view.ActivityChangePassword;
import com.calraro.view.ContactActivity;
import com.calraro.view.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void theMainScreenHasItsTabsItsMenuAndTheRegisteredFlags() throws Exception {
        String bob = Host.newPhone();
        Host.registerUser(bob, "Bob");
        String dan = Host.newPhone();
        Host.phoneBook("Bob Roy", bob, "Dan Ray", dan);
        String me = Host.signedIn("Ann")[0];
        GlobalData.contact_list.clear();
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();

        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.activity_contact_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Recent", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Favourites", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Contacts", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        SmartViewPager pager = (SmartViewPager) screen.findViewById(R.id.activity_contact_pager);
        Host.waitFor("the contacts tab", () ->
                pager.getActiveFragment(screen.getSupportFragmentManager(), 2) instanceof ContactsFragment);
        assertTrue(tabs.getChildAt(2).isSelected());

        Host.waitFor("the registered flags", () -> GlobalData.contact_list.size() == 2);
        assertEquals(bob, GlobalData.contact_list.get(0).getPhoneNo());
        assertEquals(2, GlobalData.contact_list.get(0).getIs_calraro_user());
        assertEquals(0, GlobalData.contact_list.get(1).getIs_calraro_user());

        View menu = screen.findViewById(R.id.activity_contact_llMenuDisplay);
        View button = screen.findViewById(R.id.act_chat_btnmenu);
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        button.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        button.performClick();
        screen.findViewById(R.id.activity_contact_tvUserProfile).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me, profile.getStringExtra("USERNAME"));
        button.performClick();
        screen.findViewById(R.id.activity_contact_tvChangePassword).performClick();
        Intent password = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityChangePassword.class.getName(), password.getComponent().getClassName());
        assertEquals("settings", password.getStringExtra("from"));

        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.activity_contact_tvUserProfile).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.connection_fail), Host.alert());
    }
}
