/*
 * Third emoji page, identical to FaceAdapter1 including the delete key.
 */
package belrevex.community.adapter;

import android.content.Context;

/** 表情第3页的格子 */
public class FaceAdapter3 extends FaceAdapter1 {

	public FaceAdapter3(Context context, String[] faceNames) {
		super(context, faceNames);
	}
}
