/*
 * A Switch that layouts can name from this package; it adds nothing to android.widget.Switch
 * beyond the two-argument constructor that inflation calls.
 */
package belrevex.community.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关(流量设置、隐私设置)：就是系统的android.widget.Switch，布局里使用
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
