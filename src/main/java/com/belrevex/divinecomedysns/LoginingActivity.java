/*
 * Shows the cover screen, asks a version server whether this build needs updating, and then routes
 * the user on. onCreate copies device and preference values into the shared config and sends a GET
 * tagged TCCoverActivity_checkversion. HttpTransport calls back receive, which stores the reply
 * fields and starts a profile refresh tagged 1. It then either opens TCMainActivity or posts
 * message 3 or 4 to myHandler, which builds the optional or forced update dialog on the thread
 * that created the activity. Every path that leaves this screen calls finish().
 */
package com.belrevex.divinecomedysns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCFriendInfoArea;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCVersionJson;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.ConstantUtils;
import belrevex.community.util.TCShowNotification;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区启动界面
 */
public class LoginingActivity extends Activity implements HttpTransport.ReceiveDataListener{
	
	/**
	 * Created once in onCreate with this activity as its listener, so the replies to both requests
	 * arrive in receive.
	 */
	private HttpTransport mHttpTransport;//网络请求

	private String version;

	private String versionId;
	
	/**
	 * Raw update decision from the version reply; receive compares it against "1" to "4".
	 */
	private String updateCode;
	
	private String gusApiUrl;
	
	/**
	 * Download address from the version reply; both dialogs skip the download step when it is null
	 * or empty, but they still leave the screen.
	 */
	private String updateUrl;
	
	private TCFriendInfoArea friendInfo;

	/**
	 * Codes posted here are handled as follows: -101 carries an error string in obj and shows an
	 * error dialog, 3 shows the optional update dialog and 4 the forced one; any other code is
	 * ignored.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -101) {
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(LoginingActivity.this,
						error);
			} else if(msg.what==3){
				dialog();
			}else if(msg.what==4){
				updateDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_cover);
		/**初始化请求器*/
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		TCLoginStaticUtil.activity = this;
		/** 获取udid */
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		config.udid = tm.getDeviceId()+ "1";
		System.out.println("udid-----------" + config.udid);
		
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(this);
		// ISFLOW falls back to 0 when the preference has never been written.
		config.isFlow = share.getInt("ISFLOW", 0);
		/** 获取版本信息 */
		try {
			// If the package lookup throws, version stays null and the request below still goes
			// out with that null value.
			version = getVersionName();
			System.out.println("version-----------" + version);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// These three parameters make up the whole version query; the reply comes back through
		// receive under the TCCoverActivity_checkversion tag.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey", config.APPKEY);
		map.put("appId", config.APPID);
		map.put("version", version);
		mHttpTransport.requestByGet(this, "http://version.example:9999/version", map,
				ConstantUtils.TCCoverActivity_checkversion, myHandler);
	}

	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	
	/**
	 * Optional update: the button labelled cancel goes straight to the main screen. The update
	 * button starts UpdateService with the URL and a display name, then also opens the main
	 * screen, so the user is never held here.
	 */
	private void dialog(){
		AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.cover_dialog_info));
		builder.setTitle(getString(R.string.cover_dialog_tishi));
		builder.setPositiveButton(getString(R.string.cover_dialog_cancel), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(LoginingActivity.this,
						TCMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.cover_dialog_update), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (updateUrl != null && !updateUrl.equals("")) {
					Intent i = new Intent(LoginingActivity.this,
							UpdateService.class);
					i.putExtra("url", updateUrl);
					i.putExtra("NAME", "下载社区中");
					startService(i);
				}
				Intent intent = new Intent(LoginingActivity.this,
						TCMainActivity.class);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog a = builder.create();
		a.show();
	}
	
	/**
	 * Forced update: the only button starts UpdateLevelActivity with the URL and finishes, and it
	 * never opens TCMainActivity.
	 */
	private void updateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.cover_dialog_update_title));
		builder.setMessage(R.string.cover_dialog_qiangzhi);
		builder.setPositiveButton(getString(R.string.cover_dialog_update), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (updateUrl != null && !updateUrl.equals("")) {
					Intent i = new Intent(LoginingActivity.this,
							UpdateLevelActivity.class);
					i.putExtra("url", updateUrl);
					i.putExtra("NAME", "下载神曲论坛中");
					startActivity(i);
				}
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog a = builder.create();
		a.show();
	}
	
	/**
	 * Runs only when both a login user and a session id are known. It requests the logged-in
	 * user's own record by sending their id as friendId, and receive handles the reply under tag
	 * 1.
	 */
	private void updateUserInfo(){
		if (TCLoginStaticUtil.getLoginUser()!=null&&TCLoginStaticUtil.getSessionId()!=null) {
			HashMap<String, String> map1= new HashMap<String, String>();
			map1.put("friendId", TCLoginStaticUtil.getLoginUser().getUser().getId());
			mHttpTransport.requestByGet(LoginingActivity.this, config.TCIP+config.req_tarenxinxi, map1 , 1, myHandler);
		}
	}

	@Override
	public void receive(JSONObject json, int mime) {
		if (mime==ConstantUtils.TCCoverActivity_checkversion) {
			if (json != null) {
				TCParseJsonToObject parse = new TCParseJsonToObject();
				try {
					// The parsed object is only logged; a parse failure is caught so that the raw
					// fields below are still read.
					TCVersionJson version = (TCVersionJson) parse.fromJsonToJava(json,TCVersionJson.class);
					System.out.println("version-->"+version.getAppName());
				} catch (Exception e) {
					e.printStackTrace();
				}
					versionId = json.optString("versionId");
					updateCode = json.optString("updateCode");
					gusApiUrl = json.optString("gusApiUrl");
					updateUrl = json.optString("updateUrl");
					
					// Sent before any navigation, so the profile refresh starts whichever branch
					// follows.
					updateUserInfo();
					
					if (updateCode.equals("1")) {
						Intent intent = new Intent(LoginingActivity.this,
								TCMainActivity.class);
						startActivity(intent);
						finish();
					} else if (updateCode.equals("2")) {
						Intent intent = new Intent(LoginingActivity.this,
								TCMainActivity.class);
						
						startActivity(intent);
						finish();
					}  else if (updateCode.equals("3")) {
						myHandler.sendEmptyMessage(3);
					} else if (updateCode.equals("4")) {
						myHandler.sendEmptyMessage(4);
					}
					
				
			} else {
				Intent intent = new Intent(
						LoginingActivity.this,
						TCMainActivity.class);
				
				startActivity(intent);
				finish();
			}
		}else if (mime==1&&json!=null) {
			// The profile sits under the data key. The friend record replaces the user inside the
			// stored login info, which is then saved back with null as the second argument.
			String classstr = "belrevex.community.model.TCFriendInfoArea";
			try {
				friendInfo =(TCFriendInfoArea) TCParseJsonToObject.fromJsonToObject(json.getJSONObject("data"),
						Class.forName(classstr));
				TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
				userinfo.setUser(friendInfo.getFriend());
				TCLoginStaticUtil.setLoginUser(userinfo , null);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}

}
