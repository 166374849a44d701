/*
 * Shows one switch for the user's privacy setting and sends each change to the server. init sets
 * the switch from the cached user's inPrivacy value, or opens the login screen when there is no
 * login user or session. Only then is the change listener attached. A toggle made while a network
 * is available goes to updateInPrivacy, which remembers the new state and sends it. receive then
 * writes that state into the cached user and closes the waiting dialog.
 */
package belrevex.community.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.Switch;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class TCSettingYinSiSetController extends TCActivity implements
		HttpTransport.ReceiveDataListener {
	HttpTransport mHttpTransport;
	private Switch yinsi;
	private TextView tc_title;
	private ImageButton rbt, lbt;
	private Typeface typeFace;
	/**
	 * The state most recently sent; receive copies it into the cached user. A second toggle before
	 * a reply arrives overwrites it.
	 */
	private boolean isChecked;
	/**
	 * Handed to each request; when what is -101 the String in obj is shown as an error dialog, and
	 * other codes are ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -101) {
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(
						TCSettingYinSiSetController.this, error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_yinsisetcontroller_view);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		// Views must be looked up before listeners are attached and before init() reads them.
		// mHttpTransport must exist before any toggle can send.
		// init() sets the stored state before the listener is attached: opening sends nothing.
		findViewById();
		init();
		setListener();
	}

	/**
	 * Overload without arguments; the calls inside resolve to Activity.findViewById(int).
	 */
	private void findViewById() {
		tc_title = (TextView) findViewById(R.id.tc_title);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		lbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);
		yinsi = (Switch) findViewById(R.id.yinsishezhi);
	}

	private void setListener() {
		lbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a network only a toast is shown and nothing is sent, while the switch keeps its
		// new position.
		yinsi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!Utils.hasNetwork(TCSettingYinSiSetController.this)) {
							TCShowNotification.showToast(
									TCSettingYinSiSetController.this,
									"网络异常，请重试 ");

						} else {
							updateInPrivacy(isChecked);
						}
					}
				});
	}

	/**
	 * The server receives the switch state as isInPrivacy, as the cache keeps it. The state is
	 * kept in isChecked for receive(). The waiting dialog opened here is only closed in receive().
	 */
	protected void updateInPrivacy(boolean isCheckeds) {
		String url = config.TCIP + config.req_setPrivacy;
		System.out.println("checkded-----------"+isCheckeds);
		HashMap<String, String> map = new HashMap<String, String>();
		// The boolean is sent as the text "true" or "false", the same form init compares against.
		map.put("isInPrivacy", String.valueOf(isCheckeds));
		TCShowNotification.startWationDialog(TCSettingYinSiSetController.this);
		isChecked = isCheckeds;
		mHttpTransport.requestByGet(TCSettingYinSiSetController.this, url, map,1, myHandler);
	}

	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tc_title.setTypeface(typeFace);
		yinsi.setTypeface(typeFace);
		tc_title.setText(R.string.setting_yinsi);
		rbt.setVisibility(View.INVISIBLE);// 右边按钮隐藏
		lbt.setImageResource(R.drawable.uti_btn_fanhui);
		if (TCLoginStaticUtil.getLoginUser() != null
				&& TCLoginStaticUtil.getSessionId() != null) {
			// Only the exact string "true" checks the switch; any other value leaves it unchecked.
			if (TCLoginStaticUtil.getLoginUser().getUser().getInPrivacy()
					.equals("true")) {
				yinsi.setChecked(true);
			} else {
				yinsi.setChecked(false);
			}
		} else {
			// The login screen is started on top of this activity, which is not finished.
			Intent intent = new Intent();
			intent.setClass(this, TCLogin.class);
			startActivity(intent);
		}
	}

	@Override
	public void receive(JSONObject json, int mime) {
		// Only request code 1, the code updateInPrivacy uses, is handled; a null reply leaves the
		// cache unchanged and does not close the dialog.
		if (mime == 1) {

			if (json != null) {
				TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
				userinfo.getUser().setInPrivacy(String.valueOf(isChecked));
				TCLoginStaticUtil.setLoginUser(userinfo, null);
				TCShowNotification.closeWationDialog();
			}
		}
	}

}
