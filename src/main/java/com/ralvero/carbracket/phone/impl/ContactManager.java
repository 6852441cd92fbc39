/*
 * Loads the phone's contacts and call log on a background thread and hands the results to the main
 * thread through a Handler. Two lists live for the whole process and are refilled in place, so a
 * list taken from a getter earlier shows new data once its callback fires. In each load, the
 * contacts are published and announced first, then the call log is queried, published and
 * announced. The loading flag stays set until the call-log step has run on the main thread, and
 * only then can a new load start.
 */
package com.ralvero.carbracket.phone.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ralvero.carbracket.phone.model.ModelCallLog;
import com.ralvero.carbracket.phone.model.ModelContact;
import com.ralvero.carbracket.util.DateUtil;
import com.ralvero.carbracket.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loads the contacts and the call log off the main thread into two lists that it keeps and fills
 * in place, then tells its listeners on the main thread.
 */
public class ContactManager {

    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static ContactManager instance;

    private Context mContext;
    /**
     * Bound to the main looper, so both result runnables, and the list and flag writes inside
     * them, run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the caller's thread in startLoad and cleared only inside the call-log runnable.
     */
    private boolean loading = false;

    /**
     * getAllContacts returns this same instance and it is never replaced, only cleared and
     * refilled, so callers may keep the reference.
     */
    private final List<ModelContact> contacts = new ArrayList<ModelContact>();
    private final List<ModelCallLog> callLogs = new ArrayList<ModelCallLog>();
    private final List<OnContactManagerListener> listeners = new ArrayList<OnContactManagerListener>();

    private ContactManager(Context context) {
        // Keeps the application context because the instance is held in a static field for the
        // whole process.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; the context passed in later calls is ignored.
     */
    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactManager(context);
        }
        return instance;
    }

    public void addOnContactManagerListener(OnContactManagerListener listener) {
        listeners.add(listener);
    }

    public void removeOnContactManagerListener(OnContactManagerListener listener) {
        listeners.remove(listener);
    }

    public List<ModelContact> getAllContacts() {
        return contacts;
    }

    public List<ModelCallLog> getCallLogs() {
        return callLogs;
    }

    /**
     * Linear scan with a case-sensitive equals; returns the first match or null. Names are never
     * null here because queryContacts skips rows with a null name.
     */
    public ModelContact getContactByName(String name) {
        for (ModelContact contact : contacts) {
            if (contact.getName().equals(name)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * A call while a load is running is dropped; that load reports to every listener.
     */
    public void startLoad(Context context) {
        if (loading) return;
        loading = true;
        new Thread() {
            @Override
            public void run() {
                // The contacts runnable is queued before the call-log query starts, so listeners
                // always get onMyContactInitOver before onCallLogInitOver in one load.
                final List<ModelContact> newContacts = queryContacts();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clear and addAll run in the same main-thread runnable, so main-thread
                        // readers never see a half-filled list.
                        contacts.clear();
                        contacts.addAll(newContacts);
                        // Iterates over a copy, so a listener can remove itself inside the
                        // callback without a ConcurrentModificationException.
                        for (OnContactManagerListener listener : new ArrayList<OnContactManagerListener>(listeners)) {
                            listener.onMyContactInitOver();
                        }
                    }
                });
                final List<ModelCallLog> newCallLogs = queryCallLogs();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callLogs.clear();
                        callLogs.addAll(newCallLogs);
                        // Cleared only here, so a startLoad call made after the contacts arrive
                        // but before the call log arrives is still dropped.
                        loading = false;
                        for (OnContactManagerListener listener : new ArrayList<OnContactManagerListener>(listeners)) {
                            listener.onCallLogInitOver();
                        }
                    }
                });
            }
        }.start();
    }

    private List<ModelContact> queryContacts() {
        // The Phone table has one row per number. Keying by CONTACT_ID merges a contact's rows
        // into one ModelContact, and LinkedHashMap keeps the first-seen order, which follows
        // SORT_KEY_PRIMARY.
        LinkedHashMap<Long, ModelContact> map = new LinkedHashMap<Long, ModelContact>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY},
                    null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                // A row with no name or no number is skipped, so a contact whose numbers are all
                // null never appears.
                if (name == null || number == null) continue;
                ModelContact contact = map.get(cursor.getLong(0));
                if (contact == null) {
                    // The letter comes from the sort key, or from the name if the key is empty.
                    // For example, "alice" gives "A" and "3com" gives "#".
                    String sort = cursor.getString(3);
                    if (sort == null || sort.length() == 0) sort = name;
                    // Still needed after the fallback: an empty name leaves sort empty, and that
                    // yields '#'.
                    char c = sort.length() > 0 ? Character.toUpperCase(sort.charAt(0)) : '#';
                    contact = new ModelContact(name, c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
                    map.put(cursor.getLong(0), contact);
                }
                // The same number listed twice for one contact is stored only once.
                if (!contact.getPhoneNums().contains(number)) {
                    contact.getPhoneNums().add(number);
                }
            }
        } catch (Exception e) {
            // A failing query is logged, and whatever was gathered before the failure is still
            // returned. A null cursor gives an empty list.
            LoggerUtil.ex(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        List<ModelContact> list = new ArrayList<ModelContact>(map.values());
        // Stable sort by letter, "#" last, so each letter's group follows the provider's order.
        Collections.sort(list, new Comparator<ModelContact>() {
            @Override
            public int compare(ModelContact a, ModelContact b) {
                // '[' is the character right after 'Z', so mapping "#" to it makes the "#" group
                // compare greater than every letter.
                return (a.getSortKey().equals("#") ? "[" : a.getSortKey()).compareTo(b.getSortKey().equals("#") ? "[" : b.getSortKey());
            }
        });
        return list;
    }

    /**
     * Newest first; consecutive calls with the same number make one entry with their count.
     */
    private List<ModelCallLog> queryCallLogs() {
        List<ModelCallLog> list = new ArrayList<ModelCallLog>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE},
                    null, null, CallLog.Calls.DATE + " DESC");
            // Holds the entry being built. Rows come newest first, so the sequence A, A, B, A
            // becomes A(2), B(1), A(1), and each merged entry keeps the name, date and type of its
            // newest row.
            ModelCallLog last = null;
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                // A null number never equals the stored value, so each row with a null number
                // becomes its own entry, stored with "".
                if (last != null && last.getPhoneNum().equals(number)) {
                    last.setCallCount(last.getCallCount() + 1);
                    continue;
                }
                // CACHED_NAME may be null. The date is formatted from DATE in milliseconds, and
                // type is the raw CallLog TYPE value.
                last = new ModelCallLog(cursor.getString(1), number == null ? "" : number,
                        DateUtil.getStringDate("MM-dd HH:mm", cursor.getLong(3)), cursor.getInt(2));
                list.add(last);
            }
        } catch (Exception e) {
            // Same as for contacts: the failure is logged and the entries gathered so far are
            // returned.
            LoggerUtil.ex(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Both callbacks run on the main thread, once each per load, with contacts first.
     */
    public interface OnContactManagerListener {
        void onMyContactInitOver();

        void onCallLogInitOver();
    }
}
