/*
 * A TextView ending in an ellipsis. When isTop sets an indent, setText wraps the text in a span so
 * the first line starts after the label's width.
 */
package belrevex.community.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 帖子列表里的内容：超过最大行数的以省略号结束；置顶、攻略的帖子的第一行空出前面标签(“置顶”、“攻略”)的位置
 */
public class EllipsizeText extends TextView {

	/** 标签的文字，按它的宽度缩进第一行 */
	private static final String LABEL = " 置顶  ";
	/**
	 * The first-line indent in pixels; 0 means the text is left as given.
	 */
	private int indent;

	public EllipsizeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	/** top为true时之后setText的内容第一行让出标签的宽度 */
	public void isTop(boolean top, Context context) {
		// Measured with the current paint, so the text size must be set first. It affects only
		// later setText calls.
		indent = top ? (int) getPaint().measureText(LABEL) : 0;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null text, or an indent of 0, passes through unchanged.
		if (indent > 0 && text != null) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// Standard(first, rest) indents only the first line by indent, and the span covers the
			// whole text.
			builder.setSpan(new LeadingMarginSpan.Standard(indent, 0), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			text = builder;
		}
		super.setText(text, type);
	}
}
