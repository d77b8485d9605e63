// Stand-in for the Baidu map SDK's OpenClientUtil: offering to install the Baidu Maps app does nothing here.
package com.baidu.mapapi.utils;

import android.content.Context;

public class OpenClientUtil {
	public static void getLatestBaiduMapApp(Context context) {
	}
}
