package belrevex.community.setting;

import android.os.Bundle;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

/**
 * Settings screen. It only inflates the setting_setting layout.
 */
public class TCSettingViewController extends TCActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_setting);
	}
}
