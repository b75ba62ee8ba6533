/*
 * Keeps app state in the default shared preferences: the last upload date, a list of disliked
 * package names and a first-start flag. Each write takes a new editor and commits synchronously.
 * Dislikes are stored as one string of the form "[a, b, c]", which addDislikeItem extends and
 * getDislikeItems parses back into a HashSet.
 */
package com.melrania.olive2.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;

public final class AppPrefs {

	/**
	 * Returned by getLastUploadDate when no date has been stored, and it is null.
	 */
	private static String defaultUploadDate = null;

	public static String getLastUploadDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("lastUploadDate", defaultUploadDate);
	}
	
	public static void setLastUploadDate(Context context, String date) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastUploadDate", date);
		editor.commit();
	}
	
	public static HashSet getDislikeItems(Context context) {
		String dislikeItemsStr = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("dislikeItems", null);
		// Returns null, not an empty set, when nothing was ever disliked or after
		// clearDislikeItems.
		if (dislikeItemsStr == null)
			return null;
		else {
			// stored in the form "[a, b, c]"
			String[] items = dislikeItemsStr.substring(1, dislikeItemsStr.length() - 1).split(", ");
			HashSet itemsHashSet = new HashSet();
			// Stripping the brackets from "[a, b]" leaves "a, b", and the split gives {a, b}; a
			// name added twice ends up as a single entry in the set.
			Collections.addAll(itemsHashSet, items);
			return itemsHashSet;
		}
	}

	/**
	 * 往自定义的数组 dislikeItems 中添加一个元素，如果 dislikeItems == null 则先初始化该数组，再添加一个元素
	 * 
	 * @param dislikeItem 被踩项的pkgName
	 */
	public static void addDislikeItem(Context context, String dislikeItem) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		String dislikeItemsStr = prefs.getString("dislikeItems", null);
		if (dislikeItemsStr == null) {
			editor.putString("dislikeItems", "[" + dislikeItem + "]");
		} else {
			StringBuilder sb = new StringBuilder(dislikeItemsStr);
			// Inserts before the closing bracket, so "[a]" plus b becomes "[a, b]".
			sb.insert(dislikeItemsStr.length() - 1, ", " + dislikeItem);
			editor.putString("dislikeItems", sb.toString());
		}
		editor.commit();
	}

	/**
	 * 清除 Dislike items
	 */
	public static void clearDislikeItems(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("dislikeItems");
		editor.commit();
	}

	public static void markFirstStartDone(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isFirstStart", false);
		editor.commit();
	}

	/**
	 * Defaults to true until markFirstStartDone stores false.
	 */
	public static boolean isFirstStart(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isFirstStart", true);
	}
}
