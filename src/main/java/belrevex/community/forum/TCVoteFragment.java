package belrevex.community.forum;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrevex.divinecomedysns.R;

import belrevex.community.net.ImageLoader;

/**
 * 图片投票大图(TCVoteViewpager)的一页：显示url的图片。onDestroyView可以重复调用。
 */
public class TCVoteFragment extends Fragment {

	private String url;

	public TCVoteFragment() {
	}

	public TCVoteFragment(String url, Context context) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vote_viewpager_item, container, false);
		if (url != null) {
			ImageView image = (ImageView) view.findViewById(R.id.vote_viewpager_item11);
			new ImageLoader(getActivity().getApplicationContext(), R.drawable.moren_1, true).DisplayImage(url, image);
		}
		return view;
	}
}
