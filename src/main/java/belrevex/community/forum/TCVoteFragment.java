/*
 * Vote-image page reusing TCPhotosFragment's download and display; message 0 goes to a plain
 * Handler of its own.
 */
package belrevex.community.forum;

import android.content.Context;
import android.os.Handler;

/**
 * 投票图片翻看(TCVoteViewpager)的一页：和查看图片的一页一样显示url的图片，下载好的图片不交给别人
 */
public class TCVoteFragment extends TCPhotosFragment {

	public TCVoteFragment() {
	}

	public TCVoteFragment(String url, Context context) {
		super(url, context, new Handler());
	}
}
