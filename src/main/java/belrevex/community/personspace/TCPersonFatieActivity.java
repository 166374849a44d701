/*
 * Lists the logged-in user's own posts or replies, loaded page by page. onCreate builds an adapter
 * that reads the posts list directly and calls load for page 1. The transport's reply comes to
 * receive, which appends the page to posts, merges that page's authors into authors, updates
 * pageCount and refreshes the list. The scroll listener asks for the next page when the last row
 * shows. The loading flag is set in load and cleared in receive, so only one request runs at a
 * time.
 */
package belrevex.community.personspace;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.forum.TCDetailsActivity;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCPostList;
import belrevex.community.model.TCPostListArea;
import belrevex.community.model.TCUser;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.TCUserStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的发帖(extra "fatie"为0)或我的回帖(1)：分页列出帖子，滑到底加载下一页，点一行打开帖子详情
 */
public class TCPersonFatieActivity extends TCActivity implements HttpTransport.ReceiveDataListener {
	private HttpTransport mHttpTransport;
	/**
	 * Chooses the title and the endpoint: 0 means posts, and any other value means replies.
	 */
	private int fatie;
	/**
	 * page is the last page requested. pageCount starts at 1, so no second page is asked for until
	 * a reply reports more pages.
	 */
	private int page = 1, pageCount = 1;
	/**
	 * True from load until receive; while it is set, scrolling starts no new request.
	 */
	private boolean loading;
	/**
	 * Holds all pages received so far, in the order they arrived.
	 */
	private ArrayList<TCPostList> posts = new ArrayList<TCPostList>();
	/**
	 * Authors keyed by user id, merged over all pages. A duplicate id is overwritten by the later
	 * page.
	 */
	private HashMap<String, TCUser> authors = new HashMap<String, TCUser>();
	private BaseAdapter adapter;
	private Typeface typeFace;

	/**
	 * A message whose what is -101 shows its obj text in an error dialog.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -101) {
				TCShowNotification.errorDialog(TCPersonFatieActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_fatiehuitie);
		mHttpTransport = new HttpTransport();
		mHttpTransport.setReceiveDataListener(this);
		// Defaults to 0 (posts) when the extra is absent.
		fatie = getIntent().getIntExtra("fatie", 0);
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		TextView title = (TextView) findViewById(R.id.tc_title);
		title.setText(fatie == 0 ? "我的发帖" : "我的回帖");
		title.setTypeface(typeFace);
		findViewById(R.id.tc_title_rightbt).setVisibility(View.INVISIBLE);
		ListView list = (ListView) findViewById(R.id.person_fatielist);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return posts.size();
			}

			@Override
			public Object getItem(int position) {
				return posts.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// The font is set only on a new row; a recycled row keeps the font it was
					// given.
					convertView = getLayoutInflater().inflate(R.layout.person_fatie_rootlist, null);
					for (int textId : new int[] { R.id.fatieTextView1, R.id.fatietextView2, R.id.fatietextView3, R.id.fatietextView4 }) {
						((TextView) convertView.findViewById(textId)).setTypeface(typeFace);
					}
				}
				// Every field is set again each time, because a recycled row still holds the
				// previous post's text.
				TCPostList post = posts.get(position);
				((TextView) convertView.findViewById(R.id.fatieTextView1)).setText(post.getContent());
				((TextView) convertView.findViewById(R.id.fatietextView2)).setText(TCUserStringUtil.getCreatTime(TCPersonFatieActivity.this, post));
				((TextView) convertView.findViewById(R.id.fatietextView3)).setText("回复 " + post.getCommentCount());
				((TextView) convertView.findViewById(R.id.fatietextView4)).setText("点击 " + post.getClickCount());
				return convertView;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TCPersonFatieActivity.this, TCDetailsActivity.class);
				intent.putExtra("postList", posts.get(position));
				// HashMap.get returns null when the post's user id was not in any page's author
				// list.
				intent.putExtra("authorList", authors.get(posts.get(position).getUserId()));
				startActivity(intent);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total > 0 stops this from firing on the empty list before the first reply.
				// Example: first 10 and visible 6 with total 16 means the last row shows; with
				// page 1 and pageCount 3, page 2 is loaded.
				if (total > 0 && first + visible >= total && !loading && page < pageCount) {
					page++;
					load();
				}
			}
		});
		load();
	}

	private void load() {
		// Set before the request so that scroll events arriving meanwhile do not start a second
		// one.
		loading = true;
		TCShowNotification.startWationDialog(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		// The URL is config.TCIP plus the posts or replies endpoint; only the page number is sent.
		mHttpTransport.requestByGet(this, config.TCIP + (fatie == 0 ? config.req_MyPostList : config.req_MyReplyList), map, 1, myHandler);
	}

	@Override
	public void receive(JSONObject json, int mime) {
		TCShowNotification.closeWationDialog();
		// Cleared even for a null reply, so a later scroll can trigger another request.
		loading = false;
		if (json == null) {
			return;
		}
		try {
			// The reply must have a "data" object. Any exception is printed and skipped, and steps
			// already done before it stay done.
			TCPostListArea area = (TCPostListArea) TCParseJsonToObject.fromJsonToObject(json.getJSONObject("data"), TCPostListArea.class);
			pageCount = Integer.parseInt(area.getPageCount());
			// Appends rather than replaces, so rows from earlier pages keep their positions.
			posts.addAll(area.getPostList());
			for (TCUser author : area.getAuthorList()) {
				authors.put(author.getId(), author);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
