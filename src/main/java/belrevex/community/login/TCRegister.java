/*
 * A registration screen that chains three requests through HttpTransport. A valid click sends the
 * register request, tagged 1. Its reply triggers a platform login, tagged 2, built from the same
 * stored parameters. That reply's sessionId is saved, then a user-info request, tagged 3, follows.
 * Its reply is parsed into TCLoginUserInfo, saved to preferences and a file, and the screen
 * closes. The field map links the first two steps, so it must be filled by the click before
 * message 11 arrives.
 */
package belrevex.community.login;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: 注册界面
 */
public class TCRegister extends TCActivity implements HttpTransport.ReceiveDataListener {

	private TextView tv_title;
	private ImageButton lbt, rbt;
	private EditText email, nicheng, password;
	private Button register;
	private Typeface typeFace;
	private HttpTransport mHttpTransport;
	/**
	 * Last response to the platform login (tag 2); it is set only when that response is non-null.
	 */
	JSONObject jsons;
	/**
	 * Registration parameters built by the register click and read again by handler case 11. It is
	 * null until a click passes validation.
	 */
	private HashMap<String, String> map;
	/**
	 * Runs the steps that receive() posts, on the looper of the thread that constructed the
	 * activity.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// Messages with this code carry the error text in msg.obj, which is shown as a dialog.
			case -101:
				String error =(String)msg.obj;
				TCShowNotification.errorDialog(TCRegister.this, error);
				break;
			// Posted by receive() after a non-null register reply. It reuses the email and the
			// already hashed password from map, so login sends exactly what registration sent.
			case 11:
				HashMap<String, String> loginmap = new HashMap<String, String>();
				loginmap.put("loginForm.email", map.get("user.email"));
				loginmap.put("loginForm.password", map.get("user.password"));
				loginmap.put("appKey", config.APPKEY);
				loginmap.put("loginForm.udid", config.udid);
				String loginUrl = config.TCIP + config.req_logInPlatform;
				mHttpTransport.requestByGet(TCRegister.this, loginUrl, loginmap, 2, myHandler);
				break;
			
			// Posted after the tag-3 reply whether or not parsing succeeded, so the screen always
			// closes at the end of the chain.
			case 12:
				finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_register);
		// A single transport is kept, and registering this activity as listener routes every reply
		// to receive().
		if (null == mHttpTransport) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		// Views must be bound before setListener and init dereference them.
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		tv_title = (TextView) findViewById(R.id.tc_title);
		lbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		register = (Button) findViewById(R.id.tc_register_register);
		email = (EditText) findViewById(R.id.tc_register_edit_email);
		password = (EditText) findViewById(R.id.tc_register_edit_password);
		nicheng = (EditText) findViewById(R.id.tc_register_edit_nicheng);
	}

	private void setListener() {
		/** back button */
		lbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** register button */
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed text is checked, so input of only spaces counts as empty. Email is
				// checked first, then password, then nickname, and only the first missing one is
				// reported.
				if (email.getText().toString().trim().equals("")) {
					TCShowNotification.showToast(TCRegister.this, "请输入邮箱");
				} else if (password.getText().toString().trim().equals("")) {
					TCShowNotification.showToast(TCRegister.this, "请输入密码");
				} else if (nicheng.getText().toString().trim().equals("")) {
					TCShowNotification.showToast(TCRegister.this, "请输入昵称");

				} else {
					// The values below are sent untrimmed, exactly as typed.
					EditText emailtext = (EditText) findViewById(R.id.tc_register_edit_email);
					EditText passtext = (EditText) findViewById(R.id.tc_register_edit_password);
					EditText nicktext = (EditText) findViewById(R.id.tc_register_edit_nicheng);
					map = new HashMap<String, String>();
					map.put("user.email", emailtext.getText().toString());
					// The password goes through TCLoginStaticUtil.MD5 before it is stored in map,
					// so the plain text never enters the request.
					map.put("user.password", TCLoginStaticUtil.MD5(passtext.getText().toString()));
					map.put("user.nickname", nicktext.getText().toString());
					map.put("user.appId", config.APPID);
					map.put("appKey", config.APPKEY);
					// Phone and sex are always sent as "0".
					map.put("user.mobilePhone", "0");
					map.put("user.sex", "0");
					map.put("user.udid", config.udid);
					String registerUrl = config.TCIP + config.req_register;

					// The wait dialog appears only when a network is present, but the request on
					// the next branch is sent either way.
					if (Utils.hasNetwork(TCRegister.this)) {
						TCShowNotification.startWationDialog(TCRegister.this);
					} else {
						TCShowNotification.showToast(TCRegister.this, "网络异常，请重试 ");
					}
					// Tag 1 marks this reply as the registration step in receive().
					mHttpTransport.requestByGet(TCRegister.this, registerUrl, map, 1, myHandler);
					// 百度
					StatService.onEvent(TCRegister.this,"registerEvent", "android 注册",1);
				}

			}

		});
	}

	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tv_title.setTypeface(typeFace);
		email.setTypeface(typeFace);
		nicheng.setTypeface(typeFace);
		register.setTypeface(typeFace);

		TextView email_tv = (TextView) findViewById(R.id.tc_register_email);
		TextView password_tv = (TextView) findViewById(R.id.tc_register_password);
		TextView nicheng_tv = (TextView) findViewById(R.id.tc_register_nicheng);
		email_tv.setTypeface(typeFace);
		password_tv.setTypeface(typeFace);
		nicheng_tv.setTypeface(typeFace);

		// The right title button is hidden, so only the back button acts.
		tv_title.setText(getString(R.string.register_title));
		lbt.setImageResource(R.drawable.uti_btn_fanhui);
		rbt.setVisibility(View.INVISIBLE);

	}

	@Override
	public void receive(JSONObject json, int mime) {
		if (mime == 1) {
			if (null != json) {
				// Login is started through the handler instead of directly from this callback.
				myHandler.sendEmptyMessage(11);
			} else {
				TCShowNotification.closeWationDialog();
			}
		}
		// 注册成功后登陆平台得到sessionID
		else if (mime == 2) {
			if (null != json) {
				jsons = json;
				HashMap<String, String> mmap = new HashMap<String, String>();
				try {
					// The sessionId is used both as a request parameter and in preferences under
					// the key "sessionid". If it is missing, both are skipped, but the tag-3
					// request is still sent.
					mmap.put("sessionId", jsons.getString("sessionId"));

					// 存取sessionID
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("sessionid", jsons.getString("sessionId"));
					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				mmap.put("appId", config.APPID);
				mmap.put("udid", config.udid);
				String url = config.TCIP + config.req_logIn;
				mHttpTransport.requestByGet(TCRegister.this, url, mmap, 3, myHandler);
			} else {
				TCShowNotification.closeWationDialog();
			}
		} else if (mime == 3) {
			if (null != json) {
				// 传递对象
				TCLoginUserInfo userinfo = null;
				try {
					// Only the "data" object is mapped, by reflection. A null user or parse
					// failure throws into the outer catch, which skips the email and the file.
					userinfo =  (TCLoginUserInfo) TCParseJsonToObject.fromJsonToObject(json.getJSONObject("data"), TCLoginUserInfo.class);

					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("email", userinfo.getUser().getEmail());
					editor.commit();

					// The path is relative to the app's private files directory. Missing parent
					// folders are created first, and an existing file is overwritten.
					File cache = new File(getFilesDir(),
							"Divinecomedy_download/txt/TCSNSUser.out");
					if (!cache.exists()) {
						File dir = new File(cache.getParent());
						dir.mkdirs();
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(cache);
						// The object is written with Java serialization, so TCLoginUserInfo and
						// every object it holds must be Serializable.
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(userinfo);
						oos.flush();
						oos.close();
					} catch (Exception e) {
						e.printStackTrace();
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e1) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// Reached for every tag-3 reply, including a null one.
			TCShowNotification.closeWationDialog();
			myHandler.sendEmptyMessage(12);
		}
	}
}
