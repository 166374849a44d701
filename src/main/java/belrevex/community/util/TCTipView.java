/*
 * An activity without a title bar that lays out util_tipview and opens a plain Dialog over it when
 * created. The util_finished button ends the activity, and onDestroy dismisses that dialog.
 */
package belrevex.community.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belrevex.divinecomedysns.R;

public class TCTipView extends Activity
{
	private Dialog tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉标题栏
		setContentView(R.layout.util_tipview);
		
		tip=new Dialog(this);
		// Touches outside the dialog do not close it, so it stays up until the activity is
		// destroyed.
		tip.setCanceledOnTouchOutside(false);
		tip.setTitle("tititle");
		
		tip.show();
		
		Button finished=(Button)findViewById(R.id.util_finished);
		finished.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	} 

	@Override
	protected void onDestroy()
	{
		// the dialog's window goes with the activity
		tip.dismiss();
		super.onDestroy();
	}

}
