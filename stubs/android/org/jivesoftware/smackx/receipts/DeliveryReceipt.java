// Part of the stand-in for Smack's XEP-0184 message delivery receipts (absent from smackx 3.2.1):
// the <received xmlns='urn:xmpp:receipts' id='...'/> extension naming the delivered message.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Holds the delivered message's id and takes its namespace from DeliveryReceiptManager.NAMESPACE.
 */
public class DeliveryReceipt implements PacketExtension {
    public static final String ELEMENT = "received";

    private final String id;

    public DeliveryReceipt(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return DeliveryReceiptManager.NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<" + ELEMENT + " xmlns='" + DeliveryReceiptManager.NAMESPACE + "' id='" + id + "'/>";
    }
}
