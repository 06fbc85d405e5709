/*
 * Start screen that prepares the data the other screens read, then moves on to the category list.
 * onCreate opens the shared database into the static dbm and starts three background tasks. They
 * load the initial article rows from an asset, create the thumbnail folders and fetch missing
 * thumbnails, and fetch a price update at most once a day. A separate thread fills the progress
 * bar for about 4.5 seconds, then opens ScreenKategorien unless the user already did so with the
 * button. When that automatic launch returns with request code 100, the database is closed in the
 * background and this screen finishes.
 */
package de.co.welrelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ScreenStart extends Activity {

	ArrayList<String> messages = new ArrayList<String>();

	TextView tvLog;
	String PATH;
	/**
	 * Set by TaskCheckResourcen, not onCreate; ScreenArtikelliste reads PATHartthumbs to find
	 * thumbnails.
	 */
	static String PATHkatthumbs;
	static String PATHartthumbs;

	public AssetManager asm;
	/**
	 * Static so the other screens reach the same open database; onResume reopens it if it was
	 * closed.
	 */
	public static SQLiteDatabase dbm;

	final Handler handler = new Handler();

	Tools tools = new Tools();

	String msg;

	/**
	 * Written by the button on the UI thread and read by the progress thread; volatile so that
	 * thread sees the change.
	 */
	volatile boolean kategorienGeoeffnet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		asm = this.getResources().getAssets();

		// Files live in the folder data/<package name>/files/ below the external storage root.
		PATH = Environment.getExternalStorageDirectory().toString();
		PATH = PATH + "/data/"
				+ this.getPackageName()
				+ "/files/";

		ArtikelDatenbank inst = new ArtikelDatenbank(this);
		dbm = inst.getReadableDatabase();

		tvLog = findViewById(R.id.txLog);
		Button buttonDebug = findViewById(R.id.buttonDebug);
		buttonDebug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the collected task error messages into the log view and empties the
				// queue, so each message is shown once.
				synchronized (messages) {
					for (int i = 0; i < messages.size(); i++) {
						tvLog.setText(tvLog.getText() + messages.get(i) + "\n");
					}
					messages.clear();
				}
			}
		});

		final TextView tvSpeech = findViewById(R.id.txSpeech);
		Button buttonKategorienZeigen = findViewById(R.id.buttonKategorienZeigen);
		buttonKategorienZeigen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kategorienGeoeffnet = true;
				Intent intent = new Intent(ScreenStart.this,
						ScreenKategorien.class);
				startActivityForResult(intent, 0);
			}
		});
		tvSpeech.setText("");

		final Runnable aktualisiereStartscreenmeldung = new Runnable() {
			@Override
			public void run() {
				tvSpeech.append(msg);
			}
		};

		// Plain execute runs these tasks one after another on a single background thread, so the
		// initial rows are inserted before thumbnails are checked and prices updated.
		new TaskFirstLoad().execute((Void) null);
		new TaskCheckResourcen().execute((Void) null);
		new TaskPreiseAktualisieren().execute((Void) null);

		Thread t = new Thread() {
			@Override
			public void run() {
				final ProgressBar pb = findViewById(R.id.pbProgressScreenStart);
				pb.setMax(100);
				pb.setProgress(10);

				final Runnable progressupdate = new Runnable() {
					@Override
					public void run() {
						pb.forceLayout();
					}
				};

				handler.post(progressupdate);

				// 90 steps of 50 ms take about 4.5 s, moving the bar from 10 to 99 and appending
				// one dot per step.
				for (int i = 0; i < 90; i++) {
					pb.setProgress(i + 10);
					handler.post(progressupdate);

					try {
						Thread.sleep(50);
						msg = ".";
						handler.post(aktualisiereStartscreenmeldung);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Skipped when the user already opened the categories or the activity is
				// finishing; request code 100 marks this automatic launch for onActivityResult.
				if (!kategorienGeoeffnet && !isFinishing()) {
					Intent intent = new Intent(ScreenStart.this,
							ScreenKategorien.class);
					startActivityForResult(intent, 100);
				}
			}
		};
		t.start();
	}

	/**
	 * Asks the database which thumbnails are still needed and downloads each file that is absent.
	 * A success marks the thumbnail loaded, and a failure deletes any partial file so a later pass
	 * retries it.
	 */
	void ladeArtikelthumbsherunter() {
		String url = "http://deals-server.example/WELRELIA/1000/";

		DatenbankOperationen dbo = new DatenbankOperationen(dbm);
		String[] liste = dbo.ermittleDownloadThumbs();

		Log.d("THUMBS", "Files to load: " + liste.length);

		for (int i = 0; i < liste.length; i++) {
			String thumb = liste[i];
			File g = new File(PATHartthumbs + thumb + ".jpg");
			// Rejects names that would resolve outside the thumbnail folder, such as ones
			// containing ../, before anything is written.
			if (!liegtImOrdner(new File(PATHartthumbs), g)) {
				Log.d("THUMBS", "Skipping invalid thumb name: " + thumb);
				continue;
			}
			if (!g.exists()) {
				boolean erg = tools.downloadFile(url + thumb + ".jpg",
						PATHartthumbs + thumb + ".jpg");
				if (erg) {
					dbo.setzeAufThumbGeladen(thumb);
				} else {
					g.delete();
				}
			}
		}
	}

	/**
	 * Canonical paths resolve .. and links. The separator suffix keeps a sibling folder such as
	 * 1000x from matching a base of 1000, and any I/O error counts as outside.
	 */
	private boolean liegtImOrdner(File ordner, File datei) {
		try {
			String basis = ordner.getCanonicalPath();
			String pfad = datei.getCanonicalPath();
			return pfad.startsWith(basis + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onActivityResult may have closed the database; a resumed screen opens a new one and
		// shares it through dbm.
		if (!dbm.isOpen()) {
			ArtikelDatenbank inst = new ArtikelDatenbank(this);
			dbm = inst.getReadableDatabase();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the automatic launch ends the start screen; the button uses request code 0, so the
		// user comes back here.
		if (requestCode == 100) {
			final SQLiteDatabase db = dbm;
			// Queued behind the tasks started before it, which AsyncTask runs one after another.
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					db.close();
				}
			});
			finish();
		}
	}

	class TaskCheckResourcen extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... unused) {
			try {
				// The paths are set inside the task, so they stay null until it has run.
				PATHkatthumbs = PATH + "thumbs/kat/";
				tools.checkAndCreateDirs(PATHkatthumbs);

				PATHartthumbs = PATH + "thumbs/1000/";
				tools.checkAndCreateDirs(PATHartthumbs);

				ladeArtikelthumbsherunter();
				// A second pass one second later retries downloads that failed in the first.
				Thread.sleep(1000);
				ladeArtikelthumbsherunter();

			} catch (Exception ex) {
				synchronized (messages) {
					messages.add("Fehler: " + ex.getMessage());
				}
				ex.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(Void... unused) {
		}

		protected void onPostExecute(Void unused) {
		}
	}

	class TaskFirstLoad extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... unused) {
			// Each asset line is split on ### into columns. Column 0 is the item key, and rows
			// already present are skipped, so repeated starts add no duplicates.
			String initialdaten = (new Tools()).ladeDatenFromAsset(asm, "1000.txt");
			if (initialdaten != null) {
				DatenbankOperationen dbo = new DatenbankOperationen(dbm);
				String[] zeile = initialdaten.split("\n");
				for (int i = 0; i < zeile.length; i++) {
					String[] spalte = zeile[i].split("###");
					boolean gibtsschon = dbo.checkItemExists(spalte[0]);
					if (!gibtsschon) {
						dbo.insertZeile(spalte);
					}
				}
			}
			return null;
		}

		protected void onProgressUpdate(Void... unused) {
		}

		protected void onPostExecute(Void unused) {
		}
	}

	class TaskPreiseAktualisieren extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... unused) {
			SharedPreferences settings = ScreenStart.this.getSharedPreferences("settings", MODE_PRIVATE);

			long wannpreisupdategeladen = settings.getLong("preisupdategeladenam", 0L);
			long now = (new Date()).getTime();

			// A stored time of 0 means no update was ever saved. Otherwise a successful update
			// less than 24 hours (86,400,000 ms) ago skips the download.
			if (wannpreisupdategeladen > 0L) {
				long intervall = 24 * 60 * 60 * 1000L;
				if ((now - wannpreisupdategeladen) < intervall) {
					return null;
				}
			}

			String preisurl = "http://deals-server.example/WELRELIA/";
			preisurl = preisurl + "1000_update";
			preisurl = preisurl + (new PartnerTag()).getCountry();
			preisurl = preisurl + ".txt";
			String preisdaten = (new Tools()).downloadFileToString(preisurl);

			// The bundled update asset is used only when the download fails and no update was ever
			// stored.
			if (preisdaten == null && wannpreisupdategeladen == 0L) {
				preisdaten = (new Tools()).ladeDatenFromAsset(asm, "1000_update.txt");
			}

			if (preisdaten != null) {
				DatenbankOperationen dbo = new DatenbankOperationen(dbm);
				dbo.insertPreisupdate(preisdaten);

				SharedPreferences.Editor editor = settings.edit();
				// The time is saved only after data was inserted, so a failed fetch is tried again
				// on the next start.
				editor.putLong("preisupdategeladenam", now);
				editor.commit();
			}

			return null;
		}
	}

}
