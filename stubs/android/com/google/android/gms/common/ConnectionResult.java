// Stand-in for Google Play services' ConnectionResult. The stand-in client never fails to connect,
// and the app reads nothing from it.
package com.google.android.gms.common;

/**
 * Has no members, while Play services' ConnectionResult carries an error code and a possible
 * resolution.
 */
public class ConnectionResult {
}
