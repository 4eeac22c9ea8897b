/*
 * Tests sharing end to end against a SyncServer started before each test, whose base URL is stored
 * in the sync_server_url preference before the main activity starts. Helpers drive the sign-up UI
 * (openSignUp, subscribe, signUp), seed one row of each synced table through the app's models, and
 * read sync_queue in insert order. syncPass runs one pass by binding the manifest's sync service
 * and calling its ISyncAdapter as the system uid. syncPass must follow signUp, because it syncs
 * the account that SyncAccount.getAccount returns. otherDevice acts as a second device of the same
 * email over the server's HTTP API, signing each request with a hash of a fixed string, its device
 * id and a timestamp. After each test the server stops and the ContentResolver's static content
 * service is cleared, because one test installs a proxy there.
 */
package com.welnonex.gardenate.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.IContentService;
import android.content.ISyncStatusObserver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.CalendarListFragment;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.NoteEditActivity;
import com.welnonex.gardenate.activity.SettingsActivity;
import com.welnonex.gardenate.activity.SyncSubscribeActivity;
import com.welnonex.gardenatefree.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import app.garden.ui.NotesFragment;
import app.garden2.Note;
import app.garden2.UserPlant;
import app.garden2.PlantStore;
import app.garden2.Planting;
import app.garden2.WishlistItem;
import encoding.ByteUtils;
import syncserver.SyncServer;

