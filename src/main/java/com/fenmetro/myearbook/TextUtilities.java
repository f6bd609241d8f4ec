/*
 * Static string helpers: joining a collection with a delimiter, pulling one value out of a
 * :::-separated string, and mapping an app name to a Bundle of app name and group keys.
 */
package com.fenmetro.myearbook;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.Collection;
import java.util.Iterator;

/**
 * Utility functions for text-based manipulation.
 */
public final class TextUtilities {
	
	/**
	 * No instances; every member is static.
	 */
	private TextUtilities() {
	}
	
	/**
	 * Returns "" for null or empty input; otherwise writes the first element, then the delimiter
	 * and element for each remaining one, so [a, b, c] with "," gives "a,b,c".
	 */
	public static String join(Collection<?> col, String delim) {
		if (col != null && !col.isEmpty()) {
			Iterator<?> iter = col.iterator();
			StringBuilder sb = new StringBuilder(iter.next().toString());
			while (iter.hasNext()) {
				sb.append(delim);
				sb.append(iter.next());
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Finds the first occurrence of key and returns the text after it up to the next ::: or the
	 * end; a missing key gives "". For key "name=" and data "id=4:::name=Sun:::x" the result is
	 * "Sun".
	 */
	public static String parseStringData(String key,String data) {
		String value = "";
		int ind = data.indexOf(key);
		if (ind >= 0) {
			value = data.substring(key.length()+ind);
			int endind = value.indexOf(":::");
			if (endind >= 0)
				value = value.substring(0, endind);
		}
		return value;
	}
	
	public static Bundle getBundle(Resources res,String app_name) {
		Bundle bundle = new Bundle();
		// Checks the subject names in order and stops at the first one contained in app_name, so a
		// name matching two subjects takes the earlier branch; only the astronomy branch sets a
		// literal group instead of a resource.
		if (app_name.contains(res.getString(R.string.astronomy))){
			bundle.putString("com.fenmetro.apps.appname", res.getString(R.string.astronomy_app_name));
			bundle.putString("com.fenmetro.apps.group", "Universe");
		} else if (app_name.contains(res.getString(R.string.business))){
			bundle.putString("com.fenmetro.apps.appname", res.getString(R.string.business_app_name));
			bundle.putString("com.fenmetro.apps.group", res.getString(R.string.default_store_business));
		} else if (app_name.contains(res.getString(R.string.math))){
			bundle.putString("com.fenmetro.apps.appname", res.getString(R.string.math_app_name));
			bundle.putString("com.fenmetro.apps.group", res.getString(R.string.default_store_math));
		} else if (app_name.contains(res.getString(R.string.religion))){
			bundle.putString("com.fenmetro.apps.appname", res.getString(R.string.religion_app_name));
			bundle.putString("com.fenmetro.apps.group", res.getString(R.string.default_store_religion));
		} else if (app_name.contains(res.getString(R.string.science))){
			bundle.putString("com.fenmetro.apps.appname", res.getString(R.string.science_app_name));
			bundle.putString("com.fenmetro.apps.group", res.getString(R.string.default_store_science));
		} else if (app_name.contains(res.getString(R.string.technology))){
			bundle.putString("com.fenmetro.apps.appname", res.getString(R.string.technology_app_name));
			bundle.putString("com.fenmetro.apps.group", res.getString(R.string.default_store_technology));
		} else if (app_name.contains(res.getString(R.string.engineering))){
			bundle.putString("com.fenmetro.apps.appname", res.getString(R.string.engineering_app_name));
			bundle.putString("com.fenmetro.apps.group", res.getString(R.string.default_store_engineering));
		}
		// The child key is set to Featured in every case, even when no subject matched and the
		// bundle carries no app name or group.
		bundle.putString("com.fenmetro.apps.child", "Featured");
		return bundle;
	}
}
