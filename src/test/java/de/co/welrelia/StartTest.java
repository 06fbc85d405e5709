package de.co.welrelia;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
