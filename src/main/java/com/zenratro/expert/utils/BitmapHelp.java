/*
 * Loads remote images into views through xUtils BitmapUtils, with the disk cache at
 * /zenratro/res/image under the external storage root; every entry point creates that directory
 * before building a loader. Both getBitmapUtils overloads share one lazily created static
 * BitmapUtils and reset its loading and failure placeholders from the module type on each call, so
 * the placeholders apply to every later display on that shared instance. downImage, the setImage
 * overloads and getAuthorImage each build a fresh local BitmapUtils per call, so their placeholder
 * settings stay local to that call. The setImage overloads and the seven-argument getBitmapUtils
 * resize the target view's layout params from the loaded bitmap's aspect ratio inside the
 * load-completed callback, then set the bitmap themselves. getAuthorImage reads only the disk
 * cache and returns a 96 by 96 thumbnail or the app icon.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenratro.expert.R;
import com.zenratro.expert.utils.photo.Bimp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.IOException;

/**
 * 处理图片工具类
 * 
 */

public class BitmapHelp {
    /**
     * Both paths are relative to the external storage root, so the image cache ends up at
     * /zenratro/res/image under it.
     */
    public static final String ROOT_DIR_PATH = "/zenratro/res";
    /**
     * Every method builds the cache path by concatenating the external storage directory with this
     * constant, so it relies on the leading slash to form a valid path.
     */
    public static final String CACHE_DIR_PATH = ROOT_DIR_PATH + "/image";

    /**
     * Private constructor: the class exposes only static members and is never instantiated.
     */
    private BitmapHelp() {

    }

    // 用一个全局的变量来保存
    private static BitmapUtils bitmapUtils;

    /**
     * Returns the shared loader with placeholders for the given module type, without starting any
     * load. Types 1 to 8 each pick one drawable used both while loading and on failure (5 and 7
     * use the same one); any other type leaves whatever placeholders an earlier call set on the
     * shared instance.
     */
    public static BitmapUtils getBitmapUtils(Context appContext, int type) {
        // 得到缓存图片的地址
        File file_path = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);

