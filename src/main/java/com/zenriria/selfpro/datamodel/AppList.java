package com.zenriria.selfpro.datamodel;

import java.util.List;

/**
 * The json file: the apps to promote and where the server keeps newer versions of it
 */
public class AppList {

	/**
	 * Gson fills these fields from the json keys of the same name; a missing key leaves null or
	 * false.
	 */
	private List<AppDetails> list;
	private String baseUrl;
	private String appPackage;
	private boolean webApp;
	private String jsonVersion;

	public List<AppDetails> getList() {
		return list;
	}

	public void setList(List<AppDetails> list) {
		this.list = list;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public boolean isWebApp() {
		return webApp;
	}

	public String getJsonVersion() {
		return jsonVersion;
	}
}
