/*
 * Builds a new, empty Ping for each IQ it is handed; the parser is never read or advanced.
 */
package com.calraro.xmpp_reconnectapp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		Ping ping=new Ping();
		return ping;
	}

}
