package com.GarteTia;

import com.GarteTia.server.FMServer;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;

// Starts the server replacement for a test, points the app's HTTP at it, and lets a test act
// as another phone against it.
final class TestServer {
	static FMServer start() throws IOException {
		FMServer server = new FMServer().start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		FMHttpClient.SESSIONID = null;
		return server;
	}

	/** Registers a number as its phone would, and returns that phone's session cookie. */
	static String phone(FMServer server, String sNumber, String sPassword, String sName) throws IOException {
		call(null, "fmsendregcode.asp?number=" + sNumber);
		call(null, "fmreg.asp?number=" + sNumber + "&password=" + sPassword + "&name=" + sName
				+ "&code=" + server.confirmCode(sNumber));
		HttpURLConnection c = open("fmlogin.asp?number=" + sNumber + "&password=" + sPassword + "&mode=2");
		c.getInputStream().readAllBytes();
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** Calls the server as another phone with its session cookie and returns the reply. */
	static String call(String sCookie, String sPathAndQuery) throws IOException {
		HttpURLConnection c = open(sPathAndQuery);
		if (sCookie != null)
			c.setRequestProperty("Cookie", sCookie);
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Runs the main looper until the app's web replies make the condition true (10 s at most).
	 * Returns the value that ended the wait: a web thread may start before a second look. */
	static boolean until(BooleanSupplier c) throws InterruptedException {
		boolean b = c.getAsBoolean();
		for (int i = 0; i < 1000 && !b; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			b = c.getAsBoolean();
		}
		return b;
	}

	private static HttpURLConnection open(String sPathAndQuery) throws IOException {
		return (HttpURLConnection) new URL("http://www.fmserver.example/friendmap/" + sPathAndQuery).openConnection();
	}
}
