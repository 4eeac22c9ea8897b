/*
 * Keeps the sync identity (device id, email, a sequence number and an active flag) in default
 * shared preferences and mirrors it as an Android account of one type, through which it asks the
 * framework to run syncs for one authority. enableSync adds that account, stores the identity,
 * resets the sequence to 0, restarts the SyncQueue over the given database, sets the flag and may
 * request an expedited sync; logout clears the flag and identity and removes the accounts. Every
 * request method first checks isSyncActive, which needs both a non-empty email and the flag.
 * resumeSync either schedules hourly syncs and listens for local refresh broadcasts, or clears the
 * queue.
 */
package com.welnonex.gardenate.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welnonex.gardenatefree.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.garden2.StringUtil;

public class SyncAccount
{
    /**
     * Set by registerRefreshReceiver; each call overwrites it with a new receiver.
     */
    private static BroadcastReceiver refreshReceiver;
    private static final String ACCOUNT_TYPE = "com.welnonex.gardenatefree.account";
    private static final String SYNC_AUTHORITY = "com.welnonex.gardenatefree.sync";

    /**
     * Drops accounts of this type left from an earlier email, so the account just added in
     * enableSync is the one kept.
     */
    private static void removeOtherAccounts(String email, AccountManager accountManager)
    {
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts)
        {
            if (!account.name.equals(email))
            {
                accountManager.removeAccount(account, null, null);
            }
        }
    }

    /**
     * Returns null when the stored email is null or empty, so callers must check isSyncActive or
     * test for null before using the result.
     */
    public static Account getAccount(Context context)
    {
        String email = getSyncEmail(context);
        if (StringUtil.isNullOrEmpty(email))
        {
            return null;
        }
        return new Account(email, ACCOUNT_TYPE);
    }

    public static String getDeviceId(Context context)
    {
        // Null before the first enableSync and after logout, which saves null here.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("sync_device_id", null);
    }

    public static void requestSync(Context context)
    {
        // isSyncActive passing also means the email is non-empty, so getAccount below does not
        // return null.
        if (isSyncActive(context))
        {
            // Empty extras make this an ordinary request that the framework may defer, unlike the
            // manual, expedited ones below.
            ContentResolver.requestSync(getAccount(context), SYNC_AUTHORITY, new Bundle());
        }
    }

    public static void saveSyncIdentity(Context context, String deviceId, String email)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putString("sync_device_id", deviceId)
                .putString("sync_email", email)
                .apply();
    }

    public static void logout(Context context)
    {
        // The flag is written with commit first, so isSyncActive already reads false when the
        // identity and accounts go.
        setSyncActive(context, false);
        saveSyncIdentity(context, null, null);

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Removes every account of the type, not only the one named by the stored email.
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            accountManager.removeAccount(account, null, null);
        }

    }

    public static void requestImmediateSync(Context context)
    {
        if (isSyncActive(context)) {
            Account account = getAccount(context);
            Bundle args = new Bundle();
            // MANUAL and EXPEDITED ask the framework to treat this as a user request and run it
            // ahead of queued syncs.
            args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, SYNC_AUTHORITY, args);
        }
    }

    public static void requestSyncWithObserver(Context context, SyncStatusObserver listener)
    {
        if (isSyncActive(context)) {
            Account account = getAccount(context);
            Bundle args = new Bundle();
            args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // Registered before requestSync so that status changes caused by this request are not
            // missed, and removed at the first one, which is the one the caller waits for.
            final Object[] handle = new Object[1];
            // The one-element array lets the lambda reach the handle, which
            // addStatusChangeListener returns only after the lambda exists.
            handle[0] = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, which -> {
                ContentResolver.removeStatusChangeListener(handle[0]);
                listener.onStatusChanged(which);
            });
            ContentResolver.requestSync(account, SYNC_AUTHORITY, args);
        } else {
            // With sync off the listener is called at once with 0, so a caller waiting on it is
            // not left hanging.
            listener.onStatusChanged(0);
        }
    }

    public static void enableSync(Context context, SQLiteDatabase db, String deviceId, String email) {
        // Read before setSyncActive(true) below, so the closing request can tell a first
        // activation from a repeat call.
        boolean wasActive = isSyncActive(context);
        Account account = new Account(email, ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Returns false when the account already exists or cannot be added; then the syncable,
        // automatic and periodic settings and the removal of other accounts are skipped.
        boolean accountAdded = accountManager.addAccountExplicitly(account, deviceId, null);
        if (accountAdded) {
            ContentResolver.setIsSyncable(account, SYNC_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, SYNC_AUTHORITY, true);
            // Period in seconds; schedulePeriodicSync later replaces this 60-second sync with a
            // 3600-second one.
            ContentResolver.addPeriodicSync(account, SYNC_AUTHORITY, new Bundle(), 60L);
            removeOtherAccounts(email, accountManager);
        }
        saveSyncIdentity(context, deviceId, email);
        // Resetting to 0 makes isSyncReady false until a positive sequence is stored again.
        setSyncSeq(context, 0);
        SyncQueue.restartSync(db);
        setSyncActive(context, true);
        // Example: re-entering the same email while sync is already on adds no account and was
        // active, so no sync is requested; the same email with sync off does request one.
        if (accountAdded || !wasActive) {
            Bundle args = new Bundle();
            args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, SYNC_AUTHORITY, args);
        }
    }

    public static int getSyncSeq(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 until setSyncSeq has stored a value.
        return prefs.getInt("sync_seq", 0);
    }

    public static String getSyncEmail(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("sync_email", null);
    }

    /**
     * Returns false when the email is null or empty. Otherwise returns the pref_syncactive flag,
     * which defaults to false.
     */
    public static boolean isSyncActive(Context context)
    {
        String email = getSyncEmail(context);
        if (StringUtil.isNullOrEmpty(email))
        {
            return false;
        }
        else
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean(context.getString(R.string.pref_syncactive), false);
        }
    }

    public static boolean isSyncReady(Context context)
    {
        // Needs a sequence above 0 stored since the last enableSync as well as an active sync.
        return getSyncSeq(context) > 0 && isSyncActive(context);
    }

    static void registerRefreshReceiver(Context context)
    {
        refreshReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The action is ignored; all three refresh actions lead here, and requestSync
                // rechecks isSyncActive at receipt time.
                SyncAccount.requestSync(context);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("DataRefresh");
        filter.addAction("GardenRefresh");
        filter.addAction("NotesRefresh");
        // Registered with LocalBroadcastManager, so only broadcasts sent within this process reach
        // it.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, filter);
    }

    public static void setSyncSeq(Context context, int seq)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("sync_seq", seq).apply();
    }

    public static void setSyncActive(Context context, boolean active)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, unlike the apply calls elsewhere, so the flag is on disk
        // when this returns.
        prefs.edit().putBoolean(context.getString(R.string.pref_syncactive), active).commit();
    }

    public static void schedulePeriodicSync(Context context)
    {
        Account account = getAccount(context);
        // Removing with the same empty extras first drops any earlier period, such as the
        // 60-second one from enableSync, before the hourly one is added.
        ContentResolver.removePeriodicSync(account, SYNC_AUTHORITY, new Bundle());
        ContentResolver.addPeriodicSync(account, SYNC_AUTHORITY, new Bundle(), 3600L);
    }

    public static void resumeSync(SQLiteDatabase db, Context context)
    {
        if (isSyncActive(context))
        {
            schedulePeriodicSync(context);
            registerRefreshReceiver(context);
        }
        else
        {
            // With sync off, whatever is queued in the database is discarded.
            SyncQueue.clearQueue(db);
        }
    }

}
