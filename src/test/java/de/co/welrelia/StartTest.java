/*
 * Checks ScreenStart's own screen: its views, the debug button that shows and empties the
 * collected messages, the button to the categories, and the automatic sequence at start. That
 * sequence writes progress dots, then opens ScreenKategorien for a result with request code 100; a
 * cancelled result closes the shared database ScreenStart.dbm and finishes the start screen.
 */
package de.co.welrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startscreenZeigtSeineViews() {
		ScreenStart start = Robolectric.buildActivity(ScreenStart.class).setup().get();
		int[] views = { R.id.txSpeech, R.id.pbProgressScreenStart, R.id.buttonKategorienZeigen, R.id.buttonDebug, R.id.txLog };
		for (int id : views) {
			assertNotNull(start.findViewById(id));
		}
	}

	@Test
	public void debugZeigtDieMeldungenUndLeertSie() {
		ScreenStart start = Robolectric.buildActivity(ScreenStart.class).setup().get();
		// Each message is shown followed by a newline, and the list is cleared afterwards.
		start.messages.add("Fehler: kein Speicher");
		start.findViewById(R.id.buttonDebug).performClick();
		assertEquals("Fehler: kein Speicher\n", ((TextView) start.findViewById(R.id.txLog)).getText().toString());
		assertTrue(start.messages.isEmpty());
	}

	@Test
	public void kategorienButtonOeffnetDieKategorien() {
		ScreenStart start = Robolectric.buildActivity(ScreenStart.class).setup().get();
		start.findViewById(R.id.buttonKategorienZeigen).performClick();
		assertEquals(ScreenKategorien.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nachDenPunktenKommenDieKategorienUndDanachDasEnde() throws Exception {
		ScreenStart start = Robolectric.buildActivity(ScreenStart.class).setup().get();
		IntentForResult kategorien = null;
		// Polls up to 100 times, 100 ms apart, until ScreenStart has asked for ScreenKategorien
		// with startActivityForResult.
		for (int i = 0; i < 100 && kategorien == null; i++) {
			Thread.sleep(100);
			kategorien = shadowOf(start).getNextStartedActivityForResult();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ScreenKategorien.class.getName(), kategorien.intent.getComponent().getClassName());
		assertEquals(100, kategorien.requestCode);
		// By then the speech line has grown to 90 dots.
		assertEquals(".".repeat(90), ((TextView) start.findViewById(R.id.txSpeech)).getText().toString());

		// Held before the result arrives, because the check is that this connection gets closed.
		SQLiteDatabase db = ScreenStart.dbm;
		shadowOf(start).receiveResult(kategorien.intent, Activity.RESULT_CANCELED, null);
		ScreensTest.warteBis(() -> !db.isOpen());
		assertFalse(db.isOpen());
		assertTrue(start.isFinishing());
	}
}
