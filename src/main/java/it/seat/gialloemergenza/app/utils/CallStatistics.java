/*
 * Keeps one shared list of called contacts, stored as JSON in SharedPreferences, along with the
 * device id. addCalledContact sends an analytic for every call, keeps at most one entry per user
 * per day and, only when it adds one, asks whether a review is needed. confirmCalledContact then
 * drops that entry or clears its checking flag. Only confirmCalledContact and removeContact write
 * the list back, so an added entry is stored at the next such call.
 */
package it.seat.gialloemergenza.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.model.CallContactReview;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.model.SearchCategory;
import it.seat.gialloemergenza.app.network.NetworkService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class CallStatistics {

    /**
     * Formatting and parsing back with this day-only pattern drops the time, so 14:30 on a day
     * becomes that day's midnight in milliseconds.
     */
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy");
    private static CallStatistics _instance;
    private final SharedPreferences mPrefs;
    private List<CallContactReview> mCallList;
    private final String uuid;

    /**
     * Only the first caller's context is used; later calls return the same instance.
     */
    public static CallStatistics getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new CallStatistics(ctx);
        }

        return _instance;
    }

    private CallStatistics(Context ctx) {

        mPrefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new GsonBuilder().create();
        String pref = mPrefs.getString(Constants.PREFS_CALL_LIST, null);

        if (pref != null) {
            Timber.d("callList:" + pref);
            // The TypeToken keeps the element type, which erasure would drop, so Gson builds
            // CallContactReview objects.
            mCallList = gson.fromJson(pref, new TypeToken<ArrayList<CallContactReview>>() {
            }.getType());
        }

        // Covers both a missing preference and JSON that Gson parses to null.
        if (mCallList == null) {
            mCallList = new ArrayList<CallContactReview>();
        }

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission.
        uuid = tm.getDeviceId();
    }

    /**
     * Returns false only when the user already has an entry dated today. Otherwise it drops any
     * older entry and appends a fresh one. A ParseException adds nothing but still returns true.
     */
    private boolean checkAddList(ContactPG calledContact, String phone, List<CallContactReview> contactList) {

        try {
            long today = DATE_FORMATTER.parse(DATE_FORMATTER.format(new Date())).getTime();
            // The contact must be a SearchCategory.Content.Contact, or this cast throws.
            int i = findUserId((((SearchCategory.Content.Contact) calledContact).getUserId()));

            if (i != -1) {
                if (mCallList.get(i).getToday() == today){
                    return false;
                }

                contactList.remove(i);

            }

            contactList.add(new CallContactReview(today, calledContact.getName(), ((SearchCategory.Content.Contact) calledContact).userId, phone, calledContact.getAddress(),
                    calledContact.getCategory(), uuid, ((SearchCategory.Content.Contact) calledContact).locationId, calledContact.getType(),((SearchCategory.Content.Contact) calledContact).getUms().rel));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Linear scan that returns the first index with that user id, or -1 if none matches.
     */
    private int findUserId(String userId) {

        for (int i = 0; i < mCallList.size(); i++) {
            CallContactReview c = mCallList.get(i);
            if (c.getUserId().equals(userId)) {
                return i;
            }
        }

        return -1;
    }

    public void addCalledContact(ContactPG calledContact, String phone) {
        NetworkService.sendCallAnalytic((SearchCategory.Content.Contact) calledContact,phone);
        if (checkAddList(calledContact, phone, mCallList)) {
            NetworkService.checkNeedReview((SearchCategory.Content.Contact) calledContact);
        }
    }


    public void confirmCalledContact(String userId, boolean needReview) {
        int i = findUserId(userId);

        // An unknown user id changes nothing and writes nothing.
        if (i != -1) {
            if (!needReview) {
                mCallList.remove(i);
                updatePrefs();
            } else {
                mCallList.get(i).setChecking(false);
                updatePrefs();
            }
        }
    }

    private void updatePrefs() {
        Gson gson = new GsonBuilder().create();
        Timber.d(gson.toJson(mCallList));
        // The count is stored next to the JSON. commit writes synchronously.
        mPrefs.edit().putInt(Constants.PREFS_CALL_LIST_COUNT, mCallList.size()).putString(Constants.PREFS_CALL_LIST, gson.toJson(mCallList)).commit();
    }


    /**
     * The position indexes the list from getCallList; an out-of-range position throws.
     */
    public void removeContact(int position) {
        mCallList.remove(position);
        updatePrefs();
    }

    /**
     * Returns the live list, so caller changes alter this state without being stored.
     */
    public List<CallContactReview> getCallList() {
        return mCallList;
    }

}
