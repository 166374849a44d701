/*
 * Gives the whole app static access to one private SharedPreferences file named "UserPreference".
 * It stores string values only, such as the path of a finished download kept under "youxi" plus
 * its NID. ensureIntializePreference must run before read or save, because preference stays null
 * until it has run.
 */
package belrevex.community.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值设置，如下载好的安装包路径"youxi"+下载的NID
 */
public class UserPreference {

	private static SharedPreferences preference;

	public static void ensureIntializePreference(Context context) {
		// Calling it again is harmless: it just looks up the same named file again, so callers
		// such as UpdateService call it right before saving.
		preference = context.getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
	}

	public static String read(String key, String defaultValue) {
		return preference.getString(key, defaultValue);
	}

	public static void save(String key, String value) {
		// commit() writes at once on the calling thread and waits for the write to finish, so a
		// read straight after a save sees the new value.
		preference.edit().putString(key, value).commit();
	}
}
