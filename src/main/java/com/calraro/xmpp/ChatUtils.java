/*
 * Sets up the app's single XMPP connection and the listeners on it, and offers static helpers for
 * presence, JIDs, times, the roster and the running app. chatConnection stores the connection both
 * in the application object and in GlobalData, which the other helpers read: sendPresence goes
 * through the application's connection, while updateRosterEntry reads GlobalData.connection. Those
 * helpers therefore see a connection only after chatConnection has succeeded.
 */
package com.calraro.xmpp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Const;
import com.calraro.Utils.GlobalData;
import com.calraro.xmpp_reconnectapp.PingPacketFilter;
import com.calraro.xmpp_reconnectapp.PingPacketListner;
import com.calraro.xmpp_reconnectapp.PingProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * The XMPP connection of the app and the small helpers around it.
 */
public class ChatUtils {

    /**
     * Connects to the XMPP server of R.string.server_name's domain and logs in with resource "Smack".
     * A first login (newLogin true) gives the application new listeners; a reconnect keeps the ones it has.
     *
     * @return whether the new connection is logged in
     */
    public static boolean chatConnection(Context context, String username, String password, boolean newLogin)
            throws SaslException, XMPPException {
        // The application object owns the connection, the XmppUtils listeners and the database
        // that the receipt listener updates.
        final UILApplication application = (UILApplication) context.getApplicationContext();
        // The domain is the server_name string without its first character.
        String domain = context.getString(R.string.server_name).substring(1);
        // When Const.XMPP_HOST is not null it is the host dialed, while domain still names the
        // XMPP service; with no host set, the domain is dialed as well.
        ConnectionConfiguration config = new ConnectionConfiguration(
                Const.XMPP_HOST != null ? Const.XMPP_HOST : domain, Const.XMPP_PORT, domain);
        // SecurityMode.disabled makes the connection skip TLS negotiation.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        // connect and login throw on failure, so nothing below runs and the application keeps its
        // previous connection.
        connection.connect();
        // The fixed resource "Smack" gives a full JID of the form user@domain/Smack, which
        // getJabberId strips back to the bare form.
        connection.login(username, password, "Smack");

        // Stored only after login has returned without throwing.
        application.setXmppConnection(connection);
        GlobalData.connection = connection;
        GlobalData.roster = connection.getRoster();
        // A reconnect reuses the existing XmppUtils, so the same listener objects are attached to
        // the new connection; one is made anyway if none exists yet.
        if (newLogin || application.getXmppUtils() == null) {
            application.setXmppUtils(new XmppUtils(application));
        }
        XmppUtils xmppUtils = application.getXmppUtils();
        // A new XMPPConnection starts with no listeners, so they are attached on every connect;
        // only chat-type messages reach packetOneToOneListener.
        connection.addPacketListener(xmppUtils.packetOneToOneListener, new MessageTypeFilter(Message.Type.chat));
        connection.getRoster().addRosterListener(xmppUtils.rosterListener);
        connection.addConnectionListener(xmppUtils.connectionListener);
        connection.getChatManager().addChatListener(xmppUtils.chatManagerListener);

        // Registering PingProvider lets incoming urn:xmpp:ping IQs be parsed before
        // PingPacketListner, attached with PingPacketFilter, receives them.
        ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
        application.setProviderManager(ProviderManager.getInstance());
        connection.addPacketListener(new PingPacketListner(), new PingPacketFilter());

        DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(connection);
        // Auto receipts answer incoming messages that ask for a delivery receipt.
        receiptManager.enableAutoReceipts();
        receiptManager.addReceiptReceivedListener(new DeliveryReceiptManager.ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
                // receiptId names the sent message whose stored status changes; whatever listens
                // for the local "message_delivered" broadcast is then told.
                application.getDatabaseHelper().updateMessageStatus(receiptId, "deliverd");
                LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("message_delivered"));
            }
        });

        // Announces the user as available only after everything is wired up; the result then
        // reports whether the connection is authenticated.
        sendPresence(application, Presence.Type.available);
        return connection.isAuthenticated();
    }

    public static void sendPresence(UILApplication application, Presence.Type type) throws XMPPException {
        // Uses the application's connection, so it only works after a successful chatConnection.
        application.getXmppConnection().sendPacket(new Presence(type));
    }

    /**
     * The bare JID: "a@host/Smack" gives "a@host".
     */
    public static String getJabberId(String jid) {
        // Removes the resource after the slash; a JID without one comes back unchanged.
        return StringUtils.parseBareAddress(jid);
    }

    public static String convertCurrentTime(String pattern) {
        // Makes a new formatter in the device locale on each call; for example, pattern "HH:mm"
        // gives the current hours and minutes.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * The time, read with inFormat, as the clock time the chat shows; the time as given when it does not parse.
     */
    public static String getChatTime(Context context, String time, SimpleDateFormat inFormat) {
        try {
            // getTimeFormat follows the device's 12- or 24-hour setting.
            return DateFormat.getTimeFormat(context).format(inFormat.parse(time));
        } catch (Exception e) {
            // Any failure, a null time included, returns the input unchanged instead of throwing.
            return time;
        }
    }

    /**
     * The user names in the roster of the current connection.
     */
    public static ArrayList<String> updateRosterEntry() {
        ArrayList<String> users = new ArrayList<>();
        // With no connection the result is an empty list, not null.
        if (GlobalData.connection != null) {
            for (RosterEntry entry : GlobalData.connection.getRoster().getEntries()) {
                // parseName keeps only the part before "@": "bob@host" gives "bob".
                users.add(StringUtils.parseName(entry.getUser()));
            }
        }
        return users;
    }

    /**
     * True only when a process named like the package has foreground importance; a background or
     * cached process gives false.
     */
    public static boolean isApplicationRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which counts as not running.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The class name of the activity in front, or "" when none is known.
     */
    public static String getCurrentClassName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the top task only; its top activity's class name is the answer.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        // No reported task gives "" rather than null.
        return tasks == null || tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
    }
}
