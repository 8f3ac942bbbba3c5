/*
 * Rebuilds the shared contact list and the local favorites table in one pass. ContactsList refills
 * GlobalData.contact_list from the device, and the list is sorted by name. Numbers stored in the
 * "contats" preference are flagged 1, and numbers the server reports as registered users are
 * flagged 2. The registered usernames are then posted as the current user's favorites. Only if
 * that succeeds does getFavUserList merge them with the XMPP roster, fetch each user's photo and
 * status, and replace the favorites table. Every server call is synchronous and runs in sequence
 * on the IntentService worker thread.
 */
package com.calraro.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.Utils.GlobalData;
import com.calraro.Utils.Utils;
import com.calraro.model.ClassUserMaster;
import com.calraro.model.ContactBean;
import com.calraro.model.FavoriteModel;
import com.calraro.request.GetUserDetailByUserName;
import com.calraro.request.SetFavorite;
import com.calraro.xmpp.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.client.Response;

public class SetFavIntentService extends IntentService {

    private UILApplication uilApplication;

    /**
     * Working state reused across intents; each is cleared before being refilled, so nothing
     * carries over from a previous run.
     */
    private ArrayList<String> phone_list = new ArrayList<>();
    private HashMap<String, ClassUserMaster> map = new HashMap<>();
    private List<ClassUserMaster> classUserMaster = new ArrayList<>();

    /**
     * Holds the roster names from ChatUtils.updateRosterEntry for the merge in getFavUserList.
     */
    private ArrayList<String> friendList = new ArrayList<>();

