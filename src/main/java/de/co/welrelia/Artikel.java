/*
 * Holds one article's text fields and a decoded thumbnail bitmap; stripTitel splits a title that
 * begins with LEGO at its first hyphen into titel2 and titel.
 */
package de.co.welrelia;

import android.graphics.Bitmap;

public class Artikel {
	
	String amazoncode;
	String preisg;
	String preisn;
	String kattext;		
	String kattyp;
	String erspar;			
	String proz;			
	String titel;
	String titel2;
	String datum;
	String thumbsource;
	Bitmap thumb;

	void stripTitel() {
		if (titel.startsWith("LEGO")){	
			int pos=titel.indexOf("-");		
			if (pos>-1){				
				// For example "LEGO 1234 - Haus" gives titel2 "LEGO 1234" and titel "Haus", both
				// trimmed.
				titel2=titel.substring(0, pos);				
				titel=titel.substring(pos+1);				
				titel2=titel2.trim();
				titel=titel.trim();
			} else {
				// Without a hyphen every occurrence of LEGO is removed without trimming, and
				// titel2 keeps its earlier value.
				titel=titel.replace("LEGO","");				
			}			
		}		
	}
}
