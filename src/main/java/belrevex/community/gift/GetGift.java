/*
 * Shows one gift bag's four award slots and fetches a redemption key for that bag, then opens
 * GetSuccessGift with the key. onCreate registers this activity as the HttpTransport listener so
 * replies arrive in receive, then finds the views, sets the click listener and fills the slots
 * from the GIFT and GIFTID extras in init. A click either reuses the key saved in default
 * SharedPreferences or requests a new one. It reuses the key only when the same user took it on
 * the same calendar day. receive saves the new key, user id and time to those preferences and
 * posts to myHandler, which closes the wait dialog and opens the next screen or shows an error.
 */
package belrevex.community.gift;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCGiftList;
import belrevex.community.model.TCGiftListIcon;
import belrevex.community.model.TCUser;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGift extends TCActivity implements HttpTransport.ReceiveDataListener {
	private TCGiftList giftBag;
	private Button getGift;
	private TextView  text1, text2, text3, text4,num1,num2,num3,num4, info,remark,remark1,remark2,remark3,remark4;
	private ImageView img1, img2, img3, img4;
	private TextView tvtitle;
	private ImageButton refresh;
	private ImageLoader imageLoader;
	private HttpTransport mHttpTransport;
	/**
	 * Key from the latest reply, set in receive and read by myHandler; the click listener's local
	 * variable of the same name shadows it and holds the stored key instead.
	 */
	private String cdkey;
	/**
	 * Sent as the giftId request parameter; it comes from the GIFTID extra and stays null if that
	 * extra is absent.
	 */
	private String giftId;
	private Typeface typeFace; // 字体
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getgift);
		// The field is always null on a fresh instance, so this always runs; registering this
		// activity as listener is what routes replies to receive.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		findViewById();
		setListener();
		init();
	}

	/**
	 * 获取控件
	 */
	private void findViewById() {
		getGift = (Button) findViewById(R.id.getgift);
		img1 = (ImageView) findViewById(R.id.get_gift_item_img1);
		img2 = (ImageView) findViewById(R.id.get_gift_item_img2);
		img3 = (ImageView) findViewById(R.id.get_gift_item_img3);
		img4 = (ImageView) findViewById(R.id.get_gift_item_img4);
		text1 = (TextView) findViewById(R.id.get_gift_item_text1);
		text2 = (TextView) findViewById(R.id.get_gift_item_text2);
		text3 = (TextView) findViewById(R.id.get_gift_item_text3);
		text4 = (TextView) findViewById(R.id.get_gift_item_text4);
		num1 = (TextView) findViewById(R.id.get_gift_item_num1);
		num2 = (TextView) findViewById(R.id.get_gift_item_num2);
		num3 = (TextView) findViewById(R.id.get_gift_item_num3);
		num4 = (TextView) findViewById(R.id.get_gift_item_num4);
		tvtitle = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
		info = (TextView) findViewById(R.id.get_gift_item_info);
		remark = (TextView) findViewById(R.id.get_gift_item_remark);
		remark1 = (TextView) findViewById(R.id.get_gift_item_remark1);
		remark2 = (TextView) findViewById(R.id.get_gift_item_remark2);
		remark3 = (TextView) findViewById(R.id.get_gift_item_remark3);
		remark4 = (TextView) findViewById(R.id.get_gift_item_remark4);

	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		getGift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a logged-in user or a session id the click does nothing and shows no
				// message.
				if(TCLoginStaticUtil.getLoginUser()==null){
					return;
				}
				String sessionId= TCLoginStaticUtil.getSessionId();
				if(sessionId==null){
					return;
				}
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GetGift.this);
				// These three preference values are written together in receive; 0 and null mean
				// no key has been fetched on this device yet.
				long giftTime=settings.getLong("GETGIFT", 0);
				String cdkey=settings.getString("CDKEY",null);
				String userid=settings.getString("USERID",null);
				String myUserId=TCLoginStaticUtil.getLoginUser().getUser().getId();
				// Both times are formatted as dates with the year, so the two strings match only
				// when the stored fetch happened on the same calendar day as now, whatever the
				// hour.
				String time = DateUtils.formatDateTime(GetGift.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_YEAR);
				String timeShow = DateUtils.formatDateTime(GetGift.this, giftTime, DateUtils.FORMAT_SHOW_YEAR);
				// A new request is needed when no owner or time is stored, or when the stored key
				// belongs to another user; otherwise the date decides.
				if(userid==null||!userid.equals(myUserId)||giftTime==0){
					// The wait dialog opens before the network check so the no-network path can
					// close it; on a reply, myHandler closes it.
					TCShowNotification.startWationDialog(GetGift.this);
					if (!Utils.hasNetwork(GetGift.this)) {
						TCShowNotification.showToast(GetGift.this, "网络异常，请重试 ");
						TCShowNotification.closeWationDialog();
						return;
					}
					try {
						String url = config.TCIP + config.req_CDKEY;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("userId",TCLoginStaticUtil.getLoginUser().getUser().getId());
						map.put("giftId", giftId);
						// Request code 1 is the only one receive handles, so it must match the
						// mime check there.
						mHttpTransport.requestByGet(GetGift.this, url, map, 1,
								myHandler);
					} catch (Exception e) {
						
					}
				}else{
					// For the same user on the same day, the stored key is shown again without a
					// request: a key fetched at 09:00 is reused for a click at 22:00 that day,
					// while a click after midnight fetches a new one.
					if(timeShow.trim().equals(time.trim())){
						Intent intent = new Intent(GetGift.this,GetSuccessGift.class);
						intent.putExtra("CDKEY", cdkey);// 如果是默认有礼包的，加载此页面，通过CDKEY判断
						startActivity(intent);
					}else{
						// A key from an earlier day is replaced through the same request as above.
						TCShowNotification.startWationDialog(GetGift.this);
						if (!Utils.hasNetwork(GetGift.this)) {
							TCShowNotification.showToast(GetGift.this, "网络异常，请重试 ");
							TCShowNotification.closeWationDialog();
							return;
						}
						try {
							String url = config.TCIP + config.req_CDKEY;
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("userId",TCLoginStaticUtil.getLoginUser().getUser().getId());
							map.put("giftId", giftId);
							mHttpTransport.requestByGet(GetGift.this, url, map, 1,
									myHandler);
						} catch (Exception e) {
							
						}
					}
					
					
				}
			}

		});

	}

	/**
	 * 数据初始化
	 */
	private void init() {
		// The asset font is applied to the title, every text view and the button, so the whole
		// screen uses one face.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		info.setTypeface(typeFace);
		text1.setTypeface(typeFace);
		text2.setTypeface(typeFace);
		text3.setTypeface(typeFace);
		text4.setTypeface(typeFace);
		num1.setTypeface(typeFace);
		num2.setTypeface(typeFace);
		num3.setTypeface(typeFace);
		num4.setTypeface(typeFace);
		remark.setTypeface(typeFace);
		remark1.setTypeface(typeFace);
		remark2.setTypeface(typeFace);
		remark3.setTypeface(typeFace);
		remark4.setTypeface(typeFace);
		getGift.setTypeface(typeFace);
		tvtitle.setText("今日礼包");
		refresh.setVisibility(View.GONE);
		Intent intent=getIntent(); 
		// GIFT must carry a TCGiftList, since the padding below calls getAwardList on it.
		giftBag=(TCGiftList)intent.getSerializableExtra("GIFT");
		giftId=intent.getStringExtra("GIFTID");
		dm = new DisplayMetrics();
		// Sizes follow the screen width: on a 1080-pixel-wide display each icon is 1080/6 = 180
		// pixels square and each name is 1080/5 = 216 pixels wide.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One LayoutParams object is set on all four images, and likewise ps_text on the four
		// names, so each group shares the same size.
		ViewGroup.LayoutParams ps=img1.getLayoutParams();
		ps.height=dm.widthPixels/6;
		ps.width=dm.widthPixels/6;
		img1.setLayoutParams(ps);
		img2.setLayoutParams(ps);
		img3.setLayoutParams(ps);
		img4.setLayoutParams(ps);
		ViewGroup.LayoutParams ps_text=text1.getLayoutParams();
		ps_text.width=dm.widthPixels/5;
		text1.setLayoutParams(ps_text);
		text2.setLayoutParams(ps_text);
		text3.setLayoutParams(ps_text);
		text4.setLayoutParams(ps_text);
		// A bag of one to three awards gets blank ones in the other places, so indices 0 to 3 can be read.
		while(giftBag.getAwardList().size()!=0 && giftBag.getAwardList().size()<4)
			giftBag.getAwardList().add(new TCGiftListIcon());
		// An empty award list leaves the slots as the layout defines them and creates no
		// ImageLoader; a list longer than four shows only its first four.
		if(giftBag.getAwardList().size()!=0){
			text1.setText(giftBag.getAwardList().get(0).getName());
			text2.setText(giftBag.getAwardList().get(1).getName());
			text3.setText(giftBag.getAwardList().get(2).getName());
			text4.setText(giftBag.getAwardList().get(3).getName());
			num1.setText(giftBag.getAwardList().get(0).getNum());
			num2.setText(giftBag.getAwardList().get(1).getNum());
			num3.setText(giftBag.getAwardList().get(2).getNum());
			num4.setText(giftBag.getAwardList().get(3).getNum());
			// gift_background is passed to the loader for every slot, including the padded blank
			// awards.
			imageLoader = new ImageLoader(getApplicationContext(), R.drawable.gift_background, true);
			imageLoader.DisplayImage(giftBag.getAwardList().get(0).getImageUrl(), img1);
			imageLoader.DisplayImage(giftBag.getAwardList().get(1).getImageUrl(), img2);
			imageLoader.DisplayImage(giftBag.getAwardList().get(2).getImageUrl(), img3);
			imageLoader.DisplayImage(giftBag.getAwardList().get(3).getImageUrl(), img4);
		}
			
		
	}
	
	/**
	 * Built with the activity, so messages are handled on the thread that created it; what -101
	 * carries an error string in obj, and what 0 means receive has stored the new key in cdkey.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The wait dialog is closed first for every message, so both the error path and the
			// success path end it.
			TCShowNotification.closeWationDialog();
			if (msg.what == -101) {
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(GetGift.this, error);
			} else if (msg.what == 0) {
				Intent intent = new Intent(GetGift.this,GetSuccessGift.class);
				// Reads the field that receive set just before sending this message.
				intent.putExtra("CDKEY", cdkey);
				startActivity(intent);
			}
		}
	};

	@Override
	public void receive(JSONObject json, int mime) {
		if(mime==1){
			if(json!=null){
				try {
					JSONObject jsonobject = json.getJSONObject("data");
					JSONObject cdkeyObj=jsonobject.getJSONObject("cdkey");
					// optString does not throw when code is missing, so only a missing data or
					// cdkey object takes the catch path.
					cdkey = cdkeyObj.optString("code");
					TCUser user = TCLoginStaticUtil.getLoginUser().getUser();
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = settings.edit();
					// With no user, USERID is left unwritten, so the next click finds no stored
					// owner and requests again.
					if(user!=null){
						editor.putString("USERID", user.getId());
					}
					editor.putLong("GETGIFT", System.currentTimeMillis());
					editor.putString("CDKEY", cdkey);
					// commit writes all three values before the handler opens the next screen, so
					// a later click sees them.
					editor.commit();
					myHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without data.cdkey: the handler closes the wait dialog and says so.
					myHandler.sendMessage(myHandler.obtainMessage(-101, "网络异常，请重试"));
				}

			}
		}
		
	}
}
