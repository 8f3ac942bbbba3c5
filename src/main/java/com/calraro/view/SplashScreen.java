/*
 * Launch screen that prepares background work and then sends the user on to the right screen. On
 * creation it starts the favourites and contact-change services for logged-in users, runs
 * SimpleInit, registers for GCM when no registration id is stored, and schedules a daily alarm
 * once. It then picks one of three paths: with a stored password and a connection, LoadData
 * connects to chat and navigates only if that succeeds; with a stored password but no connection,
 * OfflineCountDownTimer navigates after a delay; with no password, MyCountDownTimer sends the user
 * to sign-up or login. The paths share the "login", "verified", "password" and "alarmset"
 * preference flags.
 */
package com.calraro.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Const;
import com.calraro.Utils.Utils;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.receiver.AlarmReceiver;
import com.calraro.service.ContactChangeService;
import com.calraro.service.SetFavIntentService;
import com.calraro.sync.SimpleInit;
import com.calraro.xmpp.ChatUtils;

import java.io.IOException;
import java.util.Calendar;

public class SplashScreen extends Activity {

    /**
     * Written by LoadData.doInBackground on the worker thread and read in onPostExecute on the
     * main thread; it stays false if chatConnection throws.
     */
    private boolean is_login_success = false;
    private UILApplication uilApplication;
    private PendingIntent alarmIntent;
    private AlarmManager alarmMgr;
    /*Declaring MyCountDownTimer Class Object*/
    private MyCountDownTimer mc;
    private OfflineCountDownTimer offlineTimer;
    private GoogleCloudMessaging googleCloudMessaging;
    /**
     * Filled in by registerInBackground, which also saves it under Const.REGID so later launches
     * skip registration.
     */
    private String regId = "";
    // Sync interval constants
    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 60L;
    /**
     * Used as both the total length and the tick interval of the splash timers, so each timer
     * reaches onFinish about 2000 ms (two seconds) after start().
     */
    public static final long SYNC_INTERVAL = 2000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        // This cast requires the manifest's application class to be UILApplication; every
        // preference read in this activity goes through it.
        uilApplication = (UILApplication) getApplicationContext();
        // setStatusBarColor exists from API 21, and it only takes effect with system bar
        // backgrounds drawn and translucent status cleared, hence the flag changes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        Utils.backupDatabase(this);

        // These services start only for users whose "login" flag is already true; first-time users
        // skip them.
        if (uilApplication.getSharedPreferences().getBoolean("login", false)) {
            Intent intent = new Intent(this, SetFavIntentService.class);
            startService(intent);

            Intent intent1 = new Intent(this, ContactChangeService.class);
            startService(intent1);
        }
        SimpleInit init = new SimpleInit(this);
        init.execute();
        // A missing key and a stored empty string both count as unregistered here.
        if (TextUtils.isEmpty(uilApplication.getSharedPreferences().getString(Const.REGID, ""))) {
            registerInBackground();
        }
        // The "alarmset" flag stops the repeating alarm from being scheduled again on every
        // launch; commit() writes it synchronously before routing continues.
        if (!uilApplication.getSharedPreferences().getBoolean("alarmset", false)) {
            setAlarmForSetFav();
            SharedPreferences.Editor edit = uilApplication.getSharedPreferences().edit();
            edit.putBoolean("alarmset", true);
            edit.commit();
        }

        // Choosing by password means any stored password, even one never confirmed on this launch,
        // takes the logged-in path.
        if (!uilApplication.getSharedPreferences().getString("password", "").equalsIgnoreCase("")) {
            if (NetworkConnectionHelper.isConnectingToInternet(SplashScreen.this)) {
                new LoadData().execute();
            } else {
                // The offline path skips the chat connection entirely and navigates as if login
                // had succeeded.
                offlineTimer = new OfflineCountDownTimer(SYNC_INTERVAL, SYNC_INTERVAL);
                offlineTimer.start();
            }
        } else {
            mc = new MyCountDownTimer(SYNC_INTERVAL, SYNC_INTERVAL);
            mc.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending onFinish from starting another activity after this one
        // is gone.
        if (mc != null) {
            mc.cancel();
        }
        if (offlineTimer != null) {
            offlineTimer.cancel();
        }
    }

    private void registerInBackground() {
        // GCM register() blocks on the network, so it runs off the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The instance is created lazily and kept in the field for reuse.
                    if (googleCloudMessaging == null) {
                        googleCloudMessaging = GoogleCloudMessaging
                                .getInstance(SplashScreen.this);
                    }
                    regId = googleCloudMessaging.register("YOUR_GCM_SENDER_ID");
                    Log.e(SplashScreen.class.getSimpleName(), "GCM registration completed");
                    SharedPreferences.Editor edit = uilApplication.getSharedPreferences()
                            .edit();
                    edit.putString(Const.REGID, regId);
                    edit.commit();
                } catch (IOException ex) {
                    Utils.writeException(ex.getMessage(), SplashScreen.this);
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    private void setAlarmForSetFav() {
        alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // The date and the current seconds stay; only hour and minute change. Launched at
        // 08:15:30, the first trigger is 23:50:30 that day. Launched after 23:50, the trigger time
        // is already past, and AlarmManager fires such an alarm right away.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 50);

        // RTC_WAKEUP wakes the device at the wall-clock time, and the alarm then repeats every 24
        // hours.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY
                , alarmIntent);
    }

    /**
     * Logs in to chat with the stored username and password on a worker thread, then navigates or
     * shows an error on the main thread.
     */
    class LoadData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            try {
                is_login_success = ChatUtils.chatConnection(SplashScreen.this,
                        uilApplication.getSharedPreferences().getString("username", ""),
                        uilApplication.getSharedPreferences().getString("password", ""), true);

            } catch (Exception e) {
                Utils.writeException(e.getMessage(), SplashScreen.this);
                e.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // On success the "login" flag chooses the target, the same way as
            // OfflineCountDownTimer. On failure an alert is shown and the user stays on the splash
            // screen.
            if (is_login_success) {
                if (uilApplication.getSharedPreferences().getBoolean("login", false)) {
                    Intent i = new Intent(SplashScreen.this, ContactActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(SplashScreen.this, ContactListActivity.class);
                    startActivity(i);
                }
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                // Finishing takes the splash off the back stack, so Back will not return to it.
                finish();
            } else {
                Utils.showAlertDialog("" + getString(R.string.app_name), ""
                        + getString(R.string.service_fail), SplashScreen.this);
            }
        }
    }

    /*
     * CountDownTimer Class
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // A verified user goes to the username/password screen. Anyone else starts at
            // phone-number entry.
            if (uilApplication.getSharedPreferences().getBoolean("verified", false)) {
                Intent i = new Intent(SplashScreen.this, ActivityUserNamePassword.class);
                startActivity(i);
            } else {
                Intent i = new Intent(SplashScreen.this, ActivityEnterPhoneNumber.class);
                startActivity(i);
            }
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished    The amount of time until finished.
        }
    }

    public class OfflineCountDownTimer extends CountDownTimer {
        public OfflineCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            if (uilApplication.getSharedPreferences().getBoolean("login", false)) {
                Intent i = new Intent(SplashScreen.this, ContactActivity.class);
                startActivity(i);
            } else {
                Intent i = new Intent(SplashScreen.this, ContactListActivity.class);
                startActivity(i);
            }
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished    The amount of time until finished.
        }
    }
}
