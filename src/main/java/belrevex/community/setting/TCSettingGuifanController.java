/*
 * Fixed screen that shows the social rules. It sets the title from social_rule_section0, hides the
 * right title button, makes the left button close the activity, and applies one bundled font to
 * the title and to 42 text views, setting_guifan0 through setting_guifan41. onCreate must call
 * findViewById before setListener and init, because both of those use the title views that
 * findViewById binds. This code sets no text on the 42 rule views; it only changes their font.
 */
package belrevex.community.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

/**
 * 社交准则
 * 
 * 
 */
public class TCSettingGuifanController extends TCActivity {
	/**
	 * These title views are bound in findViewById. The 42 rule text views are not fields; init
	 * looks them up as local variables.
	 */
	private TextView tc_title;
	private ImageButton rbt;
	private ImageButton lbt;
	/**
	 * The typeface is loaded once in init from assets and is shared by the title and every rule
	 * view.
	 */
	private Typeface typeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById runs; otherwise every lookup returns null and
		// the later calls throw NullPointerException.
		setContentView(R.layout.setting_guifan);
		findViewById();
		setListener();
		// init runs last because it needs the views bound above.
		init();

	}

	/**
	 * This looks up only the title bar views. If the layout lacks one of these ids, the field
	 * stays null, and setListener then fails on lbt.
	 */
	private void findViewById() {
		tc_title = (TextView) findViewById(R.id.tc_title);
       
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		lbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);
	}

	/**
	 * Only the left button gets a listener; the right one is made invisible in init and never
	 * receives clicks.
	 */
	private void setListener() {
		lbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish closes this screen and returns to the activity below it.
				TCSettingGuifanController.this.finish();
			}
		});
	}

	private void init() {
		// createFromAsset throws if fonts/LTHGBK.TTF is missing from assets, so the screen would
		// fail to open.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tc_title.setTypeface(typeFace);
		tc_title.setText(getString(R.string.social_rule_section0));
		// INVISIBLE, unlike GONE, keeps the right button's space in the title bar layout.
		rbt.setVisibility(View.INVISIBLE);
		lbt.setImageResource(R.drawable.uti_btn_fanhui);
		// Rule views are looked up by index, 0 to 41. Adding a rule to the layout needs both a new
		// lookup here and a matching setTypeface call below.
		TextView tc_result_textview0 = (TextView) findViewById(R.id.setting_guifan0);
		TextView tc_result_textview1 = (TextView) findViewById(R.id.setting_guifan1);
		TextView tc_result_textview2 = (TextView) findViewById(R.id.setting_guifan2);
		TextView tc_result_textview3 = (TextView) findViewById(R.id.setting_guifan3);
		TextView tc_result_textview4 = (TextView) findViewById(R.id.setting_guifan4);
		TextView tc_result_textview5 = (TextView) findViewById(R.id.setting_guifan5);
		TextView tc_result_textview6 = (TextView) findViewById(R.id.setting_guifan6);
		TextView tc_result_textview7 = (TextView) findViewById(R.id.setting_guifan7);
		TextView tc_result_textview8 = (TextView) findViewById(R.id.setting_guifan8);
		TextView tc_result_textview9 = (TextView) findViewById(R.id.setting_guifan9);
		TextView tc_result_textview10 = (TextView) findViewById(R.id.setting_guifan10);
		TextView tc_result_textview11 = (TextView) findViewById(R.id.setting_guifan11);
		TextView tc_result_textview12 = (TextView) findViewById(R.id.setting_guifan12);
		TextView tc_result_textview13 = (TextView) findViewById(R.id.setting_guifan13);
		TextView tc_result_textview14 = (TextView) findViewById(R.id.setting_guifan14);
		TextView tc_result_textview15 = (TextView) findViewById(R.id.setting_guifan15);
		TextView tc_result_textview16 = (TextView) findViewById(R.id.setting_guifan16);
		TextView tc_result_textview17 = (TextView) findViewById(R.id.setting_guifan17);
		TextView tc_result_textview18 = (TextView) findViewById(R.id.setting_guifan18);
		TextView tc_result_textview19 = (TextView) findViewById(R.id.setting_guifan19);
		TextView tc_result_textview20 = (TextView) findViewById(R.id.setting_guifan20);
		TextView tc_result_textview21 = (TextView) findViewById(R.id.setting_guifan21);
		TextView tc_result_textview22 = (TextView) findViewById(R.id.setting_guifan22);
		TextView tc_result_textview23 = (TextView) findViewById(R.id.setting_guifan23);
		TextView tc_result_textview24 = (TextView) findViewById(R.id.setting_guifan24);
		TextView tc_result_textview25 = (TextView) findViewById(R.id.setting_guifan25);
		TextView tc_result_textview26 = (TextView) findViewById(R.id.setting_guifan26);
		TextView tc_result_textview27 = (TextView) findViewById(R.id.setting_guifan27);
		TextView tc_result_textview28 = (TextView) findViewById(R.id.setting_guifan28);
		TextView tc_result_textview29 = (TextView) findViewById(R.id.setting_guifan29);
		TextView tc_result_textview30 = (TextView) findViewById(R.id.setting_guifan30);
		TextView tc_result_textview31 = (TextView) findViewById(R.id.setting_guifan31);
		TextView tc_result_textview32 = (TextView) findViewById(R.id.setting_guifan32);
		TextView tc_result_textview33 = (TextView) findViewById(R.id.setting_guifan33);
		TextView tc_result_textview34 = (TextView) findViewById(R.id.setting_guifan34);
		TextView tc_result_textview35 = (TextView) findViewById(R.id.setting_guifan35);
		TextView tc_result_textview36 = (TextView) findViewById(R.id.setting_guifan36);
		TextView tc_result_textview37 = (TextView) findViewById(R.id.setting_guifan37);
		TextView tc_result_textview38 = (TextView) findViewById(R.id.setting_guifan38);
		TextView tc_result_textview39 = (TextView) findViewById(R.id.setting_guifan39);
		TextView tc_result_textview40 = (TextView) findViewById(R.id.setting_guifan40);
		TextView tc_result_textview41 = (TextView) findViewById(R.id.setting_guifan41);
		// Any id missing from the layout gives null, and the matching setTypeface call throws,
		// which stops init at that point.
		tc_result_textview0.setTypeface(typeFace);
		tc_result_textview1.setTypeface(typeFace);
		tc_result_textview2.setTypeface(typeFace);
		tc_result_textview3.setTypeface(typeFace);
		tc_result_textview4.setTypeface(typeFace);
		tc_result_textview5.setTypeface(typeFace);
		tc_result_textview6.setTypeface(typeFace);
		tc_result_textview7.setTypeface(typeFace);
		tc_result_textview8.setTypeface(typeFace);
		tc_result_textview9.setTypeface(typeFace);
		tc_result_textview10.setTypeface(typeFace);
		tc_result_textview11.setTypeface(typeFace);
		tc_result_textview12.setTypeface(typeFace);
		tc_result_textview13.setTypeface(typeFace);
		tc_result_textview14.setTypeface(typeFace);
		tc_result_textview15.setTypeface(typeFace);
		tc_result_textview16.setTypeface(typeFace);
		tc_result_textview17.setTypeface(typeFace);
		tc_result_textview18.setTypeface(typeFace);
		tc_result_textview19.setTypeface(typeFace);
		tc_result_textview20.setTypeface(typeFace);
		tc_result_textview21.setTypeface(typeFace);
		tc_result_textview22.setTypeface(typeFace);
		tc_result_textview23.setTypeface(typeFace);
		tc_result_textview24.setTypeface(typeFace);
		tc_result_textview25.setTypeface(typeFace);
		tc_result_textview26.setTypeface(typeFace);
		tc_result_textview27.setTypeface(typeFace);
		tc_result_textview28.setTypeface(typeFace);
		tc_result_textview29.setTypeface(typeFace);
		tc_result_textview30.setTypeface(typeFace);
		tc_result_textview31.setTypeface(typeFace);
		tc_result_textview32.setTypeface(typeFace);
		tc_result_textview33.setTypeface(typeFace);
		tc_result_textview34.setTypeface(typeFace);
		tc_result_textview35.setTypeface(typeFace);
		tc_result_textview36.setTypeface(typeFace);
		tc_result_textview37.setTypeface(typeFace);
		tc_result_textview38.setTypeface(typeFace);
		tc_result_textview39.setTypeface(typeFace);
		tc_result_textview40.setTypeface(typeFace);
		// Index 41 is the last view styled; a setting_guifan42 added to the layout would keep the
		// default font.
		tc_result_textview41.setTypeface(typeFace);
	}

}
