package belrevex.community.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

/**
 * Settings screen. Each row of the setting_setting layout opens the screen named by its tag.
 */
public class TCSettingViewController extends TCActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_setting);
	}

	public void onSettingRow(View row) {
		startActivity(new Intent().setClassName(this, (String) row.getTag()));
	}
}
