/*
 * Lists the servers the user can choose from and saves the choice. init shows a waiting dialog
 * and, when the device has a network, requests the server list for config.FORUMId with request
 * code 1. receive parses the reply's "data" object into fuwuqiArea and posts message 0. myHandler
 * then attaches a new FuwuqiAdapter, which reads fuwuqiArea for the row count and the names.
 * Tapping a row saves that server's name and closes the screen.
 */
package belrevex.community.login;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.model.TCFuwuqiArea;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选服务器
 * 
 */
public class TCFuwuqi extends TCActivity implements HttpTransport.ReceiveDataListener {
	private ListView listview;

	private HttpTransport mHttpTransport;

	private TextView tvtitle;

	private ImageButton refresh;

	/**
	 * Null until a reply is parsed. The adapter and the click listener both read it, and the list
	 * has no rows before it is set.
	 */
	private TCFuwuqiArea fuwuqiArea;

	private Typeface typeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_login_fuwuqi);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);

		}
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		listview = (ListView) findViewById(R.id.tc_login_fuwuqi_list);
		tvtitle = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);

	}

	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit() stores the tapped server synchronously; TCLogin shows it when it comes back.
				SharedPreferences shared = getSharedPreferences("FUWUQIS", MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				// position indexes the same list the adapter drew from, so the saved name is the
				// one shown on the tapped row.
				editor.putString("FUWUQI", fuwuqiArea.getFuwuqis().get(position).getName());
				editor.commit();
				finish();

			}
		});

	}

	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		tvtitle.setText("服务器");
		// GONE, unlike INVISIBLE, also frees the button's space in the title bar.
		refresh.setVisibility(View.GONE);
		TCShowNotification.startWationDialog(this);
		// With no network the dialog opened just above is closed here, because no reply will
		// arrive to close it.
		if (!Utils.hasNetwork(TCFuwuqi.this)) {

			TCShowNotification.showToast(TCFuwuqi.this, "网络异常，请重试 ");

			TCShowNotification.closeWationDialog();
		} else {
			try {

				String url = config.TCIP + config.req_shenquServerList;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("forumId", config.FORUMId);
				mHttpTransport.requestByGet(TCFuwuqi.this, url, map, 1, myHandler);

			} catch (Exception e) {

			}
		}

	}

	@Override
	public void receive(JSONObject json, int mime) {
		if (mime == 1) {

			if (json != null) {

				// The class is looked up by its full name, so renaming or moving TCFuwuqiArea ends
				// in a ClassNotFoundException, which is only printed.
				String classstr = "belrevex.community.model.TCFuwuqiArea";
				try {
					fuwuqiArea = (TCFuwuqiArea) TCParseJsonToObject.fromJsonToObject(json.getJSONObject("data"),
							Class.forName(classstr));

					myHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Runs whatever the reply is, so the waiting dialog closes even when json was null or
			// parsing failed. In those cases no message is posted and the list stays empty.
			TCShowNotification.closeWationDialog();

		}

	}

	private class FuwuqiAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Reporting zero rows while fuwuqiArea is null means getView is never asked for a row
			// before data exists.
			return fuwuqiArea == null ? 0 : fuwuqiArea.getFuwuqis().size();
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

			// A recycled row view is reused as it is, and only its text is reset below.
			if (convertView == null) {

				convertView = LayoutInflater.from(TCFuwuqi.this).inflate(R.layout.tc_login_fuwuqi_item, null);

			}
			TextView view = (TextView) convertView.findViewById(R.id.tc_login_fuwuqi_item_tv);
			view.setText(fuwuqiArea.getFuwuqis().get(position).getName());

			return convertView;
		}

	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message builds a fresh adapter over the current fuwuqiArea. msg.what is not
			// checked, so any message sent to this handler refreshes the list.
			FuwuqiAdapter fuwuqiAdapter = new FuwuqiAdapter();
			listview.setAdapter(fuwuqiAdapter);
			TCShowNotification.closeWationDialog();

		}
	};

}
