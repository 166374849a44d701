/*
 * Shows the redemption key passed in the CDKEY extra and lets the user copy it, then open the game
 * or download and install it. When the game's package is installed, the game button launches its
 * login activity. Otherwise it fills gameDownUrl, nId and text and shows a dialog that reports to
 * myHandler. Message 9 either offers to install an apk already recorded under "youxi" plus nId or
 * starts UpdateService to download one, and message 11 launches the installer for that recorded
 * file.
 */
package belrevex.community.gift;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;
import com.belrevex.divinecomedysns.UpdateService;

import belrevex.community.util.TCShowNotification;
import belrevex.community.util.TCUserStringUtil;
import belrevex.community.util.UserPreference;
import belrevex.community.util.Utils;

import java.io.File;

/**
 * 领取成功界面
 */
@SuppressLint("NewApi")
public class GetSuccessGift extends TCActivity {
	private TextView tvtitle,cdkeyText,title1,title2;
	private Typeface typeFace; // 字体
	private ImageButton refresh;
	private ImageButton copy;
	private ImageButton gotoGame;
	/**
	 * nId, text and gameDownUrl are set only by the game button's not-installed branch and read by
	 * myHandler, so messages 9 and 11 depend on that click coming first.
	 */
	private int nId;
	private String text;
	private String gameDownUrl ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getsuccess_gift);
		findViewById();
		setListener();
		init();
	}
	
	/**
	 * 获取控件
	 */
	private void findViewById(){
		cdkeyText=(TextView)findViewById(R.id.getsuccess_gift);
		copy=(ImageButton)findViewById(R.id.getsuccess_gift_btn);
		gotoGame=(ImageButton)findViewById(R.id.goto_game);
		title1=(TextView)findViewById(R.id.getsuccess_congradu);
		title2=(TextView)findViewById(R.id.getsuccess_gift_title);
		tvtitle = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
	}
	
	/**
	 * 设置监听
	 */
	private void setListener(){
		copy.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi") 
			@Override
			public void onClick(View v) {
				// Copies whatever cdkeyText shows, which is the CDKEY extra set in init.
				ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
				clip.setText(cdkeyText.getText()); // 复制  
				TCShowNotification.showToast(GetSuccessGift.this, "复制成功");
				copy.setImageResource(R.drawable.gift_btn_copyok);
				// Copying works once; after that the button shows the copied image and ignores
				// further clicks.
				copy.setClickable(false);
			}
		});
		gotoGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ex=TCUserStringUtil.checkPackageInstalled(GetSuccessGift.this, "com.belrevex.divinecomedy");
				if(ex){
					ComponentName componentName = new ComponentName("com.belrevex.divinecomedy", "com.belrevex.divinecomedy.DivineComedyLogin");
					Intent intent=new Intent();
					// NEW_TASK starts the game in its own task rather than on top of this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.setComponent(componentName);
					intent.setAction(Intent.ACTION_VIEW);
					startActivity(intent);
				}else{
					 gameDownUrl = "http://download.example/DivineComedy.1.13.apk";
					 nId = 92013;
	 				 text = "神曲下载中";
					// myHandler acts on 9; it has no branch for 10, so that code only reaches the
					// closing of the wait dialog at the end of handleMessage.
					TCUserStringUtil.instanceDialog("您是否要下载神曲", "提示", "确定", "稍后再说", myHandler, 9,
							10,GetSuccessGift.this);	
				}	
			}
		});
		
	}
	
	/**
	 * 数据初始化
	 */
	private void init() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		title1.setTypeface(typeFace);
		title2.setTypeface(typeFace);
		tvtitle.setText("成功领取");
		refresh.setVisibility(View.GONE);
		String cdkey=getIntent().getStringExtra("CDKEY");
		cdkeyText.setText(cdkey);
	}
	
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -101) {
				String error = (String) msg.obj;
				TCShowNotification.errorDialog(GetSuccessGift.this, error);
			}
			else if(msg.what==9){
				if (Utils.checkSDCard()) {
					// An earlier download leaves its path stored under this key; if that file
					// still exists, the user is asked to install instead of downloading again.
					String fileName = UserPreference.read("youxi" + nId, null);
					 System.out.println("fileName =="+fileName);
					if(fileName!=null && new File(fileName).exists()){
					    File apkfile = new File(fileName);
					    if (apkfile.exists()) {
					    	TCUserStringUtil.instanceDialog("您是否现在安装新版本？","安装提示","确认","取消", myHandler, 11,10,GetSuccessGift.this); 
					    }
					} else if (gameDownUrl!=null) {
						// The service gets the url, the NAME text and the NID, which is the same
						// nId this handler uses in its stored-path key.
						Intent intent = new Intent(
								"android.intent.action.UPDATESERVICE");
						intent.setClass(GetSuccessGift.this,
								UpdateService.class);
						intent.putExtra("url", gameDownUrl);
						intent.putExtra("NAME", text);
						intent.putExtra("NID", nId);
						 System.out.println("gameId gameDownUrl== "+gameDownUrl);
						startService(intent);
					}
				} else {
					Toast.makeText(GetSuccessGift.this, "SDCard未安装或无法读取", Toast.LENGTH_LONG).show();
				} 
			}
			else if(msg.what==11){
				// Message 11 comes from the install prompt above and reads the same stored path
				// again.
				String apkpath = UserPreference.read("youxi" + nId, null);
				File apkfile = new File(apkpath);
				if (apkfile.exists()) {
					startActivity(UpdateService.installIntent(apkfile));
				}
			}
			
			// Runs after every message, including 10 and any other code.
			TCShowNotification.closeWationDialog();
		};
	};
	
}
