/*
 * Lets the user choose one of eleven skins (0 to 10) and marks the current one with its own
 * ImageView. onCreate loads the shared font, labels the views, and shows the marker for the
 * logged-in user's stored skin id. imgClick takes the tapped view's tag as a skin number and
 * checks it against the user's score level. An allowed choice calls setPifu, which sends the
 * change request and updates the cached login user. invisibleView then hides every marker so only
 * the chosen one is shown. Request errors come back through myHandler as dialogs.
 */
package belrevex.community.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class TCSettingPiFuController extends TCActivity implements
		HttpTransport.ReceiveDataListener {
	/**
	 * Created once in onCreate with this activity as its receive listener; setPifu depends on it
	 * being set before any click.
	 */
	HttpTransport mHttpTransport;
	private Typeface typeFace;
	/**
	 * Marker n belongs to skin n; imgClick and onCreate make at most one of them visible.
	 */
	private ImageView iv0,iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8,iv9,iv10;
	/**
	 * Passed to every request in setPifu; only messages with what == -101 are handled, their obj
	 * cast to String and shown in an error dialog, and any other code is ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -101) {
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(
						TCSettingPiFuController.this, error);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pifucontroller_view);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		// One typeface from assets is shared by the title and all eleven labels below.
		typeFace = Typeface.createFromAsset(getAssets(),"fonts/LTHGBK.TTF");

		TextView tvtitle = (TextView)findViewById(R.id.tc_title);
		ImageButton rbt = (ImageButton)findViewById(R.id.tc_title_rightbt);
		tvtitle.setTypeface(typeFace);
		tvtitle.setText(getString(R.string.setting_tiezipifu));
		rbt.setVisibility(View.INVISIBLE);
		iv0 =(ImageView)findViewById(R.id.setting_dangqian_0);
		iv1 =(ImageView)findViewById(R.id.setting_dangqian_1);
		iv2 =(ImageView)findViewById(R.id.setting_dangqian_2);
		iv3 =(ImageView)findViewById(R.id.setting_dangqian_3);
		iv4 =(ImageView)findViewById(R.id.setting_dangqian_4);
		iv5 =(ImageView)findViewById(R.id.setting_dangqian_5);
		iv6 =(ImageView)findViewById(R.id.setting_dangqian_6);
		iv7 =(ImageView)findViewById(R.id.setting_dangqian_7);
		iv8 =(ImageView)findViewById(R.id.setting_dangqian_8);
		iv9 =(ImageView)findViewById(R.id.setting_dangqian_9);
		iv10 =(ImageView)findViewById(R.id.setting_dangqian_10);
		
		TextView tv0 = (TextView) findViewById(R.id.setting_dangqian_0_tv);
		TextView tv1 = (TextView) findViewById(R.id.setting_dangqian_1_tv);
		TextView tv2 = (TextView) findViewById(R.id.setting_dangqian_2_tv);
		TextView tv3 = (TextView) findViewById(R.id.setting_dangqian_3_tv);
		TextView tv4 = (TextView) findViewById(R.id.setting_dangqian_4_tv);
		TextView tv5 = (TextView) findViewById(R.id.setting_dangqian_5_tv);
		TextView tv6 = (TextView) findViewById(R.id.setting_dangqian_6_tv);
		TextView tv7 = (TextView) findViewById(R.id.setting_dangqian_7_tv);
		TextView tv8 = (TextView) findViewById(R.id.setting_dangqian_8_tv);
		TextView tv9 = (TextView) findViewById(R.id.setting_dangqian_9_tv);
		TextView tv10 = (TextView) findViewById(R.id.setting_dangqian_10_tv);
		tv0.setTypeface(typeFace);
		tv1.setTypeface(typeFace);
		tv2.setTypeface(typeFace);
		tv3.setTypeface(typeFace);
		tv4.setTypeface(typeFace);
		tv5.setTypeface(typeFace);
		tv6.setTypeface(typeFace);
		tv7.setTypeface(typeFace);
		tv8.setTypeface(typeFace);
		tv9.setTypeface(typeFace);
		tv10.setTypeface(typeFace);
		
		// The stored skin is marked only when both a login user and a session id exist. The skin
		// id string must parse as an int or parseInt throws NumberFormatException; a value outside
		// 0 to 10 reaches default and changes no marker.
		if (TCLoginStaticUtil.getLoginUser() != null 
				&&TCLoginStaticUtil.getSessionId()!= null){
			switch (Integer.parseInt(TCLoginStaticUtil.getLoginUser().getUser().getSkinId())) {
			case 0:
				iv0.setVisibility(View.VISIBLE);
				break;
			case 1:
				iv1.setVisibility(View.VISIBLE);
				break;
			case 2:
				iv2.setVisibility(View.VISIBLE);
				break;
			case 3:
				iv3.setVisibility(View.VISIBLE);
				break;
			case 4:
				iv4.setVisibility(View.VISIBLE);
				break;
			case 5:
				iv5.setVisibility(View.VISIBLE);
				break;			
			case 6:
				iv6.setVisibility(View.VISIBLE);
				break;
			case 7:
				iv7.setVisibility(View.VISIBLE);
				break;
			case 8:
				iv8.setVisibility(View.VISIBLE);
				break;			
			case 9:
				iv9.setVisibility(View.VISIBLE);
				break;
			case 10:
				iv10.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	
	}

	/**
	 * The view's tag must hold a skin number as text; it is trimmed and parsed here and again in
	 * each case, so a non-numeric tag throws NumberFormatException.
	 */
	public void imgClick(View bt) {
		System.out.println("really"+bt.getTag());
		// A user with no login or session keeps level 1, which passes only the ungated skin 0
		// case.
		int ScoreLevel=1;
		if (TCLoginStaticUtil.getLoginUser() != null 
				&&TCLoginStaticUtil.getSessionId()!= null){
		ScoreLevel=Integer.parseInt(
				TCLoginStaticUtil.getLoginUser().getUser().getScoreLevel());
		}
		System.out.println("ScoreLevel----->"+ScoreLevel);
		
		// Tiers: skin 0 is free, 1 and 2 need level 3, 3 and 4 need 5, 5 to 7 need 7, and 8 to 10
		// need 9. Example: at level 6, tag "4" reaches case 4, 6 >= 5 passes, so setPifu("4") runs
		// and iv4 is shown; tag "5" needs 7, so only a toast appears. Tags outside 0 to 10 do
		// nothing.
		switch (Integer.parseInt(bt.getTag().toString().trim())) {
		case 0:
			setPifu(bt.getTag().toString().trim());
			// Every marker is hidden before one is shown, so exactly one stays visible after a
			// successful choice.
			invisibleView();
			iv0.setVisibility(View.VISIBLE);
			break;
		case 1:
		case 2:
			// Below the tier's level no request is sent and the markers are left unchanged.
			if (ScoreLevel >= 3){
				setPifu(bt.getTag().toString().trim());
				invisibleView();
				if (Integer.parseInt(bt.getTag().toString().trim()) == 1){
					iv1.setVisibility(View.VISIBLE);
				}else  if (Integer.parseInt(bt.getTag().toString().trim()) == 2){
					iv2.setVisibility(View.VISIBLE);
				}
			}else {
				TCShowNotification.showToast(TCSettingPiFuController.this, "你当前等级不够");
			}
			break;
		case 3:
		case 4:
			if (ScoreLevel >= 5){
				setPifu(bt.getTag().toString().trim());
				invisibleView();
				if (Integer.parseInt(bt.getTag().toString().trim()) == 3){
					iv3.setVisibility(View.VISIBLE);
				}else  if (Integer.parseInt(bt.getTag().toString().trim()) == 4){
					iv4.setVisibility(View.VISIBLE);
				}
			}else {
				TCShowNotification.showToast(TCSettingPiFuController.this, "你当前等级不够");

			}
			break;
		case 5:
		case 6:
		case 7:
			if (ScoreLevel >= 7){
				setPifu(bt.getTag().toString().trim());
				invisibleView();
				if (Integer.parseInt(bt.getTag().toString().trim()) == 5){
					iv5.setVisibility(View.VISIBLE);
				}else  if (Integer.parseInt(bt.getTag().toString().trim()) == 6){
					iv6.setVisibility(View.VISIBLE);
				}else  if (Integer.parseInt(bt.getTag().toString().trim()) == 7){
					iv7.setVisibility(View.VISIBLE);
				}
				
			}else {
				TCShowNotification.showToast(TCSettingPiFuController.this, "你当前等级不够");

			}
			break;
			
			
		case 8:
		case 9:
		case 10:
			if (ScoreLevel >= 9){
				setPifu(bt.getTag().toString().trim());
				invisibleView();
				if (Integer.parseInt(bt.getTag().toString().trim()) == 8){
					iv8.setVisibility(View.VISIBLE);
				}else  if (Integer.parseInt(bt.getTag().toString().trim()) == 9){
					iv9.setVisibility(View.VISIBLE);
				}else  if (Integer.parseInt(bt.getTag().toString().trim()) == 10){
					iv10.setVisibility(View.VISIBLE);
				}
				
			}else {
				TCShowNotification.showToast(TCSettingPiFuController.this, "你当前等级不够");

			}
			break;
			
		default:
			break;
		}
	
	}

	/**
	 * Hides all eleven markers; callers then show the one for the new skin.
	 */
	private void invisibleView() {
		iv0.setVisibility(View.INVISIBLE);
		iv1.setVisibility(View.INVISIBLE);
		iv2.setVisibility(View.INVISIBLE);
		iv3.setVisibility(View.INVISIBLE);
		iv4.setVisibility(View.INVISIBLE);
		iv5.setVisibility(View.INVISIBLE);
		iv6.setVisibility(View.INVISIBLE);
		iv7.setVisibility(View.INVISIBLE);
		iv8.setVisibility(View.INVISIBLE);
		iv9.setVisibility(View.INVISIBLE);
		iv10.setVisibility(View.INVISIBLE);
	}	

	/**
	 * Sends a GET to config.TCIP + config.req_changeSkin with the session id and skin id, using
	 * request code 1 and myHandler for errors. The cached user's skin id is updated right after
	 * the request is issued, without waiting for a reply.
	 */
	private void setPifu(String skinId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionId", TCLoginStaticUtil.getSessionId());
		map.put("skinId",skinId);
		mHttpTransport.requestByGet(TCSettingPiFuController.this, 
				config.TCIP + config.req_changeSkin, map, 1, myHandler);
	
		TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
    	// The cache is written only while a login user and session id exist, so a guest's choice
    	// changes nothing stored.
    	if (userinfo!=null&& TCLoginStaticUtil.getSessionId()!=null ){
    		userinfo.getUser().setSkinId(skinId);
    		TCLoginStaticUtil.setLoginUser(userinfo, null);	
    	}
	}

	/**
	 * Replies to the skin request are not read; the cached skin was already changed in setPifu.
	 */
	@Override
	public void receive(JSONObject json, int mime) {
	}

}
