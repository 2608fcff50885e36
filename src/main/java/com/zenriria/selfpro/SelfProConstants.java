package com.zenriria.selfpro;

/**
 * CONSTANTS
 * 
 *
 */
public interface SelfProConstants {
	
	/**
	 * Services names
	 */
	String SYNC_SERVICE_NAME = "SyncService"; 

	/**
	 * SelfPro Directory
	 */
	public static final String SELFPRO_DIR = "SelfProApps";
	
	/**
	 * Pictures directory
	 */
	public static final String SELFPRO_PICS_DIR = "appsPics";
	/**
	 * json name
	 */
	public static final String SELFPRO_JSON_NAME = "apps.json";
	
	/**
	 * Preference key holding the file name of the json currently in use; empty until the first
	 * copy or download.
	 */
	public static final String SELFPRO_CRT_JSON = "SELFPRO_CRT_JSON";
	/**
	 * Version file - used to see if a new json needs to be downloaded from the server. 
	 */
	public static final String SELFPRO_SERVER_VERSION_URL = "/version";
	
	/**
	 * Preference key for the ddMMyyyy date of the last successful server check.
	 */
	public static final String LAST_SELFPRO_SERVER_DATE="LAST_SELFPRO_SERVER_DATE";
	
	public static final String PREFS_SELFPRO="PREFS_SELFPRO";
	/**
	 * Preference key for the names of claimed packages, each ending with ';'.
	 */
	public static final String SAVED_URIS="SAVED_URIS";
	
	public static final String LEVEL="LEVEL";
}
