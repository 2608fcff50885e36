package com.zenriria.selfpro.utility;

import android.content.Context;
import android.util.Log;

import com.zenriria.selfpro.SelfProConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files of the storage folder, SELFPRO_DIR in internal storage
 */
public class FileHelper implements SelfProConstants {

	private static final String TAG = "FileHelper";

	/**
	 * @return the file at path in the storage folder
	 */
	public static File getFileByPath(Context context, String path) {
		// Nothing is created here; callers make subfolders with createFolder first.
		return new File(new File(context.getFilesDir(), SELFPRO_DIR), path);
	}

	public static boolean createFolder(Context context, String path) {
		// mkdirs returns false when the folder already exists, so false does not always mean
		// failure.
		return getFileByPath(context, path).mkdirs();
	}

	public static boolean fileExists(Context context, String path) {
		return getFileByPath(context, path).exists();
	}

	/**
	 * Copies the stream to path and closes it
	 * @return true when copied
	 */
	public static boolean putFileInInternal(Context context, InputStream in, String path) {
		try {
			copy(in, getFileByPath(context, path));
			return true;
		} catch (IOException e) {
			Log.e(TAG, "cannot copy " + path, e);
			return false;
		}
	}

	/**
	 * Downloads the server's version file
	 * @return the file it stored
	 */
	public static File readVersionFromUrl(Context context, String url) throws IOException {
		// This is always the same cache file, so each download replaces the previous one.
		return download(url, new File(context.getCacheDir(), "version.json"));
	}

	/**
	 * Downloads url to path; an HTTP error throws
	 * @return the stored file
	 */
	public static File putWebFileInPath(Context context, String url, String path) throws IOException {
		return download(url, getFileByPath(context, path));
	}

	private static File download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// getInputStream throws on an HTTP error status, so an error page is never stored as
			// the file.
			copy(connection.getInputStream(), file);
		} finally {
			// The connection is released even when the copy throws.
			connection.disconnect();
		}
		return file;
	}

	/**
	 * Copies in to file and closes it; a failed copy leaves no file
	 */
	private static void copy(InputStream in, File file) throws IOException {
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// The partial file is deleted, so a later exists() check never takes it for a complete
			// one.
			file.delete();
			throw e;
		}
	}
}
