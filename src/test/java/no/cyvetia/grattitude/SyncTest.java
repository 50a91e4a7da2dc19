/*
 * Runs the app's sync adapter against a GratitudeRecordsServer on a local port, while a second
 * GratitudeRecordsClient acts as another device on that server. Each test seeds local rows with
 * MainActivityTest.insert and server records with postElsewhere, runs sync() as the system would,
 * then reads back the rows' status_flag, server_id and isSoftDelete, plus the server's records. It
 * also reads the last_sync preferences: a server timestamp per account name, a syncCounter, and
 * the sync_message the settings show. The last test covers the menu's checks before a sync is
 * requested.
 */
package no.cyvetia.grattitude;

import static no.cyvetia.grattitude.MainActivityTest.insert;
import static no.cyvetia.grattitude.MainActivityTest.pref;
import static no.cyvetia.grattitude.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import no.cyvetia.grattitude.backend.gratitudeRecordsApi.GratitudeRecordsClient;
import no.cyvetia.grattitude.backend.gratitudeRecordsApi.GratitudeRecordsClientBuilder;
import no.cyvetia.grattitude.backend.standin.GratitudeRecordsServer;
import no.cyvetia.grattitude.model.Note;
import no.cyvetia.grattitude.model.NoteList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Account account = new Account("me@example.com", "com.google");
	private GratitudeRecordsServer server;
	/** Another device, writing to the same backend. */
	private GratitudeRecordsClient elsewhere;

	@Before
	public void startTheBackend() throws Exception {
		// Port 0 lets the system pick a free port. getRootUrl reports that port, and sync_root_url
		// points the app at it.
		server = new GratitudeRecordsServer(0);
		server.start();
		pref("sync_root_url", server.getRootUrl());
		elsewhere = new GratitudeRecordsClientBuilder(new NetHttpTransport(), new GsonFactory(), null)
				.setRootUrl(server.getRootUrl()).build();
		// Registers the account that sync() passes to the adapter.
		shadowOf(AccountManager.get(context)).addAccount(account);
		// SyncService keeps its adapter in a static field, which outlives the test's application
		Field adapter = SyncService.class.getDeclaredField("syncAdapter");
		adapter.setAccessible(true);
		adapter.set(null, null);
	}

	@After
	public void stopTheBackend() {
		server.stop();
	}

	/** Runs a sync as Android does: binds SyncService and starts its adapter for the account. */
	private void sync() throws Exception {
		SyncService service = Robolectric.buildService(SyncService.class).create().get();
		// Binding with the sync adapter action returns the adapter's binder. asInterface wraps it
		// as the ISyncAdapter the system would call.
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
		// onFinished counts this down, and sync() waits on it for up to 60 seconds.
		final CountDownLatch finished = new CountDownLatch(1);
		// the system's SyncManager is the caller that the adapter accepts
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				finished.countDown();
			}
		}, GratitudeContentProvider.authority, account, new Bundle());
		// The reset comes right after startSync, so later binder calls in the test don't look as
		// if they come from the system.
		ShadowBinder.reset();
		assertTrue(finished.await(60, TimeUnit.SECONDS));
		// the adapter counts a sync as running until its thread ends, a moment after it reports
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("SyncAdapterThread")) {
				// Joining up to 10 s per thread means a second sync() in the same test starts only
				// after the first has fully ended.
				thread.join(10000);
			}
		}
	}

	private long postElsewhere(String name) throws Exception {
		// Posts a note dated 2016/03/04 from the other device and returns the id the server gave
		// it.
		return elsewhere.insertRecord(new Note().setName(name).setDato("2016/03/04")).execute().getId();
	}

	/**
	 * Links a local row to a server record by writing server_id through the provider, with the row
	 * picked by its _id.
	 */
	private static void setServerId(long id, long serverId) {
		ContentValues values = new ContentValues();
		values.put("server_id", serverId);
		RuntimeEnvironment.getApplication().getContentResolver()
				.update(GratitudeContentProvider.contentUri, values, "_id=" + id, null);
	}

	private static String column(long id, String name) {
		Cursor c = row(id);
		// Reads the column as a string, so flags compare with strings such as "1".
		return c.getString(c.getColumnIndex(name));
	}

	private SharedPreferences lastSync() {
		return context.getSharedPreferences("last_sync", 0);
	}

	@Test
	public void pushesLocalChangesAndPullsTheServersPageByPage() throws Exception {
		long editedOnServer = postElsewhere("before the edit");
		long deletedOnServer = postElsewhere("deleted here");
		// 153 records are posted in all; then one of them is soft-deleted on the server.
		long deletedElsewhere = postElsewhere("deleted elsewhere");
		for (int i = 0; i < 150; i++) {
			postElsewhere("elsewhere " + i);
		}
		elsewhere.deleteRecord(deletedElsewhere).execute();

		// The local rows pair a status_flag with having a server_id or not: added has 2 without
		// one, edited 3 with one, deleted 4 with one, neverSent 4 without, and pulledBefore 1,
		// linked to the record deleted elsewhere.
		long added = insert("new here", "2016/03/05", 1457136000000L, 2, "0", null);
		long edited = insert("after the edit", "2016/03/06", 1457222400000L, 3, "0", null);
		setServerId(edited, editedOnServer);
		long deleted = insert("deleted here", "2016/03/07", 1457308800000L, 4, "0", null);
		setServerId(deleted, deletedOnServer);
		long neverSent = insert("never sent", "2016/03/08", 1457395200000L, 4, "0", null);
		long pulledBefore = insert("deleted elsewhere", "2016/03/04", 1457049600000L, 1, "0", null);
		setServerId(pulledBefore, deletedElsewhere);

		sync();

		assertEquals("1", column(added, "status_flag"));
		assertNotNull(column(added, "server_id"));
		assertEquals("1", column(edited, "status_flag"));
		// The edit reaches the server as a new record, so edited gets a fresh, larger server_id.
		// Its old record, editedOnServer, is soft-deleted below.
		assertTrue(Long.parseLong(column(edited, "server_id")) > deletedElsewhere);
		// deleted and neverSent were removed here, and pulledBefore on the server. All three stay
		// as rows, marked soft-deleted with flag 1.
		for (long gone : new long[] { deleted, neverSent, pulledBefore }) {
			assertEquals("1", column(gone, "isSoftDelete"));
			assertEquals("1", column(gone, "status_flag"));
		}

		NoteList onServer = elsewhere.listRecords(0L).execute();
		int live = 0;
		for (Note note : onServer.getItems()) {
			if (note.getIsSoftDelete() == 0) {
				live++;
			}
			if (note.getId() == editedOnServer || note.getId() == deletedOnServer) {
				assertEquals(1, (int) note.getIsSoftDelete());
			}
		}
		// 153 posted, minus deletedElsewhere, plus the records for added and the edit, minus
		// editedOnServer and deletedOnServer, gives 152 live.
		assertEquals(152, live);

		Cursor pulled = context.getContentResolver().query(GratitudeContentProvider.contentUri, null,
				"title like 'elsewhere %' and status_flag=1 and isSoftDelete=0 and recorddate='2016/03/04'", null, null);
		// Only the 150 "elsewhere i" records come in as new live rows with flag 1 and the server's
		// date.
		assertEquals(150, pulled.getCount());
		Cursor all = context.getContentResolver().query(GratitudeContentProvider.contentUri, null, null, null, null);
		// 155 is the 5 rows inserted here plus the 150 pulled, so no other server record adds a
		// row, the two this sync created included.
		assertEquals(155, all.getCount());

		Note last = onServer.getItems().get(onServer.getItems().size() - 1);
		// The stored per-account timestamp is the lastEditServerTimestamp of the last record in
		// the listing.
		assertEquals((long) last.getLastEditServerTimestamp(), lastSync().getLong(account.name, 0));
		assertEquals(1, lastSync().getInt("syncCounter", 0));
		String message = lastSync().getString("sync_message", "");
		assertTrue(message, message.startsWith("Last sync ") && !message.contains("failed"));
		Pref settings = Robolectric.buildActivity(Pref.class).setup().get();
		// The same message shows as the summary of the lastSync preference in the settings.
		assertEquals(message, settings.findPreference("lastSync").getSummary());
	}

	@Test
	public void aFailedCallKeepsTheStoredTimestamp() throws Exception {
		// Starting from timestamp 5 and counter 3 shows which of them a failed run changes.
		lastSync().edit().putLong(account.name, 5L).putInt("syncCounter", 3).commit();
		long edited = insert("edited", "2016/03/06", 1457222400000L, 3, "0", null);
		// No record 999 exists on the server, so removing the edit's old record fails, and with it
		// the run.
		setServerId(edited, 999);

		sync();

		assertEquals(5L, lastSync().getLong(account.name, 0));
		// The counter still goes from 3 to 4 on the failed run, while the timestamp stays at 5.
		assertEquals(4, lastSync().getInt("syncCounter", 0));
		assertTrue(lastSync().getString("sync_message", "").startsWith("Last sync failed at "));
		// the insert half of the edit went through all the same
		assertEquals("1", column(edited, "status_flag"));

		// the next run on the same adapter goes through, and takes in a note with no date
		elsewhere.insertRecord(new Note().setName("undated").setDato("")).execute();
		sync();
		// The run that succeeds moves the stored timestamp past 5.
		assertTrue(lastSync().getLong(account.name, 0) > 5L);
		Cursor undated = context.getContentResolver().query(GratitudeContentProvider.contentUri, null, "title='undated'", null, null);
		assertEquals(1, undated.getCount());
	}

	@Test
	public void theTwentyFirstRunPullsEverything() throws Exception {
		postElsewhere("old news");
		// A stored timestamp a day (86400000 ms) ahead makes a pull from that time find nothing,
		// and counter 19 makes this run the 20th.
		long future = System.currentTimeMillis() + 86400000L;
		lastSync().edit().putLong(account.name, future).putInt("syncCounter", 19).commit();
		sync();
		// The 20th run pulls nothing and leaves the counter at 20.
		assertEquals(0, context.getContentResolver().query(GratitudeContentProvider.contentUri, null, null, null, null).getCount());
		assertEquals(20, lastSync().getInt("syncCounter", 0));

		// The 21st run pulls "old news" in spite of the future timestamp, and the counter goes
		// back to 0.
		sync();
		Cursor c = context.getContentResolver().query(GratitudeContentProvider.contentUri, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("old news", c.getString(c.getColumnIndex("title")));
		assertEquals(0, lastSync().getInt("syncCounter", -1));
	}

	@Test
	public void theMenusSyncIsOffHasNoAccountOrIsRequested() {
		// With no account and sync_on_or_off unset, the menu item reports that sync is off.
		shadowOf(AccountManager.get(context)).removeAllAccounts();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.item1);
		assertEquals("Sync is off. Please check your settings.", ShadowToast.getTextOfLatestToast());

		// Sync is on and accountname is set, but AccountManager does not have that account yet.
		pref("sync_on_or_off", true);
		pref("accountname", account.name);
		shadowOf(activity).clickMenuItem(R.id.item1);
		assertEquals("Account not available. Please check your settings.", ShadowToast.getTextOfLatestToast());

		// The other account is added first, so a request for the right account shows the menu
		// matched accountname and did not just take the first account.
		shadowOf(AccountManager.get(context)).addAccount(new Account("other@example.com", "com.google"));
		shadowOf(AccountManager.get(context)).addAccount(account);
		shadowOf(activity).clickMenuItem(R.id.item1);
		assertEquals("Sync is scheduled to start.", ShadowToast.getTextOfLatestToast());
		// ShadowContentResolver records requestSync calls per account and authority, and exactly
		// one must be for this account.
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, GratitudeContentProvider.authority);
		assertEquals(1, status.syncRequests);
		assertTrue(status.syncExtras.getBoolean("force"));
	}
}
