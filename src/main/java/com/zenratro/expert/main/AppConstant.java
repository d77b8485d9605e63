package com.zenratro.expert.main;

import android.net.Uri;
import android.os.Environment;

import com.zenratro.expert.R;

/**
 * 常量：第三方平台的key、接口地址、表情
 */
public class AppConstant {
	// 第三方平台（替身SDK用的占位key）
	public static final String WX_APP_ID = "wx_app_id";
	public static final String WX_APP_SECRECT = "wx_app_secrect";
	public static final String QQ_APP_ID = "qq_app_id";
	public static final String SINA_APP_KEY = "sina_app_key";
	public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write";
	public static final boolean USE_QQ_LOGIN = true;
	public static final boolean USE_SINA_LOGIN = true;
	public static final boolean USE_WX_LOGIN = true;

	/** 登录时写入的sesstoken，DsHttpUtils用它补请求头 */
	public static String TOKEN;

	/** 外部存储根目录，语音文件在其下的 /zenratro/ */
	public static final String DASHUVOICEPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String VOICEEXPERTINDEX = "voice/expert/index";
	public static final String MEETINGINDEX = "meeting/index";

	/** 语音课堂接口，id编码后作路径段 */
	public static String getUrl(String id, String path) {
		return "https://api.voice-app.example/voice/" + Uri.encode(id) + path;
	}

	/** type 1 = 会议，否则语音课堂 */
	public static String getUrl(String id, String path, int type) {
		return type == 1 ? getMeetingUrl(id, path) : getUrl(id, path);
	}

	public static String getMeetingUrl(String id, String path) {
		return "https://api.talkroom.example/meeting/" + Uri.encode(id) + path;
	}

	/** 表情文字，与mThumbIds按下标对应（4页，每页17个） */
	public static final String[] faceTextArray = {
			"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
			"[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]",
			"[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]",
			"[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]", "[衰]", "[骷髅]", "[敲打]", "[再见]",
			"[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]",
			"[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]",
			"[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]", "[示爱]", "[爱心]", "[心碎]" };

	public static final int[] mThumbIds = {
			R.drawable.face_001, R.drawable.face_002, R.drawable.face_003, R.drawable.face_004, R.drawable.face_005, R.drawable.face_006,
			R.drawable.face_007, R.drawable.face_008, R.drawable.face_009, R.drawable.face_010, R.drawable.face_011, R.drawable.face_012,
			R.drawable.face_013, R.drawable.face_014, R.drawable.face_015, R.drawable.face_016, R.drawable.face_017, R.drawable.face_019,
			R.drawable.face_020, R.drawable.face_021, R.drawable.face_022, R.drawable.face_023, R.drawable.face_024, R.drawable.face_025,
			R.drawable.face_026, R.drawable.face_027, R.drawable.face_028, R.drawable.face_029, R.drawable.face_030, R.drawable.face_031,
			R.drawable.face_032, R.drawable.face_033, R.drawable.face_034, R.drawable.face_035, R.drawable.face_037, R.drawable.face_038,
			R.drawable.face_039, R.drawable.face_040, R.drawable.face_041, R.drawable.face_042, R.drawable.face_043, R.drawable.face_044,
			R.drawable.face_045, R.drawable.face_046, R.drawable.face_047, R.drawable.face_048, R.drawable.face_049, R.drawable.face_050,
			R.drawable.face_051, R.drawable.face_052, R.drawable.face_053, R.drawable.face_055, R.drawable.face_056, R.drawable.face_057,
			R.drawable.face_058, R.drawable.face_059, R.drawable.face_060, R.drawable.face_061, R.drawable.face_062, R.drawable.face_063,
			R.drawable.face_064, R.drawable.face_065, R.drawable.face_066, R.drawable.face_067, R.drawable.face_068, R.drawable.face_069,
			R.drawable.face_070, R.drawable.face_071 };
}
