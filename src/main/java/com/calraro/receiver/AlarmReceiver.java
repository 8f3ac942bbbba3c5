/*
 * On any broadcast it receives, starts SetFavIntentService, but only while the stored login flag
 * is true.
 */
package com.calraro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.service.SetFavIntentService;

public class AlarmReceiver extends BroadcastReceiver {
    private UILApplication uilApplication;
    @Override
    public void onReceive(Context context, Intent intent) {

        uilApplication = (UILApplication) context.getApplicationContext();

        // A missing preference counts as false, so nothing starts before login has been stored.
        boolean login = uilApplication.getSharedPreferences().getBoolean("login", false);
        if (login) {
            Intent intentservice= new Intent(context,SetFavIntentService.class);
            context.startService(intentservice);
        }
    }
}
