/*
 * Boots the app from its launch intent as Android would and prints the launcher's views. It then
 * runs the sync that the launcher started to its end, clicks the launcher button and prints the
 * install screen. runService is also reused by the sync service tests.
 */
package com.zenriria.englishriddles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenriria.selfpro.SelfProSyncService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, and prints what each screen shows:
 * mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		print(launcher);
		// The sync must finish before the install screen is built, because that screen shows the
		// current list the sync records.
		runService(shadowOf(app).getNextStartedService());
		((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		print(Robolectric.buildActivity(AppsInstallActivity.class, next).setup().get());
	}

	/** Runs the sync intent that was started to its end, as Android would. */
	public static void runService(Intent intent) throws Exception {
		// startCommand only hands the intent to the IntentService's own worker looper. Its private
		// mServiceLooper field is read by reflection and idled, which runs every queued message,
		// the sync included, on this thread.
		SelfProSyncService service = Robolectric.buildService(SelfProSyncService.class, intent)
				.create().startCommand(0, 1).get();
		Field looper = IntentService.class.getDeclaredField("mServiceLooper");
		looper.setAccessible(true);
		shadowOf((Looper) looper.get(service)).idle();
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getTitle());
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// Views of zero height, such as a collapsed empty-state text, are skipped together with
		// their children.
		if (view.getHeight() == 0) {
			return;
		}
		// Button is tested before TextView because Button is a TextView subclass.
		if (view instanceof Button) {
			System.out.println(indent + "[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
		} else if (view instanceof TextView) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView) {
			System.out.println(indent + (((ImageView) view).getDrawable() == null ? "(no image)" : "(image)"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent grows by two spaces only below groups that carry an id.
				print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
			}
		}
	}
}
