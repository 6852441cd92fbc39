// Stand-in for the speech SDK's contact helper: reads the contact names from the platform contacts provider off the main thread and hands them, joined by newlines, to the listener on the main thread.
package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactManager {

    public interface ContactListener {

        void onContactQueryFinish(String contactInfos, boolean changeFlag);
    }

    private static String sLastNames;

    private final Context mContext;
    private final ContactListener mListener;

    private ContactManager(Context context, ContactListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public static ContactManager createManager(Context context, ContactListener listener) {
        return new ContactManager(context, listener);
    }

    public void asyncQueryAllContactsName() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String names = queryNames();
                final boolean changed = !names.equals(sLastNames);
                sLastNames = names;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onContactQueryFinish(names, changed);
                    }
                });
            }
        }).start();
    }

    private String queryNames() {
        StringBuilder names = new StringBuilder();
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!TextUtils.isEmpty(name)) {
                    if (names.length() > 0) {
                        names.append('\n');
                    }
                    names.append(name);
                }
            }
            cursor.close();
        }
        return names.toString();
    }
}
