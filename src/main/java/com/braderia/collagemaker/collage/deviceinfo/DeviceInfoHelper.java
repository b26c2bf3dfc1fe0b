/*
 * Static lookups that return device, locale and app details as plain strings for display. Country
 * and language names come from getDisplayCountry and getDisplayLanguage, so they are written in
 * the default locale's own language.
 */
package com.braderia.collagemaker.collage.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class DeviceInfoHelper {

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		String version = "";
		try {
			// The package is looked up by a fixed name. If that package is not installed, the
			// exception is printed and the empty string is returned; otherwise versionName is
			// returned as is.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.kitegames.collagemaker", 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getCountry() {
		return Locale.getDefault().getDisplayCountry();
	}

	public static String getDeviceName() {
		return com.jaredrummler.android.device.DeviceName.getDeviceName();
	}

	public static String getLanguage() {
		return Locale.getDefault().getDisplayLanguage();
	}
}
