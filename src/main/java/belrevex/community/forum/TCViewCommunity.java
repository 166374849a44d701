/*
 * Builds a forum community page and fills two grids from the same forum-topic request, first with
 * type "1" and then with type "0". onCreate wires the views and listeners, then posts
 * updateAttention. Its background thread parses the reply into the shared json field and messages
 * myHandler. On what 1 the handler fills the first grid and only then starts loadFourmsTopic,
 * whose message 2 fills the second grid. Grid taps read the parsed areas some and someOther by
 * position and open TCMainActivity, and the title button and onResumeTC rerun the whole chain.
 */
package belrevex.community.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.MyGridView;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCMainActivity;
import com.belrevex.divinecomedysns.TCViewController;

import belrevex.community.adapter.GridViewAdapter;
import belrevex.community.adapter.GridViewAdapter1;
import belrevex.community.model.TCAttention;
import belrevex.community.model.TCAttentionArea;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TCViewController page whose data arrives on worker threads and is applied to views only inside
 * myHandler.
 */
public class TCViewCommunity extends TCViewController {

	/**
	 * Backs gd, the grid built from the type "0" reply; adapter1 backs gd1 with the type "1"
	 * reply.
	 */
	private GridViewAdapter adapter;
	private GridViewAdapter1 adapter1;

	private GridView gd, gd1;
	/**
	 * Found inside the separately inflated view2 and view3 rather than the page layout; their taps
	 * index into some at offsets 6 and 12.
	 */
	private MyGridView gd2, gd3;

	TCViewCommunity instance;
	/**
	 * Last parsed reply, written by whichever request thread ran last and read by myHandler when
	 * it handles the success message.
	 */
	JSONObject json;
	/**
	 * Parsed "data" of the type "1" reply; gd1, gd2 and gd3 taps look forums up in its list, so
	 * they depend on the handler having filled it.
	 */
	private TCAttentionArea some;
	private TCAttentionArea someOther;

	private List<String> listId1;
	private List<String> listId2;
	private List<String> listId3;

	/**
	 * Parallel lists: index j of the name, count and URL lists all describe forum j of the forum
	 * list, and the adapter receives them in that order.
	 */
	private ArrayList<String> listName1;
	private ArrayList<String> listCount1;
	private ArrayList<String> listUrl1;

	private List<String> otherlistId;

	private ArrayList<String> otherlistName;
	private ArrayList<String> otherlistCount;
	private ArrayList<String> otherlistUrl;

	private HttpTransport mHttpTransport;

	private TextView tvtitle;
	private TextView myLike;
	private TextView others;

	private View view1, view2, view3;

	private ImageButton rbt;

	private ArrayList<View> viewList; 
	private Typeface typeFace;

