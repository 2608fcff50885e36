package com.zenriria.selfpro.datamodel;

/**
 * One app of the json list, read by SelfProJsonProcessor
 */
public class AppDetails {

	/**
	 * Field names are the json keys Gson reads, so renaming a field leaves its value null or zero.
	 */
	private String packageName;
	private String appName;
	private String appDescription;
	/** picture name in the pictures folder */
	private String appIcon;
	private String iconUrl;
	private String rewardLabel;
	private int rewardValue;

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getRewardLabel() {
		return rewardLabel;
	}

	public int getRewardValue() {
		return rewardValue;
	}
}
