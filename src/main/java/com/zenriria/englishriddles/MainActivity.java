/*
 * Starts the sync service, then shows a single full-screen button that opens AppsInstallActivity.
 * The sync runs in the background whether or not the button is pressed.
 */
package com.zenriria.englishriddles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenriria.selfpro.SelfProSyncService;

/**
 * Launcher: starts the apps sync and opens the install screen
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started on every creation, before any view exists, with ACTION_SYNC as its action.
		startService(new Intent(this, SelfProSyncService.class).setAction(SelfProSyncService.ACTION_SYNC));
		Button apps = new Button(this);
		apps.setText(R.string.selfpro_txt_inapp_apps);
		apps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AppsInstallActivity.class));
			}
		});
		setContentView(apps);
	}
}
