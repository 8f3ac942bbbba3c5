// Part of the stand-in for the app's REST backend, which can't be had here: what the backend did on
// the chat server, done with Smack 3.2.1 (the app's own XMPP library) against the local Prosody.
package com.calraro.stub;

import java.util.function.Predicate;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket.ItemStatus;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;

final class Xmpp {
    static final String DOMAIN = "localhost";
    private static final String RESOURCE = "calraro-api";
    private static final long WAIT_MS = 5000;

    private final String host;
    private final int port;

    Xmpp(String host, int port) {
        this.host = host;
        this.port = port;
        SmackConfiguration.setPacketReplyTimeout(10000);
    }

    static String jid(String username) {
        return username + "@" + DOMAIN;
    }

    /** In-band registration (XEP-0077). Throws with error code 409 when the account exists. */
    void createAccount(String username, String password) throws XMPPException {
        XMPPConnection c = connect();
        try {
            new AccountManager(c).createAccount(username, password);
        } finally {
            disconnect(c);
        }
    }

    void changePassword(String username, String oldPassword, String newPassword) throws XMPPException {
        XMPPConnection c = login(username, oldPassword);
        try {
            new AccountManager(c).changePassword(newPassword);
        } finally {
            disconnect(c);
        }
    }

    /**
     * Makes a and b mutual contacts (subscription "both" on both rosters): a subscribes to b, b
     * approves, b subscribes to a, a approves; each step waits for the server's roster push. The
     * sessions send no presence, so the users' devices never see them come online.
     */
    void makeMutualContacts(String a, String passwordA, String b, String passwordB) throws XMPPException {
        XMPPConnection ca = login(a, passwordA);
        try {
            XMPPConnection cb = login(b, passwordB);
            try {
                Roster ra = ca.getRoster(), rb = cb.getRoster();
                ra.setSubscriptionMode(Roster.SubscriptionMode.manual);
                rb.setSubscriptionMode(Roster.SubscriptionMode.manual);
                String ja = jid(a), jb = jid(b);
                if (!hasTo(ra, jb)) {
                    ra.createEntry(jb, b, null);
                    await(ra, jb, e -> e.getStatus() == ItemStatus.SUBSCRIPTION_PENDING || isTo(e));
                    send(cb, Presence.Type.subscribed, ja);
                    await(ra, jb, Xmpp::isTo);
                }
                if (!hasTo(rb, ja)) {
                    rb.createEntry(ja, a, null);
                    await(rb, ja, e -> e.getStatus() == ItemStatus.SUBSCRIPTION_PENDING || isTo(e));
                    send(ca, Presence.Type.subscribed, jb);
                    await(rb, ja, Xmpp::isTo);
                }
                await(ra, jb, e -> e.getType() == ItemType.both);
                await(rb, ja, e -> e.getType() == ItemType.both);
            } finally {
                disconnect(cb);
            }
        } finally {
            disconnect(ca);
        }
    }

    private static boolean isTo(RosterEntry e) {
        return e.getType() == ItemType.to || e.getType() == ItemType.both;
    }

    private static boolean hasTo(Roster r, String jid) {
        RosterEntry e = r.getEntry(jid);
        return e != null && isTo(e);
    }

    private static void send(XMPPConnection from, Presence.Type type, String to) {
        Presence p = new Presence(type);
        p.setTo(to);
        from.sendPacket(p);
    }

    private static void await(Roster roster, String jid, Predicate<RosterEntry> done) throws XMPPException {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            RosterEntry e = roster.getEntry(jid);
            if (e != null && done.test(e)) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new XMPPException("roster entry " + jid + " did not reach the expected state: "
                        + (e == null ? "absent" : e.getType() + "/" + e.getStatus()));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new XMPPException("interrupted");
            }
        }
    }

    /**
     * Smack 3.2.1's disconnect can wait for ever: its writer thread may miss the shutdown signal and never
     * close the stream. It runs on its own thread, and a request waits for it a second at most.
     */
    private static void disconnect(XMPPConnection c) {
        Thread t = new Thread(c::disconnect, "disconnect");
        t.setDaemon(true);
        t.start();
        try {
            t.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private XMPPConnection connect() throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        config.setSendPresence(false);
        config.setRosterLoadedAtLogin(true);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        return c;
    }

    private XMPPConnection login(String username, String password) throws XMPPException {
        XMPPConnection c = connect();
        try {
            c.login(username, password, RESOURCE);
            return c;
        } catch (XMPPException | RuntimeException e) {
            disconnect(c);
            throw e;
        }
    }
}
