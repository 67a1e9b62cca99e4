/*
 * Trims the input first, so text that is only whitespace counts as empty, sets the field error and
 * returns true.
 */
package com.dalnomex.ac_mobile.utils;

import android.widget.EditText;

public class ValidateUtil {

	/**
	 * 输入框为空时提示 "字段名 不能为空" 并返回 true
	 */
	public static boolean isEmpty(EditText editText, String fieldName) {
		if (editText.getText().toString().trim().isEmpty()) {
			editText.setError(fieldName + " 不能为空");
			return true;
		}
		return false;
	}
}
