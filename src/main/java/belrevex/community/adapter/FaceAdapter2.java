/*
 * Second emoji page; behaves exactly like FaceAdapter1, delete key included.
 */
package belrevex.community.adapter;

import android.content.Context;

/** 表情第2页的格子 */
public class FaceAdapter2 extends FaceAdapter1 {

	public FaceAdapter2(Context context, String[] faceNames) {
		super(context, faceNames);
	}
}
