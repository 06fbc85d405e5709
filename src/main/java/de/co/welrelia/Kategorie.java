/*
 * Holds a category code, its display name and an optional thumbnail bitmap.
 */
package de.co.welrelia;

import android.graphics.Bitmap;

public class Kategorie {

	String code;
	String name;	
	Bitmap thumb;
	
}
