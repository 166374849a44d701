/*
 * Turns message text into a CharSequence in which each face code "[smiley_N]" is drawn as the
 * drawable smiley_N. Other text is left as it is. formatContent finds the codes with the FACE
 * pattern and asks faceDrawable for each resource id. facePage builds the list of names for one
 * grid page of the face picker, with the delete key at a fixed slot. faceDrawable and facePage
 * share the "smiley_" naming and the SMILEY_COUNT bound.
 */
package belrevex.community.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字："[smiley_N]" 显示为表情图片 smiley_N
 */
public class TextUtil {

	/** 表情页中删除键的名字（每页位置 6） */
	static final String DELETE = "delete";

	/**
	 * Group 1 captures only the digits, so "[smiley_12]" gives "12" while "[smiley_x]" is not
	 * matched at all.
	 */
	private static final Pattern FACE = Pattern.compile("\\[smiley_(\\d+)\\]");

	/** 表情图片 smiley_0 … smiley_68 */
	private static final int SMILEY_COUNT = 69;

	/** 文字中所有表情 "[smiley_N]" 都显示为图片 */
	public static CharSequence formatContent(String text, Context context) {
		SpannableString s = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		// A match whose number has no drawable gets no span, and the raw "[smiley_N]" text stays
		// visible. For example, "[smiley_99]" is shown as typed.
		while (m.find()) {
			int res = faceDrawable(context, "smiley_" + m.group(1));
			if (res != 0) {
				// The span covers the whole bracketed code, start to end, so the image takes the
				// place of all its characters. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
				// out of the span.
				s.setSpan(new MyImageSpan(context, res), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return s;
	}

	/** 一个表情 "[name]" 显示为图片 */
	public static CharSequence formatImage(String face, Context context) {
		return formatContent(face, context);
	}

	/** 表情名对应的图片，不是表情时为 0 */
	public static int faceDrawable(Context context, String name) {
		// substring(7) drops the seven characters of "smiley_". For "smiley_12" this leaves "12",
		// which is in range, and the id of drawable smiley_12 is returned.
		if (name.startsWith("smiley_")) {
			try {
				int i = Integer.parseInt(name.substring(7));
				if (i >= 0 && i < SMILEY_COUNT) {
					return context.getResources().getIdentifier("smiley_" + i, "drawable", context.getPackageName());
				}
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	/** 一页表情名：smiley_from 起 count 个，位置 6 插入删除键 */
	static String[] facePage(int from, int count) {
		// The array holds count faces plus one delete key. n moves on only for face slots.
		// facePage(0, 20) gives smiley_0 to smiley_5, then DELETE at index 6, then smiley_6 to
		// smiley_19, which is 21 entries.
		String[] names = new String[count + 1];
		for (int i = 0, n = from; i < names.length; i++) {
			names[i] = i == 6 ? DELETE : "smiley_" + n++;
		}
		return names;
	}
}
