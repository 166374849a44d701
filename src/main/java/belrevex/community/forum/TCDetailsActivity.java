/*
 * Shows one forum post with its paged replies and lets a signed-in user reply with text, face
 * tags, a photo or a held-to-record voice clip. Every network call goes through one HttpTransport
 * whose answers reach receive, keyed by request code: 1011 loads a page, 1012 posts a reply, 1013
 * likes the post, 1022 uploads audio and 1015 uploads a picture. Answers that change the screen
 * become messages 2, 1 and 3 on myHandler, which rebuild the reply lists, reload after a reply and
 * bump the like count. Reply data sits in parallel lists read by DetailAdapter behind two fixed
 * header rows. A reply with a picture uploads it first, then chains into the reply request with
 * the returned file name.
 */
package belrevex.community.forum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.TCActivity;

import belrevex.community.adapter.FaceAdapter1;
import belrevex.community.adapter.FaceAdapter2;
import belrevex.community.adapter.FaceAdapter3;
import belrevex.community.audioplay.view.BubbleListener;
import belrevex.community.audioplay.view.PlayBubble;
import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCPostDetail;
import belrevex.community.model.TCPostList;
import belrevex.community.model.TCUploadImage;
import belrevex.community.model.TCUser;
import belrevex.community.model.TCVIP;
import belrevex.community.net.HttpTransport;
import belrevex.community.net.ImageLoader;
import belrevex.community.personspace.TCOtherSpaceActivity;
import belrevex.community.publicUtil.config;
import belrevex.community.pulllistview.XListView;
import belrevex.community.pulllistview.XListViewFooter;
import belrevex.community.util.Face1;
import belrevex.community.util.Face2;
import belrevex.community.util.Face3;
import belrevex.community.util.MaxLengthWatcher;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.TCUserStringUtil;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TCDetailsActivity extends TCActivity implements HttpTransport.ReceiveDataListener,MediaRecorder.OnInfoListener,MediaRecorder.OnErrorListener{
	private XListView list;
	private EditText input;
	private ImageButton refresh;
	private Button huifu,yuyin_huifu;
	private TextView tvtitle,zanCount,reply_text;
	private TextView qiehuan_text;
	private ImageView qiehuan,qiehuan_info,biaoqing,yuyining,photo;
	private AnimationDrawable mAnimationDrawable;
	private GridView gv1,gv2,gv3;
	private DetailAdapter detailAdapter;
	private DisplayMetrics dm;
	private Typeface typeFace;
	/**
	 * page is the 1-based page number sent as the "page" parameter; pageCount comes from each
	 * loaded page and stays 0 until the first answer, which onLoadMore treats as "nothing more to
	 * load".
	 */
	private int page, pageCount;
	private View viewTop, view1,view2,view3;
	private FrameLayout audio_rela,audio_rela_ago,frameLayout;
	private ImageView audio_donghua,audio_donghua_ago;
	/**
	 * isClear makes the next page-2 message empty all reply lists first; isShangla picks
	 * notifyDataSetChanged over setAdapter for appended pages; isSend means the input holds text,
	 * so qiehuan sends; isYuyinHuifu is voice mode; isBiaoqing means the face panel is open.
	 */
	private boolean isBiaoqing,isSend,isBofang,isYuyinHuifu,isShangla,isClear;
	private ViewPager viewPager;
	private TCPostDetail some;
	/**
	 * Each of these lists holds one entry per loaded reply, filled in the same loop, so
	 * DetailAdapter reads index position - 2 from all of them; nameList, sexList, touxiangList and
	 * levelList only get an entry when a reply's user id matches an author, so they line up with
	 * userIdList only when each reply has exactly one matching author.
	 */
	private List<TCPostDetail> someList;
	private List<String> nameList;
	private List<String> userIdList;
	private List<String> contentList;
	private List<String> timeList;
	private List<String> levelList;
	private List<String> sexList;
	private List<String> touxiangList;
	private List<String> audioList;
	private List<String> photoList;
	private TCPostList postList;
	private TCUser author;
	/**
	 * Maps a reply's user id to its author record; DetailAdapter reads the VIP level of each reply
	 * row from it.
	 */
	private HashMap<String, TCUser> tcUser;
	private InputMethodManager imm;
	String likeCount;
	private PlayBubble nowPlayBubble;
	/**
	 * isLoading is set when a page request goes out and cleared when its 1011 answer arrives, so
	 * updateInfo sends at most one page request at a time; dengjibugou is set by onResume when the
	 * user's score level is missing or below 8.
	 */
	private boolean isXiala, mMediaRecorderRecording,isLoading,dengjibugou;
	/**
	 * Static so another screen can set it; onRestart then drops the chosen picture and resets the
	 * photo button.
	 */
	protected static boolean isDelted;
	private byte[] mImageBytes;//存储图片的流
	private File mFilePath;//存储时间戳拍照的图片文件的路径
	private String mFileName,imgPath;//录音文件名，图片路径
	private Thread thread;
	/**
	 * The picture chosen for the next reply, static so other screens can reach it; while it is
	 * non-null, sending a reply uploads it first under code 1015.
	 */
	protected static Bitmap bitmap;//自定义的bitmap格式
	/**
	 * Path of the file the picture upload sends; loadImageFromUri ends by pointing it at the
	 * compressed copy it writes.
	 */
	private String img_path;
	public static boolean isZan;
	HttpTransport mHttpTransport;
	/**
	 * Wall-clock times of recording start and stop; their difference in milliseconds decides
	 * whether a clip is long enough and gives its length in whole seconds.
	 */
	private long start, end;
	/**
	 * File name the audio upload returns; the 1015 handler reuses it when a picture goes with a
	 * voice reply.
	 */
	private String luyin_time, audio_upload;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * Paths of compressed copies written for upload; message 1 deletes those files once a reply is
	 * posted.
	 */
	private ArrayList<String> del_pathList;
	/**
	 * The last JSON answer handed from receive to the handler; message 2 reads its "data" object.
	 */
	JSONObject jo = null;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private final int TAKE_PICTURE = 0;// 相机
	private final int LOCAL_PICTURE = 1;// 相册

	/**
	 * Runs the UI side of network answers: 2 rebuilds the reply lists from a loaded page, 1 resets
	 * the reply bar after a reply and reloads page 1, 3 applies a like. The handler is also used
	 * to post animation and recording steps.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
             // Code -101 carries an error text in msg.obj, which is shown in an error dialog.
             case -101:
            	 String error = (String) msg.obj;
            	TCShowNotification.errorDialog(TCDetailsActivity.this, error);
            	break;
			case 2:
				try {
					// A refresh or a fresh reply sets isClear, so the page replaces what is shown
					// instead of adding to it.
					if(isClear){
						someList.clear();
						nameList.clear();
						userIdList.clear();
						contentList.clear();
						timeList.clear();
						levelList.clear();
						sexList.clear();
						touxiangList.clear();
						audioList.clear();
						photoList.clear();
					}
					if (isXiala) {
						isXiala=false;
					}
					
					// The page is parsed by reflection into a TCPostDetail; someList keeps one per
					// loaded page, and postList is swapped for the newest page's copy of the post.
					String classstr = "belrevex.community.model.TCPostDetail";  
					try {
						some = (TCPostDetail) TCParseJsonToObject
								.fromJsonToObject(jo.getJSONObject("data"),
										Class.forName(classstr));
						someList.add(some);
						postList = some.getPost();
						// For each reply, id, text, time, audio and image go into the lists, then
						// the author list is searched for the same user id to fill name, gender,
						// level and avatar.
						for (int i = 0; i < some.getReplyList().size(); i++) {
							String userId = some.getReplyList().get(i)
									.getUserId();
							String content = some.getReplyList().get(i)
									.getContent();
							String time = some.getReplyList().get(i)
									.getCreateTime();
							String audio = some.getReplyList().get(i)
									.getAudio();
							String imgUrl = some.getReplyList().get(i)
									.getImage();
							userIdList.add(userId);
							contentList.add(content);
							timeList.add(time);
							audioList.add(audio);
							photoList.add(imgUrl);
							for (int j = 0; j < some.getAuthorList().size(); j++) {
								if (some.getAuthorList().get(j).getId().equals(userId)) {
									String name = some.getAuthorList().get(j)
											.getNickname();
									String gender = some.getAuthorList().get(j)
											.getGender();
									TCVIP vipUser = some.getAuthorList().get(j)
											.getVipUserDTO();
									// A reply author without a VIP record gets level "0" so
									// levelList still grows by one entry for that author.
									if(vipUser != null){
										String level = vipUser.getVipLevel();
										levelList.add(level);
									}else{
										levelList.add("0");
									}
									String url = some.getAuthorList().get(j)
											.getHeadImage();
									nameList.add(name);
									sexList.add(gender);
									touxiangList.add(url);
									tcUser.put(userId, some.getAuthorList().get(j));
								}
							}
						  }
						// An appended page only refreshes the existing adapter; any other load
						// sets the adapter again, which rebuilds the list from the top.
						if (isShangla) {
							System.out.println("shangla----------");
							detailAdapter.notifyDataSetChanged();
							isShangla=false;
						} else {
							System.out.println("shangla---------no");
							list.setAdapter(detailAdapter);
						}
						// With page 3 and a pageCount of 3 the load-more footer hides; with page 1
						// of 3 it shows.
						pageCount = Integer.valueOf(some.getPageCount());
						if (page >= pageCount) {
							XListViewFooter.hideViewFooter();
						} else {
							XListViewFooter.showViewFooter();
						}
						// Stops the pull-to-refresh and load-more spinners and stamps the refresh
						// time.
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
				break;

			// A reply went through: the chosen picture is dropped, the compressed upload copies
			// are deleted, the reply bar is emptied and closed, and page 1 is reloaded from
			// scratch so the new reply shows.
			case 1:
				if(bitmap!=null){
					bitmap=null;
					photo.setImageResource(R.drawable.detail_photo_selector);
				}
				// The list is not emptied after deleting, so later passes meet paths that are
				// gone; the exists check skips them.
				if(del_pathList != null && del_pathList.size() !=0){
					for(int i = 0 ;i < del_pathList.size(); i++ ){
						File file = new File(del_pathList.get(i));
						if(file.exists()){
							file.delete();
						}
					}
				}
				input.setText(null);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				frameLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				page=1;
				isClear = true;
				updateInfo();
				break;

			case 3:
				// The like count is kept as a string, so "12" is parsed, incremented and stored
				// back as "13" in both postList and the page's post, which the header row reads.
				postList.setLikeCount(String.valueOf(Integer.parseInt(postList
						.getLikeCount()) + 1));
				likeCount = postList.getLikeCount();
				some.getPost().setLikeCount(likeCount);
				detailAdapter.notifyDataSetChanged();
				isZan = true;
				// isZan and zanNum are static and carry the new count over to the post list
				// screen.
				TCPostListActivity.zanNum = postList.getLikeCount();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * The order matters: the extra layouts must be inflated before findViewById, which looks up
	 * the face grids inside them, and listeners are set before init, which fills the lists, sets
	 * imm and sends the first page request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forum_details);
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport();
			mHttpTransport.setReceiveDataListener(this);
		}
		findLayout();
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen the keyboard is hidden; if the picture was deleted
		// elsewhere, the preview and pending upload are cleared.
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		if(isDelted){
			bitmap=null;
			photo.setImageResource(R.drawable.detail_photo_selector);
			isDelted = false;
		}
		
	}
   
	@Override
	protected void onResume() {
		super.onResume();

		// Face tags are offered only to signed-in users with a score level of 8 or more; "7" hides
		// the button, as do a missing, "null", "NULL" or empty level.
		if (TCLoginStaticUtil.getLoginUser() != null&& TCLoginStaticUtil.getSessionId() != null) {
			TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
			if (userinfo != null) {
				String scoreLevel = userinfo.getUser().getScoreLevel();
				if(scoreLevel != null && !scoreLevel.equals("null")&& !scoreLevel.equals("NULL") && !scoreLevel.equals("")){
					int level=Integer.parseInt(scoreLevel);
					if (level>=8) {
						biaoqing.setVisibility(View.VISIBLE);
						dengjibugou = false;
					} else {
						biaoqing.setVisibility(View.GONE);
						dengjibugou = true;
					}
				}else{
					biaoqing.setVisibility(View.GONE);
					dengjibugou = true;
				}
			}
		}
	}
	
	/**
	 * Inflates the header row and the three face grid pages; they are not attached here, view1 to
	 * view3 are handed to the face pager later.
	 */
	private void findLayout() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		viewTop = mInflater.inflate(R.layout.forum_detail_top_item, null);
		view1 = mInflater.inflate(R.layout.forum_posting_gv1, null);
		view2 = mInflater.inflate(R.layout.forum_posting_gv2, null);
		view3 = mInflater.inflate(R.layout.forum_posting_gv3, null);
	}

	private void findViewById() {
		tvtitle = (TextView) findViewById(R.id.tc_title);
		refresh = (ImageButton) findViewById(R.id.tc_title_rightbt);
		list = (XListView) findViewById(R.id.detail_list);
		// This header field comes from the separately inflated viewTop, not from the row the
		// adapter shows.
		zanCount = (TextView) viewTop.findViewById(R.id.detail_top_zan_count);
		input = (EditText) findViewById(R.id.detail_reply);
		reply_text = (TextView) findViewById(R.id.detail_reply_text);
		huifu = (Button) findViewById(R.id.detail_huifu);
		qiehuan = (ImageView) findViewById(R.id.detail_qiehuan);
		qiehuan_info = (ImageView) findViewById(R.id.detail_qiehuan_info);
		qiehuan_text = (TextView) findViewById(R.id.detail_qiehuan_text);
		yuyining = (ImageView) findViewById(R.id.detail_yuyining);
		yuyin_huifu = (Button) findViewById(R.id.detail_yuyin_huifu);
		biaoqing = (ImageView) findViewById(R.id.detail_biaoqing);
		gv1 = (GridView) view1.findViewById(R.id.forum_posting_gv1);
		gv2 = (GridView) view2.findViewById(R.id.forum_posting_gv2);
		gv3 = (GridView) view3.findViewById(R.id.forum_posting_gv3);
		viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
		frameLayout = (FrameLayout) findViewById(R.id.forum_details_frame);
		photo = (ImageView) findViewById(R.id.detail_photo);
	}

	private void setListener() {
		// Refresh starts again at page 1 and replaces the lists; without a network only a toast
		// appears.
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				page = 1;
				isClear = true;
				if (Utils.hasNetwork(TCDetailsActivity.this)) {
					TCShowNotification.startWationDialog(TCDetailsActivity.this);
					updateInfo();
				} else {
					TCShowNotification.showToast(TCDetailsActivity.this,"网络异常，请重试 ");
				}
			}
		});

		// Sending a text reply needs a login, a network and non-blank text; anything missing leads
		// to the login screen or a toast instead.
		huifu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (TCLoginStaticUtil.getLoginUser() != null&& TCLoginStaticUtil.getSessionId() != null) {
					if (!Utils.hasNetwork(TCDetailsActivity.this)) {
						TCShowNotification.showToast(TCDetailsActivity.this,"网络异常，请重试 ");
					} else {
						TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
						if (userinfo != null) {
							if (!input.getText().toString().trim().equals("")) {// 没有填内容就不发送数据了
								TCShowNotification.startWationDialog(TCDetailsActivity.this);
								// With a picture chosen, only the upload goes out now; the text is
								// attached later by the 1015 answer, which reads the input again
								// when isSend is set.
								if (bitmap != null) {
									String url = config.TCIP + config.req_uploadFile;
									mHttpTransport.requestByPost("post", url,bitmap, img_path,1015);
								} else {
									String url = config.TCIP + config.req_reply;
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("appKey", config.APPKEY);
									map.put("postId", postList.getId());
									map.put("content", input.getText().toString());
									mHttpTransport.requestByGet(TCDetailsActivity.this, url,map, 1012, myHandler);
								}
								// The reply event is counted when the request goes out, before any
								// answer arrives.
								StatService.onEvent(TCDetailsActivity.this, "replyForum",	"android 回帖",1);
								
							} else {
								TCShowNotification.showToast(TCDetailsActivity.this,getString(R.string.toast_input));
							}
						} else {
							Intent intent = new Intent(TCDetailsActivity.this,TCLogin.class);
							startActivity(intent);
						}
					}
				} else {
					Intent intent = new Intent(TCDetailsActivity.this,TCLogin.class);
					startActivity(intent);
				}
			}
		});
		
		// Touching the list closes the keyboard and face panel; returning false lets the list
		// still scroll and take clicks.
		list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				frameLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				return false;
			}
		});

		// 下拉刷新和上拉加载
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				 // Pull-down reloads page 1; isClear makes the answer replace the lists.
				 page=1;
				 isXiala=true;
				 isClear = true;
				 updateInfo();
			}

			// Load-more stops on the last page and before the first answer, while pageCount is
			// still 0; during a running load the page number is not advanced and updateInfo sends
			// nothing, so page 2 is not skipped when the user pulls twice.
			public void onLoadMore() {
				if (page == pageCount || pageCount == 0) {
					return;
				} else {
					if (!isLoading) {
						page += 1;
					}
					isShangla = true;
					isClear = false;
					updateInfo();
				}
			}
		});
		
		// 点击回复栏弹出键盘
		input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input closes the face panel and resets its icon; a user who is not
				// signed in is sent to the login screen.
				if (TCLoginStaticUtil.getLoginUser() != null&& TCLoginStaticUtil.getSessionId() != null) {
					biaoqing.setImageResource(R.drawable.detail_biaoqing_selector);
					frameLayout.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					isBiaoqing = false;
				} else {
					Intent intent = new Intent(TCDetailsActivity.this,TCLogin.class);
					startActivity(intent);
				}
			}
		});
		
		// 切换到回复状态
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The qiehuan button turns into a send button while the input holds text and back
				// into the mode switch when it is emptied; isSend keeps the icons from being reset
				// on every keystroke.
				if (s != null && !s.equals("") && s.length() != 0) {
					if (!isSend) {
						qiehuan.setImageResource(R.drawable.detail_send_selector);
						qiehuan_info.setVisibility(View.GONE);
						qiehuan_text.setVisibility(View.VISIBLE);
						isSend = true;
					}
				} else {
					qiehuan.setImageResource(R.drawable.detail_qiehuan_selector);
					qiehuan_info.setVisibility(View.VISIBLE);
					qiehuan_text.setVisibility(View.GONE);
					isSend = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// 点击切换按钮
		qiehuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				frameLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				if (isSend) { // 如果回复栏中有内容，发送
					if (TCLoginStaticUtil.getLoginUser() != null&& TCLoginStaticUtil.getSessionId() != null) {
						if (!Utils.hasNetwork(TCDetailsActivity.this)) {
							TCShowNotification.showToast(TCDetailsActivity.this,"网络异常，请重试 ");
						} else {
							TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
							if (userinfo != null) {
								if (!input.getText().toString().trim().equals("")) {
									TCShowNotification.startWationDialog(TCDetailsActivity.this);
									if (bitmap != null) {
										String url = config.TCIP+ config.req_uploadFile;
										mHttpTransport.requestByPost("post", url,bitmap, img_path,1015);
									} else {
										String url = config.TCIP+ config.req_reply;
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("appKey", config.APPKEY);
										map.put("postId", postList.getId());
										map.put("content", input.getText()
												.toString());
										mHttpTransport.requestByGet(TCDetailsActivity.this, url,map, 1012, myHandler);
									}
									StatService.onEvent(TCDetailsActivity.this,"replyForum", "android 回帖", 1);
								} else {
									TCShowNotification.showToast(TCDetailsActivity.this,getString(R.string.toast_input));
								}
							} else {
								Intent intent = new Intent(TCDetailsActivity.this,TCLogin.class);
								startActivity(intent);
							}
						}
					} else {
						Intent intent = new Intent(TCDetailsActivity.this,TCLogin.class);
						startActivity(intent);
					}
				} else {
					// Going back to keyboard mode shows the input and opens the keyboard; going to
					// voice mode hides the input and shows the hold-to-talk bar in its place.
					if (isYuyinHuifu) {
						qiehuan_info.setImageResource(R.drawable.skin_aio_voice_nor);
						isYuyinHuifu = false;
						isBiaoqing = false;
						biaoqing.setImageResource(R.drawable.detail_biaoqing_selector);
						reply_text.setVisibility(View.GONE);
						input.setVisibility(View.VISIBLE);
						input.requestFocus();
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						qiehuan_info.setImageResource(R.drawable.skin_aio_keyboard_nor);
						isYuyinHuifu = true;
						biaoqing.setImageResource(R.drawable.detail_biaoqing_selector);
						reply_text.setText("按住说话");
						reply_text.setVisibility(View.VISIBLE);
						reply_text.setBackgroundResource(R.drawable.skin_aio_voice_button_normal);
						input.setVisibility(View.GONE);
					}
				}
				
			}
		});
		
		reply_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// Hold-to-talk: pressing starts a recording, lifting stops it and uploads the clip.
		reply_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A second press while a recording runs is ignored.
					if (!mMediaRecorderRecording ) {
						reply_text.setText("松开结束");
						reply_text.setBackgroundResource(R.drawable.skin_aio_voice_button_pressed);
						startRecording();
						// startRecording leaves the flag false when prepare fails, so the label is
						// restored and the touch is given up.
						if (!mMediaRecorderRecording) {
							reply_text.setText("按住说话");
							reply_text.setBackgroundResource(R.drawable.skin_aio_voice_button_normal);
							return false;
						}
						// The recording animation is started through the handler, after the touch
						// event returns.
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									yuyining.setVisibility(View.VISIBLE);
									yuyining.setImageResource(R.drawable.luyining_anim);
									mAnimationDrawable = (AnimationDrawable) yuyining.getDrawable();
									mAnimationDrawable.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}// if语句结束
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					// Only a running recording reacts to lifting the finger.
					if (mMediaRecorderRecording ) {
						reply_text.setText("按住说话");
						reply_text.setBackgroundResource(R.drawable.skin_aio_voice_button_normal);
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mAnimationDrawable != null	&& mAnimationDrawable.isRunning()) {
									mAnimationDrawable.stop();
									yuyining.setImageResource(R.drawable.uti_other_luyining);
									yuyining.setVisibility(View.GONE);
								}

							}
						});
						
						// The recorder is stopped 500 ms after release, and end is taken then, so
						// the measured length includes that delay: a press held 1.6 s gives about
						// 2.1 s, which passes the 2-second check and is sent as "2".
						myHandler.postDelayed(new Runnable() {
							public void run() {
								stopRecording();
								System.out.println("语音回帖时间------" + (end - start) / 1000);
								if (end - start < 2 * 1000) {
									TCShowNotification.showToast(TCDetailsActivity.this, "时间太短");
								} else {
									if (Utils.hasNetwork(TCDetailsActivity.this)) {
										TCShowNotification.startWationDialog(TCDetailsActivity.this);
									}else{
										TCShowNotification.showToast(TCDetailsActivity.this,"网络异常，请重试 ");
									}
		                            
									String duration = String.valueOf((end - start) / 1000);
									String url = config.TCIP + config.req_uploadAudio;
									// The audio upload sends only the length; its answer arrives
									// under 1022, where the returned file name is used in the
									// reply.
									mHttpTransport.requestByYuyinPost("post", url,duration, 1022);	
								}
							}
						}, 500);
					}// if结束
				}
				return false;
			}
			
		});

		// 点击切换表情

		biaoqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply_text.setVisibility(View.GONE);
				input.setVisibility(View.VISIBLE);
				isYuyinHuifu = false;
				qiehuan_info.setImageResource(R.drawable.skin_aio_voice_nor);
				if (isBiaoqing) {// 如果表情展开，点击图标收起表情
                    biaoqing.setImageResource(R.drawable.detail_biaoqing_selector);
					frameLayout.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					isBiaoqing = false;
				} else {
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					biaoqing.setImageResource(R.drawable.detail_jianpan_selector);
					// The three dots under the face pager mark the current page.
					final ArrayList<View> dots = new ArrayList<View>();
					dots.add(findViewById(R.id.dot_0_details));
					dots.add(findViewById(R.id.dot_1_details));
					dots.add(findViewById(R.id.dot_2_details));
					// The panel appears 500 ms after the keyboard is asked to hide.
					myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							frameLayout.setVisibility(View.VISIBLE);
							viewPager.setVisibility(View.VISIBLE);
						}
					}, 500);

					// The pager adapter is built on the first opening only and then reused.
					if (viewPager.getAdapter() == null) {
						final ArrayList<View> viewList = new ArrayList<View>();
						gv1.setAdapter(new FaceAdapter1(TCDetailsActivity.this,Face1.faceNames));
						viewList.add(view1);
						gv2.setAdapter(new FaceAdapter2(TCDetailsActivity.this,Face2.faceNames));
						viewList.add(view2);
						gv3.setAdapter(new FaceAdapter3(TCDetailsActivity.this,Face3.faceNames));
						viewList.add(view3);
						// Each page is one of the inflated grid views, added to and removed from
						// the container by position and matched by identity.
						PagerAdapter pagerAdapter = new PagerAdapter() {

							@Override
							public boolean isViewFromObject(View arg0,
									Object arg1) {
								return arg0 == arg1;
							}

							@Override
							public int getCount() {
								return viewList.size();
							}

							@Override
							public void destroyItem(ViewGroup container,
									int position, Object object) {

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
							public Object instantiateItem(ViewGroup container,
									int position) {
								container.addView(viewList.get(position));
								return viewList.get(position);
							}
						};
						viewPager.setAdapter(pagerAdapter);
					}
					// 监听
					viewPager
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								// Each opening registers a new listener, whose oldPosition starts
								// again at 0.
								int oldPosition = 0;// 记录上一次位置
								@SuppressWarnings("deprecation")
								@Override
								public void onPageSelected(int position) {
									View selectView = dots.get(position);
									selectView.setBackgroundResource(R.drawable.dot_focused);
									View noSelectView = dots.get(oldPosition);
									noSelectView.setBackgroundResource(R.drawable.dot_normal);
									oldPosition = position;// 重新赋值
								}

								@Override
								public void onPageScrolled(int position,
										float arg1, int arg2) {
								}

								@Override
								public void onPageScrollStateChanged(int position) {
								}
							});

					isBiaoqing = true;
				}
			}
		});

		// 表情的点击事件监听
		gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cell 6 of every face grid acts as backspace. When the text ends with "]" after a "[",
				// everything from the last "[" on is removed as one face tag, so "hi[abc]" becomes
				// "hi". Otherwise only the last character goes. The text is re-run through
				// formatContent so the remaining tags still render as images.
				if (position == 6) {
					String c = input.getText().toString();
					if (!(c.trim().equals(""))) {
						if (c.endsWith("]") && c.lastIndexOf("[") >= 0) {// 回退功能
							int start = c.lastIndexOf("[");
							String s = c.substring(0, start);
							input.setText(TextUtil.formatContent(s,
									TCDetailsActivity.this));
							input.setSelection(input.length());
						} else {// 正常回退
							String s = c.substring(0, c.length() - 1);
							input.setText(TextUtil.formatContent(s,
									TCDetailsActivity.this));
							input.setSelection(input.length());
						}
					}
				} else {
					// Grid cells past the last face name insert nothing; any other cell appends
					// its name wrapped in brackets, rendered as an image by formatImage.
					if (position < Face1.faceNames.length) {
						input.append(TextUtil.formatImage("[" + Face1.faceNames[position] + "]",TCDetailsActivity.this));
					}
				}
			}
		});

		// Same backspace and insert rules as the first grid, with the second set of face names.
		gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 6) {
					String c = input.getText().toString();
					if (!(c.trim().equals(""))) {
						if (c.endsWith("]") && c.lastIndexOf("[") >= 0) {// 回退功能
							int start = c.lastIndexOf("[");
							String s = c.substring(0, start);
							input.setText(TextUtil.formatContent(s,TCDetailsActivity.this));
							input.setSelection(input.length());
						} else {// 正常回退
							String s = c.substring(0, c.length() - 1);
							input.setText(TextUtil.formatContent(s,TCDetailsActivity.this));
							input.setSelection(input.length());
						}
					}
				} else {
					if (position < Face2.faceNames.length) {
						input.append(TextUtil.formatImage("[" + Face2.faceNames[position] + "]",TCDetailsActivity.this));
					}
				}
			}
		});

		// Same backspace and insert rules as the first grid, with the third set of face names.
		gv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 6) {
					String c = input.getText().toString();
					if (!(c.trim().equals(""))) {
						if (c.endsWith("]") && c.lastIndexOf("[") >= 0) {// 回退功能
							int start = c.lastIndexOf("[");
							String s = c.substring(0, start);
							input.setText(TextUtil.formatContent(s,TCDetailsActivity.this));
							input.setSelection(input.length());
						} else {// 正常回退
							String s = c.substring(0, c.length() - 1);
							input.setText(TextUtil.formatContent(s,TCDetailsActivity.this));
							input.setSelection(input.length());
						}
					}
				} else {
					if (position < Face3.faceNames.length) {
						input.append(TextUtil.formatImage("[" + Face3.faceNames[position] + "]",TCDetailsActivity.this));
					}
				}
			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstRespose=false;
				return false;
			}
		});
		
		// With a picture chosen, the button opens its preview screen; otherwise it offers camera
		// or gallery.
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bitmap!=null){
					Intent intent1 = new Intent(TCDetailsActivity.this,
							TCPhoto.class);
					startActivity(intent1);
				}else{
					alert();
			    }
				
			}
		});
		
		// init later calls setFilters with a limit of 500, which replaces this filter array, so
		// the limit in force is 500; the watcher below also checks the length against 500.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(501) });// 设置最大输入501个长度

		//  输入文字类型的限制
		input.addTextChangedListener(new MaxLengthWatcher(TCDetailsActivity.this,
				500, input));		
	}

	/**
	 * Records from the microphone into a fixed file on external storage, deleted first so each
	 * clip starts empty; the format is 3GPP with AMR-NB audio whatever the extension. start is
	 * taken before prepare, so the length includes setup time.
	 */
	private void startRecording() {
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/audiorecordtest.mp3";
		File file = new File(mFileName);
		if (file.exists()) {
			file.delete();
		}
		start = System.currentTimeMillis();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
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
		}catch(IllegalStateException ex){
			ex.printStackTrace();
		}
		try {
			mRecorder.start();
		}catch(IllegalStateException ex){
			ex.printStackTrace();
		}
		mMediaRecorderRecording = true;
	}

	/**
	 * end is taken even when no recorder exists; listeners are cleared before stop so no late
	 * callback reaches this activity, and the recorder is released and dropped.
	 */
	private void stopRecording() {
		end = System.currentTimeMillis();
		if (mRecorder != null) {
			try{
				mRecorder.setOnErrorListener(null);
				mRecorder.setOnInfoListener(null);
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
				mMediaRecorderRecording = false;
			}catch(IllegalStateException ex){
				ex.printStackTrace();
			}
		}
	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		// The refresh label is the date and the time of this load written one after the other.
		list.setRefreshTime(DateUtils.formatDateTime(TCDetailsActivity.this,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE)+ DateUtils.formatDateTime(TCDetailsActivity.this,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
		Log.i("======","onLoad");
	}

	
	/**
	 * 初始化
	 */
	private void init() {
		// Sets up the screen from the intent: "postList" and "authorList" are required, since
		// requests use the post id and the header uses the author. Then it creates the empty lists
		// and the adapter and sends the first page request when a network is present.
		tvtitle.setText(R.string.community_xiangqing);
		// The load-more footer stays hidden until a loaded page shows that more pages exist.
		XListViewFooter.hideViewFooter();
		list.setPullLoadEnable(true);
		imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });// 设置最大输入500个长度
		page = 1;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Intent intent = getIntent();
		postList = (TCPostList) intent.getSerializableExtra("postList");
		author = (TCUser) intent.getSerializableExtra("authorList");
		// The font is loaded from the app's assets and applied to the title, input and buttons.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/LTHGBK.TTF");
		tvtitle.setTypeface(typeFace);
		input.setTypeface(typeFace);
		huifu.setTypeface(typeFace);
		yuyin_huifu.setTypeface(typeFace);
		tcUser = new HashMap<String, TCUser>();
		someList = new ArrayList<TCPostDetail>();
		nameList = new ArrayList<String>();
		userIdList = new ArrayList<String>();
		contentList = new ArrayList<String>();
		timeList = new ArrayList<String>();
		levelList = new ArrayList<String>();
		sexList = new ArrayList<String>();
		touxiangList = new ArrayList<String>();
		audioList = new ArrayList<String>();
		photoList = new ArrayList<String>();
		del_pathList = new ArrayList<String>();
		detailAdapter = new DetailAdapter(this);
		if (Utils.hasNetwork(this)) {
			TCShowNotification.startWationDialog(TCDetailsActivity.this);
			updateInfo();
		} else {
			TCShowNotification.showToast(this, "网络异常，请重试 ");
		}
		
		mMediaRecorderRecording = false;
		
		// The switch button is a sixth of the screen wide with a 59:34 ratio: at 1080 pixels wide
		// it is 180 by 103, and its inner icon is 90 by 90.
		ViewGroup.LayoutParams ps = qiehuan.getLayoutParams();
		ps.width = dm.widthPixels / 6;
		ps.height = ps.width * 34 / 59;
		qiehuan.setLayoutParams(ps);

		ViewGroup.LayoutParams ps1 = qiehuan_info.getLayoutParams();
		ps1.width = ps.width / 2;
		ps1.height = ps.width / 2;
		qiehuan_info.setLayoutParams(ps1);

		// The face and photo buttons are squares an eighth of the screen wide, 135 pixels at 1080.
		ViewGroup.LayoutParams ps2 = biaoqing.getLayoutParams();
		ps2.width = dm.widthPixels / 8;
		ps2.height = dm.widthPixels / 8;
		biaoqing.setLayoutParams(ps2);

		ViewGroup.LayoutParams ps3 = photo.getLayoutParams();
		ps3.width = dm.widthPixels / 8;
		ps3.height = dm.widthPixels / 8;
		photo.setLayoutParams(ps3);

	}

	/**
	 * 网络读取数据
	 */
	
	private void updateInfo() { 
		// Requests the current page of the post under code 1011, unless one is already running;
		// isLoading is set after sending and cleared by receive. Any exception, for example from a
		// missing post, is swallowed and nothing is sent.
		try {

			String url;
				url = config.TCIP + config.req_getPost;
		
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appKey", config.APPKEY);
			map.put("postId", postList.getId());
			map.put("page", String.valueOf(page));
			if (!isLoading) {
				mHttpTransport.requestByGet(this, url, map, 1011,myHandler);
			    isLoading = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playing voice bubble and recycles the static picture so it does not outlive
		// the activity.
		if(nowPlayBubble!=null){
			nowPlayBubble.stopPlay();
		}
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
		System.gc();
	}
	
	private void startPlaying() {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFileName);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				System.out.println("aaaaaaaaaaaaa------"+ mFileName);
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//MediaPlayer播放完成之后监听
		@Override
			public void onCompletion(MediaPlayer mp) {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						stopPlaying();
						if (mAnimationDrawable != null	&& mAnimationDrawable.isRunning()) {
							mAnimationDrawable.stop();
						}
						audio_rela.setBackgroundResource(R.drawable.forum_btn_ting);
						audio_donghua.setImageResource(0);

				}
			});
		}
		});
	}

	private void stopPlaying() {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAnimationDrawable != null	&& mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
			    }
				audio_rela_ago.setBackgroundResource(R.drawable.forum_btn_ting);
				audio_donghua_ago.setImageResource(0);
				if (mPlayer != null) {
					mPlayer.pause();//暂停播放
					mPlayer.stop();//停止播放
					mPlayer.release();//释放占用资源
				}
				mPlayer = null;
			}
		});
	}

	/**
	 * Dispatches answers by request code; a null JSON means the request failed, and most branches
	 * then only close the wait dialog.
	 */
	@Override
	public void receive(JSONObject json, int mime) {
		if (mime == 1011) {
			if (json != null) {
				jo = json;
				myHandler.sendEmptyMessage(2);
			}
			// Cleared even on a failed answer, so the next pull can request again.
			isLoading = false;
			TCShowNotification.closeWationDialog();
		} else if (mime == 1012) {
			if (json != null) {
				jo = json;
				myHandler.sendEmptyMessage(1);
			}
			TCShowNotification.closeWationDialog();
		} else if (mime == 1013) {
			if (json != null) {
				// Any non-null answer to a like counts as a success and raises the count by one.
				myHandler.sendEmptyMessage(3);
			}
			TCShowNotification.closeWationDialog();
		} else if (mime == 1022) {
			if (json != null) {
				try {
					 // After an audio upload, a picture still waiting goes up next and its 1015
					 // answer sends the reply with both; otherwise the reply goes out with empty
					 // text and only the audio.
					 audio_upload = json.getJSONObject("data").getString("fileName");
					if(bitmap!=null){
						String url = config.TCIP + config.req_uploadFile;
						mHttpTransport.requestByPost("post", url,bitmap, img_path,1015);
					}else{
						String url = config.TCIP + config.req_reply;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("appKey", config.APPKEY);
						map.put("postId", postList.getId());
						map.put("content", "");
						map.put("audio", audio_upload);
						// The upload's wait dialog makes way for the reply's own, which the answer closes.
						TCShowNotification.closeWationDialog();
						TCShowNotification.startWationDialog(TCDetailsActivity.this);
						mHttpTransport.requestByGet(TCDetailsActivity.this,url, map, 1012, myHandler);
					}
					StatService.onEvent(TCDetailsActivity.this, "replyForum","android 回帖", 1);
				} catch (JSONException e) {
					e.printStackTrace();
					TCShowNotification.closeWationDialog();
				}
			} else {
				// The upload failed: the wait dialog opened for it closes.
				TCShowNotification.closeWationDialog();
			}
		} else if (mime == 1015) {// 回复带图片
			if (json != null){
				String classstr = "belrevex.community.model.TCUploadImage";  
				try {
					TCUploadImage uploadImage =(TCUploadImage) TCParseJsonToObject.fromJsonToObject(json.getJSONObject("data"),Class.forName(classstr));
					String fileNmae = uploadImage.getFileName();
					String url = config.TCIP+ config.req_reply;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("appKey", config.APPKEY);
					map.put("postId", postList.getId());
					map.put("image",fileNmae);
					if(isSend){
						map.put("content", input.getText().toString());
					}else{
						map.put("content", "");
						map.put("audio",audio_upload);
					}
					// The network is checked once more before the reply itself is sent; without
					// one the toast replaces the request and the dialog closes.
					if (Utils.hasNetwork(this)) {
						mHttpTransport.requestByGet(this, url, map, 1012, myHandler);
					} else {
						Utils.showNetWorkToast(this);
						TCShowNotification.closeWationDialog();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					TCShowNotification.closeWationDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					TCShowNotification.closeWationDialog();
				}
			} else {
				TCShowNotification.closeWationDialog();
			}
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		
	}
	/******************* 照相相关的方法 ***********************/
	private void alert() {
		// 实例化选择对话框
		new AlertDialog.Builder(TCDetailsActivity.this)
		.setTitle(R.string.photo_upload_title)
		.setItems(
				new String[] { getString(R.string.photo_camera),
						getString(R.string.photo_pictures),},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Entry 0 opens the camera, the other the gallery; both need external
						// storage.
						if (which == 0) {
							if (Utils.checkSDCard()) {
								/**
								 * 将图片写入到指定文件路径中
								 */
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// A time-stamped file is passed as EXTRA_OUTPUT so the camera
								// writes the full picture there, and onActivityResult reads it
								// back through mFilePath.
								mFilePath = new File(Utils.SAVE_FILE_PATH_DIRECTORY,
										System.currentTimeMillis() + ".jpg");
								Uri localUri = Uri.fromFile(mFilePath);
								i.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
								startActivityForResult(i, TAKE_PICTURE);
							} else {
								TCShowNotification.showToast(TCDetailsActivity.this, "没有sdcard");
							}
						} else {
							if (Utils.checkSDCard()) {
								Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
								Intent intent = new Intent(Intent.ACTION_PICK,localUri);
								startActivityForResult(intent, LOCAL_PICTURE);
							} else {
								TCShowNotification.showToast(TCDetailsActivity.this, "没有sdcard");
							}
						}
						
					}
				}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);
	      // Only RESULT_OK is handled; a cancelled pick leaves the current picture as it is.
	      switch (resultCode) {
	      case RESULT_OK:
	    	  Uri currImageURI = null;
	        Bitmap bitmapData = null;
	        // From the gallery the content URI comes in the result intent.
	        if(requestCode == LOCAL_PICTURE){
				currImageURI = data.getData();
				loadImageFromUri(currImageURI, bitmapData);
			} else if (requestCode == TAKE_PICTURE) {
				// Some cameras also return a picture under the "data" extra, which is passed along
				// with the URI.
				if(data != null){//部分系统会在data中直接返回bitmap
					Bundle bundle = data.getExtras();
					if(bundle != null && bundle.containsKey("data")){
						bitmapData=(Bitmap) bundle.get("data");
					}
				}
				//通知媒体库扫描拍照生成的文件
				if(mFilePath != null){
					// Asks the media scanner to index the new photo so it appears in the gallery.
					Uri scanFile = Uri.parse("file://" + mFilePath);
					sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFile));
				}
					currImageURI = Uri.parse("file://" + mFilePath);
					loadImageFromUri(currImageURI, bitmapData);
			}
	        break;
	      } 
	 }
		
		/**
		 * Finds the picture's rotation, reads all its bytes into mImageBytes, shrinks them to a
		 * screen-wide bitmap for preview and upload, then saves that bitmap as a new JPEG whose
		 * path becomes img_path and is queued for deletion after the reply.
		 */
		private void loadImageFromUri(Uri imageUri, Bitmap spareBitmap){
			if (imageUri != null) {
				int degree=0;
				String localImageUri = imageUri.toString();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(imageUri, proj, null,null, null);
				if(actualimagecursor != null){
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					img_path = actualimagecursor.getString(actual_image_column_index);
					degree = getExifOrientation(img_path);
				}else if(localImageUri.startsWith("file://")){//uri以file://开头时，截取"file://"后面的有效path
					degree = getExifOrientation(localImageUri.substring("file://".length()));
				}
				try {
					if(Utils.checkSDCard()){
						ContentResolver cr = getContentResolver();
						InputStream is = cr.openInputStream(imageUri);
						// The first read fills a buffer sized by available(); the loop below adds
						// whatever follows.
						byte[] bytes = new byte[is.available()];
							int byteSize = bytes.length;
							for (int offset = 0; offset < byteSize;) {
								int numRead = is.read(bytes, offset, byteSize - offset);
								if (numRead >= 0) {
									offset += numRead;
								} else {
									break;
								}
							}
							// available() may tell less than the whole picture, even 0: the rest is read to the end.
							ByteArrayOutputStream all = new ByteArrayOutputStream();
							all.write(bytes, 0, byteSize);
							byte[] more = new byte[4096];
							for (int numRead; (numRead = is.read(more)) >= 0;) {
								all.write(more, 0, numRead);
							}
							bytes = all.toByteArray();
							is.close();
							if(mImageBytes!=null){
								mImageBytes=null;
						    }
							mImageBytes=bytes;
							// CompressionImage reads mImageBytes, so the bytes must be stored
							// first.
							bitmap = CompressionImage(degree);
							photo.setImageBitmap(bitmap);
						}
				} catch (OutOfMemoryError e) {
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
					
				}
					
					// The upload copy gets a time-stamped name so earlier copies are not
					// overwritten before they are deleted.
					File file = new File(Utils.SAVE_UPLOADIMAGE_DIRECTORY);
					if (!file.exists()) {
						file.mkdirs();
					}
						// 自定义的被压缩后的图片路径
					String imageName = System.currentTimeMillis()+".jpg";
						// 保存到sdcard上
					savePicToSdcard(bitmap,Utils.SAVE_UPLOADIMAGE_DIRECTORY, "/"+imageName);
					// From here on the upload sends the compressed copy, not the original file.
					img_path = Utils.SAVE_UPLOADIMAGE_DIRECTORY + "/"+imageName;
					del_pathList.add(img_path);
			}

		}
		
		/**
		 * Decodes twice: first only the size, then a subsampled image, scaled to the screen width
		 * with the same aspect ratio, recompressed and rotated by the EXIF angle. A 3000 by 4000
		 * photo on a 1080-pixel screen targets 1080 by 1440, decodes with sample size 3 at 1000 by
		 * 1333, then is scaled to 1080 by 1440. An out-of-memory error returns null.
		 */
		private Bitmap CompressionImage(int degree) {
			 // 生成一个按屏幕宽度缩放并压缩的Bitmap
			
			int byteSize=mImageBytes.length;
			System.out.println("ImageBytes-----"+byteSize);
			Bitmap tempBitmap = null;
			try {
				int bitmapMaxWidth=dm.widthPixels;//选择图片时制定的动态宽高

				// 第一次解析Bitmap（只获得大小，并不消耗内存）确定大小
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(mImageBytes,0,byteSize,options);
				// 作为整理压缩比例的方法的判断条件
				final int height = options.outHeight;
				final int width = options.outWidth;
				
				// 获得等比例的尺寸
				final int tempdeWidth=bitmapMaxWidth;
				final int tempdeHeight=tempdeWidth*height/width;
				

				// 第二次解析Bitmap,获取比例压缩指定系数的图片
				options.inSampleSize = calculateInSampleSize(options,
						bitmapMaxWidth, tempdeHeight);
				options.inJustDecodeBounds = false;
				
				tempBitmap = compressImage(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(mImageBytes,0,byteSize,options), bitmapMaxWidth, tempdeHeight, false));//图片压缩
				//按照旋转角度矫正图片
				if(degree != 0){
					Matrix matrix = new Matrix();
					matrix.preRotate(degree);
					// The rotated image is a new bitmap, so a 90 or 270 degree turn swaps width
					// and height.
					tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);//生成一个变换之后的图像
				}
				

			}catch(OutOfMemoryError e){
				
			}

			return tempBitmap;
		}
		
		/**
		 * Picks the sample size from the shorter side's ratio, rounded: 3000 by 4000 against 1080
		 * by 1440 takes 3000 / 1080 = 2.78, which rounds to 3. An image no larger than the target
		 * either way keeps 1, so 800 by 600 against 1080 by 810 is decoded at full size.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			// 图片原始宽高
			final int height = options.outHeight;
			final int width = options.outWidth;

			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {

				if (width > height)
					inSampleSize = Math.round((float) height / (float) reqHeight);
				else
					inSampleSize = Math.round((float) width / (float) reqWidth);
			}
			return inSampleSize;
		}

		/**
		 * Encodes at quality 100 and, above 200 KB, encodes again at 20000 divided by the size in
		 * KB: 400 KB gives quality 50. The result is decoded back into a bitmap, so it carries the
		 * JPEG loss but again takes width × height pixels in memory.
		 */
		private Bitmap compressImage(Bitmap image) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int photo_length=baos.toByteArray().length / 1024;
			if (photo_length > 200) {
				int options = 20000 / photo_length;
				if(options>100){
					options=100;
				}
				baos.reset();// 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			Bitmap bitmap = null;
			bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
			return bitmap;
		}

		
		/**
		 * 获得旋转角度
		 * @param filepath
		 * @return
		 */
		
		public static int getExifOrientation(String filepath) {
			// Returns 90, 180 or 270 for the matching EXIF orientations and 0 for an unreadable
			// file, a missing tag or any other orientation, mirrored ones included.
			int degree = 0;
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(filepath);
			} catch (IOException ex) {
			}
			
			if (exif != null) {
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				if (orientation != -1) {
					switch(orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							degree = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							degree = 180;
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
		
		
		/**
		 * 保存图片至SDcard
		 * @param bitmap
		 * @param path
		 * @param fileName
		 * @return
		 */
		public static String savePicToSdcard(Bitmap bitmap,String path, String fileName) {
			// Writes the bitmap as a quality-100 JPEG at path plus fileName, joined as given, so
			// callers pass the file name with its leading "/". Returns that path, or "" when the
			// bitmap is null or writing fails.
			String filePath = "";
			if(bitmap!=null){
				filePath = path + fileName;
				File destFile = new File(filePath);
				try {
					OutputStream os = new FileOutputStream(destFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
					os.close();
				} catch (IOException ex) {
					filePath = "";
				}
			}
			return filePath;
		}
		
	/*************** ListView的adapter *****************/	
	public class DetailAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		ImageLoader imageLoader;
		private Context context;

		public DetailAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			// Avatars load through ImageLoader with a default head image as placeholder.
			imageLoader = new ImageLoader(context.getApplicationContext(),
					R.drawable.uti_other_touxiang, true);
		}

		/**
		 * Row 0 is the author header, row 1 the post body, and every row from 2 on shows reply
		 * position - 2, so two replies give four rows. Each call inflates a fresh row rather than
		 * reusing convertView.
		 */
		@Override
		public int getCount() {
			return userIdList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (position == 0) {	
				convertView = mInflater.inflate(R.layout.forum_detail_top_item,null);
				ImageView mainrl = (ImageView) convertView.findViewById(R.id.detail_top_main_relative);
				ImageView touxiang = (ImageView) convertView.findViewById(R.id.detail_top_touxiang);
				ImageView sex = (ImageView) convertView.findViewById(R.id.detail_top_sex);
				TextView name = (TextView) convertView.findViewById(R.id.detail_top_name);
				TextView userId = (TextView) convertView.findViewById(R.id.detail_top_userid);
				ImageButton zan = (ImageButton) convertView.findViewById(R.id.detail_top_zan);
				TextView zanCount = (TextView) convertView.findViewById(R.id.detail_top_zan_count);
				TextView signature = (TextView) convertView.findViewById(R.id.detail_top_signature);
				name.setTypeface(typeFace);
				userId.setTypeface(typeFace);
				zanCount.setTypeface(typeFace);
				signature.setTypeface(typeFace);
				name.setText(author.getNickname());
				userId.setText("(" + postList.getUserId() + ")");
				// The header takes its like count from the latest page, which message 3 raises
				// after a like.
				likeCount = some.getPost().getLikeCount();
				zanCount.setText(likeCount);
				// A missing signature may arrive as the text "null" and is shown as empty.
				if(author.getSignature() != null && !author.getSignature().equals("null")){
					signature.setText(author.getSignature());
				}else{
					signature.setText("");
				}
				
				TCVIP vip = author.getVipUserDTO();
				if(vip != null){
					vip.getVipLevel();
				}
				
				// 判断皮肤
				System.out.println("color-------------"+ author.getSkinId());
				// Skin ids 0 to 10 pick the header background; other ids keep the layout's own,
				// and skin 10 also lightens the signature.
				switch (Integer.valueOf(author.getSkinId())) {
				case 0:
					mainrl.setBackgroundResource(R.drawable.uti_bg_default);
					break;
				case 1:
					mainrl.setBackgroundResource(R.drawable.uti_bg_yellow);
					break;
				case 2:
					mainrl.setBackgroundResource(R.drawable.uti_bg_gray);
					break;
				case 3:
					mainrl.setBackgroundResource(R.drawable.uti_bg_white);
					break;
				case 4:
					mainrl.setBackgroundResource(R.drawable.uti_bg_green);
					break;
				case 5:
					mainrl.setBackgroundResource(R.drawable.uti_bg_red);
					break;
				case 6:
					mainrl.setBackgroundResource(R.drawable.uti_bg_blue);
					break;
				case 7:
					mainrl.setBackgroundResource(R.drawable.uti_bg_color);
					break;
				case 8:
					mainrl.setBackgroundResource(R.drawable.uti_bg_black);
					break;
				case 9:
					mainrl.setBackgroundResource(R.drawable.uti_bg_kiss);
					break;
				case 10:
					mainrl.setBackgroundResource(R.drawable.uti_bg_tuzi);
					signature.setTextColor(Color.argb(100, 245, 245, 245));
					break;
				}

				String url = author.getHeadImage();
				String gender = author.getGender();
				// Gender "1" gets the female icon; other values keep the layout's default.
				if (gender.equals("1")) {// 1是female
					sex.setBackgroundResource(R.drawable.uti_other_nv);
				}
				//显示头像
				imageLoader.DisplayImage(url, touxiang);
				// 点击头像
				touxiang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 去个人空间
						if(TCLoginStaticUtil.getLoginUser()!=null&&TCLoginStaticUtil.getSessionId()!=null){
							Intent intent = new Intent(TCDetailsActivity.this,TCOtherSpaceActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("otherUser", author);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						else{
							Intent intent = new Intent(TCDetailsActivity.this, TCLogin.class);
							startActivity(intent);
						}
					}
				});

				// 点赞
				final String likeUrl = config.TCIP + config.req_like;
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("appKey", config.APPKEY);
				map.put("postId", postList.getId());
				zan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(TCLoginStaticUtil.getLoginUser()!=null&&TCLoginStaticUtil.getSessionId()!=null){
							mHttpTransport.requestByGet(TCDetailsActivity.this, likeUrl,
									map, 1013, myHandler);
						}else{
							Intent intent = new Intent(TCDetailsActivity.this, TCLogin.class);
							startActivity(intent);
							
						}
					}
				});
			} else if (position == 1) {
				convertView = mInflater.inflate(R.layout.forum_detail_info_item,null);
				ImageView photo = (ImageView) convertView.findViewById(R.id.detail_info_photo);
				TextView info = (TextView) convertView.findViewById(R.id.detail_info_info);
				TextView createTime = (TextView) convertView.findViewById(R.id.detail_info_time);
				TextView noreply = (TextView) convertView.findViewById(R.id.detail_info_noreply);
				TextView audio_times = (TextView) convertView.findViewById(R.id.detail_info_yuyin_times);
				PlayBubble yuyin = (PlayBubble) convertView.findViewById(R.id.forum_detail_info_yuyin);
				ImageButton voteButton = (ImageButton) convertView.findViewById(R.id.detail_info_vote);
				LinearLayout table = (LinearLayout) convertView.findViewById(R.id.detail_info_table);
				ImageView photo1 = (ImageView) convertView.findViewById(R.id.detail_info_photo1);
				ImageView photo2 = (ImageView) convertView.findViewById(R.id.detail_info_photo2);
				ImageView photo3 = (ImageView) convertView.findViewById(R.id.detail_info_photo3);
				ImageView photo4 = (ImageView) convertView.findViewById(R.id.detail_info_photo4);
				// progressbar
				ProgressBar progressBar1 = (ProgressBar) convertView.findViewById(R.id.detail_info_photo1_progressbar);
				ProgressBar progressBar2 = (ProgressBar) convertView.findViewById(R.id.detail_info_photo2_progressbar);
				ProgressBar progressBar3 = (ProgressBar) convertView.findViewById(R.id.detail_info_photo3_progressbar);
				ProgressBar progressBar4 = (ProgressBar) convertView.findViewById(R.id.detail_info_photo4_progressbar);
				ProgressBar progressBar = (ProgressBar) convertView	.findViewById(R.id.detail_info_photo_progressbar);

				TextView vote_tv = (TextView) convertView.findViewById(R.id.detail_info_vote_tv);

				createTime.setTypeface(typeFace);
				info.setTypeface(typeFace);
				noreply.setTypeface(typeFace);

				// 语音
				String audio_url = postList.getAudio();
				// The clip length is read from the audio name: the third part after splitting on
				// "-", up to the first dot, so a name shaped "x-y-15.amr" shows 15'.
				if (audio_url != null && !audio_url.equals("") && !audio_url.equals("null")) {// 有音频
					String a = audio_url.split("-")[2];
					int b = a.indexOf(".");
					String audioTimes = a.substring(0, b);
					audio_times.setText(audioTimes + "'");
					yuyin.setVisibility(View.VISIBLE);
					// The post's bubble gets id 1111 and reply bubbles their row position.
					yuyin.setAudioUrl(audio_url, 1111);
					yuyin.setBubbleListener(new BubbleListener() {

						@Override
						public void playStoped(PlayBubble playBubble) {
							
						}

						// Starting a bubble stops the one playing before it if it is a different
						// bubble, so only one clip plays at a time.
						@Override
						public void playStart(PlayBubble playBubble) {
							if (nowPlayBubble != null && nowPlayBubble.getId() != playBubble.getId()) {
								nowPlayBubble.stopPlay();
							}
							nowPlayBubble = playBubble;
						}

						@Override
						public void playFail(PlayBubble playBubble) {
							
						}

						@Override
						public void playCompletion(PlayBubble playBubble) {
							
						}
					});
				} else {
					yuyin.setVisibility(View.GONE);
				}

				// The post time arrives as milliseconds in a string and is shown as date followed
				// by time.
				String time = DateUtils.formatDateTime(context,Long.valueOf(postList.getCreateTime()),DateUtils.FORMAT_SHOW_DATE)
						+ DateUtils.formatDateTime(context,Long.valueOf(postList.getCreateTime()),DateUtils.FORMAT_SHOW_TIME);

				info.setText(TextUtil.formatContent(postList.getContent(),
						context));
				createTime.setText(time);

				String url = postList.getImage();
				String images = postList.getImages();
				String imgPathBig = some.getImagePath();
				imgPath = some.getImagePath();
				int widthHightPixels = 2;
				// With config.isFlow at 1, thumbnails come from the zip image path and the loader
				// gets 1 instead of 2; taps still open the full-size path.
				if (config.isFlow == 1) {// 流量优化
					imgPath = some.getZipImagePath();
					widthHightPixels = 1;
				}
                
				final ArrayList<String> listImage = new ArrayList<String>();	
				// 处理多图片的三种版式
	            if ( images != null&& !images.equals("null")) {// 帖子有多图
					table.setVisibility(View.VISIBLE);
					photo.setVisibility(View.GONE);
					int temp = 0;
					for (int i = 0; i < images.length(); i++) {
						int mark = images.indexOf(",", i);
						if (mark > temp) {
							String sub = images.substring(temp, mark);
							listImage.add(sub);
							temp = mark + 1;

						}
						if (i == images.length() - 1) {
							String sub_end = images.substring(temp,
									images.length());
							listImage.add(sub_end);
						}
					}

					// Four or more names fill all four cells with the first four, three hides the
					// fourth cell, two hide the last two, and one name falls back to the
					// single-photo view.
					if (listImage.size() >= 4) {
						imageLoader.DisplayImage(imgPath+ listImage.get(0),photo1, progressBar1,widthHightPixels);
						imageLoader.DisplayImage(imgPath+ listImage.get(1),photo2, progressBar2,widthHightPixels);
						imageLoader.DisplayImage(imgPath+ listImage.get(2),photo3, progressBar3,widthHightPixels);
						imageLoader.DisplayImage(imgPath+ listImage.get(3),photo4, progressBar4,widthHightPixels);
					} else if (listImage.size() >= 3) {
						imageLoader.DisplayImage(imgPath+ listImage.get(0),photo1, progressBar1,widthHightPixels);
						imageLoader.DisplayImage(imgPath+ listImage.get(1),photo2, progressBar2,widthHightPixels);
						imageLoader.DisplayImage(imgPath+ listImage.get(2),photo3, progressBar3,widthHightPixels);
						photo4.setVisibility(View.GONE);
					} else if (listImage.size() >= 2) {
						imageLoader.DisplayImage(imgPath+ listImage.get(0),photo1, progressBar1,widthHightPixels);
						imageLoader.DisplayImage(imgPath+ listImage.get(1),photo2, progressBar2,widthHightPixels);
						photo3.setVisibility(View.GONE);
						photo4.setVisibility(View.GONE);
					} else if (listImage.size() >= 1) {
						table.setVisibility(View.GONE);
						photo.setVisibility(View.VISIBLE);
						imageLoader.DisplayImage(url, photo, progressBar,widthHightPixels);
						photo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<String> listImg=new ArrayList<String>();
								listImg.add(postList.getImage());
								Intent intent1 = new Intent(TCDetailsActivity.this,TCShowPhotos.class);
								Bundle bundle = new Bundle();
								bundle.putString("PATH", null);
								bundle.putInt("CURRENTITEM", 0);
								bundle.putStringArrayList("PHOTOS",listImg);
								intent1.putExtras(bundle);
								startActivity(intent1);
							}
						});
					}

					// Each cell opens the photo viewer on the full-size path with all names and
					// its own index, 0 to 3.
					photo1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(TCDetailsActivity.this,	TCShowPhotos.class);
							Bundle bundle = new Bundle();
							bundle.putString("PATH", imgPathBig);
							bundle.putInt("CURRENTITEM", 0);
							bundle.putStringArrayList("PHOTOS", listImage);
							intent1.putExtras(bundle);
							startActivity(intent1);
						}
					});
					photo2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(TCDetailsActivity.this,TCShowPhotos.class);
							Bundle bundle = new Bundle();
							bundle.putString("PATH", imgPathBig);
							bundle.putInt("CURRENTITEM", 1);
							bundle.putStringArrayList("PHOTOS", listImage);
							intent1.putExtras(bundle);
							startActivity(intent1);
						}
					});
					photo3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(TCDetailsActivity.this,TCShowPhotos.class);
							Bundle bundle = new Bundle();
							bundle.putString("PATH", imgPathBig);
							bundle.putInt("CURRENTITEM", 2);
							bundle.putStringArrayList("PHOTOS", listImage);
							intent1.putExtras(bundle);
							startActivity(intent1);
						}
					});
					photo4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(TCDetailsActivity.this,TCShowPhotos.class);
							Bundle bundle = new Bundle();
							bundle.putString("PATH", imgPathBig);
							bundle.putInt("CURRENTITEM", 3);
							bundle.putStringArrayList("PHOTOS", listImage);
							intent1.putExtras(bundle);
							startActivity(intent1);
						}
					});

				} else if (url != null&&!url.equals("null")) {// 只有一张图

					photo.setVisibility(View.VISIBLE);
					table.setVisibility(View.GONE);
					imageLoader.DisplayImage(url, photo, progressBar,widthHightPixels);
					photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<String> listImg=new ArrayList<String>();
							listImg.add(postList.getImage());
							Intent intent1 = new Intent(TCDetailsActivity.this,	TCShowPhotos.class);
							Bundle bundle = new Bundle();
							bundle.putString("PATH", null);
							bundle.putInt("CURRENTITEM", 0);
							bundle.putStringArrayList("PHOTOS", listImg);
							intent1.putExtras(bundle);
							startActivity(intent1);
						}
					});
				} else {
					photo.setVisibility(View.GONE);
					table.setVisibility(View.GONE);
				}
				
				// The "no reply" note gets 100 pixels of height when no reply is loaded and none
				// otherwise.
				if (userIdList.size() == 0) {// 是否有回帖
					noreply.setHeight(100);
					noreply.setVisibility(View.VISIBLE);
				} else {
					noreply.setHeight(0);
				}
				// 投票
				if (some.getVote() != null) {
					String vote_status = some.getVote().getStatus();
					if (vote_status != null && vote_status.equals("0")) {// 进行中
						voteButton.setImageResource(R.drawable.vote_button_selector);
						vote_tv.setText("参与活动");
						vote_tv.setTextColor(Color.argb(100, 0, 154, 255));
						vote_tv.setVisibility(View.VISIBLE);
						voteButton.setVisibility(View.VISIBLE);
					} else if (vote_status != null&& vote_status.equals("1")) {
						voteButton.setClickable(false);
						voteButton.setVisibility(View.GONE);
					} else if (vote_status != null&& vote_status.equals("2")) {// 已结束
						voteButton.setClickable(false);
						voteButton.setImageResource(R.drawable.toupiao_3);
						vote_tv.setText("活动结束");
						vote_tv.setTextColor(Color.argb(100, 120, 120, 120));
						vote_tv.setVisibility(View.VISIBLE);
						voteButton.setVisibility(View.VISIBLE);
					}
				}
				voteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Vote type "0" opens the single-choice screen for option type "0" or the
						// multiple-choice screen for "1"; type "1" opens the image vote screen,
						// all with the post id and vote title.
						if(some.getVote().getType() != null){
							String type = some.getVote().getType();
							if (type.equals("0")) {
								if(some.getVote().getOptionType() != null){
									String optionType = some.getVote().getOptionType();
									if (optionType.equals("0")) {
										Intent intent = new Intent(TCDetailsActivity.this,	TCVoteRadio.class);
										intent.putExtra("POSTID", postList.getId());
										intent.putExtra("VOTETITLE", some.getVote().getTitle());
										startActivity(intent);
									} else if (optionType.equals("1")) {
										Intent intent = new Intent(TCDetailsActivity.this,TCVoteCheckBox.class);
										intent.putExtra("POSTID", postList.getId());
										intent.putExtra("VOTETITLE", some.getVote().getTitle());
										startActivity(intent);
									}
								}
							} else if (type.equals("1")) {
								Intent intent = new Intent(TCDetailsActivity.this,	TCVoteImgae.class);
								intent.putExtra("POSTID", postList.getId());
								intent.putExtra("VOTETITLE", some.getVote().getTitle());
								startActivity(intent);
							}
						}
					}
				});

			} else {
				convertView = mInflater.inflate(R.layout.forum_detail_list_item,null);
				ImageView touxiang = (ImageView) convertView.findViewById(R.id.detail_list_item_img);
				ImageView sex = (ImageView) convertView.findViewById(R.id.detail_list_item_sex);
				ImageView level = (ImageView) convertView.findViewById(R.id.detail_list_item_level);
				TextView name = (TextView) convertView.findViewById(R.id.detail_list_item_name);
				TextView id = (TextView) convertView.findViewById(R.id.detail_list_item_id);
				TextView info = (TextView) convertView.findViewById(R.id.detail_list_item_info);
				TextView creatTime = (TextView) convertView.findViewById(R.id.detail_list_item_time);
				TextView b_tv = (TextView) convertView.findViewById(R.id.detail_list_item_yuyin_times);
				PlayBubble yuyin_list = (PlayBubble) convertView.findViewById(R.id.forum_detail_list_item_yuyin);
				ImageView re_photo = (ImageView) convertView.findViewById(R.id.detail_list_item_photo);

				FrameLayout frame = (FrameLayout) convertView.findViewById(R.id.detail_list_item_framelayout);

				// The avatar frame is a square a sixth of the screen wide, the avatar inside it an
				// eighth.
				ViewGroup.LayoutParams ps1 = frame.getLayoutParams();
				ps1.width = dm.widthPixels * 1 / 6;
				ps1.height = ps1.width;
				frame.setLayoutParams(ps1);

				ViewGroup.LayoutParams ps = touxiang.getLayoutParams();
				ps.width = dm.widthPixels * 1 / 8;
				ps.height = ps.width;
				touxiang.setLayoutParams(ps);
				
				
				// 语音
				String audio_url = audioList.get(position - 2);
				// A reply with audio shows the clip bubble and its length instead of the text.
				if (audio_url != null && !audio_url.equals("") && !audio_url.equals("null")) {// 有音频
					String a = audio_url.split("-")[2];
					int b = a.indexOf(".");
					String audioTimes = a.substring(0, b);
					b_tv.setText(audioTimes + "'");
					info.setVisibility(View.GONE);
					b_tv.setVisibility(View.VISIBLE);
					yuyin_list.setVisibility(View.VISIBLE);
					yuyin_list.setAudioUrl(audio_url, position);
					yuyin_list.setBubbleListener(new BubbleListener() {

						@Override
						public void playStoped(PlayBubble playBubble) {
							
						}

						@Override
						public void playStart(PlayBubble playBubble) {
							if (nowPlayBubble != null && nowPlayBubble.getId() != playBubble.getId()) {
								nowPlayBubble.stopPlay();
							}
							nowPlayBubble = playBubble;
						}

						@Override
						public void playFail(PlayBubble playBubble) {
							
						}

						@Override
						public void playCompletion(PlayBubble playBubble) {
							
						}
					});
				} else {
					yuyin_list.setVisibility(View.GONE);
					b_tv.setVisibility(View.GONE);
					info.setVisibility(View.VISIBLE);
				}

				final String userIdid = userIdList.get(position - 2);
				id.setText("(" + userIdid + ")");
				info.setText(TextUtil.formatContent(contentList.get(position - 2),context));
				name.setText(nameList.get(position - 2));
				name.setTypeface(typeFace);
				info.setTypeface(typeFace);
				id.setTypeface(typeFace);
				creatTime.setTypeface(typeFace);
				// When the reply's FORMAT_SHOW_YEAR text equals the one for now, only the clock
				// time is shown; otherwise the date.
				String time = DateUtils.formatDateTime(TCDetailsActivity.this,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_YEAR);
				String timeShow =  DateUtils.formatDateTime(TCDetailsActivity.this,Long.valueOf(timeList.get(position - 2)), DateUtils.FORMAT_SHOW_YEAR);
				if (time.equals(timeShow)) {
					creatTime.setText(DateUtils.formatDateTime(TCDetailsActivity.this,Long.valueOf(timeList.get(position - 2)), DateUtils.FORMAT_SHOW_TIME));
				} else {
					creatTime.setText(DateUtils.formatDateTime(TCDetailsActivity.this,Long.valueOf(timeList.get(position - 2)), DateUtils.FORMAT_SHOW_DATE));
				}
				
				String gender = sexList.get(position - 2);
				if (gender.equals("1")) {
					sex.setBackgroundResource(R.drawable.uti_other_nv);
				}
				
				// VIP levels 1 to 5 get their badge; any other level shows none.
				switch (TCUserStringUtil.getVipLevel(tcUser.get(userIdid))) {
				case 1:
					level.setBackgroundResource(R.drawable.uti_other_vip1);
					break;
				case 2:
					level.setBackgroundResource(R.drawable.uti_other_vip2);
					break;
				case 3:
					level.setBackgroundResource(R.drawable.uti_other_vip3);
					break;
				case 4:
					level.setBackgroundResource(R.drawable.uti_other_vip4);
					break;
				case 5:
					level.setBackgroundResource(R.drawable.uti_other_vip5);
					break;
				}
				String url = touxiangList.get(position - 2);

				//显示头像
				imageLoader.DisplayImage(url, touxiang);

				// Tapping a reply avatar searches every loaded page's author list for the reply's
				// user id and opens the first match's space; without a match nothing happens.
				touxiang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 去个人空间
						if(TCLoginStaticUtil.getLoginUser()!=null&&TCLoginStaticUtil.getSessionId()!=null){
							for (int i = 0; i < someList.size(); i++) {
								List<TCUser> tcUserList = someList.get(i)
									.getAuthorList();
								for (int j = 0; j < tcUserList.size(); j++) {
									if (tcUserList.get(j).getId().equals(userIdid)) {
										Intent intent = new Intent(TCDetailsActivity.this,TCOtherSpaceActivity.class);
										Bundle bundle=new Bundle();
										bundle.putSerializable("otherUser", tcUserList.get(j));
										intent.putExtras(bundle);
										startActivity(intent);
										return;
									}
								}
							}
						}else{
							Intent intent = new Intent(TCDetailsActivity.this, TCLogin.class);
							startActivity(intent);
							return;
						}
					}
				});
				
				// 回复中的图片
				if (photoList.get(position - 2) != null
						&& !photoList.get(position - 2).equals("null")) {
					final int p = position;
					re_photo.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(some.getZipImagePath()
							+ photoList.get(position - 2), re_photo, null, 1);

					// 点击放大图片
					re_photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<String> listImg=new ArrayList<String>();
							listImg.add(some.getImagePath()
									+ photoList.get(p - 2));
							Intent intent1 = new Intent(TCDetailsActivity.this,
									TCShowPhotos.class);
							Bundle bundle = new Bundle();
							bundle.putString("PATH", null);
							bundle.putInt("CURRENTITEM", 0);
							bundle.putStringArrayList("PHOTOS", listImg);
							intent1.putExtras(bundle);
							startActivity(intent1);
						}
					});
				} else {
					re_photo.setVisibility(View.GONE);
				}

			}
			return convertView;
		}
	}

}
