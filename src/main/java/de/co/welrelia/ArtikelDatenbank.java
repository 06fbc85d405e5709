/*
 * Opens the SQLite file welrelia.db at schema version 1 and creates the single artikel table,
 * keyed by amazoncode, with every value stored as text and only thumb nullable.
 */
package de.co.welrelia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArtikelDatenbank extends SQLiteOpenHelper {


	private final static String DATENBANK_NAME = "welrelia.db";
	private static final int DATENBANK_VERSION = 1;



	/**
	 * Set only inside onCreate, so after the first database access a caller can tell whether the
	 * table was created in this run.
	 */
	public boolean isNewCreated=false;

	public ArtikelDatenbank(Context context) {
		super(context, DATENBANK_NAME, null, DATENBANK_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		isNewCreated=true;
		db.execSQL("CREATE TABLE artikel (amazoncode TEXT PRIMARY KEY " +
				",preisg TEXT NOT NULL" +
				",preisn TEXT NOT NULL" +
				",kattext TEXT NOT NULL" +
				",kattyp TEXT NOT NULL" +
				",erspar TEXT NOT NULL" +
				",proz TEXT NOT NULL" + 
				",titel TEXT NOT NULL" + 
				",datum TEXT NOT NULL" +
				", thumb TEXT " +
				");");
	} 

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored row, since the table is dropped and rebuilt empty.
		db.execSQL("DROP TABLE artikel;");
		onCreate(db);
	}
}
