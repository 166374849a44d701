/*
 * Shows a poll whose options are images, laid out three to a list row under a strip of server
 * tabs, with paging, pull-to-refresh and voting. onCreate registers the activity as the
 * HttpTransport listener, looks up views and calls init, which sends the first request. Each
 * request carries a mime code that comes back in receive: 1 for server tabs, 2 for a vote, 3 for
 * the next page, 4 for page one again. receive parses the reply into fields and posts a what code
 * to myHandler, which rebuilds tabs, the options list and the footer. options and optionCount feed
 * VoteAdapter; page, pageCount and isLoading gate paging; the static canVote, count, index and ago
 * are shared with other classes.
 */
package belrevex.community.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCVoteArea;
import belrevex.community.model.TCVoteOptions;
import belrevex.community.model.TCVoteServerArea;
import belrevex.community.model.TCVoteServers;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.publicUtil.config;
import belrevex.community.pulllistview.XListView;
import belrevex.community.pulllistview.XListViewFooter;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the poll's paging state and list; every network reply reaches the UI only through receive
 * and then myHandler.
 */
public class TCVoteImgae extends TCActivity implements HttpTransport.ReceiveDataListener {
	
//	全局变量声明
	private HttpTransport mHttpTransport;
	/**
	 * Horizontal strip wrapping the server tabs; hidden when the poll has no servers.
	 */
	private HorizontalScrollView HScrollView;
	private TextView button;
	private XListView listView;
	/**
	 * Container for the server tab TextViews; every child is assumed to be a TextView when
	 * selection is cleared.
	 */
	private LinearLayout linear;
	private ImageLoader imageLoader;
	private TextView tvtitle;
	private ImageButton refresh;
	
	/**
	 * Set before a list request and cleared when it ends, so that only one list request is in
	 * flight at a time.
	 */
	private boolean isLoading;
	/**
	 * One-based page of options currently loaded; starts at 1 and rises only through onLoadMore.
	 */
	private int page,pageCount;
	
	/**
	 * Screen metrics that every cell, button and label size in VoteAdapter is computed from.
	 */
	private DisplayMetrics dm;
	/**
	 * Id of the selected server tab, sent with each options request; stays null until the servers
	 * reply arrives and becomes "0" when the poll has no servers.
	 */
	private String serverId;
    /**
     * Parsed reply to the first request (mime 1), holding the servers, first page of options,
     * paging and vote state.
     */
    private TCVoteServerArea some_servers;
    /**
     * Prefix joined to each option's image name to form the image URL.
     */
    private String resourceUrl;
    private int optionCount;
    /**
     * All options loaded so far for the selected server, in display order; option i sits in row
     * i/3, cell i%3.
     */
    private ArrayList<TCVoteOptions> options;
    
    /**
     * Latest parsed page reply (mime 3 or 4), read by handler messages 1 and 2.
     */
    private TCVoteArea some;
    
    private String title;
    private String postid;
    /**
     * Vote status from the latest reply; "2" draws every vote button as nstoupiao_2 and blocks
     * ToVote.
     */
    private String status;
    
//    与其他视图共享的投票状态
    protected static String canVote, count;
    /**
     * init resets ago to false; onRestart reloads page one only while it is true. canVote "0"
     * disables voting, and count holds the pending new tally.
     */
    protected static boolean ago;
    /**
     * Absolute option index of the last vote click, where handler message 3 writes the new count.
     */
    protected static int index;
	private Typeface typeFace;
	
	/**
	 * Created only once options exist, by message 0 or message 2, so it stays null until then.
	 */
	private VoteAdapter voteAdapter;
	
