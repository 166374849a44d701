/*
 * Static helpers for network state, external storage and hashing. The two directory constants are
 * built from the external storage root once, when the class loads. checkSDCard makes the camera
 * directory under that root on demand, so callers that store photos check it first. getMD5Str
 * passes its argument straight on to TCLoginStaticUtil.MD5.
 */
package belrevex.community.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import belrevex.community.login.TCLoginStaticUtil;

import com.belrevex.divinecomedysns.R;

public class Utils {

	/** 拍照保存的目录 */
	public static final String SAVE_FILE_PATH_DIRECTORY = Environment.getExternalStorageDirectory() + "/Divinecomedy_download/camera";
	/** 压缩后待上传图片的目录 */
	public static final String SAVE_UPLOADIMAGE_DIRECTORY = Environment.getExternalStorageDirectory() + "/Divinecomedy_download/upload";

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network at all, and that case gives false
		// just as a network that exists but is not connected does.
		return info != null && info.isConnected();
	}

	public static void showNetWorkToast(Context context) {
		// The toast text comes from the string resource R.string.net_exception; showing it goes
		// through TCShowNotification.
		TCShowNotification.showToast(context, R.string.net_exception);
	}

	public static boolean isSDcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 检查sd卡，并建好拍照的目录 */
	public static boolean checkSDCard() {
		// The check is true only if the card is mounted and the camera directory either exists or
		// is created now. Because of the short-circuit, mkdirs runs only when isDirectory is
		// false.
		return isSDcardExist() && (new java.io.File(SAVE_FILE_PATH_DIRECTORY).isDirectory() || new java.io.File(SAVE_FILE_PATH_DIRECTORY).mkdirs());
	}

	/** sd卡剩余空间，单位MB */
	public static long getAvailableExternalMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division rounds down to whole megabytes. For example, 1,572,864 free bytes,
		// which is 1.5 MB, gives 1.
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	public static String getAppFilesDirBySDCard(Context context) {
		// The context is not used here; the path is always the fixed download folder under the
		// external storage root.
		return Environment.getExternalStorageDirectory() + "/Divinecomedy_download";
	}

	public static String getMD5Str(String str) {
		return TCLoginStaticUtil.MD5(str);
	}
}
