/*
 * Loads the device phone book in the background, cuts each number to its last ten characters, and
 * sends the batch to a user lookup service; contacts whose numbers come back are flagged and the
 * whole list is copied into a shared global list. A tabbed pager of fragments fills the screen,
 * and page 0 is refreshed on every resume. onStart and onStop together measure time on screen and
 * add it to a stored total kept under today's date. A toolbar button shows or hides a small menu
 * that opens the password and profile screens.
 */
package com.calraro.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.GlobalData;
import com.calraro.Utils.Utils;
import com.calraro.Utils.WriteLog;
import com.calraro.baseAdapter.MyPagerAdapter;
import com.calraro.common.SmartViewPager;
import com.calraro.fragments.RecentFragment;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.ClassUserMaster;
import com.calraro.model.ContactBean;
import com.calraro.webservice.WSGetUserByMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvUserProfile, tvChangePasword;
    private Toolbar toolbar;
    private LinearLayout llMenuDisplay;
    private ImageButton btnMenu;
    /**
     * Holds the users parsed from the service reply; onPostExecute clears it and then replaces it
     * with the list Gson returns.
     */
    private ArrayList<ClassUserMaster> classUserMaster = new ArrayList();
    /**
     * Filled by ContactsList on the background thread and read later in onPostExecute on the main
     * thread.
     */
    private ArrayList<ContactBean> list = new ArrayList<>();
    /**
     * Appended to and never cleared, so it holds one entry per contact row in list order for each
     * run of the task.
     */
    private ArrayList<String> phone_list = new ArrayList<>();
    /**
     * Maps a phone number from the service reply to its user, so each contact can be checked with
     * one lookup.
     */
    private HashMap<String, ClassUserMaster> map = new HashMap<>();
    private SmartViewPager pager;
    private MyPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    /**
     * Holds the start timestamp between onStart and onStop, and after onStop holds the elapsed
     * milliseconds.
     */
    private long usagetimediff = 0;
    private String currentDate;
    private UILApplication uilApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Calendar c = Calendar.getInstance();
        // The date is taken once here, so all usage from this activity instance is stored under
        // the date it was created.
        currentDate = Utils.USAGE_FORMAT_DATE.format(c.getTime());
        uilApplication = (UILApplication) getApplicationContext();
        init();
        // Status bar colouring needs API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

    }

    private void init() {

        llMenuDisplay = (LinearLayout) findViewById(R.id.activity_contact_llMenuDisplay);
        tvUserProfile = (TextView) findViewById(R.id.activity_contact_tvUserProfile);
        tvChangePasword = (TextView) findViewById(R.id.activity_contact_tvChangePassword);
        btnMenu = (ImageButton) findViewById(R.id.act_chat_btnmenu);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        pager = (SmartViewPager) findViewById(R.id.activity_contact_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.activity_contact_tabs);
        tabs.setShouldExpand(true);
        tabs.setUnderlineColor(Color.TRANSPARENT);
        tabs.setTextColor(Color.WHITE);
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setIndicatorHeight(3);
        tabs.setDividerColor(Color.TRANSPARENT);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
        btnMenu.setOnClickListener(this);
        tvChangePasword.setOnClickListener(this);
        tvUserProfile.setOnClickListener(this);
        // Started only after the views and adapter are bound, because its result touches fields
        // set above.
        new LoadContactTask().execute();
    }


    @Override
    protected void onStart() {
        super.onStart();
        usagetimediff=System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: a start of 1,000,000 and a stop at 1,030,000 gives 30,000 ms on screen.
        usagetimediff = System.currentTimeMillis() - usagetimediff;
        uilApplication.getDatabaseHelper().deleteUsage();
        // If a total exists for the date, the new time is added to it. For example, stored "60000"
        // plus 30000 is saved as "90000". Otherwise a new row is inserted. Long.parseLong throws
        // if the stored value is not numeric.
        if (uilApplication.getDatabaseHelper().getUsageInfo(currentDate)!=null){
            usagetimediff+=Long.parseLong(uilApplication.getDatabaseHelper().getUsageInfo(currentDate));
            uilApplication.getDatabaseHelper().updateDateUsage(currentDate,String.valueOf(usagetimediff),0);
        }else {
            uilApplication.getDatabaseHelper().insertPageUsage(currentDate,String.valueOf(usagetimediff),0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pager != null) {
            // Page 0 is cast to RecentFragment; it is null when the fragment has not been created
            // yet, so the refresh is skipped.
            RecentFragment recentFragment = (RecentFragment) pager.getActiveFragment(getSupportFragmentManager(), 0);
            if (recentFragment != null) {
                recentFragment.refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields bound in init.
        if (v == btnMenu) {
            if (llMenuDisplay.getVisibility() == View.GONE) {
                llMenuDisplay.setVisibility(View.VISIBLE);
            } else {
                llMenuDisplay.setVisibility(View.GONE);
            }
        } else if (v == tvChangePasword) {
            llMenuDisplay.setVisibility(View.GONE);
            Intent i = new Intent(ContactActivity.this, ActivityChangePassword.class);
            i.putExtra("from", "settings");
            startActivity(i);
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        } else if (v == tvUserProfile) {
            llMenuDisplay.setVisibility(View.GONE);
            // The profile screen opens only while a connection is available; otherwise an alert is
            // shown and no screen is started.
            if (NetworkConnectionHelper.isConnectingToInternet(ContactActivity.this)) {
                Intent intent = new Intent(ContactActivity.this, ProfileActivity.class);
                intent.putExtra("USERNAME", uilApplication.getSharedPreferences().getString("username", ""));
                intent.putExtra("ISONLYVIEW", false);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            } else {
                Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail), ContactActivity.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the reverse slide animation, then finishes directly without calling super.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        finish();
    }

    /**
     * Runs on the background thread from LoadContactTask. It rebuilds list from the phone rows,
     * and a contact with several numbers gives several entries.
     */
    private void ContactsList() {
        list.clear();
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (phones != null && phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String photoURI = "";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                photoURI = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            }
            ContactBean objContact = new ContactBean();
            objContact.setName(name);
            // Spaces, dashes and parentheses are stripped. For example, "+1 (555) 123-4567"
            // becomes "+15551234567", and its last ten characters are "5551234567".
            phoneNumber = phoneNumber.replace(" ", "");
            phoneNumber = phoneNumber.replace("-", "");
            phoneNumber = phoneNumber.replace("(", "");
            phoneNumber = phoneNumber.replace(")", "");
            // Numbers shorter than 10 characters are dropped. The user's own number is compared on
            // its last 10 characters, as it is listed.
            if (phoneNumber.length() >= 10 && !uilApplication.getSharedPreferences().getString("phone_no", "").equalsIgnoreCase(phoneNumber.substring(phoneNumber.length() - 10))) {

                // The outer check guarantees at least ten characters, so after this cut the number
                // is exactly ten long and the next check passes.
                if (phoneNumber.length() >= 10) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
                }

                if (phoneNumber.length() == 10) {
                    objContact.setPhoneNo(phoneNumber);
                }
                // Any exception from logging is swallowed so that one row cannot stop the loop.
                try {
                    Log.d("Phone No", objContact.getPhoneNo());
                } catch (Exception e) {
                }
                objContact.setPhoto_uri(photoURI);
                // Every contact starts as 0; onPostExecute sets 2 for numbers the service returns.
                objContact.setIs_calraro_user(0);
                list.add(objContact);
                Log.d("Contact Activity", "" + list.size());
            }
        }
        if (phones != null) {
            phones.close();
        }
    }

    /**
     * The blocking phone book read and network call happen in doInBackground, and parsing and
     * flagging happen on the main thread.
     */
    private class LoadContactTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            ContactsList();
            // Numbers are sent in the same order as list, including any duplicates.
            for (ContactBean contact : list) {
                phone_list.add(contact.getPhoneNo());
            }
            String result = new WSGetUserByMobile().executeService(phone_list);
            Log.d("result", result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // If the reply is null or not valid JSON, the catch below runs, no contact is
                // flagged and the global list is left as it was.
                JSONObject j_obj = new JSONObject(result);
                int code = j_obj.getInt("code");
                classUserMaster.clear();
                map.clear();
                // Only code 200 leads to flagging. Any other code still clears classUserMaster and
                // map but leaves list and the global list untouched.
                if (code == 200) {
                    JSONArray j_arr = j_obj.getJSONArray("data");
                    String data =  j_arr.toString();
                    Log.d("size", data);
                    Gson gson = new Gson();
                    // Gson builds a new list that replaces the field instead of filling the one
                    // cleared above.
                    classUserMaster = gson.fromJson(data, new TypeToken<List<ClassUserMaster>>() {
                    }.getType());
                    for (ClassUserMaster um : classUserMaster) {
                        // If two users share a phone number, the later one in the reply is the one
                        // kept.
                        map.put(um.getPhoneNo(), um);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        // Matching is exact string equality between the ten-character contact
                        // number and the phoneNo the service returns.
                        if (map.containsKey(list.get(i).getPhoneNo())) {
                            list.get(i).setIs_calraro_user(2);
                        }
                    }
                    // The global list is replaced only when at least one contact was read, so an
                    // empty phone book keeps its earlier contents.
                    if(list.size()>0) {
                        GlobalData.contact_list.clear();
                        GlobalData.contact_list.addAll(list);
                        WriteLog.D("ContactActivityList",""+list.size());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
