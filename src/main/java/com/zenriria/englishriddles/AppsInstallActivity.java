/*
 * Credits the player with coins when an app-install claim, handled by the inherited activity,
 * succeeds, keeping the balance in shared preferences under "Money". onCreate opens the
 * preferences; processClaim adds the reward through modifyMoney, shows a toast, pauses and closes
 * the activity, while appAlreadyClaimed only shows a message.
 */
package com.zenriria.englishriddles;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zenriria.selfpro.AppAlreadyClaimedException;
import com.zenriria.selfpro.datamodel.AppDetails;

public class AppsInstallActivity extends com.zenriria.selfpro.AppsInstallActivity implements AppConstants {

	private SharedPreferences settings;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      	// The preferences name and private mode must match wherever else "Money" is read, or the coin
      	// balance will not be shared.
      	settings = getSharedPreferences("Logoquizcarss", MODE_PRIVATE);
		
    }
	
	@Override
	public void processClaim(AppDetails appDetails)
			throws AppAlreadyClaimedException {
		super.processClaim(appDetails);
		
		// If super.processClaim throws AppAlreadyClaimedException, execution never reaches here,
		// so coins are added only for claims the parent accepted.
		modifyMoney(appDetails.getRewardValue());
        Toast.makeText(getContext(), ""+appDetails.getRewardValue()+" "+ getResources().getString(R.string.txt_coins_added_1), Toast.LENGTH_LONG).show();
		
		try {
			// The half-second pause blocks the calling thread before finish closes the activity.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Log.e("AppsInstallActivity",""+e.getMessage(),e);
		}
		finish();
	}

	@Override
	public void appAlreadyClaimed(AppDetails appDetails) {
		super.appAlreadyClaimed(appDetails);
		
		Toast.makeText(getContext(), " "+getResources().getString(R.string.txt_coins_added_2), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Read, add and synchronous commit return the new total: a stored 40 plus a reward of 10
	 * writes and returns 50; a negative value subtracts.
	 */
	public int modifyMoney(int value)
    {
      int money = settings.getInt("Money", 0);
      money = money + value;
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("Money", money);
      editor.commit();

      return money;
    }

    private AppsInstallActivity getContext()
    {
        return this;
    }

}
