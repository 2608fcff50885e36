/*
 * Lists the apps of the current json as rows, each with an install button and a claim button.
 * onCreate reads the json name from the preferences, loads the list and builds one row per app,
 * loading its icon from internal storage and setting each button's state from whether the package
 * is installed and whether it is already claimed. Install opens the store page for the package;
 * claim checks that the package is installed, then calls processClaim. processClaim records claims
 * in the SAVED_URIS preference as package names, each ending with ';', and onCreate reads that
 * same string to disable the claim buttons of claimed apps.
 */
package com.zenriria.selfpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenriria.selfpro.datamodel.AppDetails;
import com.zenriria.selfpro.datamodel.AppList;
import com.zenriria.selfpro.json.SelfProJsonProcessor;
import com.zenriria.selfpro.utility.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the apps from the current json with install and claim buttons
 */
public class AppsInstallActivity extends Activity implements SelfProConstants, ClaimResolver {

	/**
	 * TAG
	 */
	
	public static final String TAG = "AppsInstallActivity";
	/**
	 * No apps shown when there are no apps defined 
	 * from the specified package in the json file
	 */
	TextView noApps;
	
	/**
	 * Cancel button
	 */
	private Button cancel; 
	
	/**
	 * Vertical layout that contains the list of apps
	 */
	LinearLayout inscroll ;
	
	/**
	 * List of apps from the server - given through the json
	 */
	AppList list;
	
