/*
 * SQLite helper owning one Sync table that queues order status updates until they reach the
 * server. addSync timestamps a row and returns its id. Callers set that id on the Sync so
 * deleteSync can remove the row after a successful upload. getSync and getAllSyncs rebuild Sync
 * objects from rows, and getSyncCount reports how many are queued.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper{

	/**
	 * Raising this number makes onUpgrade run, which drops the table and loses any unsynced rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "RenviviaDeliveryManager";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_SYNC_TABLE = "CREATE TABLE Sync ("
				+ "SyncID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "DeviceID VARCHAR(10),"
				+ "OrderNo VARCHAR(20),"
				+ "UpdateTime DATETIME,"
				+ "Status VARCHAR(50),"
				+ "ReceivedBy VARCHAR(50),"
				+ "Signature BLOB,"
				+ "GPSLongitude DOUBLE,"
				+ "GPSLatitude DOUBLE"
				+ ")";
		db.execSQL(CREATE_SYNC_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops and recreates the table rather than migrating it.
		db.execSQL("DROP TABLE IF EXISTS Sync");
		onCreate(db);
	}
	
	/**
	 * Wipes every queued row on demand, using the same drop-and-recreate as onUpgrade.
	 */
	public void drop(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS Sync");
		onCreate(db);
	}
	
	/**
	 * Shared by every addSync call on this instance, so it only holds the id from the most recent
	 * insert.
	 */
	int insertID;
	
	// Adding new sync
	int addSync(Sync sync){
		
		//get current date time with Time
		Time now = new Time();
		now.setToNow();
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DeviceID", sync.getDeviceID()); 
		values.put("OrderNo", sync.getOrderNo());
		// format2445 gives a compact local timestamp shaped like YYYYMMDDTHHMMSS.
		values.put("UpdateTime", now.format2445());
		values.put("Status", sync.getStatus());
		values.put("ReceivedBy", sync.getReceivedBy());
		values.put("Signature", sync.getSignature());
		values.put("GPSLongitude", sync.getGPSLongitude());
		values.put("GPSLatitude", sync.getGPSLatitude());
		
		// Inserting Row
		insertID = (int) db.insert("Sync", null, values);
		db.close(); // Closing database connection
		
		return insertID;
	}

	// Getting single sync
	Sync getSync(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query("Sync", new String[] { "SyncID", "DeviceID",
				"OrderNo", "UpdateTime", "Status", "ReceivedBy", "Signature",
				"GPSLongitude", "GPSLatitude"  }, "SyncID=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// No row with this id gives null.
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		// Indices 0 to 8 follow the column order of the query above, and SyncID is parsed from its
		// string form.
		Sync sync = new Sync(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5),cursor.getString(6),cursor.getDouble(7),cursor.getDouble(8));
		cursor.close();
		// return sync
		return sync;
	}

	// Getting All Syncs
	public List<Sync> getAllSyncs() {
		List<Sync> syncList = new ArrayList<Sync>();
		// Select All Query
		String selectQuery = "SELECT * FROM Sync";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// SELECT * relies on the CREATE TABLE column order, so these indices match those
				// used in getSync.
				Sync sync = new Sync(Integer.parseInt(cursor.getString(0)),
						cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6),
						cursor.getDouble(7), cursor.getDouble(8));
				
				// Adding sync to list
				syncList.add(sync);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return sync list
		return syncList;
	}

	// Deleting single sync
	public void deleteSync(Sync sync) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are matched by SyncID alone, so the Sync must carry the id returned by addSync.
		db.delete("Sync", "SyncID = ?",
				new String[] { String.valueOf(sync.getSyncID()) });
		db.close();
	}

	// Getting syncs Count
	public int getSyncCount() {
		String countQuery = "SELECT * FROM Sync";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// The count comes from the cursor's row count over a full select rather than from SQL
		// COUNT.
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}
}
