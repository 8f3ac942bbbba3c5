/*
 * Answers a ping. The constructor fixes the type at RESULT, and the null child element means
 * nothing is nested inside the IQ.
 */
package com.calraro.xmpp_reconnectapp;

import org.jivesoftware.smack.packet.IQ;

/**
 * The answer to a Ping: a result IQ with no child element.
 */
public class Pong extends IQ {

    public Pong() {
        setType(IQ.Type.RESULT);
    }

    @Override
    public String getChildElementXML() {
        return null;
    }
}
