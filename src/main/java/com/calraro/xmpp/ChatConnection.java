/*
 * Makes sure the XMPP connection held by the application object is up, logging in again from saved
 * credentials when that connection is missing or disconnected. doInBackground has three cases: no
 * connection, a connection that is not connected, and a connected one, which counts as success
 * without any network work. Login goes through ChatUtils.chatConnection with the stored username
 * lower-cased and the stored password. SASL and XMPP errors are printed and leave the result
 * false. On success, onPostExecute runs on the main thread and sends a local "reconnect"
 * broadcast.
 */
package com.calraro.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calraro.Apllicaitonclass.UILApplication;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.XMPPException;

public class ChatConnection extends AsyncTask<Void, Void, Boolean> {

    private UILApplication uilApplication;
    private Context context;

    public ChatConnection(UILApplication uilApplication, Context context) {
        this.uilApplication = uilApplication;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Starts false, so a missing username or a thrown login exception returns false and no
        // broadcast is sent.
        Boolean isConnected = false;

        if (uilApplication.getXmppConnection() == null) {
            // An empty saved username skips login, but the password is not checked, so an empty
            // password is still passed on.
            if (!TextUtils.isEmpty(uilApplication.getSharedPreferences().getString("username", ""))) {
                String username = uilApplication.getSharedPreferences().getString("username", "");
                String pass = uilApplication.getSharedPreferences().getString("password", "");
                try {
                    isConnected = ChatUtils.chatConnection(uilApplication, username.toLowerCase(), pass, false);
                } catch (SaslException e) {
                    e.printStackTrace();
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Only an existing connection that reports itself not connected leads to a fresh
            // login, through the same call as above.
            if (uilApplication.getXmppConnection() != null && !uilApplication.getXmppConnection().isConnected()) {
                if (!TextUtils.isEmpty(uilApplication.getSharedPreferences().getString("username", ""))) {
                    String username = uilApplication.getSharedPreferences().getString("username", "");
                    String pass = uilApplication.getSharedPreferences().getString("password", "");
                    try {
                        isConnected = ChatUtils.chatConnection(uilApplication, username.toLowerCase(), pass, false);
                    } catch (SaslException e) {
                        e.printStackTrace();
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An already connected session is reported as success, so the "reconnect"
                // broadcast still goes out although nothing was reconnected.
                isConnected = true;
            }
        }

        return isConnected;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {

            Intent intent = new Intent();
            intent.setAction("reconnect");
            // The local broadcast reaches only receivers registered in this app process, using the
            // context given to the constructor.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }
    }
}
