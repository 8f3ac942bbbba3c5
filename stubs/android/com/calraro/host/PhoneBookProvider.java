// Stand-in for the device's phone book (the ContactsContract provider), which the test host
// (Robolectric) does not have. It answers the app's queries from in-memory rows: each add() is one
// contact with one phone number. Register it under ContactsContract.AUTHORITY, e.g. with
// Robolectric.buildContentProvider(PhoneBookProvider.class).create(ContactsContract.AUTHORITY).
package com.calraro.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookProvider extends ContentProvider {
    private static final List<String[]> rows = new ArrayList<>();
    private static Context context;

    /** Adds a contact with one phone number and tells observers of Contacts.CONTENT_URI. */
    public static void add(String name, String number) {
        synchronized (rows) {
            rows.add(new String[]{name, number});
        }
        notifyContactsChanged();
    }

    /** Removes every contact and tells observers of Contacts.CONTENT_URI. */
    public static void clear() {
        synchronized (rows) {
            rows.clear();
        }
        notifyContactsChanged();
    }

    private static void notifyContactsChanged() {
        if (context != null) {
            context.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        }
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        return true;
    }

    /**
     * Contacts.CONTENT_URI gives _ID, DISPLAY_NAME, HAS_PHONE_NUMBER. Phone.CONTENT_URI gives
     * _ID, CONTACT_ID, DISPLAY_NAME, NUMBER, PHOTO_THUMBNAIL_URI (always null), all rows or, with
     * the selection "contact_id = ?", those of one contact. A contact's id is its place in the
     * list, counted from 1.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        boolean phones = uri.equals(Phone.CONTENT_URI);
        MatrixCursor cursor = phones
                ? new MatrixCursor(new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME,
                Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI})
                : new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
        // Any non-null selection is taken as a contact id in its first argument, and the
        // projection and sort order are ignored. The real contacts provider applies all of them.
        String onlyId = selection != null ? selectionArgs[0] : null;
        synchronized (rows) {
            for (int i = 0; i < rows.size(); i++) {
                String id = String.valueOf(i + 1);
                String[] row = rows.get(i);
                if (!phones) {
                    cursor.addRow(new Object[]{id, row[0], 1});
                } else if (onlyId == null || onlyId.equals(id)) {
                    cursor.addRow(new Object[]{id, id, row[0], row[1], null});
                }
            }
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every Uri, where the real provider returns the MIME type of the rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The phone book is filled with add()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The phone book is emptied with clear()");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The phone book is filled with add()");
    }
}
