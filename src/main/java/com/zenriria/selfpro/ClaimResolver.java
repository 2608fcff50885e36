package com.zenriria.selfpro;

import com.zenriria.selfpro.datamodel.AppDetails;

/**
 * Turns a claimed app into its reward
 */
public interface ClaimResolver {

	/**
	 * Records the claim of an installed app
	 * @throws AppAlreadyClaimedException when the app was claimed before
	 */
	void processClaim(AppDetails appDetails) throws AppAlreadyClaimedException;

	/**
	 * Called when an app that was claimed before is claimed again
	 */
	void appAlreadyClaimed(AppDetails appDetails);
}
