/*
 * Robolectric tests of the rules under the app's jobs, each against a writable database from
 * ArtikelDatenbank: the price update arithmetic in DatenbankOperationen, ArtikelLader's import of
 * the asset and of text lines, BitmapTools scaling, and PartnerTag's shop URL and tag for the
 * default locale. werte joins preisg, preisn, erspar and proz with | so that one string compares a
 * whole row.
 */
package de.co.welrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on, and ArtikelLader. */
@RunWith(RobolectricTestRunner.class)
public class RegelnTest {

	SQLiteDatabase db = new ArtikelDatenbank(RuntimeEnvironment.getApplication()).getWritableDatabase();

	String werte(String code) {
		return DatabaseUtils.stringForQuery(db,
				"select preisg||'|'||preisn||'|'||erspar||'|'||proz from artikel where amazoncode=?", new String[] { code });
	}

	@Test
	public void preisupdateRechnetErsparUndProz() {
		DatenbankOperationen dbo = new DatenbankOperationen(db);
		for (String code : new String[] { "A1", "B1", "C1", "D1" }) {
			dbo.insertZeile(new String[] { code, "EUR 1.00", "EUR 2.00", "1000", "1.00", "50.0", "Titel" });
		}
		// Fields are split on ### and lines on newlines; A1 traces the rule, 40.00 − 30.00 = 10.0
		// saved and 10 / 40 = 25.0 percent, while B1's unreadable first line leaves only its
		// second to apply.
		dbo.insertPreisupdate("A1###EUR 30.00###EUR 40.00\nB1###kaputt###EUR 9.00\nB1###EUR 0.00###EUR 40.00\n"
				+ "C1###EUR 30.00###EUR 0.00\nD1###EUR 0.00###EUR 0.00");
		assertEquals("EUR 30.00|EUR 40.00|10.0|25.0", werte("A1"));
		assertEquals("EUR 0.00|EUR 40.00|0.0|0.0", werte("B1"));
		assertEquals("EUR 30.00|EUR 0.00|15.0|50.0", werte("C1"));
		assertEquals("EUR 0.00|EUR 0.00|0.0|0.0", werte("D1"));
	}

	@Test
	public void artikelLaderFuegtEinUndAktualisiert() {
		ArtikelLader lader = new ArtikelLader();
		lader.mache(RuntimeEnvironment.getApplication().getAssets(), db);
		assertTrue(lader.messages.contains("Insert: 3"));
		assertEquals("0", DatabaseUtils.stringForQuery(db, "select kattyp from artikel where amazoncode=?", new String[] { "B0SH000002" }));

		lader.messages.clear();
		// Three lines: one updates an existing code, one is new, and the third has too few fields
		// yet the expected messages count it neither as an error nor as a row.
		lader.importiere("B0SH000001###EUR 4.00###EUR 8.00###1000###4.00###50.0###LEGO 9401 - Flieger\n"
				+ "B0NEU00001###EUR 2.00###EUR 1000.00###1001###0.00###0.0###LEGO 9501 - Neu\nB0KURZ0001###EUR 1.00", db);
		assertEquals("[Importiere..., Verarbeite Inputdaten... , Inputzeilen: 3, Fehler: 0, Insert: 1, Update: 1]",
				lader.messages.toString());
		assertEquals("EUR 4.00|EUR 8.00|4.00|50.0", werte("B0SH000001"));
		// The new row's proz is stored as -11, not the 0.0 given in the line, so the loader does
		// not simply keep that field.
		assertEquals("EUR 2.00|EUR 1000.00|0.00|-11", werte("B0NEU00001"));
	}

	@Test
	public void skalierenSchneidetAbUndLaesstNullDurch() {
		BitmapTools bmt = new BitmapTools();
		// 150×101 at 0.5 gives 75×50: the height of 50.5 is truncated, not rounded.
		Bitmap bild = bmt.getScaledBitmap(Bitmap.createBitmap(150, 101, Bitmap.Config.ARGB_8888), 0.5);
		assertEquals(75, bild.getWidth());
		assertEquals(50, bild.getHeight());
		assertNull(bmt.getScaledBitmap(null, 2.0));
	}

	@Test
	public void shopUndPartnerTagJeSprache() {
		// The default locale is global to the JVM, so it is restored in finally for the tests that
		// follow.
		Locale vorher = Locale.getDefault();
		try {
			String[][] faelle = { { "en", "http://www.amazon.com/gp/product/", "PARTNER_TAG_US" },
					{ "fr", "http://www.amazon.fr/gp/product/", "PARTNER_TAG_FR" } };
			for (String[] fall : faelle) {
				Locale.setDefault(new Locale(fall[0]));
				assertEquals(fall[1], new PartnerTag().getAmazonurl());
				assertEquals(fall[2], new PartnerTag().getPartnerID());
			}
		} finally {
			Locale.setDefault(vorher);
		}
	}
}
