/*
 * Shows a paged, searchable list of strategy posts for one forum, fetched from the server and
 * merged into flat per-column lists that a custom adapter renders. Every list request goes through
 * upLoadInfo, which sends a GET with code 1018 unless one is already in flight. receive stores the
 * JSON and posts message 1 to myHandler, which parses it into a TCPostListArea, appends it to
 * someList, flattens its pinned and post entries into the parallel lists and records the running
 * row total in pageIndex. Tabs, pull gestures, search and the category strip only set page,
 * areaId, strategyType, titleValue and the isClear/isShangla flags before calling upLoadInfo, so
 * those fields decide whether the next response replaces or extends the list. Item and avatar taps
 * walk pageIndex to turn a flat row back into a page and an offset, and onResume reads static
 * flags shared with the posting and details screens.
 */
package belrevex.community.stratagy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;
import com.belrevex.divinecomedysns.TCMainActivity;

import belrevex.community.forum.TCDetailsActivity;
import belrevex.community.forum.TCPosting;
import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCPostListArea;
import belrevex.community.model.TCUser;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.personspace.TCOtherSpaceActivity;
import belrevex.community.publicUtil.config;
import belrevex.community.pulllistview.XListView;
import belrevex.community.pulllistview.XListViewFooter;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.TCUserStringUtil;
import belrevex.community.util.TextUtil;
import belrevex.community.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HttpTransport listener, so the follow request and the list request both answer
 * through receive and are told apart by their request code.
 */
public class StratagyListActivity extends TCActivity implements HttpTransport.ReceiveDataListener {
	/**
	 * Flat index of the last tapped post, one less than the tapped list position; onResume uses it
	 * to overwrite that row's like count.
	 */
	private int myPosition;
	private ImageButton rbt;
	private TextView tv_title;
	private XListView lv;
	private Typeface typeFace;
	private EditText et;
	private Button cancel, jingpin, sousuo,fenxiang;
	private LinearLayout relative,fatie,lbt,refresh;
	private InputMethodManager imm;
	private String forumId, titleValue, areaId;
	HttpTransport mHttpTransport;
	/**
	 * page is the 1-based page to request next; topCount is how many pinned entries head the flat
	 * lists, and it is 0 during a search.
	 */
	private int page,topCount;
	/**
	 * pageCount comes from the last parsed response and stays 0 until one arrives; strategyType is
	 * sent with every list request, including area "1" ones, where it keeps its last value.
	 */
	private int pageCount,strategyType;
	/**
	 * isLoading blocks a second request until a response with a body arrives; isClear makes the
	 * next response replace the lists instead of appending; isShangla makes it reuse the adapter;
	 * isXiala is set on pull-down and cleared by the next message.
	 */
	private boolean isJingpin,isLoading,isShangla,isXiala,isClear;
	public static int isClikXihuan = 0;
	public static String zanNum;
	/**
	 * One parsed response per loaded page, in load order, so index i here lines up with entry i of
	 * pageIndex.
	 */
	private List<TCPostListArea> someList;
	private TCPostListArea some;
	/**
	 * Entries at the same index in the lists handleMessage fills describe the same flat row, so
	 * they are added to and cleared together.
	 */
	private List<String> listUserId, listContent, listLikeCount, listClickCount,
			authorId, headImage, nickName, gender, huiyuan, listCommentCount,listCreateTime,
			listImage,listType;
	/**
	 * Running row count after each loaded page: 3 pinned plus 17 posts gives [20], and a second
	 * page of 20 posts makes it [20, 40].
	 */
	private List<Integer> pageIndex;
	private ListViewadapter adapter;
	JSONObject postListJson;// 定义JSONObject对象
	/**
	 * Author id to user, filled from every response and not cleared on reload; getView hides any
	 * row whose author is missing here.
	 */
	private HashMap<String, TCUser> mapUser;

	/**
	 * Category strip buttons; button n requests strategyType 999 + n, so m_btn3 asks for 1002 and
	 * m_btn11 for 1010.
	 */
	private TextView m_btn1,m_btn2,m_btn3,m_btn4,m_btn5,m_btn6,m_btn7,m_btn8,m_btn9,m_btn10,m_btn11;
	private HorizontalScrollView m_HScrollView;
	private LinearLayout m_scrollLinea;
	private List<String> listAudio;
	private TextView refresh_tv,fatie_tv;
	
