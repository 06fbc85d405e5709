/*
 * Checks what ScreenStart's background tasks write into the article database, with and without a
 * local stub server standing in for the network. Each test prepares its input, runs the app
 * through starteApp until every task has finished, then reads single values back through wert.
 */
package de.co.welrelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import dealsserver.DealsServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What ScreenStart's tasks load: the articles, the thumbnails and the prices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class DatenTest {

	HttpServer server;

	/**
	 * Stops at once so the port is free for the next test; tests without a server leave the field
	 * null.
	 */
	@After
	public void stoppeServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	void starteServer(File ordner) throws IOException {
		// The port comes from http.proxyPort, so requests the app sends through that proxy reach
		// this server, which answers from the files under ordner.
		server = DealsServer.starte(Integer.getInteger("http.proxyPort"), ordner);
	}

	/** Starts the app and waits for the tasks it started. */
	static void starteApp() throws InterruptedException {
		// One thread runs all the activity's AsyncTasks in order, so one wait covers them all.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Robolectric.buildActivity(ScreenStart.class).setup();
		// Shutdown must follow setup, which queues the tasks; awaitTermination then blocks until
		// they finish or 30 seconds pass.
		executor.shutdown();
		executor.awaitTermination(30, TimeUnit.SECONDS);
		// Runs the task results posted to the main looper before the test reads the database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String wert(String sql, String code) {
		// A query that finds no row throws rather than returning null.
		return DatabaseUtils.stringForQuery(ScreenStart.dbm, sql, new String[] { code });
	}

	static void fuegeEin(String code) {
		// Writes through a database helper of its own, before any app start, so the row is already
		// there when ScreenStart loads.
		new DatenbankOperationen(new ArtikelDatenbank(RuntimeEnvironment.getApplication()).getWritableDatabase())
				.insertZeile(new String[] { code, "EUR 1.00", "EUR 2.00", "1000", "1.00", "50.0", "LEGO 1 - Test" });
	}

	@Test
	public void ersterStartLaedtDieArtikel() throws Exception {
		starteApp();
		// Without a server the first start fills the table from local data: 12 articles, none with
		// a thumbnail.
		assertEquals(12, DatabaseUtils.queryNumEntries(ScreenStart.dbm, "artikel", "thumb='N'"));
		assertEquals("1001", wert("select kattyp from artikel where amazoncode=?", "B0TE000002"));
		assertEquals("-11", wert("select proz from artikel where amazoncode=?", "B0SW000003"));

		// A second start must not load them again, so the count stays 12.
		starteApp();
		assertEquals(12, DatabaseUtils.queryNumEntries(ScreenStart.dbm, "artikel"));
	}

	@Test
	public void thumbsKommenVomServer() throws Exception {
		// No image exists for this code on the server, so its download fails while the others
		// succeed.
		fuegeEin("B0FEHLT001");
		starteServer(new File("stubs"));
		starteApp();

		assertEquals("Y", wert("select thumb from artikel where amazoncode=?", "B0NI000002"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/WELRELIA/1000/B0NI000002.jpg").toPath()),
				Files.readAllBytes(new File(ScreenStart.PATHartthumbs + "B0NI000002.jpg").toPath()));
		assertEquals("N", wert("select thumb from artikel where amazoncode=?", "B0FEHLT001"));
		assertFalse(new File(ScreenStart.PATHartthumbs + "B0FEHLT001.jpg").exists());
	}

	@Test
	public void thumbsBleibenImThumbsOrdner() throws Exception {
		File wurzel = Files.createTempDirectory("server").toFile();
		new File(wurzel, "WELRELIA").mkdirs();
		Files.copy(new File("stubs/WELRELIA/1000/B0SW000001.jpg").toPath(), new File(wurzel, "WELRELIA/x.jpg").toPath());
		fuegeEin("../x");
		starteServer(wurzel);
		starteApp();

		// The server has x.jpg one level up, yet a code with a parent-directory step gets no
		// thumbnail and nothing is written outside PATHartthumbs.
		assertEquals("N", wert("select thumb from artikel where amazoncode=?", "../x"));
		assertFalse(new File(ScreenStart.PATHartthumbs + "../x.jpg").exists());
	}

	@Test
	public void preiseKommenVomServer() throws Exception {
		starteServer(new File("stubs"));
		starteApp();
		assertEquals("EUR 20.00|EUR 40.00|20.0|50.0",
				wert("select preisg||'|'||preisn||'|'||erspar||'|'||proz from artikel where amazoncode=?", "B0SW000001"));
	}

	@Test
	public void preiseKommenAuchWennDieKategorienVorherZurueckkehren() throws Exception {
		starteServer(new File("stubs"));
		ScreenStart start = Robolectric.buildActivity(ScreenStart.class).setup().get();
		SQLiteDatabase db = ScreenStart.dbm;
		// Request code 100 with RESULT_CANCELED closes dbm while the tasks still run; the price
		// written afterwards must still show through a fresh connection.
		start.onActivityResult(100, Activity.RESULT_CANCELED, null);
		ScreensTest.warteBis(() -> !db.isOpen());
		ScreenStart.dbm = new ArtikelDatenbank(start).getReadableDatabase();
		assertEquals("EUR 20.00", wert("select preisg from artikel where amazoncode=?", "B0SW000001"));
	}

	@Test
	public void preiseOhneServerAusDemAssetUndHoechstensTaeglich() throws Exception {
		starteApp();
		assertEquals("EUR 22.00", wert("select preisg from artikel where amazoncode=?", "B0SW000001"));

		starteServer(new File("stubs"));
		// With the server now offering EUR 20.00, a second start keeps the asset price, so prices
		// are not fetched again so soon.
		starteApp();
		assertEquals("EUR 22.00", wert("select preisg from artikel where amazoncode=?", "B0SW000001"));
	}
}
