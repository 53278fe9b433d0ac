package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.io.File;

public class FileIntentUtils {

	private static Uri getProviderUri(Context context, File file) {
		return FileProvider.getUriForFile(context, EyeGuideCFApp.getInstance().appPackageName + ".provider", file);
	}

	public static void setFileDataAndType(android.content.Intent intent,
			Context context, String type, File file, int flag) {

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			intent.setDataAndType(android.net.Uri.fromFile(file), type);
		} else {
			intent.setDataAndType(getProviderUri(context, file), type);
			intent.addFlags(flag);
		}
	}

	public static void putFileExtra(android.content.Intent intent,
			Context context, String name, File file, int flag) {

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			intent.putExtra(name, android.net.Uri.fromFile(file));
		} else {
			intent.putExtra(name, getProviderUri(context, file));
			intent.addFlags(flag);
		}
	}

	/**
	 * Sets the data with its guessed MIME type and also EXTRA_STREAM, so receivers reading either
	 * one get the same Uri.
	 */
	public static void setShareUri(Intent intent, Uri uri) {
		intent.setDataAndType(uri, getMimeType(uri));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
	}
	
	public static void setShareFile(Intent intent, Context context, File file) {

		final Uri uri;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
			uri = Uri.fromFile(file);
		else {
			uri = FileIntentUtils.getProviderUri(context, file);
		}

		setShareUri(intent, uri);
	}

	/**
	 * Takes the text after the last dot, ignoring case: "report.DOCX" maps to the Word OOXML type.
	 * With no dot the whole Uri string is compared, and any unmatched extension returns an empty
	 * string.
	 */
	private static String getMimeType(Uri uri) {
		String result = "";
		String ext = uri.toString().substring(uri.toString().lastIndexOf(".") + 1);
		switch (ext.toLowerCase()) {
		case "docx":
			result = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			break;
		case "doc":
			result = "application/msword";
			break;
		case "xlsx":
			result = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			break;
		case "xls":
			result = "application/vnd.ms-excel";
			break;
		case "pptx":
			result = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
			break;
		case "ppt":
			result = "application/vnd.ms-powerpoint";
			break;
		}
		return result;
	}
}
