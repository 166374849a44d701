/*
 * Shows the detail page for one game passed in the launching intent: name, summary, icon, star
 * rating and up to five preview screenshots in a swipeable pager. The preview paths are cut out of
 * a single string by finding each "jpg" or "png" ending, and are then loaded by ImageLoader with
 * the resourceUrl prefix. The download button either launches an installed app for two special app
 * ids or shows a dialog whose answer returns to myHandler. Message 9 starts UpdateService or
 * offers an install, and message 11 installs. The click sets gameDownUrl, nId and text before the
 * dialog opens, and the handler reads them later, so the click must come first.
 */
package belrevex.community.game;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;
import com.belrevex.divinecomedysns.UpdateService;

import com.belrevex.divinecomedysns.TCMainActivity;
import belrevex.community.model.TCGameList;
import belrevex.community.net.ImageLoader;
import belrevex.community.util.TCUserStringUtil;
import belrevex.community.util.UserPreference;
import belrevex.community.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TCGameDetail extends TCActivity{
	private ViewPager viewPager;
	private LayoutInflater lf;
	/**
	 * Each viewN is a page layout inflated in findLayout and holds imageN; the pair at the same
	 * index forms one preview page.
	 */
	private View view1,view2,view3,view4,view5;
	private ImageView image1,image2,image3,image4,image5;
	
	private Typeface typeFace;
	private TextView title,youxijieshao,jieshao;
	private ImageView touxiang;
	private Button jinruluntan;
	
	private TCGameList gameList;
	private String gameDownUrl;
	/**
	 * Besides naming the download, nId keys the saved package path in UserPreference as "youxi" +
	 * nId, so the same game always maps to the same entry.
	 */
	private int nId;
	private Button btn;
	private String text;
	private ImageLoader imageLoader;
	private String resourceUrl;
	
	//可以左右滑动的页面
	private ArrayList<View> viewList;
	//头部中的
	private ImageButton rbt;
	private TextView tvtitle;
	/**
	 * The forum button sets this flag true before opening TCMainActivity, and nothing here resets
	 * it, so it stays true for as long as the class is loaded.
	 */
	public static boolean isGame = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_detail);
		
		// findLayout must come first because findViewById looks up the preview ImageViews inside
		// view1..view5. The listeners use gameList, which is only assigned in init, but no click
		// can arrive before onCreate returns.
		findLayout();
		findViewById();
		setListener();
		init();
	}
	private void findLayout() {
		lf = LayoutInflater.from(this);
		view1 = lf.inflate(R.layout.game_image1, null);
		view2 = lf.inflate(R.layout.game_image2, null);
		view3 = lf.inflate(R.layout.game_image3, null);
		view4 = lf.inflate(R.layout.game_image4, null);
		view5 = lf.inflate(R.layout.game_image5, null);
	}

	private void findViewById() {
		viewPager = (ViewPager) findViewById(R.id.game_detail_viewpager);
		
		image1 = (ImageView) view1.findViewById(R.id.images_1);
		image2 = (ImageView) view2.findViewById(R.id.images_2);
		image3 = (ImageView) view3.findViewById(R.id.images_3);
		image4 = (ImageView) view4.findViewById(R.id.images_4);
		image5 = (ImageView) view5.findViewById(R.id.images_5);
		
		touxiang = (ImageView) findViewById(R.id.game_detail_touxiang);
		
		title = (TextView) findViewById(R.id.game_detail_title);
		youxijieshao = (TextView) findViewById(R.id.game_detail_youxijieshao);
		jieshao = (TextView) findViewById(R.id.game_detail_jieshao);
		
		jinruluntan = (Button) findViewById(R.id.game_detail_jinruluntan);
		
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		btn = (Button) findViewById(R.id.game_detail_btn);
		tvtitle = (TextView) findViewById(R.id.tc_title);
		
	}

	private void setListener() {
		jinruluntan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGame = true;
				Intent intent = new Intent(TCGameDetail.this,TCMainActivity.class);
				// The forum screen receives the app id of the game shown here.
				intent.putExtra("forumId", gameList.getAppId());
				startActivity(intent);
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch stores the download URL, nId and progress text before any dialog,
				// because myHandler reads these fields once the answer arrives. The listed ids use
				// the id itself as nId.
				if(gameList.getAppId().toString().trim().equals("91"))
				{
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					nId =91;
					text = gameList.getName()+"下载中";
					Intent iw = new Intent("android.intent.action.WUJIALI");
					// For "91" the app counts as present if the custom action intent resolves; it
					// is then started in a new task, otherwise the download dialog is shown.
					boolean ex = TCUserStringUtil.checkApkExist(TCGameDetail.this, iw);
					if (ex) {
					    iw.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					    startActivity(iw);
					} else {
						// Dialog answers come back to myHandler as message 9 or 10; only 9 is
						// handled, so 10 does nothing.
						TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
					}
				}
				else if(gameList.getAppId().toString().trim().equals("92013"))
				{
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					nId =92013;
					text = gameList.getName()+"下载中";
					// For "92013" presence is checked by package name, and the app is launched
					// through an explicit component with ACTION_VIEW.
					boolean ex = TCUserStringUtil.checkPackageInstalled(TCGameDetail.this, "com.belrevex.divinecomedy");
					if (ex) {
						ComponentName comp=new ComponentName("com.belrevex.divinecomedy","com.belrevex.divinecomedy.DivineComedyLogin");
						Intent iw1=new Intent();
						iw1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						iw1.setComponent(comp);
						iw1.setAction(android.content.Intent.ACTION_VIEW); 
						startActivity(iw1);
					} else {
						TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
					}
				}
				else if(gameList.getAppId().toString().trim().equals("92006"))
				{
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					nId =92006;
					text = gameList.getName()+"下载中";
					// This and the following id branches differ only in nId and never check
					// whether the app is already installed.
					TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
				}
				else if(gameList.getAppId().toString().trim().equals("92012"))
				{
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					nId =92012;
					text = gameList.getName()+"下载中";
					TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
				}
				else if(gameList.getAppId().toString().trim().equals("92011"))
				{
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					nId =92011;
					text = gameList.getName()+"下载中";
					TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
				}else if(gameList.getAppId().toString().trim().equals("92003"))
				{
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					nId =92003;
					text = gameList.getName()+"下载中";
					TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
				}else if(gameList.getAppId().toString().trim().equals("92005"))
				{
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					nId =92005;
					text = gameList.getName()+"下载中";
					TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
				}else if(gameList.getAppId().toString().trim().equals("92004"))
				{
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					nId =92004;
					text = gameList.getName()+"下载中";
					TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
				} 
				else {
					gameDownUrl = gameList.getIphoneDownloadUrl().trim();
					// Any other game takes nId from getId, which must be numeric or parseInt
					// throws NumberFormatException.
					nId = Integer.parseInt(gameList.getId());
					text = gameList.getName()+"下载中";
					TCUserStringUtil.instanceDialog("您是否要下载"+gameList.getName(), "提示", "确定", "稍后再说", myHandler,9,10,TCGameDetail.this);
				}
			}
		});
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch clears the inherited firstRespose field; returning false leaves the
				// event to the pager, so swiping still works.
				firstRespose = false;
				return false;
			}
		});
	}

	private void init() {
		typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		title.setTypeface(typeFace);
		jieshao.setTypeface(typeFace);
		jinruluntan.setTypeface(typeFace);
		youxijieshao.setTypeface(typeFace);
		
		rbt.setVisibility(View.GONE);
		Intent intent = getIntent();
		// The intent must carry gameList; resourceUrl is the prefix joined to the relative icon
		// and preview paths.
		gameList = (TCGameList) intent.getSerializableExtra("gameList");
		resourceUrl = intent.getStringExtra("resourceUrl");
		
		tvtitle.setText(gameList.getName());
		title.setText(gameList.getName());
		// 简介
		jieshao.setText(gameList.getSummary());
		//预览图
		String previewImage = gameList.getPreviewImage();
		List<String> listImage = new ArrayList<String>();
		List<ImageView> listImages = new ArrayList<ImageView>();
		listImages.add(image1);
		listImages.add(image2);
		listImages.add(image3);
		listImages.add(image4);
		listImages.add(image5);
		List<View> listView = new ArrayList<View>();
		listView.add(view1);
		listView.add(view2);
		listView.add(view3);
		listView.add(view4);
		listView.add(view5);

		// Each "jpg" or "png" closes a path running from j through the extension, and j then jumps
		// five places, the extension plus two separator characters. Example "a.jpg, b.png": at i=2
		// Left="a.jpg", j=7; at i=9 Left="b.png". The bound length-2 keeps i+3 within the string,
		// and a string with no match yields no pages.
		int i, j = 0, k;
		k = previewImage.length();
		for (i = 0; i < previewImage.length()-2; i++) {
			if (previewImage.substring(i,i+3).equals("jpg")) {
				String Left = previewImage.substring(j, i+3).trim();
				String Right = previewImage.substring(i+3, k).trim();
				listImage.add(Left);
				System.out.println("left---" + Left);
				j = i + 5;
			} else if(previewImage.substring(i,i+3).equals("png")){
				String Left = previewImage.substring(j, i+3).trim();
				String Right = previewImage.substring(i+3, k).trim();
				listImage.add(Left);
				System.out.println("left---" + Left);
				j = i + 5;
			}
		}
		imageLoader = new ImageLoader(getApplicationContext(), R.color.gray, true);
		// The icon is loaded on its own, even when no preview pages are shown.
		imageLoader.DisplayImage(resourceUrl+gameList.getIcon(), touxiang);

		viewList = new ArrayList<View>();
		// j is reused as the path count. Pages are added only when there are five or fewer, so six
		// or more paths leave viewList empty and the pager blank.
		j = listImage.size();
		if(j <= 5){
			for (i = 0; i < j; i++) {
				viewList.add(listView.get(i));
				imageLoader.DisplayImage(resourceUrl+listImage.get(i), listImages.get(i));
			}
		}
		// The adapter serves the fixed views in viewList. instantiateItem returns the view itself,
		// so isViewFromObject can compare by identity. destroyItem removes that same view so it
		// can be added again later.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return null;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		
		//星星
		ImageView star1 = (ImageView) findViewById(R.id.game_detail_star1);
		ImageView star2 = (ImageView) findViewById(R.id.game_detail_star2);
		ImageView star3 = (ImageView) findViewById(R.id.game_detail_star3);
		ImageView star4 = (ImageView) findViewById(R.id.game_detail_star4);
		ImageView star5 = (ImageView) findViewById(R.id.game_detail_star5);
		// getStar must be numeric. Stars are hidden from the top down: 3 hides star5 and star4 and
		// leaves three; 0 or less hides all five; above 5 hides none.
		int starsNum = Integer.parseInt(gameList.getStar());
		if(starsNum <= 5){
			if(starsNum <= 4){
				star5.setVisibility(View.GONE);
				if(starsNum <= 3){
					star4.setVisibility(View.GONE);
					if(starsNum <= 2){
						star3.setVisibility(View.GONE);
						if(starsNum <= 1){
							star2.setVisibility(View.GONE);
							if(starsNum <= 0){
								star1.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The handler is created during activity construction, so it runs on the main thread. Only
	 * messages 9 and 11 are acted on; other codes fall through the switch.
	 */
	private Handler myHandler = new Handler(){
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9: {
				// Downloading and installing both need external storage; otherwise only a toast is
				// shown.
				if(Utils.checkSDCard())
				{
					// 读取已保存的安装包路径
					@SuppressWarnings("static-access")
					String fileName = UserPreference.read("youxi" + nId, null);
					System.out.println("fileName =="+fileName);
					// A download starts unless the file saved under "youxi" + nId still exists; then the
					// install is offered.
					if(fileName != null && new File(fileName).exists())
					{	
						File apkfile = new File(fileName);
						//有文件时提示安装
						if(apkfile.exists())
						{
							// This dialog answers with 11 or 10, again routed to this handler;
							// only 11 is handled.
							TCUserStringUtil.instanceDialog("您是否现在安装新版本？","安装提示","确认","取消", myHandler,11,10,TCGameDetail.this);
						}
					}else
					{
						// With no download URL nothing happens. UpdateService receives the URL,
						// the progress text as "NAME" and nId as "NID".
						if(gameDownUrl != null)
						{
							Intent updateIntent = new Intent(
									"android.intent.action.UPDATESERVICE");
							updateIntent.setClass(TCGameDetail.this, UpdateService.class);
							updateIntent.putExtra("url", gameDownUrl);
							updateIntent.putExtra("NAME", text);
							updateIntent.putExtra("NID", nId);
							startService(updateIntent);
						}
					}
				}else
				{
					Toast.makeText(TCGameDetail.this, "SDCard未安装或无法读取", Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Message 11 reads the saved path again and offers to install that file if it exists.
			case 11:
			{
				@SuppressWarnings("static-access")
				String apkpath = UserPreference.read("youxi" + nId, null);
				// Message 11 is posted only by the dialog that case 9 raises after finding a saved
				// path, so apkpath has been set for this nId; the existence check is repeated
				// because the file may have gone since.
				File apkfile = new File(apkpath);
				if(apkfile.exists())
					startActivity(UpdateService.installIntent(apkfile));
				break;
			}
			}
		};
	};
}
