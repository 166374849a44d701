/*
 * Shows TCDetailsActivity.bitmap full size and turns the title bar's right button into a delete
 * button. Everything goes through static fields of TCDetailsActivity rather than the Intent. The
 * bitmap must therefore be set before launch, and the flag read when the caller resumes.
 */
package belrevex.community.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

/**
 * 回帖前查看附带的图片(TCDetailsActivity.bitmap)；右上角的删除去掉这张图片(TCDetailsActivity.isDelted)并返回
 */
public class TCPhoto extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_show_photos_item);
		((TextView) findViewById(R.id.tc_title)).setText(R.string.forum_photo_title);
		((ImageView) findViewById(R.id.forum_show_photos_item)).setImageBitmap(TCDetailsActivity.bitmap);
		ImageButton delete = (ImageButton) findViewById(R.id.tc_title_rightbt);
		delete.setImageResource(R.drawable.uti_btn_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finish so the flag is already true when TCDetailsActivity returns to
				// the front.
				TCDetailsActivity.isDelted = true;
				finish();
			}
		});
	}
}
