/*
 * Maps a numeric background choice to a drawable resource id: userBackGround returns the large
 * image and userBackGroundSmall returns the matching small one for the same number. Both switch
 * over 1 to 6 and fall back to the bulb image for any other value, including 0 and negatives.
 */
package belrevex.community.publicUtil;

import com.belrevex.divinecomedysns.R;

public class BackAndConstellation {
/**
 *配置文件，配置方法，
 * 该配置文件是设置用户的套装背景的方法，包括主页，套装的小功能需要的背景，
 * 加入新的套装时需要添加相应得背景经功能，但是该背景切换从1开始
 */
	public static int userBackGround(int serviceParam){
		//默认是起始背景，从1开始作为起始背景，
		int returnsult=R.drawable.space_bg_bulbbig;
		// Values outside 1..6 match no case and keep the bulb default; for example, 7 returns
		// space_bg_bulbbig.
		switch(serviceParam){
		case 1:
			returnsult=R.drawable.space_bg_pugongyingbig	;
			break;
		case 2:
			returnsult=R.drawable.space_bg_chessbig;
			break;
		case 3:
			returnsult=R.drawable.space_bg_bookbig;
			break;
		case 4:
			returnsult=R.drawable.space_bg_eiffelbig;
			break;
		case 5:
			returnsult=R.drawable.space_bg_dahaibig;
			break;
		case 6:
			returnsult=R.drawable.space_bg_xuerenbig;
			break;
		}
		return returnsult;
	}
	public static int userBackGroundSmall(int serviceParam){
		//默认是起始背景，从1开始作为起始背景，
		int returnsult=R.drawable.space_bg_bulbsmall;
		// These cases must stay aligned with userBackGround so that a given number picks the same
		// theme in both sizes.
		switch(serviceParam){
		case 1:
			returnsult=R.drawable.space_bg_pugongyingsmall	;
			break;
		case 2:
			returnsult=R.drawable.space_bg_chesssmall;
			break;
		case 3:
			returnsult=R.drawable.space_bg_booksmall;
			break;
		case 4:
			returnsult=R.drawable.space_bg_eiffelsmall;
			break;
		case 5:
			returnsult=R.drawable.space_bg_dahaismall;
			break;
		case 6:
			returnsult=R.drawable.space_bg_xuerensmall;
			break;
		}
		return returnsult;
	}
}
