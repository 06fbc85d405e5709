/*
 * Lists four fixed categories, each shown with a picture from the app's assets, and opens
 * ScreenArtikelliste for the one tapped. AddKategorienTask builds the Kategorie objects on a
 * worker thread, scaling the pictures to the screen width, and publishes them one at a time. The
 * UI thread adds each one to the list behind KategorienAdapter and refreshes it. The chosen code
 * reaches the next screen through the static KATEGORIE field rather than the intent, so it must be
 * set before that activity starts.
 */
package de.co.welrelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

public class ScreenKategorien extends Activity {

	public AssetManager asm;

	int MAXIMALE_ZEILEN = 100;

	ArrayList<Kategorie> kategorie = new ArrayList<Kategorie>();
	KategorienAdapter aa;

	/**
	 * Read by ScreenArtikelliste.onCreate as its category filter; it holds the last tapped code,
	 * such as 1000.
	 */
	public static String KATEGORIE;

	int height, width;

	private Handler handler = new Handler();

	
	private Runnable aktualisiereActivity = new Runnable() {
		@Override
		public void run() {
			aa.notifyDataSetChanged();
		}
	};

	static String filename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenkategorien);

		asm = this.getResources().getAssets();

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		ListView lv1 = findViewById(R.id.lvKategorienliste);

		aa = new KategorienAdapter(this, R.layout.item_kategorienliste, kategorie);
		lv1.setAdapter(aa);

		lv1.setTextFilterEnabled(true);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View view, int position,
					long id) {

				String code = view.getTag().toString();
				// Set before startActivityForResult, because the next activity reads it in its
				// onCreate.
				KATEGORIE = code;
				Intent intent = new Intent(ScreenKategorien.this, ScreenArtikelliste.class);
				startActivityForResult(intent, 0);
			}
		});

		new AddKategorienTask().execute();
	}

	

	class AddKategorienTask extends AsyncTask<Void, Kategorie, Void> {
		protected Void doInBackground(Void... unused) {
			
			BitmapTools bmt = new BitmapTools();
			// Widths up to 240 px keep the asset size; wider screens scale by 2, and screens over
			// 480 px by 4. A 720 px screen therefore uses faktor 4.0 and a 320 px one 2.0.
			boolean hasToBeScaled = false;
			double faktor = 2.0f;
			
			if (width > 240) { hasToBeScaled = true; }
			if (width > 480) { faktor = 4.0f; } 

			ArrayList<String[]> a = new ArrayList<String[]>();
			
			// Pairs of name and code. The code also names the asset picture (1000.png) and is the
			// kattyp value the article screen filters on.
			a.add(new String[] { "Star Wars", "1000" });
			a.add(new String[] { "Technic", "1001" });
			a.add(new String[] { "Ninjago", "1002" });
			a.add(new String[] { "DUPLO", "1003" });
			
			for (int i=0; i<a.size(); i++) {
				Kategorie at = new Kategorie();
				at.name = a.get(i)[0];
				at.code = a.get(i)[1];
				at.thumb = bmt.ladeImageFromAsset(at.code + ".png", asm);
				if (hasToBeScaled) {
					at.thumb = bmt.getScaledBitmap(at.thumb, faktor);
				}
				publishProgress(at);
			}

			return null;
		}

		/**
		 * Runs on the UI thread, so the list behind the adapter is only changed there.
		 */
		protected void onProgressUpdate(Kategorie... a) {
			kategorie.add(a[0]);
			handler.post(aktualisiereActivity);
		}

		protected void onPostExecute(Void result) {
			handler.post(aktualisiereActivity);
		}

	}

	/**
	 * Stores the code as each row's tag so the click listener can read it back.
	 */
	private class KategorienAdapter extends ArrayAdapter<Kategorie> {

		private ArrayList<Kategorie> items;

		public KategorienAdapter(Context context, int textViewResourceId,
				ArrayList<Kategorie> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Kategorie a = items.get(position);

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_kategorienliste, null);
			}

			TextView t1 = v.findViewById(R.id.txItem_Kategorienliste_Titel);
			t1.setText(a.name);

			v.setTag(a.code);

			ImageView iv = v.findViewById(R.id.ivItem_Kategorienliste_Thumb);
			// Once a picture is present the name is hidden, so the image alone identifies the
			// category.
			if (a.thumb != null) {
				iv.setImageBitmap(a.thumb);
				t1.setVisibility(View.GONE);
			}
			
			return v;
		}
	}
}
