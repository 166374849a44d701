/*
 * Lets the user ask the server for a password reset sent to an email address. onCreate creates one
 * HttpTransport with this activity as its listener, binds the views, wires the clicks and then
 * prefills the address field. Submitting sends the address as a GET with request code 1 together
 * with myHandler. receive turns a non-null reply for code 1 into message 1, and myHandler then
 * shows a success toast and closes the screen.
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

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class TCForget extends TCActivity implements HttpTransport.ReceiveDataListener {

	/**
	 * Created once in onCreate. receive is called back only because this activity is registered as
	 * its listener there.
	 */
	HttpTransport mHttpTransport;

	private TextView tv_title;

	private ImageButton lbt;

	private ImageButton rbt;

	private Button tijiao;

	private Typeface typeFace;

	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_forget);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);

		}
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		tv_title = (TextView) findViewById(R.id.tc_title);
		lbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		tijiao = (Button) findViewById(R.id.tc_forget_commit);
		email = (EditText) findViewById(R.id.tc_forget_edit_email);

	}

	private void setListener() {
		lbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCForget.this.finish();

			}
		});

		tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = config.TCIP + config.req_resetPassword;
				// The check trims the text, so an address of only spaces is refused. The text sent
				// on the next lines is not trimmed.
				if (email.getText().toString().trim().equals("")) {
					TCShowNotification.showToast(TCForget.this, "请输入邮箱");
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("email", email.getText().toString());
					// Request code 1 is the value receive matches on. myHandler is handed over
					// with the request.
					mHttpTransport.requestByGet(TCForget.this, url, map, 1, myHandler);
				}

			}
		});

	}

	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tv_title.setTypeface(typeFace);
		email.setTypeface(typeFace);
		tijiao.setTypeface(typeFace);
		TextView email_tv = (TextView) findViewById(R.id.tc_forget_email);
		TextView shuoming = (TextView) findViewById(R.id.tc_forget_shuoming);
		email_tv.setTypeface(typeFace);
		shuoming.setTypeface(typeFace);
		tv_title.setText(getString(R.string.forget_title));
		lbt.setImageResource(R.drawable.uti_btn_fanhui);
		// INVISIBLE hides the unused right title button but keeps its space in the title bar.
		rbt.setVisibility(View.INVISIBLE);

		// Prefills the field from the default preferences under "email" and puts the cursor at the
		// end. With no stored value the field stays empty.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String emsils = preferences.getString("email", null);
		System.out.println("email-----" + emsils);
		if (emsils != null) {
			email.setText(emsils);
			email.setSelection(emsils.length());
		}

	}

	@Override
	public void receive(JSONObject json, int mime) {

		// A null json is a refusal, which the handler has already shown.
		if (mime == 1 && json != null) {
			myHandler.sendEmptyMessage(1);

		}

	}

	/**
	 * Built as a field initializer, so it is tied to the looper of the thread that constructs the
	 * activity and is set before any click can use it. The toast and finish run here rather than
	 * in receive.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {

				TCShowNotification.showToast(TCForget.this, getString(R.string.notification_success));
				TCForget.this.finish();

			} else if (msg.what == -101) {
				// A message with code -101 must carry a String in obj, since it is cast before
				// being shown in an error dialog.
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(TCForget.this, error);
			}

		}
	};

}
