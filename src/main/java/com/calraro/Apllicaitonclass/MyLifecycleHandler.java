/*
 * Tracks whether any of the app's activities is visible by counting activity starts against stops,
 * and ties the XMPP presence held on UILApplication to that state. When the last started activity
 * stops, isFinish is set and unavailable presence is sent over a live connection. The next resumed
 * activity sees the flag, starts ChatConnection if the shared connection is missing or closed,
 * sends available presence if it is connected, and clears the flag.
 */
package com.calraro.Apllicaitonclass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calraro.xmpp.ChatConnection;
import com.calraro.xmpp.ChatUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * The difference started minus stopped is the number of activities currently started, e.g. 3
     * starts and 3 stops give 0; neither counter is ever reset.
     */
    private int started;
    private int stopped;
    private boolean isFinish;
    private UILApplication chatApplication;
    private Context context;

    public MyLifecycleHandler(Context context) {
        // Any Context other than the UILApplication instance fails this cast with a
        // ClassCastException.
        this.chatApplication = (UILApplication) context;
        this.context = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isFinish) {
            try {
                if (chatApplication.getXmppConnection() == null) {
                    new ChatConnection(chatApplication, context).execute();
                } else {
                    if (chatApplication.getXmppConnection() != null && !chatApplication.getXmppConnection().isConnected()) {
                        new ChatConnection(chatApplication, context).execute();
                    }
                    // Sent only if the connection reports connected at this moment; when there was
                    // no connection at all, the outer branch skips this send.
                    if (chatApplication.getXmppConnection() != null && chatApplication.getXmppConnection().isConnected()) {
                        ChatUtils.sendPresence(chatApplication, Presence.Type.available);
                    }
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            }

            Log.e("test", "==================================================================== ");
            Log.e("test", "application is being foreground: ");
            Log.e("test", "==================================================================== ");
            // Cleared even when the try block threw, so the reconnect block runs once per return
            // to the foreground.
            isFinish = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        // Switching between activities does not reach zero, because the incoming activity starts
        // before the outgoing one stops.
        if ((started - stopped) == 0) {
            try {
                isFinish = true;
                if (chatApplication.getXmppConnection() != null && chatApplication.getXmppConnection().isConnected()) {
                    ChatUtils.sendPresence(chatApplication, Presence.Type.unavailable);
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            // Activity transition to stopped state is deemed to be "leaving the
            // app entirely"
            Log.e("test", "==================================================================== ");
            Log.e("test", "application is being backgrounded: ");
            Log.e("test", "==================================================================== ");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
