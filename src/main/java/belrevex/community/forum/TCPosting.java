/*
 * Runs the forum posting screen: the user writes text, may insert face codes from a three-page
 * grid, may add up to four pictures from the camera or the gallery, and may record a voice clip by
 * holding a button. Each picture is read, scaled to screen width, JPEG-compressed and saved as an
 * upload file. Sending chains requests through mHttpTransport: an optional audio upload, then one
 * picture upload per request with each reply in receive starting the next, and finally a GET
 * carrying the collected form map. myhHandler turns the outcome into closing the wait dialog,
 * deleting the saved files on success, and finishing.
 */
package belrevex.community.forum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.adapter.FaceAdapter1;
import belrevex.community.adapter.FaceAdapter2;
import belrevex.community.adapter.FaceAdapter3;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCUploadImage;
import belrevex.community.net.HttpTransport;
import belrevex.community.publicUtil.config;
import belrevex.community.util.Face1;
import belrevex.community.util.Face2;
import belrevex.community.util.Face3;
import belrevex.community.util.MaxLengthWatcher;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.TextUtil;
import belrevex.community.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖页面
 */
public class TCPosting extends TCActivity implements HttpTransport.ReceiveDataListener, MediaRecorder.OnInfoListener,
		MediaRecorder.OnErrorListener {

	/** 顶部标题*/
	private TextView tvtitle;
	
	/** 标题右侧按钮 发送 */
	private ImageButton rbt;
	
	/** 相册 */
	private ImageView photo;
	
	/** 上传照片后显示的图片 1 */
	private ImageView photo1;
	
	/** 显示的图片 2*/
	private ImageView photo2;
	
	/** 显示的图片 3*/
	private ImageView photo3;
	
	/** 显示的图片 4*/
	private ImageView photo4;
	
	/**上传的图片数量 */
	private int photoCount;
	
	/** 相册父布局 */
	private LinearLayout ln;
	
	/** 添加图片linearlayout*/
	private LinearLayout addPhotoLayout;
	/** 语音linearlayout*/
	private LinearLayout voiceLayout;
	/** 表情切换*/
	private ImageView faceButton;
	/** 发表文字输入框 */
	private EditText content;
	
	/** 弹出提示框 */
	private AlertDialog dialog;
	
	private Uri uri;
	
	/** 顶部返回键 */
	private ImageButton leftbt;
	
	/** 版区id */
	private String areaId;
	
	/** 版块id */
	private String forumId;
	
	/** 存储被删除的图片位置（数组位置） */
	protected static int deleteItem;
	
	/** 是否删除照片 */
	protected static boolean isDelted;
	
	/** img_path */
	private String img_path;

	/** img_path_all */
	private ArrayList<String> img_pathList;
	
	/** del_pathList */
	private ArrayList<String> del_pathList;
	
	/* Bitmap 文件  **/
	private Bitmap bitmap;
	
	/** bitmap数组 最多保存四张图片 */
	protected static ArrayList<Bitmap> bitmapList;
	
	/* DisplayMetrics 对象  **/
	private DisplayMetrics dm;
	    
	/**
	 * Request code for the camera intent; onActivityResult tells the camera and gallery results
	 * apart by this value and LOCAL_PICTURE.
	 */
	private final int TAKE_PICTURE = 0x000000;
	private final int LOCAL_PICTURE = 0x000001;
 	
	/**
	 * Fetched in init. Hides the keyboard when the face panel or voice mode opens, and toggles it
	 * back when the panel closes.
	 */
	private InputMethodManager imm;

	private Intent dataIntent;
	private Button wenzi;
	private Button yuyin;
	private RelativeLayout wenzi_rela;
	private View view1,view2,view3;
	
	/** 两个判断 */
	private boolean isWenzi = true;
	/**
	 * True once a startRecording call has got past prepare, until a stopRecording stops without
	 * error. The touch listener uses it to ignore a second press and to decide whether a release
	 * has anything to stop.
	 */
	private boolean mMediaRecorderRecording;
	
	private ViewPager viewPager;
	private FrameLayout frameLayout;
	private File mFilePath;
	private FrameLayout  frame_luyinhou;
	private ImageView luyining;
	private GridView gv1,gv2,gv3;

    /**
     * Recorder output and player source. init sets it to audiorecordtest.mp3 under external
     * storage, so every recording overwrites the previous one.
     */
    private static String mFileName = null;   
    private MediaRecorder mRecorder;
    private ImageView bofang;
    private ImageView chonglu;
    private TextView bofang_time;
    
    /**
     * Shared by the recording indicator and the playback icon, so the stop checks always act on
     * whichever animation started last.
     */
    private AnimationDrawable mAnimationDrawable;
    
	/** 是否已提交成功  */
	public static boolean isTijiao;
	/**
	 * Raw bytes of the last picture read by loadImageFromUri; CompressionImage decodes from this
	 * field, so it must be filled first.
	 */
	private byte[] mImageBytes;
	/** http请求 */
	private HttpTransport mHttpTransport;
	private Typeface typeFace;
	private TextView tianjiatupian;
	private TextView tianjiayuyin;
	
	/** 请求参数   */
	private HashMap<String,String> map;
	
    /**
     * Server file names returned by the upload replies, joined with commas in upload order and put
     * into map under image.
     */
    private String fileNmaes;
	/**
	 * Sent as isFaq; init sets it to 0 and nothing here changes it.
	 */
	private String isChoice;
	
	/** 开始录音时间 */
	private long start;
	
	/** 说话结束时间 */
	private long end;
	
	/** 是否录音完成 */
	private boolean isLuyinWancheng ;
	private String isBelrevex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_posting);
		// receive gets every reply from mHttpTransport. It is created before the listeners are
		// attached, so a send can use it at once.
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		// Order matters. The face pages are inflated before findViewById looks up their grids, and
		// the views exist before setListener attaches to them. init runs last, so its length
		// filter replaces the one setListener sets.
		findLayout();
    	findViewById();
    	setListener();
    	init();
	}
	 
	@Override
	protected void onRestart() {
		super.onRestart();
		// isDelted and deleteItem are static, so another screen can mark a picture for removal. On
		// return, the entry at deleteItem leaves both the path list and the bitmap list, and the
		// thumbnails are refilled from the start. Example: with three pictures and deleteItem 0,
		// photoCount becomes 2, photo1 and photo2 show the old second and third, and photo3 is
		// hidden. The saved file stays in del_pathList and is still deleted after a successful
		// post.
		if(isDelted){
			img_pathList.remove(deleteItem);
			bitmapList.remove(deleteItem);
			photoCount--;
			if (photoCount > 3) {
				photo1.setImageBitmap(bitmapList.get(0));
				photo2.setImageBitmap(bitmapList.get(1));
				photo3.setImageBitmap(bitmapList.get(2));
				photo4.setImageBitmap(bitmapList.get(3));
			} else if (photoCount > 2) {
				photo1.setImageBitmap(bitmapList.get(0));
				photo2.setImageBitmap(bitmapList.get(1));
				photo3.setImageBitmap(bitmapList.get(2));
				photo4.setVisibility(View.GONE);
			} else if (photoCount > 1) {
				photo1.setImageBitmap(bitmapList.get(0));
				photo2.setImageBitmap(bitmapList.get(1));
				photo3.setVisibility(View.GONE);
				photo4.setVisibility(View.GONE);
			} else if (photoCount > 0) {
				photo1.setImageBitmap(bitmapList.get(0));
				photo2.setVisibility(View.GONE);
				photo3.setVisibility(View.GONE);
				photo4.setVisibility(View.GONE);
			} else {
				photo1.setVisibility(View.GONE);
				photo2.setVisibility(View.GONE);
				photo3.setVisibility(View.GONE);
				photo4.setVisibility(View.GONE);
				// With no pictures left, clearing bitmap makes the send button take the text-only
				// GET path instead of the upload chain.
				bitmap = null;
			}
			// Cleared so that a later restart does not remove a second entry.
			isDelted = false;
		}
	}

	private void findLayout(){
		LayoutInflater lf = LayoutInflater.from(this);
		// The three face pages are inflated without a parent; the pager adapter built on the first
		// face-button press adds them to the ViewPager.
		view1 = lf.inflate(R.layout.forum_posting_gv1, null);
		view2 = lf.inflate(R.layout.forum_posting_gv2, null);
		view3 = lf.inflate(R.layout.forum_posting_gv3, null);
	}
	
	private void findViewById(){
		
		tvtitle = (TextView) findViewById(R.id.tc_title);
		rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
		photo = (ImageView) findViewById(R.id.posting_photo);
		photo1 = (ImageView) findViewById(R.id.posting_photo1);
		photo2 = (ImageView) findViewById(R.id.posting_photo2);
		photo3 = (ImageView) findViewById(R.id.posting_photo3);
		photo4 = (ImageView) findViewById(R.id.posting_photo4);
		ln = (LinearLayout) findViewById(R.id.posting_linear);
		addPhotoLayout = (LinearLayout) findViewById(R.id.posting_l1);
		voiceLayout = (LinearLayout) findViewById(R.id.posting_l2);
		faceButton = (ImageView) findViewById(R.id.posting_l3);
		content = (EditText) findViewById(R.id.posting_content);
		leftbt = (ImageButton) findViewById(R.id.tc_title_imgleft1);
		tc_title_linear = (LinearLayout) findViewById(R.id.tc_title_linear_btn);
		wenzi = (Button) findViewById(R.id.tc_title_fenxiang_btn);
		yuyin = (Button) findViewById(R.id.tc_title_jingpin_btn);
		wenzi_rela = (RelativeLayout) findViewById(R.id.posting_wenzi);
		
		bofang = (ImageView) findViewById(R.id.posting_bofang);
		chonglu = (ImageView) findViewById(R.id.posting_chonglu);
		frame_luyinhou = (FrameLayout) findViewById(R.id.posting_bofang_frame);
		bofang_time = (TextView) findViewById(R.id.posting_bofang_time);
		luyining = (ImageView) findViewById(R.id.posting_luyinzhong);
		
		/** 表情 */
		gv1 = (GridView) view1.findViewById(R.id.forum_posting_gv1);
		gv2 = (GridView) view2.findViewById(R.id.forum_posting_gv2);
		gv3 = (GridView) view3.findViewById(R.id.forum_posting_gv3);
		
		tianjiatupian = (TextView) findViewById(R.id.posting_tianjiatupian);
		tianjiayuyin = (TextView) findViewById(R.id.posting_tianjiayuyin);
		viewPager = (ViewPager) findViewById(R.id.forum_posting_viewpager);
		frameLayout = (FrameLayout) findViewById(R.id.forum_posting_frame);
}
	
	private void setListener() {
		
		leftbt.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Leaves at once only when nothing would be lost, meaning blank text and no
				// finished recording; otherwise dialog asks first.
				if(content.getText().toString().trim().equals("") && !isLuyinWancheng){
					finish();
				}
				else{
					dialog();
				}
			}
		});
		
		/** 标题右侧按钮 发送*/
		rbt.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Without a network nothing is sent and the post time is not stored.
				if(Utils.hasNetwork(TCPosting.this)){
					// isLuyinWancheng chooses the path. With a finished recording the audio is
					// uploaded first, and its reply (tag 1022) goes on with the pictures or the
					// final post.
					if(!isLuyinWancheng){
						//不是上传语音，是上传图片和文字
						if(!content.getText().toString().trim().equals("")){
							String url = config.TCIP+config.req_uploadFile;
							String contents = content.getText().toString();
							// Form fields for the final post. Replies in receive add image and
							// audio to this same map before the GET is sent, so it must be built
							// before any request.
							map = new HashMap<String, String>();
							map.put("appKey", config.APPKEY);
							map.put("content", contents);
							map.put("forumId", forumId);
							map.put("areaId",  "1");
							map.put("isFaq", isChoice);
							map.put("title", "");
							//执行post
							if(bitmap!=null){
								//post方式中有上传图片
								if(Utils.hasNetwork(TCPosting.this)){
									myhHandler.post(new Runnable() {
										@Override
										public void run() {
											TCShowNotification.startWationDialog(TCPosting.this);
										}
									});
								}else{
									TCShowNotification.showToast(TCPosting.this, "网络异常，请重试 ");
								}
								System.out.println("img_path_all---------"+String.valueOf(img_pathList));
								// The starting tag encodes how many uploads are left. receive
								// sends the next path, counted back from the list end, under the
								// next tag (1, 2, 3, then 1015), and the 1015 reply sends the
								// post. Example: three paths start at index 0 with tag 2; reply 2
								// sends index 1 with tag 3; reply 3 sends index 2 with tag 1015.
								if(img_pathList.size()>=4){
									mHttpTransport.requestByPost("post", url, null, img_pathList.get(0), 1);
								}else if(img_pathList.size()>=3){
									mHttpTransport.requestByPost("post", url, null, img_pathList.get(0), 2);
								}else if(img_pathList.size()>=2){
									mHttpTransport.requestByPost("post", url, null, img_pathList.get(0), 3);
								}else if(img_pathList.size()>=1){
									// A single picture goes straight to tag 1015, whose reply
									// makes the final GET.
									mHttpTransport.requestByPost("post", url, null, img_pathList.get(0), 1015);
								}
							}else{
								//post方式中没有上传图片
								url = config.TCIP + config.req_post;
								// Without pictures the form goes straight to the post endpoint by
								// GET under tag 1016, with myhHandler passed along.
								if(Utils.hasNetwork(TCPosting.this)){
									myhHandler.post(new Runnable() {
										@Override
										public void run() {
											TCShowNotification.startWationDialog(TCPosting.this);
										}
									});
								}else{
									TCShowNotification.showToast(TCPosting.this, "网络异常，请重试 ");
								}
								//执行get
								mHttpTransport.requestByGet(TCPosting.this, url, map, 1016, myhHandler);
							}
							// Counts one sendForum event for every text send that got past the
							// blank-text check.
							StatService.onEvent(TCPosting.this, "sendForum", "android 发帖", 1);
						}	
						else{
							TCShowNotification.showToast(TCPosting.this, getString(R.string.toast_input));
							return;
						}
					}
					else{
						//是上传语音
						if(content.getText().toString().trim().equals("")){
							TCShowNotification.showToast(TCPosting.this, getString(R.string.toast_input));
							return;
						}
						// Same form fields as the picture path; the 1022 reply adds audio to this
						// map.
						String contents = content.getText().toString();
						map = new HashMap<String, String>();
						map.put("appKey", config.APPKEY);
						map.put("content", contents);
						map.put("forumId", forumId);
						map.put("areaId",  "1");
						map.put("isFaq", isChoice);
						map.put("title", "");
						
						 String url = config.TCIP + config.req_uploadAudio;
				   		 if(Utils.hasNetwork(TCPosting.this)){
								// Unlike the picture path, this path opens the wait dialog
								// directly rather than posting it through myhHandler.
								TCShowNotification.startWationDialog(TCPosting.this);
				   		 }
				   		 else{
								TCShowNotification.showToast(TCPosting.this, "网络异常，请重试 ");
				   		 }
							// Whole seconds by integer division, e.g. 5300 ms gives 5. end and
							// start are stamped by stopRecording and startRecording.
							String duration = String.valueOf((end - start)/1000);
						    try {
						    	mHttpTransport.requestByYuyinPost("post", url, duration, 1022);
							} catch (Exception e) {
								e.printStackTrace();
							}
							StatService.onEvent(TCPosting.this, "sendForum", "android 发帖", 1);
					}
					// Stores the send time under TIME_AGO in FATIE_TIME and clears anything else
					// there. It runs once a request path was entered, before any reply arrives.
					SharedPreferences shared=getSharedPreferences("FATIE_TIME", MODE_PRIVATE);
					SharedPreferences.Editor editor=shared.edit();
					editor.clear();
					String time = String.valueOf(System.currentTimeMillis());
					editor.putString("TIME_AGO", time);
					editor.commit();
				}
				else{
						TCShowNotification.showToast(TCPosting.this, "网络异常，请重试 ");
				}
			}
		});
		
		/** 添加图片   */
		addPhotoLayout.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					alert();
				}
		});
		
		/** 点击输入框*/
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field closes the face panel and resets the icon and isFace, so
				// the next face tap opens the panel again.
				frameLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				faceButton.setImageResource(R.drawable.xiaolian);
				isFace = false;
			}
		});
		
		/** 表情*/
		faceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// isFace decides which way the button acts. When true, it closes the panel and
				// brings the keyboard back; when false, it hides the keyboard and opens the panel.
				if(isFace){
					frameLayout.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					faceButton.setImageResource(R.drawable.xiaolian);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					isFace = false;
				}else{
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
					
					// dots hold the page indicators in page order; onPageSelected indexes them by
					// page position, so there must be one dot per face page.
					final ArrayList<View> dots=new ArrayList<View>();
					dots.add(findViewById(R.id.dot_0));
					dots.add(findViewById(R.id.dot_1));
					dots.add(findViewById(R.id.dot_2));
					// The pager adapter and the grid adapters are built only on the first open;
					// later opens reuse them.
					if(viewPager.getAdapter()==null){
						final ArrayList<View> viewList = new ArrayList<View>();
						//1
						gv1.setAdapter(new FaceAdapter1(TCPosting.this,Face1.faceNames));
						viewList.add(view1);
						//2
						gv2.setAdapter(new FaceAdapter2(TCPosting.this,Face2.faceNames));
						viewList.add(view2);
						//3
						gv3.setAdapter(new FaceAdapter3(TCPosting.this,Face3.faceNames));
						viewList.add(view3);
						PagerAdapter pagerAdapter = new PagerAdapter() {
							
							@Override
							public boolean isViewFromObject(View view, Object object) {
								return view == object;
							}
							
							@Override
							public int getCount() {
								return viewList.size();
							}
							
							@Override
							public void destroyItem(ViewGroup container, int position,
									Object object) {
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
								// Adds the inflated page view itself and returns it as the key, so
								// isViewFromObject can compare by identity.
								container.addView(viewList.get(position));
								return viewList.get(position);
							}
						};
						viewPager.setAdapter(pagerAdapter);
					}
					// A fresh listener is set on every open, so oldPosition restarts at 0 even if
					// the pager was left on another page.
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						int oldPosition = 0;
						@Override
						public void onPageSelected(int position) {
							dots.get(position).setBackgroundResource(R.drawable.dot_focused);
							dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
							oldPosition = position;
						}
						
						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
							
						}
						
						@Override
						public void onPageScrollStateChanged(int position) {
							
						}
					});
					faceButton.setImageResource(R.drawable.jianpan);
					isFace = true;
					// The panel appears 500 ms later, after the keyboard hidden above has had time
					// to close.
					myhHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							frameLayout.setVisibility(View.VISIBLE);
							viewPager.setVisibility(View.VISIBLE);
						}
					},500);
				}
			}
		});
		
		/** 表情 点击事件*/
		gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Cell 6 acts as delete. Text ending in ] loses everything from its last [, which
				// removes a whole face code; other text loses its last character. Example: ab[x]
				// becomes ab, and abc becomes ab. Because this check comes first, faceNames[6] is
				// never inserted.
				if (position == 6) {
					String content2 = content.getText().toString();
					if (!content2.trim().equals("")) {
						if (content2.endsWith("]") && content2.lastIndexOf("[") >= 0) {
							int start = content2.lastIndexOf("[");
							String s = content2.substring(0, start);
							content.setText(TextUtil.formatContent(s,TCPosting.this));
							content.setSelection(content.length());
						} else {
							String s = content2.substring(0,content2.length() - 1);
							content.setText(TextUtil.formatContent(s,
									TCPosting.this));
							content.setSelection(content.length());
						}
					}
				} else if (position < Face1.faceNames.length) {
					// Appends the face name in brackets, which TextUtil.formatImage turns into
					// what the field displays; the brackets are what the delete cell looks for.
					content.append(TextUtil.formatImage("[" + Face1.faceNames[position]
							+ "]", TCPosting.this));
				}
			}
		});
		
		// Same delete and insert rules as the first page, using Face2 names.
		gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (position == 6) {
					String content2 = content.getText().toString();
					if (!content2.trim().equals("")) {
						if (content2.endsWith("]") && content2.lastIndexOf("[") >= 0) {
							int start = content2.lastIndexOf("[");
							String s = content2.substring(0, start);
							content.setText(TextUtil.formatContent(s,TCPosting.this));
							content.setSelection(content.length());
						} else {
							String s = content2.substring(0,content2.length() - 1);
							content.setText(TextUtil.formatContent(s,
									TCPosting.this));
							content.setSelection(content.length());
						}
					}
				} else if (position < Face2.faceNames.length) {
					content.append(TextUtil.formatImage("[" + Face2.faceNames[position]
							+ "]", TCPosting.this));
				}
			}
		});
		
		// Same delete and insert rules again, using Face3 names.
		gv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (position == 6) {
					String content2 = content.getText().toString();
					if (!content2.trim().equals("")) {
						if (content2.endsWith("]") && content2.lastIndexOf("[") >= 0) {
							int start = content2.lastIndexOf("[");
							String s = content2.substring(0, start);
							content.setText(TextUtil.formatContent(s,TCPosting.this));
							content.setSelection(content.length());
						} else {
							String s = content2.substring(0,content2.length() - 1);
							content.setText(TextUtil.formatContent(s,
									TCPosting.this));
							content.setSelection(content.length());
						}
					}
				} else if (position < Face3.faceNames.length) {
					content.append(TextUtil.formatImage("[" + Face3.faceNames[position]
							+ "]", TCPosting.this));
				}
			}
		});
		
		// Clears firstRespose on each pager touch; returning false leaves the swipe to the pager.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstRespose  = false;
				return false;
			}
		});
		
		wenzi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						wenzi_rela.setVisibility(View.VISIBLE);
						wenzi.setSelected(true);
						yuyin.setSelected(false);
						isWenzi = true;
			}
		});
		
		// wenzi shows the text area and yuyin hides it along with the keyboard. isWenzi records
		// the choice, but the send path is picked by isLuyinWancheng.
		yuyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wenzi_rela.setVisibility(View.GONE);
				wenzi.setSelected(false);
				yuyin.setSelected(true);
				imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
				isWenzi = false;
			}
		});
		
		// The empty click listener makes the layout clickable. After the touch listener below
		// returns false on ACTION_DOWN, the view still takes the gesture, so the later ACTION_UP
		// reaches that listener.
		voiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		voiceLayout.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// A press starts recording. If startRecording left the flag false because
					// prepare failed, the press is dropped and no animation starts.
					if(!mMediaRecorderRecording) {
						startRecording();
						if (!mMediaRecorderRecording) {
							return false;
						}
						myhHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									luyining.setVisibility(View.VISIBLE);
									luyining.setImageResource(R.drawable.luyining_anim);
						            mAnimationDrawable = (AnimationDrawable) luyining.getDrawable();
						            mAnimationDrawable.start();
	
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					// Release stops the indicator at once but stops the recorder only 500 ms
					// later, so that tail is recorded and counted, since end is taken inside
					// stopRecording. Example: a 1.6 s hold measures about 2.1 s and passes the
					// 2000 ms minimum.
					if(mMediaRecorderRecording) {			    
						myhHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mAnimationDrawable!=null&&mAnimationDrawable.isRunning()){
									mAnimationDrawable.stop();
									luyining.setImageResource(R.drawable.uti_other_luyining);
						            luyining.setVisibility(View.GONE);
								}
							}
						});
						
						myhHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									
									stopRecording();
									System.out.println("语音发帖时间-----=" + (end - start)/1000);
									// Under 2000 ms the clip is not offered and isLuyinWancheng is
									// left as it was; the next press overwrites the same file.
									if(end - start < 2000){
										TCShowNotification.showToast(TCPosting.this, "时间太短");
									}
									else{
										// A long enough clip swaps the record prompt for the play
										// and re-record controls, and isLuyinWancheng makes send
										// upload the audio.
										tianjiayuyin.setVisibility(View.GONE);
										voiceLayout.setBackgroundResource(R.drawable.forum_bg_anniudi);
										frame_luyinhou.setVisibility(View.VISIBLE);
										chonglu.setVisibility(View.VISIBLE);
										isLuyinWancheng = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}	
				}			
				return false;
			}
		});
		
		bofang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new MediaPlayer through startPlaying; this animation is
				// stopped by the completion callback set there.
				bofang.setImageResource(R.drawable.shengyin_anim);
				mAnimationDrawable = (AnimationDrawable) bofang.getDrawable();
				mAnimationDrawable.start();
				startPlaying();
			}
		});
		
		chonglu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-record only resets the controls and the flag; the next press overwrites the
				// same file.
				if (mAnimationDrawable!=null&&mAnimationDrawable.isRunning()){
					mAnimationDrawable.stop();
				}
				bofang.setImageResource(R.drawable.bofang_selector);
				frame_luyinhou.setVisibility(View.GONE);
				chonglu.setVisibility(View.GONE);
				
				tianjiayuyin.setVisibility(View.VISIBLE);
				voiceLayout.setBackgroundResource(R.drawable.forum_btn_yuyin);
				
				isLuyinWancheng = false;
				// stopPlaying does not check for null itself, so it is called only when a player
				// exists.
				if(mPlayer!=null){
					stopPlaying();
				}
			}
		});
		
		// Each thumbnail opens TCPhotos with its slot index, 0 to 3, as CURRENTITEM.
		photo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TCPosting.this,TCPhotos.class);
				Bundle bundle = new Bundle();
		    	bundle.putInt("CURRENTITEM", 0);
		    	i.putExtras(bundle);
				startActivity(i);
			}
		});
		
		photo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TCPosting.this,TCPhotos.class);
				Bundle bundle = new Bundle();
		    	bundle.putInt("CURRENTITEM", 1);
		    	i.putExtras(bundle);
				startActivity(i);
			}
		});
		
		photo3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TCPosting.this,TCPhotos.class);
				Bundle bundle = new Bundle();
				bundle.putInt("CURRENTITEM", 2);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		
		photo4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TCPosting.this,TCPhotos.class);
				Bundle bundle = new Bundle();
				bundle.putInt("CURRENTITEM", 3);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		// init runs after this and calls setFilters again, which replaces this 801 filter with one
		// of 1001; MaxLengthWatcher, added as a listener, stays in place.
		content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(801)});
		content.addTextChangedListener(new MaxLengthWatcher(this,800,content));
		
	}

    /**
     * Deletes the file at the fixed path, stamps start, and sets up the recorder in the order
     * MediaRecorder needs: audio source before output format, and both before the output file,
     * encoder, prepare and start.
     */
    private void startRecording() {
    	File file = new File("/mnt/sdcard/audiorecordtest.mp3");
    	if(file.exists()){
    		file.delete();
    	}
	    // start is taken before prepare, so setup time counts toward the duration used by the 2000
	    // ms check and by the upload.
	    start = System.currentTimeMillis();
    	mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        
	    try {
	    	// This class's onInfo and onError are attached; both are empty, and stopRecording
	    	// detaches them before stopping.
	    	mRecorder.setOnInfoListener(this);
	    	mRecorder.setOnErrorListener(this);
            mRecorder.prepare();
        } catch (IOException e) {
        	e.printStackTrace();
        	mRecorder.reset();
	    	mRecorder.release();
	    	// Not recording: a released recorder can't start, and the next press tries again.
	    	mRecorder = null;
	    	return;
        }catch(IllegalStateException e){
        	e.printStackTrace(); 
        }
	    try {
	    	mRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} 
        // The flag is set after start has been tried, whether or not start threw.
        mMediaRecorderRecording = true;
    }
    
    @Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
	    
	}
	
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		
	}

	/**
	 * end is stamped first, so a duration is produced even when there is no recorder. On success
	 * the recorder is released and cleared; if stop throws, the exception is logged and the
	 * recorder and flag are kept.
	 */
	private void stopRecording() {
    	end = System.currentTimeMillis();
    	if (mRecorder != null) {
        	try {
        		mRecorder.setOnErrorListener(null);
        		mRecorder.setOnInfoListener(null);
    			mRecorder.stop();
    			mRecorder.reset();
    			mRecorder.release();
    			mRecorder = null;
    	        mMediaRecorderRecording = false;
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		}
    	}
		 // Shows whole seconds followed by a ', e.g. 5'.
		 String duration = String.valueOf((end - start)/1000);
		 bofang_time.setText(duration + "'");
    }

    /**
     * A new player per call reads the recording at mFileName. When playback ends, the completion
     * callback runs through myhHandler to release the player, stop the icon animation and restore
     * the play icon.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				myhHandler.post(new Runnable() {
					@Override
					public void run() {
						stopPlaying();
						if (mAnimationDrawable!=null&&mAnimationDrawable.isRunning()){
							mAnimationDrawable.stop();
						}
						bofang.setImageResource(R.drawable.bofang_selector);
					}
				});
			}
		});
    }

    /**
     * Releases and clears mPlayer; callers must check that it is not null first.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

	@Override
	protected void onDestroy() {
		// Stops any animation, frees the player, and recycles every bitmap still in the static
		// bitmapList before clearing it, so the thumbnails made here are not kept after the screen
		// closes.
		if (mAnimationDrawable!=null&&mAnimationDrawable.isRunning()){
			mAnimationDrawable.stop();
		}
		if(mPlayer!=null){
			stopPlaying();
		}
		if (bitmapList.size()!= 0) {
			for(int i = 0;i < bitmapList.size(); i++ ){
				if(bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()){
					bitmapList.get(i).recycle();
				}
			}
			bitmapList.clear();
			System.gc();
		}
		super.onDestroy();
	}

	/** 初始化 */
	private void init(){
		
		// The font is loaded from assets and applied to the title, the text field and both hint
		// labels.
		typeFace = Typeface.createFromAsset(this.getAssets(),"fonts/LTHGBK.TTF");
		tvtitle.setText(R.string.public_title_fatie);
		tvtitle.setTypeface(typeFace);
		content.setTypeface(typeFace);
		tianjiatupian.setTypeface(typeFace);
		tianjiayuyin.setTypeface(typeFace);
		leftbt.setImageResource(R.drawable.uti_btn_fanhui);
		rbt.setImageResource(R.drawable.uti_btn_fasong);
		content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1001)});
		// areaId comes from the intent; forumId falls back to config.FORUMId when the intent
		// carries none.
		areaId = getIntent().getStringExtra("areaId");
		forumId = getIntent().hasExtra("forumId") ? getIntent().getStringExtra("forumId") : config.FORUMId;
		isChoice = "0";
		photoCount = 0;
		// The static delete flag and bitmap list are reset on each create, so entries from an
		// earlier screen do not carry over.
		isDelted = false;
		bitmapList = new ArrayList<Bitmap>();
		img_pathList = new ArrayList<String>();
		del_pathList = new ArrayList<String>();
		imm = (InputMethodManager) content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // The recorder and the player both use this one path.
	    mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
	    mFileName += "/audiorecordtest.mp3";
	    TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
		// Users whose score level is below 8 get no face button, so they cannot open the face
		// panel.
		int scoreLevel = Integer.parseInt(userinfo.getUser().getScoreLevel());
		if(scoreLevel<8){
			faceButton.setVisibility(View.GONE);
		}
		 mMediaRecorderRecording = false;
		 TCLoginStaticUtil.activity = this;
		//屏幕高，宽
	    dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
    private MediaPlayer mPlayer = null;

	/** 标题栏部分*/
	private LinearLayout tc_title_linear;
	/** 表情开关 */
	private boolean isFace;
	
	
	/**
	 * 创建添加照片对话框
	 */
	private void alert(){
		// Item 0 takes a photo with the camera and item 1 picks one from the gallery; both need an
		// SD card.
		dialog = new AlertDialog.Builder(TCPosting.this).setTitle(R.string.photo_upload_title)
		.setItems(new String[] {getString(R.string.photo_camera),getString(R.string.photo_pictures)}, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   	if(which == 0){
	            	   		if(Utils.checkSDCard()) {
	            	   			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            	   			// The camera writes a full-size picture, through EXTRA_OUTPUT, to
	            	   			// a new file in SAVE_FILE_PATH_DIRECTORY named by the current
	            	   			// time.
	            	   			mFilePath = new File(Utils.SAVE_FILE_PATH_DIRECTORY, System.currentTimeMillis() + ".jpg");
	    			            Uri localUri = Uri.fromFile(mFilePath);
	    			            i.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
	            	            startActivityForResult(i, TAKE_PICTURE);
	            	   		}
	            	   		else{
	            	   			TCShowNotification.showToast(TCPosting.this, "没有sdcard");
	            	   		}
	            	   		
	                   }else{
	                	   if(Utils.checkSDCard()){
	                		   Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	      					   Intent intent = new Intent(Intent.ACTION_PICK, localUri);
	      					   startActivityForResult(intent, LOCAL_PICTURE);
	      				   }else{
	      					   TCShowNotification.showToast(TCPosting.this, "没有sdcard");
	      				   }
	                   }
	           }
	     })
	    .show();
	}

	  protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	 // Only RESULT_OK results load a picture; a cancelled camera or gallery leaves
	    	 // everything as it was.
	    	 switch (resultCode) {
			case RESULT_OK:
			{
				Bitmap bitmapData = null;
				if(requestCode == LOCAL_PICTURE){
					 Uri currImageURI = data.getData();
			    	 loadImageFromUri(currImageURI,bitmapData);
					
				}else if(requestCode == TAKE_PICTURE){
					// The camera may return a thumbnail under data. It is handed to
					// loadImageFromUri as spareBitmap, while the picture itself is read from
					// mFilePath.
					if(null != data){
			    		Bundle bundle = data.getExtras();
			    		if(bundle != null && bundle.containsKey("data")){
			        		bitmapData = (Bitmap) bundle.get("data");
			    		}
			    		
			         }
			    	 // The scan broadcast lets the media store pick up the new file.
			    	 if (mFilePath != null) {
				            Uri scanFile = Uri.parse("file://" + mFilePath);
				            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFile));
				        }
			    	Uri currImageURI = Uri.parse("file://" + mFilePath);
			    	 loadImageFromUri(currImageURI,bitmapData);
				}
				
			}
			break;	
			  default:
	                break;
			}
	}

	
	/**
     * 读取图片文件得到byte[]并压缩显示
     * @param imageUri 
     */
    private void loadImageFromUri(Uri imageUri,Bitmap spareBitmap){ 
		//1.根据URI得到PATH
		if(imageUri != null){
			int degree = 0;
			String localImageUri = imageUri.toString();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = managedQuery(imageUri,proj,null,null,null);
			if (actualimagecursor != null) {
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                img_path = actualimagecursor.getString(actual_image_column_index);
                degree =  getExifOrientation(img_path);
			} else if (localImageUri.startsWith("file://")) {
				degree =  getExifOrientation(localImageUri.substring(7));
			}
			
			//2.根据URI得到byte[]
	        InputStream is = null;
	        int numRead = 0;
	        int byteSize;
	        int offset ;
	        try {
	        	if(Utils.checkSDCard()){
	        		ContentResolver cr = TCPosting.this.getContentResolver();
	        		is = cr.openInputStream(imageUri);
	        		// The buffer starts at the size available() reports and is filled until it is
	        		// full or the stream ends.
	        		byte[] bytes = new byte[is.available()];
	        		byteSize = bytes.length;
	        		offset = 0;
	        		while (offset < byteSize 
	        				&& (numRead=is.read(bytes, offset, byteSize-offset)) >= 0) {
	        			offset += numRead;
	        		}
	        		// available() may tell less than the whole picture, even 0: the rest is read to the end.
	        		ByteArrayOutputStream all = new ByteArrayOutputStream();
	        		all.write(bytes, 0, offset);
	        		byte[] more = new byte[4096];
	        		while ((numRead = is.read(more)) >= 0) {
	        			all.write(more, 0, numRead);
	        		}
	        		bytes = all.toByteArray();
	        		is.close();
	        		if(mImageBytes != null ){
	        			mImageBytes = null;
	        		}
	        		mImageBytes = bytes;
	        		//执行尺寸压缩，返回bitmap
	        		bitmap = CompressionImage(degree);
	        		// bitmapList keeps at most four entries, because an entry is added only while
	        		// the list has three or fewer.
	        		if(bitmapList.size()<=3){
	        			bitmapList.add(bitmap);
	        		}
	        		// photoCount picks the next empty slot and shows the picture there. With four
	        		// already shown, the picture is not displayed and a toast gives the limit of
	        		// four.
	        		switch (photoCount) {
					case 0:
						photo1.setImageBitmap(bitmap);
						photo1.setVisibility(View.VISIBLE);
						 photoCount = 1;
						break;
					case 1:
						photo2.setImageBitmap(bitmap);
						photo2.setVisibility(View.VISIBLE);
						photoCount = 2;
						break;
					case 2:
						photo3.setImageBitmap(bitmap);
						photo3.setVisibility(View.VISIBLE);
						photoCount = 3;
						break;
					case 3:
						photo4.setImageBitmap(bitmap);
						photo4.setVisibility(View.VISIBLE);
						photoCount = 4;
						break;
					default:
						TCShowNotification.showToast(TCPosting.this,"最大上传4张图片");
						break;
					}
	        	}
	       
			} catch (OutOfMemoryError e) { 
				// Nothing new was read: the previous picture is neither saved nor listed again.
				return;
			} catch (FileNotFoundException e1) {
				// A missing or unreadable file also stops here, before anything is saved or
				// listed.
				return;
			} catch (IOException e) {
				return;
			}
			// The compressed picture is saved under a time-based name even past four pictures.
			// Every saved path goes into del_pathList for deletion after a successful post, but
			// only the first four go into img_pathList for upload.
			File file = new File(Utils.SAVE_UPLOADIMAGE_DIRECTORY);
			if (!file.exists()){
				file.mkdirs();
			}
			
			String imageName = System.currentTimeMillis()+".jpg";
			savePicToSdcard(bitmap, Utils.SAVE_UPLOADIMAGE_DIRECTORY, "/"+imageName);
			String imagePath = Utils.SAVE_UPLOADIMAGE_DIRECTORY+"/"+imageName;
			del_pathList.add(imagePath);
			
			if(img_pathList.size()<=3){
				img_pathList.add(imagePath);
			}
			
		}
		
	}
    
	
    /**
	 * 尺寸压缩和质量压缩来压缩图片
	 * @param degree 旋转角度
	 */
	private Bitmap CompressionImage(int degree){
		// Target width is the screen width, and target height keeps the aspect ratio. Example: a
		// 3000×4000 picture on a 1080-pixel screen gets reqHeight 1080×4000/3000 = 1440 and
		// inSampleSize round(3000/1080) = 3. It decodes at 1000×1333 and is then scaled to exactly
		// 1080×1440.
		int byteSize = mImageBytes.length;
		System.out.println("ImageBytes-----"+byteSize);
		Bitmap tempBitmap = null;
		try {
			int bitmapMaxWidth = dm.widthPixels;
			
			BitmapFactory.Options options = new BitmapFactory.Options();   
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(mImageBytes, 0, byteSize,options);
			int height = options.outHeight;   
			int width = options.outWidth;   
			int reqWidth = bitmapMaxWidth; 
			int reqHeight = (reqWidth*height)/width;   
			// 计算压缩比例值   
			options.inSampleSize = calculateInSampleSize(options, bitmapMaxWidth, reqHeight);   
			//组装参数
			
			options.inJustDecodeBounds = false;
			Bitmap tempBitmap1 =  BitmapFactory.decodeByteArray(mImageBytes, 0, byteSize,options);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap1, bitmapMaxWidth, reqHeight, false);
			//质量压缩
	    	tempBitmap = compressImage(scaledBitmap); 
			// Rotation by the EXIF degree comes last, after quality compression.
			if(degree!=0){
				Matrix matrix = new Matrix();  
		        matrix.preRotate(degree);  
		        tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,tempBitmap.getWidth(),tempBitmap.getHeight(),matrix,true);
			}
		} catch (OutOfMemoryError e) {
			// 内存不足时返回已得到的结果
		}
		// Null when memory ran out before quality compression finished.
		return tempBitmap;

	}
	
	 /** 
     * 计算像素压缩比例值 
     *  
     * @param options 
     *            解析得到的图片尺寸 
     * @param reqWidth 
     *            目标宽度 
     * @param reqHeight 
     *            目标高度 
     * @return 
     */  
	 private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {   
			// 源图片的高度和宽度   
			final int height = options.outHeight;   
			final int width = options.outWidth;   
			// Stays 1 when the picture is no larger than the target. Otherwise landscape pictures
			// use the height ratio and the rest use the width ratio, rounded to the nearest whole
			// number. Example: 4000×3000 against a target of 1080×810 gives round(3000/810) = 4.
			int inSampleSize = 1;   
	  
			if (height > reqHeight || width > reqWidth) {   
					// 计算出实际宽高和目标宽高的比率   
					if(width>height){
						//横向图片
						inSampleSize = Math.round((float) height / (float) reqHeight);
					}else{
						//竖向图片
						inSampleSize = Math.round((float) width / (float) reqWidth);
					}
			}   
			return inSampleSize;   
	}
	 
	 /**
		 * 质量压缩
		 * @param image
		 */
		private Bitmap compressImage(Bitmap image) {
			 
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			// Encodes at quality 100 first. Above 200 KB it re-encodes at quality 20000 divided by
			// the size in KB, e.g. 800 KB gives quality 25, which aims near 200 KB. The JPEG is
			// then decoded back, so the result carries the compression loss but is a full bitmap
			// again.
			int options = 100;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			System.out.println("尺寸压缩后大小======"+baos.toByteArray().length/1024);
			int photo_length = baos.toByteArray().length/1024;
			if(photo_length>200){
				options = 20000/photo_length;//压缩比
				if(options > 100){
					options = 100;
				}
				baos.reset();//清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			System.out.println("质量压缩百分比======"+options);
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
			return bitmap;
		}
		 
		 /**
		  * 根据ExifInterface类（作用：读取图片文件的Exif信息） 
		  * @param filepath
		  * @return 角度
		  */
		 public static int getExifOrientation(String filepath) {

	    	 // Returns 90, 180 or 270 for the matching rotation tags, and 0 for a missing tag, any
	    	 // other value, or a file that cannot be read.
	    	 int degree = 0;  
	    	  ExifInterface exif = null;  
	    	  
	    	  try {  
	    	     exif = new ExifInterface(filepath);  
	    	  } catch (IOException e) {  
	    	     // 读取失败时按不旋转处理
	    	  }  
	    	  if (exif != null) {  
	    	         int orientation = exif.getAttributeInt(  
	    	                 ExifInterface.TAG_ORIENTATION,  
	    	                 -1);  
	    	         if (orientation != -1) {
	    	         switch (orientation)  
	    	         {  
	    	         case ExifInterface.ORIENTATION_ROTATE_180:  
	    	          degree = 180;  
	    	            break;  
	    	         case ExifInterface.ORIENTATION_ROTATE_90:  
	    	         degree = 90;  
	    	            break;  
	    	         case ExifInterface.ORIENTATION_ROTATE_270:  
	    	           degree = 270;  
	    	            break;  
	    	         default:  
	    	            break;  
	    	         }  
	    	         }
	    	  }  
	    	  return degree;  
	 }
			  

	
	public static String savePicToSdcard(Bitmap bitmap,String path,String fileName){
		// Writes the bitmap as a quality-100 JPEG to path plus fileName, so fileName must begin
		// with a separator. Returns that path, or an empty string for a null bitmap or a failed
		// write.
		String filePath = "";
		if(bitmap != null){
			filePath = path+fileName;
			File destFile = new File(filePath);
			try {
				OutputStream os = new FileOutputStream(destFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
			} catch (IOException e) {
				filePath = "";
			}
		}
		return filePath;
	}
	
	/**
	 * Created with the activity, this handler runs the end of a send. Message 0 closes the wait
	 * dialog, shows the failure toast and finishes; 1 deletes every saved upload file, sets
	 * isTijiao and finishes; -101 shows msg.obj in an error dialog.
	 */
	private Handler myhHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 请求失败了
				TCShowNotification.closeWationDialog();
				TCShowNotification.showToast(TCPosting.this,
						"上传失败，请重新上传！");
				finish();
				break;
			case 1: // 请求成功
				// del_pathList holds every picture saved on this screen, including ones later
				// removed from the lists, and all of them are deleted only after a successful
				// post.
				if(del_pathList != null && del_pathList.size() != 0){
					for(int z = 0; z <del_pathList.size() ; z++){
						File file = new File(del_pathList.get(z));
						if(file.exists()){
							file.delete();
						}
					}
				}
				// isTijiao is static, so it stays true after this activity finishes.
				TCPosting.isTijiao = true;
				TCShowNotification.closeWationDialog();
				finish();
				break;
			case -101:
				String error = (String) msg.obj;
			    TCShowNotification.errorDialog(TCPosting.this, error);
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Dispatches by request tag: 1022 is the audio reply, 1, 2 and 3 are picture replies with more
	 * pictures to send, 1015 is the last picture reply, and 1016 answers the final post. A null
	 * reply, or a missing data object where one is read, sends message 0, which fails the post and
	 * closes the screen.
	 */
	@Override
	public void receive(JSONObject json, int mime) {
		if(mime == 1015){
			if(json!=null){
				JSONObject jo = json;
				String classstr = "belrevex.community.model.TCUploadImage";
				try {
					// The data object is mapped to TCUploadImage by class name, and its file name
					// is appended to fileNmaes like the names from the other replies.
					TCUploadImage uploadImage = (TCUploadImage) TCParseJsonToObject.fromJsonToObject(jo.getJSONObject("data"), Class.forName(classstr));
					String url = config.TCIP + config.req_post;
					if(fileNmaes == null){
						  fileNmaes = uploadImage.getFileName();
					}else{
						  fileNmaes = fileNmaes +","+uploadImage.getFileName();
					}
					  // map now holds every uploaded name, so the final GET to the post endpoint
					  // goes out under tag 1016.
					  map.put("image", fileNmaes);
					  if(Utils.hasNetwork(TCPosting.this)){
							 mHttpTransport.requestByGet(TCPosting.this, url, map, 1016, myhHandler);
				   		}
				   		else{
				   			Utils.showNetWorkToast(TCPosting.this);
				   			myhHandler.sendEmptyMessage(0);
				   		}
				}
				catch (ClassNotFoundException e) {
					e.printStackTrace();
					myhHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					// An answer without its data object ends the post as a failed upload.
					myhHandler.sendEmptyMessage(0);
				}
			}else{
				 myhHandler.sendEmptyMessage(0);
			}
		}else if(mime == 1016){
			if(json!=null){
				// Any non-null reply counts as success. The notification is shown and cancelled at
				// once, before message 1 finishes the screen.
				TCShowNotification.showNotification(getApplicationContext(), 1);
				TCShowNotification.cancelNotification();
				myhHandler.sendEmptyMessage(1);
			}else{
				myhHandler.sendEmptyMessage(0);
			}
		}else if(mime == 1022){
			if(json!=null){
				JSONObject jo = json;
				try {
					String url = config.TCIP + config.req_uploadFile;
					// The stored audio name joins the form map. Then the same picture chain as the
					// send button starts, or the post is sent directly when no picture was loaded.
					String audio =jo.getJSONObject("data").getString("fileName");
					  map.put("audio", audio);
					  if(bitmap != null){
							//post方式中有上传图片
					  if(Utils.hasNetwork(TCPosting.this)){		
					  if(img_pathList.size()>=4){
							mHttpTransport.requestByPost("post", url, null, img_pathList.get(0), 1);
					  }else if(img_pathList.size()>=3){
							mHttpTransport.requestByPost("post", url, null, img_pathList.get(0), 2);
					  }else if(img_pathList.size()>=2){
							mHttpTransport.requestByPost("post", url, null, img_pathList.get(0), 3);
					  }else if(img_pathList.size()>=1){
							mHttpTransport.requestByPost("post", url, null, img_pathList.get(0), 1015);
					  }
					  }else{
						  TCShowNotification.showToast(TCPosting.this, "网络异常，请重试 ");
						  myhHandler.sendEmptyMessage(0);
					  }
					 }else{
							//post方式中没有上传图片
							url = config.TCIP + config.req_post;
							
							if(Utils.hasNetwork(TCPosting.this)){	
								   mHttpTransport.requestByGet(TCPosting.this, url, map, 1016,myhHandler);
							}else{
								   TCShowNotification.showToast(TCPosting.this, "网络异常，请重试 ");
								   myhHandler.sendEmptyMessage(0);
							   }	
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
					myhHandler.sendEmptyMessage(0);
				}
			}else{
				 myhHandler.sendEmptyMessage(0);
			}
		}else if(mime == 1){
			if(json != null){
				try {
					JSONObject jo = json;
					// optString gives an empty name when fileName is absent, and that empty name
					// is still joined with a comma.
					String fileNmae = jo.getJSONObject("data").optString("fileName");
					String url = config.TCIP + config.req_uploadFile;
					 if(fileNmaes == null){
						  fileNmaes = fileNmae;
					  }else{
						  fileNmaes = fileNmaes +","+fileNmae;
					  }
					 map.put("image", fileNmaes);
					// With four pictures, size−3 is index 1, the second picture.
					mHttpTransport.requestByPost("post", url, null, img_pathList.get(img_pathList.size()-3), 2);
				} catch (JSONException e) {
					e.printStackTrace();
					myhHandler.sendEmptyMessage(0);
				}

			}else{
				myhHandler.sendEmptyMessage(0);
			}
		}else if(mime == 2){
			if(json != null){
				try {
					JSONObject jo = json;
					String fileNmae = jo.getJSONObject("data").optString("fileName");
					String url = config.TCIP + config.req_uploadFile;
					 if(fileNmaes == null){
						  fileNmaes = fileNmae;
					  }else{
						  fileNmaes = fileNmaes +","+fileNmae;
					  }
					 map.put("image", fileNmaes);
					// size−2 is the second-to-last picture: index 2 of four, or index 1 of three.
					mHttpTransport.requestByPost("post", url, null, img_pathList.get(img_pathList.size()-2), 3);
				} catch (JSONException e) {
					e.printStackTrace();
					myhHandler.sendEmptyMessage(0);
				}

			}else{
				myhHandler.sendEmptyMessage(0);
			}
		}else if(mime == 3){
			if(json != null){
				try {
					JSONObject jo = json;
					String fileNmae = jo.getJSONObject("data").optString("fileName");
					String url = config.TCIP + config.req_uploadFile;
					if(fileNmaes == null){
						  fileNmaes = fileNmae;
					  }else{
						  fileNmaes = fileNmaes +","+fileNmae;
					  }
					 map.put("image", fileNmaes);
					// size−1 is the last picture; its reply, under tag 1015, sends the post.
					mHttpTransport.requestByPost("post", url, null, img_pathList.get(img_pathList.size()-1), 1015);
				} catch (JSONException e) {
					e.printStackTrace();
					myhHandler.sendEmptyMessage(0);
				}

			}else{
				myhHandler.sendEmptyMessage(0);
			}
		}
	}
	
	 /**
	  * Confirms leaving with unsent content. The positive button carries the cancel label and only
	  * dismisses; the negative button carries the confirm label and finishes without sending.
	  */
	 private void dialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置参数
		 builder.setMessage(getString(R.string.posting_dialog));
		 builder.setTitle(getString(R.string.cover_dialog_tishi));
		 // 设置取消按钮
		 builder.setPositiveButton(getString(R.string.cover_dialog_cancel), new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 }
	});
	// 设置确定按钮
	builder.setNegativeButton(getString(R.string.posting_dialog_queding), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	});
	AlertDialog dialog2 = builder.create();
	dialog2.show();
	 }
}
