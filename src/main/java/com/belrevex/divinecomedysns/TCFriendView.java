/*
 * Shows the signed-in user's friends in a two-group expandable list, and a server-side nickname
 * search in a flat list, swapping which of the two is visible. onCreate builds the views and
 * starts a chain: loadData asks for the special-friend list, receive stores each JSON reply and
 * posts a message to mHandler, whose case 1 asks for a friend page and whose case 2 builds or
 * refreshes the expandable adapter. Paging state is kept as strings in page and pageCount, and
 * isLoading blocks a second footer request while one is pending. Deletes from either list send a
 * request and drop the row only when receive gets a non-null reply for that request code.
 */
package com.belrevex.divinecomedysns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCUser;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.news.TCNewsSixin;
import belrevex.community.personspace.TCOtherSpaceActivity;
import belrevex.community.publicUtil.config;
import belrevex.community.util.PullToRefreshView;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies to every request sent through mHttpTransport arrive in receive, which switches on the
 * codes 1 to 5 this class passes to requestByGet.
 */
public class TCFriendView extends TCViewController implements
		TCMainActivity.TCViewControllerPublicDelegate, HttpTransport.ReceiveDataListener {

	private PullToRefreshView pullToRefreshView;
	private RelativeLayout rl_head;
	private RelativeLayout rl;
	private TextView tc_title;
	private ImageButton rbt;
	/**
	 * Items of the long-press dialog on a search row: index 0 sends a delete, index 1 only closes
	 * the dialog.
	 */
	private String[] choices = new String[] { "   删除", "   取消" };
	/**
	 * Children of group 0, filled from the "specialFriendList" array of the first reply.
	 */
	private ArrayList<TCUser> arrayParticularFriend;
	private ArrayList<TCUser> arrSearch;
	/**
	 * Child lists indexed by group position, appended in reply order: the special list at index 0,
	 * then arrayFriend on each friend-page reply; the adapter reads only indexes 0 and 1 because
	 * its group count is fixed at two.
	 */
	private ArrayList<ArrayList<TCUser>> arrayList;
	private ArrayList<TCUser> arrayFriend;
	/**
	 * Row chosen by deleteFriends, read when the reply with code 4 arrives.
	 */
	private int groupPos, childPos;
	private ImageLoader imageLoader;
	private ExpandableListView expandableListView;
	private SearchViewAdapter mSearchViewAdapter;

	private Typeface typeFace;
	/**
	 * Set when a footer pull sends a page request and cleared by that reply, success or failure.
	 */
	private boolean isLoading;
	/**
	 * True until the expandable adapter is first built; the refresh button does not reset it, so a
	 * reload keeps the existing adapter.
	 */
	private boolean first;

	ExpandableListAdapter adapter;

	/**
	 * Paging values are strings and are compared with equals; total is the friend count shown
	 * beside group 1.
	 */
	private String pageCount, total, page;
	/**
	 * Search row picked by a long press, removed when the delete reply with code 5 arrives.
	 */
	private int position;
	HttpTransport mHttpTransport;

	private ListView mListView;
	EditText editSearch;
	ImageView btnClearSearch;

	LayoutInflater mInflater;

	public TCFriendView(Context context) {
		super(context);

	}

	@Override
	public void ViewControllerDelegate(Object object, int code) {

	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// The cast requires the hosting context to be a TCMainActivity.
		TCMainActivity activi = (TCMainActivity) mContext;
		activi.someViewControllerDelegate = this;

		setContentView(R.layout.friendview);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/LTHGBK.TTF");
		// With pageCount "0" a footer pull does nothing until a reply sets the real page count.
		page = "1";
		pageCount = "0";
		first = true;
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.friend_pulltorefreshview);
		rl = (RelativeLayout) findViewById(R.id.pull_to_refresh_footer);
		rl_head = (RelativeLayout) findViewById(R.id.pull_to_refresh_header);
		expandableListView = (ExpandableListView) findViewById(R.id.list);
		expandableListView.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.acbuwa_list);
		tc_title = (TextView) findViewById(R.id.tc_title);
		tc_title.setText("好友");
		tc_title.setTypeface(typeFace);
		// The header stays hidden because a pull-down only completes at once and reloads nothing.
		rl_head.setVisibility(View.INVISIBLE);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		arrayParticularFriend = new ArrayList<TCUser>();
		arrayList = new ArrayList<ArrayList<TCUser>>();
		arrayFriend = new ArrayList<TCUser>();

		loadData();
		rbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fresh lists replace the old ones; the adapter reads these fields on each call,
				// so it shows empty groups until the new replies arrive, and because first is
				// already false mHandler case 2 only notifies it.
				arrayParticularFriend = new ArrayList<TCUser>();
				arrayList = new ArrayList<ArrayList<TCUser>>();
				arrayFriend = new ArrayList<TCUser>();
				page = "1";
				loadData();

			}
		});

		// The same list object goes to the adapter, so removals from arrSearch in receive show up
		// after a notify.
		arrSearch = new ArrayList<TCUser>();
		mSearchViewAdapter = new SearchViewAdapter(mContext, arrSearch);
		mListView.setAdapter(mSearchViewAdapter);

		editSearch = (EditText) findViewById(R.id.edit_search);
		editSearch.setTypeface(typeFace);
		btnClearSearch = (ImageView) findViewById(R.id.btn_clean_search);
		btnClearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Setting empty text also fires onTextChanged with length 0, which performs the
				// same swap back to the grouped list.
				editSearch.setText("");
				btnClearSearch.setVisibility(View.GONE);
				updateSearchHint();
				mSearchViewAdapter.notifyDataSetChanged();
				expandableListView.setVisibility(View.VISIBLE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		});

		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// Every non-empty change sends a new search for page 1. Clearing the text brings
				// the grouped list back and hides the search results, as the clear button does.
				if (arg0.length() != 0) {
					btnClearSearch.setVisibility(View.VISIBLE);
					searchFriends(editSearch.getText().toString());
				} else {
					btnClearSearch.setVisibility(View.GONE);
					expandableListView.setVisibility(View.VISIBLE);
					pullToRefreshView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				updateSearchHint();
				mSearchViewAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The profile opens only when a login user and session exist and the position is
				// still inside arrSearch; in every other case the login screen opens.
				if (!(TCLoginStaticUtil.getLoginUser() == null)
						&& !(TCLoginStaticUtil.getSessionId() == null)
						&& arrSearch.size() > position) {
					Intent intent = new Intent(mContext,
							TCOtherSpaceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("otherUser", arrSearch.get(position));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, TCLogin.class);
					mContext.startActivity(intent);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept in the field so receive case 5 knows which row to drop.
				TCFriendView.this.position = position;
				showDialog(arrSearch.get(position));

				return true;
			}
		});

		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						pullToRefreshView.onHeaderRefreshComplete();
					}
				});

		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// No request is sent on the last page or when the server reported zero or
						// one page. Example: pageCount "3" and page "1" sends page "2"; once page
						// "3" has been loaded page equals pageCount and further pulls just finish.
						if (page.equals(pageCount)
								|| pageCount.equals("0")
								|| pageCount.equals("1")) {
							pullToRefreshView.onFooterRefreshComplete();
						} else {
							if (!isLoading) {
								HashMap<String, String> map = new HashMap<String, String>();
								// page is advanced before the request, so receive steps it back
								// when the reply fails.
								page = String.valueOf(Integer.parseInt(page) + 1);
								map.put("page", page);
								String url = config.TCIP
										+ config.req_friendList;
								mHttpTransport.requestByGet(mContext, url,
										map, 2, mHandler);
								isLoading = true;
							}
						}
					}
				});
	}

	private void showDialog(final TCUser tcUser) {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setItems(
				choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface onlistener, int which) {
						// Choice 0 sends the delete with code 5 and no handler; choice 1 falls
						// through and the dialog just closes.
						switch (which) {
						case 0:
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("friendId", tcUser.getId());
							mHttpTransport.requestByGet(mContext,config.TCIP
									+ config.req_deleteFriend, map, 5, null);
							break;
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * @param nickname
	 *            发送查找好友消息
	 */
	private void searchFriends(String nickname) {
		// Always asks for page 1 of the results; without a login user and session it only shows a
		// toast.
		if (!(TCLoginStaticUtil.getLoginUser() == null)
				&& !(TCLoginStaticUtil.getSessionId() == null)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("nickname", nickname);
			map.put("page", "1");
			String url = config.TCIP + config.req_searchFriend;
			mHttpTransport.requestByGet(mContext, url, map, 3, mHandler);
		} else {
			TCShowNotification.showToast(mContext, "用户未登录");
		}
	}

	/**
	 * 更新搜索内容显示
	 */
	public void updateSearchHint() {
		// The count is the adapter's current size, so when this runs right after searchFriends it
		// reflects the list from the previous reply, not the search just sent.
		String format = mContext.getResources().getString(R.string.contact_search_hint_text);
		String text = String.format(format, mSearchViewAdapter.getCount());
		editSearch.setHint(text);
	}

	/**
	 * Starts the load chain with code 1; the wait dialog opened here is closed by receive on
	 * failure or after the friend page arrives in case 2.
	 */
	private void loadData() {
		if (!(TCLoginStaticUtil.getLoginUser() == null)
				&& !(TCLoginStaticUtil.getSessionId() == null)) {
			if (Utils.hasNetwork(mContext)) {
				TCShowNotification.startWationDialog(mContext);
				HashMap<String, String> map = new HashMap<String, String>();
				String url = config.TCIP + config.req_special_friendList;
				mHttpTransport.requestByGet(mContext, url, map, 1,
						mHandler);
			} else {
				TCShowNotification.showToast(mContext, "网络异常，请重试 ");
			}
		} else {
			TCShowNotification.showToast(mContext, "用户未登录");
		}
	}

	/**
	 * Two fixed group titles; children come from arrayList by the same index.
	 */
	private void setExpandableList() {
		final ArrayList<String> arrGroup = new ArrayList<String>();
		arrGroup.add("特别好友");
		arrGroup.add("游戏好友");

		mInflater = (LayoutInflater) LayoutInflater.from(mContext);
		imageLoader = new ImageLoader(mContext.getApplicationContext(),
				R.drawable.uti_other_touxiang, true);

		adapter = new BaseExpandableListAdapter() {

			TextView getTextView() {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, 64);
				TextView textView = new TextView(mContext);
				textView.setTypeface(typeFace);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(36, 0, 0, 0);
				textView.setTextSize(20);
				textView.setTextColor(Color.BLACK);
				return textView;
			}

			@Override
			public int getGroupCount() {
				return arrGroup.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return arrGroup.get(groupPosition);
			}

			// Ids are plain positions, reported as stable through hasStableIds.
			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// After a reload the groups come back one reply at a time.
				if (arrayList.size() <= groupPosition) {
					return 0;
				}
				return arrayList.get(groupPosition).size();
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return arrayList.get(groupPosition).get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(final int groupPosition,
					final boolean isExpanded, View convertView,
					final ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.groupview, null);
				}
				ImageView arrow = (ImageView) convertView
						.findViewById(R.id.jiantou);
				TextView namegroup = (TextView) convertView
						.findViewById(R.id.namegroup);
				TextView number = (TextView) convertView
						.findViewById(R.id.number);
				namegroup.setTypeface(typeFace);
				number.setTypeface(typeFace);
				namegroup.setText(getGroup(groupPosition).toString() + "");
				// The title is set before this guard, so both groups show their names even while
				// their lists are still missing.
				if (arrayList.size() <= groupPosition) {
					return convertView;
				}
				// Group 0 counts the rows held, while group 1 shows the server total, which can
				// exceed the loaded rows; for example a total of "45" with one page of 20 loaded
				// still shows 45.
				if (groupPosition == 0) {
					number.setText(arrayList.get(groupPosition).size() + "");
				} else if (groupPosition == 1) {
					number.setText(total);
				}

				return convertView;
			}

			@Override
			public View getChildView(int groupPosition, final int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.search_item, null);
				}
				// For a missing group or row the view is returned without binding any user data.
				if (arrayList.size() <= groupPosition
						|| arrayList.get(groupPosition).size() <= childPosition) {
					return convertView;
				}

				final TCUser mTCUser = arrayList.get(groupPosition).get(
						childPosition);
				if (mTCUser == null) {
					return convertView;
				} else {
					ImageView imageview = (ImageView) convertView
							.findViewById(R.id.touxiang);
					ImageView xingbie = (ImageView) convertView
							.findViewById(R.id.xingbie);
					TextView name = (TextView) convertView
							.findViewById(R.id.name);
					TextView qianming = (TextView) convertView
							.findViewById(R.id.qianming);
					name.setTypeface(typeFace);
					qianming.setTypeface(typeFace);
					ImageView jiahaoyou = (ImageView) convertView
							.findViewById(R.id.jiahaoyou);
					jiahaoyou.setBackgroundResource(R.drawable.uti_btn_sixin);

					// Gender "1" picks one icon; any other value, including an empty string, picks
					// the other.
					if (mTCUser.getGender().equals("1")) {
						xingbie.setImageResource(R.drawable.uti_other_nv);
					} else {
						xingbie.setImageResource(R.drawable.uti_other_nan);
					}

					// The server sends the literal text "null" for a missing field, which is shown
					// as empty.
					if ("null".equals(mTCUser.getNickname())) {
						name.setText("");
					} else {
						name.setText(mTCUser.getNickname() + "");
					}

					// The listener is replaced on each bind, so a recycled row always carries the
					// user it currently shows.
					jiahaoyou.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(mContext, TCNewsSixin.class);
							i.putExtra("SIXIN", mTCUser);
							mContext.startActivity(i);
						}
					});

					if ("null".equals(mTCUser.getSignature())) {
						qianming.setText("");
					} else {
						qianming.setText("" + mTCUser.getSignature());
					}
					imageLoader.DisplayImage(mTCUser.getHeadImage(), imageview);
				}

				return convertView;
			}

			@Override
			public boolean isChildSelectable(int groupPosition,
					int childPosition) {
				return true;
			}

		};
		expandableListView.setAdapter(adapter);
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPositions, int childPosition,
							long id) {

						// Same rule as the search list: any failed check, including a stale
						// position, opens the login screen; returning false leaves the click
						// unconsumed.
						if (!(TCLoginStaticUtil.getLoginUser() == null)
								&& !(TCLoginStaticUtil.getSessionId() == null)
								&& arrayList.size() > groupPositions
								&& arrayList.get(groupPositions).size() > childPosition) {
							Intent intent = new Intent(mContext,
									TCOtherSpaceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("otherUser", arrayList.get(
									groupPositions).get(childPosition));
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, TCLogin.class);
							mContext.startActivity(intent);
						}

						return false;
					}
				});

		expandableListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// The menu is built only for child rows; its header names the user at the
						// packed group and child position, with item ids 0 and 1.
						ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
						int type = ExpandableListView
								.getPackedPositionType(info.packedPosition);
						if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
							int groupPos = ExpandableListView
									.getPackedPositionGroup(info.packedPosition);
							int childPos = ExpandableListView
									.getPackedPositionChild(info.packedPosition);
							menu.setHeaderTitle("确定删除"
									+ arrayList.get(groupPos).get(childPos)
											.getNickname() + "？");
							menu.add(0, 0, 0, "删除");
							menu.add(0, 1, 0, "取消");
						}
					}
				});

	}

	/**
	 * Positions are stored in fields before sending so that receive case 4 removes this exact row;
	 * the request carries no handler.
	 */
	public void deleteFriends(final int groupPos, final int childPos) {
		TCUser mTCUser = arrayList.get(groupPos).get(childPos);
		TCFriendView.this.groupPos = groupPos;
		TCFriendView.this.childPos = childPos;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("friendId", mTCUser.getId());
		mHttpTransport.requestByGet(mContext,
				config.TCIP + config.req_deleteFriend, map, 4, null);
	}

	@Override
	public void receive(JSONObject json, int mime) {
		// A null reply means the request failed; the wait dialog is closed and a toast shown
		// whatever the code.
		if (json == null) {
			TCShowNotification.closeWationDialog();
			Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
			// A failed footer page is asked for again by the next pull.
			if (mime == 2 && isLoading) {
				// Example: a failed request for page "3" sets page back to "2", so the next pull
				// asks for "3" again.
				page = String.valueOf(Integer.parseInt(page) - 1);
				isLoading = false;
				pullToRefreshView.onFooterRefreshComplete();
			}
			return;
		} else {
			switch (mime) {
			case 1:
				// This parse also sets pageCount, which the friend-page reply overwrites before it
				// is used.
				parserRecommendUserList(json, arrayParticularFriend,
						"specialFriendList");
				arrayList.add(arrayParticularFriend);
				// Message 1 continues the chain by requesting the friend page.
				mHandler.sendEmptyMessage(1);
				break;
			case 2:
				parserRecommendUserList(json, arrayFriend, "friendList");
				// arrayFriend accumulates rows across pages, so index 1 holds every page loaded so
				// far.
				arrayList.add(arrayFriend);
				// total is read only from friend-page replies.
				total = json.optJSONObject("data").optString("total");
				isLoading = false;
				TCShowNotification.closeWationDialog();
				mHandler.sendEmptyMessage(2);
				break;
			case 3:
				// A new list is bound and shown before parsing, so rows from an earlier search are
				// dropped even when this reply has no user array.
				arrSearch = new ArrayList<TCUser>();
				mSearchViewAdapter.setData(arrSearch);
				mSearchViewAdapter.notifyDataSetChanged();
				parserRecommendUserList(json);
				TCShowNotification.closeWationDialog();
				try {
					String pageCount = json.getJSONObject("data").getString(
							"pageCount");
					// This local shadows the paging field; a page count of "0" means no match. A
					// missing key throws JSONException, which is caught and printed.
					if (pageCount != null && pageCount.equals("0")) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								TCShowNotification.showToast(mContext, "没有该好友");
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				// List changes are posted to mHandler so the removal and the adapter notify run on
				// the handler's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						arrayList.get(groupPos).remove(childPos);
						((BaseExpandableListAdapter) adapter)
								.notifyDataSetChanged();
					}
				});
				break;
			case 5:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						arrSearch.remove(position);
						mSearchViewAdapter.notifyDataSetChanged();
					}
				});
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Converts each object of data.userList into a TCUser appended to arrSearch; message 12, which
	 * shows the search list, is sent only when that array exists.
	 */
	private void parserRecommendUserList(JSONObject json) {
		JSONArray jsonArray = json.optJSONObject("data").optJSONArray(
				"userList");
		String classstr = "belrevex.community.model.TCUser";
		if (jsonArray != null) {

			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonobject = jsonArray.optJSONObject(i);
					TCUser some = (TCUser) TCParseJsonToObject
							.fromJsonToObject(jsonobject, Class.forName(classstr));
					arrSearch.add(some);
					System.out.println(some.getNickname());
				}
				mHandler.sendEmptyMessage(12);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Appends users from data[keyS] to arr and, as a side effect, stores data.pageCount in the
	 * field; optString yields an empty string when the key is absent.
	 */
	private void parserRecommendUserList(JSONObject json,
			ArrayList<TCUser> arr, String keyS) {
		JSONObject dataJSONObject = json.optJSONObject("data");
		JSONArray jsonArray = dataJSONObject.optJSONArray(keyS);
		pageCount = dataJSONObject.optString("pageCount");
		String classstr = "belrevex.community.model.TCUser";
		if (jsonArray != null) {

			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonobject = jsonArray.optJSONObject(i);
					TCUser some = (TCUser) TCParseJsonToObject
							.fromJsonToObject(jsonobject, Class.forName(classstr));
					arr.add(some);
					System.out.println(some.getNickname());
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * A Handler built with no arguments runs its messages on the Looper of the thread that creates
	 * this object.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Case 1 asks for the friend list at the current page, and its reply comes back as
				// code 2.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("page", page);
				String url = config.TCIP + config.req_friendList;
				mHttpTransport.requestByGet(mContext, url, map, 2, mHandler);
				break;
			case 2:
				if (arrayList != null) {
					// The first friend reply builds the adapter and opens group 1; later replies
					// only refresh it.
					if (first) {
						setExpandableList();
						expandableListView.expandGroup(1);
						first = false;
					} else {
						((BaseExpandableListAdapter) adapter)
								.notifyDataSetChanged();
					}
					// The footer stays visible only while pages remain, using the same test as the
					// footer listener.
					if (page.equals(pageCount) || pageCount.equals("0")
							|| pageCount.equals("1")) {
						rl.setVisibility(View.GONE);
					} else {
						rl.setVisibility(View.VISIBLE);
					}
				} else {
					rl.setVisibility(View.GONE);
				}
				// Ends the footer spinner in every branch, including the initial load.
				pullToRefreshView.onFooterRefreshComplete();
				break;
			case 12:
				// Case 12 hides the grouped list and pull view and shows the search results in
				// their place.
				if (arrSearch != null) {
					expandableListView.setVisibility(View.GONE);
					pullToRefreshView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mSearchViewAdapter.setData(arrSearch);
					mSearchViewAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Flat adapter over the search results; setData only swaps the list reference, so callers
	 * notify afterwards.
	 */
	public class SearchViewAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<TCUser> arr;
		LayoutInflater mInflater;
		private ImageLoader imageLoader;

		public SearchViewAdapter(Context context, ArrayList<TCUser> arr) {
			super();

			this.mContext = context;
			this.arr = arr;
			mInflater = (LayoutInflater) LayoutInflater.from(mContext);
			imageLoader = new ImageLoader(mContext.getApplicationContext(),
					R.drawable.uti_other_touxiang, true);
		}

		public void setData(ArrayList<TCUser> data) {
			this.arr = data;
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return arr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_item, null);
			}
			// Positions beyond the list leave the view unbound.
			if (arr != null && arr.size() > position) {
				final TCUser mTCUser = arr.get(position);
				ImageView imageview = (ImageView) convertView
						.findViewById(R.id.touxiang);
				ImageView xingbie = (ImageView) convertView
						.findViewById(R.id.xingbie);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView qianming = (TextView) convertView
						.findViewById(R.id.qianming);
				ImageView jiahaoyou = (ImageView) convertView
						.findViewById(R.id.jiahaoyou);
				name.setTypeface(typeFace);
				qianming.setTypeface(typeFace);

				if (mTCUser.getGender().equals("1")) {
					xingbie.setImageResource(R.drawable.uti_other_nv);
				} else {
					xingbie.setImageResource(R.drawable.uti_other_nan);
				}

				if ("null".equals(mTCUser.getNickname())) {
					name.setText("");
				} else {
					name.setText(mTCUser.getNickname() + "");
				}

				// Tapping the icon opens TCNewsSixin with this row's user under the "SIXIN" extra,
				// the same as in the grouped list.
				jiahaoyou.setImageResource(R.drawable.uti_btn_sixin);
				jiahaoyou.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(mContext, TCNewsSixin.class);
						i.putExtra("SIXIN", mTCUser);
						mContext.startActivity(i);
					}
				});

				if ("null".equals(mTCUser.getSignature())) {
					qianming.setText("");
				} else {
					qianming.setText(mTCUser.getSignature() + "");
				}
				imageLoader.DisplayImage(mTCUser.getHeadImage(), imageview);
			}
			return convertView;
		}
	}

}
