/*
 * Shows the logged-in user's friends in a two-group expandable list with paged loading, plus a
 * searchable flat list and friend deletion. Every request goes through one HttpTransport, and its
 * replies come back to receive tagged with a request code. Loading is chained: loadData asks for
 * the special list (code 1); that reply sends handler message 1, which asks for the current friend
 * page (code 2); that reply sends message 2, which builds the adapter the first time and only
 * refreshes it after that. Search (code 3) fills arrSearch and swaps in the ListView through
 * message 12. Deletes (codes 4 and 5) remove the item locally using indices saved when the delete
 * was chosen. The page, pageCount and isLoading fields are shared between the footer pull, the
 * handler and receive, and every list reply overwrites pageCount.
 */
package belrevex.community.news;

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
import android.view.MenuItem;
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

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;
import com.belrevex.divinecomedysns.TCMainActivity;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCUser;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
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

public class TCNewsFriends extends TCActivity implements TCMainActivity.TCViewControllerPublicDelegate,
		HttpTransport.ReceiveDataListener {
	private Typeface typeFace;
	LayoutInflater mInflater;
	private ImageLoader imageLoader;
	HttpTransport mHttpTransport;
	private PullToRefreshView pullToRefreshView;
	private ExpandableListView expandableListView;
	/**
	 * Groups shown by the expandable adapter. The special list is added first, so it sits at index
	 * 0 and the first friend page at index 1, matching the two group labels.
	 */
	private ArrayList<ArrayList<TCUser>> arrayList;
	private ArrayList<TCUser> arrayParticularFriend, arrayFriend;
	private ImageButton rbt;
	/**
	 * Kept as the strings the server sends. They are compared with equals rather than as numbers,
	 * and page is only parsed when it is stepped.
	 */
	private String pageCount;
	private String total;
	private String page;
	/**
	 * isLoading stops a second footer request while one is pending; first makes the first friend
	 * reply create the adapter instead of refreshing it.
	 */
	private boolean isLoading, first;
	/**
	 * Indices saved when a delete is chosen, so the code 4 or code 5 reply knows which row to
	 * remove.
	 */
	private int groupPos, childPos, position;
	private RelativeLayout rl, rl_head;
	private TextView tc_title;
	/**
	 * Dialog rows for a long-pressed search result: index 0 deletes and any other index does
	 * nothing.
	 */
	private String[] choices = { "   删除", "   取消" };
	ExpandableListAdapter adapter;

	// 搜索列表
	EditText editSearch;
	ImageView btnClearSearch;
	private ListView mListView;
	/**
	 * Backing list of the search adapter. Code 3 replaces it with a new list on each reply and
	 * hands that list to the adapter.
	 */
	private ArrayList<TCUser> arrSearch;

	private SearchViewAdapter mSearchViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendview);
		// Registers this activity as the reply listener, so every response of the transport
		// arrives in receive.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		// pageCount starts at "0", which the footer treats as no further pages until a friend-list
		// reply sets it.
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
		// The header is hidden because header refresh does nothing but complete. Reloading goes
		// through the title button instead.
		rl_head.setVisibility(View.INVISIBLE);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		arrayParticularFriend = new ArrayList<TCUser>();
		arrayList = new ArrayList<ArrayList<TCUser>>();
		arrayFriend = new ArrayList<TCUser>();
		loadData();
		rbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload starts from fresh lists. The adapter reads the arrayList field on every
				// call, so it sees the empty list until the chained replies add the groups back.
				// Resetting page makes the code 2 request ask for the first page again.
				arrayParticularFriend = new ArrayList<TCUser>();
				arrayList = new ArrayList<ArrayList<TCUser>>();
				arrayFriend = new ArrayList<TCUser>();
				page = "1";
				loadData();
			}
		});

		arrSearch = new ArrayList<TCUser>();
		mSearchViewAdapter = new SearchViewAdapter(TCNewsFriends.this,
				arrSearch);
		mListView.setAdapter(mSearchViewAdapter);

		editSearch = (EditText) findViewById(R.id.edit_search);
		editSearch.setTypeface(typeFace);
		btnClearSearch = (ImageView) findViewById(R.id.btn_clean_search);
		btnClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clearing the text also fires onTextChanged with an empty string. The lines below
				// restore the friend list view directly as well.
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
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Each non-empty edit sends a new page-1 search. Its reply, not this call, fills
				// the result list.
				if(s.length()!=0){
					btnClearSearch.setVisibility(View.VISIBLE);
					searchFriends(editSearch.getText().toString());
				}else{
					btnClearSearch.setVisibility(View.GONE);
					expandableListView.setVisibility(View.VISIBLE);
					pullToRefreshView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				// The hint shows the count the search adapter holds at this moment.
				updateSearchHint();
				mSearchViewAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
			}
			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				// Opens the user's space only when logged in and the row still exists in
				// arrSearch; otherwise it sends the user to the login screen.
				if (TCLoginStaticUtil.getLoginUser() != null
						&& TCLoginStaticUtil.getSessionId() != null
						&& arrSearch.size() > itemPosition) {
					Intent intent = new Intent(TCNewsFriends.this,
							TCOtherSpaceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("otherUser", arrSearch.get(itemPosition));
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(TCNewsFriends.this,
							TCLogin.class);
					startActivity(intent);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				// Saved so the code 5 reply removes this same row from arrSearch.
				position = itemPosition;
				showDialog(arrSearch.get(itemPosition));
				return true;
			}
		});

		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Header refresh only ends the animation and fetches nothing.
						pullToRefreshView.onHeaderRefreshComplete();
					}
				});
		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Stops when the last page is reached or the server reported zero or one
						// page. Example: pageCount "3" and page "1" requests page 2; a later pull
						// requests page 3; after that, page equals pageCount and pulls only
						// complete.
						if (page.equals(pageCount) || pageCount.equals("0")
								|| pageCount.equals("1")) {
							pullToRefreshView.onFooterRefreshComplete();
						} else {
							if (!isLoading) {
								HashMap<String, String> map = new HashMap<String, String>();
								// page is advanced before the request. If the reply comes back
								// null, receive steps it back so the same page is requested again.
								page = String.valueOf(Integer.parseInt(page) + 1);
								map.put("page", page);
								String url = config.TCIP + config.req_friendList;
								mHttpTransport.requestByGet(TCNewsFriends.this,
										url, map, 2, mHandler);
								isLoading = true;
							}
						}
					}
				});
	}


	/**
	 * Builds a two-row dialog for a search result. Only row 0 sends a request.
	 */
	private void showDialog(final TCUser tcUser) {
		AlertDialog dialog = new AlertDialog.Builder(TCNewsFriends.this)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("friendId", tcUser.getId());
							// Code 5 has no handler. Its reply removes the row at the saved
							// position from arrSearch.
							mHttpTransport.requestByGet(TCNewsFriends.this,
									config.TCIP + config.req_deleteFriend, map,
									5, null);
							break;
						default:
							break;
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * Sends a nickname search for the first page only. It shows a toast and sends nothing when no
	 * user or session is stored.
	 */
	private void searchFriends(String key) {
		if ((TCLoginStaticUtil.getLoginUser() == null)
				|| (TCLoginStaticUtil.getSessionId() == null)) {
			TCShowNotification.showToast(TCNewsFriends.this, "用户未登录");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("nickname", key);
			map.put("page", "1");
			String url = config.TCIP + config.req_searchFriend;
			mHttpTransport.requestByGet(TCNewsFriends.this, url, map, 3,
					mHandler);

		}
	}

	/***
	 * 更新搜索提示
	 */
	public void updateSearchHint() {
		// Fills the count placeholder of the hint string with the current number of search
		// results.
		String strNumber = String.format(getResources().getString(
				R.string.contact_search_hint_text), mSearchViewAdapter
				.getCount());

		editSearch.setHint(strNumber);
	}

	/**
	 * Starts the load chain with the special friend list (code 1). The waiting dialog opened here
	 * is closed by the code 2 reply or by a null reply.
	 */
	private void loadData() {
		if ((TCLoginStaticUtil.getLoginUser() == null)
				|| (TCLoginStaticUtil.getSessionId() == null)) {
			TCShowNotification.showToast(TCNewsFriends.this, "用户未登录");
		} else {
			if (Utils.hasNetwork(TCNewsFriends.this)) {
				TCShowNotification.startWationDialog(TCNewsFriends.this);
				HashMap<String, String> map = new HashMap<String, String>();
				String url = config.TCIP + config.req_special_friendList;
				mHttpTransport.requestByGet(TCNewsFriends.this, url, map, 1,
						mHandler);
			} else {
				TCShowNotification.showToast(TCNewsFriends.this, "网络异常，请重试 ");
			}
		}
	}

	/**
	 * Builds the adapter for the two fixed group labels. The group count stays 2 whatever
	 * arrayList holds, so the child and group views guard against groups that have not arrived
	 * yet.
	 */
	private void setExpandableList() {
		final ArrayList<String> arrGroup = new ArrayList<String>();
		arrGroup.add("特别好友");
		arrGroup.add("游戏好友");
		mInflater = LayoutInflater.from(this);
		// The drawable is passed as the default image shown for each friend's avatar.
		imageLoader = new ImageLoader(getApplicationContext(),
				R.drawable.uti_other_touxiang, true);
		adapter = new BaseExpandableListAdapter() {
			TextView getTextView() {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 64);
				TextView textView = new TextView(TCNewsFriends.this);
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
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.groupview, null);
				ImageView view = (ImageView) convertView
						.findViewById(R.id.jiantou);
				TextView namegroup = (TextView) convertView
						.findViewById(R.id.namegroup);
				TextView number = (TextView) convertView
						.findViewById(R.id.number);
				namegroup.setTypeface(typeFace);
				number.setTypeface(typeFace);
				namegroup.setText(getGroup(groupPosition).toString() + "");
				// A group whose list has not arrived shows only its label, with the count left as
				// before.
				if (arrayList.size() <= groupPosition) {
					return convertView;
				}
				// Group 0 shows how many special friends were loaded. Group 1 shows the server
				// total, since the friend list is paged. For example, it can show "45" while only
				// the first page is in memory.
				if (groupPosition == 0) {
					number.setText(arrayList.get(groupPosition).size() + "");
				} else if (groupPosition == 1) {
					number.setText(total);
				}

				return convertView;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.search_item, null);
				// Returns the view unchanged when the row is out of range, for example while a
				// reload is refilling arrayList.
				if (arrayList.size() <= groupPosition
						|| arrayList.get(groupPosition).size() <= childPosition) {
					return convertView;
				}
				final TCUser mTCUser = arrayList.get(groupPosition).get(
						childPosition);
				if (mTCUser != null) {
					ImageView imageview = (ImageView) convertView
							.findViewById(R.id.touxiang);
					ImageView xingbie = (ImageView) convertView
							.findViewById(R.id.xingbie);
					TextView name = (TextView) convertView
							.findViewById(R.id.name);
					final TextView qianming = (TextView) convertView
							.findViewById(R.id.qianming);
					ImageView jiahaoyou = (ImageView) convertView
							.findViewById(R.id.jiahaoyou);
					jiahaoyou.setBackgroundResource(R.drawable.uti_btn_sixin);
					name.setTypeface(typeFace);
					qianming.setTypeface(typeFace);
					// Gender "1" picks the uti_other_nv icon; any other value picks uti_other_nan.
					if (mTCUser.getGender().equals("1")) {
						xingbie.setImageResource(R.drawable.uti_other_nv);
					} else {
						xingbie.setImageResource(R.drawable.uti_other_nan);
					}
					// A literal "null" string from the server is shown as empty text.
					if ("null".equals(mTCUser.getNickname())) {
						name.setText("");
					} else {
						name.setText(mTCUser.getNickname() + "");
					}
					// The button on each row opens TCNewsSixin with the row's user under "SIXIN".
					jiahaoyou.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(TCNewsFriends.this,
									TCNewsSixin.class);
							i.putExtra("SIXIN", mTCUser);
							startActivity(i);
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
						// The same login and bounds checks as the search list. On failure it opens
						// the login screen.
						if (TCLoginStaticUtil.getLoginUser() != null
								&& TCLoginStaticUtil.getSessionId() != null
								&& arrayList.size() > groupPositions
								&& arrayList.get(groupPositions).size() > childPosition) {
							Intent intent = new Intent(TCNewsFriends.this,
									TCOtherSpaceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("otherUser",
									arrayList.get(groupPositions).get(
											childPosition));
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(TCNewsFriends.this,
									TCLogin.class);
							startActivity(intent);
						}
						// Returning false leaves the click unhandled by this listener.
						return false;
					}

				});
		expandableListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

						int type = ExpandableListView
								.getPackedPositionType(info.packedPosition);
						// Only child rows get menu items, so a long press on a group header shows
						// no menu.
						if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
							int groupPos = ExpandableListView
									.getPackedPositionGroup(info.packedPosition);
							int childPos = ExpandableListView
									.getPackedPositionChild(info.packedPosition);
							menu.setHeaderTitle("确定删除"
									+ arrayList.get(groupPos).get(childPos)
											.getNickname() + "？");
							// Item ids 0 and 1 are matched in onContextItemSelected; only id 0
							// acts.
							menu.add(0, 0, 0, "删除");
							menu.add(0, 1, 0, "取消");
						}
					}
				});
	}

	/**
	 * Sends a code 4 delete for the friend at these positions. The row stays in the list until the
	 * reply arrives.
	 */
	public void deleteFriends(int groupPos, int childPos) {
		TCUser mTCUser = arrayList.get(groupPos).get(childPos);
		// Saved in fields because the reply carries no indices. The code 4 case removes
		// arrayList[groupPos][childPos].
		this.groupPos = groupPos;
		this.childPos = childPos;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("friendId", mTCUser.getId());
		mHttpTransport.requestByGet(TCNewsFriends.this, config.TCIP
				+ config.req_deleteFriend, map, 4, null);
	}

	/** Item 0 of the friend context menu deletes that friend; 1 only closes the menu. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			// The menu info carries the packed position of the long-pressed row. The menu only has
			// items for child rows.
			long packed = ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition;
			deleteFriends(ExpandableListView.getPackedPositionGroup(packed),
					ExpandableListView.getPackedPositionChild(packed));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void ViewControllerDelegate(Object obj, int delegateCmd) {

	}

	/**
	 * Created with the activity, so its work runs on the activity's looper. Message 1 continues
	 * the load chain, 2 shows a friend page, and 12 shows search results.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HashMap<String, String> map = new HashMap<String, String>();
				// Requests whatever page is current. After a reload this is "1".
				map.put("page", page);
				String urlFriend = config.TCIP + config.req_friendList;
				mHttpTransport.requestByGet(TCNewsFriends.this, urlFriend, map,
						2, mHandler);
				break;
			case 2:
				if (arrayList != null) {
					// The adapter is created on the first friend reply. Later replies only notify,
					// because the adapter reads the shared fields.
					if (first) {
						setExpandableList();
						// The second group (friends) starts expanded.
						expandableListView.expandGroup(1);
						first = false;
					} else {
						((BaseExpandableListAdapter) adapter)
								.notifyDataSetChanged();
					}
					// Uses the same last-page rule as onFooterRefresh to hide the footer when
					// there is nothing more to pull.
					if (page.equals(pageCount) || pageCount.equals("0")
							|| pageCount.equals("1")) {
						rl.setVisibility(View.GONE);
					} else {
						rl.setVisibility(View.VISIBLE);
					}
				} else {
					rl.setVisibility(View.GONE);
				}
				pullToRefreshView.onFooterRefreshComplete();
				break;

			// Switches from the grouped list to the flat search list and points the adapter at the
			// current arrSearch.
			case 12:
				if (arrSearch != null) {
					expandableListView.setVisibility(View.GONE);
					pullToRefreshView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mSearchViewAdapter.setData(arrSearch);
					mSearchViewAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void receive(JSONObject json, int mime) {
		// A null reply closes the waiting dialog and shows a toast for any request code.
		if (json == null) {
			TCShowNotification.closeWationDialog();
			Toast.makeText(TCNewsFriends.this, "获取数据失败", Toast.LENGTH_LONG)
					.show();
			// A failed footer page is asked for again by the next pull.
			if (mime == 2 && isLoading) {
				page = String.valueOf(Integer.parseInt(page) - 1);
				isLoading = false;
				pullToRefreshView.onFooterRefreshComplete();
			}
		} else {
			switch (mime) {
			// Code 1 is always the first reply of a load, so the special list lands at index 0
			// before the handler asks for friends.
			case 1:
				parserRecommendUserList(json, arrayParticularFriend,
						"specialFriendList");
				arrayList.add(arrayParticularFriend);
				mHandler.sendEmptyMessage(1);
				break;
			case 2:
				parserRecommendUserList(json, arrayFriend, "friendList");
				arrayList.add(arrayFriend);
				// The server's total friend count, shown on the second group header.
				total = json.optJSONObject("data").optString("total");
				isLoading = false;
				TCShowNotification.closeWationDialog();
				mHandler.sendEmptyMessage(2);
				break;
			case 3:
				// The new list is given to the adapter before parsing, so the parsed users go into
				// the list the adapter shows.
				arrSearch = new ArrayList<TCUser>();
				mSearchViewAdapter.setData(arrSearch);
				mSearchViewAdapter.notifyDataSetChanged();
				parserRecommendUserList(json);
				TCShowNotification.closeWationDialog();
				try {
					// This local variable shadows the field, so a search does not disturb friend
					// paging. A value of "0" means no match, and the toast is posted to the
					// handler.
					String pageCount = json.getJSONObject("data").getString(
							"pageCount");
					if (pageCount != null) {
						if (pageCount.equals("0")) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									TCShowNotification.showToast(
											TCNewsFriends.this, "没有该好友");
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				// Removal and refresh are posted to mHandler, so the adapter changes on the
				// activity's looper.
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
						// Removes the row at the position saved by the long click.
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
	 * Adds each entry of data.userList to arrSearch as a TCUser. It sends message 12 only when
	 * that array is present, so a reply without it leaves the view unchanged.
	 */
	private void parserRecommendUserList(JSONObject json) {
		JSONObject dataJSONObject = json.optJSONObject("data");
		JSONArray jsonArray = dataJSONObject.optJSONArray("userList");
		// TCParseJsonToObject maps each JSON object onto the class loaded by this name.
		String className = "belrevex.community.model.TCUser";
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					TCUser user = (TCUser) TCParseJsonToObject
							.fromJsonToObject(jsonObject,
									Class.forName(className));
					arrSearch.add(user);
					System.out.println(user.getNickname());
				}
				mHandler.sendEmptyMessage(12);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends the users under key to arr and overwrites the shared pageCount. optString gives ""
	 * when the server sends no pageCount, and the footer then sees neither "0" nor "1".
	 */
	private void parserRecommendUserList(JSONObject json, ArrayList<TCUser> arr,
			String key) {
		JSONObject dataJSONObject = json.optJSONObject("data");
		JSONArray jsonArray = dataJSONObject.optJSONArray(key);
		pageCount = dataJSONObject.optString("pageCount");
		String className = "belrevex.community.model.TCUser";
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					TCUser user = (TCUser) TCParseJsonToObject
							.fromJsonToObject(jsonObject,
									Class.forName(className));
					arr.add(user);
					System.out.println(user.getNickname());
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flat list adapter for search results. It draws the same row layout as the friend group
	 * children.
	 */
	public class SearchViewAdapter extends BaseAdapter {
		private Context mContext;
		LayoutInflater mInflater;
		private ArrayList<TCUser> arr;
		private ImageLoader imageLoader;

		public SearchViewAdapter(Context context, ArrayList<TCUser> arr) {
			this.mContext = context;
			this.arr = arr;
			this.mInflater = LayoutInflater.from(TCNewsFriends.this);
			imageLoader = new ImageLoader(getApplicationContext(),
					R.drawable.uti_other_touxiang, true);
		}

		/**
		 * Only swaps the reference; callers must call notifyDataSetChanged afterwards.
		 */
		public void setData(ArrayList<TCUser> arr) {
			this.arr = arr;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.search_item, null);
			// Guards against a position past the end after the list was replaced or shortened.
			if (arr != null && arr.size() > position) {
				final TCUser mTCUser = arr.get(position);
				ImageView imageview = (ImageView) convertView
						.findViewById(R.id.touxiang);
				ImageView xingbie = (ImageView) convertView
						.findViewById(R.id.xingbie);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				final TextView qianming = (TextView) convertView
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
				jiahaoyou.setImageResource(R.drawable.uti_btn_sixin);
				jiahaoyou.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(TCNewsFriends.this,
								TCNewsSixin.class);
						i.putExtra("SIXIN", mTCUser);
						startActivity(i);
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
