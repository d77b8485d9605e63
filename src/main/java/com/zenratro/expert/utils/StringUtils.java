/*
 * Shared UI helpers: null/empty checks, turning bracketed emotion tags into ImageSpans from the
 * application's face map, and handling emotion-panel taps in an EditText. It also builds size and
 * colour spans, shows and hides the soft keyboard, and downloads an update package in the
 * background, opening the installer when done. handleBiaoQing relies on addStringLight to draw
 * each inserted tag as an image, and download relies on DsHttpUtils.download.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.main.ZenraTroApplication;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、表情、软键盘等常用方法
 */
public class StringUtils {
	/**
	 * Matches the shortest non-whitespace text between [ and ], so "[a][b]" yields two matches,
	 * not one.
	 */
	private static final Pattern EMOTION = Pattern.compile("\\[(\\S+?)\\]");

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 把文字里的表情标记（如[微笑]）换成表情图片 */
	public static SpannableString addStringLight(Context context, String text) {
		SpannableString span = new SpannableString(text);
		Map<String, Integer> faces = ZenraTroApplication.getInstance().getFaceMap();
		// The face_size integer is taken as dp, so each icon becomes a size by size square in
		// pixels.
		int size = DSDeviceUtil.dip2px(context, context.getResources().getInteger(R.integer.face_size));
		Matcher matcher = EMOTION.matcher(text);
		while (matcher.find()) {
			// The whole tag, brackets included, is the face-map key; tags without an entry stay as
			// plain text.
			Integer id = faces.get(matcher.group());
			if (id != null) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	/**
	 * 表情面板点击：每页17个表情，第18格（position 17）是删除键，删掉光标前的一个表情或一个字；
	 * 否则在光标处插入keys[page*17+position]对应的表情
	 */
	public static void handleBiaoQing(EditText editText, int position, int page, Context context, List<String> keys) {
		int selection = editText.getSelectionStart();
		Editable text = editText.getText();
		// A position equal to ZenraTroApplication.NUM is the delete key. NUM is also the per-page
		// stride used to index keys below.
		if (position == ZenraTroApplication.NUM) {
			if (selection > 0) {
				// When the character before the cursor is ], it searches back for the nearest [
				// and deletes the whole tag; with no [ before it, only that one character goes.
				// For "hi[a]" with the cursor at 5, it deletes 2..5 and leaves "hi".
				int start = text.charAt(selection - 1) == ']' ? text.toString().lastIndexOf('[', selection - 1) : -1;
				text.delete(start >= 0 ? start : selection - 1, selection);
			}
		} else {
			// Inserting a SpannableString shows the tag as its icon at once. With NUM 17, page 2
			// and position 3 pick keys[37].
			text.insert(selection, addStringLight(context, keys.get(page * ZenraTroApplication.NUM + position)));
		}
	}

	/** start..end 的字设为size（按xhdpi的px，22即11dp）和color；span为null时用text新建 */
	public static SpannableString getSizeStyle(SpannableString span, Context context, String text, int size, int start,
			int end, int color, int flag) {
		// When span is given, text is ignored and the new spans are added to it, so calls can be
		// chained to style several ranges.
		SpannableString result = span == null ? new SpannableString(text) : span;
		// size is halved into dp before conversion, so 22 becomes 11dp, which is 33px at density
		// 3.
		result.setSpan(new AbsoluteSizeSpan(DSDeviceUtil.dip2px(context, size / 2f)), start, end, flag);
		result.setSpan(new ForegroundColorSpan(color), start, end, flag);
		return result;
	}

	/** start..end 的字按比例rel缩放并设为color；span为null时用text新建 */
	public static SpannableString getMoreStyle(SpannableString span, String text, double rel, int start, int end,
			int color, int flag) {
		SpannableString result = span == null ? new SpannableString(text) : span;
		// rel is relative to the surrounding text size, so 1.5 draws the range at one and a half
		// times that size.
		result.setSpan(new RelativeSizeSpan((float) rel), start, end, flag);
		result.setSpan(new ForegroundColorSpan(color), start, end, flag);
		return result;
	}

	public static void openKeybord(EditText editText, Context context) {
		// Focus is requested first so the keyboard attaches to this field.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/** 收起当前窗口的软键盘 */
	public static void closeInputSoftState(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token hides the keyboard whichever view in the window holds
		// focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void hideSoftKeyBoard(Activity activity) {
		// Same as closeInputSoftState.
		closeInputSoftState(activity);
	}

	public static void hideInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's own window token, so a plain Context is enough.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static boolean fileIsExists(String path) {
		// A null path counts as absent.
		return path != null && new File(path).exists();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty string.
			return "";
		}
	}

	public static int getScreenWidth(Activity activity) {
		// These screen-size and status-bar helpers only delegate to DSDeviceUtil.
		return DSDeviceUtil.getScreenWidth(activity);
	}

	public static int getScreenHeight(Activity activity) {
		return DSDeviceUtil.getScreenHeight(activity);
	}

	public static int getStatusBarHeight(Context context) {
		return DSDeviceUtil.getStatusBarHeight(context);
	}

	/** 读不出时为null */
	public static Bitmap getBitMapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 后台下载新版本的安装包到 外部存储/zenratro/zenratro.apk，下完打开安装界面 */
	public static void download(final VersionDownLoad versionDown, Activity activity) {
		// The application context outlives the activity and is used to start the installer from
		// the worker thread. Starting an activity from a non-activity context needs
		// FLAG_ACTIVITY_NEW_TASK, which is why that flag is added.
		final Context context = activity.getApplicationContext();
		final File apk = new File(Environment.getExternalStorageDirectory(), "zenratro/zenratro.apk");
		Toast.makeText(activity, "正在下载新版本", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				// The installer opens only when download reports that the temp file was renamed to
				// zenratro.apk. On failure nothing follows the earlier toast.
				if (DsHttpUtils.download(versionDown.url, apk)) {
					context.startActivity(new Intent(Intent.ACTION_VIEW)
							.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		}.start();
	}
}