	/**
	 * Order matters here: widgets are bound before listeners are attached, and init sends the
	 * first request, so the transport must exist before init runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stratagy_postlist);
		TCDetailsActivity.isZan = false;
		zanNum = null;
		
		// The wait dialog opens only when a network is present; init still sends the first request
		// either way.
		if(Utils.hasNetwork(this)){
			TCShowNotification.startWationDialog(this);
		}else {
			TCShowNotification.showToast(this, "网络异常，请重试 ");
		}
		
		// The transport is created once and reports back to this activity, which receive handles.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(StratagyListActivity.this);
		}
		findViewById();
		setListener();
		init();
		StatService.onEvent(this, "goForumPutong", "android 普通", 1);
	}

	/**
	 * A no-argument overload that binds every widget field from the layout; all later methods
	 * assume these fields are non-null.
	 */
	private void findViewById() {
		tv_title = (TextView) findViewById(R.id.tc_title);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		lv = (XListView) findViewById(R.id.listview);
		fatie=(LinearLayout)findViewById(R.id.postbt_fatie);
		lbt=(LinearLayout) findViewById(R.id.tc_title_linear_btn);
		fenxiang=(Button) findViewById(R.id.tc_title_fenxiang_btn);
		jingpin=(Button) findViewById(R.id.tc_title_jingpin_btn);
		refresh=(LinearLayout)findViewById(R.id.postbt_shuaxin);
		
		relative=(LinearLayout) findViewById(R.id.public_relative);
		cancel=(Button)findViewById(R.id.public_cancel);
		sousuo=(Button)findViewById(R.id.public_sousuo);
		et=(EditText)findViewById(R.id.public_et);
		
		m_btn1=(TextView)findViewById(R.id.scroll_btn1);
		m_btn2=(TextView)findViewById(R.id.scroll_btn2);
		m_btn3=(TextView)findViewById(R.id.scroll_btn3);
		m_btn4=(TextView)findViewById(R.id.scroll_btn4);
		m_btn5=(TextView)findViewById(R.id.scroll_btn5);
		m_btn6=(TextView)findViewById(R.id.scroll_btn6);
		m_btn7=(TextView)findViewById(R.id.scroll_btn7);
		m_btn8=(TextView)findViewById(R.id.scroll_btn8);
		m_btn9=(TextView)findViewById(R.id.scroll_btn9);
		m_btn10=(TextView)findViewById(R.id.scroll_btn10);
		m_btn11=(TextView)findViewById(R.id.scroll_btn11);
		
		m_HScrollView=(HorizontalScrollView) findViewById(R.id.postlist_horizontalScrollView);
		refresh_tv=(TextView)findViewById(R.id.post_refresh_text);
		fatie_tv=(TextView)findViewById(R.id.post_fatie_text);
		m_scrollLinea=(LinearLayout)findViewById(R.id.scroll_linear);
	}

