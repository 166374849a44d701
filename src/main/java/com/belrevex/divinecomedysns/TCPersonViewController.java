/*
 * Builds the signed-in user's profile page: header background, avatar, gender, nickname, level,
 * age with star sign and place, signature, and a row of followed-forum icons fetched from the
 * server. onCreate inflates the layout, opens a wait dialog and posts onResumeTC. onResumeTC fills
 * the page from TCLoginStaticUtil's login user and starts a background request. That request's
 * thread stores the parsed reply in json and signals myHandler, which builds the icon row on the
 * main thread and closes the dialog. Touch listeners keep TCMainActivity.isHorizontalScrollView
 * false except over the icon row, and a new avatar bitmap arrives through ViewControllerDelegate.
 */
package com.belrevex.divinecomedysns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCAttention;
import belrevex.community.model.TCAttentionArea;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.net.HttpTransport;
import belrevex.community.personspace.TCPersonBackImg;
import belrevex.community.personspace.TCPersonFatieActivity;
import belrevex.community.personspace.TCPersonModify;
import belrevex.community.personspace.TCSignationActivity;
import belrevex.community.publicUtil.BackAndConstellation;
import belrevex.community.publicUtil.config;
import belrevex.community.util.TCNetWorkManage;
import belrevex.community.util.TCShowNotification;
import belrevex.community.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


public class TCPersonViewController extends TCViewController implements TCMainActivity.TCViewControllerPublicDelegate {
    private ImageView backimg;
    LinearLayout fatie, huitie;
    /**
     * Menu items for the header's more button. Positions 0 to 2 are handled in showDialog;
     * position 3 has no case, so tapping it only closes the list. Like every field initializer
     * here, this runs after the super constructor has already called onCreate, so it is null
     * during onCreate and is read only from later clicks.
     */
    private String[] choices = { "   分享", "   编辑", "   刷新", "   取消" };
    /**
     * Share submenu read by ShowShareDialog: 0 opens an SMS composer, 1 an email chooser, and 2
     * has no case and only closes the list.
     */
    private String[] share = { "   短信邀请", "   邮件邀请", "   取消" };
    private Typeface typeFace;
    ImageView qianmingbj;
    /**
     * Reply parsed by the request thread in onResumeTC and read by myHandler on the main thread.
     * It is assigned before message 1 is sent, and each refresh replaces it.
     */
    JSONObject json;
	/**
	 * Set only after the super constructor has run onCreate, so code reached from onCreate uses
	 * mContext instead.
	 */
	private Context context;

