/*
 * Hosts all menu pages on one screen. The menu layout lies underneath, and tonyview, a
 * TCContentView laid over it, carries the current page's view; moving tonyview right by menuWidth
 * uncovers the menu. navigationPush builds each page once into pages, swaps its view into tonyview
 * and closes the menu, and every open, close and drag goes through moveTo. Activity callbacks are
 * passed to currentPage. onActivityResult uploads a new head image and hands it to
 * someViewControllerDelegate. While the screen is resumed, the bannerTurn Runnable pages the game
 * list's banner.
 */
package com.belrevex.divinecomedysns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import belrevex.community.forum.TCPostListActivity;
import belrevex.community.forum.TCViewCommunity;
import belrevex.community.game.TCGameList;
import belrevex.community.gift.GiftList;
import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.login.TCRegister;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.publicUtil.config;
import belrevex.community.setting.TCSettingViewController;
import belrevex.community.stratagy.Stratagy;
import belrevex.community.util.TCShowNotification;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主界面：底层是侧边菜单(activity_tcmain)，上层的tonyview放当前页面，可拖动或点标题左键打开菜单
 */
public class TCMainActivity extends TCActivity implements TCViewController.TCViewControllerDelegate, TCActivity.TCActivityDelegate {

	/** 手指在横向滑动的控件上时为true，这时不拖动菜单 */
	public static boolean isHorizontalScrollView = false;
	/** 拍照上传头像的文件 */
	public static File mFilePath;
	/** 游戏列表广告条的当前页 */
	public static int currrentItem = 0;

	/** 接收activity结果的页面 */
	public TCViewControllerPublicDelegate someViewControllerDelegate;

	/**
	 * In the shown code, ViewControllerDelegate is called once, from onActivityResult, with the
	 * new head Bitmap and code 1 after the head image was changed on the server.
	 */
	public interface TCViewControllerPublicDelegate {
		public void ViewControllerDelegate(Object object, int code);
	}

