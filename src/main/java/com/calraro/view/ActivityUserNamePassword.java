/*
 * Collects a display name and an optional profile photo, then registers the user with the backend
 * and opens the chat connection before moving on to the contact list. The photo comes from the
 * camera or the gallery, always passes through the CropImage activity at a 3:2 aspect, and is then
 * saved as a local file whose path is kept in imgPath. Tapping done runs AsyncRegisterUser, which
 * posts a multipart form built from that path, the edited name and stored preferences. A code of
 * 200 in the reply leads to an XMPP login and saved credentials. Time spent on screen between
 * onStart and onStop is added to a per-day usage record.
 */
package com.calraro.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Const;
import com.calraro.Utils.GlobalData;
import com.calraro.Utils.KeyboardUtility;
import com.calraro.Utils.Utils;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.webservice.WSUtil;
import com.calraro.xmpp.ChatUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Random;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the photo and done button, so both clicks are routed
 * through the id switch in onClick.
 */
public class ActivityUserNamePassword extends Activity implements OnClickListener {
    private Button act_userNamePassword_done_btn;
    private LinearLayout act_userNamePassword_userName_ll;
    private EditText act_displayname_etv;
    ImageView act_userNamePassword_photo_img;
    /**
     * File target handed to the camera app; it is saved in the instance state because the activity
     * may be recreated before the capture result arrives.
     */
    private Uri photoUri;
    private Dialog dialog;
    private UILApplication uilApplication;
    private ProgressDialog pDialog;
    private String selectedImagePath = "";
    private String imgPath = "";
    /**
     * Written by the background task and read in onPostExecute to choose between opening the
     * contact list and showing an alert.
     */
    private boolean is_login_success = false;
    /**
     * Starts at 100, which matches neither the 200 nor the 101 branch, so a reply that never sets
     * it ends in the generic errorMessage alert.
     */
    private int code = 100;
    /**
     * message holds the server's msg text, shown only for code 101; errorMessage holds locally
     * chosen text for every other failure.
     */
    private String message = "", errorMessage;
    private RelativeLayout relativeLayout;
    private String meId = "";
    private boolean is_displayname_correct = false;
    private ImageView act_userNamePassword_green_dot3;
    /**
     * Holds the onStart timestamp while visible, then is reused in onStop for the elapsed and
     * accumulated milliseconds.
     */
    private long usagetimediff;
    /**
     * Day key for the usage record, fixed at creation, so a session that crosses midnight is
     * credited to the day it started.
     */
    private String currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name_password);
        Calendar c = Calendar.getInstance();
        // Formats today with Utils.USAGE_FORMAT_DATE; onStop uses this string to look up and
        // update the usage row.
        currentDate = Utils.USAGE_FORMAT_DATE.format(c.getTime());

        uilApplication = (UILApplication) getApplicationContext();
        // Restores the camera target so a CAPTURE_IMAGE result after recreation can still find the
        // photo path.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.status_bar_color));

        }
        // Sent as the MEID form field in the registration request.
        meId = Utils.getIMEIID(this);
        act_userNamePassword_userName_ll = (LinearLayout) findViewById(R.id.act_userNamePassword_userName_ll);
        act_displayname_etv = (EditText) findViewById(R.id.act_userNamePassword_DisplayName_etv);
        // The watcher toggles is_displayname_correct and the dot icon on every edit, which gates
        // the done button.
        act_displayname_etv.addTextChangedListener(evUsernameWatcher);
        act_displayname_etv.requestFocus();
        act_userNamePassword_done_btn = (Button) findViewById(R.id.act_userNamePassword_done_btn);
        act_userNamePassword_done_btn.setOnClickListener(this);
        act_userNamePassword_photo_img = (ImageView) findViewById(R.id.act_userNamePassword_photo_img);
        act_userNamePassword_photo_img.setOnClickListener(this);
        act_userNamePassword_green_dot3 = (ImageView) findViewById(R.id.act_userNamePassword_green_dot3);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                KeyboardUtility.hideSoftKeyboard(ActivityUserNamePassword.this);

            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it photoUri would be null after recreation
        // and the capture branch would fail.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        usagetimediff = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Turns the start timestamp into elapsed time; for example a start at 1,000,000 and stop
        // at 1,045,000 gives 45,000 ms.
        usagetimediff = System.currentTimeMillis() - usagetimediff;
        // deleteUsage runs before the lookup, so the lookup below sees the table as deleteUsage
        // leaves it.
        uilApplication.getDatabaseHelper().deleteUsage();
        // When today's row exists its stored text is parsed and summed: 45,000 plus a stored
        // "120000" writes "165000"; otherwise a new row starts at 45,000.
        if (uilApplication.getDatabaseHelper().getUsageInfo(currentDate) != null) {
            usagetimediff = usagetimediff + Long.parseLong(uilApplication.getDatabaseHelper().getUsageInfo(currentDate));
            uilApplication.getDatabaseHelper().updateDateUsage(currentDate, String.valueOf(usagetimediff), 0);
        } else {
            uilApplication.getDatabaseHelper().insertPageUsage(currentDate, String.valueOf(usagetimediff), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Photo taps open the source chooser; done taps validate the name and connectivity before
        // starting registration.
        switch (v.getId()) {
            case R.id.act_userNamePassword_photo_img:
                Camera_Dialog();
                break;
            case R.id.act_userNamePassword_done_btn:
                Utils.hideSoftKeyboard(this);
                // The flag only reflects that the field holds at least one character, as set by
                // evUsernameWatcher.
                if (is_displayname_correct) {
                    if (NetworkConnectionHelper.isConnectingToInternet(this)) {
                        // The first argument is unused; doInBackground reads the display name from
                        // args[1].
                        new AsyncRegisterUser().execute("", act_displayname_etv.getText().toString());
                    } else {
                        Utils.showAlertDialog(
                                getString(R.string.app_name),
                                "No internet connection", this);
                    }
                } else {
                    Utils.showAlertDialog(
                            getString(R.string.app_name),
                            "Please enter Display Name", this);

                }
                break;

            default:

                break;

        }

    }

    /**
     * Builds the camera, gallery or cancel chooser; every choice leads back through
     * onActivityResult, which dismisses this dialog.
     */
    private void Camera_Dialog() {

        dialog = new Dialog(this);
        dialog.setTitle("Select");
        dialog.setContentView(R.layout.dialog_camera);

        // The listener returns true for every key, so it consumes all key events; only Back
        // dismisses the dialog and makes the name row and done button visible again.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    act_userNamePassword_userName_ll.setVisibility(View.VISIBLE);
                    act_userNamePassword_done_btn.setVisibility(View.VISIBLE);


                }
                // Returning true also stops the dialog's default Back handling, so dismissal
                // happens only in the line above.
                return true;
            }
        });

        TextView tvCamera = (TextView) dialog.findViewById(R.id.tvCamera);
        TextView tvGallery = (TextView) dialog.findViewById(R.id.tvGallery);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);


        tvCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String fileName = System.currentTimeMillis() + ".jpg";

                // Uses the current millis as the file name, e.g. 1700000000000.jpg; null when
                // external storage is not mounted.
                photoUri = getPhotoFileUri(fileName);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // The camera writes into EXTRA_OUTPUT, so the capture result is read from photoUri
                // rather than from the returned intent.
                intentCamera.putExtra("return-data", true);

                startActivityForResult(intentCamera, GlobalData.CAPTURE_IMAGE);
            }
        });

        tvGallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Create intent to Open Image applications like Gallery,
                // Google Photos
                Intent intentGallery = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentGallery.setType("image/*");
                intentGallery.putExtra("return-data", true);

                // The result arrives in onActivityResult with PICK_IMAGE and is resolved to a file
                // path before cropping.
                startActivityForResult(intentGallery, GlobalData.PICK_IMAGE);
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                act_userNamePassword_userName_ll.setVisibility(View.VISIBLE);
                act_userNamePassword_done_btn.setVisibility(View.VISIBLE);

            }
        });

        dialog.show();
    }


    // Returns the Uri for a photo stored on disk given the fileName
    public Uri getPhotoFileUri(String fileName) {
        // Only continue if the SD Card is mounted
        Uri uri = null;
        // Returns null when storage is not mounted; the capture branch of onActivityResult then
        // throws NullPointerException at photoUri.getPath(), which is caught and printed.
        if (isExternalStorageAvailable()) {

            // Directory is Pictures/ChatActivity under public external storage, named after the
            // ChatActivity class.
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    ChatActivity.class.getSimpleName());

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            }

            // Final target is Pictures/ChatActivity/Calraro/<fileName>; mkdirs creates any missing
            // parent along the way.
            File dir = new File(mediaStorageDir.getPath() + File.separator
                    + "Calraro" + File.separator);

            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Create the file target for the photo
            File file = new File(dir + File.separator + fileName);
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    // Returns true if external storage for photos is available
    private boolean isExternalStorageAvailable() {
        // Only the fully mounted read-write state counts; read-only or removed media make
        // getPhotoFileUri return null.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // A cancelled pick, capture or crop returns before the final block, leaving the dialog and
        // hidden views as they are.
        if (resultCode == RESULT_CANCELED)
            return;
        // Three request codes chain: pick or capture each start the cropper, and the crop result
        // saves the image and shows it.
        if (requestCode == GlobalData.PICK_IMAGE) {
            try {
                // A null intent or cursor throws NullPointerException, which the catch prints;
                // control still reaches the dismissal at the end.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Reads the DATA column of the first row to get a filesystem path, since CropImage
                // takes a path, not a Uri.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();

                Intent intent = new Intent(this, CropImage.class);
                // this will give crop activity the path to stored image
                intent.putExtra(CropImage.IMAGE_PATH, filePath);
                intent.putExtra(CropImage.SCALE, true);
                intent.putExtra(CropImage.ASPECT_X, 3);
                intent.putExtra(CropImage.ASPECT_Y, 2);
                // start the activity - we handle returning in onActivityResult
                startActivityForResult(intent, GlobalData.ACTION_REQUEST_CROP);


            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        } else if (requestCode == GlobalData.CAPTURE_IMAGE) {

            try {
                Intent intent = new Intent(this, CropImage.class);
                // photoUri was set when the camera was launched and survives recreation through
                // the saved instance state.
                intent.putExtra(CropImage.IMAGE_PATH, photoUri.getPath());
                intent.putExtra(CropImage.SCALE, true);
                intent.putExtra(CropImage.ASPECT_X, 3);
                intent.putExtra(CropImage.ASPECT_Y, 2);
                // start the activity - we handle returning in onActivityResult
                startActivityForResult(intent, GlobalData.ACTION_REQUEST_CROP);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        } else if (requestCode == GlobalData.ACTION_REQUEST_CROP) {

            try {
                // The cropper returns the path of the cropped file; without one the method returns
                // early and skips the dialog dismissal.
                String path = data.getStringExtra(CropImage.IMAGE_PATH);
                if (path == null) {
                    return;
                }
                Bitmap photo = BitmapFactory.decodeFile(path);
                if (photo != null) {

                    // Saves the decoded bitmap as a PNG and keeps its path for the upload.
                    imgPath = saveFileToSDCard(photo);

                    File fSrc = new File(imgPath);
                    File fDest = new File(Utils
                            .generateProfileFilePath(this));

                    // Files over 1024 bytes go through Utils.decodeFile into the profile path and
                    // imgPath switches to that destination; a 900-byte file keeps the saved PNG
                    // path.
                    if (fSrc.length() > 1024) {
                        Utils.decodeFile(fSrc, fDest);
                        imgPath = fDest.getAbsolutePath();
                    }

                    // Shows the full decoded bitmap, not the file at imgPath, so the preview and
                    // the upload can differ.
                    act_userNamePassword_photo_img.setImageBitmap(photo);
                } else {
                    Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.service_fail), ActivityUserNamePassword.this);

                }
            } catch (Exception e) {
                Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.service_fail), ActivityUserNamePassword.this);
            }

        } else {

            super.onActivityResult(requestCode, resultCode, data);

        }

        // Reached after pick, capture or a successful crop; the dialog field may be null if no
        // chooser was ever opened.
        if (dialog != null) {
            dialog.dismiss();
        }
        act_userNamePassword_userName_ll.setVisibility(View.VISIBLE);
        act_userNamePassword_done_btn.setVisibility(View.VISIBLE);

    }


    /**
     * Resolves a content Uri to a path through the DATA column of the first row; it throws if the
     * query returns no cursor.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /* Async task start here */
    class AsyncRegisterUser extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the request, so the non-cancelable progress dialog blocks
         * input until onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            showProsessBar();
        }

        /**
         * Three stages run in order: HTTP post, JSON parse into the shared fields, then an XMPP
         * login only for code 200.
         */
        protected String doInBackground(String... args) {
            String result = "", password = "";
            try {

                WSUtil util = new WSUtil();

                // Any network failure is caught and printed, leaving result empty so the JSON
                // parse below fails and sets the service-fail message.
                result = util
                        .callServiceHttpPost(
                                Const.BASE_URL + "/api/user_registration",
                                generateUpdateProfileRequest());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // code and msg are read before password, so a reply missing password still leaves code
            // and message set while errorMessage becomes service_fail.
            try {
                JSONObject j_obj = new JSONObject(result);
                code = j_obj.getInt("code");
                message = j_obj.getString("msg");
                password = j_obj.getString("password");
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = getString(R.string.service_fail);
            }

            try {
                // Code 200 logs in to chat with the stored phone number and the server-issued
                // password; 101 is a server rejection shown with its msg.
                if (code == 200) {
                    is_login_success = ChatUtils.chatConnection(
                            ActivityUserNamePassword.this,
                            uilApplication.getSharedPreferences().getString(
                                    "phone_no", ""), password, true);
                    // Preferences are written after the login attempt whatever its outcome, unless
                    // the login throws first.
                    SharedPreferences.Editor editor = uilApplication.getSharedPreferences()
                            .edit();
                    editor.putString("username", uilApplication
                            .getSharedPreferences().getString("phone_no", ""));
                    editor.putString("password", password);
                    // args[1] is stored exactly as typed, while the request sent the trimmed text.
                    editor.putString("display", args[1]);
                    editor.commit();
                } else if (code == 101) {
                    is_login_success = false;
                }

            } catch (SaslException e) {
                e.printStackTrace();
                is_login_success = false;
                errorMessage = "Invalid Username or Password";
            } catch (XMPPException e) {
                // An XMPP error with no body is treated as bad credentials; code 502 gets a retry
                // message; any other code keeps the previous errorMessage.
                if (e.getXMPPError() == null) {
                    errorMessage = "Invalid Username or Password";
                } else if (e.getXMPPError().getCode() == 502) {
                    errorMessage = "Something wen wrong.Please try again later";
                }

            }

            // The raw reply is passed on but onPostExecute decides only from the fields set above.
            return result;

        }

        /**
         * Runs on the UI thread after doInBackground, so the fields written there are visible
         * here.
         */
        protected void onPostExecute(String result) {
            if (pDialog != null) {
                pDialog.dismiss();

            }
            // Success finishes this activity so Back from the contact list does not return to
            // registration.
            if (is_login_success) {
                Intent i = new Intent(ActivityUserNamePassword.this,
                        ContactListActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_right_in,
                        R.anim.anim_left_out);
                finish();
            } else if (code == 101) {
                Utils.showAlertDialog(getString(R.string.app_name),
                        message, ActivityUserNamePassword.this);
            } else {
                Utils.showAlertDialog(getString(R.string.app_name),
                        errorMessage, ActivityUserNamePassword.this);
            }
        }
    }

    /**
     * Replaces pDialog each time; onPostExecute dismisses whichever instance is current.
     */
    public void showProsessBar() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        // Non-cancelable, so Back cannot dismiss it while the request is running.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Assembles the registration form from the cropped image, stored preferences, the edited name
     * and device identifiers.
     */
    private RequestBody generateUpdateProfileRequest() {
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);

        // The file part is added only when a crop has set imgPath and that file still exists;
        // otherwise the form has no image.
        if (!imgPath.equalsIgnoreCase("")) {
            final File fileAvatarImage = new File(imgPath);

            if (fileAvatarImage.exists()) {
                multipartBuilder.addFormDataPart("file",
                        fileAvatarImage.getName(),
                        RequestBody.create(MediaType.parse("image/*"),
                                fileAvatarImage));
            }

        }

        // A missing user_id defaults to 0 and is sent as "0"; a missing phone_no is sent as an
        // empty username.
        multipartBuilder.addFormDataPart("userId",
                String.valueOf(uilApplication.getSharedPreferences().getLong("user_id", 0)));
        multipartBuilder.addFormDataPart("username",
                uilApplication.getSharedPreferences().getString(
                        "phone_no", ""));
        // Read from the field at build time and trimmed, so surrounding spaces never reach the
        // server.
        multipartBuilder.addFormDataPart("display_name", act_displayname_etv.getText().toString().trim());
        multipartBuilder.addFormDataPart("password", "1234");
        multipartBuilder.addFormDataPart("os", "1");
        multipartBuilder.addFormDataPart("device_id",
                uilApplication.getSharedPreferences().getString(Const.REGID, ""));
        multipartBuilder.addFormDataPart("MEID", meId);
        return multipartBuilder.build();
    }

    /**
     * Writes the bitmap to saved_images under the external storage root and returns that path even
     * when writing failed.
     */
    private String saveFileToSDCard(Bitmap photo) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // nextInt(10000) yields 0 to 9999, giving names like Image-4271.png.
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".png";
        File file = new File(myDir, fname);
        // A name that repeats replaces the earlier file, so at most 10,000 distinct images live
        // here.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 90 does not change the output.
            photo.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned after an exception as well; the caller then reads whatever file, if
        // any, exists there.
        return file.getPath();
    }

    /**
     * Drives the done-button check: any non-empty text marks the name as valid and shows the green
     * dot.
     */
    TextWatcher evUsernameWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            // Whitespace counts toward the length, so one space already sets the flag and the
            // green dot.
            if (s.length() >= 1) {
                is_displayname_correct = true;
                act_userNamePassword_green_dot3.setImageResource(R.drawable.green_dot);
            } else {
                is_displayname_correct = false;
                act_userNamePassword_green_dot3.setImageResource(R.drawable.red_dot);
            }


        }
    };

}