        // The directory is created before the loader is constructed so its disk cache path exists;
        // the mkdirs result is not checked.
        if (!file_path.exists()) {
            file_path.mkdirs();
        }
        // Created only on the first call of either getBitmapUtils overload, with that call's
        // context; later calls reuse it and only reconfigure placeholders.
        if (bitmapUtils == null) {
            // 这里稍微做一下优化，第二个参数是磁盘缓存路径，为了保证不存储到data目录，给一个磁盘卡绝对路径
            bitmapUtils = new BitmapUtils(appContext,
                    Environment.getExternalStorageDirectory() + CACHE_DIR_PATH,
                    0, 5 * 1024);
        }
        // Because the instance is shared, each branch changes the defaults for every later display
        // made through it, not just the caller's.
        if (type == 1) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.default_big_pic)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.default_big_pic));// 加载失败的默认图片
        } else if (type == 2) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.action_index)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.action_index));// 加载失败的默认图片
        } else if (type == 3) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.profressor_pinglun)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.profressor_pinglun));// 加载失败的默认图片
        } else if (type == 4) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.unlogin_index)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.unlogin_index));// 加载失败的默认图片
        } else if (type == 5) {
            bitmapUtils
                    .configDefaultLoadingImage(appContext.getResources()
                            .getDrawable(R.drawable.denglumorentupian)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.denglumorentupian));// 加载失败的默认图片
        } else if (type == 6) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.fensi_default)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.fensi_default));// 加载失败的默认图片
        } else if (type == 7) {
            bitmapUtils
                    .configDefaultLoadingImage(appContext.getResources()
                            .getDrawable(R.drawable.denglumorentupian)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.denglumorentupian));// 加载失败的默认图片
        } else if (type == 8) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.vedio_default)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.vedio_default));// 加载失败的默认图片
        }
        // The caller starts loads itself through the returned instance.
        return bitmapUtils;
    }

    /**
     * 下载图片
     * 
     * @param imageView
     * @param url
     */
    public static void downImage(View imageView, String url,
            final Context mContext) {
        // Starts an asynchronous load of url into the view with the big-picture placeholder, using
        // a loader created for this call only.
        File file_path = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);

        if (!file_path.exists()) {
            file_path.mkdirs();
        }

        BitmapUtils mBitmapUtils = null;

        // The local is always null at this point, so a new loader over the same cache directory is
        // built on every call.
        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(mContext,
                    Environment.getExternalStorageDirectory() + CACHE_DIR_PATH,
                    0, 5 * 1024);
        }

        mBitmapUtils.configDefaultLoadingImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic)); // 加载中的默认图片
        mBitmapUtils.configDefaultLoadFailedImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic));// 加载失败的默认图片
        // 传入的参数是imageView的父类，所以传入imageView和imageButton都可以
        if (imageView == null) {
            // With no view supplied, the load still runs against a new ImageView that is never
            // added to a layout, so nothing on screen changes.
            imageView = new ImageView(mContext);
        }
        // Both callbacks have empty bodies, so this method does no sizing or extra view work when
        // the load finishes or fails.
        mBitmapUtils.display(imageView, url, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri,
                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {

            }

        });
    }

    /**
     * @param appContext
     * @param imageView
     * @param url
     * @param type
     *            配置供所有模块使用显示默认图片 只要传入对应模块type即可
     * @see 读取网络图片
     */
    public static BitmapUtils getBitmapUtils(Context appContext,
            ImageView imageView, String url, int type, boolean isDanTu) {
        // Delegates with isDanTu as the height-fitting flag and both padding flags false, so the
        // result is the type's placeholders plus optional fit-to-width sizing.
        return getBitmapUtils(appContext, imageView, url, type, isDanTu, false,
                false);
    }

    /**
     * Loads url, then sizes the view to the screen width minus the dd_dimen_40px margin, with
     * height following the bitmap's aspect ratio.
     */
    public static void setImage(final Context mContext,
            final ImageView imageView, String url) {
        File file_path = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);

        if (!file_path.exists()) {
            file_path.mkdirs();
        }

        BitmapUtils mBitmapUtils = null;

        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(mContext,
                    Environment.getExternalStorageDirectory() + CACHE_DIR_PATH,
                    0, 5 * 1024);
        }

        mBitmapUtils.configDefaultLoadingImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic)); // 加载中的默认图片
        mBitmapUtils.configDefaultLoadFailedImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic));// 加载失败的默认图片

        mBitmapUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView container, String uri,
                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                //设置图片大小
                int screenwidth = DSDeviceUtil.getScreenWidth(mContext)
                        - (int) mContext.getResources().getDimension(
                                R.dimen.dd_dimen_40px);
                // Multiplying before dividing keeps integer precision: screen 1080, margin 40
                // gives 1040, and an 800 wide by 600 high bitmap gives 600 * 1040 / 800 = 780.
                int height = (bitmap.getHeight() * screenwidth
                        / bitmap.getWidth());
                // The cast requires the view to sit in a RelativeLayout with non-null layout
                // params; any other params type throws ClassCastException here.
                RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                paras.height = height;
                paras.width = screenwidth;
                // Layout params are applied before the bitmap is set, so the view already has its
                // final size when the image appears.
                imageView.setLayoutParams(paras);

                imageView.setImageBitmap(bitmap);

                // Logs the decoded bitmap's size as computed by ImageTools, at error level through
                // DsLogUtil.
                DsLogUtil.e("bitmap", "bitmap" + ImageTools.getBitmapSize(bitmap));
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

            }
        });
    }

    /**
     * Loads url and sets the view's width to the caller's width; the view's height comes from the
     * full screen width (no margin) and the bitmap's aspect ratio, and the height argument is not
     * read.
     */
    public static void setImage(final Context mContext,
            final ImageView imageView, String url, final int width,
            final int height) {
        File file_path = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);

        if (!file_path.exists()) {
            file_path.mkdirs();
        }

        BitmapUtils mBitmapUtils = null;

        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(mContext,
                    Environment.getExternalStorageDirectory() + CACHE_DIR_PATH,
                    0, 5 * 1024);
        }

        mBitmapUtils.configDefaultLoadingImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic)); // 加载中的默认图片
        mBitmapUtils.configDefaultLoadFailedImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic));// 加载失败的默认图片

        mBitmapUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView container, String uri,
                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                //设置图片大小
                int screenwidth = DSDeviceUtil.getScreenWidth(mContext);
                // w holds a height despite its name: screen 1080 and an 800 by 600 bitmap give 600
                // * 1080 / 800 = 810.
                int w = (bitmap.getHeight() * screenwidth / bitmap.getWidth());
                // Uses the generic ViewGroup.LayoutParams, so unlike the three-argument overload
                // this works in any parent layout.
                ViewGroup.LayoutParams paras = imageView.getLayoutParams();
                paras.height = w;
                paras.width = width;
                imageView.setLayoutParams(paras);

                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

            }
        });
    }
    
    /**
     * Same sizing as the three-argument overload, but it writes into the caller's LayoutParams
     * object and applies that, so the caller's object is mutated and the parent layout type is not
     * checked.
     */
    public static void setImage(final Context mContext,
            final ImageView imageView, String url, final ViewGroup.LayoutParams paras) {
        File file_path = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);

        if (!file_path.exists()) {
            file_path.mkdirs();
        }

        BitmapUtils mBitmapUtils = null;

        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(mContext,
                    Environment.getExternalStorageDirectory() + CACHE_DIR_PATH,
                    0, 5 * 1024);
        }

        mBitmapUtils.configDefaultLoadingImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic)); // 加载中的默认图片
        mBitmapUtils.configDefaultLoadFailedImage(mContext.getResources()
                .getDrawable(R.drawable.default_big_pic));// 加载失败的默认图片

        mBitmapUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView container, String uri,
                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                //设置图片大小
                int screenwidth = DSDeviceUtil.getScreenWidth(mContext)
                        - (int) mContext.getResources().getDimension(
                                R.dimen.dd_dimen_40px);
                int height = (bitmap.getHeight() * screenwidth
                        / bitmap.getWidth());
                paras.height = height;
                paras.width = screenwidth;
                // Assigning the caller's params replaces whatever params the view had before.
                imageView.setLayoutParams(paras);

                imageView.setImageBitmap(bitmap);

                DsLogUtil.e("bitmap", "bitmap" + ImageTools.getBitmapSize(bitmap));
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

            }
        });
    }

    /**
     * 得到已缓存好的图片
     * 
     * @param url
     * @return
     */
    public static Bitmap getAuthorImage(String url, Context mContext) {
        // 加载缓存的图片
        File file_path = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);

        // Creates the cache directory so the loader built below can open its disk cache.
        if (!file_path.exists()) {
            file_path.mkdirs();
        }

        BitmapUtils mBitmapUtils = null;

        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(mContext,
                    Environment.getExternalStorageDirectory() + CACHE_DIR_PATH,
                    0, 5 * 1024);
        }

        // Only the disk cache is consulted, synchronously; nothing is fetched, so an image never
        // loaded earlier falls through to the app icon.
        File file = mBitmapUtils.getBitmapFileFromDiskCache(url);
        Bitmap bitmap = null;
        // When a cached file exists, ImageTools decodes it to a 96 by 96 thumbnail.
        if (file != null && !StringUtils.isNullOrEmpty(file.getAbsolutePath())) {
            bitmap = ImageTools.extractThumbNail(file.getAbsolutePath(), 96,
                    96, true);
        } else {
            // Fallback for a cache miss: the app icon decoded at its resource size.
            bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.app_icon);
        }

        return bitmap;
    }

    /**
     * 
     * @param appContext
     * @param imageView
     * @param url
     * @param type
     *            配置所有模块使用显示默认图片 模块type
     * @param isSetImageViewHeight
     *            动态设置 图片高度
     * @return
     */
    public static BitmapUtils getBitmapUtils(final Context appContext,
            final ImageView imageView, String url, int type,
            final boolean isSetImageViewHeight, final boolean isPadding,
            final boolean isPaddingAll) {
        // 得到缓存图片的地址
        File file_path = new File(Environment.getExternalStorageDirectory()
                + CACHE_DIR_PATH);

        // Same directory step as the two-argument overload; both overloads share the static loader
        // built below.
        if (!file_path.exists()) {
            file_path.mkdirs();
        }

        // Shares the lazy creation rule of the two-argument overload: whichever overload runs
        // first supplies the context.
        if (bitmapUtils == null) {
            // 这里稍微做一下优化，第二个参数是磁盘缓存路径，为了保证不存储到data目录，给一个磁盘卡绝对路径
            bitmapUtils = new BitmapUtils(appContext,
                    Environment.getExternalStorageDirectory() + CACHE_DIR_PATH,
                    0, 5 * 1024);
        }

        // Must map types to drawables the same way as the two-argument overload, since both
        // configure the same shared instance.
        if (type == 1) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.default_big_pic)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.default_big_pic));// 加载失败的默认图片
        } else if (type == 2) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.action_index)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.action_index));// 加载失败的默认图片
        } else if (type == 3) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.profressor_pinglun)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.profressor_pinglun));// 加载失败的默认图片
        } else if (type == 4) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.unlogin_index)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.unlogin_index));// 加载失败的默认图片
        } else if (type == 5) {
            bitmapUtils
                    .configDefaultLoadingImage(appContext.getResources()
                            .getDrawable(R.drawable.denglumorentupian)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.denglumorentupian));// 加载失败的默认图片
        } else if (type == 6) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.fensi_default)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.fensi_default));// 加载失败的默认图片
        } else if (type == 7) {
            bitmapUtils
                    .configDefaultLoadingImage(appContext.getResources()
                            .getDrawable(R.drawable.denglumorentupian)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.denglumorentupian));// 加载失败的默认图片
        } else if (type == 8) {
            bitmapUtils.configDefaultLoadingImage(appContext.getResources()
                    .getDrawable(R.drawable.vedio_default)); // 加载中的默认图片
            bitmapUtils.configDefaultLoadFailedImage(appContext.getResources()
                    .getDrawable(R.drawable.vedio_default));// 加载失败的默认图片
        }

        // The load runs asynchronously on the shared instance; all sizing happens in the callback
        // below, after the bitmap is available.
        bitmapUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView container, String path,
                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                try {
                    // Replaces the delivered bitmap with one produced by Bimp.revitionImageSize
                    // from the uri string; if that throws IOException, the bitmap the loader
                    // delivered is kept.
                    bitmap = Bimp.revitionImageSize(path);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Fit-to-width: width is screen width minus dd_dimen_40px and height follows the
                // aspect ratio, as in the three-argument setImage.
                if (isSetImageViewHeight) {
                    int screenwidth = DSDeviceUtil.getScreenWidth(appContext)
                            - (int) appContext.getResources().getDimension(
                                    R.dimen.dd_dimen_40px);
                    int height = (bitmap.getHeight() * screenwidth
                            / bitmap.getWidth());
                    ViewGroup.LayoutParams paras = imageView.getLayoutParams();
                    paras.height = height;
                    paras.width = screenwidth;
                    imageView.setLayoutParams(paras);
                }
                // Repeats the same computation with unchanged inputs, so the params end with the
                // same values as after the first block.
                if (isSetImageViewHeight) {
                    int screenwidth = DSDeviceUtil.getScreenWidth(appContext)
                            - (int) appContext.getResources().getDimension(
                                    R.dimen.dd_dimen_40px);
                    int height = (bitmap.getHeight() * screenwidth
                            / bitmap.getWidth());
                    ViewGroup.LayoutParams paras = imageView.getLayoutParams();
                    paras.height = height;
                    paras.width = screenwidth;
                    imageView.setLayoutParams(paras);
                }

                // Runs after the width fitting, so when both flags are set these params replace
                // those just applied.
                if (isPadding) {
                    if (isPaddingAll) {
                        // shuzhi is the usable height: screen height minus status bar height.
                        int shuzhi = DSDeviceUtil.getScreenHeight(appContext)
                                - StringUtils.getStatusBarHeight(appContext);
                        int width = 0;
                        int height = 0;
                        // Integer division makes this true only when the bitmap is at least as
                        // tall as it is wide: 600 wide by 800 high gives 1, while 800 wide by 600
                        // high gives 0.
                        if ((bitmap.getHeight() / bitmap.getWidth()) > 0) {
                            height = shuzhi;
                            // Portrait case fills the usable height: shuzhi 1850 and a 600 by 800
                            // bitmap give width 600 * 1850 / 800 = 1387.
                            width = bitmap.getWidth() * shuzhi
                                    / bitmap.getHeight();
                        } else {
                            // Landscape case takes a 4:3 width from the usable height, then scales
                            // height: shuzhi 1850 gives width 2466, and an 800 by 600 bitmap gives
                            // height 600 * 2466 / 800 = 1849.
                            width = shuzhi * 4 / 3;
                            height = bitmap.getHeight() * width
                                    / bitmap.getWidth();
                        }
                        ViewGroup.LayoutParams paras = imageView.getLayoutParams();
                        paras.height = height;
                        paras.width = width;
                        imageView.setLayoutParams(paras);
                    } else {
                        int width = 0;
                        int height = 0;
                        if ((bitmap.getHeight() / bitmap.getWidth()) > 0) {
                            // Portrait case caps height at three quarters of the screen width:
                            // 1080 gives 810, and a 600 by 800 bitmap gives width 600 * 810 / 800
                            // = 607.
                            height = DSDeviceUtil.getScreenWidth(appContext) * 3 / 4;
                            width = bitmap.getWidth() * height
                                    / bitmap.getHeight();
                        } else {
                            // Landscape case fills the screen width: 1080 with an 800 by 600
                            // bitmap gives height 810.
                            width = DSDeviceUtil.getScreenWidth(appContext);
                            height = bitmap.getHeight() * width
                                    / bitmap.getWidth();
                        }
                        ViewGroup.LayoutParams paras = imageView.getLayoutParams();
                        paras.height = height;
                        paras.width = width;
                        imageView.setLayoutParams(paras);
                    }
                }
                // Sets the bitmap explicitly, which may be the re-decoded one from above rather
                // than the one the loader delivered.
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

            }
        });
        // Returns the shared instance so callers can reuse it for further displays with the same
        // placeholders.
        return bitmapUtils;
    }

}
