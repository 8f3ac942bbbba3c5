// Stand-in for Smack's XEP-0184 DeliveryReceiptManager (absent from smackx 3.2.1), built on
// Smack 3.2.1's packet listeners and extension providers. Outgoing messages can ask for a receipt;
// incoming requests are answered when auto receipts are on; incoming receipts reach the listeners.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Initializing the class registers one parser for both elements with Smack's ProviderManager, so a
 * getInstanceFor or addDeliveryReceiptRequest call must come before stanzas carrying them arrive.
 * Each connection gets one manager, kept in a WeakHashMap, and two packet listeners. One listener
 * hands the from, to and id of every incoming receipt to the registered listeners. The other
 * answers a request on a message with a receipt carrying that message's packet id, but only once
 * enableAutoReceipts has run.
 */
public class DeliveryReceiptManager {
    public static final String NAMESPACE = "urn:xmpp:receipts";

    public interface ReceiptReceivedListener {
        void onReceiptReceived(String fromJid, String toJid, String receiptId);
    }

    private static final Map<Connection, DeliveryReceiptManager> instances = new WeakHashMap<>();

    static {
        // Without providers, incoming <received/> would lose its id attribute.
        PacketExtensionProvider provider = new PacketExtensionProvider() {
            @Override
            public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
                String element = parser.getName();
                String id = parser.getAttributeValue("", "id");
                // Leave the parser on this element's end tag.
                while (parser.next() != XmlPullParser.END_TAG || !element.equals(parser.getName())) {
                }
                return DeliveryReceipt.ELEMENT.equals(element) ? new DeliveryReceipt(id)
                        : new DeliveryReceiptRequest();
            }
        };
        ProviderManager.getInstance().addExtensionProvider(DeliveryReceipt.ELEMENT, NAMESPACE, provider);
        ProviderManager.getInstance().addExtensionProvider(DeliveryReceiptRequest.ELEMENT, NAMESPACE, provider);
    }

    private final Connection connection;
    private final List<ReceiptReceivedListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean autoReceipts;

    private DeliveryReceiptManager(Connection connection) {
        this.connection = connection;
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                DeliveryReceipt receipt = (DeliveryReceipt) packet.getExtension(DeliveryReceipt.ELEMENT, NAMESPACE);
                for (ReceiptReceivedListener listener : listeners) {
                    listener.onReceiptReceived(packet.getFrom(), packet.getTo(), receipt.getId());
                }
            }
        }, new PacketExtensionFilter(DeliveryReceipt.ELEMENT, NAMESPACE));
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (autoReceipts && packet instanceof Message) {
                    sendReceipt((Message) packet);
                }
            }
        }, new PacketExtensionFilter(DeliveryReceiptRequest.ELEMENT, NAMESPACE));
    }

    public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
        DeliveryReceiptManager manager = instances.get(connection);
        if (manager == null) {
            manager = new DeliveryReceiptManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    /** Asks the receiver of the message for a delivery receipt. */
    public static void addDeliveryReceiptRequest(Message message) {
        message.addExtension(new DeliveryReceiptRequest());
    }

    /** From now on every incoming message asking for a receipt is answered. */
    public void enableAutoReceipts() {
        autoReceipts = true;
    }

    public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
        listeners.add(listener);
    }

    /** Tells the sender, in the same conversation thread, that the message arrived. */
    private void sendReceipt(Message message) {
        Message receipt = new Message(message.getFrom(), message.getType());
        receipt.setThread(message.getThread());
        receipt.addExtension(new DeliveryReceipt(message.getPacketID()));
        connection.sendPacket(receipt);
    }
}
