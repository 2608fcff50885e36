package com.zenriria.selfpro;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.zenriria.selfpro.datamodel.AppDetails;
import com.zenriria.selfpro.datamodel.AppList;
import com.zenriria.selfpro.datamodel.JsonVersion;
import com.zenriria.selfpro.json.SelfProJsonProcessor;
import com.zenriria.selfpro.utility.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sync service - SelfPro service Does the following : 
 * - if no json is set yet, copies the json file and the pictures 
 *   from the assets into the internal storage
 * - once a day checks the version on the server and, if it changed, 
 *   downloads the new json and the missing icons
 * 
 *
 */
public class SelfProSyncService extends IntentService implements SelfProConstants {

	private AppList json;
	SharedPreferences preferences;
	
	/**
	 * defines the sync action
	 */
	public static final String ACTION_SYNC = "com.zenriria.selfproapps.action.sync"; 
	
	private static final String TAG = SYNC_SERVICE_NAME;
	public SelfProSyncService() {
		super(SYNC_SERVICE_NAME);
		Log.d(TAG, "SelfProApps Sync Service created");
	}   
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Preferences are set here because onHandleIntent runs after onStartCommand on the worker
		// thread.
		preferences=getSharedPreferences(PREFS_SELFPRO,MODE_PRIVATE);
    
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "sync - onHandle intent");
		if (intent != null) {
			Log.d(TAG, "sync - intent.getAction " + intent.getAction());
			
			final String action = intent.getAction();
			if (ACTION_SYNC.equals(action)) {
				String crtJsonName = preferences.getString(SELFPRO_CRT_JSON, "");
				// First run only: bundled json and pictures are copied into internal storage
				// before any server check.
				if(crtJsonName.equalsIgnoreCase("")){
					AssetManager assetManager =getAssets();
					boolean result = true;
					
					FileHelper.createFolder(this,SELFPRO_PICS_DIR);
					try {
							InputStream jsonAsset = assetManager.open(SELFPRO_JSON_NAME);
							result &= FileHelper.putFileInInternal(this,jsonAsset, SELFPRO_JSON_NAME );
						
						if (result) {
							
								Log.d(TAG, "copy all images");
								String[] files = assetManager
										.list(SELFPRO_PICS_DIR);
								for (int i = 0; result && i < files.length; i++) {
									
									// Existing pictures are skipped and keep their current
									// content.
									if(FileHelper.fileExists(this,SELFPRO_PICS_DIR+ File.separator + files[i])){
										continue;
									}
									
									
									InputStream istr = assetManager.open(SELFPRO_PICS_DIR+ File.separator + files[i]);
									// once a copy failed, the remaining pictures are not copied
									result = FileHelper.putFileInInternal(this,istr, SELFPRO_PICS_DIR+ File.separator + files[i] );
								}
						}
						
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(),e);
						result = false;
					}
					// The current json is only recorded when every copy succeeded, so a failed
					// first run is retried on the next sync.
					if(result){
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(SELFPRO_CRT_JSON,SELFPRO_JSON_NAME);
				    	editor.commit();
					}
				}
				try {
					//date string format ddMMyyyy
					String verificationDate = preferences.getString(LAST_SELFPRO_SERVER_DATE,"");
					SimpleDateFormat sdf =  new SimpleDateFormat("ddMMyyyy");
					String today = sdf.format(new Date());
					// At most one successful server check per calendar day; the date is stored
					// only after a check that succeeded, with any new json name, so a failed check
					// is retried on the same day.
					if(verificationDate.equals("")||!verificationDate.equals(today)){//new date 
						
						crtJsonName = preferences.getString(SELFPRO_CRT_JSON, "");
						json = SelfProJsonProcessor.readAppList(this, crtJsonName,false);
						// Web apps use the path as is; others add ".json", e.g. base + package +
						// "/version.json".
						String urlVersion = json.getBaseUrl()+json.getAppPackage()+SELFPRO_SERVER_VERSION_URL +(json.isWebApp()?"":".json");
						Log.d(TAG, "url version:" + urlVersion);
						File file = FileHelper.readVersionFromUrl(this,urlVersion );
						JsonVersion ver = SelfProJsonProcessor.readVersion(this, file.getPath(),true);
						Log.d(TAG, ver.toString());
						SharedPreferences.Editor editor = preferences.edit();
						// A new json and its icons are fetched only when the server version
						// differs, ignoring case, from the one in the current json.
						if(!ver.getCurrentVersion().equalsIgnoreCase(json.getJsonVersion())){
							//download json also 
							String urlJson = json.getBaseUrl()+json.getAppPackage()+"/"+ver.getCurrentVersion()+(json.isWebApp()?"":".json");
							Log.d(TAG, "url json" + urlJson);
							// The version string becomes a file name, so it must resolve inside
							// the storage folder before anything is written.
							if(!staysInside(FileHelper.getFileByPath(this, SELFPRO_PICS_DIR).getParentFile(), ver.getCurrentVersion()+".json")){
								throw new IOException("json name outside storage folder: " + ver.getCurrentVersion());
							}
							File jsFile = FileHelper.putWebFileInPath(this,urlJson,ver.getCurrentVersion()+".json");
							AppList downloadedList = SelfProJsonProcessor.readAppList(this, jsFile.getAbsolutePath(),true);
							
							for(int i=0;i<downloadedList.getList().size();i++){
								AppDetails details = downloadedList.getList().get(i);
								// Icons whose names would resolve outside the pictures folder are
								// skipped with a warning; the rest are still fetched.
								if(!staysInside(FileHelper.getFileByPath(this, SELFPRO_PICS_DIR), SELFPRO_PICS_DIR+ File.separator + details.getAppIcon())){
									Log.w(TAG, "icon name outside pictures folder: " + details.getAppIcon());
									continue;
								}
								boolean exists = FileHelper.fileExists(this, SELFPRO_PICS_DIR+ File.separator + details.getAppIcon());
								if(!exists){
									FileHelper.putWebFileInPath(this,details.getIconUrl(), SELFPRO_PICS_DIR+ File.separator + details.getAppIcon());
								}
							}
							// Only a json that was stored, with its icons, becomes the current one.
							editor.putString(SELFPRO_CRT_JSON,ver.getCurrentVersion()+".json");
						}
						
						editor.putString(LAST_SELFPRO_SERVER_DATE,today );
				    	editor.commit();
					}
				//	else there was already at least one sync today
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
				
						}
		}
	}

	/**
	 * True when path, resolved in internal storage, canonically lies under base; the added
	 * separator keeps a same-prefix sibling folder from matching.
	 */
	private boolean staysInside(File base, String path) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return FileHelper.getFileByPath(this, path).getCanonicalPath().startsWith(basePath);
	}
}
