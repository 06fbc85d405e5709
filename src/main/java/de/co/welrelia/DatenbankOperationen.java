/*
 * Wraps one open database for work on the artikel table. It inserts rows with thumb set to N,
 * lists the codes whose thumb is still N, and marks a thumbnail as loaded by setting it to Y. It
 * also applies price updates that recompute the saving and percent. The thumb flag moves from N at
 * insert to Y after setzeAufThumbGeladen, and ermittleDownloadThumbs reads that state. Every
 * statement is compiled on the db given to the constructor.
 */
package de.co.welrelia;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class DatenbankOperationen {
SQLiteDatabase db;
	
	public DatenbankOperationen(SQLiteDatabase db) {
		super();
		this.db=db;
	}
	
	/**
	 * Returns true only when exactly one row has the code; as amazoncode is the primary key, the
	 * count is 0 or 1.
	 */
	public boolean checkItemExists(String code){
		
		boolean exists=false;
		
		SQLiteStatement stmtCount=db.compileStatement("select count(*) from artikel where amazoncode=?");				
		stmtCount.bindString(1, code);
		
		if (stmtCount.simpleQueryForLong()==1){
			exists=true;
		}
		
		return exists;
	}
	
	/**
	 * Binds the category text spalte[3] into both kattext and kattyp and sets thumb to N, so
	 * ermittleDownloadThumbs picks up the new row; at least seven columns are required.
	 */
	void insertZeile(String[] spalte){
		SQLiteStatement stmtInsert=db.compileStatement("insert into artikel " +
				"(amazoncode,preisg,preisn,kattext,kattyp,erspar,proz,titel,datum,thumb)" +				
				" values (?,?,?,?,?,?,?,?,?,?)");
		spalte[3]=spalte[3].replace("&uuml;","ü");
		Date d=new Date();
		String insertdatum=""+d.getTime();

		

		//Wenn Preis neu =1000 Euro ist nicht neu verfügar=%= -11		
		if (spalte[2].startsWith("EUR 1000.00")){spalte[5]="-11";}	        	

		

		stmtInsert.bindString(1, spalte[0]);
		stmtInsert.bindString(2, spalte[1]);
		stmtInsert.bindString(3, spalte[2]);
		stmtInsert.bindString(4, spalte[3]);
		stmtInsert.bindString(5, spalte[3]);
		stmtInsert.bindString(6, spalte[4]);
		stmtInsert.bindString(7, spalte[5]);
		stmtInsert.bindString(8, spalte[6]);
		stmtInsert.bindString(9, insertdatum);
		stmtInsert.bindString(10, "N");
		// A duplicate code breaks the primary key; the exception is only printed, so nothing
		// reaches the caller.
		try {
			stmtInsert.executeInsert();
		} catch(Exception e){			
			System.err.println ("Insert failed: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the codes of every row whose thumb is N, as an array in cursor order.
	 */
	String[] ermittleDownloadThumbs(){
		
		ArrayList<String> codes= new ArrayList<String>();
		
		Cursor cur=db.query("artikel", null, "thumb='N'", null, null, null, null);
		
		// On an empty result isAfterLast is already true, so an empty array is returned.
		cur.moveToFirst();
		
		while (!cur.isAfterLast()){
			
			// Column 0 is read because a query with null columns returns all columns in table
			// order, and amazoncode is first.
			codes.add(cur.getString(0));
			cur.moveToNext();
		}			
		
		String liste[]=new String[codes.size()];
		
		for (int i=0;i<codes.size();i++) {liste[i]=codes.get(i);}
		
		cur.close();

		return liste;
					
	}
	
	
	/**
	 * Affects at most one row; an unknown code changes nothing and raises no error.
	 */
	void setzeAufThumbGeladen(String code){
		
		//Verindere thumb in 'Y'
		
		SQLiteStatement stmtUpdate=db.compileStatement("update  artikel" +
				" SET thumb = 'Y' "+				
				"where amazoncode = ?");
		
		stmtUpdate.bindString(1, code);
		
		try {           	
			stmtUpdate.executeInsert();
		} catch(Exception e){			
			System.err.println ("Update failed: " + e.getMessage());
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Each line must hold code###used price###new price. The markers EUR and $ are stripped before
	 * parsing, and only the two prices, erspar and proz are overwritten.
	 */
	void insertPreisupdate(String preisdaten){
		
		
		
		try{
			String[] zeile = preisdaten.split("\n");
		
           	for (int i = 0; i < zeile.length; i++) {
           		
           		try{

                        	String[] spalte=zeile[i].split("###");
                            
                            //requires : amazoncode, preisg, preisn
                                                        
                            //Parsen Preis, rechnen                            
                            String sg= spalte[1].replace("EUR", "");                            
                            sg=sg.replace("$", "");
                            String sn= spalte[2].replace("EUR", "");                            
                            sn=sn.replace("$", "");
                                                        
                            double g=Double.valueOf(sg);
                            // A price that still fails to parse, such as one with a decimal comma,
                            // throws here, and the inner catch skips just that line.
                            double n=Double.valueOf(sn);                            
                            double erspar=0;
                            double proz=0;
                    		
                    		// For a used price of 30 and a new price of 40, the saving is 10 and
                    		// the percent is 10/40*100 = 25.
                    		if (g>0 && n>0){
                    			erspar=n-g;
                    			proz=(erspar/n)*100;
                    		}
                    		if (g==0 && n>0){
                    			erspar=0;
                    			proz=0;
                    		}
                    		// With only a used price, the saving is half of it and the percent is
                    		// 50, so g=20 gives erspar 10.
                    		if (g>0 && n==0){
                    			erspar=g/2;
                    			proz=50;
                    		}
                    		
                    		// Negative prices match none of the four cases and keep 0 for both
                    		// values.
                    		if (g==0 && n==0){
                    			erspar=0;
                    			proz=0;
                    		}
                            
                                                        
                            SQLiteStatement stmtUpdate=db.compileStatement("update artikel " +									
    								"SET preisg = ? , " +
    								"preisn = ? , " +
    								"erspar = ? , " +
    								 "proz   = ? "+
    								"where amazoncode = ?");
                             stmtUpdate.bindString(1, spalte[1]);
                             stmtUpdate.bindString(2, spalte[2]);
                             // Both values are stored as Double text, such as "25.0", without
                             // rounding.
                             stmtUpdate.bindString(3, String.valueOf(erspar));
                             stmtUpdate.bindString(4, String.valueOf(proz));
                             stmtUpdate.bindString(5, spalte[0]);
                             
                             // Ausfuehren
                             try {                            	
            	
                                     stmtUpdate.executeInsert();
                             }catch (Exception e){
                            	 Log.e("DBO", "Failed dbo_insert zeile: "+i+
                             				" with "+e.getMessage());                          	

                            	 e.printStackTrace();                            	
                             }
                            
            			} catch (Exception  e) {
                        	Log.e("DBO", "Failed zeile: "+i+
            		" with "+e.getMessage());                          	

                        	e.printStackTrace();
						}         
	           		
	        
		            
	           	}
	           
           	
		} catch (SQLException  e) {
        	// Only an SQLException escaping the loop lands here; failures on a single line are
        	// already handled inside.
        	Log.e("DBO", "Failed insertPreisupdate: "+
	e.getMessage());                          	
        	e.printStackTrace();
		}         
		            
	}
	
}
