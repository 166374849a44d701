/*
 * Shows one forum's posts as a pull-to-refresh list. The user can switch between the normal area
 * and the essential area with its category bar, search titles, open a post or its author, and
 * start a new post. Every reload goes through upLoadInfo, which sends one GET at a time through
 * HttpTransport; receive stores the JSON in jo and posts message 1 to MyHandler, which parses a
 * TCPostListArea page, fills the parallel row lists and rebuilds or refreshes ListViewadapter.
 * Callers set page, isClear, areaId, strategyType and titleValue before calling upLoadInfo, and
 * the handler reads those same fields when the reply arrives. pageIndex and someList keep page
 * boundaries so a row number can be mapped back to the post and author objects of the page it came
 * from.
 */
package belrevex.community.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCMainActivity;
import com.belrevex.divinecomedysns.TCViewController;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCAttention;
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
import belrevex.community.util.EllipsizeText;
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
 * Forum post list screen. Loads pages of posts for the Intent's forum (or config.FORUMId) in the normal area "1" or the
 * essential area "4" (with a category strategyType), supports title search, and keeps row data in
 * parallel lists indexed by row.
 */
public class TCPostListActivity extends TCViewController implements HttpTransport.ReceiveDataListener {
	/**
	 * Screen size read in init; getView sizes avatars, icons and thumbnails as fractions of
	 * widthPixels.
	 */
	private DisplayMetrics dm;
	private TextView tv_title;
	private ImageButton rbt;
	private XListView lv;
	private LinearLayout fatie;
	private LinearLayout lbt;
	private Button fenxiang;
	private Button jingpin;
	private LinearLayout refresh;
	private RelativeLayout relative;
	private Button cancel,sousuo;
	private EditText et;
	private InputMethodManager imm;
	private ListViewadapter adapter;
	/**
	 * Created once in onCreate with this activity as its reply listener; the list request (id
	 * 1018) and setAttention (id 1017) both go through it.
	 */
	HttpTransport mHttpTransport;

	/**
	 * Chosen in init from the Intent and sent with every request; the essential area's category
	 * bar appears only when it equals 92013.
	 */
	private String forumId;
	private Handler myHandler;
	/**
	 * Page parsed from the latest reply; someList holds one such page per load since the last
	 * clear, in load order, so someList.get(i) matches pageIndex.get(i).
	 */
	private TCPostListArea some;
	private List<TCPostListArea> someList;
	/**
	 * listContent through listPostId are parallel: MyHandler appends to each of them once per row,
	 * pinned rows first, so index n in every list describes the same row; getView reads them by
	 * adapter position.
	 */
	private List<String> listContent;
	private List<String> listUserId;
	private List<String> listLikeCount;
	private List<String> listImage;
	private List<String> listImages;
	private List<String> listCreateTime;
	private List<String> listClickCount;
	private List<String> listCommentCount;
	private List<String> listType;
	private List<String> listAudio;
	private List<String> listPostId;

	private List<String> authorId;
	private List<String> headImage;
	private List<String> nickName;
	private List<String> gender;
	private List<String> huiyuan;

	/**
	 * Author records keyed by user id, merged from every page's author list. It is never cleared,
	 * so authors from earlier loads stay and a later entry with the same id replaces the earlier
	 * one; getView hides any row whose user id has no entry.
	 */
	private HashMap<String, TCUser> mapUser;
	/**
	 * Running row totals, one per loaded page: after a first page with 2 pinned and 10 normal
	 * posts it holds [12], and after a second page of 10 posts it holds [12, 22]. Row n belongs to
	 * the first page whose total exceeds n.
	 */
	private List<Integer>  pageIndex;
	/**
	 * Page to request next; every reload resets it to 1 and onLoadMore raises it. pageCount is the
	 * page total reported by the last reply, and stays 0 until one is parsed.
	 */
	private int page;
	private int pageCount;
	/**
	 * Search text of the current result set, null for the plain list; while non-null,
	 * pull-to-refresh and load-more keep searching, and pinned rows are left out.
	 */
	private String titleValue;
	private String areaId;
	/**
	 * True when the next reply replaces all rows (reloads), false when it is appended (load-more).
	 * Only MyHandler reads it.
	 */
	private boolean isClear;

	/**
	 * Number of pinned rows at the top of the list, taken from the latest reply's top list, or 0
	 * for search results; rows at or above this index are normal posts.
	 */
	private int topCount;
	/**
	 * URL prefix from the latest reply that getView puts in front of each multi-image file name.
	 */
	private String zipImagePath;
	/**
	 * Set once a request is sent and cleared when its reply arrives; while it is set, upLoadInfo
	 * sends nothing and the pull handlers return early.
	 */
	private boolean isLoading;
	public static int isClikXihuan=0;
	/**
	 * Like count handed back through this static field; onResumeTC writes it into listLikeCount at
	 * myPosition when TCDetailsActivity.isZan is set.
	 */
	public static String zanNum;
	/**
	 * Row index of the last post tapped, already shifted down by one from the list position;
	 * onResumeTC uses it to update that row's like count.
	 */
	private int myPosition;
	private TextView refresh_tv;
	private TextView fatie_tv;
	private TextView m_btn1,m_btn2,m_btn3,m_btn4,m_btn5,
		m_btn6,m_btn7,m_btn8,m_btn9,m_btn10,m_btn11;
	private HorizontalScrollView m_HScrollView;
	private LinearLayout m_scrollLinea;
	/**
	 * upLoadInfo adds strategyType only while this is true; the essential tab sets it and the
	 * normal tab clears it.
	 */
	private boolean isJingpin;
	/**
	 * Marks a load-more reply, so MyHandler notifies the existing adapter instead of building a
	 * new one; the handler clears it.
	 */
	private boolean isShangla;
	private boolean isXiala;
	/**
	 * Category value sent as strategyType in the essential area; the essential tab and the first
	 * category button use 1000, and the other ten buttons use 1001 to 1010 in order.
	 */
	private int strategyType;
	/**
	 * Last JSON reply, stored by receive before it posts message 1 so that MyHandler can parse it.
	 */
	JSONObject jo;
	/**
	 * Font loaded once from assets in init and applied to the tabs, the category buttons and every
	 * row's text.
	 */
	private Typeface typeFace;