	private TCContentView tonyview;
	private int menuWidth;
	/**
	 * There are ten slots, indexed by the numbers in the menu rows' tags. A slot left null,
	 * because the page was refused or cleared, is built again on the next push.
	 */
	private TCViewController[] pages = new TCViewController[10];
	private TCViewController currentPage;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcmain);
		// This is 240 dp in pixels. For example, density 1.5 gives 360, and that is how far
		// tonyview slides to show the menu.
		menuWidth = (int) (240 * getResources().getDisplayMetrics().density);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		// These are the menu's text views: name, email, login, register and the row titles. All of
		// them get the asset font.
		for (int text : new int[] { R.id.tchoolaisocial_nickname, R.id.tchoolaisocial_email, R.id.tcmain_login_tv, R.id.tcmain_register_tv,
				R.id.tcmain_title0, R.id.tcmain_title1, R.id.tcmain_title2, R.id.friend_title3, R.id.tcmain_title6, R.id.tcmain_title7,
				R.id.tcmain_title8, R.id.tcmain_title9 }) {
			((TextView) findViewById(text)).setTypeface(typeFace);
		}
		imageLoader = new ImageLoader(getApplicationContext(), R.drawable.uti_other_touxiang, true);
		tonyview = new TCContentView(this, 0);
		getContentView().addView(tonyview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// A tap on the page layer closes the menu. The Runnable given to setRunDelegate does the
		// same.
		tonyview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTo(0);
			}
		});
		setRunDelegate(new Runnable() {
			@Override
			public void run() {
				moveTo(0);
			}
		}, this);
		findViewById(R.id.linear_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TCMainActivity.this, TCLogin.class));
			}
		});
		findViewById(R.id.linear_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TCMainActivity.this, TCRegister.class));
			}
		});
		// Page 0, the forum post list, is shown at startup.
		navigationPush(null, 0);
	}

	public View getTonyview() {
		return tonyview;
	}

	/** 显示第to个菜单页面，页面在第一次选中时创建 */
	@Override
	public void navigationPush(TCViewController object, int to) {
		TCViewController page = pages[to];
		// The page is built on its first push only. A later push of the same index reuses it, so
		// its view and its state survive switching away and back.
		if (page == null) {
			page = createPage(to);
			if (page == null) {
				// Pages that need login give null when the user is logged out, after the login
				// screen has been started. Returning here leaves the current page on screen and
				// the slot empty, so a later tap tries again.
				return;
			}
			pages[to] = page;
			ImageButton menu = (ImageButton) page.findViewById(R.id.tc_title_imgleft1);
			menu.setImageResource(R.drawable.uti_btn_caidan);
			menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title's left button toggles the menu. At left 0 the menu is closed and
					// moves open to menuWidth; any other position closes it.
					moveTo(tonyview.getLeft() == 0 ? menuWidth : 0);
				}
			});
		}
		// Only pages that implement the interface replace the receiver. Switching to another page
		// leaves the last such page registered.
		if (page instanceof TCViewControllerPublicDelegate) {
			someViewControllerDelegate = (TCViewControllerPublicDelegate) page;
		}
		currentPage = page;
		// tonyview holds exactly one page view. The old one is removed first so that views do not
		// stack.
		tonyview.removeAllViews();
		tonyview.addView(page.view);
		// Picking a page always closes the menu so the chosen page is seen at once.
		moveTo(0);
	}

	/** 菜单行的点击(android:onClick)，行的tag是页面序号 */
	public void onMenuRow(View row) {
		// The tag must be a String holding a whole number from 0 to 9. For example, "7" opens
		// Stratagy, and a tag that is not a number throws here.
		navigationPush(null, Integer.parseInt((String) row.getTag()));
	}

	private TCViewController createPage(int to) {
		// Index 2 and index 6 need login. Index 9 starts the settings Activity and returns null,
		// so the current page stays. Indices 4 and 5, and any index not listed, also give null.
		switch (to) {
		case 0: return new TCPostListActivity(this);
		case 1: return new TCViewCommunity(this);
		case 2: return logined() ? new TCPersonViewController(this) : null;
		case 3: return new TCFriendView(this);
		case 6: return logined() ? new GiftList(this) : null;
		case 7: return new Stratagy(this);
		case 8: return new TCGameList(this);
		case 9: startActivity(new Intent(this, TCSettingViewController.class)); return null;
		}
		return null;
	}

	/** 已登录返回true，否则打开登录界面 */
	private boolean logined() {
		if (TCLoginStaticUtil.getLoginUser() != null) {
			return true;
		}
		startActivity(new Intent(this, TCLogin.class));
		return false;
	}

	private void moveTo(int left) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tonyview.getLayoutParams();
		// Setting the right margin to the negative of the left one keeps tonyview the full screen
		// width while it slides. At left 480 the margins are 480 and -480, so the page moves off
		// to the right without shrinking.
		params.leftMargin = left;
		params.rightMargin = -left;
		tonyview.setLayoutParams(params);
		// The offset moves the view at once by the difference from its current left, so getLeft
		// already holds the new position before the next layout pass. ScrollBy and the menu button
		// read that position.
		tonyview.offsetLeftAndRight(left - tonyview.getLeft());
		// The flag given to setTonyviewCanClick is true only while the menu is at least partly
		// open.
		tonyview.setTonyviewCanClick(left > 0);
	}

	@Override
	public void ScrollBy(float x) {
		if (isHorizontalScrollView) {
			return;
		}
		// x is subtracted from the current left, and the result is clamped to the range 0 to
		// menuWidth. For example, with menuWidth 480 and left 100, x = -30 gives 130 and x = 200
		// gives 0.
		moveTo((int) Math.max(0, Math.min(menuWidth, tonyview.getLeft() - x)));
	}

	@Override
	public void FinishScrolled() {
		if (menuDragged) {
			// When the finger lifts after a drag, the menu snaps to whichever end is nearer. With
			// menuWidth 480, left 250 opens fully and left 200 closes.
			moveTo(tonyview.getLeft() > menuWidth / 2 ? menuWidth : 0);
		}
	}

	/** 游戏列表的广告条每5秒翻到下一页(手动翻页时currrentItem随之更新) */
	private Runnable bannerTurn = new Runnable() {
		@Override
		public void run() {
			// The banner advances only while the game list is the current page and has at least
			// two banner views. The index wraps around, so with three views item 2 goes on to 0.
			if (currentPage instanceof TCGameList && TCGameList.viewList != null && TCGameList.viewList.size() > 1) {
				TCGameList.viewPager.setCurrentItem((currrentItem + 1) % TCGameList.viewList.size());
			}
			// The Runnable posts itself again every time, even when nothing was turned. The loop
			// keeps going until onPause removes it.
			tonyview.postDelayed(this, 5000);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		tonyview.removeCallbacks(bannerTurn);
	}

	/** 打开论坛的Intent(讨论区、游戏详情的“进入论坛”)按新Intent重建并显示论坛页 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent runs before the page is rebuilt, so getIntent returns the new Intent from then
		// on. Clearing slot 0 makes navigationPush build a fresh post list instead of reusing the
		// old one.
		setIntent(intent);
		pages[0] = null;
		navigationPush(null, 0);
	}

	/** 从帖子详情回来时，论坛页把看过的帖子变灰 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (currentPage instanceof TCPostListActivity) {
			((TCPostListActivity) currentPage).onRestartTC();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pending callback is removed before a new one is posted. Without this, repeated
		// resumes could leave two chains running, and the banner would turn twice as often.
		tonyview.removeCallbacks(bannerTurn);
		tonyview.postDelayed(bannerTurn, 5000);
		if (currentPage != null) {
			currentPage.onResumeTC();
		}
		TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
		boolean logined = userinfo != null;
		// The profile block is shown when a user is logged in; otherwise the login and register
		// rows are shown. This is checked again on every resume, so it reflects a login or logout
		// made on another screen.
		findViewById(R.id.tchoolaisocial_logincontent).setVisibility(logined ? View.VISIBLE : View.GONE);
		findViewById(R.id.linear_login).setVisibility(logined ? View.GONE : View.VISIBLE);
		findViewById(R.id.linear_register).setVisibility(logined ? View.GONE : View.VISIBLE);
		if (logined) {
			imageLoader.DisplayImage(userinfo.getUser().getHeadImage(), (ImageView) findViewById(R.id.tchoolaisocial_headimgview));
			((TextView) findViewById(R.id.tchoolaisocial_nickname)).setText(userinfo.getUser().getNickname());
			((TextView) findViewById(R.id.tchoolaisocial_email)).setText(userinfo.getUser().getEmail());
		}
	}

	/** 好友页长按菜单：删除(0)交给好友页 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only item id 0 is handled here, and only while the friends page is shown. Everything
		// else goes to the superclass.
		if (item.getItemId() == 0 && currentPage instanceof TCFriendView) {
			// The packed position encodes both the group and the child. The two static getters
			// unpack them into the indices that deleteFriends takes.
			long packed = ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition;
			((TCFriendView) currentPage).deleteFriends(ExpandableListView.getPackedPositionGroup(packed),
					ExpandableListView.getPackedPositionChild(packed));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/** 个人主页换头像：0拍照(mFilePath)，1相册；上传后changeHeadImage，保存用户，再把图交给页面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and any request code above 1 are ignored. Code 0 reads the camera file
		// in mFilePath, so mFilePath must be set before the camera is started. Code 1 reads the
		// Uri the gallery returned.
		if (resultCode != RESULT_OK || requestCode > 1) {
			return;
		}
		final Bitmap bitmap = headBitmap(requestCode == 0 ? Uri.fromFile(mFilePath) : data.getData());
		if (bitmap == null) {
			return;
		}
		TCShowNotification.showToast(this, R.string.toast_uploading);
		final HttpTransport transport = new HttpTransport();
		// The same transport carries both steps, and the mime argument tells the replies apart.
		// The reply to 1015, the file upload, starts request 1016, the head image change, using
		// the returned file name. The reply to 1016 stores the new head image in the logged-in
		// user.
		transport.setReceiveDataListener(new HttpTransport.ReceiveDataListener() {
			@Override
			public void receive(JSONObject json, int mime) {
				try {
					// A null json, or a reply with any other mime, is ignored. In that case no
					// user data changes and the page is not told.
					if (json != null && mime == 1015) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("sessionId", TCLoginStaticUtil.getSessionId());
						map.put("headImage", json.getJSONObject("data").getString("fileName"));
						map.put("appKey", config.APPKEY);
						transport.requestByGet(TCMainActivity.this, config.TCIP + config.req_changeHeadImage, map, 1016, null);
					} else if (json != null && mime == 1016) {
						TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
						userinfo.getUser().setHeadImage(json.getJSONObject("data").getString("headImage"));
						// Saving the user before calling the page means a later getLoginUser, for
						// example in onResume, already returns the new head image.
						TCLoginStaticUtil.setLoginUser(userinfo, null);
						someViewControllerDelegate.ViewControllerDelegate(bitmap, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The upload is started only after the listener is set, so the 1015 reply cannot arrive
		// before it is handled.
		transport.requestByPost("user", config.TCIP + config.req_uploadFile, bitmap, null, 1015);
	}

	/** 读出图片，缩到边长不超过480 */
	private Bitmap headBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the bounds, which fills outWidth and outHeight without
			// allocating pixels. The stream is then opened a second time because the first one has
			// been consumed.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The sample size is the longer side divided by 480, and at least 1. For example, a
			// 1920 by 1080 photo gives 4 and decodes at 480 by 270, while a 400 pixel image gives
			// 1 and keeps full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 480);
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
