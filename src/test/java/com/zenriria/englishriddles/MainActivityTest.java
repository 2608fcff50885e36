/*
 * Checks that creating MainActivity starts SelfProSyncService with ACTION_SYNC. It also checks
 * that its single content view, reached as child 0 of android.R.id.content, opens
 * AppsInstallActivity.
 */
package com.zenriria.englishriddles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.zenriria.selfpro.SelfProSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsTheSyncAndItsButtonOpensTheInstallScreen() {
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		Intent sync = shadowOf(launcher).getNextStartedService();
		assertEquals(SelfProSyncService.class.getName(), sync.getComponent().getClassName());
		assertEquals(SelfProSyncService.ACTION_SYNC, sync.getAction());

		((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Robolectric records started activities instead of launching them, so only the target
		// class is compared.
		assertEquals(AppsInstallActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
