/*
 * Shows a paged private-message conversation with the user passed in the intent under "SIXIN", and
 * lets the logged-in user send replies to that user. onCreate attaches this activity as the
 * HttpTransport listener, then init loads page 1. Each GET reply arrives in receive, tagged 1 for
 * a page fetch or 2 for a send. Page replies are prepended to the shared mList and indexed into
 * userInfo, then myHandler, created on the main thread, refreshes the list. Pulling down loads the
 * next older page until pageCount is reached, and a successful send or the title refresh button
 * clears mList and reloads from page 1.
 */
package belrevex.community.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCMessage;
import belrevex.community.model.TCMessageArea;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCUser;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.personspace.TCOtherSpaceActivity;
import belrevex.community.publicUtil.config;
import belrevex.community.pulllistview.XListView;
import belrevex.community.pulllistview.XListViewFooter;
import belrevex.community.util.TCShowNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TCNewsSixin extends TCActivity implements HttpTransport.ReceiveDataListener {

	private XListView list;
	private EditText input;

	private TextView title;
	private ImageButton refresh;

	private Button huifu;
	private InputMethodManager imm;
	private SixinAdapter sixinAdapter;

	private List<TCMessage> mList;
	/**
	 * page is the last page requested, starting at 1; pageCount is taken from the latest page
	 * reply, and onRefresh stops loading when the two are equal.
	 */
	private int page, pageCount;
	private TCUser tUser;
	private HttpTransport mHttpTransport;
	private TCMessageArea messageArea;

	/**
	 * Rebuilt from the user list of each page reply; the adapter looks up the sender of type "1"
	 * messages here by friendId.
	 */
	private HashMap<String, TCUser> userInfo;

	private Typeface typeFace;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_sixin_list);
		// The wait dialog opened here is closed at the end of receive, whatever the reply.
		TCShowNotification.startWationDialog(this);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}

		// Views must be bound before setListener and init use them, and init needs mHttpTransport
		// because it calls updateInfo.
		findViewById();

		setListener();

		init();
	}

	private void findViewById() {
		list = (XListView) findViewById(R.id.news_sixin_listview);
		input = (EditText) findViewById(R.id.news_sixin_list_reply);
		huifu = (Button) findViewById(R.id.news_sixin_list_huifu);
		title = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
	}

	private void setListener() {
		huifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input only shows a toast; non-blank text is sent
				// untrimmed.
				if(input.getText().toString().trim().equals("")){
					TCShowNotification.showToast(TCNewsSixin.this, "请输入要发送的内容");
				}else{

					String url = config.TCIP + config.req_sendMessage;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("content", input.getText().toString());
					map.put("friendId", tUser.getId());
					// Tag 2 routes the reply to the send branch of receive; the input is cleared
					// right after the request call, without waiting for the reply.
					mHttpTransport.requestByGet(TCNewsSixin.this, url, map, 2, myHandler);
					input.setText("");
					// Report the private message statistic at most once per day
					SharedPreferences shared = getSharedPreferences("sixin_times", Context.MODE_PRIVATE);
					// Stored time and now are compared as calendar-day strings, so a send at 23:59
					// and another at 00:01 the next day are both reported; with the default 0 the
					// first send always reports.
					long f_time = shared.getLong("sixintimes", 0);
					Date sixintimes = new Date(f_time);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String times = sdf.format(sixintimes).trim();
					
					Date currentdate = new Date(System.currentTimeMillis());
					String times_current = sdf.format(currentdate).trim();
					if (!times.equals(times_current)) {
						StatService.onEvent(TCNewsSixin.this, "sixinEvent", "android 私信", 1);
						SharedPreferences.Editor editor = shared.edit();
						// clear drops every other key in this preferences file before the new
						// timestamp is stored.
						editor.clear();
						editor.putLong("sixintimes", System.currentTimeMillis());
						editor.commit();
					}
				
				}
			
			}
		});
		
		list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down loads older history: with pageCount 3 and page 1, two pulls fetch
				// pages 2 and 3, and the third only stops the animation and shows the toast.
				if (pageCount == page) {
					onLoad();
					TCShowNotification.showToast(TCNewsSixin.this, "没有消息了");
				} else {
					page = page + 1;
					updateInfo();
				}
				
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
		list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and pull after the keyboard is
				// hidden.
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				return false;
			}
		});
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Discards the loaded messages and refetches page 1, as receive does after a send.
				TCShowNotification.startWationDialog(TCNewsSixin.this);
				mList.clear();
				sixinAdapter.notifyDataSetChanged();
				page=1;
				updateInfo();
				
			}
		});
	}

	private void init() {
		
		// Applied to the title, send button, input, and the time and text of type "0" rows.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");	
		
		// tUser is the conversation partner; its id is sent with every page fetch and every reply.
		tUser = (TCUser) getIntent().getSerializableExtra("SIXIN");
		title.setText("与" + tUser.getNickname() + "对话中");
		title.setTypeface(typeFace);
		huifu.setTypeface(typeFace);
		input.setTypeface(typeFace);
		
		imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mList = new ArrayList<TCMessage>();
		sixinAdapter = new SixinAdapter(this);
		list.setAdapter(sixinAdapter);
		// Older history comes through the pull-down in onRefresh rather than a bottom footer.
		XListViewFooter.hideViewFooter();
		
		page = 1;
		updateInfo();
	}

	private void updateInfo() {
		String url = config.TCIP + config.req_getMessageByFriendId;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("friendId", tUser.getId());
		// Tag 1 routes the reply to the page branch of receive.
		mHttpTransport.requestByGet(this, url, map, 1, myHandler);
	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		// The refresh label is the date followed directly by the time.
		list.setRefreshTime(DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE) + DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
		Log.i("======", "onLoad");
	}

	Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// what 0 is posted by receive after a page is merged; -101 is treated as the partner
			// having do-not-disturb set.
			if (msg.what == 0) {
				onLoad();
				System.out.println("mListSize----" + mList.size());
				System.out.println("MessageSize--" + messageArea.getMessageList().size());
				sixinAdapter.notifyDataSetChanged();
				// The position equals the count of messages just prepended: with 10 new messages,
				// item 10 is the first one shown before, so the view stays at the reader's place;
				// on page 1 it points past the end, at the bottom.
				list.setSelection(messageArea.getMessageList().size());
			}else if(msg.what==-101){
				TCShowNotification.showToast(TCNewsSixin.this, "对方已设置了免打扰");
			}
			
		}
	};

	@Override
	public void receive(JSONObject json, int mime) {
		
		// mime is the tag passed to requestByGet.
		if (mime == 1) {
			if (json != null) {
				try {
					String classstr = "belrevex.community.model.TCMessageArea";
					// The "data" object is mapped onto TCMessageArea through reflection on the
					// class name.
					messageArea = (TCMessageArea) TCParseJsonToObject.fromJsonToObject(json.getJSONObject("data"),
							Class.forName(classstr));

					pageCount = Integer.parseInt(messageArea.getPageCount());
					// Older pages go to the top of the conversation
					for (int i = 0; i < messageArea.getMessageList().size(); i++) {
						// Each item is inserted at index 0, so a page [a, b, c] ends up as [c, b,
						// a] ahead of the messages already loaded.
						mList.add(0, messageArea.getMessageList().get(i));
					}
					
					userInfo=new HashMap<String, TCUser>();
					for (int i = 0; i < messageArea.getUserList().size(); i++) {
						userInfo.put(messageArea.getUserList().get(i).getId(), messageArea.getUserList().get(i));
					}

					myHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else if (mime == 2) {
			if (json != null) {
				// A non-null send reply reloads the conversation from page 1 so the sent message
				// appears from server data.
				mList.clear();
				sixinAdapter.notifyDataSetChanged();
				page = 1;
				updateInfo();
			}
		} 
		
		TCShowNotification.closeWationDialog();
	}

	/**
	 * Rows come from mList; getView inflates a fresh row on every call rather than reusing
	 * convertView.
	 */
	private class SixinAdapter extends BaseAdapter {
		ImageLoader imageLoader ;
		public SixinAdapter(Context context) {
			imageLoader = new ImageLoader(context.getApplicationContext(), R.drawable.uti_other_touxiang, true);
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TCMessage tMessage = mList.get(position);
				// Type "0" uses layout b with the logged-in user's avatar, type "1" uses layout a
				// with the sender from userInfo; other types return convertView as passed in.
				if (tMessage.getType().equals("0")) {

				convertView = LayoutInflater.from(TCNewsSixin.this).inflate(R.layout.news_sixin_listitem_b, null);
				ImageView touxiang = (ImageView) convertView.findViewById(R.id.news_sixin_listitem_touxiang_b);
				TextView time = (TextView) convertView.findViewById(R.id.news_sixin_listitem_time_b);
				TextView info = (TextView) convertView.findViewById(R.id.news_sixin_listitem_info_b);
				time.setTypeface(typeFace);
				info.setTypeface(typeFace);
				info.setText(tMessage.getContent());
				// This final local shadows the partner field, so tapping the avatar opens the
				// logged-in user's own space.
				final TCUser tUser = TCLoginStaticUtil.getLoginUser().getUser();
				if (tUser.getHeadImage() != null) {
					imageLoader.DisplayImage(tUser.getHeadImage(), touxiang);
					
				} else {
					imageLoader.DisplayImage(null, touxiang);
				}
				// sendTime is parsed as epoch milliseconds and shown as month-day hour:minute.
				Date currentdate = new Date(Long.valueOf(tMessage.getSendTime()).longValue());
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				time.setText(sdf.format(currentdate));
					touxiang.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(TCNewsSixin.this,TCOtherSpaceActivity.class);
							intent.putExtra("otherUser", tUser);
							startActivity(intent);
						}
					});
			} else if (tMessage.getType().equals("1")) {

				convertView = LayoutInflater.from(TCNewsSixin.this).inflate(R.layout.news_sixin_listitem_a, null);
				ImageView touxiang = (ImageView) convertView.findViewById(R.id.news_sixin_listitem_touxiang_a);
				TextView time = (TextView) convertView.findViewById(R.id.news_sixin_listitem_time_a);
				TextView info = (TextView) convertView.findViewById(R.id.news_sixin_listitem_info_a);
				info.setText(tMessage.getContent());
				// The sender is looked up by friendId in the map built from the latest page reply.
				final TCUser tUser = userInfo.get(tMessage.getFriendId());
				if (tUser.getHeadImage() != null) {
					imageLoader.DisplayImage(tUser.getHeadImage(), touxiang);
				} else {
					imageLoader.DisplayImage(null, touxiang);
				}
				Date currentdate = new Date(Long.valueOf(tMessage.getSendTime()).longValue());
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				time.setText(sdf.format(currentdate));
				touxiang.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(TCNewsSixin.this,TCOtherSpaceActivity.class);
						intent.putExtra("otherUser", tUser);
						startActivity(intent);
					}
				});
			}

			return convertView;
		}

	}

}
