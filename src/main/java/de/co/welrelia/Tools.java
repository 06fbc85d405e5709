/*
 * Small file and network helpers: making folders, reading an asset as text, and fetching a URL
 * either into a file or into a string. Both downloads go through oeffne, which hands back a stream
 * only for a 200 answer, so any other status becomes false or null rather than an exception.
 * leseText and kopiere each close the input stream they are given.
 */
package de.co.welrelia;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class Tools {

	void checkAndCreateDirs(String path){
		// Does nothing when the path already exists, even if it is a plain file rather than a
		// folder.
		File ordner=new File(path);
		if (!ordner.exists()){
			ordner.mkdirs();
		}
	}

	/**
	 * Lines are joined with "\n"; null when the asset cannot be read.
	 */
	String ladeDatenFromAsset(AssetManager asm, String name){
		try {
			return leseText(asm.open(name));
		} catch (IOException e) {
			System.err.println("ERR:: "+name+" not found " + e.getMessage());
			return null;
		}
	}

	/**
	 * True only when the server answered 200 and the whole body is in the file.
	 */
	boolean downloadFile(String url, String path){
		try {
			InputStream in=oeffne(url);
			// A non-200 answer returns before the FileOutputStream is made, so a failed request
			// leaves no empty file at path.
			if (in==null) {return false;}
			OutputStream out=new FileOutputStream(path);
			try {
				kopiere(in, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			System.err.println("Download failed: "+url+" "+e.getMessage());
			return false;
		}
	}

	/**
	 * The body of the response, or null on any failure.
	 */
	String downloadFileToString(String url){
		try {
			InputStream in=oeffne(url);
			if (in==null) {return null;}
			return leseText(in);
		} catch (IOException e) {
			System.err.println("Download failed: "+url+" "+e.getMessage());
			return null;
		}
	}

	private InputStream oeffne(String url) throws IOException {
		HttpURLConnection con=(HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the request, so a status other than 200 is known before any body
		// is read, and the connection is then dropped.
		if (con.getResponseCode()!=HttpURLConnection.HTTP_OK){
			System.err.println("Download failed: "+url+" "+con.getResponseCode());
			con.disconnect();
			return null;
		}
		return con.getInputStream();
	}

	private void kopiere(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] puffer=new byte[8192];
			int n;
			while ((n=in.read(puffer))!=-1){
				out.write(puffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	// Read as ISO-8859-15 like ArtikelLader's asset.
	private String leseText(InputStream in) throws IOException {
		StringBuilder text=new StringBuilder();
		// The separator starts empty so nothing precedes the first line; Scanner drops line
		// endings, so "a\nb\n" comes back as "a\nb".
		String trenner="";
		Scanner scanner=new Scanner(in, "ISO-8859-15");
		try {
			while (scanner.hasNextLine()){
				text.append(trenner).append(scanner.nextLine());
				trenner="\n";
			}
			// Scanner swallows read errors and simply stops, so rethrowing them keeps a partly
			// read stream from passing as complete text.
			if (scanner.ioException()!=null) {throw scanner.ioException();}
		} finally {
			scanner.close();
		}
		return text.toString();
	}
}
