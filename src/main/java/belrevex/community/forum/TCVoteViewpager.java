/*
 * Shows vote options one per page in a swipeable pager, with the selected option's name and vote
 * count in the header and a vote button below. The first batch of options and the paging state
 * come from the launching intent. When the pager builds the last loaded item and more pages
 * remain, a GET with request code 2 fetches the next page. receive appends that page to the shared
 * option list, and handler message 1 refreshes the adapter. Voting sends request code 1, and
 * handler message 0 then raises the shown count and marks voting as used.
 */
package belrevex.community.forum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCVoteArea;
import belrevex.community.model.TCVoteOptions;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.HackyViewPager;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TCVoteViewpager extends FragmentActivity implements HttpTransport.ReceiveDataListener{
	/**
	 * Bundle key under which the current pager position is saved and then read back in init on
	 * re-creation.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private HttpTransport mHttpTransport;
	private TextView tvtitle,name,count;
	private ImageButton refresh,voteButton;
	private ImageView lbt;
	private HackyViewPager viewPager;
	private ImagePagerAdapter mAdapter;
	/**
	 * Fragments keyed by pager position, filled in getItem so that a position already built reuses
	 * its fragment instead of making a new one.
	 */
	private HashMap<Integer,TCVoteFragment> fragmentCache;
	private String postId,serverId,resourceUrl,canVote,status;
	/**
	 * Option list shared by reference with the adapter, so options appended in receive raise the
	 * adapter's getCount without copying.
	 */
	private ArrayList<TCVoteOptions> some;
	private Typeface typeFace;
	/**
	 * Guards the page request in getItem so that only one next-page load is pending at a time.
	 */
	private boolean isLoading;
	private Handler myHandler;
	/**
	 * current_index tracks the shown position so handler message 0 can update the right option
	 * after a vote response.
	 */
	private int page,pageCount,current_index;
	private RelativeLayout rela;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_viewpager);
		// The transport is created once and this activity registers as its listener, so both
		// request codes end up in receive.
		if(mHttpTransport == null){
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		// Views must be looked up before setListener and init, because both use these fields right
		// away.
		findViewById();
		setListener();
		init(savedInstanceState);
	}
	private void findViewById(){
		tvtitle = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
		viewPager = (HackyViewPager) findViewById(R.id.vote_viewpager);
		name = (TextView) findViewById(R.id.vote_viewpager_item11_tv);
		voteButton = (ImageButton) findViewById(R.id.vote_viewpager_item11_btn);
		count = (TextView) findViewById(R.id.vote_viewpager_item11_count);
		lbt = (ImageView) findViewById(R.id.tc_title_imgleft1);
		rela = (RelativeLayout) findViewById(R.id.vote_viewpager_rela);
	}

	private void setListener() {
		lbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(final int position) {
				// Kept for MyHandler, which raises the count of this option when the vote response
				// arrives.
				current_index = position;
				tvtitle.setText(some.get(position).getName());
				name.setText(some.get(position).getName());
				count.setText(some.get(position).getCount());
				// Status "2" or canVote "0" shows the ftoupiao_2 drawable; any other value,
				// including null, shows ftoupiao_1.
				if(status!=null && status.equals("2")){
					voteButton.setBackgroundResource(R.drawable.ftoupiao_2);
				}else if(canVote!=null && canVote.equals("0")){
					voteButton.setBackgroundResource(R.drawable.ftoupiao_2);
				}else{
					voteButton.setBackgroundResource(R.drawable.ftoupiao_1);
				}
				// Each page change replaces the button's listener, so a tap always votes for the
				// page selected last.
				voteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TCVoteImgae.index = position;
						// The count is a numeric string raised by one, e.g. "4" gives "5", and
						// stored in TCVoteImgae before the request goes out.
						int COUNT = Integer.parseInt(some.get(position).getCount())+1;
						TCVoteImgae.count = String.valueOf(COUNT);
						// The option id string is parsed and sent as the vote target; a
						// non-numeric id throws here.
						ToVote(Integer.parseInt(some.get(position).getId()));
					}
				});
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				System.gc();
			}
		});
	}

	/**
	 * Reads all paging and voting state from the intent extras, then attaches the adapter before
	 * moving to the start position.
	 */
	private void init(Bundle savedInstanceState) {
		typeFace = Typeface.createFromAsset(getAssets(),"fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		name.setTypeface(typeFace);
		count.setTypeface(typeFace);
		refresh.setVisibility(View.GONE);
		rela.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bundle.getString("TITLE");
		int currentitem = bundle.getInt("CURRENTITEM");
		postId = bundle.getString("POSTID");
		serverId = bundle.getString("SERVERID");
		resourceUrl = bundle.getString("URL");
		canVote = bundle.getString("CANVOTE");
		// OPTIONS must be a serialized ArrayList of TCVoteOptions; it becomes the list that later
		// pages are appended to.
		some = (ArrayList<TCVoteOptions>) bundle.getSerializable("OPTIONS");
		page = bundle.getInt("PAGE");
		pageCount = bundle.getInt("PAGECOUNT");
		status = bundle.getString("STATUS");
		isLoading = false;
		lbt.setImageResource(R.drawable.uti_btn_fanhui);
		myHandler = new MyHandler();
		fragmentCache = new HashMap<Integer, TCVoteFragment>();
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), some);
		viewPager.setAdapter(mAdapter);
		
		// A saved position from an earlier instance takes precedence over the CURRENTITEM extra.
		if (savedInstanceState != null) {
			currentitem = savedInstanceState.getInt(STATE_POSITION);
		}
		
		viewPager.setCurrentItem(currentitem);
		current_index = currentitem;
		// onPageSelected is not fired for the first page, so set it up here
		if(currentitem==0){
			tvtitle.setText(some.get(0).getName());
			name.setText(some.get(0).getName());
			count.setText(some.get(0).getCount());
			// Same drawable choice and vote handler as in onPageSelected, fixed to option 0.
			if(status!=null && status.equals("2")){
				voteButton.setBackgroundResource(R.drawable.ftoupiao_2);
			}else if(canVote!=null && canVote.equals("0")){
				voteButton.setBackgroundResource(R.drawable.ftoupiao_2);
			}else{
				voteButton.setBackgroundResource(R.drawable.ftoupiao_1);
			}
			voteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TCVoteImgae.index = 0;
					int COUNT = Integer.parseInt(some.get(0).getCount())+1;
					TCVoteImgae.count = String.valueOf(COUNT);
					ToVote(Integer.parseInt(some.get(0).getId()));
				}
			});
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the pager's live position so that init can restore it when the activity is
		// re-created.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}
	@SuppressLint("NewApi")
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<TCVoteOptions>  options;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<TCVoteOptions> options) {
			super(fm);
			this.options = options;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager instead of a crash.
			return options == null ? 0 : options.size();
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// reaching the last item loads the next page of options
			if(page!=pageCount){
				if(position==options.size()-1){
					// isLoading blocks a second page request while one is pending; message 1
					// clears it after the new options are appended, receive after a failure. page is
					// raised before sending, so if page 1 of 3 is showing, the request asks for
					// page 2.
					if(!isLoading){
						page = page + 1;
						isLoading = true;
						String url = config.TCIP + config.req_getOptions;
						HashMap<String, String> map = new HashMap<String, String >();
						map.put("postId", postId);
						map.put("page", String.valueOf(page));
						// Missing ids are sent as "0": serverId when null, userId when no user or
						// session is held.
						if(serverId!=null){
							map.put("serverId", serverId);
						}else{
							map.put("serverId", "0");
						}
						if(TCLoginStaticUtil.getLoginUser() !=null && TCLoginStaticUtil.getSessionId()!=null){
							map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
						}else{
							map.put("userId", "0");
						}
						// Request code 2 routes the reply to the option-page branch of receive.
						mHttpTransport.requestByGet(TCVoteViewpager.this, url, map, 2,myHandler);
					}
				}
			}
			// A cached fragment for this position is returned as is; otherwise a fragment is built
			// from resourceUrl plus the option's image path.
			if(fragmentCache.get(position)!= null)
			{
				fragment = fragmentCache.get(position);
			}else{
				String url = resourceUrl+some.get(position).getImage();
				fragment = new TCVoteFragment(url,TCVoteViewpager.this);
				fragmentCache.put(position, (TCVoteFragment) fragment);
			}
			
			return fragment;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("position Destory"+position);
			((TCVoteFragment)object).onDestroyView();
			fragmentCache.get(position).onDestroyView();
			super.destroyItem(container, position, object);
		}
	}
	/**
	 * index is an option id, not a pager position. Without a logged-in user and session, the login
	 * screen opens instead of sending a request.
	 */
	private void ToVote(int index) {
		if(TCLoginStaticUtil.getLoginUser() !=null && TCLoginStaticUtil.getSessionId()!=null){
			// The wait dialog opens before the network check, so the offline branch must close it
			// again.
			TCShowNotification.startWationDialog(TCVoteViewpager.this);
			if(Utils.hasNetwork(TCVoteViewpager.this)){
				String url = config.TCIP + config.req_votePost;
				HashMap<String, String> map = new HashMap<String, String >();
				map.put("postId", postId);
				map.put("userId", TCLoginStaticUtil.getLoginUser().getUser().getId());
				map.put("optionIds", String.valueOf(index));
				// Request code 1 routes the reply to the vote branch of receive.
				mHttpTransport.requestByGet(this, url, map, 1,myHandler);
			}else{
				TCShowNotification.showToast(TCVoteViewpager.this, "网络异常，请重试 ");
				TCShowNotification.closeWationDialog();
			}
		}else{
			Intent intent = new Intent(TCVoteViewpager.this,TCLogin.class);
			startActivity(intent);
		}
	}
	@Override
	public void receive(JSONObject json, int mime) {
		if(mime==1){
			if(json!=null){
				TCShowNotification.closeWationDialog();
				myHandler.sendEmptyMessage(0);
			}
		}else if(mime==2){
			if(json!=null){
				try {
					String classstr = "belrevex.community.model.TCVoteArea";
					TCVoteArea someItem = (TCVoteArea) TCParseJsonToObject
							.fromJsonToObject(json.getJSONObject("data"),Class.forName(classstr));
					// pageCount is replaced by the server's value, so the stop check in getItem
					// uses the latest total.
					pageCount = Integer.parseInt(someItem.getPageCount());
					int size = someItem.getOptions().size();
					// New options go to the end of the list, so existing positions and their
					// cached fragments keep their indexes.
					for(int i=0;i<size;i++){
						some.add(someItem.getOptions().get(i));
					}
					myHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					json = null;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// No page came: the next request asks for the same page again.
			if(json==null){
				page = page - 1;
				isLoading = false;
			}
		}
	}
	
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message -101 carries an error text in obj, which is shown in a dialog.
			if(msg.what == -101){
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(TCVoteViewpager.this, error);
			}else if(msg.what==0){
				// After a vote, canVote becomes "0" both here and in TCVoteImgae, so later page
				// selections show ftoupiao_2.
				TCVoteImgae.canVote = "0";
				TCVoteImgae.ago = true;
				canVote = "0";
				voteButton.setBackgroundResource(R.drawable.ftoupiao_2);
				// Raises the stored count of the option at current_index, e.g. "7" becomes "8",
				// and shows the new value.
				int count_i = Integer.parseInt(some.get(current_index).getCount());
				count_i = count_i + 1;
				String count_s = String.valueOf(count_i);
				some.get(current_index).setCount(count_s);
				count.setText(some.get(current_index).getCount());
				TCShowNotification.showToast(TCVoteViewpager.this, "投票成功");
			}else if(msg.what==1){
				// Clearing the flag after appending lets the next last-item build request the
				// following page.
				isLoading = false;
				mAdapter.notifyDataSetChanged();
			}
			TCShowNotification.closeWationDialog();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
