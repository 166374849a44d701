/*
 * Screen for changing the password: the user types the old password and then the new one twice.
 * The save button on the right validates the input, hashes both passwords with
 * TCLoginStaticUtil.MD5 and sends them by GET to TCIP plus req_changePassword under request code
 * 1. Errors come back through myHandler, where code -101 means a wrong old password. Results come
 * back through receive, which closes the waiting dialog and leaves the screen when data arrived.
 */
package belrevex.community.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置密码
 *  
 * 
 */
public class TCSettingPasswordController extends TCActivity implements HttpTransport.ReceiveDataListener{
	private TextView tc_title; 
	private ImageButton rbt;
	private ImageButton lbt;
	private Typeface typeFace;

	HttpTransport mHttpTransport;
	private EditText oldpass;
	
	private EditText newpass;
	
	private EditText newpass2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_modify_password);
		// The transport is created once per instance and registers this activity as its listener,
		// so replies arrive in receive.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		findViewById();
		setListener();
		init();
	}
	
	private void findViewById(){
		tc_title = (TextView) findViewById(R.id.tc_title);
		
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		lbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);
		oldpass = (EditText) findViewById(R.id.tc_modify_password_old_input);
	    newpass = (EditText) findViewById(R.id.tc_modify_password_new1_input);	
		newpass2 = (EditText) findViewById(R.id.tcmodify_password_new2_input);
		
	}
	private void setListener(){
		lbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCSettingPasswordController.this.finish();
			}
		});
		rbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: empty old password, empty
				// new password, empty confirmation, then no network. Only the trimmed text is
				// tested, so a password made only of spaces counts as empty.
				if(oldpass.getText().toString().trim().equals("")){
					TCShowNotification.showToast(TCSettingPasswordController.this, "请输入原始密码");
				} else if (newpass.getText().toString().trim().equals("")) {
					TCShowNotification.showToast(TCSettingPasswordController.this, "请输入新密码");
				} else if (newpass2.getText().toString().trim().equals("")) {
					TCShowNotification.showToast(TCSettingPasswordController.this, "请输入确认密码");
				} else if (!Utils.hasNetwork(TCSettingPasswordController.this)) {
					TCShowNotification.showToast(TCSettingPasswordController.this, "网络异常，请重试 ");
				 } else {
					 HashMap<String, String> map = new HashMap<String, String>();
					 // The hash is taken of the untrimmed text, so leading or trailing spaces
					 // become part of the password.
					 map.put("oldPassword", TCLoginStaticUtil.MD5(oldpass.getText().toString()));
					 map.put("newPassword", TCLoginStaticUtil.MD5(newpass.getText().toString()));
					 
				// The two new entries are compared untrimmed, and only after the map is built. For
				// example, "abc" and "abd" show the mismatch toast, and no request is sent.
				if (newpass.getText().toString().equals(newpass2.getText().toString())) {
					// 两次密码输入相同
					TCShowNotification.startWationDialog(TCSettingPasswordController.this);
					// Request code 1 here is the mime value that receive checks for.
					mHttpTransport.requestByGet(TCSettingPasswordController.this, config.TCIP
							+ config.req_changePassword, map, 1, myHandler);
				} else {
					// 两次密码输入不同
					TCShowNotification.showToast(TCSettingPasswordController.this, "密码不一致");
				}
				}
			}
		});
	}
	private void init(){
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tc_title.setTypeface(typeFace);
		TextView oldpass_title = (TextView) findViewById(R.id.tc_modify_password_old);
		TextView newpass_title = (TextView) findViewById(R.id.tc_modify_password_new1);
		TextView newpass2_title = (TextView) findViewById(R.id.tc_modify_password_new2);
		
		oldpass_title.setTypeface(typeFace);
		newpass_title.setTypeface(typeFace);
		newpass2_title.setTypeface(typeFace);
		
		tc_title.setText(getString(R.string.modify_password));
		rbt.setImageResource(R.drawable.uti_btn_baocun);
		lbt.setImageResource(R.drawable.uti_btn_fanhui);
	}
	/**
	 * 
	 * 处理修改密码接口返回的错误
	 * 
	 */
	private Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Any what value other than -101 is ignored here.
			case -101:
				TCShowNotification.errorDialog(TCSettingPasswordController.this, "原密码不正确");
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * 
	 * 进行新的密码设置以后的返回数据处理
	 */
	@Override
	public void receive(JSONObject json, int mime) {
		// Only replies for request code 1 are handled. The waiting dialog closes for any such
		// reply, but the screen finishes only when json is non-null, so a null reply leaves the
		// user on the form to try again.
		if (mime == 1) {
			if (json != null) {
			finish();
			}
			TCShowNotification.closeWationDialog();
		}
	}
}
