package com.renvinia.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * What Core requests tell about the app and the device they come from.
 */
public class ContextUtils {

	public enum DeviceSize {
		PHONE("phone"), TABLET("tablet");

		private final String mXmlString;

		DeviceSize(String xmlString) {
			mXmlString = xmlString;
		}

		public String getXmlString() {
			return mXmlString;
		}
	}

	/**
	 * The app's version name as "major.minor.patch", for instance "7.1.0" for "7.1".
	 */
	public static String threeNumberAppVersionString(Context context) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = null;
		}
		String[] parts = (versionName == null ? "" : versionName).split("\\.");
		StringBuilder version = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			String part = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
			version.append(i > 0 ? "." : "").append(part.isEmpty() ? "0" : part);
		}
		return version.toString();
	}

	/**
	 * Large and extra large screens count as tablets.
	 */
	public static DeviceSize getDeviceSizeForContext(Context context) {
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceSize.TABLET : DeviceSize.PHONE;
	}
}
