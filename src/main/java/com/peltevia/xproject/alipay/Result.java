/*
 * Pulls the resultStatus value out of a raw key={value} string; an empty or null string leaves it
 * null.
 */
package com.peltevia.xproject.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回结果解析：resultStatus={...};memo={...};result={...}
 * 各字段的值取花括号里的内容，缺少的字段为null。
 */
public class Result {
	public String resultStatus;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
	}

	/**
	 * key={value} 须位于开头或紧跟在“;”之后；值到下一个“};”或最后一个“}”为止
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start;
		if (content.startsWith(prefix)) {
			start = prefix.length();
		} else {
			// Requiring the ';' keeps a longer key with the same ending from matching. For
			// 'a={x};b={y}' and key b, the index is 5 and start is 9. No '};' follows, so end is
			// the last '}' at 10, and the value is 'y'.
			int index = content.indexOf(";" + prefix);
			if (index < 0) {
				return null;
			}
			start = index + 1 + prefix.length();
		}
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}
}
