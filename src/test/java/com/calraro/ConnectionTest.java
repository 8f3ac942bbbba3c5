/*
 * Robolectric tests that run the app's chat connection against the chat server that Host sets up:
 * reconnecting after a connectivity broadcast, presence following the screen's lifecycle, and
 * answering a ping. The tests share the application instance and bobClient. logout runs after each
 * test and closes both connections so the next test starts with none open. Any test that talks
 * through bobClient must call signInWithBob first.
 */
package com.calraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.view.UserLocationActivity;
import com.calraro.xmpp.ChatUtils;
import com.calraro.xmpp_reconnectapp.Ping;

import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * The cast fails at construction if the test application is not a UILApplication.
     */
    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    /**
     * Only signInWithBob sets this, so it stays null in tests that do not call it, and logout
     * checks for that.
     */
    private XMPPConnection bobClient;

    @After
    public void logout() {
        // Null when a test fails before any connection was opened.
        if (app.getXmppConnection() != null) {
            app.getXmppConnection().disconnect();
        }
        if (bobClient != null) {
            bobClient.disconnect();
        }
    }

    @Test
    public void theChatConnectionComesBackWithTheNetwork() throws Exception {
        String me = Host.signedIn("Me")[0];
        // A local counter must be effectively final to be captured, so an AtomicInteger lets the
        // anonymous receiver change it and the waitFor lambdas read it.
        final AtomicInteger reconnects = new AtomicInteger();
        // Registered before the first networkBack so the first "reconnect" broadcast cannot be
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconnects.incrementAndGet();
            }
        }, new IntentFilter("reconnect"));

        networkBack();
        // Waits for exactly one reconnect, so a duplicate broadcast would make this wait time out.
        Host.waitFor("the first connection", () -> reconnects.get() == 1);
        XMPPConnection first = app.getXmppConnection();
        // The user is the full JID, for example "5550001@localhost/Smack" when me is "5550001".
        assertEquals(me + "@localhost/Smack", first.getUser());

        first.disconnect();
        networkBack();
        Host.waitFor("a new connection", () -> reconnects.get() == 2);
        // Dropping the connection by hand and then restoring the network must build a fresh
        // connection object, not reuse the dead one.
        assertNotSame(first, app.getXmppConnection());
        assertEquals(true, app.getXmppConnection().isAuthenticated());
    }

    @Test
    public void contactsSeeTheAppGoAwayAndComeBack() throws Exception {
        final String myJid = signInWithBob() + "@localhost";
        Host.waitFor("online", () -> bobClient.getRoster().getPresence(myJid).isAvailable());
        ActivityController<UserLocationActivity> screen = Robolectric.buildActivity(UserLocationActivity.class).setup();
        // Presence is checked only after the stop and start below.
        screen.pause().resume(); // a dialog over the screen, then gone

        screen.pause().stop();
        Host.waitFor("away", () -> !bobClient.getRoster().getPresence(myJid).isAvailable());
        screen.start().resume();
        Host.waitFor("back", () -> bobClient.getRoster().getPresence(myJid).isAvailable());
    }

    @Test
    public void aPingIsAnsweredToItsSender() throws Exception {
        String me = signInWithBob();
        Ping ping = new Ping();
        ping.setTo(me + "@localhost/Smack");
        // The collector is created before sending so the reply cannot arrive unseen, and the ID
        // filter keeps only the reply to this ping.
        PacketCollector answers = bobClient.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        bobClient.sendPacket(ping);

        // nextResult waits up to 10000 ms and returns null on timeout, so the next assertion
        // reports "no answer".
        IQ answer = (IQ) answers.nextResult(10000);
        assertNotNull("no answer", answer);
        assertEquals(IQ.Type.RESULT, answer.getType());
        assertEquals(me + "@localhost/Smack", answer.getFrom());
    }

    /** The app's user logged in, with Bob, a mutual contact, online on another phone. */
    private String signInWithBob() throws Exception {
        String bob = Host.newPhone();
        String[] mine = Host.signedIn("Me"), bobs = Host.registerUser(bob, "Bob");
        String me = mine[0];
        // Marks Bob as a favourite of the user whose id is mine[2].
        Host.post("set_favorite", new JSONObject().put("users", new JSONArray().put(bob)).put("userId", mine[2]));
        bobClient = Host.login(bob, bobs[1]);
        // The app logs in last, so Bob's client is already online to receive its presence.
        ChatUtils.chatConnection(app, me, mine[1], true);
        return me;
    }

    private void networkBack() {
        // A connected, available Wi-Fi network with subtype 0.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // This is a system-wide broadcast, not a local one, carrying the network as its extra.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }
}