	/**
	 * The listener must be set before init sends its request, and the views must be found before
	 * init sets the title font and text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vote_img);
		
//		实例化网络通讯类
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
//		初始化控件
		findViewById();
//		添加监听器
		setListener();
//		初始化变量
		init();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// When ago is set, returning to this screen reloads page one of the current server so vote
		// counts are current.
		if ( ago ) 
		{
			if ( !isLoading ) 
			{
				TCShowNotification.startWationDialog(this);
				if (Utils.hasNetwork(this)) 
				{
//					重新获取投票选项
					page = 1;
					// The reply arrives as mime 4 and replaces the list through handler message 2.
					isLoading = true;
					String url = config.TCIP+config.req_getOptions;
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("postId", postid);
					map.put("serverId", serverId);
					map.put("page", String.valueOf(page));
					// A user id is sent only for a logged-in user with a session; otherwise "0"
					// stands for anonymous.
					if ( TCLoginStaticUtil.getLoginUser()!= null && TCLoginStaticUtil.getSessionId() != null ) {
						map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
					}
					else {
						map.put("userId", "0");
					}
					mHttpTransport.requestByGet(this, url, map, 4, myHandler);
					
					// Clears every tab and re-marks the last selected one, button.
					for (int i=0; i<linear.getChildCount();i++) {
						TextView txt = (TextView) linear.getChildAt(i);
						txt.setSelected(false);
					}
					// A vote without server tabs has no tab to select.
					if ( button != null ) {
						button.setSelected(true);
					}
				}
				else 
				{
					TCShowNotification.showToast(this, "网络异常，请重试 ");
					TCShowNotification.closeWationDialog();
				}
			}
		}
	}

	/**
	 * Created on the activity's thread at construction, so it runs the view updates that receive
	 * only prepares; every message first closes the wait dialog.
	 */
	private Handler myHandler = new Handler() 
	{
		@Override  
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TCShowNotification.closeWationDialog();

			// A -101 message carries an error text in obj, shown as a dialog.
			if ( msg.what == -101 ) 
			{	
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(TCVoteImgae.this,error );
			}
			else if ( msg.what == 0 ) 
			{
				// Message 0 follows the servers reply: one tab per server, then the first page of
				// options and the footer.
				if ( some_servers.getServers().size() !=0 ) 
				{
					int size = some_servers.getServers().size();
					for (int i=0; i<size; i++) 
					{
						// Each tab is inflated from vote_img_server, whose root must be a
						// TextView.
						View view = LayoutInflater.from(TCVoteImgae.this).inflate(R.layout.vote_img_server, null);
						final TextView btn=(TextView) view;
						btn.setText(((TCVoteServers) some_servers.getServers().get(i)).getName());
						linear.addView(btn, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
						// The id is captured per tab so its click listener requests options for
						// that server.
						final String current_serverId = ((TCVoteServers) some_servers.getServers().get(i)).getId();
						
						// The first tab starts selected and sets serverId, so later refresh and
						// load-more requests use it.
						if ( i==0 ) 
						{
							btn.setSelected(true);
							button = btn;
							serverId = current_serverId;
						}
						// Clicking the selected tab does nothing; another tab resets to page one
						// of its server, unless a load is running.
						btn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
//								得到当前点击的button文本信息，进行内容的刷新
								if ( !btn.isSelected() ) 
								{
									// isLoading is checked before the wait dialog opens, so a
									// click during a load leaves no dialog open.
									if (!isLoading) 
									{
										TCShowNotification.startWationDialog(TCVoteImgae.this);
										if (Utils.hasNetwork(TCVoteImgae.this)) 
										{
//											获取该服务器的投票选项
											page = 1;
											isLoading = true;
											serverId = current_serverId;
											String url = config.TCIP+config.req_getOptions;
											HashMap<String, String> map=new HashMap<String, String>();
											map.put("postId", postid);
											map.put("serverId", current_serverId);
											map.put("page", String.valueOf(page));
											if ( TCLoginStaticUtil.getLoginUser()!= null && TCLoginStaticUtil.getSessionId() != null ) {
												map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
											}
											else {
												map.put("userId", "0");
											}
											mHttpTransport.requestByGet(TCVoteImgae.this, url, map, 4, myHandler);
											
											// Selection is cleared on every tab before the clicked
											// one is marked, keeping exactly one selected.
											for (int i=0; i<linear.getChildCount();i++) {
												TextView txt = (TextView) linear.getChildAt(i);
												txt.setSelected(false);
											}
											btn.setSelected(true);
											button  = btn;
										}
										else 
										{
											TCShowNotification.showToast(TCVoteImgae.this, "网络异常，请重试 ");
											TCShowNotification.closeWationDialog();
										}
									}
								}
							}
						});
					}
					
					// Slides the whole tab row in from one parent width to the left back to its
					// place over 1000 ms.
					TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,-1,
							TranslateAnimation.RELATIVE_TO_SELF,0, TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0);  
					anim.setDuration(1000);
					linear.startAnimation(anim);
				}
				else
				{
					// With no servers the strip is hidden and serverId "0" is sent in later
					// requests.
					HScrollView.setVisibility(View.GONE);
					serverId = "0";
				}
				
				// Appends to options without clearing, since this runs once per activity after
				// init's request.
				if ( some_servers.getOptions().size() != 0 ) 
				{
					// optionCount here starts from the first page's option count, and load-more
					// replies add to it.
					optionCount = some_servers.getOptions().size();
					for (int i=0; i<optionCount; i++) 
					{
						options.add((TCVoteOptions) some_servers.getOptions().get(i));
					}
					
//					完成信息添加，开启上拉加载
					listView.setPullLoadEnable(true);
					
					// A fresh adapter reads options and optionCount directly from the activity.
					voteAdapter = new VoteAdapter(TCVoteImgae.this);
					listView.setAdapter(voteAdapter);
				}
				
				// The footer shows only when there are at least two pages and the current page is
				// not the last; for pageCount 3 it shows on pages 1 and 2 and hides on page 3.
				int pCount = Integer.parseInt(some_servers.getPageCount());
				if ( pCount != 0 && pCount != 1 ) 
				{
					if ( page == pCount ) {
						XListViewFooter.hideViewFooter();
					}
					else {
						XListViewFooter.showViewFooter();
					}
				}
				else {
					XListViewFooter.hideViewFooter();
				}
			}
			else if ( msg.what == 1 ) 
			{
				// Message 1 appends the next page's options; optionCount rises with options.size()
				// so getCount stays in step.
				if ( some.getOptions().size() !=0 ) 
				{
					int pageOptionCount = some.getOptions().size();
					optionCount += pageOptionCount;
					for (int i=0; i<pageOptionCount; i++) 
					{
						options.add((TCVoteOptions) some.getOptions().get(i));
					}
					
					voteAdapter.notifyDataSetChanged();
					
					isLoading = false;
			    	onLoad();
				}
				else 
				{
					// A page with no options adds nothing, but the load is over.
					isLoading = false;
					onLoad();
				}
				
				// Same footer rule as message 0, now with the page just loaded; reaching the last
				// page hides it.
				int pCount = Integer.parseInt(some.getPageCount());
				if ( pCount != 0 && pCount != 1 ) 
				{
					if ( page == pCount ) {
						XListViewFooter.hideViewFooter();
					}
					else {
						XListViewFooter.showViewFooter();
					}
				}
				else {
					XListViewFooter.hideViewFooter();
				}
			}
			else if ( msg.what == 2 ) 
			{
//				重置list列表
				options.clear();
				// Message 2 replaces the list with page one, so the count restarts at zero before
				// the new options are added.
				optionCount = 0;
				if ( some.getOptions().size() !=0 ) 
				{
					int pageOptionCount = some.getOptions().size();
					optionCount += pageOptionCount;
					for (int i=0; i<optionCount; i++) 
					{
						options.add((TCVoteOptions) some.getOptions().get(i));
					}
				}
				
				// 首次加载没有选项时适配器尚未创建
				if ( voteAdapter == null ) {
					voteAdapter = new VoteAdapter(TCVoteImgae.this);
					listView.setAdapter(voteAdapter);
				}
				else {
					voteAdapter.notifyDataSetChanged();
				}
				
				isLoading = false;
				onLoad();
				
				int pCount = Integer.parseInt(some.getPageCount());
				if ( pCount != 0 && pCount != 1 ) 
				{
					if ( page == pCount ) {
						XListViewFooter.hideViewFooter();
					}
					else {
						XListViewFooter.showViewFooter();
					}
				}
				else {
					XListViewFooter.hideViewFooter();
				}
			}
			else if ( msg.what == 3 ) 
			{
//				投票后的数据刷新
				options.get(index).setCount(count);
				// After a successful vote, canVote "0" redraws every button as nstoupiao_2 and
				// makes ToVote refuse further votes.
				canVote = "0";
				voteAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Binds the title bar, tab strip and list views; the title text and refresh button are set up
	 * later in init.
	 */
	private void findViewById() 
	{
		tvtitle = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
		
		HScrollView = (HorizontalScrollView) findViewById(R.id.vote_img_horizontal);
		listView = (XListView) findViewById(R.id.vote_img_listview);
		linear = (LinearLayout) findViewById(R.id.vote_img_linear);
	}
	
	/**
	 * Pull-down reloads page one (mime 4) and pull-up fetches the next page (mime 3).
	 */
	private void setListener() 
	{
		listView.setXListViewListener(new XListView.IXListViewListener() 
		{
			// Resets to page one for the selected server; the reply replaces the list through
			// message 2.
			@Override
			public void onRefresh() 
			{
//				加载最新数据
				if (!isLoading) 
				{
					page = 1;
					isLoading = true;
					String url = config.TCIP+config.req_getOptions;
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("postId", postid);
					map.put("page", String.valueOf(page));
					// serverId is null until the servers reply arrives, so "0" is sent then.
					if ( serverId != null ) {
						map.put("serverId", serverId);
					}
					else {
						map.put("serverId", "0");
					}
					if ( TCLoginStaticUtil.getLoginUser()!= null && TCLoginStaticUtil.getSessionId() != null ) {
						map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
					}
					else {
						map.put("userId", "0");
					}
					mHttpTransport.requestByGet(TCVoteImgae.this, url, map, 4, myHandler);
				}
			}

			// Runs only while pages remain: pageCount must exceed 1 and differ from page.
			@Override
			public void onLoadMore() 
			{
//				加载更多数据
				if ( page!=pageCount && pageCount!=1 && pageCount!=0 ) 
				{
					if (!isLoading) 
					{
						// page is raised before the request; receive lowers it again if the page
						// does not arrive, so for page 2 a failed load leaves page at 2.
						page +=1;
						isLoading = true;
						String url = config.TCIP+config.req_getOptions;
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("postId", postid);
						map.put("page", String.valueOf(page));
						if ( serverId != null ) {
							map.put("serverId", serverId);
						}
						else {
							map.put("serverId", "0");
						}
						if ( TCLoginStaticUtil.getLoginUser()!= null && TCLoginStaticUtil.getSessionId() != null ) {
							map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
						}
						else {
							map.put("userId", "0");
						}
						// Mime 3 marks this as an append, so receive posts message 1 instead of 2.
						mHttpTransport.requestByGet(TCVoteImgae.this, url, map, 3, myHandler);
					}
				}
			}
		});
	}
	
	/**
	 * Ends both list animations and stamps the refresh time; each path that clears isLoading calls
	 * it.
	 */
	private void onLoad() 
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		
		// Date and time are formatted separately from the same clock and joined with no separator.
		listView.setRefreshTime(new StringBuilder().append(DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE))
				.append(DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME)).toString());
		Log.i("======", "onLoad" );
	}

	/**
	 * Reads the title and post id from the intent, sets up list state, and sends the servers
	 * request that starts the whole flow.
	 */
	private void init() 
	{
		// The font is loaded once here and applied to the title and to every cell label in
		// getView.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		refresh.setVisibility(View.GONE);
		
		// Cleared at start so onRestart reloads only after ago has been set to true.
		ago = false;
		
		Intent intent = getIntent();
		title = intent.getStringExtra("VOTETITLE");
		postid = intent.getStringExtra("POSTID");
		// Without a VOTETITLE extra the title view keeps its layout text.
		if ( title != null ) {
			tvtitle.setText(title);
		}
		
		options = new ArrayList<TCVoteOptions>();
		isLoading = false;
		page = 1;
		
		// The footer stays hidden until a reply reports more than one page.
		XListViewFooter.hideViewFooter();
		
		// Screen size is read once; VoteAdapter sizes every cell from dm.widthPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imageLoader = new ImageLoader(getApplicationContext(), R.drawable.moren_1, true);
		
		// The dialog opens before the network check; receive or the handler closes it when the
		// reply comes.
		TCShowNotification.startWationDialog(this);
		if (!Utils.hasNetwork(this)) 
		{
			TCShowNotification.showToast(this, "网络异常，请重试 ");
			TCShowNotification.closeWationDialog();
		}
		else 
		{
			try 
			{
//				请求服务器标签
				String url = config.TCIP+config.req_getSevers;
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("postId", postid);
				if ( TCLoginStaticUtil.getLoginUser()!=null && TCLoginStaticUtil.getSessionId()!=null ) {
					map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
				}
				else {
					map.put("userId", "0");
				}
				// Mime 1 routes the reply to the servers branch of receive.
				mHttpTransport.requestByGet(TCVoteImgae.this, url, map, 1, myHandler);
			} 
			catch (Exception e) {}
		}
	}
	
	/**
	 * Opens the pager screen at the absolute option index, passing the loaded options and paging
	 * state so it can continue from the same page.
	 */
	private void gotoViewPager( int index )
	{
		Intent intent = new Intent (TCVoteImgae.this, TCVoteViewpager.class);
		Bundle bundle = new Bundle();
		bundle.putString("TITLE", title);
		bundle.putInt( "CURRENTITEM", index);
		bundle.putString("POSTID", postid);
		bundle.putString("URL", resourceUrl);
		// The options list goes in as Serializable, so TCVoteOptions objects must be serializable.
		bundle.putSerializable("OPTIONS", options);
		bundle.putString("CANVOTE", canVote);
		bundle.putInt("PAGE", page);
		bundle.putInt("PAGECOUNT", pageCount);
		bundle.putString("SERVERID", serverId);
		bundle.putString("STATUS", status);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
//	投票
	private void ToVote( String optionsId )
	{
		// Status "2" or canVote "0" blocks voting entirely, matching the nstoupiao_2 buttons drawn in
		// getView. Without a logged-in user that has a session, the login screen opens instead.
		if ( ( status == null || !status.equals("2") ) && ( canVote == null || !canVote.equals("0") ) ) 
		{
			// A vote needs a logged-in user with a session; otherwise the login screen is opened
			// and nothing is sent.
			if ( TCLoginStaticUtil.getLoginUser() != null && TCLoginStaticUtil.getSessionId() != null )
			{
				TCShowNotification.startWationDialog(this);
				if (!Utils.hasNetwork(this)) 
				{
					TCShowNotification.showToast(this, "网络异常，请重试 ");
					TCShowNotification.closeWationDialog();
				}
				else 
				{
					// Sends one option id; the mime 2 reply posts message 3, which writes count
					// into options at index.
					String url = config.TCIP + config.req_votePost;
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("postId", postid);
					map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
					map.put("optionIds", optionsId );
					mHttpTransport.requestByGet(this, url, map, 2, myHandler);
				}
			} 
			else 
			{
				Intent intent = new Intent (TCVoteImgae.this, TCLogin.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Called with each reply and the mime code given at request time; it only parses and stores
	 * fields, leaving view work to myHandler.
	 */
	@Override
	public void receive(JSONObject data, int mime) {

		// Servers reply: the JSON "data" object is turned into a TCVoteServerArea by reflection
		// from its class name.
		if ( mime == 1 ) {
			
			if ( data != null) {
				String classstr = "belrevex.community.model.TCVoteServerArea";
				try {
					some_servers = (TCVoteServerArea) TCParseJsonToObject.fromJsonToObject(data.getJSONObject("data"), Class.forName(classstr));
					resourceUrl = some_servers.getResourceUrl();
					// canVote is trimmed because ToVote and getView compare it exactly against
					// "0".
					canVote = some_servers.getCanVote().trim();
					
					pageCount = Integer.parseInt(some_servers.getPageCount());
					status = some_servers.getVote().getStatus();
					// Message 0 is posted only after every field it reads is stored; if parsing
					// fails, no message is sent and the list stays empty.
					myHandler.sendEmptyMessage(0);
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			TCShowNotification.closeWationDialog();
		}
		
		else if ( mime == 2 ) {
			
			// Any non-null vote reply counts as success and posts message 3.
			if ( data != null ) {
				myHandler.sendEmptyMessage(3);
			}
			TCShowNotification.closeWationDialog();
		}
		
		else if ( mime == 3) {
			
			// Next-page reply; pageCount is refreshed so onLoadMore knows when to stop.
			if ( data != null) {
				String classstr = "belrevex.community.model.TCVoteArea";
				try {
					some = (TCVoteArea) TCParseJsonToObject.fromJsonToObject(data.getJSONObject("data"), Class.forName(classstr));
					pageCount = Integer.parseInt(some.getPageCount());
					myHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					// Nulling data sends a JSON failure into the reset below; a
					// ClassNotFoundException leaves data set and skips it.
					data = null;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// No page came: the next pull asks for the same page again.
			if ( data == null ) 
			{
				// Undoes the page increment made in onLoadMore.
				page -= 1;
				isLoading = false;
				onLoad();
			}
			TCShowNotification.closeWationDialog();
		}
		
		else if ( mime == 4) {
			
			// Page-one reply, used for refresh, tab changes and onRestart; it refreshes vote state
			// as well as options.
			if ( data != null) {
				String classstr = "belrevex.community.model.TCVoteArea";
				try {
					some = (TCVoteArea) TCParseJsonToObject.fromJsonToObject(data.getJSONObject("data"), Class.forName(classstr));
					// Vote state is re-read so buttons redraw for the new server or after votes
					// made elsewhere.
					canVote = some.getCanVote().trim();
					pageCount = Integer.parseInt(some.getPageCount());
					status = some.getVote().getStatus();
					
					myHandler.sendEmptyMessage(2);
					
				} catch (JSONException e) {
					e.printStackTrace();
					// As in mime 3, only a JSON failure reaches the reset below.
					data = null;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// No options came: the list keeps what it showed, and a later pull loads again.
			if ( data == null ) 
			{
				isLoading = false;
				onLoad();
			}
			TCShowNotification.closeWationDialog();
		}
	}
	
	
	/**
	 * Presents options as rows of three; every method reads the activity's options, optionCount,
	 * status, canVote and dm.
	 */
	private class VoteAdapter extends BaseAdapter
	{
		private Context context;
		LayoutInflater mInflater;
		ImageLoader imageLoader;
		
		public VoteAdapter( Context context ) 
		{
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			// Has its own image loader, separate from the activity's, with moren_1 as the
			// placeholder.
			imageLoader = new ImageLoader(context.getApplicationContext(), R.drawable.moren_1, true);
		}
		
		@Override
		public int getCount() {
			// Each list row holds three options, so the row count is optionCount divided by three,
			// rounded up. For 7 options, 7/3 = 2 with remainder 1, giving 3 rows. optionCount must
			// stay equal to options.size(), or getView indexes past the list.
			return optionCount%3 == 0? optionCount/3: optionCount/3+1;
		}

		/**
		 * getItem and getItemId return nothing useful; rows are built from options by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Row 0 uses a layout with one large cell and two small ones; every other row has three
		 * equal cells.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Each call inflates a fresh row; convertView is not reused.
			View view = null;
			// The row position is fixed here so each click listener computes its option index as
			// p*3 plus the cell.
			final int p = position;
			if ( position == 0 ) 
			{
				view = mInflater.inflate(R.layout.vote_img_item0, null);
				
				ImageView img01  =(ImageView) view.findViewById(R.id.vote_img_item01);
				TextView tv01 = (TextView) view.findViewById(R.id.vote_img_item01_tv);
				ImageButton btn01 = (ImageButton) view.findViewById(R.id.vote_img_item01_btn);
				TextView count01 = (TextView) view.findViewById(R.id.vote_img_item01_count);
				
				ImageView img02 = (ImageView) view.findViewById(R.id.vote_img_item02);
				TextView tv02 = (TextView) view.findViewById(R.id.vote_img_item02_tv);
				ImageButton btn02 = (ImageButton) view.findViewById(R.id.vote_img_item02_btn);
				TextView count02 = (TextView) view.findViewById(R.id.vote_img_item02_count);
				
				ImageView img03 = (ImageView) view.findViewById(R.id.vote_img_item03);
				TextView tv03 = (TextView) view.findViewById(R.id.vote_img_item03_tv);
				ImageButton btn03 = (ImageButton) view.findViewById(R.id.vote_img_item03_btn);
				TextView count03 = (TextView) view.findViewById(R.id.vote_img_item03_count);
				
				FrameLayout frame01 = (FrameLayout) view.findViewById(R.id.vote_frame01);
				FrameLayout frame02 = (FrameLayout) view.findViewById(R.id.vote_frame02);
				FrameLayout frame03 = (FrameLayout) view.findViewById(R.id.vote_frame03);
				
				tv01.setTypeface(typeFace);
				count01.setTypeface(typeFace);
				tv02.setTypeface(typeFace);
				count02.setTypeface(typeFace);
				tv03.setTypeface(typeFace);
				count03.setTypeface(typeFace);
				
				// Buttons are drawn as nstoupiao_2 when the vote is closed (status "2") or already
				// used (canVote "0"), and as nstoupiao_1 otherwise, matching ToVote's checks.
				if ( status != null && status.equals("2") )  {
					btn01.setBackgroundResource(R.drawable.nstoupiao_2);
					btn02.setBackgroundResource(R.drawable.nstoupiao_2);
					btn03.setBackgroundResource(R.drawable.nstoupiao_2);
				}
				else if ( canVote != null && canVote.equals("0") ) {
					btn01.setBackgroundResource(R.drawable.nstoupiao_2);
					btn02.setBackgroundResource(R.drawable.nstoupiao_2);
					btn03.setBackgroundResource(R.drawable.nstoupiao_2);
				}
				else {
					btn01.setBackgroundResource(R.drawable.nstoupiao_1);
					btn02.setBackgroundResource(R.drawable.nstoupiao_1);
					btn03.setBackgroundResource(R.drawable.nstoupiao_1);
				}
				
				// The large cell is two thirds of the screen wide and 3:2 tall; at 1080 px wide
				// that gives 720 by 1080, and the small cells below get 360 by 540.
				ViewGroup.LayoutParams ps = frame01.getLayoutParams();
				ps.width = dm.widthPixels*2/3;
				ps.height = ps.width*3/2;
				frame01.setLayoutParams(ps);
									
				ViewGroup.LayoutParams ps2 = frame02.getLayoutParams();
				ps2.width = dm.widthPixels*1/3;
				ps2.height = ps2.width*3/2;
				frame02.setLayoutParams(ps2);
				frame03.setLayoutParams(ps2);
				
				// Buttons and name labels are a sixth of the width at a 19:46 aspect; at 1080 px
				// that is 180 by 74 after integer division.
				ViewGroup.LayoutParams ps3 = btn02.getLayoutParams();
				ps3.width = dm.widthPixels*1/6;
				ps3.height = ps3.width*19/46;
				btn02.setLayoutParams(ps3);
				btn03.setLayoutParams(ps3);
				
				// Count labels are two thirds of the button width with the same height, 120 by 74
				// at 1080 px.
				ViewGroup.LayoutParams ps5 = count02.getLayoutParams();
				ps5.width = ps3.width*2/3;
				ps5.height = ps3.height;
				count02.setLayoutParams(ps5);
				count03.setLayoutParams(ps5);
				
				ViewGroup.LayoutParams ps4 = tv02.getLayoutParams();
				ps4.width = dm.widthPixels*1/6;
				ps4.height = ps4.width*19/46;
				tv02.setLayoutParams(ps4);
				tv03.setLayoutParams(ps4);
				
				// One progress bar is shared by all three cells of the row.
				ProgressBar progressBar = new ProgressBar(TCVoteImgae.this);
				
				// The last row may be only partly filled. Cells past optionCount are made INVISIBLE
				// rather than GONE, so they still take their space and the filled cells keep their
				// place.
				if ( position*3+0 < optionCount ) 
				{
					frame01.setVisibility(View.VISIBLE);
					tv01.setText(options.get(position*3+0).getName());
					count01.setText(options.get(position*3+0).getCount());
					
					// The last argument is the cell's pixel area; the large cell passes its own
					// area and the small cells the smaller one.
					imageLoader.DisplayImage(resourceUrl+options.get(position*3+0).getImage(), 
							img01, progressBar, ps.width*ps.height);
				}
				else {
					frame01.setVisibility(View.INVISIBLE);
				}
					
				if ( position*3+1 < optionCount ) 
				{
					frame02.setVisibility(View.VISIBLE);
					tv02.setText(options.get(position*3+1).getName());
					count02.setText(options.get(position*3+1).getCount());
					
					imageLoader.DisplayImage(resourceUrl+options.get(position*3+1).getImage(), 
							img02, progressBar, ps2.width*ps2.height);
				}
				else {
					frame02.setVisibility(View.INVISIBLE);
				}
					
				if ( position*3+2 < optionCount ) 
				{
					frame03.setVisibility(View.VISIBLE);
					tv03.setText(options.get(position*3+2).getName());
					count03.setText(options.get(position*3+2).getCount());
					
					imageLoader.DisplayImage(resourceUrl+options.get(position*3+2).getImage(), 
							img03, progressBar, ps2.width*ps2.height);
				}
				else {
					frame03.setVisibility(View.INVISIBLE);
				}

				// Tapping an image opens the pager at that option's absolute index.
				img01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						gotoViewPager( p*3+0 );
					}
				});
				
				img02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						gotoViewPager( p*3+1 );
					}
				});
				
				img03.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						gotoViewPager( p*3+2 );
					}
				});
				
				// The click stores the target index and the current count plus one in the statics,
				// so message 3 can show the new count without asking the server.
				btn01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						index = p*3+0;
						int COUNT = Integer.parseInt(options.get(p*3+0).getCount())+1;
						count = String.valueOf(COUNT);
						ToVote( options.get(p*3+0).getId() );
					}
				});
				
				btn02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						index = p*3 + 1;
						int COUNT = Integer.parseInt(options.get(p*3+1).getCount())+1;
						count = String.valueOf(COUNT);
						ToVote( options.get(p*3+1).getId() );
					}
				});
				
				btn03.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						index = p*3 + 2;
						int COUNT = Integer.parseInt(options.get(p*3+2).getCount())+1;
						count = String.valueOf(COUNT);
						ToVote( options.get(p*3+2).getId() );
					}
				});
			}
			else {
				// Rows after the first share one size for all three cells.
				view = mInflater.inflate(R.layout.vote_img_item1, null);
				
				ImageView img11  =(ImageView) view.findViewById(R.id.vote_img_item11);
				TextView tv11 = (TextView) view.findViewById(R.id.vote_img_item11_tv);
				ImageButton btn11 = (ImageButton) view.findViewById(R.id.vote_img_item11_btn);
				TextView count11 = (TextView) view.findViewById(R.id.vote_img_item11_count);
				
				ImageView img12 = (ImageView) view.findViewById(R.id.vote_img_item12);
				TextView tv12 = (TextView) view.findViewById(R.id.vote_img_item12_tv);
				ImageButton btn12 = (ImageButton) view.findViewById(R.id.vote_img_item12_btn);
				TextView count12 = (TextView) view.findViewById(R.id.vote_img_item12_count);
				
				ImageView img13 = (ImageView) view.findViewById(R.id.vote_img_item13);
				TextView tv13 = (TextView) view.findViewById(R.id.vote_img_item13_tv);
				ImageButton btn13 = (ImageButton) view.findViewById(R.id.vote_img_item13_btn);
				TextView count13 = (TextView) view.findViewById(R.id.vote_img_item13_count);
				
				FrameLayout frame11 = (FrameLayout) view.findViewById(R.id.vote_frame11);
				FrameLayout frame12 = (FrameLayout) view.findViewById(R.id.vote_frame12);
				FrameLayout frame13 = (FrameLayout) view.findViewById(R.id.vote_frame13);
				
				tv11.setTypeface(typeFace);
				count11.setTypeface(typeFace);
				tv12.setTypeface(typeFace);
				count12.setTypeface(typeFace);
				tv13.setTypeface(typeFace);
				count13.setTypeface(typeFace);
				
				if ( status != null && status.equals("2") )  {
					btn11.setBackgroundResource(R.drawable.nstoupiao_2);
					btn12.setBackgroundResource(R.drawable.nstoupiao_2);
					btn13.setBackgroundResource(R.drawable.nstoupiao_2);
				}
				else if ( canVote != null && canVote.equals("0") ) {
					btn11.setBackgroundResource(R.drawable.nstoupiao_2);
					btn12.setBackgroundResource(R.drawable.nstoupiao_2);
					btn13.setBackgroundResource(R.drawable.nstoupiao_2);
				}
				else {
					btn11.setBackgroundResource(R.drawable.nstoupiao_1);
					btn12.setBackgroundResource(R.drawable.nstoupiao_1);
					btn13.setBackgroundResource(R.drawable.nstoupiao_1);
				}
				
				// Each cell is a third of the screen wide and 3:2 tall, 360 by 540 at 1080 px.
				ViewGroup.LayoutParams ps = frame11.getLayoutParams();
				ps.width = dm.widthPixels*1/3;
				ps.height = ps.width*3/2;
				frame11.setLayoutParams(ps);
				frame12.setLayoutParams(ps);
				frame13.setLayoutParams(ps);
				
				ViewGroup.LayoutParams ps3 = btn11.getLayoutParams();
				ps3.width = dm.widthPixels*1/6;
				ps3.height = ps3.width*19/46;
				btn11.setLayoutParams(ps3);
				btn12.setLayoutParams(ps3);
				btn13.setLayoutParams(ps3);
				
				ViewGroup.LayoutParams ps5 = count11.getLayoutParams();
				ps5.width = ps3.width*2/3;
				ps5.height = ps3.height;
				count11.setLayoutParams(ps5);
				count12.setLayoutParams(ps5);
				count13.setLayoutParams(ps5);
				
				ViewGroup.LayoutParams ps4 = tv11.getLayoutParams();
				ps4.width = dm.widthPixels*1/6;
				ps4.height = ps4.width*19/46;
				tv11.setLayoutParams(ps4);
				tv12.setLayoutParams(ps4);
				tv13.setLayoutParams(ps4);
				
				// As in row 0, cells past optionCount become INVISIBLE so the filled cells keep
				// their place.
				ProgressBar progressBar = new ProgressBar(TCVoteImgae.this);
				
				if ( position*3+0 < optionCount ) 
				{
					frame11.setVisibility(View.VISIBLE);
					tv11.setText(options.get(position*3+0).getName());
					count11.setText(options.get(position*3+0).getCount());
					
					imageLoader.DisplayImage(resourceUrl+options.get(position*3+0).getImage(), 
							img11, progressBar, ps.width*ps.height);
				}
				else {
					frame11.setVisibility(View.INVISIBLE);
				}
					
				if ( position*3+1 < optionCount ) 
				{
					frame12.setVisibility(View.VISIBLE);
					tv12.setText(options.get(position*3+1).getName());
					count12.setText(options.get(position*3+1).getCount());
					
					imageLoader.DisplayImage(resourceUrl+options.get(position*3+1).getImage(), 
							img12, progressBar, ps.width*ps.height);
				}
				else {
					frame12.setVisibility(View.INVISIBLE);
				}
					
				if ( position*3+2 < optionCount ) 
				{
					frame13.setVisibility(View.VISIBLE);
					tv13.setText(options.get(position*3+2).getName());
					count13.setText(options.get(position*3+2).getCount());
					
					imageLoader.DisplayImage(resourceUrl+options.get(position*3+2).getImage(), 
							img13, progressBar, ps.width*ps.height);
				}
				else {
					frame13.setVisibility(View.INVISIBLE);
				}

				img11.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						gotoViewPager( p*3+0 );
					}
				});
				
				btn11.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						index = p*3+0;
						int COUNT = Integer.parseInt(options.get(p*3+0).getCount())+1;
						count = String.valueOf(COUNT);
						ToVote( options.get(p*3+0).getId() );
					}
				});
				
				img12.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						gotoViewPager( p*3+1 );
					}
				});
				
				btn12.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						index = p*3 + 1;
						int COUNT = Integer.parseInt(options.get(p*3+1).getCount())+1;
						count = String.valueOf(COUNT);
						ToVote( options.get(p*3+1).getId() );
					}
				});
				
				img13.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						gotoViewPager( p*3+2 );
					}
				});
				
				btn13.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						index = p*3 + 2;
						int COUNT = Integer.parseInt(options.get(p*3+2).getCount())+1;
						count = String.valueOf(COUNT);
						ToVote( options.get(p*3+2).getId() );
					}
				});
			}
			
			return view;
		}
		
	}
	
	/**
	 * Asks for a garbage collection after teardown; the VM may ignore the request.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
}
