/*
 * Replaces LocalBroadcastManager.getInstance so that each test's Application gets its own manager,
 * built through the class's private constructor the first time it is asked for in that test.
 */
package com.calraro;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each test is a fresh process to the app: the support library's LocalBroadcastManager is one per application, so a
 * test starts without the receivers and pending broadcasts of an earlier test's activities.
 */
@Implements(LocalBroadcastManager.class)
public class ShadowLocalBroadcastManager {
    private static Context application;
    private static LocalBroadcastManager instance;

    @Implementation
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // This compares by identity. A new Application in a test makes the first call build a
        // fresh manager, and later calls in the same test return that one.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            // The constructor is not public, so it is called by reflection with the current
            // Application as its context.
            instance = ReflectionHelpers.callConstructor(LocalBroadcastManager.class,
                    ClassParameter.from(Context.class, application));
        }
        return instance;
    }
}
