/*
 * Holds the shared SharedPreferences keys, server endpoints read from system properties, presence
 * constants and file-share limits used across the app.
 */
package com.calraro.Utils;

import org.jivesoftware.smack.packet.Presence;

public class Const {
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_DISPLAYNAME = "display";
    public static final String KEY_CONTATS = "contats";
    public static final String KEY_PHONE = "phone_no";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_VERIFIED = "verified";
    public static final String IS_ALRAM_SET = "alarmset";
    // Server addresses: the system properties calraro.api.url, calraro.xmpp.host and calraro.xmpp.port point a run at
    // other servers; the XMPP host defaults to the domain of R.string.server_name.
    public static final String BASE_URL = System.getProperty("calraro.api.url", "http://203.0.113.10");
    /**
     * No default is passed here, so this is null when the property is unset.
     */
    public static final String XMPP_HOST = System.getProperty("calraro.xmpp.host");
    /**
     * A non-numeric property value makes parseInt throw during class initialisation, which fails
     * the first use of Const.
     */
    public static final int XMPP_PORT = Integer.parseInt(System.getProperty("calraro.xmpp.port", "5222"));
    public static final int UPLOADPENDING = 0;
    public static String REGID = "REGID";
    public static String STATUS = "typing...";
    public static final Presence.Mode PRESENCE_MODE_AVAILABLE = Presence.Mode.available;
    public static final Presence.Type PRESENCE_TYPE_AVAILABLE = Presence.Type.available;
    public static final String PRESENCE_ONLINE = "Online";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final int UPLOADDONE = 1;
    /**
     * 8 * 1024 * 1024 = 8,388,608 bytes. DISPLAY_MAX_FILESHARE_LIMIT is the matching label, and
     * both are non-final, so change them together.
     */
    public static int MAX_FILESHARE_LIMIT = 8 * 1024 * 1024; // 8 MB
    public static String DISPLAY_MAX_FILESHARE_LIMIT = "8 MB";
}
