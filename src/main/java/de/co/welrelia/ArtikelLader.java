/*
 * Loads article lines into the artikel table, either from a bundled asset or from text passed in
 * by the caller. mache and importiere both store the database in the shared db field before
 * verarbeiteInputdaten splits the text into lines. Each line is split on ### and then updated or
 * inserted, depending on whether its amazoncode already has a row. Progress and per-run counts are
 * appended to messages.
 */
package de.co.welrelia;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

public class ArtikelLader {

	SQLiteDatabase db;
	public ArrayList<String> messages= new ArrayList<String>() ;

	public ArtikelLader(){

	}

	/**
	 * db must be set before processing, because every row statement is compiled on it.
	 */
	void mache(AssetManager asm, SQLiteDatabase database){

		db=database;

		String inp=ladeDatenFromAsset(asm);
		if (inp!=null){			
			verarbeiteInputdaten(inp);
		}
	}

	void importiere(String input, SQLiteDatabase database){		
		Log.d("IMPORT", "Importiere Daten"+input.length());
		messages.add("Importiere...");
		// Same processing as mache, but the text comes from the caller instead of the asset.
		db=database;

		Log.d("IMPORT", "lese von Webupdate: ");

		verarbeiteInputdaten(input);		
	}

	String ladeDatenFromAsset(AssetManager asm){

		StringBuilder text = new StringBuilder(); 

		try {
			InputStream inputStream = asm.open("sh.100.txt");		
			// Each line is read without its terminator and re-appended with the platform
			// separator, so the result has one separator per input line.
			String NL = System.getProperty("line.separator");
			Scanner scanner = new Scanner(inputStream, "ISO-8859-15");
			try {
				while (scanner. hasNextLine()){
					text.append(scanner.nextLine() + NL);
				}
			}
			finally{
				scanner.close();
			}		
		} catch (IOException e) {
			System.err.println("ERR:: sh.100.txt not found " +	e.getMessage());
			e.printStackTrace();
		}

		return text.toString();		
	}

	String verarbeiteInputdaten(String input){

		messages.add("Verarbeite Inputdaten... ");

		String ret="";      		
		int fehler=0;
		int update=0;
		int insert=0;

		if (input!=null){

			// Lines are split on \n only, so a \r from CRLF input stays at the end of the last
			// column.
			String[] zeile = input.split("\n");

			for (int i = 0; i < zeile.length; i++) {

				try{				
					int erg = verarbeiteInputZeile(zeile[i]);					
					if (erg==0) {fehler+=1;}							//Insert failed
					if (erg==1) {insert+=1;}							//Insert done
					if (erg==2) {update+=1;}							//Update done					
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}		

			messages.add("Inputzeilen: "+zeile.length);
			messages.add("Fehler: "+fehler);
			messages.add( "Insert: "+insert);
			messages.add( "Update: "+update);

			// ret is never filled, so callers get an empty string on success and null only for
			// null input.
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * Returns 2 when a row with the code exists and is updated, 1 when a row is inserted, and 0
	 * only for a null line; since amazoncode is the primary key, the count is 0 or 1.
	 */
	int verarbeiteInputZeile(String z){			

		int ret=0;

		if (z!=null)
		{

			String[] spalte=z.split("###");

			SQLiteStatement stmtCount=db.compileStatement("select count(*) from artikel where amazoncode=?");				

			stmtCount.bindString(1, spalte[0]);

			if (stmtCount.simpleQueryForLong()==1){

				updateArtikel(spalte);
				ret=2;

			} else {

				insertArtikel(spalte);
				ret=1;
			}		

		}



		return ret;
	}

	/**
	 * Expects at least seven columns: code, used price, new price, category text, saving, percent
	 * and title. kattyp is always bound as "0" and datum as the current time in milliseconds.
	 */
	void insertArtikel(String[] spalte){

		SQLiteStatement stmtInsert=db.compileStatement("insert into artikel " +
				"(amazoncode,preisg,preisn,kattext,kattyp,erspar,proz,titel,datum)" +				
				" values (?,?,?,?,?,?,?,?,?)");
		String typ="0";
		// Turns the HTML entity &uuml; in the category text into ü before storing.
		spalte[3]=spalte[3].replace("&uuml;","ü");
		Date d=new Date();
		String insertdatum=""+d.getTime();

		//Wenn Preis neu =1000 Euro ist nicht neu verfügar=%= -11		
		if (spalte[2].startsWith("EUR 1000.00")){spalte[5]="-11";}	        	

		stmtInsert.bindString(1, spalte[0]);
		stmtInsert.bindString(2, spalte[1]);
		stmtInsert.bindString(3, spalte[2]);
		stmtInsert.bindString(4, spalte[3]);
		stmtInsert.bindString(5, typ);
		stmtInsert.bindString(6, spalte[4]);
		stmtInsert.bindString(7, spalte[5]);
		stmtInsert.bindString(8, spalte[6]);
		stmtInsert.bindString(9, insertdatum);
		// A failed insert, such as a constraint violation, is only printed, so the caller still
		// counts the line as inserted.
		try {
			stmtInsert.executeInsert();
		} catch(Exception e){			
			System.err.println ("Insert failed: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same column mapping and adjustments as insertArtikel, but binds the code last for
	 * the WHERE clause and leaves thumb unchanged.
	 */
	void updateArtikel(String[] spalte){

		SQLiteStatement stmtUpdate=db.compileStatement("update  artikel" +
				" SET preisg = ?,"+
				" preisn= ?," +
				"kattext= ?," +
				"kattyp= ?," +
				"erspar= ?," +
				"proz = ?," +
				"titel= ?," +
				"datum = ?"+
				"where amazoncode = ?");
		String typ="0";
		spalte[3]=spalte[3].replace("&uuml;","ü");
		Date d=new Date();
		String insertdatum=""+d.getTime();

		//Wenn Preis neu =1000 Euro ist nicht neu verfügar=%= -11		
		if (spalte[2].startsWith("EUR 1000.00")){spalte[5]="-11";}	        	

		stmtUpdate.bindString(1, spalte[1]);
		stmtUpdate.bindString(2, spalte[2]);
		stmtUpdate.bindString(3, spalte[3]);
		stmtUpdate.bindString(4, typ);
		stmtUpdate.bindString(5, spalte[4]);
		stmtUpdate.bindString(6, spalte[5]);
		stmtUpdate.bindString(7, spalte[6]);
		stmtUpdate.bindString(8, insertdatum);		
		stmtUpdate.bindString(9, spalte[0]);
		// Failures are only printed; the caller counts the line as updated either way.
		try {
			stmtUpdate.executeInsert();
		} catch(Exception e){			
			System.err.println ("Update failed: " + e.getMessage());
			e.printStackTrace();
		}

	}	

}
