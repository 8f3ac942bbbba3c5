/*
 * Finds which of the device contacts are registered users and publishes the result to the rest of
 * the app. ContactsList first fills the list field with one ContactBean per distinct 10-character
 * number, excluding the user's own number. onHandleIntent then sends those numbers to the server
 * and marks matching contacts with 2. It copies the list into GlobalData.contact_list and
 * broadcasts the "filter_contact" action. The list, map and phone fields live on the service but
 * are cleared at the start of each run, so results from an earlier intent do not carry over.
 */
package com.calraro.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.GlobalData;
import com.calraro.model.ClassUserMaster;
import com.calraro.model.ContactBean;
import com.calraro.webservice.WSGetUserByMobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactService extends IntentService {

    private List<ContactBean> list = new ArrayList<>();
    private ArrayList<String> phone_list = new ArrayList<>();
    private List<ClassUserMaster> classUserMaster = new ArrayList<>();
    private HashMap<String, ClassUserMaster> map = new HashMap<>();
    private UILApplication uilApplication;

    public ContactService() {
        super(ContactService.class.getName());

    }

    /**
     * Reads every phone row, not every contact, so a contact with several numbers yields several
     * beans; that is why duplicates are filtered by number below.
     */
    private void ContactsList() {
        uilApplication = (UILApplication) getApplicationContext();
        ArrayList<String> phoneList = new ArrayList<>();
        list.clear();

        // Declared outside the loop: below Honeycomb it stays "", and on later versions each row
        // overwrites it with that row's thumbnail URI.
        String photoURI = "";
        ContentResolver cr = getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);

        while (phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(
                    phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                photoURI = phones.getString(
                        phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            }
            ContactBean objContact = new ContactBean();
            objContact.setName(name);
            // Only spaces, hyphens and parentheses are stripped; '+' stays, which the last-10 cut
            // below drops anyway.
            phoneNumber = phoneNumber.replace(" ", "");
            phoneNumber = phoneNumber.replace("-", "");
            phoneNumber = phoneNumber.replace("(", "");
            phoneNumber = phoneNumber.replace(")", "");
            // Numbers shorter than 10 characters are skipped. The last 10 are compared with the
            // "phone_no" preference so the user's own entry is left out, e.g. "+919876543210" is
            // compared as "9876543210".
            if (phoneNumber.length() >= 10) {
                if (!uilApplication.getSharedPreferences().getString("phone_no","")
                        .equalsIgnoreCase(phoneNumber.substring(phoneNumber.length() - 10))) {

                    // keep only the last 10 digits
                    if (phoneNumber.length() >= 10) {
                        // After this cut the number is exactly 10 characters long, so the bean
                        // always gets its phone number set just below.
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
                    }
                    if (phoneNumber.length() == 10) {
                        objContact.setPhoneNo(phoneNumber);

                    }
                    try {
                        Log.d("Phone No", objContact.getPhoneNo());
                    } catch (Exception e) {
                    }
                    // The first row with a given number wins; later rows with the same number are
                    // only logged and never added.
                    if (!phoneList.contains(phoneNumber)) {
                        phoneList.add(phoneNumber);
                        objContact.setPhoto_uri(photoURI);
                        // 0 is the starting flag for every contact; onHandleIntent raises it to 2
                        // for numbers the server recognises.
                        objContact.setIs_calraro_user(0);
                        list.add(objContact);
                    } else {
                        Log.e(ContactService.class.getSimpleName(), phoneNumber);
                    }
                }
            }
        }
        phones.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // ContactsList must run first, since the phone numbers sent to the server are taken from
        // the list it fills.
        ContactsList();
        phone_list.clear();
        for (ContactBean contact : list) {
            phone_list.add(contact.getPhoneNo());
        }
        WSGetUserByMobile wsGetUserByMobile = new WSGetUserByMobile();
        // executeService runs on this worker thread and returns the raw reply text parsed below.
        String result = wsGetUserByMobile.executeService(phone_list);
        try {
            JSONObject j_obj = new JSONObject(result);
            classUserMaster.clear();
            map.clear();
            // Only a 200 code replaces the global list and sends the broadcast; any other code, or
            // a parse failure caught below, leaves GlobalData.contact_list as it was.
            if (j_obj.getInt("code") == 200) {
                JSONArray j_arr = j_obj.getJSONArray("data");
                String data = j_arr.toString();
                Log.d("size", data);
                Gson gson = new Gson();
                // The "data" array is re-serialized and handed to Gson to build the user objects
                // in one pass.
                classUserMaster = gson.fromJson(data,
                        new TypeToken<List<ClassUserMaster>>() {
                        }.getType());
                for (ClassUserMaster um : classUserMaster) {
                    // Indexing users by phone number makes each contact check below a hash lookup
                    // rather than a scan of the server list.
                    map.put(um.getPhoneNo(), um);
                }
                for (int i=0;i<list.size();i++) {
                    if (map.containsKey(list.get(i).getPhoneNo())) {
                        list.get(i).setIs_calraro_user(2);
                    }
                }
                // Created here if no earlier code has set it, so the clear and addAll below never
                // run on null.
                if (GlobalData.contact_list == null) {
                    GlobalData.contact_list = new ArrayList<>();
                }
                GlobalData.contact_list.clear();
                GlobalData.contact_list.addAll(list);
                // Broadcast through the Context, not LocalBroadcastManager; receivers registered
                // for "filter_contact" reload from GlobalData.contact_list.
                Intent intent1 = new Intent();
                intent1.setAction("filter_contact");
                sendBroadcast(intent1);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

}
