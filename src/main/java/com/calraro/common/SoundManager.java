/*
 * Keeps the app's sounds in static state. initSounds stores the context and makes a SoundPool with
 * three streams; loadSounds loads three raw resources and records each returned sample id under
 * its SOUND_ constant; playSound maps a constant back to its sample id. SoundPool loads
 * asynchronously, so a sound played right after loadSounds may not be ready yet.
 */
package com.calraro.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.calraro.R;

/**
 * Short app sounds played from one SoundPool. initSounds and loadSounds must run (the
 * application does so in onCreate) before playSound.
 */
public class SoundManager {

    /**
     * These are keys into soundIds, not SoundPool sample ids.
     */
    public static final int SOUND_SEND_MESSAGE = 1;
    public static final int SOUND_RECEIVED_MESSAGE = 2;
    public static final int SOUND_IN_APP_MESSAGE = 3;

    private static SoundManager instance;
    private static Context context;
    private static SoundPool soundPool;
    /**
     * Maps each SOUND_ constant to its SoundPool sample id.
     */
    private static final SparseIntArray soundIds = new SparseIntArray();

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static void initSounds(Context appContext) {
        context = appContext;
        // The pre-Lollipop constructor, since the app still runs on API 15.
        soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
    }

    /**
     * Calling this again loads the files again and overwrites the stored ids with the new ones.
     */
    public static void loadSounds() {
        soundIds.put(SOUND_SEND_MESSAGE, soundPool.load(context, R.raw.send_message, 1));
        soundIds.put(SOUND_RECEIVED_MESSAGE, soundPool.load(context, R.raw.received_message, 1));
        soundIds.put(SOUND_IN_APP_MESSAGE, soundPool.load(context, R.raw.in_app_message, 1));
    }

    /**
     * Plays sound once at volume (0 to 1) on both channels.
     */
    public static void playSound(int sound, float volume) {
        // A constant with no entry gives sample id 0 from SparseIntArray.get. Priority 1 and loop
        // 0 play the sound once, and rate 1f is normal speed.
        soundPool.play(soundIds.get(sound), volume, volume, 1, 0, 1f);
    }
}
