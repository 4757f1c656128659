/*
 * Loads every contact from the device's contacts provider on a pool thread, attaches phone numbers
 * and then emails, and hands the finished list to a ContactInterFace callback on the UI thread.
 * The constructor starts this load at once, so the callback fires some time after construction
 * returns. fetchAll builds an id-keyed map that it shares with matchContactNumbers and
 * matchContactEmails, and both run after the contacts cursor is closed. Number and email rows
 * whose contact id is not in that map are skipped. openPhoto stands apart and reads one contact's
 * photo blob synchronously on the calling thread.
 */
package com.fenrino.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.fenrino.constant.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactFetcher {
    private final Activity context;
    /**
     * Only the contacts query uses this name ordering, so each contact's numbers and emails keep
     * the provider's row order.
     */
    String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    ContactInterFace contactInterFace;

    /**
     * Creating a fetcher starts a query immediately. The context must be an Activity because the
     * result is posted with runOnUiThread.
     */
    public ContactFetcher(ContactInterFace contactInterFace,Activity context) {
        this.context = context;
        this.contactInterFace=contactInterFace;
        fetchAll();
    }

    /**
     * Get all contacts in phone
     */
    @SuppressLint("InlinedApi")
    public void fetchAll() {
        // The cursor queries run on a background thread, and the callback on the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
             final String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
             final ArrayList<Contact> listResults = new ArrayList<>();

                // A loader needs a looper on the thread that builds it, so the resolver is asked directly.
                final Cursor phones = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        projection, null, null, sortOrder);
                // Maps each contact id to the same Contact object held in listResults, so numbers
                // and emails added through the map show up in the delivered list.
                final Map<String, Contact> contactsMap = new HashMap<>(phones.getCount());

                // On an empty cursor moveToFirst is false, the map stays empty, and the callback
                // still receives an empty list.
                if (phones.moveToFirst()) {
                    final int contactIdColumnIndex = phones.getColumnIndex(ContactsContract.Contacts._ID);
                    final int contactDisplayNameColumnIndex = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    while (!phones.isAfterLast()) {
                        final String contactId = phones.getString(contactIdColumnIndex);
                        final String contactDisplayName = phones.getString(contactDisplayNameColumnIndex);
                        Contact contact = new Contact(contactId,contactDisplayName);
                        contactsMap.put(contactId, contact);
                        listResults.add(contact);
                        phones.moveToNext();
                    }
                }
                phones.close();
                // Both calls mutate contacts that listResults already holds, so the list is
                // complete only after both return.
                matchContactNumbers(contactsMap);
                matchContactEmails(contactsMap);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactInterFace.getAllContact(listResults);
                    }
                });
            }
        });


    }

    @SuppressLint("InlinedApi")
    public Bitmap openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.context.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }


    /**
     * Get contact's phone numbers
     */
    public void matchContactNumbers(Map<String, Contact> contactsMap) {
        // Get numbers
        final String[] numberProjection = new String[] {
                Phone.NUMBER,
                Phone.TYPE,
                Phone.CONTACT_ID,
        };
        // Queries every phone row on the device with no selection, then joins the rows to contacts
        // in memory by CONTACT_ID.
        final Cursor phone = this.context.getContentResolver().query(Phone.CONTENT_URI,
                numberProjection, null, null, null);

        if (phone.moveToFirst()) {
            final int contactNumberColumnIndex = phone.getColumnIndex(Phone.NUMBER);
            final int contactTypeColumnIndex = phone.getColumnIndex(Phone.TYPE);
            final int contactIdColumnIndex = phone.getColumnIndex(Phone.CONTACT_ID);

            while (!phone.isAfterLast()) {
                final String number = phone.getString(contactNumberColumnIndex);
                final String contactId = phone.getString(contactIdColumnIndex);
                Contact c = contactsMap.get(contactId);

                // moveToNext must come before continue, or the loop would reread the same row
                // forever.
                if (c == null) {
                    phone.moveToNext();
                    continue;
                }

                final int type = phone.getInt(contactTypeColumnIndex);
                final String customLabel = "Custom";
                // Turns the numeric type into a localized label. "Custom" is passed as the label
                // used for the custom type.
                CharSequence phoneType = Phone.getTypeLabel(this.context.getResources(),
                        type, customLabel);

                String tempPhoneNO=number;
                // Example: "(555) 123-4567" becomes "5551234567". Only whitespace, dashes and
                // parentheses are removed, so a leading "+" stays.
                tempPhoneNO =tempPhoneNO.replaceAll("[\\s\\-()]", ""); // remove spaces, dashes and brackets
                Utils.SOP("====contactsname"+contactsMap.get(contactId).name+"===Phone"+tempPhoneNO);

                c.addNumber(tempPhoneNO, phoneType.toString());
                phone.moveToNext();
            }

        }
        phone.close();
    }


    /**
     * Get contact's emails
     */
    public void matchContactEmails(Map<String, Contact> contactsMap) {
        // Get email
        final String[] emailProjection = new String[] { Email.DATA, Email.TYPE, Email.CONTACT_ID, };
        // Uses the same in-memory join as the numbers query, but addresses are stored exactly as
        // read, without normalization.
        final Cursor email = this.context.getContentResolver().query(Email.CONTENT_URI,
                emailProjection, null, null, null);

        if (email.moveToFirst()) {
            final int contactEmailColumnIndex = email.getColumnIndex(Email.DATA);
            final int contactTypeColumnIndex = email.getColumnIndex(Email.TYPE);
            final int contactIdColumnIndex = email.getColumnIndex(Email.CONTACT_ID);

            while (!email.isAfterLast()) {
                final String address = email.getString(contactEmailColumnIndex);
                final String contactId = email.getString(contactIdColumnIndex);
                final int type = email.getInt(contactTypeColumnIndex);

                Contact c = contactsMap.get(contactId);

                if (c == null) {
                    email.moveToNext();
                    continue;
                }

                CharSequence customLabel = "Custom";
                // The initial "Custom" is passed in as the custom-type label, then replaced by the
                // label returned for the type.
                customLabel = Email.getTypeLabel(this.context.getResources(), type, customLabel);
                c.addEmail(address, customLabel.toString());
                email.moveToNext();
            }

        }
        email.close();
    }

}
