/*
 * Synchronizes gratitude records between the local content provider and a remote records API for
 * one account. onPerformSync builds an authenticated client, pushes locally changed rows in
 * syncDirtyData, pulls server records changed since the stored timestamp in pullRemoteData, which
 * hands each page to saveServerEntries, and finally records the outcome in saveSyncState. These
 * steps share the fields service, account, lastTimestamp and syncFailed: server replies overwrite
 * lastTimestamp, and any IOException sets syncFailed, which stops the stored timestamp from
 * advancing. status_flag drives the push, with 1 marking a row clean, 2 new, 3 changed and 4
 * deleted.
 */
package no.cyvetia.grattitude;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.cyvetia.grattitude.backend.gratitudeRecordsApi.GratitudeRecordsClient;
import no.cyvetia.grattitude.backend.gratitudeRecordsApi.GratitudeRecordsClientBuilder;
import no.cyvetia.grattitude.model.Note;
import no.cyvetia.grattitude.model.NoteList;
import no.cyvetia.grattitude.util.DateFormatter;

public class GratitudeSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Every query, insert and update in this class goes through this resolver, not through the
     * ContentProviderClient handed to onPerformSync.
     */
    private final ContentResolver resolver;
    /**
     * This is rebuilt at the start of each onPerformSync, and the sync helpers call it, so they
     * can only run after that.
     */
    private GratitudeRecordsClient service;
    private GoogleAccountCredential credential;
    /**
     * Holds the server edit timestamp from each server reply, so it ends with the value from the
     * last reply, and saveSyncState stores it per account. It is not reset in onPerformSync, so a
     * value from an earlier run on the same instance carries over.
     */
    private long lastTimestamp = 0;
    /**
     * Set by any IOException during a run and cleared at the start of the next run; while it is
     * set, the stored timestamp stays unchanged.
     */
    private boolean syncFailed = false;
    private AccountManager accountManager;
    private Context context;
    /**
     * The account being synced, set in onPerformSync; its name keys the stored timestamp, so
     * pullRemoteData and saveSyncState need it set first.
     */
    Account account;


    public GratitudeSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        this.context = context;

        resolver = this.context.getContentResolver();

        accountManager = AccountManager.get(this.context);

    }


    /**
     * Pushes every local row whose status_flag is not 1, choosing the action by flag: 2 inserts
     * the row on the server, 3 deletes the old server copy and inserts the row again, and 4
     * deletes the server copy and soft-deletes the row. A row gets flag 1 only after its server
     * call succeeds, so after a failure it keeps its flag and is pushed again on the next sync.
     */
    private void syncDirtyData() {

        Log.d("SYNC", "Vi syncer dirty data...");

        /**
         * Denne metoden syncer dirty data til serveren
         */

        Cursor cursor = resolver.query(GratitudeContentProvider.contentUri, null, "status_flag!=1", null, null);

        // An empty result skips the loop; the cursor is still closed below.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int dbId = cursor.getInt(cursor.getColumnIndex("_id"));
                int status = cursor.getInt(cursor.getColumnIndex("status_flag"));
                String remoteId = cursor.getString(cursor.getColumnIndex("server_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));


                String picpath = cursor.getString(cursor.getColumnIndex("picture_path"));
                String recorddateMillis = cursor.getString(cursor.getColumnIndex("recorddate_millisec"));
                String recordDateServer = cursor.getString(cursor.getColumnIndex("recorddate"));

                Note newEntry;

                switch (status) {

                    case 2:

                        //No entry on server. Create one and store id on local db.
                        Log.d("SYNC", "Vi har ny data som skal lagres på server");
                        newEntry = new Note();
                        newEntry.setName(title);

                        // The date sent is the millisecond string when present, otherwise the
                        // yyyy/MM/dd string, otherwise empty, so a row with only recorddate sends
                        // that string.
                        if (recorddateMillis == null) {
                            if (recordDateServer != null) {
                                newEntry.setDato(recordDateServer);
                            } else {
                                newEntry.setDato("");
                            }
                        } else {
                            newEntry.setDato(recorddateMillis);
                        }

                        newEntry.setBildepath(picpath);

                        try {
                            // execute() blocks on the network; onPerformSync runs on the sync
                            // adapter's background thread.
                            newEntry = service.insertRecord(newEntry).execute();

                            lastTimestamp = newEntry.getLastEditServerTimestamp();

                            if (newEntry != null) {

                                Log.d("SYNC", "Vi oppdater lokal db med nytt flagg");
                                ContentValues cv = new ContentValues(2);
                                // Storing the returned id together with flag 1 marks the row clean
                                // and lets a later edit or delete reach the server copy through
                                // server_id.
                                cv.put("status_flag", 1);
                                cv.put("server_id", newEntry.getId().toString());
                                resolver.update(GratitudeContentProvider.contentUri, cv, "_id=" + dbId, null);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The row keeps flag 2, so it is inserted on the next run.
                            syncFailed = true;
                        }
                        break;

                    case 3:
                        //Entry on server that should be updated:
                        // delete the old entry on the server and store the local one as new


                        Log.d("SYNC", "Vi har data som er endret:");
                        Log.d("SYNC", "1. Slett gammel data.");

                        // With no stored server id there is nothing to delete remotely, so the row
                        // is only inserted.
                        if (remoteId != null) {

                            try {
                                // server_id holds the text of the server's numeric id, so it is
                                // parsed back to a long.
                                Note deleted = service.deleteRecord(Long.parseLong(remoteId)).execute();
                                lastTimestamp = deleted.getLastEditServerTimestamp();

                            } catch(IOException e) {
                                // The insert below still runs when this delete fails.
                                syncFailed = true;
                                e.printStackTrace();
                            }
                        }

                        Log.d("SYNC", "2. Lagre data som ny.");


                        newEntry = new Note();
                        newEntry.setName(title);

                        if (recorddateMillis == null) {
                            if (recordDateServer != null) {
                                newEntry.setDato(recordDateServer);
                            } else {
                                newEntry.setDato("");
                            }
                        } else {

                            if (recorddateMillis != null) {
                                newEntry.setDato(recorddateMillis);
                            } else {
                                newEntry.setDato("");
                            }

                        }

                        newEntry.setBildepath(picpath);

                        try {
                            // On success the row gets the new server id in place of the old one;
                            // on failure it keeps flag 3, and both steps run again on the next
                            // sync.
                            newEntry = service.insertRecord(newEntry).execute();

                            lastTimestamp = newEntry.getLastEditServerTimestamp();

                            if (newEntry != null) {

                                Log.d("SYNC", "Vi oppdater lokal db med nytt flagg");
                                ContentValues cv = new ContentValues(2);
                                cv.put("status_flag", 1);
                                cv.put("server_id", newEntry.getId().toString());
                                resolver.update(GratitudeContentProvider.contentUri, cv, "_id=" + dbId, null);
                            }
                        } catch (IOException e) {
                            syncFailed = true;
                            e.printStackTrace();
                        }

                        break;
                    case 4:
                        //Entry is deleted. Must be deleted in remote data store
                        Log.d("SYNC", "Her har vi record som skal slettes " + remoteId + "db id: " + dbId);


                        // A row that never reached the server is only soft-deleted locally.
                        if( remoteId == null) {

                            //Slette data her -> updatere med isSoftDelete -> 1.
                            ContentValues cv = new ContentValues();
                            // The row stays in the table with isSoftDelete 1, and flag 1 keeps it
                            // out of later dirty queries.
                            cv.put("isSoftDelete", "1");
                            cv.put("status_flag", "1");
                            resolver.update(GratitudeContentProvider.contentUri, cv, "_id=" + dbId, null);

                        } else {

                            try {
                                // The local soft delete runs only after the remote delete returns,
                                // so a failed call leaves flag 4 in place for a retry.
                                Note deleted = service.deleteRecord(Long.parseLong(remoteId)).execute();
                                lastTimestamp = deleted.getLastEditServerTimestamp();

                                ContentValues cv = new ContentValues();
                                cv.put("isSoftDelete", "1");
                                cv.put("status_flag", "1");
                                resolver.update(GratitudeContentProvider.contentUri, cv, "_id=" + dbId, null);

                            } catch(IOException e) {
                                syncFailed = true;
                                e.printStackTrace();
                            }
                        }

                        break;
                    // Any other flag value leaves the row as it is.
                    default:
                        break;
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
    }

    /**
     * Applies one page of server records to the local table. A record deleted on the server
     * soft-deletes the matching local row. A record with no local row carrying its server_id is
     * inserted as a clean row. Records that already exist locally are not updated from the server
     * copy.
     */
    private void saveServerEntries(NoteList result) {

        Log.d("", "Behanlde entries fra server");

        List<Note> items = result.getItems();

        // A page with no item list changes nothing here.
        if (items != null) {
            Log.d("", "Behanlde entries fra server - loop");

            for (Note entry : items) {

                if (entry.getName() != null) {
                    Log.d("", entry.getName());
                } else {
                    Log.d("", "ingen tekst for entry");
                }

                String serverId = String.valueOf(entry.getId());

                // This is taken from each entry in list order, so the last entry's value is the
                // one that remains.
                lastTimestamp = entry.getLastEditServerTimestamp();


                Log.d("", "isSoftDelte: " + entry.getIsSoftDelete());

                if (entry.getIsSoftDelete() == 1) {

                    Log.d("SYNC", "Soft slettes lokalt ");

                    Cursor cursor = resolver.query(GratitudeContentProvider.contentUri, null, "server_id=" + serverId, null, null);

                    Log.d("", "Sjekker om vi har den lagret lokalt " + cursor.getCount());
                    //Hvis vi har den lagret lokalt, deaktiver oppføringen
                    if (cursor.moveToFirst()) {

                        // Only the first row with this server_id is marked; a deleted record with
                        // no local row is skipped.
                        if (cursor.getCount() >= 1) {
                            Log.d("", "OK, vi har lagret lokalt");
                            int dbId = cursor.getInt(cursor.getColumnIndex("_id"));

                            ContentValues cv = new ContentValues();
                            cv.put("isSoftDelete", "1");
                            cv.put("status_flag", "1");
                            resolver.update(GratitudeContentProvider.contentUri, cv, "_id=" + dbId, null);

                        }

                    }
                    cursor.close();

                } else { //SLETT IKKE. LAGRE LOKALT.

                    //Sjekker server opp mot lokal db
                    Cursor cursor = resolver.query(GratitudeContentProvider.contentUri, null, "server_id=" + serverId, null, null);

                    // On a fresh cursor moveToNext goes to the first row, so false means no local
                    // row has this server_id.
                    if (!cursor.moveToNext()) {

                        Log.d("SYNC", "Vi har en ny oppføring " + serverId);

                        //Her har vi en oppføring som ikke er lagret lokalt. Lagre den:
                        String recordDate;
                        String recordDateMillis;

                        // A dato of exactly 13 characters is read as epoch milliseconds and also
                        // formatted into recorddate. Any other length, such as a 10-character
                        // yyyy/MM/dd string, is kept as recorddate and parsed to get the
                        // milliseconds.
                        if (entry.getDato().length() == 13) {

                            //Regn den ut
                            long millis = Long.parseLong(entry.getDato());
                            recordDate = DateFormatter.formatYearFirst(new Date(millis));
                            recordDateMillis = entry.getDato();
                        } else {
                            //Konverter
                            recordDate = entry.getDato();

                            // Parsing gives midnight of that day in the device's default time
                            // zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                            Date milliseconds = null;
                            try {
                                milliseconds = sdf.parse(recordDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            // A date that does not parse is stored without milliseconds.
                            recordDateMillis = milliseconds != null ? String.valueOf(milliseconds.getTime()) : null;

                        }


                        ContentValues cv = new ContentValues();

/*							Rows that can be assigned:
                title, server_id, content, picture_path, status_flag, recorddate*/

                        if (entry.getName() != null) {
                            cv.put("title", entry.getName());
                        } else {
                            cv.put("title", "");
                        }

                        // Storing the server id lets later pages and syncs find this row and skip
                        // it instead of inserting it again.
                        cv.put("server_id", entry.getId());
                        cv.put("recorddate_millisec", recordDateMillis);
                        cv.put("picture_path", entry.getBildepath());
                        cv.put("content", "");
                        // Flag 1 marks the row clean, so syncDirtyData does not send it back.
                        cv.put("status_flag", "1");
                        cv.put("recorddate", recordDate);
                        cv.put("isSoftDelete", "0");

                        resolver.insert(GratitudeContentProvider.contentUri, cv);
                    }
                    cursor.close();
                }
            }

        } else {
            Log.d("", "Vi har ingen records");
        }

    }


    /**
     * Fetches server records changed since the account's stored timestamp, 100 per request, and
     * passes each page to saveServerEntries. The first request has no cursor and later ones use
     * the previous page's token. Paging continues while a page returns at least 100 items and
     * stops on a shorter page or an IOException.
     */
    private void pullRemoteData() {

        /** //Vi henter all data for å sortere ut de vi trenger
         *
         * Hvis vi har lastTimestamp=<timestamp> vil kun data nyere enn den timestampen
         * bli hentet ned.
         *
         * Iterate 100 items at a time
         */

        long pullRemoteDataTimestamp = 0;

        // GET LAST SYNC TIMESTAMP FOR CURRENT USER - ONLY FETCH NEW DATA!
        SharedPreferences prefs = context.getSharedPreferences("last_sync", Context.MODE_PRIVATE);
        // The counter is read here but advanced in saveSyncState, which cycles it from 0 to 20 and
        // back to 0. Starting at 0, the 21st run reads 20 and pulls everything from timestamp 0,
        // so a full pull happens once every 21 runs.
        int counter = prefs.getInt("syncCounter", 0);
        // This is 0 when nothing is stored for this account, so the first sync lists all records.
        long oldTimeStamp = prefs.getLong(account.name, 0);



        pullRemoteDataTimestamp = oldTimeStamp;

        NoteList result = null;
        String nextPageToken = null;
        List<Note> items = null;
        int size = 0;

        if (counter == 20) { //Ta full sync etter 20 syncs
            pullRemoteDataTimestamp = 0;
        }

        Log.d("SYNC", "BaseUrl er: " + service.getBaseUrl());
        Log.d("SYNC", "Henter remote data med time stamp: " + pullRemoteDataTimestamp);
        Log.d("SYNC", "Sync counter: " + counter);

        do {

            if (nextPageToken == null) {

                try {
                    result = service.listRecords(pullRemoteDataTimestamp).setLimit(100).execute();

                    if (result != null) {
                        items = result.getItems();
                    }

                    size = items != null ? items.size() : 0;

                    nextPageToken = result.getNextPageToken();

                } catch (IOException e) {
                    syncFailed = true;
                    // Stop paging instead of retrying the failed page forever
                    size = 0;
                    e.printStackTrace();
                }
            } else {

                try {

                    result = service.listRecords(pullRemoteDataTimestamp).setCursor(nextPageToken).setLimit(100).execute();

                    items = result.getItems();
                    size = items != null ? items.size() : 0;
                    nextPageToken = result.getNextPageToken();

                } catch (IOException e) {
                    syncFailed = true;
                    // Stop paging instead of retrying the failed page forever
                    size = 0;
                    e.printStackTrace();
                }
            }

            // Each page is saved as soon as it arrives, before the next page is requested.
            if (result != null) {

                saveServerEntries(result);
            }

            //Continue as long as we have 100 records
        } while (size >= 100);
    }

    /**
     * Records the outcome of a run in the last_sync preferences: the cycle counter, the
     * per-account timestamp, and a status message with the current time.
     */
    private void saveSyncState() {

        /**
         * Dette er min sync teller
         */


        // GET LAST SYNC TIMESTAMP FOR CURRENT USER - ONLY FETCH NEW DATA!
        SharedPreferences prefs = context.getSharedPreferences("last_sync", Context.MODE_PRIVATE);

        int counter = prefs.getInt("syncCounter", 0);

        // For example, a stored 19 becomes 20, and a stored 20 becomes 0.
        if (counter < 20) {
            //Inkrementer sync-telleren
            counter++;

        } else {
            counter = 0; //Ta fullSync etter 20 syncs (for å droppe slettede data lokalt)
        }

        /*
         * LAGRE COUNTER OG TIMESTAMP
         */
        prefs.edit().putInt("syncCounter", counter).commit();

        // The timestamp is stored only when some server reply set it and nothing failed; otherwise
        // the old value stays, so the next pull starts again from the earlier point.
        if (lastTimestamp != 0) {

            if(!syncFailed) {
                prefs.edit().putLong(account.name, lastTimestamp).commit();
            }
        }


        if (syncFailed) {
            prefs.edit().putString("sync_message", "Last sync failed at " + new Date().toString()).commit();
        } else {
            prefs.edit().putString("sync_message", "Last sync " + new Date().toString()).commit();
        }
    }

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        // The backend's root URL is a setting, so the sync can be pointed at another server.
        String rootUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sync_root_url", "https://backend.example/_ah/api/");
        Log.d("SYNC", "I onPerfomSync");

        // Order matters here. The service must exist before any helper runs. Local changes are
        // pushed before pulling, so rows just inserted on the server already carry their
        // server_id, and the pull does not insert them a second time.
        this.account = account;
        // Reset on each run so that an earlier failure does not block this run's timestamp.
        syncFailed = false;

        // The credential requests tokens for the given audience on behalf of the synced account,
        // which is selected by name below.
        credential = GoogleAccountCredential.usingAudience(
                this.context,
                "server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com");

        Log.d("SYNC", "Prøver credential");

        credential.setSelectedAccountName(account.name);

        //Building the API service
        Log.d("SYNC", "Tid for build");
        // The client uses the Android-compatible HTTP transport and Gson for JSON.
        GratitudeRecordsClientBuilder builder = new GratitudeRecordsClientBuilder(
                AndroidHttp.newCompatibleTransport(), new com.google.api.client.json.gson.GsonFactory(),
                credential);

        builder.setRootUrl(rootUrl);

        service = builder.build();

        Log.d("SYNC", "Nå skal vi ha et service-objekt.");

            Log.d("SYNC", "Sync dirty data");
            syncDirtyData();


            Log.d("SYNC", "Hent remote data");

            pullRemoteData();

            Log.d("SYNC", "slutt på sync");

            // This runs even after failures, so the counter still advances and a failure message
            // is recorded.
            saveSyncState();
    }


}
