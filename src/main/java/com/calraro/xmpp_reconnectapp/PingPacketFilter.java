/*
 * Accepts only packets that are Ping instances, so a listener sees pings alone.
 */
package com.calraro.xmpp_reconnectapp;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class PingPacketFilter implements PacketFilter{
	@Override
	public boolean accept(Packet packet) {
		
		if(packet instanceof Ping)
		{
			return true;
		}
		return false;
	}

}
