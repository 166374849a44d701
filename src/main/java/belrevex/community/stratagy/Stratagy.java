/*
 * Loads strategy categories from the server and shows them as a grid. onCreate shows a waiting
 * dialog when the network is up, creates the HttpTransport with this controller as its listener,
 * binds the views and click listener, and then init sends a GET tagged with request code 1.
 * receive parses the reply's "data" object into stratagyArea and signals myHandler, which attaches
 * a new GridViewAdapter and closes the dialog. Both the adapter and the click listener read
 * stratagyArea, which stays null until a reply has been parsed. Tapping a cell opens
 * StratagyListActivity with that category's id and name.
 */
package belrevex.community.stratagy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCViewController;

import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCStratagyArea;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Stratagy extends TCViewController implements HttpTransport.ReceiveDataListener {

	private GridView gridview;
	private TextView tvtitle;
	private ImageButton refresh;
	HttpTransport mHttpTransport;
	private TCStratagyArea stratagyArea;
	private ImageLoader imageLoader;
	private Typeface typeFace;
	private DisplayMetrics dm;

	/**
	 * Built when the controller is constructed, so it runs on that thread's looper. It is only
	 * sent after receive assigns stratagyArea, so the adapter never reads a null stratagyArea.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GridViewAdapter adapter = new GridViewAdapter();
			gridview.setAdapter(adapter);
			TCShowNotification.closeWationDialog();
		}

	};

	public Stratagy(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.stratagy);
		if (Utils.hasNetwork(mContext)) {
			TCShowNotification.startWationDialog(mContext);
		} else {
			TCShowNotification.showToast(mContext, "网络异常，请重试 ");
		}
		// The null check means the transport is built and given its listener only once for each
		// controller instance, even if onCreate runs again.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		// The order matters because setListener and init use gridview, tvtitle and refresh, so the
		// views must be looked up first.
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		gridview = (GridView) findViewById(R.id.stratagy_gridview);
		tvtitle = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
	}

	private void setListener() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes straight into the same list that getView draws from, so the
				// cell tapped and the id sent always match.
				Intent intent = new Intent(mContext, StratagyListActivity.class);
				intent.putExtra("ID", stratagyArea.getStrategyTypeList().get(position)
						.getId());
				intent.putExtra("NAME", stratagyArea.getStrategyTypeList()
						.get(position).getName());
				mContext.startActivity(intent);
			}
		});
	}

	private void init() {
		typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		tvtitle.setText("神曲攻略");
		refresh.setVisibility(View.GONE);
		// The screen width captured here sets the image sizes in getView. The cast requires
		// mContext to be an Activity.
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		imageLoader = new ImageLoader(mContext.getApplicationContext(),
				R.drawable.gonglue, true);
		try {
			String url = new StringBuilder().append(config.TCIP)
					.append(config.req_stratagy).toString();
			HashMap<String, String> map = new HashMap<String, String>();
			// forumId is fixed. Request code 1 routes the reply to the mime == 1 branch of
			// receive.
			map.put("forumId", "2013");
			mHttpTransport.requestByGet(mContext, url, map, 1, myHandler);
		} catch (Exception e) {

		}

	}

	@Override
	public void receive(JSONObject json, int mime) {
		// Only replies tagged with request code 1 are handled, and every other code is ignored.
		if (mime == 1) {
			if (json != null) {
				String classstr = "belrevex.community.model.TCStratagyArea";
				try {
					stratagyArea = (TCStratagyArea) TCParseJsonToObject
							.fromJsonToObject(json.getJSONObject("data"),
									Class.forName(classstr));
					// The message's what value is 0 and is never read, because the handler only
					// needs the signal to build the adapter.
					myHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
			// This runs even after a null json or a parse failure, so the waiting dialog closes
			// even when no adapter is set.
			TCShowNotification.closeWationDialog();
		}
	}

	/**
	 * The adapter reads stratagyArea at call time, so getCount reflects the current list. getItem
	 * and getItemId return fixed values, and the click listener does not use them.
	 */
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return stratagyArea.getStrategyTypeList().size();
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
			// Rows are inflated once and then recycled. The text, image and size are set again on
			// each call, so a reused view shows the current position's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.stratagy_gridview_item, null);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.stratagy_ImageView);
			TextView tv = (TextView) convertView
					.findViewById(R.id.stratagy_textview);
			tv.setTypeface(typeFace);
			if (stratagyArea.getStrategyTypeList().size() != 0) {
				tv.setText(stratagyArea.getStrategyTypeList().get(position).getName());
				imageLoader.DisplayImage(stratagyArea.getStrategyTypeList()
						.get(position).getImageUrl(), img);
				ViewGroup.LayoutParams ps = img.getLayoutParams();
				// The image is half the screen wide and keeps a 292:154 ratio. For example, a
				// 1080-pixel screen gives a width of 540 and a height of 540*154/292 = 284,
				// because integer division drops the fraction.
				ps.width = dm.widthPixels / 2;
				ps.height = ps.width * 154 / 292;
				img.setLayoutParams(ps);
			}
			return convertView;
		}
	}
}
