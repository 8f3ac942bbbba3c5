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
		
		// The Pong copies the incoming packet's from and to unchanged and goes out on the shared
		// GlobalData connection.
		pong.setFrom(from);
		pong.setTo(to);
		
		GlobalData.connection.sendPacket(pong);
		
	}
}
}
