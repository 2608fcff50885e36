/*
 * Runs the sync service against a local HTTP server whose responses come from the served map. It
 * then checks the storage folder and two preferences: SELFPRO_CRT_JSON, the name of the current
 * list, and LAST_SELFPRO_SERVER_DATE, the day of the last successful check. The current list's
 * baseUrl points at this server and its appPackage is p. The tests therefore serve the version
 * file at /p/version.json and each list at /p/<version>.json.
 */
package com.zenriria.selfpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.zenriria.englishriddles.LaunchApp;
import com.zenriria.selfpro.utility.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfProSyncServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = app.getSharedPreferences("PREFS_SELFPRO", Context.MODE_PRIVATE);
	/**
	 * Formatted the way the service is expected to record the day of a successful check.
	 */
	private final String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
	private final Map<String, String> served = new HashMap<>();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = served.get(exchange.getRequestURI().getPath());
			// Paths missing from served get a 404 with length -1, which sends no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
			if (body != null) {
				exchange.getResponseBody().write(body.getBytes("UTF-8"));
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void sync() throws Exception {
		LaunchApp.runService(new Intent(app, SelfProSyncService.class).setAction(SelfProSyncService.ACTION_SYNC));
	}

	private void store(String path, String content) {
		FileHelper.createFolder(app, "appsPics");
		FileHelper.putFileInInternal(app, new ByteArrayInputStream(content.getBytes()), path);
	}

	private String stored(String path) throws Exception {
		return new String(Files.readAllBytes(FileHelper.getFileByPath(app, path).toPath()));
	}

	/** Makes a json at version v, on the test server, the current one. */
	private void current(String v) {
		store("crt.json", "{\"jsonVersion\":\"" + v + "\",\"baseUrl\":\"" + base + "\",\"appPackage\":\"p\",\"list\":[]}");
		preferences.edit().putString("SELFPRO_CRT_JSON", "crt.json").commit();
	}

	private static String app(String icon, String iconUrl) {
		return "{\"appIcon\":\"" + icon + "\",\"iconUrl\":\"" + iconUrl + "\"}";
	}

	private void assertCopied(String asset) throws Exception {
		try (InputStream in = app.getAssets().open(asset)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(FileHelper.getFileByPath(app, asset).toPath()));
		}
	}

	private void assertNothingRecorded() {
		assertEquals("crt.json", preferences.getString("SELFPRO_CRT_JSON", ""));
		assertEquals("", preferences.getString("LAST_SELFPRO_SERVER_DATE", ""));
	}

	@Test
	public void firstRunCopiesTheBundledFilesAndKeepsStoredPictures() throws Exception {
		// A check is already recorded for today and no current list exists. The bundled assets are
		// then the expected source: apps.json becomes current and its pictures are copied in. A
		// picture that is already stored keeps its content.
		preferences.edit().putString("LAST_SELFPRO_SERVER_DATE", today).commit();
		store("appsPics/mathquiz.png", "kept");
		sync();
		assertEquals("apps.json", preferences.getString("SELFPRO_CRT_JSON", ""));
		assertCopied("apps.json");
		assertCopied("appsPics/wordgame.png");
		assertEquals("kept", stored("appsPics/mathquiz.png"));
	}

	@Test
	public void newServerVersionStoresItsListAndMissingIcons() throws Exception {
		current("v1");
		store("appsPics/old.png", "kept");
		served.put("/p/version.json", "{\"currentVersion\":\"v2\"}");
		// Three entries are served. new.png must be downloaded. old.png already exists and is kept
		// even though the server has no /old.png. ../../out.png would land outside appsPics and
		// must not be written.
		served.put("/p/v2.json", "{\"jsonVersion\":\"v2\",\"list\":[" + app("new.png", base + "new.png") + ","
				+ app("old.png", base + "old.png") + "," + app("../../out.png", base + "new.png") + "]}");
		served.put("/new.png", "icon");
		sync();
		assertEquals("v2.json", preferences.getString("SELFPRO_CRT_JSON", ""));
		assertEquals(today, preferences.getString("LAST_SELFPRO_SERVER_DATE", ""));
		assertEquals(served.get("/p/v2.json"), stored("v2.json"));
		assertEquals("icon", stored("appsPics/new.png"));
		assertEquals("kept", stored("appsPics/old.png"));
		assertFalse(FileHelper.getFileByPath(app, "appsPics/../../out.png").exists());
	}

	@Test
	public void sameServerVersionKeepsTheCurrentList() throws Exception {
		current("v1");
		// V1 against the stored v1 is expected to count as the same version: the list stays, yet
		// today is still recorded.
		served.put("/p/version.json", "{\"currentVersion\":\"V1\"}");
		sync();
		assertEquals("crt.json", preferences.getString("SELFPRO_CRT_JSON", ""));
		assertEquals(today, preferences.getString("LAST_SELFPRO_SERVER_DATE", ""));
	}

	@Test
	public void failedChecksRecordNothing() throws Exception {
		current("v1");
		// v3 is advertised, but /p/v3.json answers 404, so neither the current list nor the day
		// may change.
		served.put("/p/version.json", "{\"currentVersion\":\"v3\"}");
		sync();
		assertNothingRecorded();

		// A version that climbs out of the folder must not produce a list file outside the storage
		// folder.
		served.put("/p/version.json", "{\"currentVersion\":\"../../../out\"}");
		served.put("/p/../../../out.json", "{}");
		sync();
		assertNothingRecorded();
		assertFalse(FileHelper.getFileByPath(app, "../../../out.json").exists());

		// With the server gone the connection fails, again leaving both preferences untouched.
		server.stop(0);
		sync();
		assertNothingRecorded();
	}
}
