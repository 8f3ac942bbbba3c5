/*
 * Builds the XMPP ping request: an IQ whose child element is an empty ping in urn:xmpp:ping.
 */
package com.calraro.xmpp_reconnectapp;

import org.jivesoftware.smack.packet.IQ;

/**
 * An XMPP ping (XEP-0199) IQ, as made by PingProvider for urn:xmpp:ping.
 */
public class Ping extends IQ {

    @Override
    public String getChildElementXML() {
        return "<ping xmlns='urn:xmpp:ping'/>";
    }
}