	/**
	 * Instance of the preference 
	 */
	SharedPreferences preferences;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_chooser);
        cancel=findViewById(R.id.btn_apps_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        
        // Rows are added to this layout in the same order as the json list.
        inscroll=findViewById(R.id.layout_inscroll);
        preferences=getSharedPreferences(PREFS_SELFPRO,MODE_PRIVATE);
        // An empty name means no json has been set yet; SelfProSyncService stores the name only
        // after the json and its pictures were copied, so an empty list is used instead of reading
        // a file.
        String crtJsonFile=preferences.getString(SELFPRO_CRT_JSON, "");
        if(!crtJsonFile.equalsIgnoreCase(""))
        	list = SelfProJsonProcessor.readAppList(this, crtJsonFile,false);
        else{
        	list = new AppList();
        	list.setList(new ArrayList<AppDetails>());
        }
        
       // Covers a null list, a list with no entries and an empty list alike; the no-apps text is
       // then stretched to fill the screen and no rows are built.
       if(list==null|| list.getList()== null|| list.getList().size()==0){
    	   Log.d(TAG, "App list:" + list);
		   noApps=findViewById(R.id.selfpro_no_apps);
	       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	               LinearLayout.LayoutParams.MATCH_PARENT);
	       noApps.setLayoutParams(params);
       
       }else{
    	   Log.d(TAG, "App list:" + list+" SIZE:"+list.getList().size());
		    for(int i=0;i<list.getList().size();i++){
		    	AppDetails detail = list.getList().get(i);
		    	boolean installed=checkInstallation(detail.getPackageName());
		    	// The claimed string is read again for each row, so each row reflects the
		    	// preference as it is while the screen is being built.
		    	String claimedUris = preferences.getString(SAVED_URIS, "");
		    	boolean claimed =  checkIncludesUri(claimedUris,detail.getPackageName());
		    	Log.d(TAG, detail.getPackageName()+" installed="+installed+" claimed="+claimed);
		    	LinearLayout inflatedLayout= (LinearLayout) getLayoutInflater().inflate(R.layout.app_detail,null);
		    	TextView appName=inflatedLayout.findViewById(R.id.txt_app_name);
		    	appName.setText(detail.getAppName());
		    	TextView appDescription=inflatedLayout.findViewById(R.id.txt_app_description);
		    	appDescription.setText(detail.getAppDescription());
				ImageView icon = inflatedLayout.findViewById(R.id.app_icon);
				// A missing or rejected icon is only logged, so the row is still built without an
				// image.
				try {
					icon.setImageBitmap(getBitmapFromInternal(detail.getAppIcon()));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
		    	Button install=inflatedLayout.findViewById(R.id.btn_app_install);
		    	
		    	// The package name travels in the tag so the shared listener code can build the
		    	// store address from it, e.g. the market base url followed by "com.example.app".
		    	install.setTag(detail.getPackageName());
		    	Button claim=inflatedLayout.findViewById(R.id.btn_app_claim);
		    	// replaceAll treats "coins" as a pattern and swaps every occurrence for the
		    	// localized word, e.g. "50 coins" becomes "50 " plus the resource text.
		    	claim.setText(detail.getRewardLabel().replaceAll("coins", getResources().getString(R.string.selfpro_txt_coins)));
		    	// The whole AppDetails is kept in the tag because processClaim and
		    	// appAlreadyClaimed take it.
		    	claim.setTag(detail);
		    	
		    	if(installed){
		    		install.setEnabled(false);
		    	}
		    	if(claimed){
		    		claim.setEnabled(false);
		    	}
		    	 install.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	try{
		    	        	// If starting the store view throws, for example when nothing can open
		    	        	// the address, a toast is shown instead.
		    	        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_base_url)+v.getTag())));
		    	        	}catch (Exception e) {
		    					Toast.makeText(getContext(), "Application store unavailable!", Toast.LENGTH_LONG).show();
							}
		    	           
		    	        }
		    	    });
		    	 
		    	 claim.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View v) {
		    	        	//check installation
		    	        	if(checkInstallation( ((AppDetails)v.getTag()).getPackageName())){
		    	        		try {
									processClaim(((AppDetails)v.getTag()));
								} catch (AppAlreadyClaimedException e) {
									appAlreadyClaimed(((AppDetails)v.getTag()));
								}
		    	        		
		    	        	}else{
		    	        		Toast.makeText(getContext(), " Application not installed!", Toast.LENGTH_LONG).show();
		    	        	}
		    	        	
		    	        }
		    	    });
		    	
		    	inscroll.addView(inflatedLayout);
		    	
		    }
       }
      
    }
    /**
     * Loads a bitmap from the assets
     */
    private Bitmap getBitmapFromAsset(String strName) throws IOException {
        AssetManager assetManager = getAssets();
 
       
 		 
 		 InputStream istr = assetManager.open(strName);
 		 Bitmap bitmap = BitmapFactory.decodeStream(istr);
 		 istr.close();
 		 
 		return bitmap;
    }
    
    /**
     * Resolves the icon name inside the pictures folder and refuses any name whose canonical path
     * leaves it, e.g. "../x.png", by throwing IOException before the file is opened.
     */
    private Bitmap getBitmapFromInternal(String icon) throws IOException {
       
 		 File iconFile = FileHelper.getFileByPath(getContext(),
				SELFPRO_PICS_DIR+File.separator+icon);
 		 // The trailing separator keeps a sibling folder whose name merely begins with the
 		 // pictures folder name from passing the prefix check.
 		 String picsPath = FileHelper.getFileByPath(getContext(), SELFPRO_PICS_DIR).getCanonicalPath() + File.separator;
 		 if (!iconFile.getCanonicalPath().startsWith(picsPath)) {
 			 throw new IOException("icon name outside pictures folder: " + icon);
 		 }
 		 InputStream istr = new FileInputStream(iconFile);
 		 Bitmap bitmap = BitmapFactory.decodeStream(istr);
 		 istr.close();
 		 
 		return bitmap;
    }
    
    /**
     * Lets the anonymous click listeners pass this activity where a context is needed.
     */
    private AppsInstallActivity getContext(){
    	return this;
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	
    }
    
    /**
     * Check if the installation was made
     * 
     * @param packageUri
     * @return true if the installation was made
     */
    private boolean checkInstallation(String packageUri){
    	
    	boolean app_installed = false;
    	PackageManager pm = getPackageManager();
    	try {
    	      // Only the lookup's outcome matters; a NameNotFoundException means the package is
    	      // not installed and yields false.
    	      PackageInfo info = pm.getPackageInfo(packageUri, PackageManager.GET_ACTIVITIES);
    	      app_installed = true;
    	      Log.d(TAG,info.toString());
    	 }
    	 catch (PackageManager.NameNotFoundException e) {
    	       app_installed = false;
    	 }
    	
    	return app_installed;
    }
    
    /**
     * Checks if the package was already claimed 
     * @param current the already claimed packages
     * @param processing the package to check
     * @return true if the package is among the claimed ones
     */
    private boolean checkIncludesUri(String current , String processing){
    	
    	// Each stored name ends with ';', which no package name holds, so only whole names match.
    	return (";" + current).contains(";" + processing + ";");
    	
    }
	/**
	 * Throws if the package is already in the claimed string; otherwise appends the name with its
	 * closing ';'. Example: "" becomes "a.b;", then "a.b;c.d;"; checking "c.d" tests ";a.b;c.d;"
	 * for ";c.d;" and finds it, while checking "c" finds nothing.
	 */
	@Override
	public void processClaim(AppDetails appDetails) throws AppAlreadyClaimedException {
		String claimedUris = preferences.getString(SAVED_URIS, "");
		if (checkIncludesUri(claimedUris, appDetails.getPackageName())) {
			throw new AppAlreadyClaimedException();
		}
		
		// Each name is appended with a closing ';' so that the check above matches whole names.
		claimedUris += appDetails.getPackageName() + ";";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SAVED_URIS, claimedUris);
		// commit writes the preference synchronously, so a claim made right after this one already
		// sees the new name.
		editor.commit();
		
	}
	@Override
	public void appAlreadyClaimed(AppDetails appDetails) {
		
	}
}
