/*
 * Provides static helpers used across the app. They hide the keyboard, format timestamps, read an
 * XMPP contact's idle time, show a one-button alert, read a Retrofit response body and downscale
 * an image to PNG. Others create timestamp-named image files, append exception text to a log file,
 * read a device id and copy the database file. Most catch and print their own exceptions and
 * return an empty or partial result instead of throwing.
 */
package com.calraro.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodManager;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.LastActivity;

import retrofit.client.Response;

public class Utils {

    /**
     * Shared formatter instances created once when the class loads, using the default locale.
     */
    public static final SimpleDateFormat FORMAT_ONLY_TIME = new SimpleDateFormat(
            "h:mm a");
    /**
     * The quoted newline in the pattern puts the date on one line and the time, such as 3:07 PM,
     * on the next.
     */
    public static final SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat(
            "dd/MM/yyyy '\n'h:mm a");
    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat(
            "dd MM yyyy");
    /**
     * Produces year, month and day, with month and day padded to two digits.
     */
    public static final SimpleDateFormat USAGE_FORMAT_DATE = new SimpleDateFormat(
            "yyyy-MM-dd");

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Does nothing when no input method is active or no view holds focus, since the window
            // token comes from the focused view.
            if (inputMethodManager.isActive()) {
                if (activity.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity
                            .getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getTime(long millisec) {
        millisec = System.currentTimeMillis() - millisec;
        if (DateUtils.isToday(millisec)) {
            return FORMAT_ONLY_TIME.format(new Date(millisec));
        }
        if (isYesterDay(millisec)) {
            return "Yesterday\n" + FORMAT_ONLY_TIME.format(new Date(millisec));
        }
        return FORMAT_DATE_TIME.format(new Date(millisec));
    }

    /**
     * Compares calendar days by formatting both instants as "dd MM yyyy" and comparing the
     * strings, so any time of day on yesterday's date matches, from 00:01 to 23:59.
     */
    private static boolean isYesterDay(long millisec) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String yesterDayDate = FORMAT_DATE.format(cal.getTime());
        String date = FORMAT_DATE.format(new Date(millisec));
        return (yesterDayDate.equalsIgnoreCase(date));
    }

    /**
     * Expects epoch milliseconds as decimal text. Today gives only the time, yesterday gives
     * "Yesterday", a newline and the time, and anything else gives date and time on two lines.
     * Null or non-numeric input is caught and returns "".
     */
    public static String getTime(String dateString) {
        String outMessage = "";
        try {
            long millisec = Long.valueOf(dateString);
            if (DateUtils.isToday(millisec)) {
                outMessage = FORMAT_ONLY_TIME.format(new Date(millisec));
            } else if (isYesterDay(millisec)) {
                outMessage = "Yesterday\n" + FORMAT_ONLY_TIME.format(new Date(millisec));
            } else {
                outMessage = FORMAT_DATE_TIME.format(new Date(millisec));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outMessage;
    }

    public static long getLastSeen(String receiverJabberId, UILApplication chatApplication)
            throws XMPPException {
        long lastSeen = 0;
        // Returns 0 when there is no connected XMPP connection, and also when the query fails,
        // because lastActivity then stays 0. A reported idle time of 90 becomes 90000.
        if (chatApplication.getXmppConnection() != null && chatApplication.getXmppConnection().isConnected()) {
            long lastActivity = 0;
            try {
                LastActivity activity = LastActivity.getLastActivity(chatApplication.getXmppConnection(), receiverJabberId);
                lastActivity = activity.getIdleTime();
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            // Idle time in milliseconds
            lastSeen = lastActivity * 1000L;
        }
        return lastSeen;
    }

    /**
     * The single positive button only dismisses the dialog; the context must be one that can show
     * a window, such as an Activity.
     */
    public static void showAlertDialog(String title, String msg, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * Lines are appended without their line breaks, so a body of "a\nb" yields "ab". A failure
     * while reading returns what was read so far, and a failure opening the body returns "".
     */
    public static String convertResponseToString(Response response) {
        String response_String = "";
        StringBuilder out = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        response_String = out.toString();
        return response_String;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a
     * power-of-two sample size, and the result is written as PNG to compress_path.
     */
    public static void decodeFile(File userImage, File compress_path) {

        //Decode image size
        int IMAGE_MAX_SIZE = 400;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(userImage)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            int scale = 1;
            // Doubles scale while halving once more would keep both sides at least 400. For
            // 3000x2000: 1500x1000 passes, so scale is 2; 750x500 passes, so 4; 375x250 fails, so
            // scale stays 4 and the decoded image is about 750x500.
            while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && o.outHeight / scale / 2 >= IMAGE_MAX_SIZE)
                scale *= 2;

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            Bitmap bmp;
            try (FileInputStream in = new FileInputStream(userImage)) {
                bmp = BitmapFactory.decodeStream(in, null, o2);
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(compress_path);
                // PNG is lossless, so the quality value of 100 has no effect. If decoding returned
                // null, the resulting exception is caught here and an empty file is left at
                // compress_path.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates an empty file named after the current time in milliseconds plus ".jpg" and returns
     * its absolute path. The file goes under Calraro/Calraro_SentImages on external storage when
     * it is mounted, otherwise in a private directory from getDir.
     */
    public static String generateSentFilePath(Context context) {
        File mediaStorageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment
                    .getExternalStorageDirectory(), "/Calraro/" +
                    "Calraro_SentImages/");
            if (!mediaStorageDir.isDirectory())
                mediaStorageDir.mkdirs();
        } else {
            mediaStorageDir = context.getDir("Calraro_SentImages", Context
                    .MODE_PRIVATE);
        }
        // Two calls in the same millisecond produce the same name; the exists check then leaves
        // that file alone and the same path is returned.
        String fileCaptured = System.currentTimeMillis() + ".jpg";
        File fileCamera = new File(mediaStorageDir, fileCaptured);
        if (!fileCamera.exists()) {
            try {
                fileCamera.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileCamera.getAbsolutePath();
    }

    /**
     * Always uses external storage with no private fallback, and returns the path even when the
     * directory or file could not be created.
     */
    public static String generateProfileFilePath(Context context) {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/Calraro/Profile");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fileCaptured = System.currentTimeMillis() + ".jpg";
        File fileCamera = new File(Environment.getExternalStorageDirectory() + "/Calraro/Profile/" + fileCaptured);
        if (!fileCamera.exists()) {
            try {
                fileCamera.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileCamera.getAbsolutePath();
    }

    /**
     * Chooses storage the same way as generateSentFilePath; every message is appended after a
     * newline to one Exception.txt, so entries accumulate in a single file.
     */
    public static void writeException(String exceptionMsg, Context context) {
        File mediaStorageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment
                    .getExternalStorageDirectory(), "/Calraro/" +
                    "Exception/");
            if (!mediaStorageDir.isDirectory())
                mediaStorageDir.mkdirs();
        } else {
            mediaStorageDir = context.getDir("Calraro_Exception", Context
                    .MODE_PRIVATE);
        }
        String fileName = "Exception.txt";
        File exceptionFile = new File(mediaStorageDir, fileName);
        FileUtil.appendStringToFile("\n" + exceptionMsg, exceptionFile);
    }

    /**
     * Uses the telephony device id, and falls back to Settings.Secure.ANDROID_ID when that is null
     * or empty.
     */
    public static String getIMEIID(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String meId = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(meId)) meId = Settings.Secure.getString
                (context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        return meId;
    }

    /**
     * Copies the database file byte for byte to calraro.db in the app's files directory, replacing
     * any earlier copy. Nothing happens when that directory is not writable or the source file is
     * absent.
     */
    public static void backupDatabase(Context context) {
        try {
            File backupDir = context.getFilesDir();
            File data = Environment.getDataDirectory();
            if (backupDir.canWrite()) {
                // Resolved against Environment.getDataDirectory(); java.io.File collapses the
                // doubled separators when it normalises the path.
                String currentDBPath = "//data//com.calraro//databases//calraro.db";
                String backupDBPath = "calraro.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(backupDir, backupDBPath);
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
        }
    }
}
