/*
 * Shows another user's profile page from a TCUser passed in the intent under "otherUser", and lets
 * the viewer send a friend request, toggle special-friend status or open a private-message screen.
 * onCreate builds one HttpTransport with this activity as its listener, then calls onResumeTC.
 * onResumeTC fills the header from the user object and fires two GET requests: friend info (id 3)
 * and the user's forum list (id 1). Each id comes back as the mime argument of receive, which
 * parses the JSON and either posts view work to the main looper or sends myHandler a message. The
 * handler updates the friend button and the shared some field, which holds the current relation
 * code.
 */
package belrevex.community.personspace;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCAttention;
import belrevex.community.model.TCAttentionArea;
import belrevex.community.model.TCFriendInfoArea;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCUser;
import belrevex.community.net.HttpTransport;
import belrevex.community.news.TCNewsSixin;
import belrevex.community.publicUtil.BackAndConstellation;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCNetWorkManage;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.TCUserStringUtil;
import belrevex.community.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TCOtherSpaceActivity extends TCActivity  implements HttpTransport.ReceiveDataListener{
	private TCUser otherUser = null;
	/**
	 * Friend info from the id-3 response, null until that response parses. Its relation code "0",
	 * "1" or "2" picks which request a tap on the friend button sends.
	 */
	private TCFriendInfoArea some;
	private ImageView mypost;
	private TextView mypostText;
	HttpTransport mHttpTransport;
	private Typeface typeFace;
	/**
	 * Created on the activity's main thread, so messages sent from receive are handled there and
	 * may touch views. what -101 carries an error text in obj; 0 confirms a sent friend request; 3
	 * sets the button from the fetched relation; 4 and 5 confirm setting and clearing special
	 * friend and flip the stored relation to match, so the next tap sends the opposite request.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == -101)
			{
				String error=(String)msg.obj;
				TCShowNotification.errorDialog(TCOtherSpaceActivity.this, error);
			}else if(msg.what==0){
				TCShowNotification.showToast(TCOtherSpaceActivity.this, "好友请求发送成功！");
			}else if(msg.what==3){
					// Relation "0" matches no branch, so the add-friend label set in onResumeTC
					// stays.
					if(some.getFriendRelation().equals("1")){
						mypostText.setText("特别好友");
						mypost.setImageResource(R.drawable.space_btn_shezhi);
					}else if(some.getFriendRelation().equals("2")){
						mypostText.setText("取消设置");
						mypost.setImageResource(R.drawable.space_btn_cquxiao);
					}
			
			}else if(msg.what==4){
				mypostText.setText("取消设置");
				mypost.setImageResource(R.drawable.space_btn_cquxiao);
				some.setFriendRelation("2");
			}else if(msg.what==5){
				mypostText.setText("特别好友");
				mypost.setImageResource(R.drawable.space_btn_shezhi);
				some.setFriendRelation("1");
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps a single transport and one listener registration for the activity.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		// onResumeTC dereferences otherUser throughout, so the intent must carry it.
		otherUser = (TCUser) getIntent().getSerializableExtra("otherUser");
		setContentView(R.layout.person_viewcontroller2);
		// Runs after setContentView because every findViewById in onResumeTC needs the inflated
		// layout.
		onResumeTC();
	}

	protected void onResumeTC() {
		// 标题
		TextView tvtitle = (TextView) findViewById(R.id.tc_title);
		tvtitle.setText(otherUser.getNickname());
		tvtitle.setTypeface(typeFace);
		ImageButton rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		rbt.setVisibility(View.INVISIBLE);
		// 背景
		ImageView backimg = (ImageView) findViewById(R.id.imageView12);
		// The background id is stored as a string and must parse as an int, or
		// NumberFormatException is thrown here.
		backimg.setBackgroundResource(BackAndConstellation.userBackGround(Integer.parseInt(otherUser
				.getBackgroundImageId())));
		// 头像
		ImageView headimg = (ImageView) findViewById(R.id.imageView32);
		TCNetWorkManage net = new TCNetWorkManage();
		net.executeDownImage(otherUser.getHeadImage(), headimg, null);

		// 性别
		ImageView sex = (ImageView) findViewById(R.id.person_sex2);
		// Only gender "1" changes the icon; any other value keeps the layout's default image.
		if (otherUser.getGender().equals("1")) {
			sex.setImageResource(R.drawable.uti_other_nv);
		}
		ImageView vip = (ImageView) findViewById(R.id.person_vip2);
		int vipLevel = TCUserStringUtil.getVipLevel(otherUser);
		// Levels 1 to 5 each get their own badge and 0 hides it; any other value leaves the
		// layout's image as it is.
		switch (vipLevel) {
		case 0:
			vip.setVisibility(View.INVISIBLE);
			break;
		case 1:
			vip.setImageResource(R.drawable.space_btn_vip1);
			break;
		case 2:
			vip.setImageResource(R.drawable.space_btn_vip2);
			break;
		case 3:
			vip.setImageResource(R.drawable.space_btn_vip3);
			break;
		case 4:
			vip.setImageResource(R.drawable.space_btn_vip4);
			break;
		case 5:
			vip.setImageResource(R.drawable.space_btn_vip5);
			break;

		default:
			break;
		}
		TextView nickname = (TextView) findViewById(R.id.person_sign_text2);
		nickname.setText(otherUser.getNickname());
		nickname.setTypeface(typeFace);

		TextView dengji = (TextView) findViewById(R.id.dengji2);
		dengji.setText("(" + otherUser.getScoreLevel() + "级)");
		dengji.setTypeface(typeFace);

		// 年龄
		TextView ages = (TextView) findViewById(R.id.person_age_text2);
		ages.setTypeface(typeFace);
		DateUtils.formatDateTime(this,
				Long.valueOf(otherUser.getBirthday()), DateUtils.FORMAT_ABBREV_MONTH);
		// Birthday is epoch milliseconds held in a string. Age is whole days divided by 365, so a
		// birthday 10,000 days ago gives 10000 / 365 = 27.
		long days = (System.currentTimeMillis() - Long.valueOf(otherUser.getBirthday())) / DateUtils.DAY_IN_MILLIS;
		Date birthDate = new Date(Long.valueOf(otherUser.getBirthday()));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String birthDateText = sdf.format(birthDate);
		// The yyyy-MM-dd text puts the month at characters 5-6 and the day at 8-9; 1990-03-25
		// gives "03" and "25".
		String month = birthDateText.substring(5, 7);
		String day = birthDateText.substring(8, 10);
		String place;
		// The literal text "null" counts as a missing place, so the line then ends with an empty
		// string.
		if (otherUser.getPlace()!=null&&!otherUser.getPlace().equals("null")&&!otherUser.getPlace().equals("")) {
			place=otherUser.getPlace();
		}else {
			place="";
		}
		// 年龄、星座、地区
		ages.setText(String.valueOf(days / 365) + "岁"+"  "
				 + this.getAstro(Integer.parseInt(month), Integer.parseInt(day)) + "座"+"  "+place);

		// 签名
		TextView signiatetext = (TextView) findViewById(R.id.personqianming2);
		ImageView view = (ImageView) findViewById(R.id.person_qianmingbeijing2);
		signiatetext.setTypeface(typeFace);
		String qianming = otherUser.getSignature();
		System.out.println("qinmian-->" + qianming);
		// A literal "null" signature is treated like a missing one and leaves an empty hint
		// instead of text.
		if (qianming != null && !qianming.equals("null")) {
			signiatetext.setText(qianming);
		}else{
			signiatetext.setHint("");
		}

		// hislike
		TextView hislike = (TextView) findViewById(R.id.ilike_games2);
		hislike.setText(getString(R.string.hislikegames));
		hislike.setTypeface(typeFace);
		
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("friendId", otherUser.getId());
		// Request id 3: friend info for this user; the reply fills some and sends message 3.
		mHttpTransport.requestByGet(this, config.TCIP
				+ config.req_tarenxinxi, map1, 3, myHandler);

		// 加好友 / 设置或取消特别好友
		LinearLayout fatie = (LinearLayout) findViewById(R.id.personfatielinear2);
		fatie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the friend info arrives do nothing.
				if(some != null && some.getFriendRelation()!=null){
					if(some.getFriendRelation().equals("0")){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("inviteeId", otherUser.getId());
						mHttpTransport.requestByGet(TCOtherSpaceActivity.this, config.TCIP
								+ config.req_addFriend, map, 2, myHandler);
					}else if(some.getFriendRelation().equals("1")){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("friendId", otherUser.getId());
						mHttpTransport.requestByGet(TCOtherSpaceActivity.this, config.TCIP
								+ config.req_addSpecialFriend, map, 4, myHandler);
					}else if(some.getFriendRelation().equals("2")){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("friendId", otherUser.getId());
						mHttpTransport.requestByGet(TCOtherSpaceActivity.this, config.TCIP
								+ config.req_deleteSpecialFriend, map, 5, myHandler);
					}
				}
				
			}
		});
		// 发送私信
		LinearLayout huitie = (LinearLayout) findViewById(R.id.personhuitielinear2);
		huitie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(TCOtherSpaceActivity.this,
						TCNewsSixin.class);
				// TCNewsSixin receives the whole user object under the "SIXIN" key.
				i.putExtra("SIXIN", otherUser);
				startActivity(i);
			}
		});
		// 请求游戏
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("sessionId",
				TCLoginStaticUtil.getSessionId());
		parmas.put("appKey", config.APPKEY);
		parmas.put("type", "1");
		parmas.put("systype", "1");

		parmas.put("friendUserId", otherUser.getId());
		// Without a network only a toast is shown; the request below is issued either way.
		if (Utils.hasNetwork(this)) {
			TCShowNotification.startWationDialog(this);
		} else {
			TCShowNotification.showToast(this, "网络异常，请重试 ");
		}
		// Request id 1: the user's forum list, turned into the image strip in receive.
		mHttpTransport.requestByGet(this, config.TCIP
				+ config.req_fourmsTopic, parmas, 1, myHandler);

		// These views are looked up after the requests above are issued. Message 3 and later
		// clicks use mypost and mypostText, and both are set by then, because the handler runs on
		// this thread only after onResumeTC returns.
		mypost = (ImageView) findViewById(R.id.person_mypost2);
		mypostText = (TextView) findViewById(R.id.person_mypost_text2);
		ImageView myreply = (ImageView) findViewById(R.id.person_myreply2);
		TextView myreplyText = (TextView) findViewById(R.id.person_myreply_text2);
		mypostText.setTypeface(typeFace);
		myreplyText.setTypeface(typeFace);
		mypost.setImageResource(R.drawable.uti_btn_jiahaoyou);
		mypostText.setText("加为好友");
		myreply.setImageResource(R.drawable.uti_btn_sixin);
		myreplyText.setText("发送私信");
		
		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView12);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch on the strip clears firstRespose; returning false lets the scroll view
				// still handle the event.
				firstRespose = false;
				return false;
			}

		});
	}

	/**
	 * Maps a month 1-12 and a day to a two-character name in s, two characters per sign. The index
	 * is month*2, minus 2 when the day falls before that month's cutoff in arr. For March 25, 25
	 * is not below 21, so the index is 6 and the fourth name is returned; January 10 gives 10 < 20
	 * and index 0. December 25 gives index 24, the last pair, which repeats the first name so late
	 * December wraps around.
	 */
	private String getAstro(int month, int day) {
		String s = "魔羯水瓶双鱼牡羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
		int[] arr = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };// 两个星座分割日
		int index = month * 2 - (day < arr[month - 1] ? 2 : 0);
		return s.substring(index, index + 2);
	}

	public TCUser getOtherUser() {
		return otherUser;
	}

	public void setOtherUser(TCUser otherUser) {
		this.otherUser = otherUser;

	}

	/**
	 * mime is the request id given to requestByGet. Ids 2, 4 and 5 need only a non-null reply to
	 * signal success to the handler, while ids 1 and 3 parse the "data" object first. A null json
	 * does nothing for any id.
	 */
	@Override
	public void receive(JSONObject json, int mime) {
		if (mime == 1) {
			if (json != null) {
				JSONObject result = json;
				try {
					// Views are built in a runnable posted to the main looper, the thread Android
					// requires for view changes.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							LinearLayout linears = (LinearLayout) findViewById(R.id.person_viewcontroller_games2);
							// Cleared first so a repeated response replaces the strip instead of
							// adding to it.
							linears.removeAllViews();
							TCAttentionArea model = null;
							try {
								model = (TCAttentionArea) TCParseJsonToObject
										.fromJsonToObject(
												result.getJSONObject("data"),
												Class.forName("belrevex.community.model.TCAttentionArea"));

							} catch (JSONException e1) {
								e1.printStackTrace();
								// On a parse failure the strip stays empty.
								return;
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
								return;
							}
							// Adds one 100x100 pixel image with 10-pixel margins per forum; its
							// URL is the area's resourceUrl followed by the forum's imageUrl.
							for (TCAttention oneObject : model.getForumList()) {
								ImageView imageatten = new ImageView(
										TCOtherSpaceActivity.this);
								LinearLayout.LayoutParams leftlp = new LinearLayout.LayoutParams(
										100, 100);
								leftlp.setMargins(10, 10, 10, 10);
								imageatten.setLayoutParams(leftlp);
								TCNetWorkManage net = new TCNetWorkManage();
								net.executeDownImage(model.getResourceUrl()
										+ oneObject.getImageUrl(),
										imageatten, null);
								linears.addView(imageatten);
							}
						}
					});
				} catch (Exception e) {
					System.out.println("eeeeeeee------" + e.toString());
				}
				// Closes the wait dialog as soon as the runnable is queued, before the strip is
				// drawn.
				TCShowNotification.closeWationDialog();
			}	
		}else if(mime==2){
			if (json != null) {
				myHandler.sendEmptyMessage(0);
			}
		}
		else if(mime == 3){
			if (json != null) {
				JSONObject result = json;
				String classstr = "belrevex.community.model.TCFriendInfoArea";
				try {
					// On a parse failure `some` keeps its earlier value and message 3 is not
					// sent.
					some = (TCFriendInfoArea) TCParseJsonToObject.fromJsonToObject(result
							.getJSONObject("data"), Class.forName(classstr));
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return;
				}
				// Sent only after some is assigned, so the handler reads the fresh relation.
				myHandler.sendEmptyMessage(3);
			}
		}else if(mime==4){
			if (json != null) {
				myHandler.sendEmptyMessage(4);
			}
		}else if(mime==5){
			if (json != null) {
				myHandler.sendEmptyMessage(5);
			}
		}
	}
}
