/*
 * Handles each pushed cloud message on the IntentService worker thread. For ordinary data messages
 * it posts a notification only when the stored login flag is true and the "message" extra is
 * non-empty. createNotification builds that notification, adding a message category and a
 * full-screen intent on Lollipop and later, and a tap opens ContactActivity with a FromGcm extra.
 * Send-error and deleted messages do nothing.
 */
package com.calraro.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.view.ContactActivity;

public class GcmIntentService extends IntentService
{
	/**
	 * Fixed id, so each new notification replaces the one still shown instead of stacking beside
	 * it.
	 */
	private static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private static final String TAG = "GcmIntentService";
	private UILApplication uilApplication;
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		uilApplication = (UILApplication) getApplicationContext();
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// Intents without extras skip straight to completing the wakeful start.
		if (!extras.isEmpty())
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
			{

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// A missing preference reads as false, so nothing is shown until login has been
				// stored as true.
				boolean login = uilApplication.getSharedPreferences().getBoolean("login", false);
				if (login) {
					String message = intent.getExtras().getString("message");
					// isEmpty also covers a missing extra (null), so blank pushes raise no
					// notification.
					if(!TextUtils.isEmpty(message))
						mNotificationManager.notify(NOTIFICATION_ID, createNotification(this, message));
				}
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Reached on every path, including empty extras, so the wakeful start that delivered this
		// intent is completed.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}


	Notification createNotification(Context context, String content) {

		Notification.Builder builder;
		// Both branches set the same options except setCategory, which needs Lollipop. The
		// vibration pattern in milliseconds waits 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s and
		// pauses 1 s.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			builder = new Notification.Builder(GcmIntentService.this)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setContentTitle(context.getString(R.string.app_name))
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
					.setAutoCancel(true)
					.setContentText(content);
		} else
		{
			builder = new Notification.Builder(GcmIntentService.this)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setCategory(Notification.CATEGORY_MESSAGE)
					.setContentTitle(context.getString(R.string.app_name))
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
					.setAutoCancel(true)
					.setContentText(content);
		}
		Intent intent = new Intent();
		intent.putExtra("FromGcm", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, ContactActivity.class);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any existing matching pending intent
		// before this one is made.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			builder.setContentText(content)
					.setFullScreenIntent(pendingIntent, true)
					.setContentIntent(pendingIntent);
		} else
		{
			builder.setContentText(content)
					.setContentIntent(pendingIntent);
		}

		return builder.build();
	}
}
