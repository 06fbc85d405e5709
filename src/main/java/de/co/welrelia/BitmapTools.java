/*
 * Decodes bitmaps from a file path or an app asset, and scales a bitmap by a factor. On IO failure
 * a loader returns null, and the scaler falls back to the original bitmap.
 */
package de.co.welrelia;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class  BitmapTools{

	Bitmap ladeImageFromExternal(String imagename){
		Bitmap bmp=null;
		try{
			File file = new File(imagename);
			// A missing file yields null with no log entry, and decodeStream also gives null for
			// data it cannot decode.
			if(file.exists()){
				InputStream inputStream = new FileInputStream(file);					
				bmp=BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}								
		}
		catch (IOException e){
			Log.d("Cover not found", imagename);
		}

		return bmp;

	}

	Bitmap ladeImageFromAsset(String imagename, AssetManager asm){
		Bitmap bmp=null;
		try {
			InputStream inputStream = asm.open(imagename);
			bmp = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmp;
	}

	Bitmap getScaledBitmap(Bitmap oldbmp, double faktor){

		Bitmap bitmap;
		
		if (oldbmp==null) {
			bitmap=null;
		} else {
			try 
			{
				// Sizes are truncated toward zero, so 101 px at factor 0.5 gives 50.5 and thus 50.
				int w = Double.valueOf(oldbmp.getWidth()*faktor).intValue();
				int h = Double.valueOf(oldbmp.getHeight()*faktor).intValue();
				bitmap=Bitmap.createScaledBitmap(oldbmp, w, h, true);					
			}
			catch (java.lang.OutOfMemoryError e) {bitmap=oldbmp;}
			catch (java.lang.Exception ex) {bitmap=oldbmp;}
		}

		return bitmap;
	}
}
