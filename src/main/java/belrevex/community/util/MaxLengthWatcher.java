/*
 * Cuts an Editable back to maxLen characters after each change and shows a toast.
 */
package belrevex.community.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框字数上限：超出 maxLen 的部分被去掉并提示
 */
public class MaxLengthWatcher implements TextWatcher {

	private Context context;
	private int maxLen;
	private EditText editText;

	public MaxLengthWatcher(Context context, int maxLen, EditText editText) {
		this.context = context;
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: maxLen 10 and 14 characters pasted delete positions 10 to 14, move the cursor
		// to 10 and show the toast. The delete calls afterTextChanged again, but the length is
		// then 10, so the cut happens once. Length counts UTF-16 chars.
		if (s.length() > maxLen) {
			s.delete(maxLen, s.length());
			editText.setSelection(s.length());
			TCShowNotification.showToast(context, "最多输入" + maxLen + "个字");
		}
	}
}
