/*
 * Walks the app's screen flow the way the system would: starte builds an activity from an intent
 * by class name, and the loop keeps idling the main looper and looking for the next started
 * activity. When one appears, the current screen is captured and paused, the next one is set up,
 * and only then is the old one stopped, in the order Android uses. The deadline moves 4 seconds
 * out after each switch, so the run ends once the app has started nothing for that long, or for 8
 * seconds before the first switch.
 */
package de.co.welrelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dealsserver.DealsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (mvn test -Dtest=Start): the deals-server stand-in, then the manifest's launcher
 * activity in Robolectric, in German, and each activity that the app starts, as Android would. When
 * the app has gone quiet, a PNG of each screen it showed lands in target/bildschirme and its texts are
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void starte() throws Exception {
		// Sends android.util.Log output to standard out so it shows in the run's console.
		ShadowLog.stream = System.out;
		HttpServer server = DealsServer.starte(Integer.getInteger("http.proxyPort"), new File("stubs"));
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<? extends Activity> aktiv = starte(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		int nr = 0;
		long ende = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < ende) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent naechste = shadowOf(aktiv.get()).getNextStartedActivity();
			if (naechste != null) {
				zeige(aktiv.get(), ++nr);
				aktiv.pause();
				ActivityController<? extends Activity> neu = starte(naechste);
				aktiv.stop();
				aktiv = neu;
				ende = System.currentTimeMillis() + 4000;
			}
			Thread.sleep(100);
		}
		zeige(aktiv.get(), ++nr);
		server.stop(0);
	}

	private ActivityController<? extends Activity> starte(Intent intent) throws ClassNotFoundException {
		// The intent must name a component, as the app's own screen changes do, since the class is
		// looked up by that name.
		Class<? extends Activity> klasse = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(klasse, intent).setup();
	}

	private void zeige(Activity activity, int nr) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Draws the decor view at its laid-out size; the NATIVE graphics mode is what makes the
		// drawing yield real pixels.
		Bitmap bild = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bild));
		// The running number keeps the files in the order the screens were shown, for example
		// 1-ScreenStart.png.
		File datei = new File("target/bildschirme/" + nr + "-" + activity.getLocalClassName() + ".png");
		datei.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(datei)) {
			bild.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + datei);
		druckeTexte(decor);
	}

	private void druckeTexte(View view) {
		// Only views currently shown are printed, so hidden text stays out; the recursion walks
		// the whole tree depth-first.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				druckeTexte(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
