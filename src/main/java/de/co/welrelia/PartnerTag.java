/*
 * Picks the product URL base, the partner tag and a country suffix from the default locale's
 * language, with German values as the fallback.
 */
package de.co.welrelia;

import java.util.Locale;

public class PartnerTag {
		
	String getAmazonurl() {
		
		String url="http://www.amazon.de/gp/product/";
		
		// Language en selects the .com product base and fr the .fr base; any other language keeps
		// the .de default.
		if (Locale.getDefault().getLanguage().equals("en"))  {url="http://www.amazon.com/gp/product/";}
		if (Locale.getDefault().getLanguage().equals("en_US"))  {url="http://www.amazon.com/gp/product/";}				
		if (Locale.getDefault().getLanguage().equals("en_GB"))  {url="http://www.amazon.co.uk/gp/product/";}
		if (Locale.getDefault().getLanguage().equals("fr"))  {url="http://www.amazon.fr/gp/product/";}
		if (Locale.getDefault().getLanguage().equals("fr_FR"))  {url="http://www.amazon.fr/gp/product/";}

		return url;
	}
	
	String getPartnerID(){
		
		String tag="PARTNER_TAG_DE";

		// Language en yields the US tag and fr the FR tag; other languages keep the DE tag.
		if (Locale.getDefault().getLanguage().equals("en")) {tag="PARTNER_TAG_US";}
		if (Locale.getDefault().getLanguage().equals("en_US")) {tag="PARTNER_TAG_US";}
		if (Locale.getDefault().getLanguage().equals("en_GB"))  {tag="PARTNER_TAG_UK";}
		if (Locale.getDefault().getLanguage().equals("fr")) {tag="PARTNER_TAG_FR";}
		if (Locale.getDefault().getLanguage().equals("fr_FR")) {tag="PARTNER_TAG_FR";}

		return tag;
		
	}
		
	String getCountry (){
		
		String c="";			
		
		// Gives an empty string for any language starting with de and the language code itself
		// otherwise, for example fr.
		if (!(Locale.getDefault().getLanguage().startsWith("de"))) {c=Locale.getDefault().getLanguage();}		
		
		return c;
		
	}
	
}
