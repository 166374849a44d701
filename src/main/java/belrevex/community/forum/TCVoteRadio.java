/*
 * Shows a single-choice vote for one post and submits the chosen option. onCreate connects an
 * HttpTransport to this activity, and init loads the options through updateInfo. receive parses
 * the reply and posts message 0, and myHandler then builds one radio button per option, using the
 * option's id as the button's view id. A click sends the selected id as the vote. The vote reply
 * makes the handler clear the group and reload.
 */
package belrevex.community.forum;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCVoteArea;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TCVoteRadio extends TCActivity implements HttpTransport.ReceiveDataListener{
	private Typeface typeFace;
	private TextView tvtitle,title;
	private ImageButton refresh,submit;
	private RadioGroup radioGroup;
	/**
	 * Holds the view id last reported by the group. Because button ids are set to option ids, this
	 * is the option id that gets sent.
	 */
	private int checkedId;
	
	/**
	 * postid comes from the launching intent, and canVote is copied from the latest loaded data,
	 * where it gates submission.
	 */
	private String postid,canVote;
	private HttpTransport mHttpTransport;
	/**
	 * Vote data from the latest options load, null until the first successful reply.
	 */
	private TCVoteArea some;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vote_radio);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		
		// Views must be found before the listeners and init use them, and init starts the first
		// load.
		findViewById();
		
		setListener();
		
		init();
		
	}
	
	private void findViewById(){
		tvtitle=(TextView) findViewById(R.id.tc_title);
		refresh=(ImageButton) findViewById(R.id.tc_title_rightbt);
		
		radioGroup=(RadioGroup) findViewById(R.id.vote_radiogroup);
		
		submit=(ImageButton) findViewById(R.id.vote_radio_submit);
		title=(TextView) findViewById(R.id.vote_radiogroup_title);
	}
	
	
	private void setListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				TCVoteRadio.this.checkedId=checkedId;
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Voting is blocked when the loaded data reports canVote "0". This check runs
				 // before the login check.
				 if (canVote!=null && canVote.equals("0")) {
					TCShowNotification.showToast(TCVoteRadio.this, "\u4e0d\u80fd\u8fdb\u884c\u6295\u7968 ");
					return;
				}
				// Without a logged-in user and a session id, the login screen opens instead,
				// because the request needs the user's id.
				if (TCLoginStaticUtil.getLoginUser() == null || 
				TCLoginStaticUtil.getSessionId() == null) {
					Intent intent = new Intent();
					intent.setClass(TCVoteRadio.this, TCLogin.class);
					startActivity(intent);
					return;
				}
				
				TCShowNotification.startWationDialog(TCVoteRadio.this);
				if (Utils.hasNetwork(TCVoteRadio.this)) {//判断网络是否可用
				} else {
					TCShowNotification.showToast(TCVoteRadio.this,"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5 ");
					TCShowNotification.closeWationDialog();
					return;							
				}
				String requestPage = config.TCIP + config.req_votePost;
													
				HashMap<String,String> params= new HashMap<String, String>();					
				params.put("postId", postid);
				params.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
				// If no button was ever checked, checkedId keeps its default of 0 and "0" is sent.
				params.put("optionIds", String.valueOf(checkedId));
							
				// Type 2 marks the vote request, and receive answers it with message 1, which
				// reloads the options.
				mHttpTransport.requestByGet(TCVoteRadio.this, requestPage, params, 2, myHandler);
			}
		});
		
	}
				


	/**
	 * Every message first closes the wait dialog. Message -101 shows msg.obj as an error, message
	 * 0 builds the radio buttons, and message 1 clears them and reloads.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			TCShowNotification.closeWationDialog();
			
			
			if (msg.what == -101) {
				String result = (String) msg.obj;
				TCShowNotification.errorDialog(TCVoteRadio.this, result);
			}
			else if (msg.what == 0) {
				String status=some.getVote().getStatus();
				if (some.getOptions()!=null) {
					int count=some.getOptions().size();
					for (int i = 0; i < count; i++) {
						RadioButton tempButton=new RadioButton(TCVoteRadio.this);
						tempButton.setTypeface(typeFace);
						tempButton.setPadding(50, 15, 0, 15);
						
						String name=some.getOptions().get(i).getName();
						int num=Integer.parseInt(some.getOptions().get(i).getCount());
						int percent=0;
						if (num!=0) {
							// Integer percentage of the total: with counts 7 and num 3 it is 300/7
							// = 42. A zero count shows 0 without dividing.
							percent=num*100/counts;
						}
						
						SpannableStringBuilder style=new SpannableStringBuilder(name+"   "+percent+"%");   
						if (name!=null) {
							// The colour span begins where the name ends, so only the spaces and
							// the percentage are tinted.
							style.setSpan(new ForegroundColorSpan(Color.argb(100,255,102,0)),name.length(),style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
						}
						
						if (name!=null) {
							// When status is "2" or canVote is "0", the percentage is shown and
							// the button is locked. Otherwise only the name appears, and the first
							// option starts checked.
							if (status!=null&&status.equals("2")) {
								tempButton.setText(style);
								tempButton.setClickable(false);
							} else if (some.getCanVote()!=null && some.getCanVote().trim().equals("0")) {
								tempButton.setText(style);
								tempButton.setClickable(false);
							} else
							{
								tempButton.setText(name);
								if (i==0) {
									// Adding an already checked button makes the RadioGroup select
									// it and notify the listener, so checkedId starts at the first
									// option's id.
									tempButton.setChecked(true);
								}
							}
							
							// The id must be numeric text because it is parsed into the view id
							// that is later sent as optionIds.
							tempButton.setId(Integer.parseInt(some.getOptions().get(i).getId()));
						}
						tempButton.setTextSize(15);
						 
						radioGroup.addView(tempButton,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				}
				
				// The button is screen-wide with a 640:67 shape; for example, a width of 720 gives
				// 720*67/640 = 75.
				ViewGroup.LayoutParams lp=submit.getLayoutParams();
				lp.width=dm.widthPixels;
				lp.height=lp.width*67/640;
				submit.setLayoutParams(lp);
				// The same conditions as for the buttons choose the submit image and whether it
				// can be clicked.
				if (status!=null&&status.equals("2")) {
					submit.setImageResource(R.drawable.tijiao_3);
					submit.setClickable(false);
				} else if (some.getCanVote()!=null && some.getCanVote().trim().equals("0")) {
					submit.setImageResource(R.drawable.tijiao_2);
					submit.setClickable(false);
				} else
				{
					submit.setImageResource(R.drawable.tijiao_1);
				}
				
			}  else if (msg.what == 1) {
				// Removing the old buttons before reloading prevents duplicates and stale ids.
				radioGroup.removeAllViews();
				updateInfo();
			}
		}
	};
	
	/**
	 * Sets the typeface, reads the "VOTETITLE" and "POSTID" extras, and stores the screen size in
	 * dm for the submit button. It then shows the wait dialog and starts loading.
	 */
	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
	
		title.setTypeface(typeFace);
		tvtitle.setTypeface(typeFace);
		
		tvtitle.setText("\u6d3b\u52a8");
		refresh.setVisibility(View.GONE);
		
		Intent intent=getIntent();
		String tit=intent.getStringExtra("VOTETITLE");
		postid=intent.getStringExtra("POSTID");
		if (tit != null) {
			title.setText(tit);
		}
		dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		TCShowNotification.startWationDialog(TCVoteRadio.this);
		updateInfo();
	}
	
	/**
	 * Requests the options for postId as type 1, with userId "0" when nobody is logged in. Without
	 * a network it shows a toast, closes the dialog and returns.
	 */
	private void updateInfo() {
		if (Utils.hasNetwork(this)) {//判断网络是否可用
		} else {
			TCShowNotification.showToast(TCVoteRadio.this,"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5 ");
			TCShowNotification.closeWationDialog();
			return;							
		}
		try{
			String requestPage=config.TCIP+config.req_getOptions;
													
			HashMap<String,String> params= new HashMap<String, String>();
			params.put("postId", postid);
			params.put("serverId", "0");
			params.put("page","1");
			if (TCLoginStaticUtil.getLoginUser() !=null && TCLoginStaticUtil.getSessionId() != null) {
				params.put("userId",TCLoginStaticUtil.getLoginUser().getUser().getId());} else 
				params.put("userId","0");
		
			mHttpTransport.requestByGet(TCVoteRadio.this, requestPage, params, 1, myHandler);
		 
		}
		catch(Exception e){}
	}
	
	/**
	 * Total of all option counts from the latest load, used as the divisor for the percentages.
	 */
	private int counts;
	@Override
	public void receive(final JSONObject jsonobj, final int type) {
		// A type 1 reply is parsed: "data" becomes a TCVoteArea, canVote is stored, the counts are
		// summed, and message 0 is posted to build the views. On a JSON or class-lookup error only
		// a stack trace is printed, and the dialog is closed either way.
		if (type == 1) {
			if (jsonobj != null) {
				try {
					String classstr = "belrevex.community.model.TCVoteArea";
					Class<?> cls = Class
							.forName(classstr);
					some = (TCVoteArea) TCParseJsonToObject
							.fromJsonToObject(jsonobj.getJSONObject("data"),
									cls);
					canVote=some.getCanVote();
					// total is recomputed on every reload
					counts=0;
					if (some.getOptions()!=null) {
						int count=some.getOptions().size();
						for (int i = 0; i < count; i++) {
							int num=Integer.parseInt(some.getOptions().get(i).getCount());
							counts+=num;
						}
					}
					
					myHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			TCShowNotification.closeWationDialog();
		} else if (type == 2) {
			// Any non-null vote reply posts message 1 to reload. The reply's content is not
			// examined.
			if (jsonobj != null) {
				myHandler.sendEmptyMessage(1);
			}
		}
		
	}
		
	
}
