// Part of the stand-in for Smack's XEP-0184 message delivery receipts (absent from smackx 3.2.1):
// the <request xmlns='urn:xmpp:receipts'/> extension asking for a receipt.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Carries no data; the manager's shared parser returns one for any element not named received.
 */
public class DeliveryReceiptRequest implements PacketExtension {
    public static final String ELEMENT = "request";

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
        return "<" + ELEMENT + " xmlns='" + DeliveryReceiptManager.NAMESPACE + "'/>";
    }
}
