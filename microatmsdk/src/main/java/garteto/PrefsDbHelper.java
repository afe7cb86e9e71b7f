/*
 * Opens the SQLite file that holds the key/value store and a manufacturer table. At schema version
 * 1 both tables are created on first open. A version bump drops and recreates them, which erases
 * every stored value, including the session id and token.
 */
package garteto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PrefsDbHelper extends SQLiteOpenHelper {

	final static String DATABASE_NAME = "fpmicroatm.db";
	final static int DATABASE_VERSION = 1;

	/**
	 * Index 0 is the key column and index 1 the value column; PrefsStore builds its queries and
	 * ContentValues from these positions.
	 */
	public static final String COLUMNS[] = {"KEY","VALUE"};

	public PrefsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// KEY has no unique constraint; one row per key is kept only because Prefs.put looks up an
		// existing id before inserting.
		db.execSQL("create table sharedpreferences(SHARED_PREF_KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT,KEY text not null, VALUE text not null);");
		db.execSQL("create table MICROATM_MANUFACTURER(MICROATM_MANUFACTURER_KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT,MICROATM_MANUFACTURER_COLUMN_ID INTEGER, MICROATM_MANUFACTURER_COLUMN_NAME TEXT );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS "+"sharedpreferences");
		db.execSQL("DROP TABLE IF EXISTS "+"MICROATM_MANUFACTURER");
		onCreate(db);
	}


}
