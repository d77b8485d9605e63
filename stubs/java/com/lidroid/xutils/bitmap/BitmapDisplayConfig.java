// Stand-in for xUtils 2 BitmapDisplayConfig: the display settings handed to BitmapLoadCallBack.onLoadCompleted, written for this app.
package com.lidroid.xutils.bitmap;

/** The app never reads it; BitmapUtils passes one so the parameter is not null. */
public class BitmapDisplayConfig {
}
