/*
 * Shows a multi-choice vote for one post and submits the user's choices. onCreate wires an
 * HttpTransport to this activity and then calls init, which starts the first options request
 * through updateInfo. receive parses the reply and posts a message to myHandler, which builds one
 * checkbox per option and sets up the submit button. A click joins the checked option ids and
 * sends a vote request. The vote reply makes the handler clear the boxes and call updateInfo
 * again.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class TCVoteCheckBox extends TCActivity implements HttpTransport.ReceiveDataListener{
	private Typeface typeFace;
	private TextView tvtitle,title;
	private ImageButton refresh,submit;
	private LinearLayout checkBoxes;
	
	/**
	 * postid comes from the launching intent, optionIds is rebuilt on every submit, and canVote is
	 * copied from the latest loaded vote data, where it gates submission.
	 */
	private String postid,optionIds,canVote;
	private HttpTransport mHttpTransport;
	/**
	 * Vote data from the latest options load. It stays null until the first successful reply,
	 * which is why the click handler checks it.
	 */
	private TCVoteArea some;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vote_checkbox);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		
		// The order matters: views must be found before the listeners and init use them, and init
		// starts the first load.
		findViewById();
		
		setListener();
		
		init();
		
	}
	
	private void findViewById(){
		tvtitle=(TextView) findViewById(R.id.tc_title);
		refresh=(ImageButton) findViewById(R.id.tc_title_rightbt);
		
		checkBoxes=(LinearLayout) findViewById(R.id.vote_checkbox);
		
		submit=(ImageButton) findViewById(R.id.vote_checkbox_submit);
		title=(TextView) findViewById(R.id.vote_checkbox_title);
	}
	
	
	private void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Voting is blocked when the loaded data reports canVote "0". This check runs
				 // before the login check.
				 if (canVote!=null && canVote.equals("0")) {
					TCShowNotification.showToast(TCVoteCheckBox.this, "\u4e0d\u80fd\u8fdb\u884c\u6295\u7968 ");
					return;
				}
				// Without both a logged-in user and a session id, the login screen opens instead,
				// because the request below needs the user's id.
				if (TCLoginStaticUtil.getLoginUser() == null || 
				TCLoginStaticUtil.getSessionId() == null) {
				{
					Intent intent = new Intent();
					intent.setClass(TCVoteCheckBox.this, TCLogin.class);
					startActivity(intent);
					return;
				}

			}
				if (some==null || some.getOptions()==null) {
					return;
				}
				int n=some.getOptions().size();
				boolean flag=false;
				// collect the ids of the currently checked options only
				optionIds=null;
				// Child i of checkBoxes is taken as option i. This holds because the handler adds
				// one box per option in list order and clears the layout before each reload. For
				// example, with ids "4", "7" and "9" and the first and third boxes checked,
				// optionIds becomes "4,9".
				for (int i = 0; i < n; i++) {
					CheckBox checkBox=(CheckBox)checkBoxes.getChildAt(i);
					if (checkBox.isChecked()) {
						if (optionIds==null) {
							optionIds=some.getOptions().get(i).getId();
						} else {
							optionIds+=","+some.getOptions().get(i).getId();
						}
						
						flag=true;
					}
				}
				// If no box is checked, flag stays false and no request is sent.
				if (flag) {
					TCShowNotification.startWationDialog(TCVoteCheckBox.this);
					if (Utils.hasNetwork(TCVoteCheckBox.this)) {//判断网络是否可用
					} else {
						TCShowNotification.showToast(TCVoteCheckBox.this,"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5 ");
						TCShowNotification.closeWationDialog();
						return;							
					}
					String requestPage = config.TCIP + config.req_votePost;
														
					HashMap<String,String> params= new HashMap<String, String>();					
					params.put("postId", postid);
					params.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
					params.put("optionIds", optionIds);
								
					// Type 2 marks this as the vote request, and receive answers it by posting
					// message 1, which reloads the options.
					mHttpTransport.requestByGet(TCVoteCheckBox.this, requestPage, params, 2, myHandler);
					
				}
				
			}
		});
		
	}
	
	
				


	/**
	 * Every message first closes the wait dialog. Message -101 shows the text in msg.obj as an
	 * error, message 0 builds the option views from some, and message 1 clears them and reloads.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			TCShowNotification.closeWationDialog();
			
			
			if (msg.what == -101) {
				String result = (String) msg.obj;
				TCShowNotification.errorDialog(TCVoteCheckBox.this, result);
			}
			else if (msg.what == 0) {
				String status=some.getVote().getStatus();
				if (some.getOptions()!=null) {
					int count=some.getOptions().size();
					for (int i = 0; i < count; i++) {
						CheckBox checkBox=new CheckBox(TCVoteCheckBox.this);
						checkBox.setTypeface(typeFace);
						checkBox.setPadding(50, 15, 0, 15);
						
						String name=some.getOptions().get(i).getName();
						// The percent is the option's count times 100, integer-divided by the
						// total in counts. With counts 7 and num 3 this gives 300/7 = 42. A zero
						// count skips the division and shows 0.
						int num=Integer.parseInt(some.getOptions().get(i).getCount());
						int percent=0;
						if (num!=0) {
							percent=num*100/counts;
						}
						
						SpannableStringBuilder style=new SpannableStringBuilder(name+"   "+percent+"%");   
						if (name!=null) {
							// The colour span starts at the end of the name, so it covers only the
							// spaces and the percentage.
							style.setSpan(new ForegroundColorSpan(Color.argb(100,255,102,0)),name.length(),style.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
						}
						
						if (name!=null) {
							// When status is "2" or canVote is "0", the label includes the
							// percentage and the box is locked. Otherwise only the name is shown.
							if (status!=null&&status.equals("2")) {
								checkBox.setText(style);
								checkBox.setClickable(false);
							} else if (some.getCanVote()!=null && some.getCanVote().trim().equals("0")) {
								checkBox.setText(style);
								checkBox.setClickable(false);
							} else
							{
								checkBox.setText(name);
							}
						}
						 checkBox.setTextSize(15);
						 
						 checkBoxes.addView(checkBox,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				}
				
				// The submit button fills the screen width with a 640:67 shape: a screen 1080
				// pixels wide gives a height of 1080*67/640 = 113.
				ViewGroup.LayoutParams lp=submit.getLayoutParams();
				lp.width=dm.widthPixels;
				lp.height=lp.width*67/640;
				submit.setLayoutParams(lp);
				// The same two conditions as for the boxes choose the button's image and whether
				// it can be clicked.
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
				// Clearing the boxes before reloading avoids duplicates and keeps each child index
				// aligned with its option index.
				checkBoxes.removeAllViews();
				updateInfo();
			}
		}
	};

	
	/**
	 * Sets the typeface, reads the "VOTETITLE" and "POSTID" extras, and measures the screen into
	 * dm for sizing the submit button. It then shows the wait dialog and starts the first load.
	 */
	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
	
		tvtitle.setTypeface(typeFace);
		title.setTypeface(typeFace);
		
		tvtitle.setText("\u6d3b\u52a8");
		refresh.setVisibility(View.GONE);
		
		Intent intent=getIntent();
		String tit=intent.getStringExtra("VOTETITLE");
		postid=intent.getStringExtra("POSTID");
		if (tit != null) {
			title.setText(tit);
		}
		counts=0;
		dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		TCShowNotification.startWationDialog(TCVoteCheckBox.this);
		updateInfo();
	}
	
	/**
	 * Requests the option list for postId as request type 1, sending userId "0" when nobody is
	 * logged in. Without a network it shows a toast, closes the dialog and sends nothing.
	 */
	private void updateInfo() {
		if (Utils.hasNetwork(this)) {//判断网络是否可用
		} else {
			TCShowNotification.showToast(TCVoteCheckBox.this,"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5 ");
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
		
			mHttpTransport.requestByGet(TCVoteCheckBox.this, requestPage, params, 1, myHandler);
		 
		}
		catch(Exception e){}
	}
	
	/**
	 * Sum of all option counts from the latest load, used as the divisor for each percentage.
	 */
	private int counts;
	@Override
	public void receive(final JSONObject jsonobj, final int type) {
		// A type 1 reply is parsed: "data" becomes a TCVoteArea, canVote is kept, the counts are
		// totalled, and message 0 is posted so the views are built in handleMessage. A JSON or
		// class-lookup error is only logged and posts no message, but the dialog still closes.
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
			// Any non-null vote reply triggers a reload through message 1. Its content is not
			// read.
			if (jsonobj != null) {
				myHandler.sendEmptyMessage(1);
			}
		}
		
	}
		
	
}