	/**
	 * Attaches all handlers; none of them runs until the user acts, so fields they read, such as
	 * forumId and imm, are set by init by then.
	 */
	private void setListener() {
		//打开搜索栏
		rbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relative.setVisibility(View.VISIBLE);
				et.requestFocus();
				// Opening the search bar focuses the field and toggles the soft keyboard.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		//搜索
		sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A search restarts at page 1 and replaces the list; a non-null titleValue
				// switches upLoadInfo to the search endpoint, and pulls keep searching because
				// they pass titleValue too.
				page=1;
				isClear=true;
				titleValue = et.getText().toString();
				if(Utils.hasNetwork(StratagyListActivity.this)){
					TCShowNotification.startWationDialog(StratagyListActivity.this);
				}else {
					TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
				}
				// The footer stays hidden until handleMessage decides from the new pageCount
				// whether more pages exist.
				XListViewFooter.hideViewFooter();
				upLoadInfo(titleValue);
			}
		});
		
		//撤销
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing search clears titleValue, so this reload and later pulls return to the
				// plain list endpoint.
				relative.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				page=1;
				isClear=true;
				titleValue = null;
				upLoadInfo(titleValue);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(StratagyListActivity.this,
						TCDetailsActivity.class);
				Bundle bundle = new Bundle();
				// Tap positions run one ahead of the flat lists, so one is subtracted before they
				// are used as flat indexes.
				myPosition = position - 1; 
				// Finds the first page whose running total exceeds the row: with pageIndex [20,
				// 40], myPosition 24 fails 24 < 20, passes 24 < 40 at i = 1, and maps to post 24 -
				// 20 = 4 of page 1.
				for(int i=0;i<=pageIndex.size();i++){
					if(myPosition<pageIndex.get(i)){
						String userID;
						// Without pinned entries on the first page, page 0 rows index its posts
						// directly and later pages subtract the previous running total.
						if(someList.get(0).getTopList() == null){
							if(i<1){
								bundle.putSerializable("postList",
										someList.get(i).getPostList().get(myPosition));
								userID=someList.get(i).getPostList().get(myPosition)
										.getUserId();
							}else{
								bundle.putSerializable("postList",
										someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)));
								userID=someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)).getUserId();
							}
						}else {
							// With pinned entries, rows below topCount come from page 0's top list
							// and page 0's posts start after them: with topCount 3, myPosition 5
							// maps to post 2.
							int size = topCount;
							System.out.println("size--------------"+size);
							if(myPosition<size){
								bundle.putSerializable("postList",
										someList.get(0).getTopList().get(myPosition));
								userID=someList.get(0).getTopList().get(myPosition)
										.getUserId();
							}else{
								if(i<1){
									bundle.putSerializable("postList",
											someList.get(i).getPostList().get(myPosition-size));
									userID=someList.get(i).getPostList().get(myPosition-size).getUserId();
								}else{
									bundle.putSerializable("postList",
											someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)));
									userID=someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)).getUserId();
								}
							}
						}
						// Only the matched page's author list is searched; when the author is not
						// found the details screen receives no authorList entry.
						for (int j = 0; j < someList.get(i).getAuthorList().size(); j++) {
							if (userID.equals(someList.get(i).getAuthorList()
									.get(j).getId())) {
								bundle.putSerializable("authorList", someList.get(i).getAuthorList().get(j));
								break;
							}
						}
						break;
					}
				}
				// The bundle carries the post and, when found, its author to TCDetailsActivity.
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard and clears the shared static strip flag;
				// returning false leaves scrolling and item clicks to the list.
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				TCMainActivity.isHorizontalScrollView=false;
				return false;
			}
		});
		
		//发帖
		fatie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting needs a logged-in user with a session id; otherwise the login screen
				// opens instead.
				TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
				if (userinfo != null
						&& TCLoginStaticUtil.getSessionId() != null) {
					// Cooldown depends on score level: below 6 waits 40 s, below 10 waits 30 s, 10
					// and up waits 20 s; parseInt throws if the level string is not numeric.
					int levelInt = Integer.parseInt(userinfo.getUser()
							.getScoreLevel());
					long time_over;
					if (levelInt < 6)
						time_over = 1000 * 40;
					else if (levelInt < 10)
						time_over = 1000 * 30;
					else {
						time_over = 1000 * 20;
					}

					SharedPreferences shared = getSharedPreferences(
							"FATIE_TIME", Context.MODE_PRIVATE);
					// TIME_AGO holds the last post time in epoch milliseconds as a string; this
					// class only reads it.
					String time = shared.getString("TIME_AGO", null);
					long times;
					if (time != null) {
						String current_time = String.valueOf(System
								.currentTimeMillis());
						long times1 = Long.parseLong(current_time);
						long times2 = Long.parseLong(time);
						times = times1 - times2;
					} else {
						// With no stored time posting is allowed, because the check below also
						// requires time to be non-null.
						times = 1000 * 30 + 1;
					}

					// Example: level 7 and a last post 25 s ago give 25000 < 30000, so the toast
					// shows and the posting screen does not open.
					if (time != null && times < time_over) {
						TCShowNotification.showToast(StratagyListActivity.this,
								"发帖过于频繁，让手指放松一下吧");
					} else {
						Intent intent = new Intent(StratagyListActivity.this,
								TCPosting.class);
						// The posting screen gets the current area and forum so a new post lands
						// where the user is browsing.
						intent.putExtra("areaId", areaId);
						Bundle bundle = new Bundle();
						bundle.putString("forumId", forumId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(StratagyListActivity.this,
							TCLogin.class);
					startActivity(intent);
				}
			}
		});
		
		//分享
		fenxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reacts only when this tab is not selected, so tapping the active tab sends
				// nothing; the tab selection itself flips in handleMessage once the response
				// arrives.
				if(!fenxiang.isSelected()){
					isJingpin = false;
					m_HScrollView.setVisibility(View.GONE);
					// Area "1" is the area whose rows getView labels as pinned or essential; the
					// category strip is hidden for it.
					areaId="1";
					page = 1;
					isClear = true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "goForumPutong", "android 普通", 1);
				}
			}
		});
		
		//精品
		jingpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!jingpin.isSelected()){
					// The category strip appears only for forum id 92013, scrolled back and reset
					// to its first button; forumId must be non-null here.
					if(forumId.trim().equals("92013")){
						m_HScrollView.setVisibility(View.VISIBLE);
						m_HScrollView.scrollTo(0, 0);
						cleanSelected();
						m_btn1.setSelected(true);
					}
					isJingpin = true;
					areaId="4";
					page = 1;
					// 1000 is the first strip button's category, so the strip selection and the
					// request agree.
					strategyType = 1000;
					isClear = true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "goForumJinghua", "android 精华", 1);
				}
			}
		});

		// 下拉刷新、上拉加载
		lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-down reloads page 1 of the current area and search, replacing the lists
				// when the response arrives.
				page = 1;
				isClear = true;
				isXiala=true;
				upLoadInfo(titleValue);
			}

			@Override
			public void onLoadMore() {
				// pageCount is 0 until the first response arrives, so nothing loads before that or
				// after the last page. page only moves while no request is in flight. Otherwise
				// upLoadInfo drops the call anyway.
				// While a request is in flight nothing is changed, so a reload keeps its isClear.
				if (isLoading)
					return;
				// With pageCount 3, pulls request page 2 and then page 3; once page equals 3
				// further pulls do nothing.
				if (page != pageCount && pageCount != 0) {
					if (!isLoading) {
						page++;
					}
					// Appending keeps earlier rows, and isShangla tells handleMessage to refresh
					// the existing adapter instead of building a new one.
					isClear = false;
					isShangla=true;
					upLoadInfo(titleValue);
				}
			}
		});
		
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads page 1 but passes null, so this request uses the plain list endpoint
				// while titleValue is left as it is.
				page = 1;
				isClear = true;
				if(Utils.hasNetwork(StratagyListActivity.this)){
					TCShowNotification.startWationDialog(StratagyListActivity.this);
				}else {
					TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
				}
				upLoadInfo(null);
			}
		});
		
		// Each strip button clears the others, selects itself and reloads page 1 of area 4 with
		// its own strategyType; tapping the selected button does nothing.
		m_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn1.isSelected()){
					cleanSelected();
					m_btn1.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1000;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn2.isSelected()){
					cleanSelected();
					m_btn2.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1001;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn3.isSelected()){
					cleanSelected();
					m_btn3.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1002;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn4.isSelected()){
					cleanSelected();
					m_btn4.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1003;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn5.isSelected()){
					cleanSelected();
					m_btn5.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1004;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn6.isSelected()){
					cleanSelected();
					m_btn6.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1005;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn7.isSelected()){
					cleanSelected();
					m_btn7.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1006;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn8.isSelected()){
					cleanSelected();
					m_btn8.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1007;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn9.isSelected()){
					cleanSelected();
					m_btn9.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1008;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn10.isSelected()){
					cleanSelected();
					m_btn10.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1009;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		m_btn11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_btn11.isSelected()){
					cleanSelected();
					m_btn11.setSelected(true);
					areaId="4";
					page = 1;
					strategyType=1010;
					isClear=true;
					if(Utils.hasNetwork(StratagyListActivity.this)){
						TCShowNotification.startWationDialog(StratagyListActivity.this);
						upLoadInfo(null);
					}else {
						TCShowNotification.showToast(StratagyListActivity.this, "网络异常，请重试 ");
					}
					StatService.onEvent(StratagyListActivity.this, "browseJinghuaType", "android 精华分类", 1);
				}
			}
		});
		// Touches on the strip, its row and each of its buttons set the shared static flag true;
		// all return false so scrolling and clicks still happen.
		m_HScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_scrollLinea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn6.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn7.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn8.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn9.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn10.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
		m_btn11.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView=true;
				return false;
			}
		});
	}
	
	/**
	 * Deselects all eleven strip buttons so that after a tap only the tapped one is selected.
	 */
	private void cleanSelected(){
		m_btn1.setSelected(false);
		m_btn2.setSelected(false);
		m_btn3.setSelected(false);
		m_btn4.setSelected(false);
		m_btn5.setSelected(false);
		m_btn6.setSelected(false);
		m_btn7.setSelected(false);
		m_btn8.setSelected(false);
		m_btn9.setSelected(false);
		m_btn10.setSelected(false);
		m_btn11.setSelected(false);
	}
	
	/**
	 * listview加载
	 */
	private void onLoad() {
		// Ends both pull animations and stamps the refresh time as the date followed by the time,
		// formatted separately and joined without a separator.
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE)
				+ DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
		Log.i("======", "onLoad");
	}

	/*
	 * 设置关注、取消关注
	 */
	protected void setAttention(String attentionPath) {
		// Sends a GET with code 1017 that carries only forumAppId; receive just closes the wait
		// dialog for that code.
		if(!Utils.hasNetwork(StratagyListActivity.this)){
			TCShowNotification.showToast(this, "网络异常，请重试 ");
		}else {
			String url = config.TCIP + attentionPath;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("forumAppId", forumId);
			if (Utils.hasNetwork(StratagyListActivity.this)) {
				TCShowNotification.startWationDialog(this);
			}else {
				TCShowNotification.showToast(this, "网络异常，请重试 ");
			}
			// The same handler as list requests is passed, but only code 1018 responses are turned
			// into messages in receive.
			mHttpTransport.requestByGet(this, url, map, 1017, myHandler);
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param title
	 */
	protected void upLoadInfo(String title) {
		// Parameters come from fields, so callers set page, areaId and strategyType first; a
		// non-null title switches to the search endpoint and is added as a parameter.
		String url = config.TCIP+config.req_postList;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey", config.APPKEY);
		map.put("forumId", forumId);
		map.put("page", String.valueOf(page));
		map.put("areaId", areaId);
		map.put("strategyType", String.valueOf(strategyType));
		if (title != null) {
			url = config.TCIP+config.req_searchPost;
			map.put("title", title);
		}
		// A call made while a request is in flight is dropped, not queued; isLoading is cleared in
		// receive when a response with a body arrives.
		if (!isLoading) {
			mHttpTransport.requestByGet(this, url, map, 1018, myHandler);
			isLoading = true;
		}
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// Loads one asset font and applies it to the tabs, bottom labels, strip buttons and title.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		fenxiang.setTypeface(typeFace);
		jingpin.setTypeface(typeFace);
		refresh_tv.setTypeface(typeFace);
		fatie_tv.setTypeface(typeFace);
		m_btn1.setTypeface(typeFace);
		m_btn2.setTypeface(typeFace);
		m_btn3.setTypeface(typeFace);
		m_btn4.setTypeface(typeFace);
		m_btn5.setTypeface(typeFace);
		m_btn6.setTypeface(typeFace);
		m_btn7.setTypeface(typeFace);
		m_btn8.setTypeface(typeFace);
		m_btn9.setTypeface(typeFace);
		m_btn10.setTypeface(typeFace);
		m_btn11.setTypeface(typeFace);
		tv_title.setTypeface(typeFace);
		Intent mIntent = getIntent();
		
		//获取上个版面传过来的标题名称
		String id = mIntent.getStringExtra("ID");
		String name= mIntent.getStringExtra("NAME");
		
		rbt.setImageResource(R.drawable.uti_btn_sousuo);
		tv_title.setVisibility(View.VISIBLE);
		// The title comes from the caller's NAME extra, falling back to a fixed label.
		if(name != null){
			tv_title.setText(name);
		}else {
			tv_title.setText("攻略");
		}
		
		lbt.setVisibility(View.GONE);
		// Starts with the first tab marked; the first response flips selection to jingpin because
		// areaId is "4".
		fenxiang.setSelected(true);
		XListViewFooter.hideViewFooter();
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		
		// 默认值
		forumId = config.FORUMId;
		
		// 给定义的集合初始化.
		someList = new ArrayList<TCPostListArea>();
		listUserId = new ArrayList<String>();
		listContent = new ArrayList<String>();
		listLikeCount = new ArrayList<String>();
		listImage = new ArrayList<String>();
		listCreateTime = new ArrayList<String>();
		listClickCount = new ArrayList<String>();
		listCommentCount = new ArrayList<String>();
		authorId = new ArrayList<String>();
		headImage = new ArrayList<String>();
		nickName = new ArrayList<String>();
		gender = new ArrayList<String>();
		huiyuan = new ArrayList<String>();
		pageIndex = new ArrayList<Integer>();
		mapUser = new HashMap<String, TCUser>();
		listType = new ArrayList<String>();
		listAudio=new ArrayList<String>();
		
		//默认精选一进来数据
		isClear=true;
		// The first load replaces the lists in area 4 with no search; forumId was taken from
		// config just above, and the request needs it.
		titleValue = null;
		areaId="4";
		// ID must be a numeric category code; parseInt throws on a null or non-numeric extra.
		strategyType=Integer.parseInt(id);
		m_HScrollView.setVisibility(View.VISIBLE);
		// ID 1003 selects child 3 of the strip row; an ID outside the row's child range yields no
		// child and this call fails.
		m_scrollLinea.getChildAt(strategyType-1000).setSelected(true);
		page=1;
		// The first load uses areaId "4" with the chosen category, whose strip button is
		// selected.
		upLoadInfo(null);
		
		// 获取输入法管理器
		imm = (InputMethodManager) et.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();

		//发帖返回
		if (TCPosting.isTijiao) {
			// After a post is submitted TCPosting.isTijiao is set; the list reloads page 1 of area
			// 4 without search, then the flag is reset so this runs once per submission.
			if(Utils.hasNetwork(StratagyListActivity.this)){
				TCShowNotification.startWationDialog(this);
			}else {
				TCShowNotification.showToast(this, "网络异常，请重试 ");
			}
			titleValue=null;
			areaId="4";
			page = 1;
			isClear=true;
			upLoadInfo(null);
			TCPosting.isTijiao = false;
		}

		// A like count changed on the details screen comes back through these static fields; it
		// replaces the entry at myPosition, the flat row last opened, and both fields are reset.
		if (TCDetailsActivity.isZan && zanNum != null) {
			System.out.println("zanzanan--------------------");
			listLikeCount.remove(myPosition);
			listLikeCount.add(myPosition, zanNum);
			adapter.notifyDataSetChanged();
			zanNum = null;
			TCDetailsActivity.isZan = false;
		}
	}

	@Override
	public void receive(JSONObject json, int mime) {
		// Code 1017 is the follow request and 1018 the list request; any other code is ignored.
		if (mime == 1017) {
			// 取消关注、关注   请求回调
			TCShowNotification.closeWationDialog();
		} else if (mime == 1018) {
			// Only a non-null body is handed to the handler; the wait dialog closes in both cases.
			if (json != null) {
				// postListJson must be set before the message is sent, because handleMessage
				// reads it.
				postListJson = json;
				myHandler.sendEmptyMessage(1);
				isLoading=false;
			}
			TCShowNotification.closeWationDialog();
		}
	}

	/**
	 * Message 1 merges postListJson into the flat lists. Message -101 reports no results.
	 */
	private Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				// isClear is set by every page-1 load; wiping here, not when the request is sent,
				// keeps the old rows on screen until new data has arrived.
				if (isClear){
					someList.clear();
					listUserId.clear();
					listContent.clear();
					listLikeCount.clear();
					listImage.clear();
					listCreateTime.clear();
					listClickCount.clear();
					listCommentCount.clear();
					authorId.clear();
					headImage.clear();
					nickName.clear();
					gender.clear();
					huiyuan.clear();
					pageIndex.clear();
					listType.clear();
					listAudio.clear();
				}
				if (isXiala)
					isXiala = false;
				
				try {
					// The model class is looked up by name for the JSON mapper; a
					// ClassNotFoundException is only printed.
					String classstr = "belrevex.community.model.TCPostListArea";
					some = (TCPostListArea) TCParseJsonToObject.fromJsonToObject(
									postListJson.getJSONObject("data"), Class.forName(classstr));
					someList.add(some);
					// The server's pageCount drives the footer and onLoadMore; parseInt throws
					// NumberFormatException if it is not numeric.
					pageCount = Integer.parseInt(some.getPageCount());
					
					// The footer shows while more pages remain: page 1 of 3 shows it, page 3 of 3
					// hides it.
					if(page<pageCount&&pageCount!=0){
						XListViewFooter.showViewFooter();
					}else {
						XListViewFooter.hideViewFooter();
					}
					
					//数据处理
					if(titleValue==null && some.getTopList()!=null)
						topCount=some.getTopList().size();
					else {
						// During a search, or when the response has no top list, topCount is 0 and
						// every row is a post.
						topCount=0;
					}
					// Pinned entries are copied only on a replacing load, so they appear once at
					// the top and not again for each appended page.
					if (isClear) {
						for(int i=0;i<topCount;i++){
							String userId = some.getTopList().get(i).getUserId();
							String content = some.getTopList().get(i).getContent();
							String likeCount = some.getTopList().get(i).getLikeCount();
							String image = some.getTopList().get(i).getImage();
							String updateTime = some.getTopList().get(i).getCreateTime();
							String clickCount = some.getTopList().get(i).getClickCount();
							String commentCount = some.getTopList().get(i).getCommentCount();
							String type=some.getTopList().get(i).getType();
							String audio=some.getTopList().get(i).getAudio();
							listUserId.add(userId);
							listContent.add(content);
							listLikeCount.add(likeCount);
							listImage.add(image);
							listCreateTime.add(updateTime);
							listClickCount.add(clickCount);
							listCommentCount.add(commentCount);
							listType.add(type);
							listAudio.add(audio);
						}
					}
					// Posts are appended after any pinned entries, in server order.
					for(int i=0;i<some.getPostList().size();i++){
						String userId = some.getPostList().get(i).getUserId();
						String content = some.getPostList().get(i).getContent();
						String likeCount = some.getPostList().get(i).getLikeCount();
						String image = some.getPostList().get(i).getImage();
						String updateTime = some.getPostList().get(i).getCreateTime();
						String clickCount = some.getPostList().get(i).getClickCount();
						String commentCount = some.getPostList().get(i).getCommentCount();
						String type=some.getPostList().get(i).getType();
						String audio=some.getPostList().get(i).getAudio();
						listUserId.add(userId);
						listContent.add(content);
						listLikeCount.add(likeCount);
						listImage.add(image);
						listCreateTime.add(updateTime);
						listClickCount.add(clickCount);
						listCommentCount.add(commentCount);
						listType.add(type);
						listAudio.add(audio);
					}
					
					// Later responses overwrite authors with the same id.
					for (int i = 0; i < some.getAuthorList().size(); i++) {
						mapUser.put(some.getAuthorList().get(i).getId(), some
								.getAuthorList().get(i));
					}
					
					// Load-more reuses the adapter so the list keeps its scroll position; every
					// other load builds a new adapter and sets it on the list.
					if (isShangla) {
						adapter.notifyDataSetChanged();
						isShangla=false;
					} else {
						adapter = new ListViewadapter(StratagyListActivity.this);
						lv.setAdapter(adapter);
					}
					// Recorded after appending, so the entry is the total row count through this
					// page.
					pageIndex.add(listUserId.size());
					// Tab selection follows the area of the response just shown.
					if(areaId.equals("1")){
						jingpin.setSelected(false);
						fenxiang.setSelected(true);
					}else if(areaId.equals("4")){
						jingpin.setSelected(true);
						fenxiang.setSelected(false);
					}
					onLoad();
				} catch (JSONException e) {
					e.printStackTrace();
					// The lists may already be emptied above, so the list is told and the pull ends.
					if (adapter != null)
						adapter.notifyDataSetChanged();
					lv.stopRefresh();
					lv.stopLoadMore();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==-101){
				// A -101 message reports no results, releases isLoading and ends any pull in
				// progress.
				TCShowNotification.errorDialog(StratagyListActivity.this, "没有找到结果");
				isLoading=false;
				lv.stopRefresh();
				lv.stopLoadMore();
			}
		}
	};
	
	/**
	 * Reads the activity's flat lists directly; getCount follows listUserId, so every list getView
	 * reads must be at least that long.
	 */
	private class ListViewadapter extends BaseAdapter {
		private Context context;
		ImageLoader imageLoader;
		
		public ListViewadapter(Context context) {
			this.context = context;
			// The loader is built on the application context with the default avatar drawable.
			imageLoader = new ImageLoader(context.getApplicationContext(),
					R.drawable.uti_other_touxiang,true);
		}

		@Override
		public int getCount() {
			return listUserId.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; callers index the flat lists themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//自定义视图
			View view = null;
			// Each call inflates a fresh view without using convertView; rows whose author is
			// missing from mapUser get a hidden placeholder.
			final TCUser currentUser = mapUser.get(listUserId.get(position));
			if (currentUser == null) {
				view = LayoutInflater.from(StratagyListActivity.this)
						.inflate(R.layout.xian, null);
				view.setVisibility(View.GONE);
			} else {
				view = LayoutInflater.from(StratagyListActivity.this)
						.inflate(R.layout.forum_postlist_item, null);
				view.setVisibility(View.VISIBLE);
				
			ImageView touxiang, // 头像图片
			sex, // 性别
			level, // 等级
			tupian;// 图片
			TextView content, // 内容
			likeCount, // 点赞数
			clickCount, // 点击数
			commentCount, // 评论数
			updateTime, // 时间
			name;// 名称
			LinearLayout audio; 
			TextView audio_times;

				touxiang = (ImageView) view
						.findViewById(R.id.forum_postlist_img);
				sex = (ImageView) view.findViewById(R.id.forum_postlist_sex);
				level = (ImageView) view
						.findViewById(R.id.forum_postlist_level);
				tupian = (ImageView) view
						.findViewById(R.id.forum_postlist_item_tupian);
				content = (TextView) view
						.findViewById(R.id.forum_postlist_item_content);
				likeCount = (TextView) view
						.findViewById(R.id.forum_postlist_item_lickCount);
				clickCount = (TextView) view
						.findViewById(R.id.forum_postlist_item_clickCount);
				commentCount = (TextView) view
						.findViewById(R.id.forum_postlist_item_commentCount);
				updateTime = (TextView) view
						.findViewById(R.id.forum_postlist_item_updateTime);
				name = (TextView) view
						.findViewById(R.id.forum_postlist_item_name);
				audio = (LinearLayout) view.findViewById(R.id.forum_postlist_voice);
				audio_times = (TextView) view.findViewById(R.id.forum_postlist_voice_times);

				content.setTypeface(typeFace);
				likeCount.setTypeface(typeFace);
				clickCount.setTypeface(typeFace);
				commentCount.setTypeface(typeFace);
				updateTime.setTypeface(typeFace);
				name.setTypeface(typeFace);
				audio_times.setTypeface(typeFace);
				
				// Counts are shown as the raw strings received from the server.
				likeCount.setText(listLikeCount.get(position));
				clickCount.setText(listClickCount.get(position));
				commentCount
						.setText(listCommentCount.get(position));
				
				// A blank or literal "null" audio string counts as no audio.
				String audio_url=listAudio.get(position);
				if (audio_url != null)
					audio_url=audio_url.trim();
				System.out.println("aaaaa"+"-----"+audio_url+"-----");
				
				if(audio_url == null || audio_url.equals("") || audio_url.equals("null")){
					// Text gets three lines without audio and two lines when the voice bar is
					// shown.
					content.setLines(3);
					audio.setVisibility(View.GONE);
				}else {
					audio.setVisibility(View.VISIBLE);
					// 语音时长取自文件名中第三段，去掉扩展名
					String audio_time = audio_url.split("-")[2];
					// For a name like a-b-12.amr the third part is 12.amr, cut before the dot to
					// 12 and shown as 12'; the name needs at least three dash-separated parts and
					// a dot in the third.
					int index = audio_time.indexOf(".");
					audio_time = audio_time.substring(0, index);
					audio_times.setText(audio_time+"'");
					content.setLines(2);
				}
				
				// The picture marker is made INVISIBLE, not GONE, so the row keeps its layout
				// space.
				if(listImage.get(position)==null||listImage.get(position).equals("null")){
					tupian.setVisibility(View.INVISIBLE);
				}else {
					tupian.setVisibility(View.VISIBLE);
				}
				
				
				// Area 1 labels pinned rows and essential posts; area 4 labels every row. Spans
				// cover indexes 0 to 4: the leading space, the two-character label and one space.
				if (areaId.equals("1")) {
					// position < topCount picks pinned rows because they sit at the front of the
					// flat lists.
					if (position < topCount) {
						SpannableStringBuilder style = new SpannableStringBuilder(" 置顶  " + TextUtil.formatContent(listContent.get(position), context));
						style.setSpan(new BackgroundColorSpan(Color.argb(100, 0, 191, 255)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置前景色为白色
						
						content.setText(style);
					} else if (listType.get(position).trim().equals("essential")) {
						SpannableStringBuilder style = new SpannableStringBuilder(" 攻略  " + TextUtil.formatContent(listContent.get(position), context));
						style.setSpan(new BackgroundColorSpan(Color.argb(100, 0,
								191, 255)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置前景色为白色

						content.setText(style);
					}else{
						content.setText(TextUtil.formatContent(listContent.get(position), context));
					}
				} else if (areaId.equals("4")) {	
					SpannableStringBuilder style = new SpannableStringBuilder(" 攻略  " + TextUtil.formatContent(listContent.get(position), context));
					style.setSpan(new BackgroundColorSpan(Color.argb(100, 0,
							191, 255)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置前景色为白色

					content.setText(style);
				}
				// Formatting now and the creation time with FORMAT_SHOW_YEAR gives equal strings
				// when both fall on the same date, so same-day posts show only the time.
				String time = DateUtils.formatDateTime(
						StratagyListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_YEAR);
				String timeShow = DateUtils.formatDateTime(
						StratagyListActivity.this,
						Long.valueOf(listCreateTime.get(position)),
						DateUtils.FORMAT_SHOW_YEAR);
				if (time.equals(timeShow)) {
					updateTime.setText(DateUtils.formatDateTime(
							StratagyListActivity.this,
							Long.valueOf(listCreateTime.get(position)),
							DateUtils.FORMAT_SHOW_TIME));
				} else {
					// Otherwise the first six characters of both strings are compared; on a match
					// the date without year is shown, else those six characters of the creation
					// date. listCreateTime must hold epoch milliseconds as a number string.
					String time_year=time.substring(0, 6);
					String timeshow_year=timeShow.substring(0, 6);
					if(time_year.trim().equals(timeshow_year.trim())){
						updateTime.setText(DateUtils.formatDateTime(StratagyListActivity.this,Long.valueOf(listCreateTime.get(position)),
								DateUtils.FORMAT_NO_YEAR));
					}else{
						updateTime.setText(timeshow_year);
					}
					
				}
				if (currentUser != null) {
					name.setText(currentUser.getNickname());
					// Gender "1" gets one icon; any other value gets the other.
					if (currentUser.getGender().equals("1")) {
						System.out.println("currentUser");
						sex.setBackgroundResource(R.drawable.uti_other_nv);
					} else {
						sex.setBackgroundResource(R.drawable.uti_other_nan);
					}
					// VIP users get a badge drawable for levels 1 to 5; level 0 removes the badge
					// and other levels leave it as it is.
					if (currentUser.getVipUserDTO() != null) {
						level.setVisibility(View.INVISIBLE);
						System.out.println("viip --->"
								+ TCUserStringUtil.getVipLevel(currentUser));
						switch (TCUserStringUtil.getVipLevel(currentUser)) {
						case 0:
							level.setVisibility(View.GONE);
							break;
						case 1:
							level.setBackgroundResource(R.drawable.uti_other_vip1);
							break;
						case 2:
							level.setBackgroundResource(R.drawable.uti_other_vip2);
							break;
						case 3:
							level.setBackgroundResource(R.drawable.uti_other_vip3);
							break;
						case 4:
							level.setBackgroundResource(R.drawable.uti_other_vip4);
							break;
						case 5:
							level.setBackgroundResource(R.drawable.uti_other_vip5);
							break;
						default:
							break;
						}
					} else {
						level.setVisibility(View.GONE);
					}
				} else {
					name.setText("   ");
				}
				// A null URL still goes to the loader, which was built with the default avatar.
				if (currentUser != null) {
					String imageUrl = currentUser.getHeadImage();
					System.out.println("imageUrl=====" + imageUrl);
					if (imageUrl != null) {

						imageLoader.DisplayImage(imageUrl, touxiang);
						
					} else {
						imageLoader.DisplayImage(null, touxiang);
					}
				} else {
					imageLoader.DisplayImage(null, touxiang);
				}
				
				final int position1=position;
				//头像点击跳转
				touxiang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening a profile needs a login; the row is mapped as in the item click
						// but with the adapter position used directly, and the author is taken
						// from that page's author list.
						if (TCLoginStaticUtil.getLoginUser() != null
								&& TCLoginStaticUtil.getSessionId() != null) {
							Intent intent = new Intent(
									StratagyListActivity.this,
									TCOtherSpaceActivity.class);
							Bundle bundle = new Bundle();
							for(int i=0;i<=pageIndex.size();i++){
								if(position1<pageIndex.get(i)){
									String userId="";
									if(someList.get(0).getTopList() == null){
										if(i < 1)
											userId=someList.get(i).getPostList().get(position1).getUserId();
										else
											userId=someList.get(i).getPostList().get(position1-pageIndex.get(i-1)).getUserId();
									}else {
										int size = topCount;
										if(position1<size){
											userId=someList.get(0).getTopList().get(position1).getUserId();
										}else{
											if(i<1){
												userId=someList.get(i).getPostList().get(position1-size).getUserId();
											}else{
												userId=someList.get(i).getPostList().get(position1-pageIndex.get(i-1)).getUserId();
											}
										}
									}
									for (int j = 0; j < someList.get(i).getAuthorList().size(); j++) {
										if (userId.equals(someList.get(i).getAuthorList()
												.get(j).getId())) {
											bundle.putSerializable("otherUser", someList.get(i).getAuthorList().get(j));
											break;
										}
									}
									break;
								}
							}
							
							// If no author matched, a toast is shown and the profile screen does
							// not open.
							if(bundle.getSerializable("otherUser")==null){
								TCShowNotification.showToast(StratagyListActivity.this, "查无此人");
								return;
							}
							
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									StratagyListActivity.this,
									TCLogin.class);
							startActivity(intent);
						}
					}
				});
			}
			return view;
		}
	}

}
