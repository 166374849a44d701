/*
 * A login screen with three sign-in paths. The email form sends a platform login that returns a
 * session id, then requests the user record, saves it and closes. Weibo SSO and QQ login each
 * gather a platform id, nickname and avatar URL, then post message 3 to myHandler, which starts
 * the shared platform login chain in receive. That chain runs in order: platform login (5), avatar
 * upload (1015), head-image change (1016) and user fetch (6). Each HttpTransport response comes
 * back through receive tagged with the number given at request time, and that number picks the
 * next step.
 */
package belrevex.community.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCUploadImage;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.AccessTokenKeeper;
import belrevex.community.util.TCNetWorkManage;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to HttpTransport so that every login step's response is routed into receive together
 * with its step number.
 */
public class TCLogin extends TCActivity implements HttpTransport.ReceiveDataListener {
	private Button shenquLogin;// 神曲登入
	private Button shequLogin;// 社区登入

	private ImageButton lbt;
	private ImageButton rbt;
	private ImageButton wenhao;
	private Button login;
	private EditText password;
	private EditText emailtext;
	private Bitmap sinaBitmap;
	public static Oauth2AccessToken accessToken;
	/**
	 * Request parameters built by getMap from the platform-login response, kept until step 1016 so
	 * that step 6 can reuse the same session id.
	 */
	HashMap<String, String> mapSinaData;
	/**
	 * Session id from the latest login response, reused later when the head-image change is
	 * requested.
	 */
	private String sessionId;
	private String imagePath;
	private String nickname;
	/**
	 * Holds the Weibo user id or the QQ openid, and is sent as platformId in message 3.
	 */
	private String sinaId;
	/**
	 * Weibo uid from AccountAPI.getUid. optLong gives 0 when the field is absent.
	 */
	private long sinaUid;
	/**
	 * Acts as a mode flag. It is null for email login, the Weibo profile domain after Weibo login,
	 * and an empty string after QQ login. saveLoginUser stores it as "email" whenever it is
	 * non-null.
	 */
	private String sinaDomain;
	private RelativeLayout fuwuqi_rela;
	private TextView fuwuqi_tv;
	private TextView fuwuqi_title;
	private Typeface typeFace;
	private TextView tv_title;
	private RelativeLayout password_rela;

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the server name last saved in the FUWUQIS preferences, so it is refreshed after
		// returning from TCFuwuqi.
		fuwuqi_tv.setText(getSharedPreferences("FUWUQIS", MODE_PRIVATE).getString("FUWUQI", ""));
		// Closes the screen once TCLoginStaticUtil holds both a user and a session id, for example
		// after a login completes in another screen.
		if (TCLoginStaticUtil.getLoginUser() != null
				&& TCLoginStaticUtil.getSessionId() != null) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_login);

		mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
		// Starts in email-login mode so saveLoginUser stores the account email unless a platform
		// login sets this field.
		sinaDomain = null;
		// 请求http服务

		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			// The listener must be set before any request, because every response reaches this
			// activity only through receive.
			mHttpTransport.setReceiveDataListener(this);
		}
		findViewById();
		setListener();
		// init runs after findViewById because it styles and fills the views that method looks up.
		init();

	}

	/**
	 * Looks up every view used by the listeners and by init. Nothing here may run before
	 * setContentView.
	 */
	private void findViewById() {
		tv_title = (TextView) findViewById(R.id.tc_title);
		lbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);

		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);

		emailtext = (EditText) findViewById(R.id.tc_login_edit_email);
		password = (EditText) findViewById(R.id.tc_longin_edit_password);
		wenhao = (ImageButton) findViewById(R.id.tc_login_wenhao);

		login = (Button) findViewById(R.id.tc_login_login);
		tc_login_sina = (Button) findViewById(R.id.tc_login_sina);
		tc_login_tengxun = (Button) findViewById(R.id.tc_login_tengxun);
		shenquLogin = (Button) findViewById(R.id.tc_login_shenqu);
		shequLogin = (Button) findViewById(R.id.tc_login_shequ);
		fuwuqi_rela = (RelativeLayout) findViewById(R.id.tc_login_fuwuqi);
		fuwuqi_title = (TextView) findViewById(R.id.tc_login_fuwuqi_tv);
		fuwuqi_tv = (TextView) findViewById(R.id.tc_login_fuwuqi_edit);
		password_rela = (RelativeLayout) findViewById(R.id.tc_login_password_rela);

	}

	private void setListener() {
		lbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TCLogin.this, TCRegister.class);
				startActivity(intent);
			}
		});

		wenhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TCLogin.this, TCForget.class);
				startActivity(intent);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Each field is checked after trimming, so blank or whitespace-only input shows a
				// toast and sends nothing.
				if (emailtext.getText().toString().trim().equals("")) {
					TCShowNotification.showToast(TCLogin.this, "请输入邮箱");
					return;
				} else {
					if (password.getText().toString().trim().equals("")) {
						TCShowNotification.showToast(TCLogin.this, "请输入密码");
						return;
					} else {
						String loginUrl;
						// The two toggle buttons pick the endpoint and the parameter format. The
						// shenqu form sends the raw password under plain keys, and the shequ form
						// sends an MD5 of the password under loginForm.* keys.
						if (shenquLogin.isSelected() == true) {
							map.put("email", emailtext.getText().toString());
							map.put("password", password.getText().toString());
							map.put("udid", config.udid);
							map.put("appKey", config.APPKEY);
							loginUrl = new StringBuilder(config.TCIP)
									.append(config.req_shenquLogIn).toString();
							if (Utils.hasNetwork(TCLogin.this) == true) {
								TCShowNotification
										.startWationDialog(TCLogin.this);
							} else {
								TCShowNotification.showToast(TCLogin.this,
										"网络异常，请重试 ");
							}
							// Step 1: its response reaches receive with mime 1, which then
							// requests the user record.
							mHttpTransport.requestByGet(TCLogin.this, loginUrl,
									map, 1, myHandler);
						} else if (shequLogin.isSelected() == true) {
							map.put("loginForm.email", emailtext.getText()
									.toString());
							map.put("loginForm.password", TCLoginStaticUtil
									.MD5(password.getText().toString()));
							map.put("loginForm.udid", config.udid);
							map.put("appKey", config.APPKEY);
							loginUrl = new StringBuilder(config.TCIP)
									.append(config.req_logInPlatform)
									.toString();
							if (Utils.hasNetwork(TCLogin.this) == true) {
								TCShowNotification
										.startWationDialog(TCLogin.this);
							} else {
								TCShowNotification.showToast(TCLogin.this,
										"网络异常，请重试 ");
							}
							mHttpTransport.requestByGet(TCLogin.this, loginUrl,
									map, 1, myHandler);
						}
					}
				}
				// The analytics event is recorded on every tap, including taps rejected by the
				// empty-field checks.
				StatService.onEvent(TCLogin.this, "loginEvent", "android 登录", 1);
			}
		});
		tc_login_sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
				try {
					// sso 授权, 仅客户端
					@SuppressWarnings("unused")
					Class sso = Class
							.forName("com.weibo.sdk.android.sso.SsoHandler");
				} catch (ClassNotFoundException e) {

				}
				// The handler is kept in a field because onActivityResult must pass the SSO result
				// back to it.
				mSsoHandler = new SsoHandler(TCLogin.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
			}
		});
		tc_login_tengxun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A QQ login starts only while there is no valid Tencent session, so later taps do
				// nothing once a session exists.
				if (!mTencent.isSessionValid()) {
					IUiListener listener = new BaseUiListener() {
						@Override
						protected void doComplete(JSONObject values) {
							// Runs after the QQ login succeeds and BaseUiListener has stored the
							// openid. The user info response goes to BaseApiListener.
							mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener("get_simple_userinfo", false), null);
						}
					};
					mTencent.login(TCLogin.this, SCOPE, listener);
				}

			}
		});
		shenquLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking shenqu mode hides the register and forgot-password buttons. The shequ
				// listener below shows them again.
				if (shenquLogin.isSelected() == false) {
					shenquLogin.setSelected(true);
					shequLogin.setSelected(false);
					rbt.setVisibility(View.GONE);
					wenhao.setVisibility(View.GONE);
				}
			}
		});
		shequLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shequLogin.isSelected() == false) {
					shequLogin.setSelected(true);
					shenquLogin.setSelected(false);
					rbt.setVisibility(View.VISIBLE);
					wenhao.setVisibility(View.VISIBLE);
				}
			}
		});

		fuwuqi_rela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TCLogin.this, TCFuwuqi.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler stays null until the Weibo button is tapped, so the Weibo SDK is only called
		// after a Weibo login has started.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Both SDKs get every activity result, and each one handles only its own request codes.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/* ts sdk */
	final static private String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	final static private String REDIRECT_URL = "http://www.sina.com";
	private Weibo mWeibo;
	public static final String TAG = "sinasdk";
	private Button tc_login_sina;
	private Button tc_login_tengxun;
	private Tencent mTencent;
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * The permission list requested from QQ by mTencent.login.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,"
			+ "add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,"
			+ "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	SsoHandler mSsoHandler;
	TCLoginUserInfo userinfo;
	HttpTransport mHttpTransport;
	/**
	 * Receives the outcome of Weibo SSO. On success it builds the access token and starts the
	 * chain that turns the Weibo uid into a platform login.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Stored in the static field so that message 2 in myHandler can build UsersAPI with
			// the same token.
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				try {

					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e1) {
					Log.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
				}
				// The token is persisted before the uid request, so it is kept even if that
				// request fails.
				AccessTokenKeeper.keepAccessToken(TCLogin.this, accessToken);
				AccountAPI pri = new AccountAPI(accessToken);
				pri.getUid(new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {

					}

					@Override
					public void onError(WeiboException arg0) {

					}

					@Override
					public void onComplete(String arg0) {
						try {
							JSONObject js = new JSONObject(arg0);

							sinaUid = js.optLong("uid");

							// Message 2 moves the profile lookup onto myHandler, which then calls
							// UsersAPI.show with the uid parsed here.
							myHandler.sendEmptyMessage(2);

							System.out.println("注意uid -----" + sinaUid);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Handles the QQ login dialog result. It stores the openid, then hands the response to
	 * doComplete, which subclasses override to run the next request.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {

			sinaId = response.optString("openid");

			// sinaId is set before doComplete, so the user info request started there can rely on
			// it when message 3 is sent.
			doComplete(response);
		}

		/**
		 * Does nothing by default. The QQ login button overrides it to request user info, and the
		 * reAuth path in BaseApiListener uses this default.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(
					TCLogin.this,
					"onError: code:" + e.errorCode + ", msg:"
							+ e.errorMessage + ", detail:" + e.errorDetail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(TCLogin.this, "onCancel", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 请求api接口的回调类
	 *
	 */
	private class BaseApiListener implements IRequestListener {
		/**
		 * The scope passed to reAuth when the response triggers a re-login.
		 */
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		/**
		 * The only construction in this class passes false, so the reAuth branch below is never
		 * taken for that request.
		 */
		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			try {
				// getInt throws when "ret" is missing. The catch then only logs, and message 3 is
				// never sent.
				int ret = response.getInt("ret");
				if (ret == 100030) {
					if (mNeedReAuth) {
						Runnable r = new Runnable() {
							public void run() {
								mTencent.reAuth(TCLogin.this, mScope,
										new BaseUiListener());
							}
						};
						TCLogin.this.runOnUiThread(r);

					}
				}
				// optString gives an empty string for a missing field, so nickname and imagePath
				// are never null here.
				String nick = response.optString("nickname");
				nickname = nick;
				String figureUrl = response.optString("figureurl_qq_2");
				imagePath = figureUrl;
				// An empty string marks QQ mode. saveLoginUser then stores an empty "email", and
				// step 6 sets the user's email to an empty string.
				sinaDomain = "";

				// Hands off to the same platform-login step that Weibo login uses.
				myHandler.sendEmptyMessage(3);

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("devtest", response.toString());
			}
		}

		/**
		 * These error callbacks are all empty, so any failure on the QQ user info request ends the
		 * flow with no message.
		 */
		@Override
		public void onIOException(final IOException e, final Object state) {

		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {

		}

		@Override
		public void onJSONException(final JSONException e, final Object state) {

		}

		@Override
		public void onConnectTimeoutException(
				final ConnectTimeoutException arg0, final Object arg1) {

		}

		@Override
		public void onSocketTimeoutException(
				final SocketTimeoutException arg0, final Object arg1) {

		}

		@Override
		public void onUnknowException(final Exception arg0, final Object arg1) {

		}

		@Override
		public void onHttpStatusException(final HttpStatusException arg0,
				final Object arg1) {

		}

		@Override
		public void onNetworkUnavailableException(
				final NetworkUnavailableException arg0, final Object arg1) {

		}
	}

	private void init() {
		// The font is loaded from assets once and applied to every labelled view below.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tv_title.setTypeface(typeFace);
		login.setTypeface(typeFace);
		emailtext.setTypeface(typeFace);
		tc_login_sina.setTypeface(typeFace);
		tc_login_tengxun.setTypeface(typeFace);
		fuwuqi_title.setTypeface(typeFace);
		fuwuqi_tv.setTypeface(typeFace);
		// Shequ mode is the default, so the loginForm.* request format is used unless shenqu is
		// picked.
		shequLogin.setSelected(true);
		TextView emailtext_tv = (TextView) findViewById(R.id.tc_login_email);
		TextView password_tv = (TextView) findViewById(R.id.tc_login_password);
		TextView thirdPartyLogin_tv = (TextView) findViewById(R.id.disanfangdenglu);
		emailtext_tv.setTypeface(typeFace);
		password_tv.setTypeface(typeFace);
		thirdPartyLogin_tv.setTypeface(typeFace);
		tv_title.setText(getString(R.string.login));

		lbt.setImageResource(R.drawable.uti_btn_fanhui);

		rbt.setImageResource(R.drawable.zhuce);
		SharedPreferences setting = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Fills in the email that saveLoginUser stored last, placing the cursor after it. After a
		// Weibo login this value is the Weibo domain.
		String emsils = setting.getString("email", null);
		System.out.println("email-----" + emsils);
		if (emsils != null) {
			emailtext.setText(emsils);
			emailtext.setSelection(emsils.length());
		}
	}

	/**
	 * @param json
	 *            登录接口返回的数据
	 * @return 访问服务器API接口的参数
	 */
	private HashMap<String, String> getMap(JSONObject json) {
		// Builds the parameters for the follow-up user request. If "sessionId" is missing, the map
		// holds only appId and udid, and sessionId keeps its previous value.
		HashMap<String, String> mmap = new HashMap<String, String>();
		try {
			sessionId = json.getString("sessionId");
			mmap.put("sessionId", sessionId);

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(TCLogin.this);
			SharedPreferences.Editor editor = settings.edit();
			// The session id is also saved to default preferences under "sessionid".
			editor.putString("sessionid", sessionId);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mmap.put("appId", config.APPID);
		mmap.put("udid", config.udid);
		return mmap;
	}

	/**
	 * @param json
	 *            保存登入用户
	 */
	private void saveLoginUser(JSONObject json) {
		// Parses the "data" object into TCLoginUserInfo, saves the email to preferences and
		// serializes the user to a file under getFilesDir. Any failure is only printed, and
		// userinfo may keep an earlier value.
		try {
			System.out.println("userinfo------" + json);
			userinfo = (TCLoginUserInfo) TCParseJsonToObject
					.fromJsonToObject(json.getJSONObject("data"),
							TCLoginUserInfo.class);
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(TCLogin.this);
			SharedPreferences.Editor editor = settings.edit();
			// Example: after a Weibo login with domain "abc", "abc" is saved as the email. After
			// email login sinaDomain is null, so the account email is saved.
			if (sinaDomain != null) {
				editor.putString("email", sinaDomain);
			} else {
				editor.putString("email", userinfo.getUser().getEmail());
			}
			editor.commit();
			// 保存序列化
			File cache = new File(getFilesDir(),
					"Divinecomedy_download/txt/TCSNSUser.out");
			// Creates the parent folders on first use so that FileOutputStream can create the
			// file.
			if (!cache.exists()) {
				File dir = new File(cache.getParent());
				dir.mkdirs();
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(cache);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(userinfo);
				oos.flush();
				oos.close();
			} catch (Exception e) {
				// Message 12 shows the no-sdcard toast whenever serializing fails, even though the
				// file is under internal storage.
				myHandler.sendEmptyMessage(12);
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receive(JSONObject json, int mime) {
		// Dispatches on the step number given at request time. Steps 1 and 2 form the email path,
		// and steps 5, 1015, 1016 and 6 form the platform path.
		if (mime == 1) {
			if (json != null) {
				HashMap<String, String> mmap = getMap(json);
				String url = new StringBuilder(config.TCIP)
						.append(config.req_logIn).toString();
				// Step 2 fetches the user record with the session parameters from getMap.
				mHttpTransport.requestByGet(TCLogin.this, url, mmap, 2,
						myHandler);
			}
		} else if (mime == 2) {
			if (json != null) {
				// The waiting dialog closes and the screen finishes even when the response is
				// null, so a failed step 2 still leaves this screen.
				saveLoginUser(json);
			}
			TCShowNotification.closeWationDialog();

			finish();
		} else if (mime == 5) {
			if (json != null) {
				mapSinaData = getMap(json);// 获得外键map
				// Downloading the avatar is network I/O, so it runs on a new thread and not inside
				// the callback.
				new Thread(new Runnable() {
					public void run() {
						// imagePath comes from optString, so it is usually an empty string and not
						// null. A null imagePath skips the upload, and the chain stops here.
						if (imagePath != null) {
							TCNetWorkManage net = new TCNetWorkManage();
							sinaBitmap = net.getHeadImage(imagePath);
							// The bitmap is posted as the "user" file, and the response comes back
							// as step 1015.
							mHttpTransport.requestByPost("user",
									new StringBuilder(config.TCIP).append(
											config.req_uploadFile).toString(),
									sinaBitmap, null, 1015);
						}
					}
				}).start();
			} else {
				TCShowNotification.closeWationDialog();
			}

		} else if (mime == 1015) {
			if (json != null) {
				try {
					TCUploadImage uploadImage = (TCUploadImage) TCParseJsonToObject
							.fromJsonToObject(json.getJSONObject("data"),
									TCUploadImage.class);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sessionId", sessionId);
					// Links the uploaded file name to the session created in step 5.
					map.put("headImage", uploadImage.getFileName());

					map.put("appKey", config.APPKEY);
					// Only continues when the avatar bitmap was actually downloaded on the worker
					// thread.
					if (sinaBitmap != null) {
						mHttpTransport.requestByGet(
								TCLogin.this,
								new StringBuilder(config.TCIP).append(
										config.req_changeHeadImage).toString(),
								map, 1016, myHandler);
					}
				} catch (Exception e) {
					TCShowNotification.closeWationDialog();
				}
			} else {
				TCShowNotification.closeWationDialog();
			}
		} else if (mime == 1016) {
			// After the head image changes, step 6 fetches the user record with the parameters
			// saved in step 5.
			if (json != null) {
				String url = new StringBuilder(config.TCIP).append(
						config.req_logIn).toString();
				mHttpTransport.requestByGet(TCLogin.this, url,
						mapSinaData, 6, myHandler);
			}
		} else if (mime == 6 && json != null) {
			if (json != null) {
				// saveLoginUser already stored sinaDomain as the preferences email. Here the
				// in-memory user's email is overwritten too, before it is published to
				// TCLoginStaticUtil.
				saveLoginUser(json);
				if (userinfo != null && userinfo.getUser() != null) {
					userinfo.getUser().setEmail(sinaDomain);
					TCLoginStaticUtil.setLoginUser(userinfo, null);
				}
			}
			TCShowNotification.closeWationDialog();
			// Resets to null so that a later login in this instance counts as email mode again.
			sinaDomain = null;

			finish();
		}
	}

	/**
	 * Created on the main thread, so messages posted from SDK callbacks and worker threads run
	 * their UI work here.
	 */
	private Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What value -101 carries an error String in obj, which is shown as a dialog.
			if (msg.what == -101) {
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(TCLogin.this, error);
			} else if (msg.what == 2) {
				// 获取用户信息接口
				UsersAPI usersAPI = new UsersAPI(accessToken);
				// Looks up the Weibo profile for the uid from getUid, using the static
				// accessToken. The IO and API error callbacks are empty, so failures stop the flow
				// without a message.
				usersAPI.show(sinaUid, new RequestListener() {
					@Override
					public void onComplete(String response) {
						try {
							JSONObject userJson = new JSONObject(response);
							nickname = userJson.optString("name");
							imagePath = userJson.optString("profile_image_url");
							sinaId = userJson.optString("id");
							// Setting a non-null domain puts saveLoginUser into Weibo mode for the
							// rest of the chain.
							sinaDomain = userJson.optString("domain");
							myHandler.sendEmptyMessage(3);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onIOException(IOException arg0) {

					}

					@Override
					public void onError(WeiboException arg0) {

					}
				});
			} else if (msg.what == 3) {
				// Shared by the Weibo and QQ paths. It sends the platform id and nickname
				// collected earlier, and its response comes back to receive as step 5.
				if (Utils.hasNetwork(TCLogin.this)) {
					TCShowNotification.startWationDialog(TCLogin.this);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("platformId", sinaId);
					map.put("platformType", "100");
					map.put("udid", config.udid);
					map.put("appId", config.APPID);
					map.put("nickname", nickname);
					if (Utils.hasNetwork(TCLogin.this) == true) {
						mHttpTransport.requestByGet(
								TCLogin.this,
								"http://gus.example/gus/v2/user/loginByPlatform",
								map, 5, myHandler);
					} else {
						TCShowNotification.showToast(TCLogin.this, "网络异常，请重试 ");
					}

				}

			} else if (msg.what == 12) {
				// Sent by saveLoginUser when writing the serialized user fails.
				TCShowNotification.showToast(TCLogin.this, "您没有sdcard");
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets firstRespose, which is inherited from TCActivity, when this screen is destroyed.
		firstRespose = false;

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
}
