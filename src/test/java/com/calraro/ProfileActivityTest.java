/*
 * Drives ProfileActivity against the API replacement. The signed-in user edits the status, takes a
 * photo through the camera and crop intents, and saves, then reopens the profile and removes the
 * photo. Another user's profile opens read-only with that user's data. open builds the activity
 * with USERNAME and ISONLYVIEW extras. Loading and saving run in the background, so every step
 * waits on view text or the alert through Host.waitFor, and saved values are checked in the API
 * log.
 */
package com.calraro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calraro.view.ProfileActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void theUserEditsStatusAndPhotoAndRemovesThePhoto() throws Exception {
        // The camera's output file is created on external storage, which must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String me = Host.signedIn("Ann")[0];
        ProfileActivity profile = open(me, false);
        Host.waitFor("the profile", () -> "Ann".equals(((TextView) profile.findViewById(R.id.activity_profile_tvContactName)).getText().toString()));

        ((EditText) profile.findViewById(R.id.activity_profile_etStatus)).setText("Busy");
        profile.findViewById(R.id.activity_profile_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_camera_tvCamera).performClick();
        // The camera option starts an image-capture intent for result, carrying an output Uri. A
        // 300 by 300 JPEG is written at that path as a camera would.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK from the camera makes the profile start the crop screen for result.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Only create runs on CropImage. The result code and intent it set are handed back to the
        // profile as that screen's answer.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).create().get();
        shadowOf(profile).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        profile.findViewById(R.id.activity_profile_btnDone).performClick();
        Host.waitFor("the saved profile", () -> Host.alert().equals("Profile updated successfully"));
        // (?s) lets .* span lines. The log must hold a line for this user with status 'Busy' and a
        // photo file name with an extension.
        assertTrue(Host.apiLog().matches("(?s).*PROFILE of " + me + ": status 'Busy', photo \\S+\\.\\w+\n.*"));

        ProfileActivity again = open(me, false);
        Host.waitFor("the saved status", () -> "Busy".equals(((EditText) again.findViewById(R.id.activity_profile_etStatus)).getText().toString()));
        again.findViewById(R.id.activity_profile_img).performClick();
        View remove = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_camera_tvRemovephoto);
        // Once a photo is stored, the dialog shows the remove option.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        Host.waitFor("the removed photo", () -> Host.alert().equals("Profile updated successfully"));
        // Removing the photo keeps the status and logs the photo as null.
        assertTrue(Host.logged("PROFILE of " + me + ": status 'Busy', photo null"));
    }

    @Test
    public void anotherUsersProfileIsOnlyShown() throws Exception {
        String bob = Host.newPhone();
        Host.registerUser(bob, "Bob");
        // Sets Bob's status directly through the API, which the profile should then display.
        Host.post("profile_edit", new JSONObject().put("username", bob).put("status", "At work"));
        Host.signedIn("Ann");
        ProfileActivity profile = open(bob, true);
        EditText status = (EditText) profile.findViewById(R.id.activity_profile_etStatus);
        Host.waitFor("Bob's profile", () -> "At work".equals(status.getText().toString()));
        assertEquals(bob, ((TextView) profile.findViewById(R.id.activity_profile_tvContactName)).getText().toString());
        // In view-only mode neither the status nor the photo can be edited, and Done is hidden.
        assertFalse(status.isEnabled());
        assertFalse(profile.findViewById(R.id.activity_profile_img).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_btnDone).getVisibility());
    }

    private static ProfileActivity open(String username, boolean onlyView) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("USERNAME", username).putExtra("ISONLYVIEW", onlyView);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }
}
