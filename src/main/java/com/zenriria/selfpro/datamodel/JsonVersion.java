package com.zenriria.selfpro.datamodel;

/**
 * The version file on the server
 */
public class JsonVersion {

	/**
	 * Gson reads this from the "currentVersion" key; it is null when the file lacks that key.
	 */
	private String currentVersion;

	public String getCurrentVersion() {
		return currentVersion;
	}

	@Override
	public String toString() {
		return "JsonVersion [currentVersion=" + currentVersion + "]";
	}
}
