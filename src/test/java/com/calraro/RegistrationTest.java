/*
 * Tests ActivityUserNamePassword, the screen after phone verification, where a display name is
 * required and a photo may be taken by camera or picked from the gallery and then cropped. Tapping
 * Done registers the user, logs in to chat and opens ContactListActivity. Each test first verifies
 * a new phone on the host and writes the prefs that step leaves behind, then builds the screen.
 * done() fills the name and taps Done, registered() waits for the next screen and checks prefs,
 * the host log and the chat login, and photo() plays the dialog, the other app's answer and the
 * crop screen in turn.
 */
package com.calraro;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.GlobalData;
import com.calraro.view.ActivityUserNamePassword;
import com.calraro.view.ContactListActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences();
    private String phone;
    private long userId;
    private ActivityController<ActivityUserNamePassword> controller;
    private ActivityUserNamePassword screen;

    @Before
    public void verifiedPhone() throws Exception {
        Host.device();
        phone = Host.newPhone();
        userId = Host.verifyPhone(phone);
        // These are the keys SignUpTest sees after verification, so the screen starts as if the
        // phone step had just finished. commit() writes them before the screen is built and reads
        // them.
        prefs.edit().putString("phone_no", phone).putLong("user_id", userId).putBoolean("verified", true).commit();
        controller = Robolectric.buildActivity(ActivityUserNamePassword.class).setup();
        screen = controller.get();
    }

    @After
    public void logout() {
        Host.logout();
    }

    private void done(String name) throws Exception {
        ((EditText) screen.findViewById(R.id.act_userNamePassword_DisplayName_etv)).setText(name);
        screen.findViewById(R.id.act_userNamePassword_done_btn).performClick();
    }

    private void registered() throws Exception {
        // Done's work is not complete when performClick returns, so this polls until an activity
        // start is recorded.
        Host.waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ContactListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, prefs.getString("username", ""));
        // 'Ann Lee' is the name both tests enter before calling registered(), and user id and
        // phone come from the setup.
        assertTrue(Host.logged("REGISTERED user " + userId + " as " + phone + "@localhost, display name 'Ann Lee'"));
        assertEquals(phone + "@localhost/Smack", GlobalData.connection.getUser());
        // Logging in again with the stored password proves the server accepted it. The returned
        // connection is then closed so only the app's own connection stays open.
        Host.login(phone, prefs.getString("password", "")).disconnect();
    }

    /** The user taps the photo and chooses camera or gallery; the host's app answers, then the crop screen. */
    private Bitmap photo(int choice, Intent answer) throws Exception {
        screen.findViewById(R.id.act_userNamePassword_photo_img).performClick();
        // choice is the id of a view in the chooser dialog, R.id.tvCamera or R.id.tvGallery.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        // A null answer means the camera path. The picture is written to the file named in
        // EXTRA_OUTPUT, and the result intent carries nothing.
        if (answer == null) { // the camera writes where it is told
            write(new File(asked.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
            answer = new Intent();
            // The camera's result then reaches a new instance of the screen, so the screen must
            // still know the output path after being destroyed, or no crop would start.
            controller.recreate(); // the system ends the screen while the camera is open
            screen = controller.get();
        }
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // Only create() is run. Whatever result the cropper has set by then is passed back to the
        // screen as the crop's answer.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).create().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cropped picture is read back from the photo ImageView, so the caller compares what
        // the screen now shows.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.act_userNamePassword_photo_img)).getDrawable()).getBitmap();
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 300 by 300 square JPEG at quality 90, used both as the camera shot and as the
            // gallery file.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aDisplayNameRegistersAndLogsIn() throws Exception {
        done("Ann Lee");
        registered();
        // With no photo chosen, the server's profile holds an empty photo string.
        assertEquals("", Host.get("profile_details/" + userId).getJSONObject("data").getString("photo"));
    }

    @Test
    public void theNameIsAskedForAndAPhotoFromCameraOrGalleryIsCropped() throws Exception {
        done("");
        assertEquals("Please enter Display Name", Host.alert());
        // An empty name stops at the alert before anything is registered, so no password has been
        // stored.
        assertFalse(prefs.contains("password"));

        Bitmap taken = photo(R.id.tvCamera, null);
        // The crop gives a 3:2 width to height from the square source. For example, 300 wide and
        // 200 high gives 600 on both sides.
        assertEquals(3 * taken.getHeight(), 2 * taken.getWidth());
        File picked = write(new File(app.getExternalFilesDir(null), "picked.jpg"));
        // path is static and read by query(), so it must be set before the screen asks the
        // provider.
        Gallery.path = picked.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // Gallery ignores the item id 7 and answers with the one path. The ImageView must then
        // hold a different bitmap from the camera one.
        assertNotEquals(taken, photo(R.id.tvGallery, new Intent().setData(Uri.parse("content://media/external/images/media/7"))));

        done("Ann Lee");
        registered();
        assertNotEquals("", Host.get("profile_details/" + userId).getJSONObject("data").getString("photo"));
    }

    /** The host's media store: one picture, at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test, since the provider instance is made by Robolectric, and read on every
         * query.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single DATA column with one row. The Uri, projection, selection and sort order are
            // all ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
