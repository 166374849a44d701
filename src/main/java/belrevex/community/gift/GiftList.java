/*
 * Shows a forum's daily gift bags as a list. On creation it builds one HttpTransport with itself
 * as listener, then init styles the title, measures the screen and calls updateInfo, which shows a
 * wait dialog and sends a GET tagged 1. The reply arrives in receive, which parses its data object
 * into the shared field some and posts message 0 to MyHandler. The handler then attaches a
 * GiftAdapter, which is created only for message 0, sent right after some is assigned. The adapter
 * renders each bag's date label, up to four awards and a claim button chosen by the bag's status.
 */
package belrevex.community.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCViewController;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCGiftArea;
import belrevex.community.model.TCGiftList;
import belrevex.community.model.TCGiftListIcon;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.UserPreference;
import belrevex.community.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftList extends TCViewController implements
		HttpTransport.ReceiveDataListener {
	private ListView listview;
	private HttpTransport mHttpTransport;
	private Handler myHandler;
	/**
	 * Filled by receive; every adapter call reads its daily gift bags, so it must be set before an
	 * adapter is attached.
	 */
	private TCGiftArea some;
	private TextView tvtitle;
	private ImageButton refresh;
	/**
	 * Filled in init from the default display; getView uses its width to size award names.
	 */
	private DisplayMetrics dm;
	/**
	 * Loaded once in init and applied to the title and to the text of every row.
	 */
	private Typeface typeFace;
	private ImageLoader imageLoader;
	public GiftList(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.gift_list);
		UserPreference.ensureIntializePreference(this.mContext);
		// Created only once, so a later onCreate reuses the transport and its listener
		// registration.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		findViewById();
		setListener();
		// init must run after findViewById, since it writes to tvtitle and refresh and starts the
		// request.
		init();
		StatService.onEvent(mContext, "getGift", "android 进入礼包", 1);
	}

	private void findViewById() {
		listview = (ListView) findViewById(R.id.gift_list);
		tvtitle = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
	}

	private void setListener() {
	}

	private void init() {
		 typeFace =Typeface.createFromAsset(mContext.getAssets(), "fonts/LTHGBK.TTF");	
		 tvtitle.setTypeface(typeFace);
		tvtitle.setText("礼包");
		refresh.setVisibility(View.GONE);
		// Made before updateInfo, because the request passes it along so replies and errors reach
		// this handler.
		myHandler=new MyHandler();
		dm = new DisplayMetrics();
	    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕分辨率
	    imageLoader = new ImageLoader(mContext.getApplicationContext(), R.drawable.gift_background,true);
		updateInfo();
	}

	private void updateInfo() {
		// The wait dialog is closed right away on the offline path, and otherwise by receive or
		// MyHandler once a reply or error arrives.
		TCShowNotification.startWationDialog(mContext);
		if (!Utils.hasNetwork(mContext)) {
			TCShowNotification.showToast(mContext, "网络异常，请重试 ");
			TCShowNotification.closeWationDialog();
		} else {
			String url = config.TCIP + config.req_giftList;
			HashMap<String, String> map = new HashMap<String, String>();
			// getLoginUser().getUser() is dereferenced directly, so a user must be logged in
			// before this runs.
			map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
			map.put("forumId", config.FORUMId);
			// The tag 1 comes back as mime in receive, which ignores any other tag.
			mHttpTransport.requestByGet(mContext, url, map,
					1, myHandler);
		}
	}

	@Override
	public void receive(JSONObject receiveDataJsonObject, int mime) {
		if (mime == 1) {
			if (receiveDataJsonObject != null) {
				String classstr = "belrevex.community.model.TCGiftArea";
				try {
					// The data object is mapped onto TCGiftArea by reflection on the class name;
					// if the key is missing or parsing throws, no message is posted, so no adapter
					// is attached and only the dialog is closed.
					some=(TCGiftArea)TCParseJsonToObject.fromJsonToObject(receiveDataJsonObject.getJSONObject("data"),Class.forName(classstr));
					myHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// 关闭菊花
				TCShowNotification.closeWationDialog();
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code -101 carries the server error text in obj; it is shown in a dialog and the list
			// is left as it was.
			if (msg.what == -101) { // 如果连接服务器异常的话
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(mContext, error);
			} else {
				if (msg.what == 0) {
					GiftAdapter giftAdapter = new GiftAdapter();
					// A new adapter is built for each message 0, so a repeated reply rebuilds the
					// list over the current some.
					listview.setAdapter(giftAdapter);
				}  
			}
			// Closed for every message, whatever its code.
			TCShowNotification.closeWationDialog();
		}
	}
	private class GiftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per daily gift bag; getItem and getItemId return fixed values, so rows are
			// told apart only by position.
			return  some.getDailyGiftBags().size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@SuppressLint("ResourceAsColor") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled one is given, so the fields below are set
			// again on each call.
			if(convertView==null){
				LayoutInflater lf=LayoutInflater.from(mContext);
				convertView=lf.inflate(R.layout.gift_item, null);
			}
			   TextView  textView=(TextView)convertView.findViewById(R.id.gift_item_date);
	     	   ImageButton button=(ImageButton)convertView.findViewById(R.id.gift_item_btn);
	     	   ImageView img1=(ImageView)convertView.findViewById(R.id.gift_item_img1);
	     	   ImageView img2=(ImageView)convertView.findViewById(R.id.gift_item_img2);
	     	   ImageView img3=(ImageView)convertView.findViewById(R.id.gift_item_img3);
	     	   ImageView img4=(ImageView)convertView.findViewById(R.id.gift_item_img4);
	     	   TextView  text1=(TextView)convertView.findViewById(R.id.gift_item_text1);
	     	   TextView  text2=(TextView)convertView.findViewById(R.id.gift_item_text2);
	     	   TextView  text3=(TextView)convertView.findViewById(R.id.gift_item_text3);
	     	   TextView  text4=(TextView)convertView.findViewById(R.id.gift_item_text4);
	     	   TextView  num1=(TextView)convertView.findViewById(R.id.gift_item_num1);
	     	   TextView  num2=(TextView)convertView.findViewById(R.id.gift_item_num2);
	     	   TextView  num3=(TextView)convertView.findViewById(R.id.gift_item_num3);
	     	   TextView  num4=(TextView)convertView.findViewById(R.id.gift_item_num4);
	     	  // Each award name gets an eighth of the screen width; on a 1080-pixel-wide screen
	     	  // that is 135 pixels.
	     	  text1.setWidth(dm.widthPixels/8);
	     	  text2.setWidth(dm.widthPixels/8);
	     	  text3.setWidth(dm.widthPixels/8);
	     	  text4.setWidth(dm.widthPixels/8);
	     	   textView.setTypeface(typeFace);
	     	   text1.setTypeface(typeFace);
	     	   text2.setTypeface(typeFace);
	     	   text3.setTypeface(typeFace);
	     	   text4.setTypeface(typeFace);
	     	   num1.setTypeface(typeFace);
	     	   num2.setTypeface(typeFace);
	     	   num3.setTypeface(typeFace);
	     	   num4.setTypeface(typeFace);
	     	  // Both dates use the same year-showing format, so equal strings mean the bag's
	     	  // lifeCircle falls on today's date as the device formats it.
	     	  String time = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_YEAR);
	     	  String timeShow=DateUtils.formatDateTime(mContext,Long.valueOf(some.getDailyGiftBags().get(position).getLifeCircle()),DateUtils.FORMAT_SHOW_YEAR);
	     	  // A future bag is labelled as tomorrow's whatever its date; the label is selected
	     	  // only for today's bag.
	     	  if(some.getDailyGiftBags().get(position).getGiftStatus().trim().equals("future")){
	     		 textView.setText("明日礼包"); 
	     		 textView.setSelected(false);
	     	  }else{
	     		 if(time.equals(timeShow)){
	     		       textView.setSelected(true);
	   		           textView.setText("今日礼包");
	     		 }else{
	     			 textView.setSelected(false);
	     			// The first six characters of both formatted strings are compared; on a match
	     			// the label shows the bag's month and day, otherwise those six characters of
	     			// its date. Both strings need at least six characters or substring throws.
	     			String time_year=time.substring(0, 6);
	     			String timeshow_year=timeShow.substring(0, 6);
	     			if(time_year.trim().equals(timeshow_year.trim())){
	     				Date currentdate=new Date(Long.valueOf(some.getDailyGiftBags().get(position).getLifeCircle()));
	     				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
	     				textView.setText(sdf.format(currentdate));
	     			}else
	     			   textView.setText(timeshow_year); 
	     		 }
	     	  }
	     	 // A bag of one to three awards gets blank ones in the other places, so indices 0 to 3
	     	 // can be read; a bag of none blanks the row, which may still show a recycled row's awards.
	     	 ArrayList<TCGiftListIcon> awards = some.getDailyGiftBags().get(position).getAwardList();
	     	 while(awards.size()!=0 && awards.size()<4)
	     		 awards.add(new TCGiftListIcon());
	     	 // A non-empty list holds at least four entries after the padding, so indices 0 to 3
	     	 // can be read; only the first four awards are shown.
	     	 if(some.getDailyGiftBags().get(position).getAwardList().size()!=0){
	     		 text1.setText(some.getDailyGiftBags().get(position).getAwardList().get(0).getName());
		     	 text2.setText(some.getDailyGiftBags().get(position).getAwardList().get(1).getName());
		     	 text3.setText(some.getDailyGiftBags().get(position).getAwardList().get(2).getName());
		     	 text4.setText(some.getDailyGiftBags().get(position).getAwardList().get(3).getName());
		     	 num1.setText(some.getDailyGiftBags().get(position).getAwardList().get(0).getNum());
		     	 num2.setText(some.getDailyGiftBags().get(position).getAwardList().get(1).getNum());
		     	 num3.setText(some.getDailyGiftBags().get(position).getAwardList().get(2).getNum());
		     	 num4.setText(some.getDailyGiftBags().get(position).getAwardList().get(3).getNum());
		     	 imageLoader.DisplayImage(some.getDailyGiftBags().get(position).getAwardList().get(0).getImageUrl(), img1);
		    	 imageLoader.DisplayImage(some.getDailyGiftBags().get(position).getAwardList().get(1).getImageUrl(), img2);
		    	 imageLoader.DisplayImage(some.getDailyGiftBags().get(position).getAwardList().get(2).getImageUrl(), img3);
		    	 imageLoader.DisplayImage(some.getDailyGiftBags().get(position).getAwardList().get(3).getImageUrl(), img4);
	     	 }else{
	     		 text1.setText("");
	     		 text2.setText("");
	     		 text3.setText("");
	     		 text4.setText("");
	     		 num1.setText("");
	     		 num2.setText("");
	     		 num3.setText("");
	     		 num4.setText("");
	     		 imageLoader.DisplayImage(null, img1);
	     		 imageLoader.DisplayImage(null, img2);
	     		 imageLoader.DisplayImage(null, img3);
	     		 imageLoader.DisplayImage(null, img4);
	     	 }
	     	 // The button follows getGiftStatus: future and past are disabled with their own
	     	 // images, picked is claimable only when the bag is today's, and any other status is
	     	 // claimable.
	     	 if(some.getDailyGiftBags().get(position).getGiftStatus().trim().equals("future")){
	     		button.setClickable(false);
	     		button.setImageResource(R.drawable.forum_btn_jijiangkaishi);
	     	}else{
	     		if(some.getDailyGiftBags().get(position).getGiftStatus().trim().equals("past")){
		     		button.setClickable(false);
		     		button.setImageResource(R.drawable.forum_btn_guoqi);
		       }else{
		    	   if(some.getDailyGiftBags().get(position).getGiftStatus().trim().equals("picked")){
			    		 if(time.equals(timeShow)){
							        button.setImageResource(R.drawable.lingqu_selector);
								    // setOnClickListener also makes the button clickable again,
								    // which matters because a recycled row may have been disabled
								    // for an earlier bag.
								    button.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(mContext,GetGift.class);
											Bundle bundle=new Bundle();
											// The listener reads some at click time through the
											// captured position, then hands the bag as a
											// serializable extra, plus its id, to GetGift.
											bundle.putSerializable("GIFT",some.getDailyGiftBags().get(position));
											intent.putExtras(bundle);
											intent.putExtra("GIFTID",some.getDailyGiftBags().get(position).getId());
											mContext.startActivity(intent);
										}
										});
			     		}else{
						     		// A picked bag from another day gets its own image and is
						     		// disabled.
						     		button.setClickable(false);
						     		button.setImageResource(R.drawable.forum_btn_yiling);
						     	}
			    	   }else{
			    		   // Any status other than future, past or picked gets the claim image and
			    		   // opens GetGift the same way as a picked bag of today.
			    		   button.setImageResource(R.drawable.lingqu_selector);
			    		   button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(mContext,GetGift.class);
									Bundle bundle=new Bundle();
									bundle.putSerializable("GIFT",some.getDailyGiftBags().get(position));
									intent.putExtras(bundle);
									intent.putExtra("GIFTID",some.getDailyGiftBags().get(position).getId());
									mContext.startActivity(intent);
								}
								});
			    	   }
		     	 }
	     	}
			return convertView;
		}
	}
}
