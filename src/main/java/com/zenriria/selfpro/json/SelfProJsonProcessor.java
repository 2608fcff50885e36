package com.zenriria.selfpro.json;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zenriria.selfpro.datamodel.AppList;
import com.zenriria.selfpro.datamodel.JsonVersion;
import com.zenriria.selfpro.utility.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the json files; a name that is not a full path lies in the storage folder
 */
public class SelfProJsonProcessor {

	private static final String TAG = "SelfProJsonProcessor";

	/**
	 * @return the app list, or null when the file is missing or unreadable
	 */
	public static AppList readAppList(Context context, String name, boolean fullPath) {
		return read(context, name, fullPath, AppList.class);
	}

	/**
	 * @return the version, or null when the file is missing or unreadable
	 */
	public static JsonVersion readVersion(Context context, String path, boolean fullPath) {
		return read(context, path, fullPath, JsonVersion.class);
	}

	private static <T> T read(Context context, String name, boolean fullPath, Class<T> type) {
		// A name that is not a full path may hold subfolders, like appsPics/a.png, under the
		// storage folder.
		File file = fullPath ? new File(name) : FileHelper.getFileByPath(context, name);
		// The file is always read as UTF-8, whatever the platform default is; the reader is closed
		// on every path.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			// Gson returns null for an empty file, so callers get null for that case as well.
			return new Gson().fromJson(reader, type);
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + file, e);
			return null;
		}
	}
}
