/*
 * Holds Smack listener objects that, once registered on a connection, turn incoming XMPP traffic
 * into local broadcasts, database rows and sounds. The main path is packetOneToOneListener. It
 * drops a repeated packet ID, splits the body into a type and a text, and resolves the sender. It
 * then updates the recent-chat table, may play a sound, stores the message in private chat history
 * and broadcasts it as "private_chat". chatManagerListener attaches a listener to each chat that
 * writes typing state into Const.STATUS and broadcasts it, and the roster listener broadcasts
 * presence changes. Several other listeners only log or are empty. Two private DOM parsers read
 * attributes out of IQ and receipt XML.
 */
package com.calraro.xmpp;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Const;
import com.calraro.Utils.WriteLog;
import com.calraro.common.SoundManager;
import com.calraro.model.FavoriteModel;
import com.calraro.model.IQModel;
import com.calraro.model.MessageReceiptModel;
import com.calraro.model.PrivateChatModel;
import com.calraro.model.RecentModel;
import com.calraro.view.ChatActivity;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmppUtils {
    private static final String TAG = "XmppUtils";
    /**
     * ID of the last private message handled, static and so shared by every XmppUtils instance. A
     * packet whose ID equals it, compared without case, is dropped as a repeat. Only the latest ID
     * is remembered.
     */
    private static String packetid = "";
    private static String msgdeliverpacketid =
            "";
    private static long lastDeliverMessageSound = 0;
    private static long lastReceiveMessageSound =
            0;
    private static long lastInappMessageSound = 0;
    private String[] arrFromName, arrToName;
    private Context context;
    private UILApplication application;
    private Message message;
    private String strFromName, strToName;
    private String strMessageBody;
    private boolean isTyping = false;
    private String receivedMessage = "";
    /**
     * elapsedRealtime of the last message received while the app was running, used to limit
     * message sounds. Starting at 0 lets the first message sound.
     */
    private long mLastClickTime = 0;
    /**
     * Presence changes are broadcast as "filter_user_presence" with the sender's Jabber ID from
     * ChatUtils.getJabberId. Roster updates and deletions are only logged.
     */
    public RosterListener rosterListener = new RosterListener() {
        @Override
        public void presenceChanged(Presence presence) {
            WriteLog.E(TAG, "Roster Presence Changed : " + presence.toXML());
            Intent intent = new Intent("filter_user_presence");
            intent.putExtra("presence_from", ChatUtils.getJabberId(presence.getFrom()));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }

        @Override
        public void entriesUpdated(Collection<String> arg0) {
            WriteLog.E(TAG, " ***** entryUpdated Collection : " + arg0.toString());
        }

        @Override
        public void entriesDeleted(Collection<String> arg0) {
            WriteLog.E(TAG, " ----- entryDeleted Collection : " + arg0.toString());
        }

        @Override
        public void entriesAdded(Collection<String> arg0) {
            try {
                // New roster entries cause an available presence to be sent through
                // ChatUtils.sendPresence. A failure is printed, and the entry is still logged
                // after it.
                ChatUtils.sendPresence(application,
                        Presence.Type.available);
            } catch (XMPPException e) {
                e.printStackTrace();
            }

            WriteLog.E(TAG, " +++++ entryAdded Collection : " + arg0.toString());
        }
    };
    /**
     * Every callback is empty, so registering this listener changes nothing on reconnection or
     * closure.
     */
    public ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {

        }

        @Override
        public void reconnectingIn(int seconds) {

        }

        @Override
        public void connectionClosedOnError(Exception err) {

        }

        @Override
        public void connectionClosed() {

        }
    };
    /**
     * Only logs. stateChanged maps each ChatState to a log line, and processMessage logs "is
     * typing" for any message, whether or not it is a typing notice.
     */
    public ChatStateListener chatStateListener = new ChatStateListener() {
        @Override
        public void stateChanged(Chat arg0, ChatState arg1) {
            if (ChatState.active.equals(arg1)) {
                Log.e(TAG, "State Changed is ACTIVE");
            } else if (ChatState.inactive.equals(arg1)) {
                Log.e(TAG, "State Changed is INACTIVE");
            } else if (ChatState.composing.equals(arg1)) {
                Log.e(TAG, "State Changed is COMPOSING");
            } else if (ChatState.paused.equals(arg1)) {
                Log.e(TAG, "State Changed is PAUSED");
            } else if (ChatState.gone.equals(arg1)) {
                Log.e(TAG, "State Changed is GONE");
            } else {
                Log.e(TAG, "Else Part....");
            }

        }

        @Override
        public void processMessage(Chat arg0, Message arg1) {

            Log.v(TAG, "Chat State : " + arg0.getParticipant() + " is typing...");
        }
    };
    /**
     * Parses the packet with getIQModel and logs its type, its subscription and the roster
     * presence type. Nothing is stored or broadcast.
     */
    public PacketListener singleChatRequestListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            XMPPConnection connection = application.getXmppConnection();
            WriteLog.E(TAG, "Received Single Chat Request : " + packet.toXML());

            IQModel iqModel = getIQModel(packet.toXML());
            WriteLog.E(TAG, "IQ Type : " + iqModel.getType());
            WriteLog.E(TAG, "IQ Subscription : " + iqModel.getSubscription());
            // The roster lookup uses the jid attribute of the packet's item element, which
            // getIQModel stores as "from", not the IQ's own sender.
            WriteLog.E(TAG, "Type : " + connection.getRoster().getPresence(iqModel.getFrom()).getType().name());

        }
    };
    /**
     * Every notification callback is empty.
     */
    public MessageEventNotificationListener messageEventNotificationListener = new MessageEventNotificationListener() {
        @Override
        public void deliveredNotification(String arg0, String arg1) {

        }

        @Override
        public void displayedNotification(String arg0, String arg1) {

        }

        @Override
        public void composingNotification(String arg0, String arg1) {

        }

        @Override
        public void offlineNotification(String arg0, String arg1) {

        }

        @Override
        public void cancelledNotification(String arg0, String arg1) {

        }
    };

    //Private Chat
    public PacketListener packetOneToOneListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {

            WriteLog.E(TAG, "Reading packet (Single Chat) : " + packet.toXML());

            // The cast happens before the repeat check and assumes every packet given to this
            // listener is a Message.
            message = (Message) packet;

            // Example: the first packet with ID "a1" passes and is stored, and a second "a1" or
            // "A1" returns here. A packet with no ID passes and leaves the stored ID unchanged.
            if(packet.getPacketID()==null || !packetid.equalsIgnoreCase(packet.getPacketID())){
                if(packet.getPacketID()!=null) {
                    packetid = packet.getPacketID();
                }
            }else {
                return;
            }

            String chatMessage = null;
            String chattype = null;
            try {
                String chatbody = message.getBody();
                // The body is expected as "type#&#message". For example, "text#&#hi" gives type
                // "text" and message "hi". Without a separator, or with nothing after it, index 1
                // throws. The exception is caught, chatMessage stays null, and the method returns
                // below. The text is stored as it arrives: the sending app has escaped it already.
                chatMessage = chatbody.split("#&#")[1];
                chattype=chatbody.split("#&#")[0];
                WriteLog.V(TAG, "MSG : "+chatMessage);
            }catch (Exception e){
                e.printStackTrace();
            }

            // A null or empty text ends handling before any database write, sound or broadcast.
            if(TextUtils.isEmpty(chatMessage)){
                return;
            }

            // The server name from resources plus the "/Smack" or "/Calraro" resource is stripped.
            // The result is the key used for the user and recent-chat lookups.
            String user = message.getFrom().replace(context.getString(R.string.server_name) + "/Smack", "");
            // Only these two resources are removed, so a sender with any other resource keeps it
            // in the lookup key.
            user = user.replace(context.getString(R.string.server_name) + "/Calraro", "");

            // getUser gives the saved contact or null. For null, the bare key serves as both
            // username and shown name.
            FavoriteModel favoriteModel = application.getDatabaseHelper().getUser(user);

            RecentModel recentModel = new RecentModel();

            if (favoriteModel != null) {
                recentModel.setUsername(favoriteModel.getUsername());
                // The shown name comes from getContactName and falls back to the username when it
                // is empty.
                String DisplayName=application.getDatabaseHelper().getContactName(favoriteModel.getUsername());

                if (TextUtils.isEmpty(DisplayName)) {
                    recentModel.setName(favoriteModel.getUsername());
                } else {
                    recentModel.setName(DisplayName);
                }
                recentModel.setImage(favoriteModel.getImage());
                recentModel.setStatus(favoriteModel.getStatus());
                recentModel.setMessage(chatMessage);
                recentModel.setMessagetype(chattype);
                // getUserImage's result replaces the contact's own image set a few lines above.
                recentModel.setImage(application.getDatabaseHelper().getUserImage(user));
            } else {
                recentModel.setUsername(user);
                recentModel.setName(user);
                recentModel.setMessage(chatMessage);
                recentModel.setMessagetype(chattype);

                recentModel.setImage(application.getDatabaseHelper().getUserImage(user));
            }

            // The recent-chat time is epoch milliseconds kept as a string, unlike the formatted
            // times used for the history row below.
            String formattedDate = String.valueOf(System.currentTimeMillis());
            recentModel.setDatetime(formattedDate);

            // A result of zero or less from getRecentUserInfo means no recent row for this user
            // yet, so one is inserted. Otherwise the existing row gets the new text, type and
            // time.
            if (application.getDatabaseHelper().getRecentUserInfo(recentModel.getUsername()) <= 0) {

                application.getDatabaseHelper().insertRecentTable(recentModel);

            } else {
                application.getDatabaseHelper().updateRecentDateTime(
                        recentModel.getUsername(), chatMessage,chattype, formattedDate);
            }

            // The timer is updated for every message while the app runs, even when no sound plays.
            // Example: messages at elapsed times 10000, 11500 and 13000. The first sounds (10000 -
            // 0 > 2000). The second and third are each only 1500 after the one before, so both
            // stay quiet.
            if (ChatUtils.isApplicationRunning(context)) {
                // Play a sound only if the previous one was more than two seconds ago.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 2000) {

                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                    // Both checks together only allow normal ringer mode, so silent and vibrate
                    // modes give no sound.
                    if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT && am.getRingerMode()
                            == AudioManager.RINGER_MODE_NORMAL) {
                        String ActiveActivityName = ChatUtils.getCurrentClassName(context);

                        // Inside ChatActivity the received-message sound plays; on any other
                        // screen of the app the in-app sound plays.
                        if (ActiveActivityName.equalsIgnoreCase(ChatActivity.class.getName())) {
                            SoundManager.playSound(SoundManager.SOUND_RECEIVED_MESSAGE, 1.0f);
                        } else {
                            SoundManager.playSound(SoundManager.SOUND_IN_APP_MESSAGE, 1.0f);
                        }
                    }
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }

            // "Sender" here is the packet's to address (this user) and "receiver" its from address
            // (the remote peer). Both names strip only the "/Smack" resource.
            String senderJabberId = message.getTo();
            String receiverJabberId = message.getFrom();

            String senderName = senderJabberId.replace(context.getString(R.string.server_name) + "/Smack", "");
            String receiverName = receiverJabberId.replace(context.getString(R.string.server_name) + "/Smack", "");

            WriteLog.V(TAG, "BODY 2 : " + message.getBody());

            // Two formats of the same moment. The compact one is parsed by ChatUtils.getChatTime
            // with inFormat, and the dashed one is passed on to the history insert.
            String chatReceivedTime = ChatUtils.convertCurrentTime("yyyyMMdd'T'HH:mm:ss");
            String defaultchatReceivedTime = ChatUtils.convertCurrentTime("yyyy-MM-dd HH:mm:ss");
            // Its pattern must match the one given to convertCurrentTime above, or getChatTime
            // cannot parse chatReceivedTime.
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.getDefault());

            PrivateChatModel privateChatModel = new PrivateChatModel();
            privateChatModel.setSenderJabberId(senderJabberId);
            privateChatModel.setSenderName(senderName);
            privateChatModel.setReceiverJabberId(receiverJabberId);
            privateChatModel.setReceiverName(receiverName);
            privateChatModel.setChatMessage(chatMessage);
            privateChatModel.setChattype(chattype);
            privateChatModel.setChatReceivedTime(ChatUtils.getChatTime(context, chatReceivedTime, inFormat));
            // Incoming messages are stored as unread (is_read 1) and received.
            privateChatModel.setRead(1);
            privateChatModel.setMessageReceived(1);
            // The packet ID is kept as the status ID, the same value passed to the history insert
            // below.
            privateChatModel.setStatusId(message.getPacketID());

            // The history insert takes the remote address and name before the local ones, the
            // reverse of the model's sender and receiver fields.
            application.getDatabaseHelper().insertPrivateChatHistory(
                    receiverJabberId,
                    senderJabberId,
                    receiverName,
                    senderName,
                    chatMessage,
                    1,
                    1,
                    ChatUtils.getChatTime(context, chatReceivedTime, inFormat),
                    message.getPacketID(),
                    "send",defaultchatReceivedTime,chattype,"","");

            // Broadcast the received message
            Intent intent = new Intent();
            intent.setAction("private_chat");
            // putExtra accepts the model only as a Serializable or Parcelable, so PrivateChatModel
            // must be one of those.
            intent.putExtra("chat_message", privateChatModel);
            // "jid" is the full from address, resource included, not the stripped name.
            intent.putExtra("jid", receiverJabberId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    };
    public ChatManagerListener chatManagerListener = new ChatManagerListener() {

        @Override
        public void chatCreated(Chat arg0, boolean arg1) {

            // A new listener is added to each chat Smack reports. Its processMessage runs for
            // every message in that chat, ordinary bodies included, not only state notices.
            arg0.addMessageListener(new ChatStateListener() {

                @Override
                public void processMessage(Chat arg0, Message arg1) {

                    Log.e(TAG, arg0.getParticipant() + " is typing..." + arg1.toXML());
                    Log.e(TAG, arg0.getParticipant() + " is typing..." + arg1.getBody());

                    MessageReceiptModel messageReceiptModel = getMessageReceiptModel(arg1.toXML());
                    WriteLog.E(TAG, "Packet Id 2 : " + messageReceiptModel.getId());
                    WriteLog.E(TAG, "Packet Xmlns : " + messageReceiptModel.getXmlns());

                    // The test looks at the whole XML, so a body containing "paused" or
                    // "composing" also sets the status, and "paused" wins when both appear.
                    // Const.STATUS is shared and becomes empty for any other message. Example: a
                    // message carrying a composing element sets "typing...".
                    if (arg1.toXML().contains("paused")) {
                        Const.STATUS = "paused";
                    } else if (arg1.toXML().contains("composing")) {
                        Const.STATUS = "typing...";
                    } else {
                        Const.STATUS = "";
                    }

                    WriteLog.V(TAG, "Message Receipt Id : " + messageReceiptModel.getId());

                    Intent intent = new Intent();
                    // Only non-receipt messages get the "filter_COMPOSING_MESSAGE" action and the
                    // sender's bare Jabber ID. For a receipt, the intent is sent with no action
                    // set.
                    if (!messageReceiptModel.getXmlns().equalsIgnoreCase("urn:xmpp:receipts")) {
                        intent.setAction("filter_COMPOSING_MESSAGE");
                        intent.putExtra("RECEVER_JABBER_ID", ChatUtils.getJabberId(arg1.getFrom()));
                    }

                    WriteLog.E(TAG, "Get Action : " + intent.getAction());
                    intent.putExtra("status", Const.STATUS);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                @Override
                public void stateChanged(Chat arg0, ChatState arg1) {

                    Log.v(TAG, "Status has been changed. : " + arg0.getParticipant());
                    Log.v(TAG, "ChatStatus has been changed. : " + arg1.name());

                }
            });
        }
    };
    /**
     * Only logs the declined invitation. Unlike the other listeners, this field is
     * package-private.
     */
    InvitationRejectionListener invitationRejectionListener = new InvitationRejectionListener() {

        @Override
        public void invitationDeclined(String invitee, String reason) {
            Log.e(TAG, "*************************************** Invitation Decline ******************************************");
            Log.e(TAG, "Invitee : " + invitee);
            Log.e(TAG, "Reason : " + reason);
        }
    };
    /**
     * Only logs the invitation details and the "room_id" property. The room is not joined.
     */
    public InvitationListener invitationListener = new InvitationListener() {

        @Override
        public void invitationReceived(Connection connection, String room, String inviter, String reason,

                                       String password, Message message) {

            Log.v(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> invitationReceived <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

            Log.d(TAG, "User Name : " + connection.getUser());
            Log.d(TAG, "Room Name : " + room);
            Log.d(TAG, "From User : " + inviter);
            Log.d(TAG, "Reason : " + reason);
            Log.d(TAG, "Unknown : " + password);
            Log.d(TAG, "Message/Body : " + message.getBody());
            Log.d(TAG, "Message property : " + message.getProperty("room_id"));

        }

    };

    /**
     * The application context is cast to UILApplication, so any other Application class throws
     * ClassCastException here. The given context is kept for broadcasts, resources and system
     * services.
     */
    public XmppUtils(Context applicationContext) {
        context = applicationContext;
        application = ((UILApplication) applicationContext.getApplicationContext());
    }

    /**
     * Builds a new DOM parser on each call. From each iq element it keeps "to" and "type". From
     * each item element it keeps jid (as "from"), name, subscription and ask. Repeated elements
     * overwrite earlier values, so the last one wins. A parse error is printed, and the model is
     * returned as far as it was filled.
     */
    private final IQModel getIQModel(String xml) {
        IQModel iqModel = new IQModel();
        try {
            StringReader sr = new StringReader(xml);
            InputSource is = new InputSource(sr);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nodeListIQ = doc.getElementsByTagName("iq");
            NodeList nodeListItem = doc.getElementsByTagName("item");
            NamedNodeMap namedNodeMap;
            if (nodeListIQ != null) {
                for (int i = 0; i < nodeListIQ.getLength(); i++) {
                    namedNodeMap = nodeListIQ.item(i).getAttributes();

                    for (int k = 0; k < namedNodeMap.getLength(); k++) {
                        String nodeMap = namedNodeMap.item(k).getNodeName();
                        // Reads the value by looking the attribute up again by its own name, which
                        // gives the same node as item(k).
                        String nodeMapValue = namedNodeMap.getNamedItem(nodeMap).getTextContent();
                        if (nodeMap.equals("to")) {
                            iqModel.setTo(nodeMapValue);
                        } else if (nodeMap.equals("type")) {
                            iqModel.setType(nodeMapValue);
                        }
                    }
                }
            }
            if (nodeListItem != null) {
                for (int i = 0; i < nodeListItem.getLength(); i++) {
                    namedNodeMap = nodeListItem.item(i).getAttributes();

                    for (int k = 0; k < namedNodeMap.getLength(); k++) {
                        String nodeMap = namedNodeMap.item(k).getNodeName();
                        String nodeMapValue = namedNodeMap.getNamedItem(nodeMap).getTextContent();
                        if (nodeMap.equals("jid")) {
                            iqModel.setFrom(nodeMapValue);
                        } else if (nodeMap.equals("name")) {
                            iqModel.setName(nodeMapValue);
                        } else if (nodeMap.equals("subscription")) {
                            iqModel.setSubscription(nodeMapValue);
                        } else if (nodeMap.equals("ask")) {
                            iqModel.setAsk(nodeMapValue);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iqModel;
    }

    /**
     * Same pattern as getIQModel, but for "received" elements, keeping their id and xmlns. A
     * default DocumentBuilderFactory is not namespace-aware, so xmlns is read as an ordinary
     * attribute.
     */
    private final MessageReceiptModel getMessageReceiptModel(String xml) {
        MessageReceiptModel receiptModel = new MessageReceiptModel();
        try {
            StringReader sr = new StringReader(xml);
            InputSource is = new InputSource(sr);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            // A message without a "received" element leaves id and xmlns unset in the returned
            // model.
            NodeList nodeListItem = doc.getElementsByTagName("received");
            NamedNodeMap namedNodeMap;
            if (nodeListItem != null) {
                for (int i = 0; i < nodeListItem.getLength(); i++) {
                    namedNodeMap = nodeListItem.item(i).getAttributes();

                    for (int k = 0; k < namedNodeMap.getLength(); k++) {
                        String nodeMap = namedNodeMap.item(k).getNodeName();
                        String nodeMapValue = namedNodeMap.getNamedItem(nodeMap).getTextContent();
                        if (nodeMap.equals("id")) {
                            receiptModel.setId(nodeMapValue);
                        } else if (nodeMap.equals("xmlns")) {
                            receiptModel.setXmlns(nodeMapValue);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return receiptModel;
    }
}
