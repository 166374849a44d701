/*
 * Static store for the signed-in user. The user object is kept as a serialized file under the
 * app's files directory, and the session id in default shared preferences. The static activity
 * must be assigned first; until then reads return null and writes do nothing. getSessionId treats
 * the user file as the login flag, so deleting the file hides a session id that is still stored.
 */
package belrevex.community.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import belrevex.community.model.TCLoginUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

/**
 * 登录用户：TCLogin/TCRegister把用户序列化到应用自己目录(getFilesDir)的TCSNSUser.out，把sessionId存到默认设置的"sessionid"
 */
public class TCLoginStaticUtil {

	/**
	 * Any Activity works; it only supplies getFilesDir and the context for preferences.
	 */
	public static Activity activity;

	/** 应用自己的目录，别的应用读不到；activity未设置(启动界面之前)时为null */
	private static File userFile() {
		return activity == null ? null : new File(activity.getFilesDir(), "Divinecomedy_download/txt/TCSNSUser.out");
	}

	/**
	 * 读取保存的登录用户，没有登录时返回null
	 */
	public static TCLoginUserInfo getLoginUser() {
		File cache = userFile();
		if (cache == null || !cache.exists()) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cache));
			try {
				return (TCLoginUserInfo) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存登录用户(null为退出登录)，sessionId不为null时一并保存
	 */
	public static void setLoginUser(TCLoginUserInfo userinfo, String sessionId) {
		File cache = userFile();
		if (cache == null) {
			return;
		} else if (userinfo == null) {
			// Logout deletes the file only; the stored session id remains, but getSessionId stops
			// returning it because the file check fails.
			cache.delete();
		} else {
			// Creates Divinecomedy_download/txt on the first save, since FileOutputStream does not
			// create directories.
			cache.getParentFile().mkdirs();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cache));
				oos.writeObject(userinfo);
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null sessionId leaves the previously stored one in place.
		if (sessionId != null && activity != null) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putString("sessionid", sessionId);
			editor.commit();
		}
	}

	/**
	 * 已登录用户的sessionId，没有登录时返回null
	 */
	public static String getSessionId() {
		if (activity == null || !userFile().exists()) {
			return null;
		}
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("sessionid", null);
	}

	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns e.g. byte -1 into 255, printed as ff; the 16 digest bytes give 32
				// lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}
}
