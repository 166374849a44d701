/*
 * Static helpers about users and the device. They cover the VIP level, a post's creation time
 * formatted for display, whether an intent can be handled or a package is installed, and a
 * two-button dialog that reports the choice as a Handler message.
 */
package belrevex.community.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.format.DateUtils;

import belrevex.community.model.TCPostList;
import belrevex.community.model.TCUser;
import belrevex.community.model.TCVIP;

import java.util.List;

public class TCUserStringUtil {

	public static int getVipLevel(TCUser user) {
		TCVIP vip = user.getVipUserDTO();
		// The level counts only when a VIP record exists and its expired field is exactly the
		// string "false"; otherwise the result is 0. A non-numeric level makes parseInt throw
		// NumberFormatException.
		if (vip != null && vip.getExpired().equals("false"))
			return Integer.parseInt(vip.getVipLevel());
		else
			return 0;
	}

	public static String getCreatTime(Context context, TCPostList postList) {
		// Formats the current time and the creation time with the same flag and compares the two
		// strings. When they match, only the time of day is shown, and otherwise the date is
		// shown. getCreateTime must hold a millisecond count, because Long.valueOf throws on
		// anything else.
		String datetime = DateUtils.formatDateTime(context,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_YEAR);
		String datetime_comparaTo = DateUtils.formatDateTime(context,
				Long.valueOf(postList.getCreateTime()),
				DateUtils.FORMAT_SHOW_YEAR);
		if (datetime.equals(datetime_comparaTo)) {
			datetime = DateUtils.formatDateTime(context,
					Long.valueOf(postList.getCreateTime()),
					DateUtils.FORMAT_SHOW_TIME);
		} else {
			datetime = DateUtils.formatDateTime(context,
					Long.valueOf(postList.getCreateTime()),
					DateUtils.FORMAT_SHOW_DATE);
		}
		return datetime;
	}

	/**
	 * 是否有能处理该Intent的软件
	 * 
	 * @param context
	 * @param intent
	 */
	public static boolean checkApkExist(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		// Returns true when at least one activity resolves the intent.
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkPackageInstalled(Context context, String packageName) {
		// A null or empty name returns false without querying the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// With this flag, a package that was uninstalled but kept its data can also be found.
			// An unknown name throws NameNotFoundException, which is turned into false.
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	/**
	 * 设置提示框
	 * @param message  提示框的内容
	 * @param title    提示框的标题
	 * @param sureButton  ok按钮
	 * @param noButton   no按钮
	 * @param myHandler  回调
	 * @param sure    点ok时发送的消息
	 * @param no    点no时发送的消息
	 * @param mContext   
	 */
	public static void instanceDialog(String message,String title,String sureButton,String noButton,final Handler myHandler,final int sure, final int no,Context mContext){
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(sureButton, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the caller's sure code as the message's what value, so the handler can
				// tell the buttons apart, and then closes the dialog.
				myHandler.sendEmptyMessage(sure);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				myHandler.sendEmptyMessage(no);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
