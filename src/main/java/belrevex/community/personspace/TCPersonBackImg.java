/*
 * Lets the logged-in user pick a profile background: tapping a choice view sends its tag to the
 * server as the background id. On success the stored login user gets the same id and the screen
 * closes. The tapped view is kept in bt so the handler can read the id once the reply arrives,
 * which comes through receive as request id 1 and becomes handler message 1.
 */
package belrevex.community.personspace;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class TCPersonBackImg extends TCActivity  implements HttpTransport.ReceiveDataListener{
	HttpTransport mHttpTransport;
	/**
	 * Last tapped choice; its tag is the background id, read again when the success message is
	 * handled.
	 */
	View bt;
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				TCLoginUserInfo userinfo=TCLoginStaticUtil.getLoginUser();
				// Writes the new id into the stored login user, keeping the local copy in line
				// with what was sent to the server.
				userinfo.getUser().setBackgroundImageId(String.valueOf(bt.getTag()));
				TCLoginStaticUtil.setLoginUser(userinfo, null);
				
				TCPersonBackImg.this.finish();
			}
			else if (msg.what == -101) {
				String error = (String)msg.obj;
				TCShowNotification.errorDialog(TCPersonBackImg.this, error);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.personspace_backimg);
		if(mHttpTransport == null){
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		TextView tvtitle = (TextView) findViewById(R.id.tc_title);
		ImageButton refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
		tvtitle.setText("设置背景");
		refresh.setVisibility(View.INVISIBLE);
	}
	/**
	 * Every choice view needs a tag, since String.valueOf turns a missing tag into the text
	 * "null". The request is issued even when only the no-network toast is shown.
	 */
	public void xuanzebg(View view){
		bt = view;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionId", TCLoginStaticUtil.getSessionId());
		map.put("appKey", config.APPKEY);
		map.put("backgroundId", String.valueOf(bt.getTag()));
		if(Utils.hasNetwork(this)){
   			TCShowNotification.startWationDialog(this);
   		}else{
   			TCShowNotification.showToast(this,"网络异常，请重试 ");
   		}
   		mHttpTransport.requestByGet(this,
   				config.TCIP+config.req_changeBackground, map, 1, myHandler);
	}
	@Override
	public void receive(JSONObject json, int mime) {
		// Only a non-null reply for id 1 is acted on; other ids are ignored.
		if (mime == 1) {
			if (json != null) {
				myHandler.sendEmptyMessage(1);
			}
		}
	}
}
