/*
 * Holds the names of the app's custom C2D message and maps-receive permissions.
 */
package com.calraro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calraro.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.calraro.permission.MAPS_RECEIVE";
    }
}
