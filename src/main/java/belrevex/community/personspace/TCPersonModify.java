/*
 * Edits the gender, birthday and place fields of user and shows them through showUser. Save sends
 * all three to changeProfile; a reply stores user as the login user and closes the screen.
 * Signature and background are changed in their own activities. onResume copies only those two
 * fields back from the stored login user, so unsaved edits to the other three are kept.
 */
package belrevex.community.personspace;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCUser;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.BackAndConstellation;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCShowNotification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑资料：性别、生日、所在地在这里改，点保存通过changeProfile保存；签名和背景打开各自的界面，那里就保存了
 */
public class TCPersonModify extends TCActivity implements HttpTransport.ReceiveDataListener {
	private HttpTransport mHttpTransport;
	/** 正在编辑的资料 */
	private TCUser user;
	/**
	 * Filled by showUser from user after every change.
	 */
	private TextView gender, birthday, place, signature;
	private ImageView background;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -101) {
				TCShowNotification.errorDialog(TCPersonModify.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_modify);
		mHttpTransport = new HttpTransport();
		mHttpTransport.setReceiveDataListener(this);
		((TextView) findViewById(R.id.tc_title)).setText("编辑资料");
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		for (int textId : new int[] { R.id.tc_title, R.id.person_modify_id_tv, R.id.person_modify_id_id, R.id.person_modify_gender_tv,
				R.id.person_modify_gender_gender, R.id.person_modify_shengri_tv, R.id.person_modify_shengri_qianming, R.id.person_modify_address_tv,
				R.id.person_modify_address_qianming, R.id.person_modify_qianming_tv, R.id.person_modify_qianming_qianming, R.id.person_modify_bg_tv }) {
			((TextView) findViewById(textId)).setTypeface(typeFace);
		}
		// Everything shown and sent comes from this user. Its birthday must be a numeric
		// millisecond string, and its background id an int string.
		user = TCLoginStaticUtil.getLoginUser().getUser();
		((TextView) findViewById(R.id.person_modify_id_id)).setText(user.getId());
		gender = (TextView) findViewById(R.id.person_modify_gender_gender);
		birthday = (TextView) findViewById(R.id.person_modify_shengri_qianming);
		place = (TextView) findViewById(R.id.person_modify_address_qianming);
		signature = (TextView) findViewById(R.id.person_modify_qianming_qianming);
		background = (ImageView) findViewById(R.id.person_modify_bg_bg);
		showUser();
		ImageButton save = (ImageButton) findViewById(R.id.tc_title_rightbt);
		save.setImageResource(R.drawable.uti_btn_baocun);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				// All three fields are sent every time, changed or not.
				map.put("gender", user.getGender());
				map.put("birthday", user.getBirthday());
				map.put("place", user.getPlace());
				TCShowNotification.startWationDialog(TCPersonModify.this);
				mHttpTransport.requestByGet(TCPersonModify.this, config.TCIP + config.req_changeProfile, map, 1, myHandler);
			}
		});
		findViewById(R.id.person_modify_gender).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TCPersonModify.this).setItems(new String[] { "男", "女" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item index, so 男 gives "0" and 女 gives "1". showUser reads
						// "1" as 女 and anything else as 男.
						user.setGender(String.valueOf(which));
						showUser();
					}
				}).show();
			}
		});
		findViewById(R.id.person_modify_shengri).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				// The birthday is parsed as milliseconds, and the dialog opens on that date.
				c.setTimeInMillis(Long.valueOf(user.getBirthday()));
				new DatePickerDialog(TCPersonModify.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// Only year, month and day are replaced, so c keeps the old time of day.
						// DatePicker and Calendar both count months from 0.
						c.set(year, month, day);
						user.setBirthday(String.valueOf(c.getTimeInMillis()));
						showUser();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		findViewById(R.id.person_modify_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText input = new EditText(TCPersonModify.this);
				// Prefilled from the displayed text, so a stored "null" starts out empty.
				input.setText(place.getText());
				new AlertDialog.Builder(TCPersonModify.this).setTitle("所在地").setView(input)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Stored exactly as typed; an empty place is accepted.
								user.setPlace(input.getText().toString());
								showUser();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		findViewById(R.id.person_modify_qianming).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TCSignationActivity saves the signature itself; onResume reads the result.
				startActivity(new Intent(TCPersonModify.this, TCSignationActivity.class));
			}
		});
		findViewById(R.id.person_modify_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TCPersonModify.this, TCPersonBackImg.class));
			}
		});
	}

	/** 签名和背景在各自的界面保存，回来时从保存的用户读 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first display draws twice.
		TCUser stored = TCLoginStaticUtil.getLoginUser().getUser();
		user.setSignature(stored.getSignature());
		user.setBackgroundImageId(stored.getBackgroundImageId());
		showUser();
	}

	private void showUser() {
		gender.setText("1".equals(user.getGender()) ? "女" : "男");
		// Formats in the default time zone. Example: "0" shows 1970-01-01 in a UTC zone.
		birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.valueOf(user.getBirthday()))));
		// The literal string "null" is shown as empty.
		place.setText("null".equals(user.getPlace()) ? "" : user.getPlace());
		signature.setText("null".equals(user.getSignature()) ? "" : user.getSignature());
		// The id is parsed as an int and mapped to a drawable by
		// BackAndConstellation.userBackGroundSmall.
		background.setImageResource(BackAndConstellation.userBackGroundSmall(Integer.parseInt(user.getBackgroundImageId())));
	}

	@Override
	public void receive(JSONObject json, int mime) {
		TCShowNotification.closeWationDialog();
		// Any non-null reply counts as success; its content is not read.
		if (json != null) {
			TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
			userinfo.setUser(user);
			// Writes the edited user into the stored login info; the second argument is passed as
			// null.
			TCLoginStaticUtil.setLoginUser(userinfo, null);
			finish();
		}
	}
}