/** Sharing: sign-up, sync passes against the stand-in server, manual sync, resume and logout. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The authority and account type must match the manifest's sync adapter and authenticator xml,
     * which the first test checks.
     */
    private static final String AUTHORITY = "com.welnonex.gardenatefree.sync";
    private static final String TYPE = "com.welnonex.gardenatefree.account";
    /**
     * This email names the account and is also used by the other device's subscription.
     */
    private static final String EMAIL = "grower@example.org";
    /**
     * This is the device id otherDevice sends and hashes into its key.
     */
    private static final String OTHER_DEVICE = "other-tablet";

    private SyncServer server;
    private Context app;
    private GardenateActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        // Port 0 lets the server bind any free port, and baseUrl is read afterwards.
        server = new SyncServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives this phone a device identity that stays the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-phone");
        // The URL must be stored before the main activity starts so that every request goes to
        // this server.
        prefs().edit().putString("sync_server_url", server.baseUrl()).commit();
        main = AppTest.startMain().get();
    }

    @After
    public void stopServer() {
        server.stop();
        // This clears the proxy installed in syncNowResumeAndLogout so that it does not leak into
        // later tests.
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", null);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static SQLiteDatabase db() {
        return GardenateApplication.getDatabase();
    }

    /**
     * The helper returns column 0 of the first row. It serves both COUNT(*) queries and single-id
     * lookups, and try-with-resources closes the cursor.
     */
    private static long count(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static Account account() {
        return new Account(EMAIL, TYPE);
    }

    /** Calendar menu "Sync now" while sharing is off -> "Sync Your Garden" -> "Setup Sync" opens the sign-up form. */
    private SyncSubscribeActivity openSignUp() {
        // The first-run zone setup is started for a result. Taking it off the shadow's queue here
        // leaves the sign-up form as the next started activity.
        AppTest.waitFor(() -> shadowOf(main).getNextStartedActivityForResult() != null); // the first-run zone setup
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        // While sharing is off, the sync menu shows an offer dialog instead of requesting a sync.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sync Your Garden", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, which starts the form.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SyncSubscribeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SyncSubscribeActivity.class, next).setup().get();
    }

    /** Fills the form and taps Subscribe; returns the message of the dialog that answers. */
    private static String subscribe(SyncSubscribeActivity form, String name) {
        // The current dialog is kept so that only a dialog appearing after the tap counts as the
        // answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.postcode)).setText("3000");
        form.findViewById(R.id.btn_subscribe).performClick();
        // A progress dialog is shown while the request runs, so the wait skips it and takes the
        // reply dialog.
        AppTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void signUp() {
        SyncSubscribeActivity form = openSignUp();
        // A successful sign-up answers with the check-mailbox message.
        assertEquals(app.getString(R.string.check_mailbox_for_sync), subscribe(form, "Pat Grower"));
        // The reply's positive button finishes the form with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    private static String queueOrder() {
        StringBuilder out = new StringBuilder();
        // Rows are read in id order, and each must be an insert ("I"). The tables are joined with
        // commas, for example "myplants,note,plantings,notes,wishlist".
        try (Cursor c = db().rawQuery("SELECT tbl, action FROM sync_queue ORDER BY id", null)) {
            while (c.moveToNext()) {
                assertEquals("I", c.getString(1));
                out.append(out.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return out.toString();
    }

    /** A row of each synced table (user plant, its notes, a planting of it, a diary note, a wish), made through the app's models. */
    private static long seedGarden() {
        // The user plant is saved first so its id exists for the plant note, the planting and the
        // wish that refer to it.
        UserPlant plant = UserPlant.create();
        plant.setCommonName("Purple bean");
        plant.save(db());
        // This note belongs to the user plant, as opposed to the diary note below.
        PlantStore.setNoteText(db(), plant.getPlantId(), "Climbs 2 m");
        Planting planting = new Planting();
        // The planting is loaded from the user plant before it is saved.
        planting.loadPlant(db(), plant.getPlantId());
        planting.save(db());
        Note note = new Note();
        note.setNotes("Dug the bed");
        note.save(db());
        // The wish-list row refers to the user plant by its id.
        new WishlistItem(plant.getPlantId(), "Purple bean", "Bed 2", 6, 1, System.currentTimeMillis(), false).save(db());
        return plant.getPlantId();
    }

    /** An attribute of the xml the manifest gives the service for this action (the framework reads it the same way). */
    private String declared(String action, String attr) throws Exception {
        // The service is resolved by action inside this package with GET_META_DATA, so
        // loadXmlMetaData can read the xml declared under that action's key.
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(action).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(app.getPackageManager(), action);
        while (xml.next() != XmlResourceParser.START_TAG) ;
        // The attribute is read from the first start tag in the Android namespace.
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", attr);
    }

    /** One pass as the sync framework runs it: the manifest's sync service, bound, starts the adapter on its own thread. */
    private void syncPass() throws Exception {
        // The sync service class is found by the standard SyncAdapter action, so the test runs
        // whichever service the manifest declares.
        ResolveInfo info = app.getPackageManager().resolveService(new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0);
        Class<?> cls = Class.forName(info.serviceInfo.name);
        android.app.Service service = Robolectric.buildService(cls.asSubclass(android.app.Service.class)).create().get();
        // onBind returns the adapter's binder, and Stub.asInterface gives the ISyncAdapter calls
        // on it.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        AtomicBoolean finished = new AtomicBoolean();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter takes sync requests only from the system
        // The sync context's onFinished sets the flag. Heartbeats are ignored.
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            @Override public void onFinished(SyncResult result) { finished.set(true); }
        }, AUTHORITY, SyncAccount.getAccount(app), new Bundle());
        // The adapter works on its own thread, so the test waits for onFinished.
        AppTest.waitFor(finished::get);
    }

    /** A request as another device of the same user makes it, through the server's own API. */
    private JSONObject otherDevice(String method, String path, JSONObject body) throws Exception {
        // The timestamp is in Unix seconds.
        String ts = Long.toString(System.currentTimeMillis() / 1000);
        String url = server.baseUrl() + path;
        // For GET requests ts goes in the query string. For the others it goes into the JSON body.
        if (body == null) url += "?ts=" + ts; else body.put("ts", ts);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Any path other than subscribe first subscribes recursively and sends the returned
        // confirm value as the user header. So each such call makes two requests, and subscribe
        // itself sends an empty user.
        String user = path.equals("subscribe") ? "" : otherDevice("POST", "subscribe", new JSONObject().put("email", EMAIL).put("id", OTHER_DEVICE)).getString("confirm");
        c.setRequestProperty("X-Gardenate-User", user);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // The device id and timestamp are hashed after the fixed string, and the result is
        // hex-encoded.
        String once = new String(ByteUtils.toHex(sha.digest(("SYNC_SALT_PLACEHOLDER" + OTHER_DEVICE + ts).getBytes(StandardCharsets.UTF_8))));
        // digest() resets the MessageDigest, so the same instance hashes the hex string again. The
        // key is the first 32 hex characters.
        c.setRequestProperty("X-Gardenate-Key", new String(ByteUtils.toHex(sha.digest(once.getBytes(StandardCharsets.UTF_8)))).substring(0, 32));
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        // Any status other than 200 returns null, which the tests use to assert that a row is
        // gone.
        return c.getResponseCode() != 200 ? null : new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void signUpAddsAccountTurnsOnSyncAndQueuesEveryUserRow() throws Exception {
        // This checks that the manifest declares a provider for the authority and that the
        // authenticator and sync adapter xml name the same account type and authority.
        assertNotNull(app.getPackageManager().resolveContentProvider(AUTHORITY, 0));
        assertEquals(TYPE, declared("android.accounts.AccountAuthenticator", "accountType"));
        assertEquals(TYPE, declared("android.content.SyncAdapter", "accountType"));
        assertEquals(AUTHORITY, declared("android.content.SyncAdapter", "contentAuthority"));
        seedGarden();
        // Stale sync ids are planted here to check that sign-up clears them.
        db().execSQL("UPDATE user.my_garden SET sync_id='stale'");
        signUp();

        Account[] accounts = AccountManager.get(app).getAccountsByType(TYPE);
        assertEquals(1, accounts.length);
        assertEquals(EMAIL, accounts[0].name);
        String confirm = prefs().getString("sync_device_id", null);
        assertNotNull(confirm);
        assertEquals(confirm, AccountManager.get(app).getPassword(accounts[0]));
        assertEquals(EMAIL, prefs().getString("sync_email", null));
        assertTrue(prefs().getBoolean(app.getString(R.string.pref_syncactive), false));
        // Sign-up makes the account syncable, syncs it automatically, adds a 60-second periodic
        // sync and requests one sync.
        assertEquals(1, ContentResolver.getIsSyncable(account(), AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account(), AUTHORITY));
        assertEquals(60L, ContentResolver.getPeriodicSyncs(account(), AUTHORITY).get(0).period);
        assertEquals(1, ShadowContentResolver.getStatus(account(), AUTHORITY).syncRequests);
        // There is one queued insert per seeded row.
        assertEquals(5, count("SELECT COUNT(*) FROM sync_queue"));
        assertEquals("myplants,note,plantings,notes,wishlist", queueOrder());
        // Sign-up cleared the stale sync id.
        assertEquals(0, count("SELECT COUNT(*) FROM user.my_garden WHERE sync_id IS NOT NULL"));
        // Until the first pass, the form opened again shows the saved name and email and says it is waiting.
        SyncSubscribeActivity again = Robolectric.buildActivity(SyncSubscribeActivity.class).setup().get();
        assertEquals(EMAIL, ((EditText) again.findViewById(R.id.email)).getText().toString());
        assertEquals("Pat Grower", ((EditText) again.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) again.findViewById(R.id.sync_register_message)).getText().toString().contains(EMAIL));
    }

    @Test
    public void signUpNeedsANameAndReportsAServerItCannotReach() {
        SyncSubscribeActivity form = openSignUp();
        // An empty name is rejected before any request is sent.
        assertEquals("Please enter your name", subscribe(form, ""));
        // With the server stopped, the second request fails.
        server.stop();
        String message = subscribe(form, "Pat Grower");
        // The full message is the assertion text, so a failure shows what the dialog said.
        assertTrue(message, message.startsWith(app.getString(R.string.failed_to_start_sharing)));
        assertFalse(form.isFinishing());
        // A failed sign-up creates no account and leaves sharing off.
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
        assertFalse(SyncAccount.isSyncActive(app));
    }

    @Test
    public void noteWrittenInTheAppReachesTheServer() throws Exception {
        long plantId = seedGarden();
        signUp();
        syncPass();
        // One pass empties the queue.
        assertEquals(0, count("SELECT COUNT(*) FROM sync_queue"));
        // The planting went up under its user plant, which got its server id first.
        String plantSyncId = UserPlant.getSyncId(db(), plantId);
        // "data/0" returns the five rows that went up. Positions 1 and 2 hold the plant's notes
        // and its planting.
        JSONArray up = otherDevice("GET", "data/0", null).getJSONArray("data");
        assertEquals(5, up.length());
        for (int i : new int[]{1, 2}) { // the plant's notes and its planting
            assertEquals("myplants", up.getJSONObject(i).getString("parent"));
            assertEquals(plantSyncId, up.getJSONObject(i).getString("parent_id"));
        }

        ActivityController<NoteEditActivity> editor = Robolectric.buildActivity(NoteEditActivity.class).setup();
        ((EditText) editor.get().findViewById(R.id.notes_editor)).setText("Tomatoes staked");
        shadowOf(editor.get()).clickMenuItem(R.id.btn_save);
        // Saving in the editor queues one insert on the notes table.
        assertEquals(1, count("SELECT COUNT(*) FROM sync_queue WHERE tbl='notes' AND action='I'"));
        syncPass(); // skipped: an editor on screen holds the sync lock
        assertEquals(1, count("SELECT COUNT(*) FROM sync_queue"));
        // Destroying the editor releases the lock, so the next pass runs.
        editor.pause().stop().destroy();
        syncPass();

        assertEquals(0, count("SELECT COUNT(*) FROM sync_queue"));
        String syncId;
        // The pass gave the new note a sync id, which is used to fetch it from the server.
        try (Cursor c = db().rawQuery("SELECT sync_id FROM user.my_notes WHERE notes=?", new String[]{"Tomatoes staked"})) {
            assertTrue(c.moveToFirst());
            syncId = c.getString(0);
        }
        assertNotNull(syncId);
        // The other device reads the note back by that id.
        JSONObject row = otherDevice("GET", "data/notes/" + syncId, null);
        assertEquals("Tomatoes staked", row.getString("notes"));
    }

    @Test
    public void entriesOfRowsDeletedBeforeTheirPassAreDropped() throws Exception {
        signUp();
        syncPass();
        UserPlant plant = UserPlant.create();
        plant.setCommonName("Okra");
        plant.save(db());
        new WishlistItem(plant.getPlantId(), "Okra", "", 3, 1, System.currentTimeMillis(), false).save(db());
        Note note = new Note();
        note.setNotes("Sow okra in spring");
        note.save(db());
        plant.delete(db()); // its wish-list row goes with it, while the row's queue entry stays
        // The pass drops the queue entry whose row was deleted and still sends the diary note.
        syncPass();

        assertEquals(0, count("SELECT COUNT(*) FROM sync_queue"));
        // Only the diary note received a sync id.
        assertEquals(1, count("SELECT COUNT(*) FROM user.my_notes WHERE sync_id IS NOT NULL"));
    }

    @Test
    public void editsAndDeletesTravelBothWays() throws Exception {
        long plantId = seedGarden();
        signUp();
        syncPass();
        String plantSyncId = UserPlant.getSyncId(db(), plantId);
        // count returns the single note's id here, since there is just one diary note.
        long noteId = count("SELECT id FROM user.my_notes");
        // The sync ids are taken from each model's JSON form.
        String noteSyncId = new Note(db(), noteId).toJson(db(), noteId).getString("sync_id");
        String plantingSyncId = new Planting().toJson(db(), count("SELECT id FROM user.my_garden")).getString("sync_id");

        // The local delete is sent up on the next pass.
        new Note(db(), noteId).delete(db());
        // From the other device: rename the plant, then delete its planting on the server.
        assertNotNull(otherDevice("POST", "data/myplants/" + plantSyncId, new JSONObject().put("common_name", "Runner bean")));
        assertNotNull(otherDevice("DELETE", "data/myplants/" + plantSyncId + "/plantings/" + plantingSyncId, null));
        // One pass sends the local delete and brings back both remote changes.
        syncPass();

        // The server no longer has the note, so the GET returns null.
        assertNull(otherDevice("GET", "data/notes/" + noteSyncId, null));
        assertEquals(1, count("SELECT COUNT(*) FROM user.my_plants WHERE common_name='Runner bean'"));
        // The remote delete removed the local planting, and the queue is empty.
        assertEquals(0, count("SELECT COUNT(*) FROM user.my_garden"));
        assertEquals(0, count("SELECT COUNT(*) FROM sync_queue"));
    }

    @Test
    public void noteWrittenOnAnotherDeviceReachesTheApp() throws Exception {
        signUp();
        syncPass();
        RecyclerView diary = null;
        // This finds the Diary tab's list among the main activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotesFragment) diary = f.getView().findViewById(R.id.recycler_view);
        }
        // After the first pass the diary is still empty.
        assertEquals(0, diary.getAdapter().getItemCount());

        // The server's id for the new note becomes its local sync_id.
        String id = otherDevice("POST", "data/notes", new JSONObject().put("notes", "Frost tonight").put("notes_date", 1714000000000L).put("display_order", 0)).getString("id");
        syncPass();

        // The pass broadcasts SyncChanged and the Diary tab reloads.
        RecyclerView list = diary;
        // The Diary adapter reloads asynchronously after the pass.
        AppTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        try (Cursor c = db().rawQuery("SELECT notes, notes_date FROM user.my_notes WHERE sync_id=?", new String[]{id})) {
            assertTrue(c.moveToFirst());
            assertEquals("Frost tonight", c.getString(0));
            // The note date arrives unchanged as epoch milliseconds.
            assertEquals(1714000000000L, c.getLong(1));
        }
        assertEquals(0, count("SELECT COUNT(*) FROM sync_queue"));
    }

    @Test
    public void syncNowResumeAndLogout() throws Exception {
        signUp();
        // The app's next start resumes sharing: an hourly periodic sync, and refresh broadcasts ask for a pass.
        ((GardenateApplication) app).finishStartup();
        List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(account(), AUTHORITY);
        assertEquals(1, periodic.size());
        // On resume the periodic sync is 3600 seconds, replacing the 60 seconds set at sign-up.
        assertEquals(3600L, periodic.get(0).period);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account(), AUTHORITY);
        // The request count is the baseline for the deltas checked below.
        int requests = status.syncRequests;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("GardenRefresh"));
        shadowOf(Looper.getMainLooper()).idle();
        // One GardenRefresh broadcast makes one sync request.
        assertEquals(requests + 1, status.syncRequests);

        // Calendar menu "Sync now": a manual, expedited request; the list shows it is refreshing until
        // the sync framework reports a status change (Robolectric has no content service for the
        // status listener, so the test stands in for the system's).
        List<ISyncStatusObserver> observers = new ArrayList<>();
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", Proxy.newProxyInstance(
                IContentService.class.getClassLoader(), new Class<?>[]{IContentService.class}, (proxy, method, args) -> {
                    // addStatusChangeListener passes its observer as the second argument, and
                    // removeStatusChangeListener passes it as the first. Every proxied call
                    // returns null.
                    if (method.getName().equals("addStatusChangeListener")) observers.add((ISyncStatusObserver) args[1]);
                    if (method.getName().equals("removeStatusChangeListener")) observers.remove(args[0]);
                    return null;
                }));
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        // Sync now makes one more request, flagged manual.
        assertEquals(requests + 2, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        CalendarListFragment calendar = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarListFragment) calendar = (CalendarListFragment) f;
        }
        SwipeRefreshLayout swipe = calendar.getView().findViewById(R.id.swipe);
        // The list shows refreshing until a status change arrives.
        assertTrue(swipe.isRefreshing());
        assertEquals(1, observers.size());
        // The test plays the system and reports an active sync to the registered observer.
        observers.get(0).onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        // Idling three seconds lets the refresh indicator stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(swipe.isRefreshing());
        // A second "Sync now" leaves only its own listener registered.
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        // The first listener was removed, so only the new one remains.
        assertEquals(1, observers.size());

        // Log out by switching sharing off in the settings.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content);
        ((SwitchPreference) screen.findPreference(app.getString(R.string.pref_syncactive))).setChecked(false);
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
        assertNull(prefs().getString("sync_device_id", null));
        assertNull(prefs().getString("sync_email", null));
        assertFalse(SyncAccount.isSyncActive(app));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("GardenRefresh"));
        shadowOf(Looper.getMainLooper()).idle();
        // The count is three above the baseline: the first refresh and the two Sync now taps. The
        // refresh after logout adds no request.
        assertEquals(requests + 3, status.syncRequests);
        // Changes made while logged out are dropped at the next start.
        seedGarden();
        ((GardenateApplication) app).finishStartup();
        // Queue entries made while logged out are gone after the next start.
        assertEquals(0, count("SELECT COUNT(*) FROM sync_queue"));
    }
}
