// Stand-in for Google Play services' LocationSettingsStates. The app asks for it but reads nothing
// from it.
package com.google.android.gms.location;

/**
 * Empty, while Play services' version reports whether each location provider is present and
 * usable.
 */
public class LocationSettingsStates {
}
