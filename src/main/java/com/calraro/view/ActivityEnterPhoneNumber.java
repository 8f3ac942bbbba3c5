/*
 * Runs a two-step phone sign-in on one screen. The user types a 10-digit number, the server sends
 * a code, and the user types a 4-digit code in the same field; the ACTION field decides which step
 * the text watcher and button handle. After the code is verified, the user's details go into
 * shared preferences. Registered users then go through a chain: profile fetch, device
 * registration, a background chat login, and the contact list. Unregistered users go to the
 * username/password screen. On creation a background task copies device contacts into the local
 * database, onStart/onStop add time spent here to a per-date usage total, and the pDialog field is
 * shared across all these steps.
 */
package com.calraro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Const;
import com.calraro.Utils.KeyboardUtility;
import com.calraro.Utils.Utils;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.ClassProfileDetail;
import com.calraro.model.ClassProfileDetatailReponse;
import com.calraro.model.ContactModel;
import com.calraro.model.RegisterJson;
import com.calraro.request.Device_Registration;
import com.calraro.request.Verification;
import com.calraro.xmpp.ChatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("NewApi")
public class ActivityEnterPhoneNumber extends Activity implements
		OnClickListener {
	/**
	 * Values of ACTION: the first step sends the phone number, the second sends the verification
	 * code.
	 */
	private static final int PHONE_NO_VERIFICATION = 1;
	private static final int CODE_VERIFICATION = 2;
	private Button letsGo_btn_actMobileNo;
	private EditText act_enterPhoneNumber_phoneNumber_etv;
	/**
	 * Length passed to the input filter: 10 for the phone step, lowered to 4 once the number is
	 * accepted.
	 */
	private int MAX_LENGTH = 10;
	/**
	 * Decides how the text watcher and onClick treat the field; it becomes CODE_VERIFICATION only
	 * after a code 200 reply to the number request.
	 */
	private int ACTION = 0;
	private String verifictionCode;
	private String countryCode;
	/**
	 * Kept from the first step so the code request can send the same number with countryCode.
	 */
	private String phoneNumber = "";
	/**
	 * Shared progress dialog, reassigned by every showProsessBar call; each terminal callback path
	 * dismisses it.
	 */
	private ProgressDialog pDialog;
	private UILApplication uilApplication;
	private LinearLayout llMain;

	/**
	 * Set once in onCreate, so a session running past midnight is added to the day it started.
	 */
	private String currentDate;
	/**
	 * Holds the start timestamp between onStart and onStop, then the elapsed milliseconds.
	 */
	private long usagetimediff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_phone_number);
		verifictionCode = "";
		phoneNumber = "";
		countryCode = "";
		// current date, used as the key for usage tracking
		Calendar c = Calendar.getInstance();
		currentDate = Utils.USAGE_FORMAT_DATE.format(c.getTime());
		uilApplication = (UILApplication) getApplicationContext();

		// setStatusBarColor needs API 21; the status bar must draw its own background, and not be
		// translucent, for the color to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(
					R.color.status_bar_color));
		}
		letsGo_btn_actMobileNo = (Button) findViewById(R.id.letsGo_btn_actMobileNo);
		letsGo_btn_actMobileNo.setOnClickListener(this);
		act_enterPhoneNumber_phoneNumber_etv = (EditText) findViewById(R.id.act_enterPhoneNumber_phoneNumber_etv);
		MAX_LENGTH = 10;
		// Filter stops the field at MAX_LENGTH characters, and the watcher shows the button only
		// at exactly that length.
		InputFilter[] fArray = { new InputFilter.LengthFilter(MAX_LENGTH) };
		act_enterPhoneNumber_phoneNumber_etv.setFilters(fArray);
		ACTION = PHONE_NO_VERIFICATION;

		act_enterPhoneNumber_phoneNumber_etv
				.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					// Example for the phone step: at 9 digits the button is hidden and disabled;
					// the 10th digit shows it and closes the keyboard. The code step does the same
					// at 4 characters and relabels the button "VERIFY".
					public void afterTextChanged(Editable s) {
						if (ACTION == PHONE_NO_VERIFICATION) {
							if (s.length() == 10) {
								letsGo_btn_actMobileNo
										.setVisibility(View.VISIBLE);
								letsGo_btn_actMobileNo.setClickable(true);
								closeSoftKeyboard();
							}
							if (s.length() > 10 || s.length() < 10) {
								letsGo_btn_actMobileNo
										.setVisibility(View.GONE);
								letsGo_btn_actMobileNo.setClickable(false);
							}
						} else if (ACTION == CODE_VERIFICATION) {
							if (s.length() == 4) {
								letsGo_btn_actMobileNo.setText("VERIFY");
								letsGo_btn_actMobileNo
										.setVisibility(View.VISIBLE);
								letsGo_btn_actMobileNo.setClickable(true);
								closeSoftKeyboard();
							}
							if (s.length() > 4 || s.length() < 4) {
								letsGo_btn_actMobileNo
										.setVisibility(View.GONE);
								letsGo_btn_actMobileNo.setClickable(false);
							}
						}
					}
				});

		llMain = (LinearLayout) findViewById(R.id.llMain);
		// Tapping the background layout hides the keyboard.
		llMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyboardUtility.hideSoftKeyboard(ActivityEnterPhoneNumber.this);
			}
		});
		
		// Contact import starts on every creation, behind the progress dialog.
		AsyncInsertContact insertDbList = new AsyncInsertContact();
		insertDbList.execute();

	}

	@Override
	protected void onStart() {
		super.onStart();
		usagetimediff = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Elapsed time, e.g. start 1,000,000 and stop 1,045,000 gives 45,000 ms.
		usagetimediff = System.currentTimeMillis() - usagetimediff;
		uilApplication.getDatabaseHelper().deleteUsage();

		// If a row exists for currentDate, its stored string is parsed and added, e.g. "30000"
		// plus 45000 is saved as "75000"; otherwise a new row is inserted. Both calls pass 0 as
		// the third argument.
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

	/*
	 * Close the soft keyboard
	 */
	public void closeSoftKeyboard() {
		// Hides the keyboard using the window token of the focused view; the text watcher calls it
		// once the entry reaches full length.
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.letsGo_btn_actMobileNo:
			Utils.hideSoftKeyboard(ActivityEnterPhoneNumber.this);
			/*
			 * Phone Number Verification
			 */
			if (ACTION == PHONE_NO_VERIFICATION) {
				// The number is saved in phoneNumber so the code request can send it with the
				// verification code.
				phoneNumber = act_enterPhoneNumber_phoneNumber_etv.getText()
						.toString();
				// Every request sends the country code +91.
				countryCode = "+91";

				if (NetworkConnectionHelper
						.isConnectingToInternet(ActivityEnterPhoneNumber.this)) {
					// The dialog stays up until a callback dismisses it.
					showProsessBar();

					uilApplication.getApiMethods()
							.callMobile_registration(
									new RegisterJson(countryCode, phoneNumber),
									new Callback<Response>() {

										@Override
										public void success(Response result,
												Response response) {
											String res = Utils
													.convertResponseToString(result);
											if (pDialog != null) {
												pDialog.dismiss();
											}
											// Default 100 means a body that fails to parse, or has
											// no "code", goes to the error branch. With an empty
											// message, the generic text is shown.
											int code = 100;
											String message = "";
											try {
												JSONObject j_obj = new JSONObject(
														res);
												code = j_obj.getInt("code");
												message = j_obj
														.getString("msg");
											} catch (JSONException e) {
												Utils.writeException(
														e.getMessage(),
														ActivityEnterPhoneNumber.this);
												e.printStackTrace();
											}

											if (code == 200) {
												// Clearing the text fires the watcher while ACTION
												// is still the phone step, so the button hides
												// before the field switches to code entry.
												act_enterPhoneNumber_phoneNumber_etv
														.setText("");
												act_enterPhoneNumber_phoneNumber_etv
														.setHint("Verification Code");
												Drawable img = getResources()
														.getDrawable(
																R.drawable.icon_verification);
												img.setBounds(
														0,
														0,
														img.getIntrinsicWidth(),
														img.getIntrinsicHeight());
												act_enterPhoneNumber_phoneNumber_etv
														.setCompoundDrawables(
																img, null,
																null, null);
												letsGo_btn_actMobileNo
														.setVisibility(View.GONE);
												// The field now accepts at most 4 characters,
												// matching the code length the watcher checks.
												MAX_LENGTH = 4;
												InputFilter[] fArray = { new InputFilter.LengthFilter(
														MAX_LENGTH) };
												act_enterPhoneNumber_phoneNumber_etv
														.setFilters(fArray);
												// Set last: from here on the watcher and onClick run
												// the code step.
												ACTION = CODE_VERIFICATION;

											} else {
												// The server's own "msg" is shown when present,
												// otherwise the generic text.
												if (!message
														.equalsIgnoreCase("")) {
													Utils.showAlertDialog(
															getString(R.string.app_name),
															message,
															ActivityEnterPhoneNumber.this);
												} else {
													Utils.showAlertDialog(
															getString(R.string.app_name),
															"Something went wrong, please try again",
															ActivityEnterPhoneNumber.this);
												}
											}
										}

										@Override
										public void failure(RetrofitError error) {
											if (pDialog != null) {
												pDialog.dismiss();
											}
											Utils.showAlertDialog(
													getString(R.string.app_name),
													"Something went wrong, please try again",
													ActivityEnterPhoneNumber.this);

										}
									});

				} else {
					// No dialog was shown on this path, so there is nothing to dismiss.
					Utils.showAlertDialog(getString(R.string.app_name),
							"No internet connection",
							ActivityEnterPhoneNumber.this);
				}
			}/*
			 * Code Verification
			 */
			else if (ACTION == CODE_VERIFICATION) {

				// The trimmed code is sent with phoneNumber and countryCode saved in the first
				// step.
				verifictionCode = act_enterPhoneNumber_phoneNumber_etv
						.getText().toString().trim();

				if (NetworkConnectionHelper
						.isConnectingToInternet(ActivityEnterPhoneNumber.this)) {
					showProsessBar();

					uilApplication.getApiMethods()
							.getMobileVarification(
									new Verification(verifictionCode,
											phoneNumber, countryCode),
									new Callback<Response>() {

										@Override
										public void success(Response result,
												Response response) {
											String res = Utils
													.convertResponseToString(result);
											// Keys are read in order, so a missing later key keeps
											// its default. For example, with no
											// "registrationStatus" in the reply, isRegister stays
											// 0 and display_name stays "", and a code 200 reply
											// then leads to ActivityUserNamePassword.
											int code = 100;
											String message = "";
											String userName = "";
											long userId = 0;
											int isRegister = 0;
											try {
												JSONObject j_obj = new JSONObject(
														res);
												code = j_obj.getInt("code");
												message = j_obj
														.getString("msg");
												userId = j_obj
														.getLong("userId");
												isRegister = j_obj
														.getInt("registrationStatus");
												userName = j_obj
														.getString("display_name");
											} catch (JSONException e) {
												Utils.writeException(
														e.getMessage(),
														ActivityEnterPhoneNumber.this);
												e.printStackTrace();
											}

											if (code == 200) {
												// Saves "phone_no", "user_id", "verified" and
												// "display"; checkUserProfileById reads "user_id"
												// back from these preferences.
												SharedPreferences.Editor editor = uilApplication
														.getSharedPreferences()
														.edit();
												editor.putString("phone_no",
														phoneNumber);
												editor.putLong("user_id",
														userId);
												editor.putBoolean("verified",
														true);
												editor.putString("display",
														userName);
												editor.commit();
												// The value 1 marks an existing account. Its dialog
												// stays open here because the profile,
												// device-registration and login chain continues.
												if (isRegister == 1) {
													checkUserProfileById();
												} else {
													Intent i = new Intent(
															ActivityEnterPhoneNumber.this,
															ActivityUserNamePassword.class);
													startActivity(i);
													overridePendingTransition(
															R.anim.anim_right_in,
															R.anim.anim_left_out);
													// finish removes this screen, so Back does not
													// return to sign-in.
													finish();
												}
											} else {
												if (pDialog != null) {
													pDialog.dismiss();
												}

												if (!message
														.equalsIgnoreCase("")) {
													Utils.showAlertDialog(
															getString(R.string.app_name),
															message,
															ActivityEnterPhoneNumber.this);
												} else {
													Utils.showAlertDialog(
															getString(R.string.app_name),
															"Something went wrong, please try again",
															ActivityEnterPhoneNumber.this);
												}

											}
										}

										@Override
										public void failure(RetrofitError error) {
											if (pDialog != null) {
												pDialog.dismiss();
											}
											Utils.showAlertDialog(
													getString(R.string.app_name),
													"Something went wrong, please try again",
													ActivityEnterPhoneNumber.this);

										}
									});

				} else {
					Utils.showAlertDialog(getString(R.string.app_name),
							"No internet connection",
							ActivityEnterPhoneNumber.this);
				}
			}
			break;

		default:
			break;
		}

	}

	/*
	 * check user profile by id
	 */
	private void checkUserProfileById() {
		// Fetches the profile for the stored user_id and parses it with Gson. On code 200 with a
		// non-empty username, it passes that username and password to callDeviceRegistration.
		// Every other outcome dismisses the dialog and shows the generic alert.
		if (NetworkConnectionHelper
				.isConnectingToInternet(ActivityEnterPhoneNumber.this)) {

			// Builds the id string from the long, e.g. 57 becomes "57"; a missing key gives "0".
			uilApplication.getApiMethods()
					.getProfileDetail(
							""
									+ uilApplication.getSharedPreferences()
											.getLong("user_id", 0),
							new Callback<Response>() {

								@Override
								public void success(Response result,
										Response response) {
									String res = Utils
											.convertResponseToString(result);
									Gson gson = new Gson();
									try {
										ClassProfileDetatailReponse cProfileDetatailReponse = gson
												.fromJson(res,
														ClassProfileDetatailReponse.class);
										if (cProfileDetatailReponse.getCode() == 200) {
											ClassProfileDetail profileDetail = cProfileDetatailReponse
													.getData();

											if (profileDetail.getUsername() != null
													&& !profileDetail
															.getUsername()
															.equalsIgnoreCase(
																	"")) {
												callDeviceRegistration(
														profileDetail
																.getUsername(),
														profileDetail
																.getPassword());
											} else {
												if (pDialog != null) {
													pDialog.dismiss();
												}
												Utils.showAlertDialog(
														getString(R.string.app_name),
														"Something went wrong, please try again",
														ActivityEnterPhoneNumber.this);
											}
										} else {
											if (pDialog != null) {
												pDialog.dismiss();
											}
											Utils.showAlertDialog(
													getString(R.string.app_name),
													"Something went wrong, please try again",
													ActivityEnterPhoneNumber.this);
										}

									} catch (Exception ex) {
										if (pDialog != null) {
											pDialog.dismiss();
										}
										ex.printStackTrace();
										Utils.showAlertDialog(
												getString(R.string.app_name),
												"Something went wrong, please try again",
												ActivityEnterPhoneNumber.this);
									}
								}

								@Override
								public void failure(RetrofitError error) {
									if (pDialog != null) {
										pDialog.dismiss();
									}
									Utils.showAlertDialog(
											getString(R.string.app_name),
											"Something went wrong, please try again",
											ActivityEnterPhoneNumber.this);
								}
							});
		} else {
			Utils.showAlertDialog(getString(R.string.app_name),
					"No internet connection", ActivityEnterPhoneNumber.this);
		}

	}

	/**
	 * Written by AsyncLoginUser in the background and read in its onPostExecute; AsyncTask runs
	 * doInBackground before onPostExecute.
	 */
	private boolean is_login_success;

	/*
	 * call device registration
	 */
	private void callDeviceRegistration(final String username,
			final String password) {
		// Registers the device with the username, "1", the stored Const.REGID (empty if none) and
		// the IMEI from Utils. The reply goes to AsyncLoginUser, which does the chat login away
		// from the main thread.
		if (NetworkConnectionHelper
				.isConnectingToInternet(ActivityEnterPhoneNumber.this)) {
			uilApplication.getApiMethods().callDeviceRegistration(
					new Device_Registration(username, "1",
							uilApplication.getSharedPreferences().getString(
									Const.REGID, ""), Utils.getIMEIID(this)),
					new Callback<Response>() {

						@Override
						public void success(Response result, Response response) {
							String res = Utils.convertResponseToString(result);
							AsyncLoginUser loginUser = new AsyncLoginUser();
							// The order of the arguments (reply, username, password) matches
							// args[0], args[1] and args[2] in doInBackground.
							loginUser.execute(new String[] { res, username,
									password });

						}

						@Override
						public void failure(RetrofitError error) {
							if (pDialog != null) {
								pDialog.dismiss();
							}
							Utils.showAlertDialog(getString(R.string.app_name),
									"Something went wrong, please try again",
									ActivityEnterPhoneNumber.this);
						}
					});
		} else {
			Utils.showAlertDialog(getString(R.string.app_name),
					"No internet connection", ActivityEnterPhoneNumber.this);
		}
	}

	/**
	 * Checks the device-registration reply, logs into chat when its code is 200, and saves the
	 * credentials. It always returns an empty string; the outcome travels through
	 * is_login_success.
	 */
	private class AsyncLoginUser extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String result = "";
			try {

				// A reply that is not JSON is caught by the outer catch and leaves
				// is_login_success unchanged.
				JSONObject jsonObject = new JSONObject(args[0]);
				int code;

				try {
					code = jsonObject.getInt("code");
					if (code == 200) {
						// Credentials are trimmed for the chat login but saved as received.
						is_login_success = ChatUtils.chatConnection(
								ActivityEnterPhoneNumber.this, args[1].trim(),
								args[2].trim(), true);
						SharedPreferences.Editor editor = uilApplication
								.getSharedPreferences().edit();
						// Saved whenever the code is 200, whatever chatConnection returned.
						editor.putString("username", args[1]);
						editor.putString("password", args[2]);
						editor.commit();

					}

				} catch (SaslException e) {
					e.printStackTrace();
					// A SASL or XMPP failure marks the login as failed, so onPostExecute shows
					// "Error in Login".
					is_login_success = false;
				} catch (XMPPException e) {
					is_login_success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Only a successful chat login opens ContactListActivity and closes this screen.
			if (is_login_success) {
				Intent i = new Intent(ActivityEnterPhoneNumber.this,
						ContactListActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_left_out);
				finish();
			} else {
				Utils.showAlertDialog(getString(R.string.app_name),
						"Error in Login", ActivityEnterPhoneNumber.this);
			}
		}
	}

	public void showProsessBar() {
		// Each call builds a new dialog that cannot be cancelled and overwrites pDialog, so later
		// dismiss calls reach only the newest one.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Insert contact into database
	 */
	private void insertContactList() {

		// Runs on the AsyncInsertContact worker thread. It walks all contacts, queries the phone
		// rows of each one that has a number, normalises those numbers, and builds both a list and
		// a number-to-name map.
		ArrayList<ContactModel> contactList = new ArrayList<ContactModel>();
		HashMap<String, String> contactMap = new HashMap<String, String>();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);

		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String id = cur
						.getString(cur.getColumnIndex(Contacts._ID));
				String name = cur
						.getString(cur
								.getColumnIndex(Contacts.DISPLAY_NAME));

				// HAS_PHONE_NUMBER is read as a string and parsed; only a value above 0 triggers
				// the phone query.
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = ?", new String[] { id },
							null);

					while (pCur.moveToNext()) {
						String phone = pCur
								.getString(pCur
										.getColumnIndex(Phone.NUMBER));
						// Strips spaces, then runs of ( ) ? : ! . , ; { } -. For example, "+91
						// (987) 654-3210" becomes "+919876543210", which has 13 characters, so the
						// last 10, "9876543210", are kept.
						phone = phone.replace(
								" ", "");
						phone = phone.replaceAll(
								"[()?:!.,;{}-]+", "");

						if (phone.length() > 10) {
							phone = phone.substring(phone.length() - 10);
						}

						// The map is keyed by the normalised number, so a number shared by two
						// contacts keeps the last name. Rows with an empty number or name are left
						// out of the map, but the list still gets every row.
						if (!TextUtils.isEmpty(phone)
								&& !TextUtils.isEmpty(name))
							contactMap.put(phone, name);

						Log.e(ActivityEnterPhoneNumber.class.getSimpleName(),
								phone);
						contactList.add(new ContactModel(phone, name));
					}
					pCur.close();
				}
			}

			// replace the stored contacts with the device contacts
			if (contactList != null && contactList.size() > 0) {
				uilApplication.getDatabaseHelper().deleteContact();
				uilApplication.getDatabaseHelper().insertContact(contactList,
						contactMap);
				Log.i("ContactSize", "" + contactList.size());
			}
		}
		cur.close();
	}

	/**
	 * Shows the progress dialog on the UI thread, runs the import and a database count in the
	 * background, then dismisses the dialog and warns when the count is zero.
	 */
	private class AsyncInsertContact extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProsessBar();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			insertContactList();
			int count = uilApplication.getDatabaseHelper().getContactCount();
			return count;
		}

		@Override
		protected void onPostExecute(Integer count) {
			super.onPostExecute(count);

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// The count comes from the database, so contacts stored earlier still count when this
			// import found none.
			if (count <= 0) {
				Utils.showAlertDialog(getString(R.string.app_name),"Please Insert Contact",ActivityEnterPhoneNumber.this);
			}
		}
	}

}
