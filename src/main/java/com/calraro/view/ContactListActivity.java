/*
 * Builds a searchable list of the device's phone contacts, flags which ones are already registered
 * users, and lets the user invite the others or move on to the next screen. LoadDataTask reads
 * contacts into list off the UI thread, sends their numbers to a lookup service, and fills
 * classUserMaster and map with the users it returns. Those contacts are marked, the list is
 * sorted, and search_list (the rows ContanctAdapter shows) is copied from list and narrowed by the
 * search box. The skip button and the invite-all path first mark the registered users as favorites
 * when there are any. They then call getFavUserList, which stores favorite details, sets the login
 * flag and opens ContactActivity; both read classUserMaster, so they need LoadDataTask to have
 * finished.
 */
package com.calraro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.AlertDialogUtility;
import com.calraro.Utils.GlobalData;
import com.calraro.Utils.Utils;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.ClassUserMaster;
import com.calraro.model.ContactBean;
import com.calraro.model.FavoriteModel;
import com.calraro.request.GetUserDetailByUserName;
import com.calraro.request.Invite_user;
import com.calraro.request.SetFavorite;
import com.calraro.webservice.WSGetUserByMobile;
import com.calraro.xmpp.ChatUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactListActivity extends Activity implements View.OnClickListener {

    /**
     * Replaced by every showProsessBar call, so dismissProcessBar closes only the most recently
     * shown dialog.
     */
    ProgressDialog pDialog;
    private TextView tvSkip;
    private EditText etSearch;
    private ListView lvContacts;
    private TextView tvNoResult;
    /**
     * Every deduplicated contact with a 10-digit number, sorted by name once the lookup finishes;
     * search results and invite lookups are taken from it.
     */
    private List<ContactBean> list = new ArrayList<ContactBean>();
    ContanctAdapter objAdapter;
    private String phoneNo;
    /**
     * Rows currently bound to the adapter; it holds the same ContactBean objects as list, so a
     * status change made through either list shows in both.
     */
    private List<ContactBean> search_list = new ArrayList<ContactBean>();
    /**
     * Roster entries, refilled on each getFavUserList call and joined into the comma-separated
     * user list sent to the server.
     */
    private ArrayList<String> friendList = new ArrayList<String>();
    private boolean is_reload = true;
    /**
     * Numbers gathered in the background task and passed to the mobile-number lookup service.
     */
    private ArrayList<String> phone_list = new ArrayList<String>();
    private UILApplication uilApplication;
    /**
     * Registered users returned by the lookup; it stays empty when the lookup fails, which sends
     * the skip button straight to getFavUserList.
     */
    List<ClassUserMaster> classUserMaster = new ArrayList<ClassUserMaster>();
    /**
     * Registered users keyed by phone number, so matching each contact is a single lookup instead
     * of a scan.
     */
    HashMap<String, ClassUserMaster> map = new HashMap<String, ClassUserMaster>();
    /**
     * Numbers in the current invite request: every contact for invite-all, or one number for a row
     * tap, which the success handler reads back at index 0.
     */
    private ArrayList<String> phone_no = new ArrayList<String>();
    private Button act_userNamePassword_inviteAll_btn;
    /**
     * Set to true only by invite-all; after a successful invite it decides whether favorites are
     * set and navigation follows, or the screen simply stays.
     */
    private boolean is_inviteall = false;
    /**
     * Fixed at creation, so time spent in a session that crosses midnight is still added to the
     * creation day's usage row.
     */
    private String currentDate;
    /**
     * Holds the start timestamp from onStart, then the elapsed milliseconds once onStop subtracts
     * it.
     */
    private long usagetimediff;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // The formatted date is the key under which this screen's usage time is stored.
        Calendar c = Calendar.getInstance();
        currentDate = Utils.USAGE_FORMAT_DATE.format(c.getTime());
        uilApplication = (UILApplication) getApplicationContext();

        // Status bar colouring uses window APIs that exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        act_userNamePassword_inviteAll_btn = (Button) findViewById(R.id.act_userNamePassword_inviteAll_btn);
        act_userNamePassword_inviteAll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInviteDialog();

            }
        });
        tvNoResult = (TextView) findViewById(R.id.tvNoResult);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(textWatcher);
        lvContacts = (ListView) findViewById(R.id.lvContacts);
        tvSkip = (TextView) findViewById(R.id.tvSkip);
        tvSkip.setOnClickListener(this);
        // Contact loading runs before any button can find registered users, because
        // classUserMaster is filled only when this task completes.
        new LoadDataTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start of the visible period; onStop turns it into a duration.
        usagetimediff = System.currentTimeMillis();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // For example, started at 1,000 ms and stopped at 4,000 ms gives 3,000 ms.
        usagetimediff = System.currentTimeMillis() - usagetimediff;
        uilApplication.getDatabaseHelper().deleteUsage();

        // When a row already exists for this date, the new duration is added to it (3,000 plus a
        // stored 5,000 gives 8,000); otherwise a new row starts with just this duration.
        if (uilApplication.getDatabaseHelper().getUsageInfo(currentDate) != null) {

            usagetimediff = usagetimediff + Long.parseLong(uilApplication.getDatabaseHelper().getUsageInfo(currentDate));
            uilApplication.getDatabaseHelper().updateDateUsage(currentDate, String.valueOf(usagetimediff), 0);

        } else {

            uilApplication.getDatabaseHelper().insertPageUsage(currentDate, String.valueOf(usagetimediff), 0);

        }

    }

    /**
     * Only opens the confirmation; the invite work happens in onOkClick when the user confirms.
     */
    private void showInviteDialog() {
        //this is to show alert for confirmation to invite all contact
        AlertDialogUtility.showActionAlert(ContactListActivity.this, "Are you sure you want to send invitation via SMS to all your contacts?", onOkClick);
    }

    /**
     * Confirmation handler for invite-all: it gathers every contact number, sends one invite
     * request, and, if registered users are known, marks them favorite and continues to the next
     * screen.
     */
    DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            phone_no.clear();
            String ph = "";
            // Builds both the list for the request and a comma-joined string, e.g. three contacts
            // give "a,b,c"; the empty-string check keeps a leading comma off.
            for (int i = 0; i < list.size(); i++) {
                phone_no.add(list.get(i).getPhoneNo());
                if (ph.equalsIgnoreCase("")) {
                    ph = list.get(i).getPhoneNo();
                } else {
                    ph = ph + "," + list.get(i).getPhoneNo();
                }
            }
            // With no contacts nothing is sent and no dialog or alert appears.
            if (phone_no.size() > 0) {
                SendSMS(ph);
                is_inviteall = true;
                if (NetworkConnectionHelper.isConnectingToInternet(ContactListActivity.this)) {
                    showProsessBar();
                    // The user id comes from preferences as a long, defaulting to 0, and is sent
                    // as a string.
                    uilApplication.getApiMethods().callinvite_user(new Invite_user(phone_no, String.valueOf(uilApplication.getSharedPreferences().getLong("user_id", 0L))), new Callback<retrofit.client.Response>() {
                        @Override
                        public void success(retrofit.client.Response result, retrofit.client.Response response) {
                            String res = Utils.convertResponseToString(result);
                            // What happens next depends only on is_inviteall and on whether the
                            // lookup found registered users, not on the response body; with none
                            // found, the progress dialog closes and the user stays here.
                            if (is_inviteall && classUserMaster.size() > 0) {

                                ArrayList<String> userList = new ArrayList<String>();
                                for (int i = 0; i < classUserMaster.size(); i++) {
                                    userList.add(classUserMaster.get(i).getUserName());
                                }
                                // getFavUserList runs only after the favorites call succeeds and
                                // leaves the progress dialog open; getFavUserList closes it later.
                                uilApplication.getApiMethods().callSetFavorite(new SetFavorite(userList, String.valueOf(uilApplication.getSharedPreferences().getLong("user_id", 0L))), new Callback<retrofit.client.Response>() {
                                    @Override
                                    public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                                        getFavUserList();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        dismissProcessBar();
                                        Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.service_fail), ContactListActivity.this);
                                    }
                                });
                            } else {
                                dismissProcessBar();
                            }


                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dismissProcessBar();
                            Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.service_fail), ContactListActivity.this);
                        }
                    });
                } else {
                    Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail), ContactListActivity.this);
                }
            }
        }
    };
    /**
     * Re-filters on each edit; only afterTextChanged does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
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
            if (etSearch.getText().toString().trim().length() > 0) {
                String searchText = etSearch.getText().toString().trim();

                // The filter always starts from the full list, so deleting characters widens the
                // results again.
                CustomSearch(searchText.trim(), list);
            } else {
                if (is_reload) {
                    tvNoResult.setVisibility(View.GONE);
                    lvContacts.setVisibility(View.VISIBLE);

                    // An empty box restores every contact by copying list back into search_list
                    // and binding a new adapter.
                    search_list.clear();
                    search_list.addAll(list);
                    objAdapter = new ContanctAdapter(ContactListActivity.this, R.layout.row_contact_list, search_list);
                    lvContacts.setAdapter(objAdapter);
                } else {
                    is_reload = true;
                }
            }
        }
    };

    /*SEARCH ACCORDING TO TEXT BOX TEXT*/
    private void CustomSearch(String searchtext,
                              List<ContactBean> selectedArrayList) {
        // search_list is refilled in place, so any adapter already bound to it sees the same list
        // object.
        search_list.clear();
        for (int i = 0; i < selectedArrayList.size(); i++) {
            // Spaces are removed and both sides upper-cased, so "John Smith" becomes "JOHNSMITH"
            // and the query "n sm" becomes "NSM", which matches.
            String name = selectedArrayList.get(i).getName().replace(" ", "").toUpperCase();
            if (name.contains(searchtext.replace(" ", "").toUpperCase())) {
                search_list.add(selectedArrayList.get(i));
            }
        }
        // When nothing matches, the list is hidden and the no-result text is shown; search_list is
        // left empty.
        if (search_list.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
            lvContacts.setVisibility(View.VISIBLE);
            objAdapter = new ContanctAdapter(ContactListActivity.this, R.layout.row_contact_list, search_list);
            lvContacts.setAdapter(objAdapter);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
            lvContacts.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the roster user names to the server, replaces the stored favorites with the details it
     * returns, and then sets the login flag and opens ContactActivity. This is the exit path for
     * skip and invite-all; it closes the progress dialog on every outcome.
     */
    private void getFavUserList() {

        String users = "";


        // Cleared first so repeated calls don't collect duplicate entries.
        friendList.clear();
        friendList.addAll(ChatUtils.updateRosterEntry());

        if (friendList != null && friendList.size() > 0) {
            // Joins names with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c"; an
            // empty roster sends an empty string.
            for (int i = 0; i < friendList.size(); i++) {
                if (i == friendList.size() - 1) {
                    users += friendList.get(i);
                } else {
                    users += friendList.get(i) + ",";
                }

            }

        }


        // This request does not check connectivity itself; callers that check do so before
        // calling.
        uilApplication.getApiMethods().callGetUserByuserDetail(new GetUserDetailByUserName(users),

                new retrofit.Callback<retrofit.client.Response>() {
                    @Override
                    public void success(retrofit.client.Response result, retrofit.client.Response response) {
                        String res = Utils.convertResponseToString(result);
                        try {
                            JSONObject j_obj = new JSONObject(res);
                            // A code other than 200 skips the favorites update but still goes on
                            // to navigation below. A missing "data", "path" or "photos" key throws
                            // into the outer catch, which closes the dialog and keeps this screen
                            // open.
                            if (j_obj.getInt("code") == 200) {
                                JSONObject dataobject = j_obj.getJSONObject("data");
                                String path = dataobject.getString("path");

                                JSONArray photoarray = dataobject.getJSONArray("photos");

                                if (photoarray != null && photoarray.length() > 0) {
                                    ArrayList<FavoriteModel> favoriteModels = new ArrayList<FavoriteModel>();
                                    for (int j = 0; j < photoarray.length(); j++) {
                                        FavoriteModel favoriteModel = new FavoriteModel();
                                        // The photo URL is the response's base path, a slash, and
                                        // each entry's file name.
                                        String image = path + "/" + photoarray.getJSONObject(j).getString("file");

                                        favoriteModel.setImage(image);
                                        favoriteModel.setUsername(photoarray.getJSONObject(j).getString("userName").toLowerCase());

                                        // The local contact name is shown when one exists for the
                                        // user name; otherwise the lower-cased user name is shown.
                                        String DisplayName = uilApplication.getDatabaseHelper().getContactName(favoriteModel.getUsername());
                                        if (TextUtils.isEmpty(DisplayName)) {
                                            favoriteModel.setName(favoriteModel.getUsername());
                                        } else {
                                            favoriteModel.setName(DisplayName);
                                        }

                                        favoriteModel.setStatus(photoarray.getJSONObject(j).getString("status"));

                                        favoriteModel.setUserid(photoarray.getJSONObject(j).getLong("id"));

                                        favoriteModels.add(favoriteModel);
                                    }

                                    // The stored favorites are replaced only when at least one
                                    // entry was parsed, so an empty photos array keeps the old
                                    // ones.
                                    if (favoriteModels != null && favoriteModels.size() > 0) {
                                        uilApplication.getDatabaseHelper().deleteFav();
                                        uilApplication.getDatabaseHelper().insertFavTable(favoriteModels);
                                    }
                                }
                            }
                            // Any exception while refreshing the shared roster is ignored, so
                            // navigation below still happens.
                            try {
                                GlobalData.roster = GlobalData.connection.getRoster();
                            } catch (Exception e) {

                            }
                            // Setting login to true and calling finish mean the user continues
                            // from ContactActivity and cannot go back to this screen.
                            dismissProcessBar();
                            SharedPreferences.Editor editor = uilApplication.getSharedPreferences().edit();
                            editor.putBoolean("login", true);
                            editor.commit();
                            Intent i = new Intent(ContactListActivity.this, ContactActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProcessBar();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissProcessBar();

                    }
                });

    }

    @Override
    public void onClick(View v) {
        if (v == tvSkip) {

            // Registered users found by the lookup are marked as favorites before moving on; with
            // none found, getFavUserList runs directly without showing a new progress dialog.
            if (classUserMaster.size() > 0) {
                if (NetworkConnectionHelper.isConnectingToInternet(ContactListActivity.this)) {
                    showProsessBar();
                    ArrayList<String> userList = new ArrayList<String>();
                    for (int i = 0; i < classUserMaster.size(); i++) {
                        userList.add(classUserMaster.get(i).getUserName());
                    }
                    // The same favorites call as invite-all; only its success continues to
                    // getFavUserList, and a failure shows an alert and stays here.
                    uilApplication.getApiMethods().callSetFavorite(new SetFavorite(userList, String.valueOf(uilApplication.getSharedPreferences().getLong("user_id", 0L))), new Callback<retrofit.client.Response>() {
                        @Override
                        public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                            String res = Utils.convertResponseToString(response);

                            getFavUserList();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dismissProcessBar();
                            Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.service_fail), ContactListActivity.this);
                        }
                    });
                } else {
                    Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail), ContactListActivity.this);
                }
            } else {
                getFavUserList();
            }
        }
    }

    /**
     * Loads contacts and queries the server in the background, then marks registered users and
     * binds the list on the UI thread; the progress dialog covers the whole run.
     */
    private class LoadDataTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProsessBar();
        }

        @Override
        protected String doInBackground(String... params) {

            // Fills list on the background thread; the adapter is bound only in onPostExecute,
            // after this work is done.
            ContactsList();

            // One number per contact, already trimmed to 10 digits and deduplicated by
            // ContactsList.
            for (ContactBean contact : list) {
                phone_list.add(contact.getPhoneNo());
            }

            // A blocking network call, which is why it runs here rather than on the UI thread.
            WSGetUserByMobile wsGetUserByMobile = new WSGetUserByMobile();
            String result = wsGetUserByMobile.executeService(phone_list);
            Log.d("result", result);
            Log.d("result", "" + phone_list.size());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProcessBar();
            String data;
            try {
                JSONObject j_obj = new JSONObject(result);
                int code = j_obj.getInt("code");
                String msg = j_obj.getString("msg");
                // Cleared before parsing so a failed or non-200 response leaves no registered
                // users from an earlier run.
                classUserMaster.clear();
                map.clear();
                if (code == 200) {
                    JSONArray j_arr = j_obj.getJSONArray("data");
                    data = j_arr.toString();
                    Log.d("size", data);
                    Gson gson = new Gson();
                    // The "data" array is re-serialised and parsed by Gson into ClassUserMaster
                    // objects.
                    classUserMaster = gson.fromJson(data, new TypeToken<List<ClassUserMaster>>() {
                    }.getType());
                    // Each user is keyed by phone number; when two users share a number, the later
                    // one replaces the earlier.
                    for (ClassUserMaster um : classUserMaster) {
                        map.put(um.getPhoneNo(), um);
                    }

                    // A contact whose 10-digit number is a key gets status 2, shown with the go
                    // icon and no invite action; this works only when the server returns numbers
                    // in that same form.
                    for (int i = 0; i < list.size(); i++) {
                        if (map.containsKey(list.get(i).getPhoneNo())) {
                            list.get(i).setIs_calraro_user(2); /*Already Calraro user*/
                        }
                    }


                    // The shared contact list is filled only when it is empty, so only the first
                    // successful load populates it.
                    if (GlobalData.contact_list.size() == 0) {
                        GlobalData.contact_list.addAll(list);
                    }
                    Log.d("size", classUserMaster.size() + "  " + map.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is still shown when parsing failed; every contact then keeps status 0 and
            // can be invited.
            if (list == null || list.size() == 0) {
                etSearch.setEnabled(false);
                tvNoResult.setVisibility(View.VISIBLE);
                lvContacts.setVisibility(View.GONE);
            } else {
                // String.compareTo is case-sensitive, so names starting with capitals sort before
                // lower-case ones.
                Collections.sort(list, new Comparator<ContactBean>() {
                    public int compare(ContactBean lhs, ContactBean rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });

                etSearch.setEnabled(true);
                search_list.clear();
                search_list.addAll(list);
                tvNoResult.setVisibility(View.GONE);
                lvContacts.setVisibility(View.VISIBLE);
                objAdapter = new ContanctAdapter(ContactListActivity.this, R.layout.row_contact_list,
                        search_list);
                lvContacts.setAdapter(objAdapter);
            }

        }
    }

    /**
     * The dialog cannot be cancelled by the user and stays until dismissProcessBar runs.
     */
    public void showProsessBar() {
        pDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * The null check covers the case where no dialog has been shown yet.
     */
    private void dismissProcessBar() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * Reads every phone row from the contacts provider into list, normalising numbers to their
     * last 10 characters and dropping short numbers, the user's own number and duplicates. Runs on
     * the background thread.
     */
    private void ContactsList() {

        list.clear();
        ContactBean objContact;
        // Local list used only to drop duplicate numbers; it is separate from the field of the
        // same name.
        ArrayList<String> phone_list = new ArrayList<String>();
        // Each phone data row is one number, so a contact with two numbers can produce two
        // entries.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);
        while (phones.moveToNext()) {
            String name = phones
                    .getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones
                    .getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            String photoURI = "";

            // The thumbnail column exists only from Honeycomb on; older devices keep an empty URI
            // and show the default icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                photoURI = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            }
            objContact = new ContactBean();
            objContact.setName(name);
            // For example "+1 (555) 123-4567" becomes "+15551234567" and then "5551234567".
            phoneNumber = phoneNumber.replace(" ", "").replace("-", "")
                    .replace("(", "").replace(")", "");


            // The user's own number is compared on its last 10 characters, as it is listed.
            if (phoneNumber.length() < 10 ||

                    uilApplication.getSharedPreferences().getString("phone_no", "")
                            .equalsIgnoreCase(phoneNumber.substring(phoneNumber.length() - 10))
                    ) {
                //If mobile number is not valid do nothing
            } else {

                // Any number that reaches this branch has at least 10 characters, so it always
                // becomes exactly 10 and gets its phone number set.
                if (phoneNumber.length() >= 10) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
                }

                if (phoneNumber.length() == 10) {
                    objContact.setPhoneNo(phoneNumber);
                }

                try {
                    Log.d("Phone No", objContact.getPhoneNo());
                } catch (Exception e) {

                }
                // The first row with a given number wins, keeping that row's name and photo; later
                // rows with the same number are dropped.
                if (!phone_list.contains(phoneNumber)) {
                    phone_list.add(phoneNumber);
                    objContact.setPhoto_uri(photoURI);
                    objContact.setIs_calraro_user(0);
                    list.add(objContact);
                }
            }
        }
        phones.close();
    }

    /**
     * Linear scan of list for the first number that matches case-insensitively; returns -1 when
     * none does.
     */
    private int getPosMainarr(String phone_no) {
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (phone_no.equalsIgnoreCase(list.get(i).getPhoneNo())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Same scan over the rows currently shown, so a result is found only if the contact is visible
     * under the current filter.
     */
    private int getPosSearcharr(String phone_no) {
        int pos = -1;
        for (int i = 0; i < search_list.size(); i++) {
            if (phone_no.equalsIgnoreCase(search_list.get(i).getPhoneNo())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    private void SendSMS(String strReceipentsList) {
    }

    /**
     * Binds contacts to rows with a name, photo and action icon; the icon's tag carries the phone
     * number for contacts that can still be invited.
     */
    public class ContanctAdapter extends ArrayAdapter<ContactBean> {

        private Activity activity;
        private List<ContactBean> items;
        private int row;
        private ContactBean objBean;

        public ContanctAdapter(Activity act, int row, List<ContactBean> items) {
            super(act, row, items);

            this.activity = act;
            this.row = row;
            this.items = items;

        }

        /**
         * Reuses the recycled row and its ViewHolder when there is one, so views are inflated and
         * looked up once per row object.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(row, null);
                holder = new ViewHolder();
                holder.tvContactName = (TextView) view
                        .findViewById(R.id.tvContactName);
                holder.ivContactPhoto = (ImageView) view
                        .findViewById(R.id.ivContactPhoto);
                holder.ivAddContact = (ImageView) view
                        .findViewById(R.id.ivAddContact);
                holder.llContactRow = (LinearLayout) view.findViewById(R.id.llContactRow);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A position at or past the end returns the row unchanged instead of throwing.
            if (items == null || !(position + 1 <= items.size()))
                return view;
            objBean = items.get(position);
            if (holder.tvContactName != null && null != objBean.getName()
                    && objBean.getName().trim().length() > 0) {
                // The name is read as HTML, so "&amp;" shows as "&".
                holder.tvContactName
                        .setText(Html.fromHtml(objBean.getName()));
            }

            // The photo is decoded from the provider each time the row is bound; an empty URI or a
            // failed decode shows the default user icon.
            if (null != objBean.getPhoto_uri()
                    && !objBean.getPhoto_uri().equalsIgnoreCase("")) {

                Log.d("Photo_Uri", objBean.getPhoto_uri());

                Bitmap bmp = getContactBitmapFromURI(Uri.parse(objBean.getPhoto_uri()));
                if (bmp != null) {

                    holder.ivContactPhoto.setImageBitmap(bmp);
                } else {
                    holder.ivContactPhoto.setImageResource(R.drawable.ic_user);
                }


            } else {
                holder.ivContactPhoto.setImageResource(R.drawable.ic_user);
            }

            // Status 2 means a registered user, 1 an invited contact and 0 not yet invited. Only
            // status 0 puts the phone number in the tag; the others set an empty tag, which the
            // click handler ignores.
            if (objBean.getIs_calraro_user() == 2) {

                holder.ivAddContact.setImageResource(R.drawable.icon_go);
                holder.ivAddContact.setTag("");

            } else if (objBean.getIs_calraro_user() == 1) {

                // The invited state shows no icon but keeps the view's place in the row.
                holder.ivAddContact
                        .setImageResource(android.R.color.transparent);
                holder.ivAddContact.setTag("");

            } else {

                holder.ivAddContact.setImageResource(R.drawable.icon_cross);
                holder.ivAddContact.setTag(objBean.getPhoneNo());
            }

            holder.ivAddContact
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The number comes from the tag set during binding, not from position,
                            // so it stays right after the row view is recycled.
                            phoneNo = (String) v.getTag();
                            if (!phoneNo.equalsIgnoreCase("")) {

                                // A single number is sent, and the success handler reads it back
                                // from phone_no at index 0.
                                phone_no.clear();
                                phone_no.add(phoneNo);
                                SendSMS(phoneNo);

                                // Clearing this flag keeps the success handler from running the
                                // invite-all favorites step.
                                is_inviteall = false;
                                if (NetworkConnectionHelper.isConnectingToInternet(ContactListActivity.this)) {
                                    showProsessBar();
                                    uilApplication.getApiMethods().callinvite_user(new Invite_user(phone_no, String.valueOf(uilApplication.getSharedPreferences().getLong("user_id", 0L))), new Callback<retrofit.client.Response>() {
                                        @Override
                                        public void success(retrofit.client.Response result, retrofit.client.Response response) {
                                            String res = Utils.convertResponseToString(result);


                                            int main_arr_pos;
                                            int search_arr_pos;

                                            dismissProcessBar();
                                            // Defaults to a non-200 code, so an unparseable body
                                            // shows nothing: the message stays empty and no alert
                                            // is raised.
                                            int code = 100;
                                            String message = "";
                                            try {
                                                JSONObject j_obj = new JSONObject(res);
                                                code = j_obj.getInt("code");
                                                message = j_obj.getString("msg");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // On 200 the contact is marked invited in both lists
                                            // and the rows redraw, replacing the cross icon with
                                            // the empty one and clearing its action.
                                            if (code == 200) {

                                                main_arr_pos = getPosMainarr(phone_no.get(0));
                                                search_arr_pos = getPosSearcharr(phone_no.get(0));
                                                if (main_arr_pos != -1) {
                                                    list.get(main_arr_pos)
                                                            .setIs_calraro_user(1); /*ALREADY INVITED USER*/
                                                }
                                                if (search_arr_pos != -1) {
                                                    search_list.get(search_arr_pos)
                                                            .setIs_calraro_user(1); /*ALREADY INVITED USER*/
                                                }
                                                if (objAdapter != null) {
                                                    objAdapter.notifyDataSetChanged();
                                                }
                                            } else if (!message.equalsIgnoreCase("")) {
                                                Utils.showAlertDialog(getString(R.string.app_name), message, ContactListActivity.this);
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            dismissProcessBar();
                                        }
                                    });
                                } else {
                                    Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail), ContactListActivity.this);
                                }
                            }
                        }
                    });


            return view;
        }


        /**
         * Holds one row's views so getView can skip findViewById for recycled rows.
         */
        public class ViewHolder {

            public TextView tvContactName;
            public ImageView ivContactPhoto, ivAddContact;
            public LinearLayout llContactRow;
        }

        /**
         * Opens the content URI through the activity's resolver and decodes it; returns null if
         * the stream is null, an IOException occurs, or the data can't be decoded.
         */
        public Bitmap getContactBitmapFromURI(Uri uri) {
            InputStream input = null;
            Bitmap bitmap = null;
            try {
                input = activity.getContentResolver().openInputStream(uri);
                if (input != null) {
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

    }
}