    public SetFavIntentService() {
        super(SetFavIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        uilApplication = (UILApplication) getApplicationContext();
        // The outer catch covers contact reading, sorting, the "contats" matching and the lookup
        // request; any failure there skips all later steps, and a non-null message is written
        // through Utils.writeException.
        try {
            ContactsList();
            // String.compareTo is case-sensitive, so uppercase initials sort before lowercase
            // ones: "Zed" comes before "amy".
            Collections.sort(GlobalData.contact_list, new Comparator<ContactBean>() {
                @Override
                public int compare(ContactBean lhs, ContactBean rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            // The preference holds comma-separated numbers, e.g. "9876543210,9123456789". Each
            // contact whose number equals one of them, ignoring case, is flagged 1.
            String contacts = uilApplication.getSharedPreferences().getString("contats", "");
            if (!contacts.equalsIgnoreCase("")) {
                String arr[] = contacts.split(",");
                for (int i = 0; i < GlobalData.contact_list.size(); i++) {
                    for (int j = 0; j < arr.length; j++) {
                        if (GlobalData.contact_list.get(i).getPhoneNo().equalsIgnoreCase(arr[j])) {
                            GlobalData.contact_list.get(i).setIs_calraro_user(1);
                            // Stops at the first matching entry, since one match is enough to set
                            // the flag.
                            break;
                        }
                    }
                }
            }
            phone_list.clear();
            for (ContactBean contact : GlobalData.contact_list) {
                phone_list.add(contact.getPhoneNo());
            }
            // Every contact number in the list is sent, and the call blocks until the server
            // replies.
            Response response = uilApplication.getApiMethods().callGetUserByMobileSync(phone_list);
            String result = Utils.convertResponseToString(response);
            try {
                JSONObject j_obj = new JSONObject(result);
                int code= j_obj.getInt("code");
                // "msg" is required here: if it is missing, getString throws and the inner catch
                // skips the flagging, the favorites call and the table update.
                String msg = j_obj.getString("msg");
                classUserMaster.clear();
                map.clear();
                if (code == 200) {
                    JSONArray j_arr = j_obj.getJSONArray("data");
                    String data = j_arr.toString();
                    Log.d("size", data);
                    Gson gson = new Gson();
                    classUserMaster = gson.fromJson(data,
                            new TypeToken<List<ClassUserMaster>>() {
                            }.getType());
                    for (ClassUserMaster um : classUserMaster) {
                        map.put(um.getPhoneNo(), um);
                    }
                    for (int i = 0;i<GlobalData.contact_list.size();i++) {
                        if (map.containsKey(GlobalData.contact_list.get(i).getPhoneNo())) {
                            // Flag 2 overwrites the 1 set from the preference, so a contact both
                            // in "contats" and registered ends up as 2.
                            GlobalData.contact_list.get(i).setIs_calraro_user(2);
                        }
                    }

                    // userList keeps the server's casing for the favorites request; the lowercased
                    // copy is what getFavUserList merges and sends to user_photos.
                    ArrayList<String> userList = new ArrayList<>();
                    ArrayList<String> userListwithLowerCase = new ArrayList<>();
                    for(int i = 0;i<classUserMaster.size();i++){
                        userList.add(classUserMaster.get(i).getUserName());
                        userListwithLowerCase.add(classUserMaster.get(i).getUserName().toLowerCase());
                    }

                    //Call set Fav
                    response = uilApplication.getApiMethods().callSetFavoriteSync(new SetFavorite(userList,
                            String.valueOf(uilApplication.getSharedPreferences().getLong("user_id",0))));
                    result = Utils.convertResponseToString(response);
                    JSONObject jsonObject = new JSONObject(result);
                    int Success = jsonObject.getInt("code");
                    // The favorites table is rebuilt only when the set_favorite call returns 200;
                    // on any other code it stays as it was.
                    if(Success == 200){
                      getFavUserList(userListwithLowerCase);
                    }

                    Log.d("size", classUserMaster.size() + "  " + map.size());
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Utils.writeException(e.getMessage(), this);
                }
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Utils.writeException(e.getMessage(), this);
            }
            e.printStackTrace();
        }

    }

    /**
     * Merges the registered usernames with roster names, asks user_photos for their details, and
     * replaces the favorites table with the reply. The table is changed only when the reply has
     * code 200 and at least one photo entry.
     */
    private void getFavUserList(ArrayList<String> userlist){
        String users = "";
        ArrayList<String> favList = new ArrayList<>();
        favList.addAll(userlist);
        friendList.clear();
        friendList.addAll(ChatUtils.updateRosterEntry());
        for(int i=0;i<friendList.size();i++){
            // The contains check is exact and case-sensitive, so a roster name is skipped only if
            // the same string is already in the list.
            if(!favList.contains(friendList.get(i))){
                favList.add(friendList.get(i));
            }
        }
        if(favList!=null){
            if(favList.size()>0){
                // Joins names with commas and none after the last: ["amy","bob"] gives "amy,bob",
                // and an empty list gives "".
                for(int i=0;i<favList.size();i++){
                    if(i==favList.size()-1){
                        users+=favList.get(i)+"";
                    }
                    else{
                        users+=favList.get(i)+",";
                    }
                }
            }
        }
        // Blocking call that is made even when users is empty.
        Response response = uilApplication.getApiMethods().callGetUserByuserDetail(new GetUserDetailByUserName(users));
        String result = Utils.convertResponseToString(response);
        try {
            JSONObject j_obj = new JSONObject(result);
            int code = j_obj.getInt("code");
            if(code == 200){
                JSONObject dataobject = j_obj.getJSONObject("data");
                String path = dataobject.getString("path");
                JSONArray photoarray = dataobject.getJSONArray("photos");
                if(photoarray!=null){
                    if(photoarray.length()>0){
                        ArrayList<FavoriteModel> favoriteModels = new ArrayList<>();
                        for(int j=0;j<photoarray.length();j++){
                            FavoriteModel favoriteModel = new FavoriteModel();
                            // The image location is the reply's base path joined to each file
                            // name, e.g. path "p" and file "a.jpg" give "p/a.jpg".
                            favoriteModel.setImage(path+"/"+photoarray.getJSONObject(j).getString("file"));
                            favoriteModel.setUsername(photoarray.getJSONObject(j).getString("userName").toLowerCase());
                            // The name saved in the local contact table for this username is
                            // preferred; when there is none, the username itself is shown.
                            String DisplayName = uilApplication.getDatabaseHelper().
                                    getContactName(favoriteModel.getUsername());
                            if (TextUtils.isEmpty(DisplayName))
                                favoriteModel.setName(favoriteModel.getUsername());
                            else {
                                favoriteModel.setName(DisplayName);
                            }
                            favoriteModel.setStatus(photoarray.getJSONObject(j).getString("status"));
                            favoriteModel.setUserid(photoarray.getJSONObject(j).getLong("id"));
                            favoriteModels.add(favoriteModel);
                        }

                        if(favoriteModels!=null && favoriteModels.size()>0){
                            // Delete then insert, so the table ends up holding exactly this
                            // reply's users. An empty photo array or a parse failure leaves the
                            // old rows untouched.
                            uilApplication.getDatabaseHelper().deleteFav();
                            uilApplication.getDatabaseHelper().insertFavTable(favoriteModels);
                        }
                    }

                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Uses the same number cleanup, 10-character cut and own-number exclusion as ContactService,
     * but writes straight into GlobalData.contact_list. It clears that list first, so the list
     * must already exist. Duplicate numbers are dropped without logging.
     */
    private void ContactsList() {

        GlobalData.contact_list.clear();
        ArrayList<String> phoneList = new ArrayList<>();

        // Declared outside the loop, so below Honeycomb every bean gets "" and on later versions
        // each gets its own row's thumbnail.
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
            phoneNumber = phoneNumber.replace(" ", "");
            phoneNumber = phoneNumber.replace("-", "");
            phoneNumber = phoneNumber.replace("(", "");
            phoneNumber = phoneNumber.replace(")", "");
            // Numbers shorter than 10 characters are skipped, and the last 10 are compared with
            // the "phone_no" preference, e.g. "+91 98765-43210" is cleaned to "+919876543210" and
            // compared as "9876543210".
            if (phoneNumber.length() >= 10) {
                if (!uilApplication.getSharedPreferences().getString("phone_no","")
                        .equalsIgnoreCase(phoneNumber.substring(phoneNumber.length() - 10))) {

                    // keep only the last 10 digits
                    if (phoneNumber.length() >= 10) {
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
                    }
                    if (phoneNumber.length() == 10) {
                        objContact.setPhoneNo(phoneNumber);

                    }
                    try {
                        Log.d("Phone No", objContact.getPhoneNo());
                    } catch (Exception e) {
                        Utils.writeException(e.getMessage(), this);
                    }
                    // The first row with a number is kept, so a contact listed twice under the
                    // same number appears once.
                    if (!phoneList.contains(phoneNumber)) {
                        phoneList.add(phoneNumber);
                        objContact.setPhoto_uri(photoURI);
                        objContact.setIs_calraro_user(0);
                        GlobalData.contact_list.add(objContact);
                    }
                }
            }
        }
        phones.close();
    }
}
