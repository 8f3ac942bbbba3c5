package com.calraro.xmpp_reconnectapp;

import com.calraro.Utils.GlobalData;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class PingPacketListner implements PacketListener{

@Override
public void processPacket(Packet packet) {
	
	if(packet!=null)
	{
		Pong pong=new Pong();
		String from=packet.getFrom();
		String to=packet.getTo();
		
		// The Pong goes back to the ping's sender under the ping's id, on the shared GlobalData
		// connection.
		pong.setFrom(to);
		pong.setTo(from);
		pong.setPacketID(packet.getPacketID());
		
		GlobalData.connection.sendPacket(pong);
		
	}
}
}
