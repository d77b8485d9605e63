/*
 * Sends a web-page share to WeChat, QQ or Weibo through each platform's SDK, and each share method
 * dismisses the dialog as soon as the request is handed off. WeChat and Weibo build a message with
 * a BitmapHelp thumbnail and a description passed through cut; QQ passes the raw fields in a
 * Bundle. Weibo results arrive later through the handler getResponse builds, which toasts the
 * outcome and dismisses the dialog it captured.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.view.ShreDialog;

/**
 * 分享网页到微信好友/朋友圈、QQ、微博, 分享后关闭分享框.
 * durl、type(1、2 课堂, 3 视频)由调用方传入, 网页分享不使用
 */
public class ShareUtils {

	/**
	 * toSession 为 true 分享给微信好友, false 分享到朋友圈(标题后接简介)
	 */
	public static void toShareWeixin(Context context, ShreDialog dialog, boolean toSession, String img,
			String url, String title, String desc, String durl, int type) {
		WXWebpageObject webpage = new WXWebpageObject(url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.setThumbImage(BitmapHelp.getAuthorImage(img, context));
		if (toSession) {
			msg.title = title;
			msg.description = cut(desc);
		} else {
			// A timeline share shows only a title, so the cut description is appended to it after
			// a newline.
			msg.title = title + "\n" + cut(desc);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "webpage" plus epoch milliseconds, giving each request its own id.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// A fresh API object is created for each share from AppConstant.WX_APP_ID. The dialog is
		// dismissed without waiting for a result.
		WXAPIFactory.createWXAPI(context, AppConstant.WX_APP_ID).sendReq(req);
		dialog.dismiss();
	}

	public static void toShareQQ(final Activity activity, ShreDialog dialog, String url, String img,
			String title, String desc, String durl, int type) {
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", url);
		params.putString("summary", desc);
		params.putString("imageUrl", img);
		// The shareToQQ call is posted to the handler ThreadManager.getMainHandler returns. The
		// dismiss below does not wait for that posted call.
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				// Each outcome is reported with a long toast in the activity.
				ZenraTroApplication.getInstance().mTencent.shareToQQ(activity, params, new IUiListener() {
					public void onCancel() {
						Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
					}

					public void onComplete(Object response) {
						Toast.makeText(activity, "分享完成", Toast.LENGTH_LONG).show();
					}

					public void onError(UiError e) {
						Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		dialog.dismiss();
	}

	/**
	 * 结果由 getResponse 返回的监听处理
	 */
	public static void toShareWeibo(Activity activity, ShreDialog dialog, String title, String desc,
			String url, String img, String durl, int type) {
		IWeiboShareAPI api = ZenraTroApplication.getInstance().mWeiboShareAPI;
		// Without a Weibo client that supports the API, only a toast is shown, and the dialog is
		// still dismissed below.
		if (api.isWeiboAppSupportAPI()) {
			TextObject textObject = new TextObject();
			textObject.text = title;
			WebpageObject mediaObject = new WebpageObject();
			// identify gets a fresh GUID for each share.
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = title;
			mediaObject.description = cut(desc);
			mediaObject.setThumbImage(BitmapHelp.getAuthorImage(img, activity));
			mediaObject.actionUrl = url;
			mediaObject.defaultText = title;
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = textObject;
			weiboMessage.mediaObject = mediaObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The transaction is the current epoch milliseconds as a string.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			api.sendRequest(activity, request);
		} else {
			Toast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
		}
		dialog.dismiss();
	}

	/**
	 * 微博分享结果: 0 成功, 1 取消, 2 失败
	 */
	public static IWeiboHandler.Response getResponse(final Activity activity, final ShreDialog dialog) {
		return new IWeiboHandler.Response() {
			public void onResponse(BaseResponse baseResp) {
				switch (baseResp.errCode) {
				case 0:
					Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(activity, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
					break;
				// Any other code returns early and leaves the dialog open.
				default:
					return;
				}
				// 界面重建时分享框可能还没有创建
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
	}

	/** 超过50个字时只取前49个 */
	private static String cut(String desc) {
		// Text longer than 50 characters is cut to its first 49, so 60 characters become 49.
		// Exactly 50 is kept whole, and null passes through.
		return desc != null && desc.length() > 50 ? desc.substring(0, 49) : desc;
	}
}