	/**
	 * Created with no explicit Looper, so it runs messages on the thread that constructs this
	 * page; the view updates below depend on that.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 and 2 come from the two request threads after a success code; -101 covers a
			// failed, unparsable or refused reply.
			switch (msg.what) {
			case 1:
				if (json != null) {
					JSONObject jo = json;
					try {
						String classstr = "belrevex.community.model.TCAttentionArea";
						// The class is resolved by name at run time, so a ClassNotFoundException
						// is caught alongside JSON errors and leaves the grid unchanged.
						some = (TCAttentionArea) TCParseJsonToObject.fromJsonToObject(
								jo.getJSONObject("data"),
								Class.forName(classstr));
						String resourceUrl = some.getResourceUrl();
						if(viewList!=null){
							viewList.clear();
							viewList.add(view1);
						}
						// Every list is cleared before refilling, so a repeated refresh replaces
						// the entries instead of appending duplicates.
						if (listId1 != null) {
							listId1.clear();
						}
						listName1.clear();
						listCount1.clear();
						listUrl1.clear();
						for (int j = 0; j < some.getForumList().size(); j++) {
							String id = ((TCAttention) some.getForumList().get(j)).getId();
							String name = ((TCAttention) some.getForumList().get(j)).getName();
							String attentionCount = ((TCAttention) some.getForumList()
									.get(j)).getAttentionCount();
							String imageUrl = ((TCAttention) some.getForumList().get(j))
									.getImageUrl();
							
							listId1.add(id);
							listName1.add(name);
							listCount1.add(attentionCount);
							// The image URL is the area's resourceUrl prefix joined to each
							// forum's relative path, e.g. "R/" + "x.png" gives "R/x.png".
							listUrl1.add(resourceUrl + imageUrl);
						}
						adapter1 = new GridViewAdapter1(mContext, listName1,
								listCount1, listUrl1, typeFace);
						gd1.setAdapter(adapter1);
						// The second request starts only after the first grid is filled, so it
						// reuses the HttpTransport that updateAttention created.
						loadFourmsTopic();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Runs whether or not json parsed, so the wait dialog closes even when the grid is
				// not updated.
				TCShowNotification.closeWationDialog();
				break;
			case 2:
				if (json != null) {
					JSONObject jo = json;
					try {
						String classstr = "belrevex.community.model.TCAttentionArea";
						someOther = (TCAttentionArea) TCParseJsonToObject.fromJsonToObject(
								jo.getJSONObject("data"),
								Class.forName(classstr));
						String resourceUrl = someOther.getResourceUrl();
						// Same refill as case 1 but for someOther and gd; it does not start
						// another request, so the chain ends here.
						otherlistId.clear();
						otherlistName.clear();
						otherlistCount.clear();
						otherlistUrl.clear();
						for (int j = 0; j < someOther.getForumList().size(); j++) {
							String id = ((TCAttention) someOther.getForumList()
									.get(j)).getId();
							String name = ((TCAttention) someOther.getForumList()
									.get(j)).getName();
							String attentionCount = ((TCAttention) someOther.getForumList()
									.get(j)).getAttentionCount();
							String imageUrl = ((TCAttention) someOther.getForumList()
									.get(j)).getImageUrl();
							
							otherlistId.add(id);
							otherlistName.add(name);
							otherlistCount.add(attentionCount);
							otherlistUrl.add(resourceUrl + imageUrl);
						}
						adapter = new GridViewAdapter(mContext,
								otherlistName, otherlistCount, otherlistUrl,typeFace);
						gd.setAdapter(adapter);
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				TCShowNotification.closeWationDialog();
				break;
			case -101:
				// A refused or failed request: the grids keep what they showed.
				TCShowNotification.closeWationDialog();
				break;
			}
		}
	};

	public TCViewCommunity(Context context) {
		super(context);
	}
	
	/**
	 * Reloads only when TCPostListActivity has set isClikXihuan to 1, then resets it to 0 so one
	 * flag triggers one refresh.
	 */
	public void onResumeTC() {
		System.out.println("TCPostListActivity.isClikXihuan=="+TCPostListActivity.isClikXihuan);
		if(TCPostListActivity.isClikXihuan==1){
			System.out.println("return to refresh");
			updateAttention();
			TCPostListActivity.isClikXihuan=0;
		}
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.forum__community);
		System.out.println("onCreate------------");
		instance = this;

		// Without a network only a toast appears and no dialog opens, yet the request below still
		// runs and its result closes the dialog anyway.
		if (Utils.hasNetwork(mContext)) {
			TCShowNotification.startWationDialog(mContext);
		} else {
			TCShowNotification.showToast(mContext, "网络异常，请重试 ");
		}

