/*
 * Shows one user's profile (name, status text and photo) and, unless opened view-only, lets the
 * user change the status and photo and send both to the server. onCreate reads the username and
 * view-only flag from the intent extras, then fetches the profile through a Retrofit callback that
 * fills the views. Tapping the photo opens a chooser: a camera or gallery image goes through
 * CropImage at 3:2, and the cropped file path is kept in imagePath. Done, or Remove photo, runs
 * AsyncUpdateProfile, which posts imagePath, the status and photo_deleted as a multipart form.
 * onStart and onStop add the time spent on screen to a per-day usage record.
 */
package com.calraro.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Const;
import com.calraro.Utils.GlobalData;
import com.calraro.Utils.RoundedImageView;
import com.calraro.Utils.Utils;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.UserDetail;
import com.calraro.request.GetUserDetailByUserName;
import com.calraro.webservice.WSUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileActivity extends Activity implements OnClickListener {

	private TextView tvUserName;
	private ImageView imgBack;
	private RoundedImageView imgUser;
	private EditText etStatus;
	private Button btnDone;
	/**
	 * Holds the last profile loaded from the server; Camera_Dialog reads its file to decide
	 * whether to offer Remove photo.
	 */
	private UserDetail userdetail;
	private UILApplication uilApplication;
	private String userName;
	/**
	 * Target file of the last camera capture; kept in the saved instance state so the capture
	 * result can still find the file after the activity is recreated.
	 */
	private Uri photoUri;
	private Dialog dialog;
	private ProgressDialog pDialog;
	private File fileCamera;
	/**
	 * Path of the image to upload; empty means no new photo, and generateUpdateProfileRequest then
	 * leaves out the file part.
	 */
	private String imagePath = "";
	/**
	 * Sent as the photo_deleted form field: 1 after Remove photo is chosen, reset to 0 when a new
	 * cropped photo arrives.
	 */
	private int photo_deleted = 0;
	private String currentDate;
	/**
	 * Holds the start time in milliseconds between onStart and onStop, and the session length
	 * after onStop subtracts it.
	 */
	private long usagetimediff;
	private boolean isOnlyView=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		final Calendar c = Calendar.getInstance();
		// The usage record is keyed by the date taken once here, so a visit that runs past
		// midnight is still counted under the day it was opened.
		currentDate = Utils.USAGE_FORMAT_DATE.format(c.getTime());
		uilApplication = (UILApplication) getApplicationContext();
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		}
		if (getIntent().getExtras() != null) {
			userName = getIntent().getExtras().getString("USERNAME", "");
			// Defaults to false, so a missing extra opens the screen in edit mode.
			isOnlyView=getIntent().getExtras().getBoolean("ISONLYVIEW", false);
		}
		// Views must be bound before the request starts, because the callback writes into them.
		init();
		// With no username extra no request is made, and the screen keeps its layout defaults.
		if (!TextUtils.isEmpty(userName)) {
			showProsessBar();
			uilApplication.getApiMethods().callGetUserByuserDetail(
					new GetUserDetailByUserName(userName), new Callback<Response>() {
						@Override
						public void success(Response response, Response arg1) {
							String res = Utils.convertResponseToString(response);
							try {
								JSONObject j_obj = new JSONObject(res);
								int code = j_obj.getInt("code");
								if (code == 200) {
									JSONObject dataobject = j_obj
											.getJSONObject("data");
									String path = dataobject.getString("path");
									JSONArray photoarray = dataobject
											.getJSONArray("photos");
									UserDetail userDetail = null;
									if (photoarray != null
											&& photoarray.length() > 0) {
										for (int j = 0; j < photoarray.length(); j++) {
											userDetail = new UserDetail();
											userDetail.setUserName(photoarray
													.getJSONObject(j).getString(
															"userName"));
											userDetail.setFile(path
													+ "/"
													+ photoarray
															.getJSONObject(j)
															.getString("file"));
											userDetail.setStatus(photoarray
													.getJSONObject(j).getString(
															"status"));
											userDetail.setUserid(photoarray
													.getJSONObject(j).getLong(
															"id"));
										}
									}
									// The views are filled only while the progress dialog is still
									// showing.
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
										if (userDetail != null)
											userdetail = userDetail;
										loadUSerInfo(userDetail);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						}

						@Override
						public void failure(RetrofitError arg0) {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}
					});
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
		// Turns the start time into elapsed milliseconds, e.g. started at 1,000,000 and stopped at
		// 1,004,000 gives 4000.
		usagetimediff = System.currentTimeMillis() - usagetimediff;
		uilApplication.getDatabaseHelper().deleteUsage();
		// If today already has a record, the stored value is added: a stored "5000" plus 4000
		// writes "9000"; otherwise a new row with 4000 is inserted.
		if (uilApplication.getDatabaseHelper().getUsageInfo(currentDate) != null) {
			usagetimediff += Long.parseLong(uilApplication.getDatabaseHelper()
					.getUsageInfo(currentDate));
			uilApplication.getDatabaseHelper().updateDateUsage(currentDate,
					String.valueOf(usagetimediff), 0);
		} else {
			uilApplication.getDatabaseHelper().insertPageUsage(currentDate,
					String.valueOf(usagetimediff), 0);
		}
	}
	private void init() {
		imgBack = (ImageView) findViewById(R.id.activity_profile_imgBack);
		tvUserName = (TextView) findViewById(R.id.activity_profile_tvContactName);
		imgUser = (RoundedImageView) findViewById(R.id.activity_profile_img);
		etStatus = (EditText) findViewById(R.id.activity_profile_etStatus);
		btnDone = (Button) findViewById(R.id.activity_profile_btnDone);
		btnDone.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		imgUser.setOnClickListener(this);
		// View-only mode hides Done and disables the photo and status, so neither the chooser nor
		// an update can be started.
		if(isOnlyView)
		{
			btnDone.setVisibility(View.GONE);
			imgUser.setEnabled(false);
			etStatus.setEnabled(false);
		}
		else
		{
			btnDone.setVisibility(View.VISIBLE);
			imgUser.setEnabled(true);
			etStatus.setEnabled(true);
		}
	}

	/**
	 * Makes a fresh non-cancelable dialog and stores it in pDialog, which both the load callback
	 * and AsyncUpdateProfile dismiss.
	 */
	public void showProsessBar() {
		pDialog = new ProgressDialog(ProfileActivity.this);
		pDialog.setMessage("Loading...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	private void loadUSerInfo(UserDetail userDetail) {
		// In view-only mode the server's username is shown; otherwise the stored "display"
		// preference wins, with the server username as fallback.
		if(isOnlyView){
			tvUserName.setText(userDetail.getUserName());
		}else{
			tvUserName.setText(uilApplication.getSharedPreferences().getString("display", userDetail.getUserName()));
		}
		// A status that is empty or the literal text "null" leaves the field as it is.
		if (!TextUtils.isEmpty(userDetail.getStatus())
				&& !userDetail.getStatus().equalsIgnoreCase("null"))
			etStatus.setText(userDetail.getStatus());
		uilApplication.getImageLoader().displayImage(userDetail.getFile(),
				imgUser, uilApplication.getOptions());
	}

	@Override
	public void onClick(View v) {
		// Listener targets are told apart by identity against the bound fields, so only these
		// three views are handled.
		if (v == btnDone) {
			new AsyncUpdateProfile().execute();
		} else if (v == imgBack) {
			finish();
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
		} else if (v == imgUser) {
			Camera_Dialog();
		}
	}

	@SuppressWarnings("deprecation")
	private void Camera_Dialog() {
		dialog = new Dialog(ProfileActivity.this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setContentView(R.layout.dialog_profile_camera);
		// Returning true consumes every key while the dialog is open; only Back has an effect,
		// closing it.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});
		TextView tvCamera = (TextView) dialog.findViewById(R.id.dialog_profile_camera_tvCamera);
		TextView tvGallery = (TextView) dialog.findViewById(R.id.dialog_profile_camera_tvGallery);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.dialog_profile_camera_tvCancel);
		TextView tvRemove = (TextView) dialog.findViewById(R.id.dialog_profile_camera_tvRemovephoto);
		View view = dialog.findViewById(R.id.dialog_profile_camera_vwRemovephoto);

		// Remove photo is offered only when a profile has been loaded and its file string is not
		// empty.
		if (userdetail != null && !userdetail.getFile().equalsIgnoreCase("")) {
			tvRemove.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		} else {
			tvRemove.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		tvCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The current time in milliseconds gives each capture its own file name.
				String fileName = System.currentTimeMillis() + ".jpg";
				// Stored in the field so onActivityResult can hand the same file to the cropper.
				photoUri = getPhotoFileUri(fileName);
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				intentCamera.putExtra("return-data", true);
				startActivityForResult(intentCamera, GlobalData.CAPTURE_IMAGE);
			}
		});
		tvGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentGallery = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentGallery.setType("image/*");
				intentGallery.putExtra("return-data", true);
				startActivityForResult(intentGallery, GlobalData.PICK_IMAGE);
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetworkConnectionHelper.isConnectingToInternet(ProfileActivity.this)) {
					dialog.dismiss();
					// Setting the flag before the upload makes the request ask the server to drop
					// the photo; without a connection nothing changes.
					photo_deleted = 1;
					new AsyncUpdateProfile().execute();
				} else {
					Utils.showAlertDialog(getString(R.string.app_name),
							getString(R.string.connection_fail),
							ProfileActivity.this);
				}
			}
		});
		dialog.show();
	}

	// Returns the Uri for a photo stored on disk given the fileName
	public Uri getPhotoFileUri(String fileName) {
		Uri fileUri = null;
		// Returns null when external storage is not mounted.
		if (isExternalStorageAvailable()) {
			// Get safe storage directory for photos
			File mediaStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					ChatActivity.class.getSimpleName());
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			}
			// Create the file target for the media based on filename
			File dirPath = new File(mediaStorageDir.getPath() + File.separator
					+ "Calraro" + File.separator);
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}
			fileUri = Uri.fromFile(new File(dirPath + File.separator + fileName));
		}
		return fileUri;
	}

	// Returns true if external storage for photos is available
	private boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except cancel closes the chooser dialog and goes on by request code.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (requestCode == GlobalData.PICK_IMAGE) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Reads the file path from the media DATA column of the picked item; a null cursor
				// ends processing with no crop.
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				if (cursor == null)
					return;
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				Intent intent = new Intent(this, CropImage.class);
				intent.putExtra(CropImage.IMAGE_PATH, filePath);
				intent.putExtra(CropImage.SCALE, true);

				// Both the gallery and camera branches crop at a 3:2 aspect ratio with scaling on.
				intent.putExtra(CropImage.ASPECT_X, 3);
				intent.putExtra(CropImage.ASPECT_Y, 2);

				startActivityForResult(intent, GlobalData.ACTION_REQUEST_CROP);
			} else if (requestCode == GlobalData.CAPTURE_IMAGE) {
				try {
					Intent intent = new Intent(this, CropImage.class);
					// Uses the Uri saved when the camera was launched, which survives recreation
					// through onSaveInstanceState.
					intent.putExtra(CropImage.IMAGE_PATH, photoUri.getPath());
					intent.putExtra(CropImage.SCALE, true);
					intent.putExtra(CropImage.ASPECT_X, 3);
					intent.putExtra(CropImage.ASPECT_Y, 2);
					startActivityForResult(intent, GlobalData.ACTION_REQUEST_CROP);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == GlobalData.ACTION_REQUEST_CROP) {
				try {
					// The cropper returns its output path in the same IMAGE_PATH extra; a null
					// path or an undecodable file leaves the photo unchanged.
					String paths = data.getStringExtra(CropImage.IMAGE_PATH);
					if (paths != null) {
						Bitmap photo = BitmapFactory.decodeFile(paths);
						photo_deleted = 0;
						if (photo != null) {
							// Set photo and file path
							imagePath = saveFileToSDCard(photo);
							File fileSource = new File(imagePath);
							File fileDest = new File(Utils.generateProfileFilePath(ProfileActivity.this));
							// decode into the profile file when size > 1 KB
							if (fileSource.length() > 1 * 1024) {
								Utils.decodeFile(fileSource, fileDest);
								imagePath = fileDest.getAbsolutePath();
							}
							// The cropped bitmap is shown at once, before any upload.
							imgUser.setImageBitmap(photo);
						}
					}
				} catch (Exception e) {
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Queries every column of the Uri and reads the DATA column of the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String path = cursor.getString(idx);
		cursor.close();
		return path;
	}

	private String saveFileToSDCard(Bitmap photo) {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/saved_images");
		myDir.mkdirs();
		Random generator = new Random();
		// nextInt(10000) yields 0 to 9999, so the name ranges from Image-0.png to Image-9999.png;
		// a file already holding that name is deleted and replaced.
		int n = 10000;
		n = generator.nextInt(n);
		String fname = "Image-" + n + ".png";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed, since the exception is only logged.
		return file.getPath();
	}

	/**
	 * To generate request for profile update
	 * 
	 * @return multipart body with image, username, status and photo_deleted
	 */
	private RequestBody generateUpdateProfileRequest() {
		MultipartBuilder multipartBuilder = new MultipartBuilder();
		multipartBuilder.type(MultipartBuilder.FORM);
		// A path that no longer exists on disk is also skipped, so the request then carries only
		// the text fields.
		if (!imagePath.equalsIgnoreCase("")) {
			File fileAvatarImage = new File(imagePath);
			if (fileAvatarImage.exists()) {
				multipartBuilder.addFormDataPart("file",fileAvatarImage.getName(),RequestBody.create(MediaType.parse("image/*"),fileAvatarImage));
			}
		}
		// The username comes from shared preferences, not from the profile that was loaded.
		multipartBuilder.addFormDataPart("username",uilApplication.getSharedPreferences().getString("username", ""));
		multipartBuilder.addFormDataPart("status", etStatus.getText()
				.toString().trim());
		multipartBuilder.addFormDataPart("photo_deleted", photo_deleted + "");
		RequestBody requestBody = multipartBuilder.build();
		return requestBody;
	}

	/*
	 * Api call to update profile
	 */
	public class AsyncUpdateProfile extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog opens on the UI thread before the network call starts.
			showProsessBar();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			WSUtil wsUtil = new WSUtil();
			try {
				// Any exception leaves the result empty, and onPostExecute then shows nothing.
				result = wsUtil.callServiceHttpPost(Const.BASE_URL + "/api/profile_edit",generateUpdateProfileRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Stays 100 if the JSON cannot be parsed, so that case goes to the non-200 branch with
			// an empty message.
			int code = 100;
			String message = "";
			if (!result.equalsIgnoreCase("")) {
				try {
					JSONObject j_obj = new JSONObject(result);
					code = j_obj.getInt("code");
					message = j_obj.getString("Msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code == 200) {
					// After a successful removal the default icon replaces the photo, and
					// imagePath is cleared so a later Done sends no file.
					if (photo_deleted == 1) {
						imgUser.setImageResource(R.drawable.icon_user);
						imagePath = "";
					}
					Utils.showAlertDialog(getString(R.string.app_name),
							message, ProfileActivity.this);
				} else {
					Utils.showAlertDialog(getString(R.string.app_name),
							message, ProfileActivity.this);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back icon: same exit animation, so both ways of leaving look the same.
		finish();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}
}
