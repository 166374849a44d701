/*
 * Only shows the person_shenquname layout and adds no behaviour to TCActivity.
 */
package belrevex.community.personspace;

import android.os.Bundle;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

/**
 * 个人空间的名字页面（TCActivity 只按类型区分它的返回键）
 */
public class TCPersonShenquName extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_shenquname);
	}
}