    public TCPersonViewController(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Called from the TCViewController constructor, before this class's field initializers run.
     * Fields filled here, such as backimg, fatie, huitie, qianmingbj and typeFace, therefore carry
     * no initializer, since one would reset them after this method returns.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        // The cast needs mContext to be a TCMainActivity. Registering this controller as its
        // delegate is what routes results, such as a new avatar bitmap, into
        // ViewControllerDelegate.
        TCMainActivity activi=(TCMainActivity)mContext;
        activi.someViewControllerDelegate=this;
        setContentView(R.layout.person_viewcontroller);
        TCShowNotification.startWationDialog(mContext);
        // Loaded once from assets and applied to every styled TextView on the page, including
        // those filled in onResumeTC.
        typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/LTHGBK.TTF");
        findViewById(R.id.re).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the view's own scrolling and
                // clicks still run; the listeners below and the avatar's in onResumeTC repeat
                // this.
                TCMainActivity.isHorizontalScrollView = false;
                return false;
            }
        });
        findViewById(R.id.HorizontalScrollViewLayout).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TCMainActivity.isHorizontalScrollView = false;
                return false;
            }
        });
        TextView tvtitle = (TextView) findViewById(R.id.tc_title);

        backimg = (ImageView) findViewById(R.id.imageView1);
        backimg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TCMainActivity.isHorizontalScrollView = false;
                return false;
            }
        });

        qianmingbj = (ImageView) findViewById(R.id.person_qianmingbeijing);
        qianmingbj.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TCMainActivity.isHorizontalScrollView = false;
                return false;
            }
        });
        LinearLayout linear_touxiang = (LinearLayout) findViewById(R.id.linear_touxiang);
        linear_touxiang.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TCMainActivity.isHorizontalScrollView = false;
                return false;
            }
        });

        fatie = (LinearLayout) findViewById(R.id.personfatielinear);
        huitie = (LinearLayout) findViewById(R.id.personhuitielinear);
        fatie.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TCMainActivity.isHorizontalScrollView = false;
                return false;
            }
        });
        huitie.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TCMainActivity.isHorizontalScrollView = false;
                return false;
            }
        });
        tvtitle.setText(mContext.getString(R.string.myMenus_someTitle02));
        ImageButton rbt = (ImageButton) findViewById(R.id.tc_title_rightbt);
        rbt.setImageResource(R.drawable.uti_btn_more);
        // The header's right button opens the bottom menu built by showDialog.
        rbt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        TextView ilikes = (TextView) findViewById(R.id.ilike_games);
        TextView myFatie = (TextView) findViewById(R.id.person_mypost_text);
        TextView myHuitie = (TextView) findViewById(R.id.person_myreply_text);
        ilikes.setTypeface(typeFace);
        myFatie.setTypeface(typeFace);
        myHuitie.setTypeface(typeFace);

        // Fills the page and starts the forum request once the page is built (its request thread
        // answers through myHandler). The wait dialog opened above is closed by myHandler after a
        // type-1 or -101 message, or at once without a network.
        new Handler().post(new Runnable() {
            public void run() {
                onResumeTC();
            }
        });
    }

    /**
     * Shows choices as a list; choosing refresh reruns onResumeTC, which redraws every field and
     * sends a new forum request.
     */
    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    ShowShareDialog();
                    break;
                case 1:
                    Intent intent = new Intent(mContext, TCPersonModify.class);
                    mContext.startActivity(intent);
                    break;
                case 2:
                    onResumeTC();
                    break;
                }
            }
        }).create();
        Window window = dialog.getWindow();
        // Docks the list at the bottom of the screen and plays the mystyle window animations when
        // it opens and closes.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
    }

    private void ShowShareDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setItems(share, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // An smsto: address with no number leaves choosing the recipient to the user;
                    // the invitation text goes in as the message body.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    mIntent.putExtra("sms_body", mContext.getString(R.string.yaoqingneirong));
                    mContext.startActivity(mIntent);
                    break;
                case 1:
                    // Email goes through ACTION_SEND wrapped in a chooser, so the user picks the
                    // mail client; subject and body come from the invitation strings.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.yaoqingbiaoti));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getString(R.string.yaoqingneirong));
                    mContext.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));

                    break;
                }
            }
        }).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        dialog.show();
    }

    /**
     * Redraws the whole page from the login user, so it serves both first display and the menu's
     * refresh. Click listeners are set, not added, so repeated calls replace them rather than
     * stacking. backgroundImageId and birthday must hold plain decimal numbers, or
     * Integer.parseInt and Long.valueOf throw NumberFormatException.
     */
    protected void onResumeTC() {
        TCLoginUserInfo userinfo = TCLoginStaticUtil.getLoginUser();
        // The stored id is mapped to a drawable by BackAndConstellation; tapping the image opens
        // TCPersonBackImg to choose another.
        backimg.setBackgroundResource(BackAndConstellation.userBackGround(Integer.parseInt(userinfo.getUser()
                .getBackgroundImageId())));
        backimg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TCPersonBackImg.class);
                mContext.startActivity(intent);
            }
        });
        ImageView headimg = (ImageView) findViewById(R.id.imageView3);
        headimg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TCMainActivity.isHorizontalScrollView = false;
                return false;
            }
        });
        TCNetWorkManage net=new TCNetWorkManage();
        // Fetches the avatar from the user's headImage address into headimg.
        net.executeDownImage(userinfo.getUser().getHeadImage(), headimg, null);
        headimg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setTitle(R.string.photo_upload_title).setItems(new String[]
                	{ mContext.getString(R.string.photo_camera),mContext.getString(R.string.photo_pictures) }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 takes a photo: the camera is told to write to a new file under
                        // Utils.SAVE_FILE_PATH_DIRECTORY, named from the current time in
                        // milliseconds plus .jpg. The File is kept in the static
                        // TCMainActivity.mFilePath so it outlives this dialog, and request code 0
                        // marks the camera case.
                        if (which == 0) {
                            if (Utils.checkSDCard()) {
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            TCMainActivity.mFilePath = new File(Utils.SAVE_FILE_PATH_DIRECTORY, System.currentTimeMillis()
                            + ".jpg");
                            Uri localUri = Uri.fromFile(TCMainActivity.mFilePath);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
                            ((Activity) mContext).startActivityForResult(i, 0);
                            }else{
                            	TCShowNotification.showToast(mContext, "没有sdcard");
                            }
                        } else {
                        	// Item 1 picks an existing image from external media with request code
                        	// 1. Both branches first need Utils.checkSDCard to pass and otherwise
                        	// only show a toast.
                        	Activity tempacti=(Activity)mContext;
                        	if (Utils.checkSDCard()) {
                            Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Intent intent = new Intent(Intent.ACTION_PICK, localUri);
                            tempacti.startActivityForResult(intent, 1);
                        	}else{
                        		TCShowNotification.showToast(mContext, "没有sdcard");
                        	}
                        }
                    }
                }).show();
            }
        });
        ImageView sex = (ImageView) findViewById(R.id.person_sex);
        
        // Gender 1 selects uti_other_nv and 0 selects uti_other_nan; any other value leaves the
        // layout's own image.
        if(userinfo.getUser().getGender().equals("1")){
        	sex.setImageResource(R.drawable.uti_other_nv);
        }else if(userinfo.getUser().getGender().equals("0")){
        	sex.setImageResource(R.drawable.uti_other_nan);
        }

        ImageView vip = (ImageView) findViewById(R.id.person_vip);
        // Always hidden here; INVISIBLE still keeps its space in the layout.
        vip.setVisibility(View.INVISIBLE);
        TextView nickname = (TextView) findViewById(R.id.person_sign_text);
        nickname.setText(userinfo.getUser().getNickname());
        nickname.setTypeface(typeFace);
        
        TextView dengji=(TextView) findViewById(R.id.dengji);
        // Wraps the score level, e.g. 5 shows as (5级).
        dengji.setText("(" + userinfo.getUser().getScoreLevel() + "级)");
        
        dengji.setTypeface(typeFace);
        TextView ages = (TextView) findViewById(R.id.person_age_text);


        DateUtils.formatDateTime(mContext, Long.valueOf(userinfo.getUser().getBirthday()), DateUtils.FORMAT_ABBREV_MONTH);

        // Whole days since the birthday timestamp in milliseconds; the age shown below is days /
        // 365 with integer division, e.g. 10,000 days gives 27.
        long days = (System.currentTimeMillis() - Long.valueOf(userinfo.getUser().getBirthday()))
                / DateUtils.DAY_IN_MILLIS;
        ages.setTypeface(typeFace);
         Date birthDate = new Date( Long.valueOf(userinfo.getUser()
        .getBirthday()));
         SimpleDateFormat
         sdf = new SimpleDateFormat ("yyyy-MM-dd");
         String birthDateText = sdf.format( birthDate );
         // Month and day are cut from the fixed yyyy-MM-dd text, formatted in the device's default
         // time zone; e.g. 1990-03-10 gives 03 and 10, passed to getAstro as 3 and 10.
         String month = birthDateText.substring(5, 7);
         String day = birthDateText.substring(8, 10);
         
         String place="";
         // Place is left out when it is null, the literal text null, or empty.
         if(userinfo.getUser().getPlace()!=null&&!userinfo.getUser().getPlace().equals("null")&&!userinfo.getUser().getPlace().equals("")){
        	 place=userinfo.getUser().getPlace();
         }
         // Gives text such as 27岁  双鱼座  followed by the place when there is one.
         ages.setText(String.valueOf(days / 365) + "岁  "
                         + getAstro(Integer.parseInt(month), Integer.parseInt(day)) + "座" + "  "+place);
        TextView signiatetext =(TextView)findViewById(R.id.personqianming);
        signiatetext.setTypeface(typeFace);
        String qianming = userinfo.getUser().getSignature();
        System.out.println("qinmian-->"+qianming);
        // A null signature or the literal text null clears the field; an empty string is shown as
        // is.
        if(qianming!=null&&!qianming.equals("null")){
        	  signiatetext.setText(qianming);
        }else{
            signiatetext.setText(null);
        }
      
      qianmingbj.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TCSignationActivity.class);
                mContext.startActivity(intent);
            }
        });
    fatie.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, TCPersonFatieActivity.class);
            // Both rows open TCPersonFatieActivity and differ only in the int extra fatie: 0 from
            // this row, 1 from the huitie row.
            intent.putExtra("fatie", 0);
            mContext.startActivity(intent);
        }
    });
    huitie.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) { 
            Intent intent = new Intent(mContext, TCPersonFatieActivity.class);
            intent.putExtra("fatie", 1);
            mContext.startActivity(intent);
        }
    });
    
     // Without a network no request is made: a toast is shown and the wait dialog closes here.
     if (!Utils.hasNetwork(mContext)) {
         TCShowNotification.showToast(mContext, R.string.net_exception);
         TCShowNotification.closeWationDialog();
    	 }else {
         // Query parameters: the login session id, the configured app key, and type and systype
         // fixed to 1.
         final HashMap<String, String> parmas = new HashMap<String, String>();
         parmas.put("sessionId", TCLoginStaticUtil.getSessionId());
         parmas.put("appKey", config.APPKEY);
         parmas.put("type", "1");
         parmas.put("systype", "1");

         // The GET runs on a new thread so the main thread is not blocked; results reach the views
         // only through myHandler, as Android views may be touched only on the main thread.
         final HttpTransport mHttpTransport = new HttpTransport();
         new Thread(new Runnable() {
             @Override
             public void run() {
                 String response = mHttpTransport.get(mContext, config.TCIP
                         + config.req_fourmsTopic, parmas, myHandler);
                 if (response != null) {
                     try {
                         json = new JSONObject(response);
                         if (json != null) {
                             int code = json.optInt("code");
                             int status = json.optInt("status");
                             // The request counts as successful when status is 1 or 2, or when
                             // code is 1000, 1021, 1022 or 1025. Anything else, or a null
                             // response, posts -101, and so does a JSONException.
                             if (status != 1 && status != 2 && code != 1000 && code != 1021 && code != 1025
                                     && code != 1022) {
                                 Message msg = new Message();
                                 msg.what = -101;
                                 Bundle data = new Bundle();
                                 data.putString("response", response);
                                 myHandler.sendMessage(msg);
                             } else {
                                 myHandler.sendEmptyMessage(1);
                             }
                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                         myHandler.sendEmptyMessage(-101);
                     }
                 } else {
                     Message msg = new Message();
                     msg.what = -101;
                     Bundle data = new Bundle();
                     data.putString("response", response);
                     myHandler.sendMessage(msg);
                 }
             }
         }).start();
    	 }

    }

    /**
     * Created with no Looper argument, so it is bound to the thread where this field initializer
     * runs and handles the request thread's 1 and -101 messages there.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (json != null) {
                    JSONObject result = json;
                   
                    try {
						String classstr="belrevex.community.model.TCAttentionArea";
						HorizontalScrollView view=(HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
						LinearLayout linears=(LinearLayout) findViewById(R.id.person_viewcontroller_games);
						// Emptied first so a refresh does not stack icons; as this precedes
						// parsing, a reply that cannot be parsed leaves the row empty.
						linears.removeAllViews();
						// The reply's data object is mapped onto TCAttentionArea, loaded by name
						// through Class.forName; any exception from here to the end of the loop is
						// swallowed.
						TCAttentionArea model = (TCAttentionArea) TCParseJsonToObject.fromJsonToObject(result.getJSONObject("data"),Class.forName(classstr));
		                   for (final TCAttention oneObject : model.getForumList()) {
							   ImageView imageatten=new ImageView(mContext);
							   // Each icon is 100 by 100 pixels with 10-pixel margins on every
							   // side, so it takes 120 pixels of row width.
							   LinearLayout.LayoutParams leftlp=new LinearLayout.LayoutParams(100,100);
							   leftlp.setMargins(10, 10, 10, 10);
							   imageatten.setLayoutParams(leftlp);
		                       TCNetWorkManage net=new TCNetWorkManage();
		                       // Image address is the model's resourceUrl with the forum's
		                       // imageUrl appended as plain text.
		                       net.executeDownImage(model.getResourceUrl()+oneObject.getImageUrl(), imageatten, null);
		                       linears.addView(imageatten);
		                   }
		                   linears.setOnTouchListener(new OnTouchListener() {

		         				@Override
		         				public boolean onTouch(View v, MotionEvent event) {
		         					 // Touching the icon row is the one case that sets the shared
		         					 // flag to true; returning false still lets the touch pass on.
		         					 TCMainActivity.isHorizontalScrollView=true;
		         					 System.out.println("LinearLayout.myOnTouch---");
		         				     return false;
		         				}
		         			});
					} catch (Exception e) {
					}
                }
                // Closes the wait dialog whether or not the row could be built.
                TCShowNotification.closeWationDialog();
            } else if (msg.what == -101) {
                // A failed, refused or unreadable reply ends the wait too.
                TCShowNotification.closeWationDialog();
            }

        }

    };

    /**
     * Each sign takes two characters of s, so index is 2 × month, moved back one sign when the day
     * is before that month's cutoff in the array. E.g. March 10: 10 < 21, index 6 − 2 = 4, giving
     * 双鱼; December 25: 25 ≥ 22, index 24, the final 魔羯, which is why s names that sign at both
     * ends. Month must be 1 to 12.
     */
    private String getAstro(int month, int day) {
        String s = "魔羯水瓶双鱼牡羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
        int index = month * 2 - (day < new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 }[month - 1] ? 2 : 0);
        return s.substring(index, index + 2);
    }

	@Override
	public void ViewControllerDelegate(Object object, int requestCode) {
		 if (object!=null&&requestCode == 1) {
	            Bitmap newmap=(Bitmap)object;
	            ImageView headimg = (ImageView) findViewById(R.id.imageView3);
	            headimg.setImageBitmap(newmap);
	        }
	}
}
