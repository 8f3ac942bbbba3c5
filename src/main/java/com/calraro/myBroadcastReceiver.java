/*
 * Handles connectivity broadcasts: when a Wi-Fi or mobile network is connecting or connected, it
 * starts a ChatConnection if the application's XMPP connection is missing or not connected. Other
 * network types, other states and broadcasts without network info only log or do nothing.
 */
package com.calraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.xmpp.ChatConnection;

public class myBroadcastReceiver extends BroadcastReceiver {
    private UILApplication uilApplication;
    private long mLastClicktime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        uilApplication = (UILApplication) context.getApplicationContext();
        // Broadcasts without this extra are ignored by the null check below.
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // CONNECTING counts as well, so a connection attempt can start before the network
                // is fully up.
                if (info.getState() == NetworkInfo.State.CONNECTING || info.getState() == NetworkInfo.State.CONNECTED) {
                    Log.d(myBroadcastReceiver.class.getSimpleName(), "Connect");
                    if(uilApplication.getXmppConnection()==null) {
                        new ChatConnection(uilApplication, context).execute();
                    }
                    else if(uilApplication.getXmppConnection()!=null && !uilApplication.getXmppConnection().isConnected()){
                        new ChatConnection(uilApplication, context).execute();
                    }
                } else {
                    Log.d(myBroadcastReceiver.class.getSimpleName(), "disconnect");
                }
            }
        }
    }
}
