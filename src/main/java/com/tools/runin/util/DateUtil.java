/*
 * Formats the current moment with a caller-supplied SimpleDateFormat pattern, using the default
 * time zone and locale.
 */
package com.tools.runin.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	// 按指定格式返回当前时间
	public static String dateConvertToString(String format) {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}
}
