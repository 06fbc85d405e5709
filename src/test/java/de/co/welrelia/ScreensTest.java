/*
 * Opens the category screen and the article list as a user reaches them and checks what their rows
 * show. The helpers build a row straight from the adapter and read its text or image width, and
 * warteBis polls while running main-looper callbacks, since both screens fill their lists from
 * background tasks.
 */
package de.co.welrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dealsserver.DealsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The category screen and the article list, as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ScreensTest {

	/**
	 * Up to 100 checks 100 ms apart, about ten seconds; on timeout it returns quietly, leaving the
	 * failure to the assertions that follow.
	 */
	static void warteBis(BooleanSupplier bedingung) throws InterruptedException {
		for (int i = 0; i < 100 && !bedingung.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static View zeile(Activity activity, int liste, int position) {
		ListView lv = activity.findViewById(liste);
		// A null convertView makes the adapter build a fresh row from the current data.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View zeile, int id) {
		return ((TextView) zeile.findViewById(id)).getText().toString();
	}

	static int breite(View zeile, int id) {
		BitmapDrawable bild = (BitmapDrawable) ((ImageView) zeile.findViewById(id)).getDrawable();
		// Zero when no image is set, so a missing thumbnail fails the width check instead of
		// throwing.
		return bild == null ? 0 : bild.getBitmap().getWidth();
	}

	static ScreenKategorien oeffneKategorien() throws InterruptedException {
		ScreenKategorien kategorien = Robolectric.buildActivity(ScreenKategorien.class).setup().get();
		warteBis(() -> kategorien.kategorie.size() == 4);
		return kategorien;
	}

	static ActivityController<ScreenArtikelliste> oeffneArtikelliste(String kategorie) throws InterruptedException {
		// The article list reads its category from this static field, so it is set before the
		// activity is built.
		ScreenKategorien.KATEGORIE = kategorie;
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		ActivityController<ScreenArtikelliste> liste = Robolectric.buildActivity(ScreenArtikelliste.class).setup();
		warteBis(() -> liste.get().artikel.size() == 3);
		return liste;
	}

	@Test
	public void kategorienMitThumbsOeffnenIhreArtikelliste() throws Exception {
		ScreenKategorien kategorien = oeffneKategorien();
		String[] codes = { "1000", "1001", "1002", "1003" };
		for (int i = 0; i < 4; i++) {
			View zeile = zeile(kategorien, R.id.lvKategorienliste, i);
			assertEquals(codes[i], zeile.getTag());
			// At the default width each category thumbnail is 160 px, and a row with a thumbnail
			// hides its title.
			assertEquals(160, breite(zeile, R.id.ivItem_Kategorienliste_Thumb));
			assertEquals(View.GONE, zeile.findViewById(R.id.txItem_Kategorienliste_Titel).getVisibility());
		}
		ListView lv = kategorien.findViewById(R.id.lvKategorienliste);
		lv.performItemClick(zeile(kategorien, R.id.lvKategorienliste, 2), 2, 2);
		assertEquals(ScreenArtikelliste.class.getName(), shadowOf(kategorien).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1002", ScreenKategorien.KATEGORIE);
	}

	@Test
	public void kategorienThumbsWachsenMitDerBreite() throws Exception {
		// 240dp gives 80 px and 600dp gives 320 px, against 160 px at the default width.
		RuntimeEnvironment.setQualifiers("w240dp");
		assertEquals(80, breite(zeile(oeffneKategorien(), R.id.lvKategorienliste, 0), R.id.ivItem_Kategorienliste_Thumb));
		RuntimeEnvironment.setQualifiers("w600dp");
		assertEquals(320, breite(zeile(oeffneKategorien(), R.id.lvKategorienliste, 0), R.id.ivItem_Kategorienliste_Thumb));
	}

	@Test
	public void artikellisteZeigtTitelPreiseUndThumbs() throws Exception {
		HttpServer server = DealsServer.starte(Integer.getInteger("http.proxyPort"), new File("stubs"));
		try {
			// The server is stopped in finally once loading ends, so the list later works from
			// local data alone.
			DatenTest.starteApp();
		} finally {
			server.stop(0);
		}
		// This file is the third article's thumbnail; it is removed now and written back later to
		// check that the open list picks it up.
		File spaeter = new File(ScreenStart.PATHartthumbs + "B0SW000002.jpg");
		byte[] bild = Files.readAllBytes(spaeter.toPath());
		spaeter.delete();
		ActivityController<ScreenArtikelliste> liste = oeffneArtikelliste("1000");
		ScreenArtikelliste artikelliste = liste.get();

		View erste = zeile(artikelliste, R.id.lvArtikelliste, 0);
		assertEquals("LEGO 9003", text(erste, R.id.txArtikeltitel2));
		assertEquals("Wuestenkreuzer", text(erste, R.id.txArtikeltitel));
		assertEquals("Neu: kein Preis", text(erste, R.id.txPreisNeu));
		assertEquals("Gebraucht: EUR 79.00", text(erste, R.id.txPreisGebraucht));
		// 90 % of the 320 px screen; the float factor and truncation give 287
		assertEquals(287, breite(erste, R.id.ivItem_Artikelliste_thumb));
		View zweite = zeile(artikelliste, R.id.lvArtikelliste, 1);
		assertEquals("Neu: EUR 40.00", text(zweite, R.id.txPreisNeu));
		View dritte = zeile(artikelliste, R.id.lvArtikelliste, 2);
		// The third row's used-price line is empty, and with its thumbnail file gone its image
		// view is hidden.
		assertEquals("", text(dritte, R.id.txPreisGebraucht));
		assertEquals(View.GONE, dritte.findViewById(R.id.ivItem_Artikelliste_thumb).getVisibility());

		// a dialog over the list: its tasks, on threads of their own, load nothing twice
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		// Pausing and resuming starts the list's tasks again; a second later the list must still
		// hold exactly three articles.
		liste.pause().resume();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, artikelliste.artikel.size());

		Files.write(spaeter.toPath(), bild);
		// The open list must load the restored file into the third article without a restart.
		warteBis(() -> artikelliste.artikel.get(2).thumb != null);
		assertNotNull(artikelliste.artikel.get(2).thumb);

		// Stopping the screen cancels task t2 and finishes the activity.
		liste.pause().stop();
		assertTrue(artikelliste.t2.isCancelled());
		assertTrue(artikelliste.isFinishing());
	}

	@Test
	public void tapAufArtikelOeffnetDenShop() throws Exception {
		DatenTest.starteApp();
		ScreenArtikelliste liste = oeffneArtikelliste("1003").get();
		ListView lv = liste.findViewById(R.id.lvArtikelliste);
		// The tap sends a VIEW intent with the shop link built from the article's code.
		lv.performItemClick(zeile(liste, R.id.lvArtikelliste, 0), 0, 0);
		Intent shop = shadowOf(liste).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://www.amazon.de/gp/product/B0DU000003?ie=UTF8&tag=PARTNER_TAG_DE"
				+ "&linkCode=as2&camp=1638&creative=19454&creativeASIN=B0DU000003", shop.getDataString());
	}
}