	/**
	 * Takes the hosting context; init later casts mContext to Activity to read the Intent and the
	 * display.
	 */
	public TCPostListActivity(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.forum_postlist);
		// The like state shared with TCDetailsActivity is reset so that onResumeTC does not write
		// a value left from an earlier screen into a row.
		TCDetailsActivity.isZan=false;
		zanNum=null;
		// Without network only a toast is shown; init below still issues the first request.
		if (Utils.hasNetwork(mContext)) {
			TCShowNotification.startWationDialog(mContext);
		}else{
			TCShowNotification.showToast(mContext, "网络异常，请重试 ");
		}
		// The transport must exist before init, because init's first upLoadInfo call sends through
		// it.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		// Views are found before listeners are attached. init runs last because it issues the
		// first request and sets imm, which the search listeners use only on later taps.
		findViewById();
		setListener();
		init();
		StatService.onEvent(mContext, "goForumPutong", "android 普通",
				1);
	}

	private void findViewById() {
		tv_title = (TextView) findViewById(R.id.tc_title);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		lv = (XListView) findViewById(R.id.listview);
		fatie = (LinearLayout) findViewById(R.id.postbt_fatie);
		lbt = (LinearLayout) findViewById(R.id.tc_title_linear_btn);
		fenxiang = (Button) findViewById(R.id.tc_title_fenxiang_btn);
		jingpin = (Button) findViewById(R.id.tc_title_jingpin_btn);
		refresh = (LinearLayout) findViewById(R.id.postbt_shuaxin);
		relative = (RelativeLayout) findViewById(R.id.public_relative);
		cancel = (Button) findViewById(R.id.public_cancel);
		sousuo = (Button) findViewById(R.id.public_sousuo);
		et = (EditText) findViewById(R.id.public_et);
		m_btn1 = (TextView)findViewById(R.id.scroll_btn1);
		m_btn2 = (TextView)findViewById(R.id.scroll_btn2);
		m_btn3 = (TextView)findViewById(R.id.scroll_btn3);
		m_btn4 = (TextView)findViewById(R.id.scroll_btn4);
		m_btn5 = (TextView)findViewById(R.id.scroll_btn5);
		m_btn6 = (TextView)findViewById(R.id.scroll_btn6);
		m_btn7 = (TextView)findViewById(R.id.scroll_btn7);
		m_btn8 = (TextView)findViewById(R.id.scroll_btn8);
		m_btn9 = (TextView)findViewById(R.id.scroll_btn9);
		m_btn10 = (TextView)findViewById(R.id.scroll_btn10);
		m_btn11 = (TextView)findViewById(R.id.scroll_btn11);
		m_HScrollView = (HorizontalScrollView) findViewById(R.id.postlist_horizontalScrollView);
		refresh_tv = (TextView) findViewById(R.id.post_refresh_text);
		fatie_tv = (TextView) findViewById(R.id.post_fatie_text);
		m_scrollLinea = (LinearLayout) findViewById(R.id.scroll_linear);

	}

	/**
	 * Attaches every click, touch and pull listener. Each reload follows the same pattern: set
	 * page to 1 and isClear to true, adjust areaId, strategyType or titleValue, then call
	 * upLoadInfo, which reads those fields to build the request.
	 */
	private void setListener() {
		rbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search icon opens the search bar, focuses the text box and forces the soft
				// keyboard up.
				relative.setVisibility(View.VISIBLE);
				et.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		});
		sousuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A search starts a fresh result set. An empty box still searches with an empty
				// title, because only a null title switches upLoadInfo back to the plain list.
				page = 1;
				isClear = true;
				titleValue = et.getText().toString();
				if (Utils.hasNetwork(mContext)) {
					TCShowNotification.startWationDialog(mContext);

				}else{
					TCShowNotification.showToast(mContext, "网络异常，请重试 ");
				}
				// The footer stays hidden until a reply shows that more pages exist.
				XListViewFooter.hideViewFooter();
				upLoadInfo(titleValue);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling leaves search mode: titleValue becomes null so later pulls load the
				// plain list again, and page 1 is requested.
				relative.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				page = 1;
				isClear = true;
				titleValue=null;
				upLoadInfo(null);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, TCDetailsActivity.class);
				Bundle bundle = new Bundle();
				// List positions are shifted down by one before rows are indexed: tapping position
				// 3 looks up row 2.
				myPosition = position - 1;
				// Each opened post's id is stored with the tap time in the postlist preferences;
				// getView greys out rows whose id has a stored time.
				SharedPreferences readed=mContext.getSharedPreferences("postlist", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=readed.edit();
				// Finds the page holding the row through the running totals. With pageIndex [12,
				// 22] and topCount 2, row 15 falls in page 1 (15 < 22) at post index 15 - 12 = 3,
				// row 5 falls in page 0 at post index 5 - 2 = 3, and row 1 is read from the first
				// page's top list.
				for (int i = 0; i < pageIndex.size(); i++) {
					if (myPosition < pageIndex.get(i)) {
						String authorId_str;
						if (someList.get(0).getTopList()!=null) {
							int size=topCount;
							System.out.println("size--------------"+size);
							// Pinned rows are taken from someList.get(0) only, so rows below
							// topCount always map into the first page's top list.
							if (myPosition<size) {
								bundle.putSerializable("postList", someList.get(0).getTopList().get(myPosition));
								authorId_str=someList.get(0).getTopList().get(myPosition).getUserId();
								String postid=someList.get(0).getTopList().get(myPosition).getId();
								editor.putLong(postid, System.currentTimeMillis());
								editor.commit();
							}else{
								// On the first page the pinned rows come before the normal posts,
								// so their count is subtracted; on later pages the previous page's
								// running total is subtracted instead.
								if (i<1) {
									bundle.putSerializable("postList", someList.get(i).getPostList().get(myPosition-size));
									authorId_str=someList.get(i).getPostList().get(myPosition-size).getUserId();
									String postid=someList.get(i).getPostList().get(myPosition-size).getId();
									editor.putLong(postid, System.currentTimeMillis());
									editor.commit();
								}else{
									bundle.putSerializable("postList", someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)));
									authorId_str=someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)).getUserId();
									String postid=someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)).getId();
									editor.putLong(postid, System.currentTimeMillis());
									editor.commit();
								}
							}
						}else{
							// Without a top list no pinned rows are counted, so first-page rows
							// map straight to post indexes.
							if (i<1) {
								bundle.putSerializable("postList", someList.get(i).getPostList().get(myPosition));
								authorId_str=someList.get(i).getPostList().get(myPosition).getUserId();
								String postid=someList.get(i).getPostList().get(myPosition).getId();
								editor.putLong(postid, System.currentTimeMillis());
								editor.commit();
							}else{
								bundle.putSerializable("postList", someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)));
								authorId_str=someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)).getUserId();
								String postid=someList.get(i).getPostList().get(myPosition-pageIndex.get(i-1)).getId();
								editor.putLong(postid, System.currentTimeMillis());
								editor.commit();
							}

						}
						// The author record comes from the same page's author list; if none
						// matches, the details screen opens without an authorList extra.
						for (int j = 0; j < someList.get(i).getAuthorList().size(); j++) {
							if (authorId_str.equals(someList.get(i).getAuthorList().get(j).getId())) {
								bundle.putSerializable("authorList", someList.get(i).getAuthorList().get(j));
								break;
							}
						}
						break;
					}
				}
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes the keyboard and sets TCMainActivity's static flag to
				// false; returning false lets the list still scroll and handle clicks.
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				TCMainActivity.isHorizontalScrollView = false;
				return false;
			}
		});
		fatie.setOnClickListener(new View.OnClickListener() {// 发帖

			@Override
			public void onClick(View v) {
				// Posting needs a logged-in user with a session; otherwise the login screen opens.
				TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
				if (userinfo != null && TCLoginStaticUtil.getSessionId() != null) {
					// The wait between posts depends on the score level: under 6 it is 40 s, 6 to
					// 9 it is 30 s, and 10 and up it is 20 s. A non-numeric level makes
					// Integer.parseInt throw.
					int levelint = Integer.parseInt(userinfo.getUser().getScoreLevel());
					long time_over;
					if(levelint < 6){
						time_over = 40*1000;
					}else if(levelint < 10){
						time_over = 30*1000;
					}else{
						time_over = 20*1000;
					}
					// The time of the previous post is read from FATIE_TIME as a millisecond
					// string. Example: at level 7 with a previous post 25 000 ms ago, 25 000 < 30
					// 000, so a toast is shown instead of the posting screen. With no stored time
					// the posting screen opens.
					SharedPreferences shared = mContext.getSharedPreferences("FATIE_TIME", Context.MODE_PRIVATE);
					String time = shared.getString("TIME_AGO", null);
					long times;
					if(time != null){
						long time_current = System.currentTimeMillis();
						long time_ago = Long.parseLong(time);
						times = time_current-time_ago;
					}else{
						times = 30*1000+1;
					}
					if(time != null && times < time_over){
						TCShowNotification.showToast(mContext,"发帖过于频繁，让手指放松一下吧");
					}else{
						// The posting screen receives the current area and forum.
						Intent intent = new Intent(mContext, TCPosting.class);
						intent.putExtra("areaId", areaId);
						Bundle bundle = new Bundle();
						bundle.putString("forumId", forumId);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}else{
					Intent intent = new Intent(mContext, TCLogin.class);
					mContext.startActivity(intent);
				}
			}
		});
		fenxiang.setOnClickListener(new View.OnClickListener() {//普通

			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing; MyHandler switches the
				// selected state only once the reply arrives.
				if (!fenxiang.isSelected()) {
					// Back to the normal area: the category bar is hidden and strategyType is no
					// longer sent.
					isJingpin = false;
					m_HScrollView.setVisibility(View.GONE);
					areaId = "1";
					page = 1;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "goForumPutong", "android 普通",
							1);
				}
			}
		});
		jingpin.setOnClickListener(new View.OnClickListener() {//精华

			@Override
			public void onClick(View v) {
				if (!jingpin.isSelected()) {
					// Only forum 92013 shows the category bar; it is scrolled to its start and
					// reset to the first category, matching the strategyType 1000 set below.
					if (forumId.trim().equals("92013")) {
						m_HScrollView.setVisibility(View.VISIBLE);
						m_HScrollView.scrollTo(0, 0);
						cleanSelected();
						m_btn1.setSelected(true);
					}
					isJingpin=true;
					areaId = "4";
					page = 1;
					strategyType=1000;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					// Slides the category row in from one parent width to the left to its own
					// place over 1000 ms.
					TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0, 
							Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
					anim.setDuration(1000);
					m_scrollLinea.startAnimation(anim);
					StatService.onEvent(mContext, "goForumJinghua", "android 精华",
							1);
				}
			}

		});
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// While a load-more is pending its reply must still be appended; that reply
				// also stops this pull's spinner.
				if (isLoading) {
					return;
				}
				// A pull-down reloads from page 1 and keeps titleValue, so search results refresh
				// as search results.
				page = 1;
				isClear = true;
				isXiala = true;
				upLoadInfo(titleValue);
			}

			@Override
			public void onLoadMore() {
				// Load-more runs only while pages remain. Example: after page 3 of a reported 3,
				// or before any page count is known (0), onLoad just stops the spinner.
				if (page != pageCount && pageCount != 0) {
					// A pull while a request is pending does nothing: that request's reply is handled
					// as it was sent (a refresh replaces the rows) and stops this pull's spinner.
					if (!isLoading) {
						page++;
					}else{
						return;
					}
					// The reply is appended, and isShangla tells MyHandler to notify the existing
					// adapter.
					isClear = false;
					isShangla = true;
					upLoadInfo(titleValue);
				}else{
					onLoad();
				}
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The refresh button reloads page 1 of the current area without sending a title.
				page = 1;
				isClear = true;
				if (Utils.hasNetwork(mContext)) {
					TCShowNotification.startWationDialog(mContext);
				}else{
					TCShowNotification.showToast(mContext, "网络异常，请重试 ");
				}
				upLoadInfo(null);
			}
		});
		
		// Each of the eleven category buttons clears the other selections, sets area 4 and its own
		// strategyType from 1000 to 1010, and reloads page 1; tapping the selected one does
		// nothing. isJingpin is not changed here, so it keeps the value the essential tab set.
		m_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn1.isSelected()) {
					cleanSelected();
					m_btn1.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1000;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn2.isSelected()) {
					cleanSelected();
					m_btn2.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1001;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn3.isSelected()) {
					cleanSelected();
					m_btn3.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1002;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn4.isSelected()) {
					cleanSelected();
					m_btn4.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1003;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn5.isSelected()) {
					cleanSelected();
					m_btn5.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1004;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn6.isSelected()) {
					cleanSelected();
					m_btn6.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1005;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn7.isSelected()) {
					cleanSelected();
					m_btn7.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1006;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn8.isSelected()) {
					cleanSelected();
					m_btn8.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1007;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn9.isSelected()) {
					cleanSelected();
					m_btn9.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1008;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn10.isSelected()) {
					cleanSelected();
					m_btn10.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1009;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		m_btn11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_btn11.isSelected()) {
					cleanSelected();
					m_btn11.setSelected(true);
					areaId = "4";
					page = 1;
					strategyType=1010;
					isClear = true;
					if (Utils.hasNetwork(mContext)) {
						TCShowNotification.startWationDialog(mContext);
						upLoadInfo(null);
					}else{
						TCShowNotification.showToast(mContext, "网络异常，请重试 ");
					}
					StatService.onEvent(mContext, "browseJinghuaType", "android 精华分类",
							1);
				}
			}
		});
		
		// Touches on the category bar, its row and each button set TCMainActivity's static flag to
		// true, the opposite of the list's touch listener; all return false so scrolling and
		// clicks still work.
		m_HScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_scrollLinea.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn4.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn5.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn6.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn7.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn8.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn9.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn10.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});
		m_btn11.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TCMainActivity.isHorizontalScrollView = true;
				return false;
			}
		});

	}
	/**
	 * Clears the selected state of the eleven category buttons before one of them is selected.
	 */
	private  void cleanSelected(){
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
	 * Ends both pull animations and stamps the refresh time as today's formatted date followed by
	 * the current time. Replies and the no-more-pages case call it, so a pull spinner does not
	 * stay on.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(new StringBuilder(""
				+ DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE)).append(
						DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME)).toString());
		Log.i("======", "onLoad");
	}

	/**
	 * Sends the given path, appended to config.TCIP, as a GET with forumAppId under request id
	 * 1017; receive answers that id only by closing the wait dialog.
	 */
	protected void setAttention(String Attention) {
		if (!Utils.hasNetwork(mContext)) {
			TCShowNotification.showToast(mContext, "网络异常，请重试 ");
		}else {
			String url = config.TCIP+Attention;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("forumAppId", forumId);
			if (Utils.hasNetwork(mContext)) {
				TCShowNotification.startWationDialog(mContext);
			}else{
				TCShowNotification.showToast(mContext, "网络异常，请重试 ");
			}
			mHttpTransport.requestByGet(mContext, url, map, 1017,myHandler);
		}
	}

	/**
	 * Builds and sends the list request from the current fields: appKey, forumId, page and areaId
	 * always, and strategyType only in the essential area. A non-null title switches the URL to
	 * the search endpoint and adds title. Example: essential area, category 1003, page 2 sends
	 * page=2, areaId=4, strategyType=1003.
	 */
	protected void upLoadInfo(String title) {
		// While config.isFlow is 0, each request first checks for a mobile connection.
		if (config.isFlow == 0) {
			CheckNetworkState();
		}
		String url = config.TCIP+config.req_postList;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey", config.APPKEY);
		map.put("forumId", forumId);
		map.put("page", String.valueOf(page));
		map.put("areaId", areaId);
		if (isJingpin) {
			map.put("strategyType", String.valueOf(strategyType));
		}
		if (title!=null) {
			url=config.TCIP+config.req_searchPost;
			map.put("title", title);
		}
		// Only one list request is in flight at a time; a call made meanwhile is dropped, but the
		// caller's changes to page, isClear and the other fields remain for the pending reply's
		// handling.
		if (!isLoading) {
			mHttpTransport.requestByGet(mContext, url, map, 1018, myHandler);
			isLoading = true;
		}
	}

	/**
	 * Shows a dialog when the mobile network is connected or connecting. Its negative button
	 * stores ISFLOW 1 in the default preferences and sets config.isFlow to 1; that stops later
	 * checks in upLoadInfo and makes getView show only a small picture marker instead of loading
	 * images. The positive button only closes the dialog.
	 */
	public void CheckNetworkState() {
		ConnectivityManager con = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile radio has no mobile network to ask about.
		if (con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
			return;
		}
		NetworkInfo.State mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState();
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.dialog_3g_title));
			builder.setMessage(R.string.dialog_3g_message);
			builder.setPositiveButton(
					mContext.getString(R.string.cover_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i) {
							dialoginterface.dismiss();
						}
					});
			builder.setNegativeButton(
					mContext.getString(R.string.dialog_3g_sure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i) {
							SharedPreferences shared = PreferenceManager
									.getDefaultSharedPreferences(mContext);
							SharedPreferences.Editor editor = shared.edit();
							editor.putInt("ISFLOW", 1);
							config.isFlow = 1;
							editor.commit();
							dialoginterface.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Prepares fonts, the handler and the empty row lists, then sends the first request for page 1
	 * of the normal area. myHandler and the lists must exist before upLoadInfo, since the request
	 * carries the handler and the reply fills the lists.
	 */
	private void init() {
		typeFace=Typeface.createFromAsset(mContext.getAssets(), "fonts/LTHGBK.TTF");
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
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		myHandler = this.new MyHandler();
		rbt.setImageResource(R.drawable.uti_btn_sousuo);
		tv_title.setVisibility(View.GONE);
		lbt.setVisibility(View.VISIBLE);
		fenxiang.setSelected(true);
		XListViewFooter.hideViewFooter();
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		Intent intent = ((Activity) mContext).getIntent();
		TCAttention forum = (TCAttention) intent.getSerializableExtra("forumList");
		// The forum comes from a serialized TCAttention extra if present, else from a forumId
		// string extra, else from config.FORUMId.
		forumId = forum != null ? forum.getId() : intent.hasExtra("forumId") ? intent.getStringExtra("forumId") : config.FORUMId;
		someList = new ArrayList<TCPostListArea>();
		listUserId = new ArrayList<String>();
		listContent = new ArrayList<String>();
		listLikeCount = new ArrayList<String>();
		listImage = new ArrayList<String>();
		listImages = new ArrayList<String>();
		listCreateTime = new ArrayList<String>();
		listClickCount = new ArrayList<String>();
		listCommentCount = new ArrayList<String>();
		authorId = new ArrayList<String>();
		headImage = new ArrayList<String>();
		nickName = new ArrayList<String>();
		gender = new ArrayList<String>();
		huiyuan = new ArrayList<String>();
		pageIndex=new ArrayList<Integer>();
		mapUser = new HashMap<String, TCUser>();
		listType=new ArrayList<String>();
		listAudio=new ArrayList<String>();
		listPostId=new ArrayList<String>();
		isClear = true;
		titleValue=null;
		areaId = "1";
		page = 1;
		upLoadInfo(null);
		// imm is set after the first request; the listeners that use it run only on later taps.
		imm = (InputMethodManager)et.getContext()  
		.getSystemService(Context.INPUT_METHOD_SERVICE);  

	}

	/**
	 * Redraws the rows so that read markers and changed counts show; it relies on an adapter
	 * already set by a reply.
	 */
	public void onRestartTC() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * After TCPosting reports a submitted post, the list returns to page 1 of the normal area and
	 * drops any search.
	 */
	public void onResumeTC() {
		if (TCPosting.isTijiao) {
			if (Utils.hasNetwork(mContext)) {
				TCShowNotification.startWationDialog(mContext);
			}else{
				TCShowNotification.showToast(mContext, "网络异常，请重试 ");
			}
            titleValue=null;
			areaId = "1";
			page = 1;
			isClear = true;
			upLoadInfo(null);
			TCPosting.isTijiao=false;
		}
		// When TCDetailsActivity reports a like, the new count replaces the tapped row's entry,
		// and both shared values are reset so the update runs only once.
		if (TCDetailsActivity.isZan&&zanNum!=null) {
			System.out.println("zanzanan--------------------");
			listLikeCount.remove(myPosition);
			listLikeCount.add(myPosition, zanNum);
			adapter.notifyDataSetChanged();
			zanNum=null;
			TCDetailsActivity.isZan=false;
		}
		
		
	}

	/**
	 * Runs on the thread that created it in init. Message 1 turns jo into rows; -101 reports that
	 * nothing was found.
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {

				if (isClear) {// 刷新时先清空，加载更多时追加
					someList.clear();
					listUserId.clear();
					listContent.clear();
					listLikeCount.clear();
					listImage.clear();
					listImages.clear();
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
					listPostId.clear();
				}
				if(isXiala){
					isXiala=false;
				}

				try {
					// TCParseJsonToObject builds the page from the reply's data object into a
					// TCPostListArea loaded by class name; a reply without a data object throws
					// JSONException.
					String classstr = "belrevex.community.model.TCPostListArea";
					some = (TCPostListArea) TCParseJsonToObject
							.fromJsonToObject(jo.getJSONObject("data"),
									Class.forName(classstr));
					someList.add(some);
					// The reply's pageCount decides the footer: it shows only when more pages
					// remain, such as page 1 of 3, and stays hidden for page 3 of 3 or a total of
					// 0 or 1.
					pageCount = Integer.parseInt(some.getPageCount());
					zipImagePath = some.getZipImagePath();
					if (page < pageCount && pageCount != 0 && pageCount!=1) {
						XListViewFooter.showViewFooter();
					}else{
						XListViewFooter.hideViewFooter();
					}
					// Search results get no pinned rows; otherwise the latest page's top list sets
					// topCount.
					if (titleValue==null) {
					    topCount =some.getTopList().size();
					}else{
						topCount=0;
					}

					// Pinned rows are added only when the list is rebuilt, so they appear once at
					// the top and not again with each appended page.
					if (isClear) {
						for (int i = 0; i < topCount; i++) {// 置顶的
							String user_id = some.getTopList().get(i)
									.getUserId();
							String content = some.getTopList().get(i)
									.getContent();
							String like_count = some.getTopList().get(i)
									.getLikeCount();
							String zipimage = some.getTopList().get(i)
									.getZipImage();
							String images = some.getTopList().get(i)
									.getImages();
							String createTime = some.getTopList().get(i)
									.getCreateTime();
							String clickCount = some.getTopList().get(i)
									.getClickCount();
							String commentCount = some.getTopList().get(i)
									.getCommentCount();
							String type=some.getTopList().get(i).getType();
							String audio=some.getTopList().get(i).getAudio();
							String postId=some.getTopList().get(i).getId();
							
							listUserId.add(user_id);
							listContent.add(content);
							listLikeCount.add(like_count);
							listImage.add(zipimage);
							listImages.add(images);
							listCreateTime.add(createTime);
							listClickCount.add(clickCount);
							listCommentCount.add(commentCount);
							listType.add(type);
							listAudio.add(audio);
							listPostId.add(postId);
						}
					}
					// Normal posts follow, appended to every parallel list in the same order so
					// the indexes stay aligned.
					for (int i = 0; i < some.getPostList().size(); i++) {
						String user_id = some.getPostList().get(i).getUserId();
						String content = some.getPostList().get(i)
								.getContent();
						String like_count = some.getPostList().get(i)
								.getLikeCount();
						String zipimage = some.getPostList().get(i)
								.getZipImage();
						String images = some.getPostList().get(i).getImages();
						String createTime = some.getPostList().get(i)
								.getCreateTime();
						String clickCount = some.getPostList().get(i)
								.getClickCount();
						String commentCount = some.getPostList().get(i)
								.getCommentCount();
						String type=some.getPostList().get(i).getType();
						String audio=some.getPostList().get(i).getAudio();
						String postId=some.getPostList().get(i).getId();

						listUserId.add(user_id);
						listContent.add(content);
						listLikeCount.add(like_count);
						listImage.add(zipimage);
						listImages.add(images);
						listCreateTime.add(createTime);
						listClickCount.add(clickCount);
						listCommentCount.add(commentCount);
						listType.add(type);
						listAudio.add(audio);
						listPostId.add(postId);

					}
					// Authors are merged into mapUser; getView uses it for names and icons, and to
					// hide rows with no author.
					for (int i = 0; i < some.getAuthorList().size(); i++) {
						mapUser.put(some.getAuthorList().get(i).getId(), some
								.getAuthorList().get(i));
					}
					// Load-more keeps the adapter and only notifies it; every other reply builds a
					// new adapter and sets it on the list.
					if (isShangla) {
						adapter.notifyDataSetChanged();
						isShangla=false;
					}else {
						adapter = new ListViewadapter(mContext);
						lv.setAdapter(adapter);
					}
					// The running row total is recorded after this page's rows are added; the tap
					// handlers use it as the page boundary.
					pageIndex.add(listUserId.size());
					// The tabs are highlighted from areaId once the rows are in place; the tab
					// listeners never set the highlight themselves.
					if (areaId.equals("1")) {
						jingpin.setSelected(false);
						fenxiang.setSelected(true);
					}else if (areaId.equals("4")) {
						jingpin.setSelected(true);
						fenxiang.setSelected(false);
					}
					onLoad();
				} catch (JSONException e) {
					e.printStackTrace();
					// The rows may have been cleared above: the list is told, and the pull stops.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					onLoad();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -101) {
				// Shows the not-found dialog and releases isLoading so that the next request can
				// be sent.
				TCShowNotification.errorDialog(mContext, "没有找到结果");
				isLoading = false;
				onLoad();
			}
		}
	}

	/**
	 * Transport callback. For 1017 it only closes the wait dialog. For 1018, a non-null reply is
	 * stored in jo before message 1 is posted, because the handler parses that field; isLoading is
	 * then cleared so the next request may go out. The wait dialog is closed in both cases.
	 */
	@Override
	public void receive(JSONObject json, int msgID) {
		if (msgID == 1017) {
			TCShowNotification.closeWationDialog();
		}else if (msgID == 1018) {
			if (json != null) {
				jo = json;
				myHandler.sendEmptyMessage(1);
				isLoading = false;
			}
			TCShowNotification.closeWationDialog();
		}
		
	}

	/**
	 * Builds one row per entry in the parallel lists, reading them by position; each call inflates
	 * a fresh view rather than reusing convertView.
	 */
	private class ListViewadapter extends BaseAdapter {
		private Context context;
		ImageLoader imageLoader;
		public ListViewadapter(Context context) {
			this.context = context;
			// The image loader is given the application context and the default avatar drawable.
			imageLoader = new ImageLoader(context.getApplicationContext(), R.drawable.uti_other_touxiang, true);
		}	

		@Override
		public int getCount() {
			// The row count follows listUserId; each reply appends to every parallel list, so they
			// all have this length.
			return listUserId.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows whose author is missing from mapUser become an empty hidden view, so they show
			// nothing.
			TCUser myUser=mapUser.get(listUserId.get(position));
			if (myUser==null) {
				View view=LayoutInflater.from(mContext).inflate(R.layout.xian, null);
				view.setVisibility(View.GONE);
				return view;
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.forum_postlist_item, null);
				convertView.setVisibility(View.VISIBLE);
				ImageView mTouxiang=(ImageView) convertView.findViewById(R.id.forum_postlist_img);
				ImageView mSex=(ImageView) convertView.findViewById(R.id.forum_postlist_sex);
				ImageView mLevel=(ImageView) convertView.findViewById(R.id.forum_postlist_level);
				ImageView mPicture=(ImageView) convertView.findViewById(R.id.forum_postlist_item_tupian);
				EllipsizeText mContent=(EllipsizeText) convertView.findViewById(R.id.forum_postlist_item_content);
				TextView lickCount=(TextView) convertView.findViewById(R.id.forum_postlist_item_lickCount);
				TextView clickCount=(TextView) convertView.findViewById(R.id.forum_postlist_item_clickCount);
				TextView commenCount=(TextView) convertView.findViewById(R.id.forum_postlist_item_commentCount);
				TextView updateTime=(TextView) convertView.findViewById(R.id.forum_postlist_item_updateTime);
				TextView name=(TextView) convertView.findViewById(R.id.forum_postlist_item_name);
				LinearLayout audio=(LinearLayout)convertView.findViewById(R.id.forum_postlist_voice);
				TextView audio_times=(TextView)convertView.findViewById(R.id.forum_postlist_voice_times);
				final ImageView image1=(ImageView) convertView.findViewById(R.id.forum_postlist_photo);
				FrameLayout frame=(FrameLayout)convertView.findViewById(R.id.forum_postlist_frame);
				ImageView item_lickCount_img= (ImageView) convertView.findViewById(R.id.forum_postlist_item_lickCount_img);
				ImageView item_clickCount_img=(ImageView) convertView.findViewById(R.id.forum_postlist_item_clickCount_img);
				ImageView item_commentCount_img=(ImageView) convertView.findViewById(R.id.forum_postlist_item_commentCount_img);
				TextView content_zhiding=(TextView) convertView.findViewById(R.id.forum_postlist_item_content_zhiding);
				TableLayout tablelayout=(TableLayout) convertView.findViewById(R.id.forum_postlist_info_table);
				
				ImageView postlist_info_image1=(ImageView) convertView.findViewById(R.id.forum_postlist_info_photo1);
				ImageView postlist_info_image2=(ImageView) convertView.findViewById(R.id.forum_postlist_info_photo2);
				ImageView postlist_info_image3=(ImageView) convertView.findViewById(R.id.forum_postlist_info_photo3);
				ImageView postlist_info_image4=(ImageView) convertView.findViewById(R.id.forum_postlist_info_photo4);
				
				mContent.setTypeface(typeFace);
				lickCount.setTypeface(typeFace);
				clickCount.setTypeface(typeFace);
				commenCount.setTypeface(typeFace);
				updateTime.setTypeface(typeFace);
				name.setTypeface(typeFace);
				audio_times.setTypeface(typeFace);
				// Sizes scale with screen width: at 1080 px the frame is 180 px square, the avatar
				// 135 px, and the three count icons 54 px wide but as tall as the avatar.
				ViewGroup.LayoutParams param=frame.getLayoutParams();
				param.width=dm.widthPixels*1/6;
				param.height=param.width;
				frame.setLayoutParams(param);
				ViewGroup.LayoutParams param1=mTouxiang.getLayoutParams();
				param1.width=dm.widthPixels*1/8;
				param1.height=param1.width;
				mTouxiang.setLayoutParams(param1);
				ViewGroup.LayoutParams param2=item_lickCount_img.getLayoutParams();
				param2.width=dm.widthPixels*1/20;
				param2.height=param1.width;
				item_lickCount_img.setLayoutParams(param2);
				item_clickCount_img.setLayoutParams(param2);
				item_commentCount_img.setLayoutParams(param2);
				
				// A stored open time for this post id greys the row's text to alpha 100 of 255.
				String postId=listPostId.get(position).trim();
				SharedPreferences readed=mContext.getSharedPreferences("postlist", Context.MODE_PRIVATE);
				long time=readed.getLong(postId, 0);
				if (time!=0) {
					mContent.setTextColor(Color.argb(100, 40, 40, 40));
					lickCount.setTextColor(Color.argb(100, 40, 40, 40));
					clickCount.setTextColor(Color.argb(100, 40, 40, 40));
					commenCount.setTextColor(Color.argb(100, 40, 40, 40));
					updateTime.setTextColor(Color.argb(100, 40, 40, 40));
					name.setTextColor(Color.argb(100, 40, 40, 40));
					audio_times.setTextColor(Color.argb(100, 40, 40, 40));
				}
				
				lickCount.setText(listLikeCount.get(position));
				clickCount.setText(listClickCount.get(position));
				commenCount.setText(listCommentCount.get(position));
				// An audio file name is split on '-', and the third part holds the length before
				// its first dot: a-b-12.amr shows 12'. The content gets two lines when there is
				// audio and three when there is none.
				String audio_url=listAudio.get(position).trim();
				if (audio_url!=null&&!audio_url.equals("")&&!audio_url.equals("null")) {
					audio.setVisibility(View.VISIBLE);
					String audio_time=audio_url.split("-")[2];
					int dot=audio_time.indexOf(".");
					audio_time=audio_time.substring(0, dot);
					audio_times.setText(audio_time+"'");
					mContent.setMaxLines(2);
				}else{
					mContent.setMaxLines(3);
					audio.setVisibility(View.GONE);
				}
				mPicture.setVisibility(View.GONE);
				String images=listImages.get(position).trim();
				List<String> imagesList=new ArrayList<String>();
				// With config.isFlow at 1 no images are loaded; a row that has images just shows
				// the mPicture marker.
				if (config.isFlow == 1) {
					tablelayout.setVisibility(View.GONE);
					image1.setVisibility(View.GONE);
					if (images!=null&&!images.equals("null")&&!images.equals("")) {
						mPicture.setVisibility(View.VISIBLE);
					}
				}else{
					if (images!=null&&!images.equals("null")&&!images.equals("")) {
						tablelayout.setVisibility(View.VISIBLE);
						image1.setVisibility(View.GONE);
						// Splits the comma-separated file names. For a,b,c: at i=0 the comma at 1
						// yields a and start becomes 2, at i=2 the comma at 3 yields b and start
						// becomes 4, and at the last index the remainder yields c.
						int start=0;
						int length=images.length();
						for (int i = 0; i < images.length(); i++) {
							int end=images.indexOf(",", i);
							if (end>start) {
								String x=images.substring(start, end);
								imagesList.add(x);
								start=end+1;
							}
							if (i==images.length()-1) {
								String y=images.substring(start, images.length());
								imagesList.add(y);
							}
						}
						
						// Grid images are square and a third of the screen width. Two to four
						// names fill that many cells and hide the rest, and more than four show
						// only the first four.
						ViewGroup.LayoutParams paramImage=postlist_info_image1.getLayoutParams();
						paramImage.width=dm.widthPixels*1/3;
						paramImage.height=paramImage.width;
						postlist_info_image1.setLayoutParams(paramImage);
						postlist_info_image2.setLayoutParams(paramImage);
						postlist_info_image3.setLayoutParams(paramImage);
						postlist_info_image4.setLayoutParams(paramImage);
						if (imagesList.size()>=4) {
							imageLoader.DisplayImage(zipImagePath+imagesList.get(0), postlist_info_image1);
							imageLoader.DisplayImage(zipImagePath+imagesList.get(1), postlist_info_image2);
							imageLoader.DisplayImage(zipImagePath+imagesList.get(2), postlist_info_image3);
							imageLoader.DisplayImage(zipImagePath+imagesList.get(3), postlist_info_image4);
						}else if (imagesList.size()>=3) {
							imageLoader.DisplayImage(zipImagePath+imagesList.get(0), postlist_info_image1);
							imageLoader.DisplayImage(zipImagePath+imagesList.get(1), postlist_info_image2);
							imageLoader.DisplayImage(zipImagePath+imagesList.get(2), postlist_info_image3);
							postlist_info_image4.setVisibility(View.GONE);
						}else if (imagesList.size()>=2) {
							imageLoader.DisplayImage(zipImagePath+imagesList.get(0), postlist_info_image1);
							imageLoader.DisplayImage(zipImagePath+imagesList.get(1), postlist_info_image2);
							postlist_info_image3.setVisibility(View.GONE);
							postlist_info_image4.setVisibility(View.GONE);
						}else if (imagesList.size()>=1) {
							tablelayout.setVisibility(View.GONE);
							image1.setVisibility(View.VISIBLE);
							imageLoader.DisplayImage(listImage.get(position), image1, null, 1);
						}
						
					}else{
						// Without an image list the row falls back to the single thumbnail, or
						// shows no picture at all.
						if (listImage.get(position) != null && !listImage.get(position).equals("null") && !listImage.get(position).equals("")) {
							image1.setVisibility(View.VISIBLE);
							tablelayout.setVisibility(View.GONE);
							imageLoader.DisplayImage(listImage.get(position), image1, null, 1);
						}else{
							image1.setVisibility(View.GONE);
							tablelayout.setVisibility(View.GONE);
						}
					} 
				}

				// In the normal area, rows below topCount get the top-row badge, posts of type
				// essential get the other badge, and the rest get none. In the essential area
				// every row gets the second badge. Both spans cover characters 0 to 3 of the
				// six-character badge text, leaving the last space plain.
				if (areaId.equals("1")) {
					if (position<topCount){
					    SpannableStringBuilder style=new SpannableStringBuilder(" 置顶  ");   
						style.setSpan(new BackgroundColorSpan(Color.argb(100, 0, 191, 255)),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					    content_zhiding.setText(style);
					    mContent.isTop(true, mContext);
					    mContent.setText(TextUtil.formatContent(
								listContent.get(position), context));
					}else if(listType.get(position).trim().equals("essential")){
						SpannableStringBuilder style=new SpannableStringBuilder(" 攻略  ");   
						style.setSpan(new BackgroundColorSpan(Color.argb(100, 0, 191, 255)),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					    content_zhiding.setText(style);
					    mContent.isTop(true, mContext);
					    mContent.setText(TextUtil.formatContent(
								listContent.get(position), context));
					}else {
					    mContent.isTop(false, mContext);
					    mContent.setText(TextUtil.formatContent(
							listContent.get(position), context));
					}
				}else if (areaId.equals("4")) {//精华
					SpannableStringBuilder style=new SpannableStringBuilder(" 攻略  ");   
					style.setSpan(new BackgroundColorSpan(Color.argb(100, 0, 191, 255)),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				    content_zhiding.setText(style);
				    mContent.isTop(true, mContext);
				    mContent.setText(TextUtil.formatContent(
							listContent.get(position), context));
				}
				
				// Both dates are formatted with the year, and equal strings show only the time.
				// Otherwise the first six characters of each are compared: if they match, the date
				// is shown without the year; if not, those six characters of the post date are
				// shown.
				String nowTime=DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_YEAR);
				String lstTime=DateUtils.formatDateTime(mContext, Long.valueOf(listCreateTime.get(position)), DateUtils.FORMAT_SHOW_YEAR);
				if (nowTime.equals(lstTime)) {
					updateTime.setText(DateUtils.formatDateTime(mContext, Long.valueOf(listCreateTime.get(position)), DateUtils.FORMAT_SHOW_TIME));
				}else{
					String nowTime_year=nowTime.substring(0, 6);
					String lstTime_year=lstTime.substring(0, 6);
				     if (nowTime_year.trim().equals(lstTime_year.trim())) {
						updateTime.setText(DateUtils.formatDateTime(mContext, Long.valueOf(listCreateTime.get(position)), DateUtils.FORMAT_NO_YEAR));
					}else{
						updateTime.setText(lstTime_year);
					}
				}
				if (myUser!=null) {
					name.setText(myUser.getNickname());
					// Gender 1 picks one icon; any other value picks the other.
					if (myUser.getGender().equals("1")) {
						System.out.println("currentUser");
						mSex.setBackgroundResource(R.drawable.uti_other_nv);
					}else{
						mSex.setBackgroundResource(R.drawable.uti_other_nan);
					}
					//游戏vip显示
					if(myUser.getVipUserDTO() != null){
					// The level view is hidden first. Level 0 removes it from the layout and
					// levels 1 to 5 set its background, while a missing VIP record removes it.
					mLevel.setVisibility(View.INVISIBLE);
					System.out.println("viip --->" + TCUserStringUtil.getVipLevel(myUser));
					switch (TCUserStringUtil.getVipLevel(myUser)) {
					case 0:
						mLevel.setVisibility(View.GONE);
						break;
					case 1:
						mLevel.setBackgroundResource(R.drawable.uti_other_vip1);
						break;
					case 2:
						mLevel.setBackgroundResource(R.drawable.uti_other_vip2);
						break;
					case 3:
						mLevel.setBackgroundResource(R.drawable.uti_other_vip3);
						break;
					case 4:
						mLevel.setBackgroundResource(R.drawable.uti_other_vip4);
						break;
					case 5:
						mLevel.setBackgroundResource(R.drawable.uti_other_vip5);
						break;
					}
					}else{
						mLevel.setVisibility(View.GONE);
					}
				}else{
					name.setText("   ");
				}
				
				if (myUser != null) {
					String headImage = myUser.getHeadImage();
					System.out.println("imageUrl====="+headImage);
					if (headImage != null) {
						imageLoader.DisplayImage(headImage, mTouxiang);
					}else {
					     imageLoader.DisplayImage(null, mTouxiang);
					}
				} else {
					imageLoader.DisplayImage(null, mTouxiang);
				}
				

				// Tapping the avatar opens that author's space for a logged-in user, or the login
				// screen otherwise. It maps the adapter position, which needs no shift, through
				// pageIndex and topCount as the row tap does, then looks the author up in that
				// page's author list. If none matches, a toast is shown and nothing opens.
				mTouxiang.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TCLoginStaticUtil.getLoginUser() != null && TCLoginStaticUtil.getSessionId() != null) {
							Intent intent = new Intent(mContext, TCOtherSpaceActivity.class);
							Bundle bundle = new Bundle();
							for (int i = 0; i <= pageIndex.size(); i++) {
								if (position < pageIndex.get(i)) {
									String authorId_str;
									if (someList.get(0).getTopList()!=null) {
										int size=topCount;
										if (position<size) {
											authorId_str=someList.get(0).getTopList().get(position).getUserId();
										}else{
											if (i<1) {
												authorId_str=someList.get(i).getPostList().get(position-size).getUserId();
											}else{
												authorId_str=someList.get(i).getPostList().get(position-pageIndex.get(i-1)).getUserId();
											}
										}
									}else{
										if (i<1) {
											authorId_str=someList.get(i).getPostList().get(position).getUserId();
										}else{
											authorId_str=someList.get(i).getPostList().get(position-pageIndex.get(i-1)).getUserId();
										}

									}
									for (int j = 0; j < someList.get(i).getAuthorList().size(); j++) {
										if (authorId_str.equals(someList.get(i).getAuthorList().get(j).getId())) {
											bundle.putSerializable("otherUser", someList.get(i).getAuthorList().get(j));
											break;// 跳出第二次循环
										}
									}
									break;
								}
							}
							if (bundle.getSerializable("otherUser")==null) {
								TCShowNotification.showToast(mContext, "查无此人");
								return;
							}
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,TCLogin.class);
							mContext.startActivity(intent);
						}

					}
				});
		
			}
			return convertView;
		}

	}

}