		// Order matters: views must be inflated before findViewById reads gd2 and gd3 from view2
		// and view3, and init must create the lists and typeface before any handler message uses
		// them.
		findLayout();
		findViewById();
		setListener();
		Handler handler = new Handler();
		init();
		// The request thread answers through myHandler, which is set once the page is built.
		handler.post(new Runnable() {
			public void run() {
				updateAttention();
			}
		});
	}

	private void findLayout() {
		LayoutInflater lf = LayoutInflater.from(mContext);
		view1 = lf.inflate(R.layout.forum_gridview1, null);
		view2 = lf.inflate(R.layout.forum_gridview2, null);
		view3 = lf.inflate(R.layout.forum_gridview3, null);
	}

	// 绑定
	private void findViewById() {
		tvtitle = (TextView) findViewById(R.id.tc_title);
		myLike = (TextView) findViewById(R.id.mylike);
		others = (TextView) findViewById(R.id.others);

		gd = (GridView) findViewById(R.id.gridview_buxihuan);
		gd1 = (GridView) findViewById(R.id.gridview_1);
		gd2 = (MyGridView) view2.findViewById(R.id.gridview2);
		gd3 = (MyGridView) view3.findViewById(R.id.gridview3);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);

	}

	/**
	 * Each gd1, gd2 and gd3 tap sends index true and a forum from some; a gd tap sends index false
	 * and a forum from someOther.
	 */
	private void setListener() {

		gd1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("gd1");
				Intent intent = new Intent(mContext, TCMainActivity.class);
				intent.putExtra("index", true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("forumList", some.getForumList().get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				StatService.onEvent(mContext, "clickForum","android 回帖",1);
			}
		});

		gd2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(mContext, TCMainActivity.class);
				intent.putExtra("index", true);
				Bundle bundle = new Bundle();
				// Position is shifted by 6 into the shared forum list, so position 0 here opens
				// forum 6; position 0 in gd3 likewise opens forum 12.
				bundle.putSerializable("forumList", some.getForumList().get(position + 6));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		gd3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(mContext, TCMainActivity.class);
				intent.putExtra("index", true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("forumList", some.getForumList().get(position + 12));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent(mContext, TCMainActivity.class);
				intent.putExtra("index", false);
				Bundle bundle = new Bundle();
				bundle.putSerializable("forumList", someOther.getForumList().get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				StatService.onEvent(mContext, "clickForum","android 回帖",1);
			}
		});

		// The title's right button refreshes both grids by restarting the chain at the type "1"
		// request.
		rbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateAttention();
			}
		});

	}

	private void init() {
		// One typeface loaded from the assets is shared by the three headers and passed to both
		// grid adapters.
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		myLike.setTypeface(typeFace);
		others.setTypeface(typeFace);
		tvtitle.setText(R.string.public_title_luntan);
		listId1 = new ArrayList<String>();
		listId2 = new ArrayList<String>();
		listId3 = new ArrayList<String>();

		listName1 = new ArrayList<String>();
		listCount1 = new ArrayList<String>();
		listUrl1 = new ArrayList<String>();

		otherlistId = new ArrayList<String>();

		otherlistName = new ArrayList<String>();
		otherlistCount = new ArrayList<String>();
		otherlistUrl = new ArrayList<String>();

		viewList = new ArrayList<View>();
	}

	// 喜欢的讨论区 初始加载数据
	private void updateAttention() {

		final String url = config.TCIP + config.req_fourmsTopic;
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey",
				config.APPKEY);
		// type "1" selects the first forum set for gd1; loadFourmsTopic sends "0" for gd.
		map.put("type", "1");
		map.put("systype", "1");

		// A new transport is created for each refresh, and loadFourmsTopic later uses this same
		// field.
		mHttpTransport = new HttpTransport();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = mHttpTransport.get(mContext, url, map,
						myHandler);
				if (null != response) {
					try {

						json = new JSONObject(response);

						if (null != json) {
							// 状态码值
							int code = json.optInt("code");
							int status = json.optInt("status");
							// optInt gives 0 for a missing key, so a reply needs status 1 or 2 or
							// one of the listed codes; e.g. status 0 with code 1021 passes, status
							// 3 alone fails.
							if (status == 1
									|| status == 2
									|| code == 1000
									|| code == 1021
									|| code == 1025
									|| code == 1022
									) {
								myHandler
										.sendEmptyMessage(1);
							} else {
								Message msg = new Message();
								// On -101 myHandler only closes the wait dialog, so the grids keep their
								// previous contents.
								msg.what = -101;
								Bundle bundle = new Bundle();
								bundle.putString("response", response);
								myHandler.sendMessage(msg);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON is treated like a refused one, so the
						// dialog still closes.
						myHandler.sendEmptyMessage(-101);
					}
				} else {
					// A null response, such as from a failed request, also ends in -101.
					Message msg = new Message();
					msg.what = -101;
					Bundle bundle = new Bundle();
					bundle.putString("response", response);
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Second half of the chain, called only from the handler after the first grid is filled.
	 */
	private void loadFourmsTopic() {

		final String url = config.TCIP + config.req_fourmsTopic;
		final HashMap<String, String> othermap = new HashMap<String, String>();
		othermap.put("appKey",
				config.APPKEY);
		// 讨论区类型，1：喜欢的讨论区
		othermap.put("type", "0");
		// 系统类型，1：Android
		othermap.put("systype", "1");

		new Thread(new Runnable() {

			@Override
			public void run() {

				String response = mHttpTransport.get(mContext, url, othermap,
						myHandler);

				if (null != response) {
					try {
						json = new JSONObject(response);
						if (null != json) {

							// 状态码值
							int code = json.optInt("code");
							int status = json.optInt("status");

							// Same success test as updateAttention, but success sends what 2 so
							// the handler fills gd instead of gd1.
							if (status == 1
									|| status == 2
									|| code == 1000
									|| code == 1021
									|| code == 1025
									|| code == 1022) {
								myHandler.sendEmptyMessage(2);

							} else {
								Message msg = new Message();
								msg.what = -101;
								Bundle bundle = new Bundle();
								bundle.putString("response", response);
								myHandler.sendMessage(msg);
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(-101);
					}
				} else {
					Message msg = new Message();
					msg.what = -101;
					Bundle bundle = new Bundle();
					bundle.putString("response", response);
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
}
