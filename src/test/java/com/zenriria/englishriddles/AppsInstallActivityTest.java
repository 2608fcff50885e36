/*
 * Robolectric tests of AppsInstallActivity. Each test first writes what the sync service would
 * leave behind: a list file, its icon and the preference naming the current list. It then opens
 * the screen and inspects its rows. Rows are found by index inside layout_inscroll, so the order
 * of apps in the json is the order of rows. Installs are faked through the shadow package manager,
 * and rewards are read back from Money in the Logoquizcarss preferences. Toast texts are compared
 * exactly, leading spaces included.
 */
package com.zenriria.englishriddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenriria.selfpro.utility.FileHelper;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppsInstallActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds one list entry whose name, description and label derive from pkg; app("com.a.one",
	 * "a.png", 50) yields appName "Name com.a.one" and rewardLabel "Get 50 coins".
	 */
	private static String app(String pkg, String icon, int reward) {
		return "{\"packageName\":\"" + pkg + "\",\"appName\":\"Name " + pkg + "\",\"appDescription\":\"About " + pkg
				+ "\",\"appIcon\":\"" + icon + "\",\"rewardLabel\":\"Get " + reward + " coins\",\"rewardValue\":" + reward + "}";
	}

	/** Stores the json and one icon as the sync service would, then opens the screen. */
	private AppsInstallActivity show(String json) throws Exception {
		// The folder must exist before the icon copy, because copy only opens a FileOutputStream
		// and creates no parent folders. The bundled mathquiz.png stored as a.png gives rows a
		// real image.
		FileHelper.createFolder(app, "appsPics");
		FileHelper.putFileInInternal(app, app.getAssets().open("appsPics/mathquiz.png"), "appsPics/a.png");
		FileHelper.putFileInInternal(app, new ByteArrayInputStream(json.getBytes("UTF-8")), "list.json");
		// commit writes synchronously, so the preference naming list.json is in place when
		// setupActivity runs onCreate.
		app.getSharedPreferences("PREFS_SELFPRO", Context.MODE_PRIVATE).edit().putString("SELFPRO_CRT_JSON", "list.json").commit();
		return Robolectric.setupActivity(AppsInstallActivity.class);
	}

	private AppsInstallActivity showApps(String... apps) throws Exception {
		return show("{\"list\":[" + String.join(",", apps) + "]}");
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static View view(AppsInstallActivity screen, int row, int id) {
		return ((ViewGroup) screen.findViewById(R.id.layout_inscroll)).getChildAt(row).findViewById(id);
	}

	private int money() {
		return app.getSharedPreferences("Logoquizcarss", Context.MODE_PRIVATE).getInt("Money", 0);
	}

	private void assertNoApps(AppsInstallActivity screen) {
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.findViewById(R.id.selfpro_no_apps).getLayoutParams().height);
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.layout_inscroll)).getChildCount());
	}

	@Test
	public void showsARowPerAppWithItsButtons() throws Exception {
		install("com.a.one");
		// Only com.a.one is installed, and com.a.two is put in SAVED_URIS with a trailing ';'. The
		// two rows are expected to mirror each other: install disabled and claim enabled for the
		// first, the reverse for the second.
		app.getSharedPreferences("PREFS_SELFPRO", Context.MODE_PRIVATE).edit().putString("SAVED_URIS", "com.a.two;").commit();
		AppsInstallActivity screen = showApps(app("com.a.one", "a.png", 50), app("com.a.two", "a.png", 30));

		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.layout_inscroll)).getChildCount());
		assertEquals(0, screen.findViewById(R.id.selfpro_no_apps).getLayoutParams().height);
		assertEquals("Name com.a.one", ((TextView) view(screen, 0, R.id.txt_app_name)).getText().toString());
		assertEquals("About com.a.one", ((TextView) view(screen, 0, R.id.txt_app_description)).getText().toString());
		assertNotNull(((ImageView) view(screen, 0, R.id.app_icon)).getDrawable());
		// The button is expected to read "Get 50 Coins", not the stored label "Get 50 coins"
		// verbatim.
		assertEquals("Get 50 Coins", ((TextView) view(screen, 0, R.id.btn_app_claim)).getText().toString());
		assertFalse(view(screen, 0, R.id.btn_app_install).isEnabled());
		assertTrue(view(screen, 0, R.id.btn_app_claim).isEnabled());
		assertTrue(view(screen, 1, R.id.btn_app_install).isEnabled());
		assertFalse(view(screen, 1, R.id.btn_app_claim).isEnabled());

		screen.findViewById(R.id.btn_apps_cancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void showsTheNoAppsTextWithoutAReadableList() throws Exception {
		// Three cases expect the empty state: no current list recorded in this fresh application,
		// a file Gson cannot parse, and a list with no entries.
		assertNoApps(Robolectric.setupActivity(AppsInstallActivity.class));
		assertNoApps(show("not json"));
		assertNoApps(showApps());
	}

	@Test
	public void iconOutsideThePicturesFolderLeavesTheImageEmpty() throws Exception {
		// From appsPics, ../list.json would reach the list file itself. The row must still appear,
		// just without an image.
		AppsInstallActivity screen = showApps(app("com.a.one", "../list.json", 50));
		assertNull(((ImageView) view(screen, 0, R.id.app_icon)).getDrawable());
		assertEquals("Name com.a.one", ((TextView) view(screen, 0, R.id.txt_app_name)).getText().toString());
	}

	@Test
	public void installOpensTheStoreOrSaysItIsUnavailable() throws Exception {
		AppsInstallActivity screen = showApps(app("com.a.one", "a.png", 50));
		view(screen, 0, R.id.btn_app_install).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.a.one", store.getDataString());

		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
		// nothing resolves, standing for a device with no store. The screen is expected to answer
		// with a toast.
		shadowOf(app).checkActivities(true);
		view(screen, 0, R.id.btn_app_install).performClick();
		assertEquals("Application store unavailable!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void claimAddsTheRewardOnceAndClosesTheScreen() throws Exception {
		install("com.a.one");
		AppsInstallActivity screen = showApps(app("com.a.one", "a.png", 50));
		view(screen, 0, R.id.btn_app_claim).performClick();
		assertEquals(50, money());
		assertEquals("50 coins added!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		// The finishing screen still takes clicks under Robolectric, so a second claim checks that
		// the 50 coins are not added twice.
		view(screen, 0, R.id.btn_app_claim).performClick();
		assertEquals(50, money());
		assertEquals(" You already claimed this reward!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void claimNeedsTheAppInstalled() throws Exception {
		AppsInstallActivity screen = showApps(app("com.a.one", "a.png", 50));
		view(screen, 0, R.id.btn_app_claim).performClick();
		assertEquals(" Application not installed!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, money());
		// Unlike a successful claim, a claim for an uninstalled app pays nothing and leaves the
		// screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aPrefixOfAClaimedNameCanStillBeClaimed() throws Exception {
		install("com.a.b");
		install("com.a.bc");
		// Claims com.a.bc, the second row, for 50 coins; the claim closes that screen, so a fresh
		// one is opened below.
		view(showApps(app("com.a.b", "a.png", 30), app("com.a.bc", "a.png", 50)), 1, R.id.btn_app_claim).performClick();

		AppsInstallActivity screen = showApps(app("com.a.b", "a.png", 30), app("com.a.bc", "a.png", 50));
		// com.a.b is a prefix of the claimed com.a.bc, yet it must not count as claimed; its 30
		// coins bring the total to 80.
		assertTrue(view(screen, 0, R.id.btn_app_claim).isEnabled());
		view(screen, 0, R.id.btn_app_claim).performClick();
		assertEquals(80, money());
	}
}
