/*
 * Lets the user replace a current or temporary password with a new one: three fields are checked
 * as the user types, and the new password is sent to a web service. Each field's TextWatcher keeps
 * one validity flag and colours one status dot green or red. onClick submits only when all three
 * flags are true, and runs LoadData off the main thread. onCreate also fetches the profile through
 * Retrofit to show the user's photo, while onStart and onStop measure visible time for a per-date
 * usage record. The "from" extra decides between back navigation and a skip that moves on to a
 * contact screen.
 */
package com.calraro.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Utils;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.ClassProfileDetail;
import com.calraro.model.ClassProfileDetatailReponse;
import com.calraro.webservice.WSChangePassword;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityChangePassword extends Activity implements OnClickListener {
	private RelativeLayout relativeLayout;
	private TextView tvSkip;
	private ImageView imgBack;
	private EditText act_ChangePassword_userName_etv,
			act_ChangePassword_password_etv,
			act_ChangePassword_confirmPassword_etv;
	private Button act_ChangePassword_done_btn;
	private ProgressDialog pDialog;
	private ImageView act_ChangePassword_green_dot1,
			act_ChangePassword_green_dot2, act_ChangePassword_green_dot3,
			act_ChangePassword_photo_img;
	 private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Each flag holds the last check result of one field, written only by the watchers; onClick
	 * reads all three, so any new rule for a field must update its flag there.
	 */
	private boolean is_temp_pass_correct = false, is_pass_correct = false,
			is_confirm_pass_correct = false;
	private ClassProfileDetail profileDetail;
	/**
	 * Length of the new password the last time it was 6 to 20 characters; the confirm watcher
	 * compares against it before comparing text. It is not reset when the password becomes
	 * invalid.
	 */
	private int passwordLen = 0;

	/**
	 * Filled from the launching intent; "settings" (any case) selects back navigation and a plain
	 * finish after success, and any other value selects the skip flow.
	 */
	String from = "";
	private UILApplication uilApplication;
	/**
	 * Set once in onCreate, so all time spent on this screen is stored under the date the activity
	 * was created, even if onStop runs on a later day.
	 */
	private String currentDate;
	/**
	 * Holds the start timestamp between onStart and onStop, then the elapsed milliseconds.
	 */
	private long usagetimediff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
        Calendar c = Calendar.getInstance(); 
		currentDate = Utils.USAGE_FORMAT_DATE.format(c.getTime());
		uilApplication = (UILApplication) getApplicationContext();
		// setStatusBarColor needs API 21. It only takes effect with the system-bar-background flag
		// set and translucent status cleared, so both flag calls must stay before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(
					R.color.status_bar_color));
		}

		// The caller must supply a "from" string extra; it is read only here and used again in the
		// skip handler and in onPostExecute.
		from = getIntent().getExtras().getString("from");

		tvSkip = (TextView) findViewById(R.id.activity_change_password_tvSkip);
		imgBack = (ImageView) findViewById(R.id.activity_change_password_imgBack);

		act_ChangePassword_userName_etv = (EditText) findViewById(R.id.act_ChangePassword_userName_etv);
		act_ChangePassword_userName_etv
				.addTextChangedListener(evCurrentPasswordWatcher);
		act_ChangePassword_userName_etv.requestFocus();
		act_ChangePassword_password_etv = (EditText) findViewById(R.id.act_ChangePassword_password_etv);
		act_ChangePassword_password_etv
				.addTextChangedListener(evPasswordWatcher);
		act_ChangePassword_confirmPassword_etv = (EditText) findViewById(R.id.act_ChangePassword_confirmPassword_etv);
		act_ChangePassword_confirmPassword_etv
				.addTextChangedListener(evConfirmPasswordWatcher);

		act_ChangePassword_done_btn = (Button) findViewById(R.id.act_ChangePassword_done_btn);
		act_ChangePassword_done_btn.setOnClickListener(this);

		act_ChangePassword_green_dot3 = (ImageView) findViewById(R.id.act_ChangePassword_green_dot3);
		act_ChangePassword_green_dot2 = (ImageView) findViewById(R.id.act_ChangePassword_green_dot2);
		act_ChangePassword_green_dot1 = (ImageView) findViewById(R.id.act_ChangePassword_green_dot1);
		act_ChangePassword_photo_img = (ImageView) findViewById(R.id.act_ChangePassword_photo_img);

		

		// The first field's hint changes with the flow, but it is always validated by the same
		// 6–20 rule and always sent as the current password.
		if (from.equalsIgnoreCase("settings")) {
			imgBack.setVisibility(View.VISIBLE);
			tvSkip.setVisibility(View.INVISIBLE);
			act_ChangePassword_userName_etv.setHint("current password");
		} else {
			imgBack.setVisibility(View.INVISIBLE);
			tvSkip.setVisibility(View.VISIBLE);
			act_ChangePassword_userName_etv.setHint("temp password");
		}

		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_right_out);
			}
		});

		tvSkip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(ActivityChangePassword.this);
				// The "login" preference picks the destination: true goes to ContactActivity,
				// otherwise ContactListActivity. onPostExecute repeats the same choice after a
				// successful change.
				if (uilApplication.getSharedPreferences().getBoolean("login",
						false)) {
					Intent i = new Intent(ActivityChangePassword.this,
							ContactActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.anim_right_in,
							R.anim.anim_left_out);
				} else {
					Intent i = new Intent(ActivityChangePassword.this,
							ContactListActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.anim_right_in,
							R.anim.anim_left_out);
				}
				// Finishing after starting the next screen removes this one from the back stack,
				// so Back from the contact screen does not return here.
				finish();
			}
		});

		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.hideSoftKeyboard(ActivityChangePassword.this);
			}
		});

		// Transparent placeholders keep the photo area blank while loading, for an empty URI and
		// on failure. Memory and disk caching avoid downloading the same photo again.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(android.R.color.transparent)
		.showImageOnFail(android.R.color.transparent).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();

        if (NetworkConnectionHelper.isConnectingToInternet(this)) {
			// The dialog is shown before the request, and both success and failure dismiss it.
			showProsessBar();
			Callback<Response> callback = new Callback<Response>() {
				@Override
				public void success(Response result, Response response) {
					String res = Utils.convertResponseToString(result);
					if (pDialog != null)
						pDialog.dismiss();
					Gson gson = new Gson();
					try {
						ClassProfileDetatailReponse cProfileDetatailReponse = gson.fromJson(res,
								ClassProfileDetatailReponse.class);
						// Only code 200 uses the data; any other code shows the service-failure
						// alert. A parse error or null data lands in the catch, which logs the
						// error and shows no alert.
						if (cProfileDetatailReponse.getCode() == 200) {
							profileDetail = cProfileDetatailReponse.getData();

							// The photo is requested only when both the username and the photo URL
							// are non-empty; otherwise the image view stays as laid out.
							if (profileDetail.getUsername() != null
									&& !profileDetail.getUsername()
											.equalsIgnoreCase("")) {
							
							    if (profileDetail.getPhoto() != null
										&& !profileDetail.getPhoto().equalsIgnoreCase("")
										) {
									// All four listener callbacks are empty, so placeholders and
									// failure display are left to the options built in onCreate.
									imageLoader
											.displayImage(
													profileDetail.getPhoto(), act_ChangePassword_photo_img,
													options,
													new ImageLoadingListener() {
														@Override
														public void onLoadingStarted(
																String imageUri,
																View view) {
														}

														@Override
														public void onLoadingFailed(
																String imageUri,
																View view,
																FailReason failReason) {
															
														}

														@Override
														public void onLoadingComplete(
																String imageUri,
																View view,
																Bitmap loadedImage) {
														}

														@Override
														public void onLoadingCancelled(
																String imageUri,
																View view) {
														}
													});
								}								
							}
						}else {
							
							Utils.showAlertDialog(getString(R.string.app_name),
									getString(R.string.service_fail),
									ActivityChangePassword.this);
						}
					} catch (Exception e) {
						Utils.writeException(e.getMessage(), ActivityChangePassword.this);
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					if (pDialog != null)
						pDialog.dismiss();
					Utils.showAlertDialog(getString(R.string.app_name),
							getString(R.string.service_fail),
							ActivityChangePassword.this);
				}
			};

			
			// The user id is read as a long, 0 if none is stored, and sent as its decimal string.
			uilApplication.getApiMethods().getProfileDetail(
					String.valueOf(uilApplication.getSharedPreferences().getLong("user_id", 0 )), callback);

		} else {
			Utils.showAlertDialog(getString(R.string.app_name),
					getString(R.string.connection_fail), ActivityChangePassword.this);
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		usagetimediff=System.currentTimeMillis();
	}

	// Adds the time spent on this screen to today's usage record.
	@Override
	protected void onStop() {
		super.onStop();
		// Turns the start timestamp into elapsed time: a start at 1,000,000 ms and a stop at
		// 1,045,000 ms give 45,000.
		usagetimediff=System.currentTimeMillis()-usagetimediff;
		uilApplication.getDatabaseHelper().deleteUsage();
		// The stored usage is a string of milliseconds that is parsed and added to. A stored
		// "120000" plus 45,000 gives "165000". Without a stored value, a new row is inserted with
		// the elapsed time alone.
		if (uilApplication.getDatabaseHelper().getUsageInfo(currentDate)!=null) {
			usagetimediff+=Long.parseLong(uilApplication.getDatabaseHelper().getUsageInfo(currentDate));
			uilApplication.getDatabaseHelper().updateDateUsage(currentDate,String.valueOf(usagetimediff), 0);
		}else {
			uilApplication.getDatabaseHelper().insertPageUsage(currentDate, String.valueOf(usagetimediff),0);
		}
	}

	TextWatcher evCurrentPasswordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Inclusive bounds: 5 characters turn the dot red, 6 and 20 turn it green, 21 turns it
			// red.
			if (s.length() >= 6 && s.length() <= 20) {
				is_temp_pass_correct = true;
				act_ChangePassword_green_dot3
						.setImageResource(R.drawable.green_dot);
			} else {
				is_temp_pass_correct = false;
				act_ChangePassword_green_dot3
						.setImageResource(R.drawable.red_dot);
			}

		}
	};

	TextWatcher evPasswordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (s.length() >= 6 && s.length() <= 20) {
				passwordLen = s.length();
				is_pass_correct = true;
				act_ChangePassword_green_dot2
						.setImageResource(R.drawable.green_dot);

				// The match is checked again here, because editing the password changes whether
				// the confirm text still matches. The confirm watcher only fires when the confirm
				// field itself changes.
				if (act_ChangePassword_password_etv.getText().toString()
						.equals(act_ChangePassword_confirmPassword_etv
								.getText().toString())) {
					is_confirm_pass_correct = true;
					act_ChangePassword_green_dot1
							.setImageResource(R.drawable.green_dot);
				} else {
					is_confirm_pass_correct = false;
					act_ChangePassword_green_dot1
							.setImageResource(R.drawable.red_dot);
				}

			} else {
				// An invalid password also clears the confirm flag, so a matching confirm cannot
				// pass on its own.
				is_pass_correct = false;
				is_confirm_pass_correct = false;
				act_ChangePassword_green_dot2
						.setImageResource(R.drawable.red_dot);
				act_ChangePassword_green_dot1
						.setImageResource(R.drawable.red_dot);
			}
		}
	};

	TextWatcher evConfirmPasswordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				// A length that differs from the last valid password length is rejected without
				// comparing text. With passwordLen 8, a 7-character confirm stays red.
				if (s.length() == passwordLen) {
					if (act_ChangePassword_password_etv.getText().toString()
							.equals(act_ChangePassword_confirmPassword_etv
									.getText().toString())) {
						is_confirm_pass_correct = true;
						act_ChangePassword_green_dot1
								.setImageResource(R.drawable.green_dot);
					} else {
						is_confirm_pass_correct = false;
						act_ChangePassword_green_dot1
								.setImageResource(R.drawable.red_dot);
					}
				} else {
					is_confirm_pass_correct = false;
					act_ChangePassword_green_dot1
							.setImageResource(R.drawable.red_dot);
				}

			} else {
				is_confirm_pass_correct = false;
				act_ChangePassword_green_dot1
						.setImageResource(R.drawable.red_dot);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_ChangePassword_done_btn:
			Utils.hideSoftKeyboard(ActivityChangePassword.this);
			// Submission needs all three flags, which were set by the watchers on each edit.
			if (is_temp_pass_correct && is_pass_correct
					&& is_confirm_pass_correct) {
				

				if (NetworkConnectionHelper
						.isConnectingToInternet(ActivityChangePassword.this)) {
					// The values are passed to LoadData as args[0] (current password) and args[1]
					// (new password), both trimmed.
					new LoadData().execute(act_ChangePassword_userName_etv
							.getText().toString().trim(),
							act_ChangePassword_password_etv.getText()
									.toString().trim());
				} else {
					Utils.showAlertDialog(getString(R.string.app_name),
							"No internet connection", ActivityChangePassword.this);
				}
			} else {
				// Only the first failing field is reported, in field order.
				if (!is_temp_pass_correct) {
					Utils.showAlertDialog(getString(R.string.app_name),
							"Current Password must be within 6-20 characters",
							ActivityChangePassword.this);

				} else if (!is_pass_correct) {
					Utils.showAlertDialog(getString(R.string.app_name),
							"Password must be within 6-20 characters", ActivityChangePassword.this);

				} else if (!is_confirm_pass_correct) {
					Utils.showAlertDialog(getString(R.string.app_name),
							"Confirm Password must be within 6-20 characters and same as password",
							ActivityChangePassword.this);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Each call replaces the shared pDialog, so only the most recent dialog is dismissed by the
	 * callbacks. It cannot be cancelled by the user while a request runs.
	 */
	public void showProsessBar() {
		pDialog = new ProgressDialog(ActivityChangePassword.this);
		pDialog.setMessage("Loading...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_left_in,
				R.anim.anim_right_out);
	}

	/**
	 * Calls WSChangePassword on a worker thread and handles its JSON reply on the UI thread; the
	 * execute arguments are the current and new passwords, in that order.
	 */
	class LoadData extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProsessBar();
		}

		@Override
		protected String doInBackground(String... args) {
			// If the service call throws, the empty result makes new JSONObject fail in
			// onPostExecute, which then shows the service-failure alert.
			String result = "";
			try {
				WSChangePassword wsChangePassword = new WSChangePassword();
				result = wsChangePassword.executeService(String.valueOf(uilApplication.getSharedPreferences()
                            .getLong("user_id", 0)), args[0], args[1]);
			} catch (Exception e) {
				Utils.writeException(e.getMessage(), ActivityChangePassword.this);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog != null)
				pDialog.dismiss();
			try {
				JSONObject j_obj = new JSONObject(result);
				// getInt and getString throw when "code" or "msg" is missing, which also leads to
				// the catch below.
				int code = j_obj.getInt("code");
				String message = j_obj.getString("msg");
				if (code == 200)
				{					
					SharedPreferences.Editor editor;
					editor = uilApplication.getSharedPreferences().edit();
					// The new password is saved to preferences only after a 200 code, using the
					// same trimmed text that was sent.
					editor.putString("password", act_ChangePassword_password_etv.getText().toString().trim());
					editor.commit();
					// From settings the screen just closes back to the caller; in any other flow
					// it routes like the skip button and then finishes.
					if (from.equalsIgnoreCase("settings")) {
						finish();
					} else {
						if (uilApplication.getSharedPreferences().getBoolean("login",false)) {
							Intent i = new Intent(ActivityChangePassword.this,ContactActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.anim_right_in,R.anim.anim_left_out);
						} else {
							Intent i = new Intent(ActivityChangePassword.this,ContactListActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.anim_right_in,R.anim.anim_left_out);
						}
						finish();
					}
				}
				// The server message is shown as a toast for every code, so failures still appear
				// to the user; an empty message is skipped.
				if (!message.equalsIgnoreCase(""))
					Toast.makeText(ActivityChangePassword.this, message,Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Utils.writeException(e.getMessage(), ActivityChangePassword.this);				
				Utils.showAlertDialog(getString(R.string.app_name),
						getString(R.string.service_fail), ActivityChangePassword.this);
			}
		}
	}
}
