/*
 * Brings the app's local contact table in line with the device phone book. Each contact that has
 * phone numbers is queried for them, and every number is cut to digits and symbols and then to its
 * last 10 characters. A number already in the database gets its stored name updated at once. New
 * numbers are gathered and inserted in one batch after both cursors are closed. Runs on the
 * IntentService worker thread, one intent at a time.
 */
package com.calraro.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.model.ContactModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactChangeService extends IntentService {
    
    private UILApplication uilApplication;
    
    public ContactChangeService() {
        super(ContactChangeService.class.getName());
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        uilApplication = (UILApplication) getApplicationContext();
        
        ArrayList<ContactModel> contactList = new ArrayList<ContactModel>();
        // Keyed by normalized number, so if two new contacts share a number the map keeps the
        // later name, while contactList still gets one entry per occurrence.
        HashMap<String, String> contactMap = new HashMap<String, String>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);
        while (cur.moveToNext()) {
            String id = cur.getString(cur.getColumnIndex(Contacts._ID));
            String name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
            // HAS_PHONE_NUMBER is read as a string and parsed; only contacts with a count above 0
            // trigger the per-contact phone query.
            if (Integer.parseInt(cur.getString(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
                Cursor pCur = cr.query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                while (pCur.moveToNext()) {
                    String phone = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
                    phone = phone.replace(" ", "");
                    // Removes brackets, punctuation and hyphens but not '+', so "+1 (555)
                    // 123-4567" becomes "+15551234567".
                    phone = phone.replaceAll("[()?:!.,;{}-]+", "");
                    // Keeps the trailing 10 characters, dropping a country prefix: "+15551234567"
                    // (12 chars) becomes "5551234567"; shorter numbers are kept whole.
                    if (phone.length() > 10) {
                        phone = phone.substring(phone.length() - 10);
                    }
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
                        // a known number takes the phone book's name, a new one is added
                        if (uilApplication.getDatabaseHelper().isContactAvail(phone)) {
                            uilApplication.getDatabaseHelper().updateContact(new ContactModel(phone, name));
                        } else {
                            contactMap.put(phone, name);
                            contactList.add(new ContactModel(phone, name));
                        }
                    }
                }
                pCur.close();
            }
        }
        cur.close();
        // Skips the database insert when every number was already known.
        if (contactList.size() > 0) {
            uilApplication.getDatabaseHelper().insertContact(contactList, contactMap);
        }
    }
}
