/*
 * Holds an XMPP connection, roster and contact list in static fields shared across the process,
 * plus request codes for image pick, capture and crop results.
 */
package com.calraro.Utils;

import com.calraro.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;

public class GlobalData {
    public static XMPPConnection connection;
    public static List<ContactBean> contact_list = new ArrayList<>();
    public static Roster roster;
    public static final int ACTION_REQUEST_CROP = 2;
    public static final int PICK_IMAGE = 1001;
    public static final int CAPTURE_IMAGE = 1002;
}
