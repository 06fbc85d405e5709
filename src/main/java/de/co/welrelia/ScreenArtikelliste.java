/*
 * Shows up to 100 articles of the category picked in ScreenKategorien, read from the shared
 * database ScreenStart.dbm and ordered by preisg, highest first. AddArtikelTask reads the rows on
 * a worker thread, loads and scales each thumbnail from external storage, and hands every Artikel
 * to the UI thread, which appends it to the shared artikel list and refreshes the adapter.
 * TaskCheckThumbs keeps retrying thumbnails that were still missing at load time. Tapping a row
 * builds a link from the PartnerTag values and the row's code and opens it with a VIEW intent.
 */
package de.co.welrelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ScreenArtikelliste extends Activity {

	/**
	 * Read once when the activity object is created, so it holds whatever database ScreenStart had
	 * open at that moment.
	 */
	SQLiteDatabase db = ScreenStart.dbm;

	/**
	 * Screen size in pixels, read in onCreate; width drives thumbnail scaling.
	 */
	int height, width;

	/**
	 * Kept so onStop can cancel both tasks; onResume starts them only while t1 is still null.
	 */
	AsyncTask t1, t2;

	ArtikelAdapter aa;

	String typ;

	/**
	 * Upper bound on rows shown; the query loop stops after this many.
	 */
	int MAXIMALE_ZEILEN = 100;

	/**
	 * Set to true by AddArtikelTask when the query yields no rows.
	 */
	boolean OHNEINHALT = false;
	/**
	 * Shared between the UI thread and TaskCheckThumbs on a worker thread; each side locks on the
	 * list itself while touching it.
	 */
	ArrayList<Artikel> artikel = new ArrayList<Artikel>();

	private Handler handler = new Handler();

	/**
	 * Posted through handler so the adapter refresh always runs on the UI thread, after items are
	 * added or thumbnails change.
	 */
	private Runnable aktualisiereActivity = new Runnable() {
		@Override
		public void run() {
			aa.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenartikelliste);

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		// Category code that ScreenKategorien stored just before starting this activity; it
		// becomes the kattyp filter of the query.
		typ = ScreenKategorien.KATEGORIE;

		ListView lv1 = findViewById(R.id.lvArtikelliste);
		aa = new ArtikelAdapter(this, R.layout.item_artikelliste, artikel);
		lv1.setAdapter(aa);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View view, int position,
					long id) {

				String url = (new PartnerTag()).getAmazonurl();
				String tag = (new PartnerTag()).getPartnerID();

				// The tag is the article code set in ArtikelAdapter.getView; codes of five
				// characters or fewer open nothing.
				String code = view.getTag().toString();
				if (code != null && code.length() > 5) {
					// The code goes in twice: as the path segment after the base address and as
					// the value of the trailing creativeASIN parameter.
					url = url + code;
					url = url + "?ie=UTF8&tag=" + tag
							+ "&linkCode=as2&camp=1638&creative=19454&creativeASIN=";
					url = url + code;

					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(i);
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cancel(true) interrupts the worker thread, which wakes TaskCheckThumbs from its sleep
		// and ends its polling.
		t1.cancel(true);
		t2.cancel(true);
		// Cleared under the same lock TaskCheckThumbs holds during a pass, so a running scan never
		// sees the list shrink midway.
		synchronized (artikel) {
			artikel.clear();
		}
		Log.d("lifecycle", "stopped");
		// Finishing on every stop means leaving the screen always ends it, and a later visit
		// creates a fresh instance.
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("lifecycle", "restarted");
		new AddArtikelTask().execute();
		new TaskCheckThumbs().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the first resume starts the task pair, so returning to the activity does not start
		// a second pair.
		if (t1 == null) {
			t1 = new AddArtikelTask().execute();
			t2 = new TaskCheckThumbs().execute();
		}
		Log.d("lifecycle", "resumed");
	}

	class AddArtikelTask extends AsyncTask<Void, Artikel, Void> {
		protected Void doInBackground(Void... unused) {
			try {
				String orderby = "preisg DESC";

				// Columns are read by index below, so the table's column order decides the
				// mapping: code 0, used price 1, new price 2, savings 5, percent 6, title 7.
				Cursor cur = db.query("artikel", null,
						"kattyp=" + typ, null, null,
						null, orderby);
				cur.moveToFirst();

				int anzzeilen = 0;
				String p = ScreenStart.PATHartthumbs;

				BitmapTools bmt = new BitmapTools();

				while (cur.isAfterLast() == false
						&& anzzeilen < MAXIMALE_ZEILEN) {
					Artikel at = new Artikel();
					at.amazoncode = cur.getString(0);
					at.titel = cur.getString(7);
					at.erspar = cur.getString(5);
					at.preisg = cur.getString(1);
					at.preisn = cur.getString(2);
					at.proz = cur.getString(6);
					if (at.preisn.equals("EUR 1000.00")) {
						at.preisn = "kein Preis";
					}
					at.stripTitel();
					// The file name is the article code plus .jpg in the folder that ScreenStart
					// downloads thumbnails into.
					at.thumbsource = p + at.amazoncode + ".jpg";

					at.thumb = bmt.ladeImageFromExternal(at.thumbsource);
					if (at.thumb != null) {
						// Makes the scaled width 90% of the screen: with a 480 px screen and a 200
						// px image, faktor is 480 / 200 * 0.9 = 2.16. A missing file leaves thumb
						// null, and TaskCheckThumbs retries it later.
						double faktor = (((double) width / at.thumb.getWidth()) * 0.9f);
						at.thumb = bmt.getScaledBitmap(at.thumb, faktor);
					}
					
					publishProgress(at);
					cur.moveToNext();
					anzzeilen++;
				}

				if (anzzeilen == 0) {
					OHNEINHALT = true;
				}

				cur.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so the add and the posted refresh stay in order with getView
		 * reading the list.
		 */
		protected void onProgressUpdate(Artikel... a) {
			synchronized (artikel) {
				artikel.add(a[0]);
			}
			handler.post(aktualisiereActivity);
		}

		protected void onPostExecute(Void result) {
			handler.post(aktualisiereActivity);
		}
	}

	/**
	 * Builds each row from an Artikel and stores the article code as the row's tag for the click
	 * listener.
	 */
	private class ArtikelAdapter extends ArrayAdapter<Artikel> {

		private ArrayList<Artikel> items;

		public ArtikelAdapter(Context context, int textViewResourceId,
				ArrayList<Artikel> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Artikel a = items.get(position);

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_artikelliste, null);
			}

			TextView t1 = v.findViewById(R.id.txArtikeltitel);
			t1.setText(a.titel);

			TextView t12 = v.findViewById(R.id.txArtikeltitel2);
			// The second title line is shown only when titel2 is set; otherwise GONE removes it
			// from the layout so the row shrinks.
			if (a.titel2 != null) {
				t12.setText(a.titel2);
				t12.setVisibility(View.VISIBLE);
			} else {
				t12.setVisibility(View.INVISIBLE);
				t12.setVisibility(View.GONE);
			}

			TextView t2 = v.findViewById(R.id.txPreisGebraucht);
			t2.setText(getResources().getString(R.string.strGebraucht) + " "
					+ a.preisg);

			TextView t3 = v.findViewById(R.id.txPreisNeu);
			t3.setText(getResources().getString(R.string.strNeu) + " "
					+ a.preisn);

			v.setTag(a.amazoncode);

			// Runs after the used price text was set, so a price starting with EUR 0.00 leaves the
			// label empty.
			if (a.preisg.startsWith("EUR 0.00")) {
				t2.setText("");
			}

			ImageView iv = v.findViewById(R.id.ivItem_Artikelliste_thumb);
			// Rows are recycled, so both branches set the visibility explicitly to keep a previous
			// row's image from showing.
			if (a.thumb != null) {
				iv.setImageBitmap(a.thumb);
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}

			return v;
		}
	}

	/**
	 * Waits 3 s, then makes up to 60 passes 3 s apart, about three minutes in all. Each pass
	 * reloads every null thumb, scales a found one as AddArtikelTask does, and asks for a refresh.
	 */
	class TaskCheckThumbs extends AsyncTask<Void, Artikel, Void> {
		protected Void doInBackground(Void... unused) {
			try {
				Thread.sleep(3000);

				BitmapTools bmt = new BitmapTools();

				for (int versuche=0; versuche<60; versuche++) {
					// The lock is held for the whole pass, so the list cannot change while it is
					// scanned.
					synchronized (artikel) {
						for (int i = 0; i < artikel.size(); i++) {
							if (artikel.get(i).thumb == null) {
								artikel.get(i).thumb = bmt.ladeImageFromExternal(artikel.get(i).thumbsource);
								if (artikel.get(i).thumb != null) {
									artikel.get(i).thumb = bmt.getScaledBitmap(artikel.get(i).thumb, ((double) width / artikel.get(i).thumb.getWidth()) * 0.9f);
									// Publishing null still triggers onProgressUpdate, which
									// ignores its argument and only posts the refresh.
									publishProgress(null);
								}
							}
						}
					}
					Thread.sleep(3000);
				}

			} catch (InterruptedException e) {
				// Reached when onStop cancels the task during a sleep, which ends the polling.
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(Artikel... a) {
			handler.post(aktualisiereActivity);
		}

		protected void onPostExecute(Void result) {
		}
	}

	
}
