/*
 * Settings screen with one switch that turns the flow option on or off. It saves the choice as
 * ISFLOW (1 or 0) in the default SharedPreferences and mirrors it into config.isFlow. onCreate
 * binds the views, attaches the listeners, and then init loads the font, opens the preferences and
 * sets the switch from the stored value. If no login user or session id is present, init opens the
 * login screen instead of restoring the switch.
 */
package belrevex.community.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.publicUtil.config;
import belrevex.community.util.Switch;

/**
 * 流量设置
 *
 */
public class TCSettingFlowController extends TCActivity{
	
	private Switch flowSwitch;
	private TextView tc_title;
	private ImageButton rbt;
	private ImageButton lbt;
	private SharedPreferences shared ;
	private SharedPreferences.Editor editor;
	private boolean isChecked;
	private Typeface typeFace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_yinsisetcontroller_view);
		findViewById();
		setListener();
		init();
	}
	
	private void findViewById(){
		tc_title = (TextView) findViewById(R.id.tc_title);
		
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		lbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);
		flowSwitch = (Switch) findViewById(R.id.yinsishezhi);
		
	}
	private void setListener(){
		lbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCSettingFlowController.this.finish();
			}
		});
		
		//流量设置开关的监听，保存到SharedPreferences
    	flowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// This reads the switch itself rather than the isChecked argument. The chosen
					// state maps to 1 or 0 in both the preference and config.isFlow.
					if (flowSwitch.isChecked()) {
						flowSwitch.setChecked(true);
						editor.putInt("ISFLOW", 1);
						config.isFlow=1;
						
					}else{
						flowSwitch.setChecked(false);
						editor.putInt("ISFLOW", 0);
						config.isFlow=0;
					}
					// commit writes synchronously, so the value is saved before the callback
					// returns.
					editor.commit();
				
				}
			});
    }
	private void init(){
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tc_title.setTypeface(typeFace);
		flowSwitch.setTypeface(typeFace);
		tc_title.setText(R.string.setting_flow);
		flowSwitch.setText(R.string.setting_flow_title);
		rbt.setVisibility(View.INVISIBLE);
		lbt.setImageResource(R.drawable.uti_btn_fanhui);
		
		// The editor must exist before the setChecked calls below, because those calls can trigger
		// the change listener, which writes through editor.
		shared = PreferenceManager.getDefaultSharedPreferences(this);
		editor = shared.edit();
		// A missing key reads as 0, so on a fresh install the switch shows as off.
		int isFlow=shared.getInt("ISFLOW", 0);
		System.out.println("isFlow====="+isFlow);
		if (TCLoginStaticUtil.getLoginUser() == null || TCLoginStaticUtil.getSessionId() == null) {
			Intent intent = new Intent(TCSettingFlowController.this, TCLogin.class);
			startActivity(intent);
		}else {
			// Any nonzero stored value turns the switch on; for example, 1 checks it and 0 leaves
			// it off.
			if(isFlow!=0){
				flowSwitch.setChecked(true);
			}else{
				flowSwitch.setChecked(false);
			}
		}
	    
		
	}
	

}
