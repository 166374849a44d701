/*
 * Loads the stored signature into the edit box. Save sends the box text to changeProfile. A
 * non-null reply writes the text into the stored login user and finishes, and TCPersonModify then
 * copies it in onResume.
 */
package belrevex.community.personspace;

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
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个性签名：点保存后通过changeProfile保存，成功后更新保存的登录用户并关闭
 */
public class TCSignationActivity extends TCActivity implements HttpTransport.ReceiveDataListener {
	private HttpTransport mHttpTransport;
	private EditText signation;

	/**
	 * A message whose what is -101 shows its obj text in an error dialog.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -101) {
				TCShowNotification.errorDialog(TCSignationActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_signationactivity);
		mHttpTransport = new HttpTransport();
		mHttpTransport.setReceiveDataListener(this);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		TextView title = (TextView) findViewById(R.id.tc_title);
		title.setText("个性签名");
		title.setTypeface(typeFace);
		signation = (EditText) findViewById(R.id.space_signation_editText1);
		signation.setTypeface(typeFace);
		String qianming = TCLoginStaticUtil.getLoginUser().getUser().getSignature();
		// A null signature or the literal "null" leaves the box empty.
		if (qianming != null && !qianming.equals("null")) {
			signation.setText(qianming);
		}
		ImageButton save = (ImageButton) findViewById(R.id.tc_title_rightbt);
		save.setImageResource(R.drawable.uti_btn_baocun);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only the signature is sent, as typed; empty text is accepted.
				map.put("signature", signation.getText().toString());
				TCShowNotification.startWationDialog(TCSignationActivity.this);
				mHttpTransport.requestByGet(TCSignationActivity.this, config.TCIP + config.req_changeProfile, map, 1, myHandler);
			}
		});
	}

	@Override
	public void receive(JSONObject json, int mime) {
		TCShowNotification.closeWationDialog();
		// Any non-null reply counts as success.
		if (json != null) {
			TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
			// The text is read from the box again when the reply arrives.
			userinfo.getUser().setSignature(signation.getText().toString());
			TCLoginStaticUtil.setLoginUser(userinfo, null);
			finish();
		}
	}
}
