/*
 * Key/value storage on top of the sharedpreferences table. Every Prefs method opens the database
 * itself and closes the helper when done, so callers need no open or close calls. Nested calls
 * such as put, findId and insert each open and close in turn. Failures are logged and not thrown:
 * get returns "" for a missing key or an error, and put silently does nothing for an invalid key.
 */
package garteto;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.eldevex.microatmsdk.utils.Utils;

public final class PrefsStore {

	private PrefsDbHelper helper;
	SQLiteDatabase database;
	public Prefs prefs;
	public Reserved placeholder;

	/**
	 * If construction throws SQLiteException or VerifyError, it is only logged, and prefs may be
	 * left null for callers.
	 */
	public PrefsStore(Context context){

		try {
			helper = new PrefsDbHelper(context);
			prefs = new Prefs();
			placeholder = new Reserved();
		} catch (SQLiteException ex) {
			Utils.logE(ex);
		} catch (VerifyError ex1){
			Utils.logE(ex1.toString());
		}
	}

	@SuppressLint("NewApi")
	public void openWritable() {
		// Reopens only when no database is held or the held one has been closed by closeDb.
		if((database!=null && !database.isOpen()) || database==null){
			try{
				database = helper.getWritableDatabase();
			}

			catch (Exception e) {
				Utils.logE(e);
			}

		}
	}

	public void openReadable(){
		if((database!=null && !database.isOpen()) || database==null){
			// Unlike openWritable, a failure here is not caught and propagates to the caller's try
			// block.
			database = helper.getReadableDatabase();
		}
	}

	public void closeDb(){
		if(database!=null && database.isOpen()){
			// Closing the helper closes the database held in the field, so the next open call sees
			// isOpen false and fetches a new one.
			helper.close();
		}
	}

	// Key/value pairs kept in the sharedpreferences table
	public final class Prefs {
		/**
		 * A null or empty value is stored as "". A key that already has a row is updated,
		 * otherwise a new row is inserted, so repeated puts of one key leave a single row.
		 */
		public void put(final String key,String val){
			openWritable();
			try{
				if(!Utils.isValidString(val)){
					val = "";
				}
				if(Utils.isValidString(key)){
					int id = findId(key);
					if(id == -1)
						insert(key, val);
					else
						update(key, val);
				}
			}
			catch (Exception e) {
				Utils.logE(e);
			}
			closeDb();
		}

		private void update(String key,String val){
			openWritable();
			try{
				ContentValues values = new ContentValues();
				values.put(PrefsDbHelper.COLUMNS[1], val);
				// The update matches by key, so it would rewrite every row with that key if
				// duplicates existed.
				database.update("sharedpreferences", values, PrefsDbHelper.COLUMNS[0]
						+" = ?", new String[]{key});
			}
			catch (Exception e) {
				Utils.logE(e);
			}
			closeDb();

		}

		private void insert(final String key,String val){
			openWritable();
			try{
				ContentValues values = new ContentValues();
				values.put(PrefsDbHelper.COLUMNS[0], key);
				values.put(PrefsDbHelper.COLUMNS[1], val);
				database.insert("sharedpreferences", null,
						values);
			}
			catch (Exception e) {
				Utils.logE(e);
			}
			closeDb();
		}

		public String get(String key){
			openReadable();
			String result = "";
			Cursor c = null;
			try{
				String query = "SELECT  "+"VALUE"+" FROM "+"sharedpreferences"+" WHERE "+PrefsDbHelper.COLUMNS[0]+" = ?";
				c = database.rawQuery(query, new String[]{String.valueOf(key)});
				// Only the first matching row is read; a missing key leaves the result as "".
				if (c.moveToFirst()) {
					result = c.getString(0);
				}
			}
			catch (Exception e) {
				Utils.logE(e);
			}
			if(c!=null)
				c.close();
			closeDb();
			return result;
		}

		/**
		 * Returns the row id for the key, or -1 when there is no row or the query fails, which
		 * makes put choose insert.
		 */
		private int findId(String key){
			openReadable();
			int id = -1;
			try{
				String query = "SELECT  "+"SHARED_PREF_KEY_ID"+" FROM "+"sharedpreferences"+" WHERE "+PrefsDbHelper.COLUMNS[0]+" = ?";
				Cursor c = database.rawQuery(query, new String[]{key});
				if (c.moveToFirst()) {
					id = c.getInt(0);
				}
				c.close();
			}
			catch (Exception e) {
				Utils.logE(e);
			}
			closeDb();
			return id;
		}
	}

	public final class Reserved {

	}
}
