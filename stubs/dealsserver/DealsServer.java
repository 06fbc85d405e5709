// Stand-in for the deals server (deals-server.example), which can't be had here: it serves the files
// kept beside it under stubs/WELRELIA (price updates, article thumbnails) and answers 404 for anything
// else. The app reaches it through the JVM setting -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// Alone: java stubs/dealsserver/DealsServer.java [port] [folder]
package dealsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class DealsServer {

	public static HttpServer starte(int port, File ordner) throws IOException {
		Path wurzel = ordner.toPath().toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", austausch -> {
			Path datei = wurzel.resolve(austausch.getRequestURI().getPath().substring(1)).normalize();
			boolean da = datei.startsWith(wurzel.resolve("WELRELIA")) && Files.isRegularFile(datei);
			System.out.println("deals-server: " + austausch.getRequestURI() + " " + (da ? 200 : 404));
			if (da) {
				byte[] inhalt = Files.readAllBytes(datei);
				austausch.sendResponseHeaders(200, inhalt.length);
				austausch.getResponseBody().write(inhalt);
			} else {
				austausch.sendResponseHeaders(404, -1);
			}
			austausch.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		starte(args.length > 0 ? Integer.parseInt(args[0]) : 8642, new File(args.length > 1 ? args[1] : "stubs"));
	}
}
