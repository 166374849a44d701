/*
 * Static helpers for user feedback: one shared waiting dialog, one shared toast and a status-bar
 * notification. The start and close dialog methods lock on the same string constant and share
 * wationDialog, so closing always dismisses the most recently started dialog. Each showToast
 * cancels the previous toast before building a new one. showNotification stores the manager that
 * cancelNotification later uses, so cancelNotification relies on an earlier showNotification call.
 */
package belrevex.community.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.divinecomedysns.LoginingActivity;
import com.belrevex.divinecomedysns.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TCShowNotification {

	/**
	 * This interned literal is the lock for both dialog methods, and any other code that
	 * synchronizes on the same literal shares that lock.
	 */
	public static final String synchronizeds = "synchronized";
	private static Dialog wationDialog = null;
	private static Toast toast;
	private static NotificationManager mNotificationManager;
	private static String ns = Context.NOTIFICATION_SERVICE;
	private static int NOTIFICATION_ID = 1;

	/**
	 * 启动等待wation提示框
	 * 
	 * 内部默认设置setCanceledOnTouchOutside(false);
	 * 
	 * @param mContext
	 */
	public static void startWationDialog(Context mContext) {
		try {
			synchronized (synchronizeds) {
				// Each call replaces the reference, so after this only the newest dialog can be
				// reached through closeWationDialog.
				wationDialog = new Dialog(mContext, R.style.waiting);
				wationDialog.setContentView(R.layout.util_prograss);
				if (wationDialog != null) {
					wationDialog.show();
				}
				wationDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭等待wation提示框
	 */
	public static void closeWationDialog() {
		try {
			synchronized (synchronizeds) {
				// The reference is kept after dismiss, so a repeated call dismisses the same
				// dialog again. A call made before any start does nothing.
				if (wationDialog != null) {
					wationDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示Toast框 msg=string
	 */
	public static void showToast(Context context, String string) {
		if (toast != null)
			toast.cancel();
		View v = LayoutInflater.from(context).inflate(
				R.layout.uti_jiangshi, null);
		v.setBackgroundResource(R.drawable.uti_bg_jiazai);
		TextView tv = (TextView) v.findViewById(R.id.uti_jiangshi_textview);
		tv.setText(string);

		// The text passed to makeText is hidden by the custom view set below, so the visible
		// message comes from tv.
		toast = Toast.makeText(context, "永不消失的Toast", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(v);
		toast.show();
	}

	/**
	 * 展示Toast框 msg=resid
	 */
	public static void showToast(Context context, int resid) {
		if (toast != null)
			toast.cancel();
		View v = LayoutInflater.from(context).inflate(
				R.layout.uti_jiangshi, null);
		v.setBackgroundResource(R.drawable.uti_bg_jiazai);
		TextView tv = (TextView) v.findViewById(R.id.uti_jiangshi_textview);
		tv.setText(resid);
		toast = Toast.makeText(context, "永不消失的Toast", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(v);
		toast.show();
	}

	/**
	 * 销毁Toast框
	 */
	public static void cancelToast() {
		try {
			// Reaches the toast's private mTN field and calls its hide method by reflection. Any
			// failure is caught and printed, including a null toast before the first showToast.
			Field field = toast.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			Object obj = field.get(toast);
			Method method = obj.getClass().getDeclaredMethod("hide");
			method.invoke(obj);
		} catch (Exception e) {
			System.out.println("e--->" + e);
		}
	}

	/**
	 * 信息反馈
	 * 
	 * @param context
	 */
	public static void showNotification(Context context, int success) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		int icon = R.drawable.snssanguo;
		CharSequence tickerText;
		
		// Only the value 1 counts as success, and every other value shows the failure text.
		if (success == 1)
			tickerText = context.getString(R.string.notification_success);
		else
			tickerText = context.getString(R.string.notification_failed);
		long when = System.currentTimeMillis();

		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = tickerText;
		Intent notificationIntent = new Intent(context, LoginingActivity.class);

		// Tapping the notification opens LoginingActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		// The fixed id 1 means a later notification replaces the earlier one instead of adding a
		// second one.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * 取消Notification
	 */
	public static void cancelNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * 错误的提示框
	 * 
	 * @param context
	 * @param ErroInfo
	 */
	public static void errorDialog(Context context, String ErroInfo) {
		// Closes any waiting dialog before showing the error text as a toast.
		TCShowNotification.closeWationDialog();
		TCShowNotification.showToast(context, ErroInfo);
	}
}
