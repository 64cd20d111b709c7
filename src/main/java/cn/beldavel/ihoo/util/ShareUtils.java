/*
 * Routes a share of a title, text, link and picture to one channel: WeChat through its SDK, QQ and
 * Qzone through the Tencent SDK, or an Android ACTION_SEND intent that targets a given app or
 * opens the system chooser. share() first resolves the picture from the given bitmap, the loader's
 * memory cache or an asynchronous download. It then either shares straight to a single requested
 * way or shows a picker whose click calls shareTo. shareTo trims the text by GBK byte length and
 * checks that the target app is installed, falling back to the generic intent with a toast when it
 * is not. The static shortUrl and shareImg carry state from share() into the later callbacks and
 * are reset at the start of every share() call; SMS invites and weibo-length text are separate
 * helpers.
 */
package cn.beldavel.ihoo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.phone.QnSmsThreads;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoActionTrackService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.SharePopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static-only helpers. The byte constants below are the share-way codes that share(), both pickers
 * and shareTo switch on.
 */
public class ShareUtils {
    //--------分享到QQ---------------
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String APP_LOGO_URL = "https://cdn.example/web/img/pic_status_share_default.png";//App icon链接
    /**
     * QQ share-way codes. shareTo sends both through the Tencent SDK: Qzone with a list of image
     * URLs, QQ friend with a single image URL.
     */
    public static final byte SHARE_TO_QQ_FRIEND = 6;
    public static final byte SHARE_TO_QQ_SPACE = 5;

    //--------分享到微信-------------
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * WeChat share-way codes. shareTo maps 1 to the timeline scene and 2 to the session scene of
     * the WeChat request.
     */
    public static final byte SHARE_TO_WEIXIN_TIMELINE = 1;
    public static final byte SHARE_TO_WEIXIN_SESSION = 2;

    //--------分享到新浪微博----------
    public static final byte SHARE_TO_SINA_WEIBO = 3;
    //--------分享到腾讯微博----------
    public static final byte SHARE_TO_TENCENT_WEIBO = 4;

    //--------分享到其他------------
    public static final byte SHARE_TO_OTHER = 9;

    public static final byte SHARE_WAYS_USER_GET_POINTS = 1;
    /**
     * Link shared across calls. share() clears it to null, and each path that reads it uses it in
     * place of the url argument only when it is non-null.
     */
    public static String shortUrl;                         // 短链接
    /**
     * Picture chosen for the current share. share() clears it, then a cache hit, a finished
     * download or a picker click fills it before shareTo is called.
     */
    public static Bitmap shareImg;

    /**
     * Package lists passed to PhoneUtils.checkAppExist and to shareImg as prioritized apps.
     */
    public static final String[] APP_PACKAGE_NAMES_SINA =
            { "com.sina.weibo" };
    public static final String[] APP_PACKAGE_NAMES_TENCENT =
            { "com.tencent.WBlog" };
    /**
     * Order matters: shareImg stops at the first installed package, so here the first renren
     * package is tried before the second.
     */
    public static final String[] APP_PACKAGE_NAMES_RENREN =
            { "com.renren.mobile.android", "com.renren.xiaonei.android" };
    public static final String[] APP_PACKAGE_NAMES_WEIXIN =
            { "com.tencent.mm" };
    public static final String[] APP_PACKAGE_NAMES_KAIXIN =
            { "com.kaixin001" };
    public static final String[] APP_PACKAGE_NAMES_SOHU =
            { "com.cola.twisohu" };

    /**
     * Shortest overload, with no image URL, no dialog title and no way list. Because shareWays is
     * null, the picker is always shown.
     */
    public static void share(Context context, String title, String content, String url, Bitmap image) {
        share(context, title, content, url, image, null, null, null);
    }


    /**
     * 说明：分享（使用默认的选择框列表）
     *
     * @param context
     * @param title    标题
     * @param content  内容
     * @param url      短链接
     * @param image    图片
     * @param imageUrl 图片链接
     */
    public static void share(Context context, String title, String content, String url, Bitmap image, String imageUrl) {
        // Adds imageUrl, so share() can fetch the picture from cache or network when no bitmap is
        // given.
        share(context, title, content, url, image, imageUrl, null, null);
    }

    /**
     * 说明：分享（如果途径数量为1则不弹出选择框）
     */
    public static void share(Context context, String title, String content, String url, Bitmap image,
                             String imageUrl, Byte shareWays) {
        // A null way falls back to the default picker. A single way becomes a one-element array
        // with a null dialog title, so share() skips the picker and shares directly.
        if (shareWays == null) {
            share(context, title, content, url, image, imageUrl, null, null);
        } else {
            share(context, title, content, url, image, imageUrl, null, new byte[]{shareWays});
        }
    }

    /**
     * 分享
     *
     * @param context
     * @param title       标题
     * @param content     内容
     * @param url         短链接
     * @param image       图片
     * @param imageUrl    图片链接
     * @param dialogTitle 分享选择框的标题，默认为“分享”
     * @param shareWays   分享途径列表，为null则使用默认途径
     */
    public static void share(final Context context,  final String title, final String content, final String url, Bitmap image,
                             final String imageUrl, String dialogTitle, final byte[] shareWays) {
        // Reset the shared statics so values from an earlier share do not carry into this one.
        shortUrl = null;
        shareImg = null;
        // 是否显示分享途径选择框
        boolean needShowDialog = (shareWays == null || shareWays.length != 1 || StringUtils.stringIsNotEmpty(dialogTitle));
        // The picker is skipped only when exactly one way is given and no dialog title is set; for
        // example, shareWays {2} with a null title goes straight to a WeChat session share. The
        // picture is fetched only when no bitmap was passed and imageUrl is set.
        if (image == null && (StringUtils.stringIsNotEmpty(imageUrl))) {
            // Try the loader's cache first, so an already downloaded picture needs no network
            // request.
            shareImg = AsyncImageLoader.loadDrawableFromCache(imageUrl);
            if (shareImg == null) {
                // The MD5 of the URL serves as the loader's key for this image.
                String imageKey = CryptoUtils.MD5Encode(imageUrl);
                // Only a BaseActivity host shows the loading indicator; other contexts load
                // without one.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showLoading(R.string.system_waiting, false);
                }
                // Asynchronous path: the method returns once the load is scheduled, and the share
                // continues inside imageLoaded.
                AsyncImageLoader.loadDrawable(imageUrl, null, imageKey, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void showLoading(String imageFlag) {

                    }
                    @Override
                    public void imageLoaded(String loadedUrl, Bitmap loadedImage, byte[] imageBytes, boolean responseFromUrl, Exception e) {
                        // Hide the indicator first, whether the load succeeded or failed.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }

                        // A failed load leaves shareImg null, so the share still goes ahead
                        // without a picture.
                        if (loadedImage != null) {
                            shareImg = loadedImage;
                        }
                        // shortUrl is read when the callback runs, so a value set while the image
                        // was loading is used.
                        String shareUrl = shortUrl == null ? url : shortUrl;

                        // shareWays[0] cannot go out of bounds here, because the direct branch
                        // requires exactly one way.
                        if (!needShowDialog) {
                            shareTo(context, title, content, shareUrl, shareImg, imageUrl, shareWays[0]);
                        } else {
                            showShareWaysPopupWindow(context, title, content, shareUrl, shareImg, imageUrl, dialogTitle, shareWays);
                        }
                    }
                });
                // Return so the synchronous dispatch at the end of the method does not also run.
                return;
            } else {
                // Cache hit: dispatch at once with the cached bitmap, after the same shortUrl
                // substitution.
                String shareUrl = shortUrl == null ? url : shortUrl;
                if (!needShowDialog) {
                    shareTo(context, title, content, shareUrl, shareImg, imageUrl, shareWays[0]);
                } else {
                    showShareWaysPopupWindow(context, title, content, shareUrl, shareImg, imageUrl, dialogTitle, shareWays);
                }
                return;
            }
        }
        // Reached when a bitmap was given or imageUrl is empty. The url argument is passed as is,
        // with no shortUrl substitution.
        if (!needShowDialog) {
            shareTo(context, title, content, url, image, imageUrl, shareWays[0]);
        } else {
            showShareWaysPopupWindow(context, title, content, url, image, imageUrl, dialogTitle, shareWays);
        }

    }


    /**
     * 说明：以选择框方式显示工具窗
     */
    @SuppressWarnings("unused")
    private static void showShareWaysDialog(final Context context, final String title, final  String content,
                                            final String url, final Bitmap image, final String imageUrl, String dialogTitle,
                                            byte[] shareWays) {
        // A null or empty way list defaults to six choices, including the generic 更多 entry.
        final byte[] ways = (shareWays == null || shareWays.length == 0) ? new byte[] {
                SHARE_TO_WEIXIN_TIMELINE, SHARE_TO_WEIXIN_SESSION, SHARE_TO_SINA_WEIBO, SHARE_TO_QQ_SPACE, SHARE_TO_QQ_FRIEND, SHARE_TO_OTHER
        } : shareWays;

        // Labels are built in the same order as ways, so the clicked row position indexes ways
        // directly.
        String[] shareWayStr = new String[ways.length];
        for (int i = 0; i < ways.length; i++) {
            if (ways[i] == SHARE_TO_WEIXIN_TIMELINE) {
                shareWayStr[i] = "微信朋友圈";
            } else if (ways[i] == SHARE_TO_WEIXIN_SESSION) {
                shareWayStr[i] = "微信好友";
            } else if (ways[i] == SHARE_TO_SINA_WEIBO) {
                shareWayStr[i] = "新浪微博";
            } else if (ways[i] == SHARE_TO_TENCENT_WEIBO) {
                shareWayStr[i] = "腾讯微博";
            } else if (ways[i] == SHARE_TO_QQ_SPACE) {
                shareWayStr[i] = "QQ空间";
            } else if (ways[i] == SHARE_TO_QQ_FRIEND) {
                shareWayStr[i] = "QQ好友";
            } else {
                // Any other code, such as SHARE_TO_OTHER, shows as 更多, and shareTo sends it to the
                // generic intent.
                shareWayStr[i] = "更多";
            }
        }

        // An empty dialog title falls back to 分享, and the shown dialog closes when touched
        // outside.
        new AlertDialog.Builder(context).setTitle(StringUtils.stringIsEmpty(dialogTitle) ? "分享" : dialogTitle).setItems(
                shareWayStr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        String shareUrl = shortUrl == null ? url : shortUrl;
                        // A passed bitmap overrides shareImg. Otherwise shareImg keeps whatever
                        // the earlier share() call loaded.
                        if (image != null) {
                            shareImg = image;
                        }
                        byte shareWay = ways[position];
                        shareTo(context,  title, content, shareUrl, shareImg, imageUrl, shareWay);
                    }
                }).show().setCanceledOnTouchOutside(true);
    }

    /**
     * 说明：以PopupWindow方式显示工具窗
     */
    private static void showShareWaysPopupWindow(final Context context, final String title,
                                                 final String content, final String url, final Bitmap image,
                                                 final String imageUrl, String dialogTitle, byte[] shareWays) {

        // The default popup list has five ways and, unlike the dialog, no 更多 entry. A caller's
        // array may still hold other codes, which fall to the last branch.
        final byte[] ways = (shareWays == null || shareWays.length == 0) ? new byte[] {SHARE_TO_WEIXIN_TIMELINE, SHARE_TO_WEIXIN_SESSION, SHARE_TO_SINA_WEIBO, SHARE_TO_QQ_SPACE, SHARE_TO_QQ_FRIEND}
                : shareWays;
        // Each row is a pair: the label at [0] and a drawable resource ID as a string at [1], read
        // by DialogUtils.showSharePopupWindow.
        String[][] shareWayStr = new String[ways.length][2];
        for (int i = 0; i < ways.length; i++) {
            if (ways[i] == SHARE_TO_WEIXIN_TIMELINE) {
                shareWayStr[i][0] = "朋友圈";
                shareWayStr[i][1] = String.valueOf(R.drawable.ic_weixin_timeline_s);
            } else if (ways[i] == SHARE_TO_WEIXIN_SESSION) {
                shareWayStr[i][0] = "微信好友";
                shareWayStr[i][1] = String.valueOf(R.drawable.ic_weixin_session_s);
            } else if (ways[i] == SHARE_TO_SINA_WEIBO) {
                shareWayStr[i][0] = "新浪微博";
                shareWayStr[i][1] = String.valueOf(R.drawable.ic_sina_weibo_s);
            } else if (ways[i] == SHARE_TO_TENCENT_WEIBO) {
                shareWayStr[i][0] = "腾讯微博";
                shareWayStr[i][1] = String.valueOf(R.drawable.ic_sina_weibo_s);
            } else if (ways[i] == SHARE_TO_QQ_SPACE) {
                shareWayStr[i][0] = "QQ空间";
                shareWayStr[i][1] = String.valueOf(R.drawable.ic_qq_space_s);
            } else if (ways[i] == SHARE_TO_QQ_FRIEND) {
                shareWayStr[i][0] = "QQ";
                shareWayStr[i][1] = String.valueOf(R.drawable.ic_qq_friend_s);
            } else {
                shareWayStr[i][0] = "更多";
                shareWayStr[i][1] = String.valueOf(R.drawable.ic_qq_friend_s);
            }
        }

        // Each clickable view carries its row index under R.id.tag_object, and the click handler
        // maps that index back into ways.
        DialogUtils.showSharePopupWindow(context, shareWayStr, new SharePopupWindow.OnClickInterface() {

            @Override
            public void onClick(View view) {
                String shareUrl = shortUrl == null ? url : shortUrl;
                if (image != null) {
                    shareImg = image;
                }

                // The tag is an Integer row index; for example, tag 1 with the default list
                // selects SHARE_TO_WEIXIN_SESSION.
                byte shareWay = ways[(Integer) view.getTag(R.id.tag_object)];
                shareTo(context, title, content, shareUrl, shareImg, imageUrl, shareWay);
            }
        }, dialogTitle);
    }

    /**
     * 说明：进行分享
     *
     * @param context      Context
     * @param title        标题
     * @param content      内容
     * @param url          短链接
     * @param image        图片
     * @param imageUrl     图片链接
     * @param shareWay     分享途径（具体途径见常量值）
     */
    private static void shareTo(Context context, String title, String content, String url,
                                Bitmap image, String imageUrl, byte shareWay) {
        // 处理内容
        String shareTitle = title;
        // Titles are limited to 60 GBK bytes. A longer title is cut to 58 bytes plus an ellipsis,
        // so 40 Chinese characters (80 bytes) become 29 characters followed by ….
        if (StringUtils.lengthByGbkBytes(shareTitle) > 60) {
            shareTitle = StringUtils.subStringByGbkBytes(shareTitle, 58) + "…";
        }
        String shareContent = content;
        // Content is limited to 180 GBK bytes. A 200-character ASCII text keeps its first 178
        // characters plus ….
        if (StringUtils.lengthByGbkBytes(shareContent) > 180) {
            shareContent = StringUtils.subStringByGbkBytes(shareContent, 178) + "…";
        }

        if (shareWay == SHARE_TO_WEIXIN_TIMELINE || shareWay == SHARE_TO_WEIXIN_SESSION) {
            // 分享到微信
            Boolean checkAppExist = PhoneUtils.checkAppExist(context, APP_PACKAGE_NAMES_WEIXIN);
            // Without WeChat installed, a toast is shown and the text plus link goes to the system
            // chooser instead.
            if (checkAppExist) {
                // The true flag selects the timeline scene; false selects the session scene.
                shareToWeiXinByApi(context, shareTitle, shareContent, url, image, shareWay == SHARE_TO_WEIXIN_TIMELINE ? true : false);
            } else {
                ViewUtils.showToast("未安装微信客户端，请尝试其他方式分享。");
                // Fallback text is the trimmed content, a space, then the link. The bitmap is
                // wrapped in a Drawable so shareImg can save it to a file.
                shareImg(context, shareContent + " " + url, null,
                        image == null ? null : new BitmapDrawable(image), null);
            }
        } else if (shareWay == SHARE_TO_SINA_WEIBO) {
            // 分享到微博
            if (PhoneUtils.checkAppExist(context, APP_PACKAGE_NAMES_SINA)) {
                // When the Sina app is present, the prioritized list makes shareImg target it
                // directly instead of opening a chooser.
                shareImg(context, shareContent + " " + url, null,
                        image == null ? null : new BitmapDrawable(image), APP_PACKAGE_NAMES_SINA);
            } else {
                ViewUtils.showToast("未安装新浪微博，请尝试其他方式分享。");
                shareImg(context, shareContent + " " + url, null,
                        image == null ? null : new BitmapDrawable(image), null);
            }
        } else if (shareWay == SHARE_TO_TENCENT_WEIBO) {
            // 分享到微博
            if (PhoneUtils.checkAppExist(context, APP_PACKAGE_NAMES_TENCENT)) {
                shareImg(context, shareContent + " " + url, null,
                        image == null ? null : new BitmapDrawable(image), APP_PACKAGE_NAMES_TENCENT);
            } else {
                ViewUtils.showToast("未安装腾讯微博，请尝试其他方式分享。");
                shareImg(context, shareContent + " " + url, null,
                        image == null ? null : new BitmapDrawable(image), null);
            }
        } else if (shareWay == SHARE_TO_QQ_SPACE) {
            // 分享到QQ空间
            Tencent tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
            // Qzone parameters: req_type 1, title, summary, target link, and an image URL list
            // that falls back to APP_LOGO_URL when imageUrl is empty.
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareContent);
            params.putString("targetUrl", url);
            ArrayList<String> list = new ArrayList<String>();
            if (StringUtils.stringIsNotEmpty(imageUrl)) {
                list.add(imageUrl);
            } else {
            	list.add(APP_LOGO_URL);
            }
            params.putStringArrayList("imageUrl", list);
            // The SDK call needs an Activity, so a non-Activity context falls back to
            // BaseActivity.currentActivity.
            tencent.shareToQzone(context instanceof Activity ? (Activity) context : BaseActivity.currentActivity, params,
                    new IUiListener() {
                        @Override
                        public void onCancel() {
                            // Each outcome is reported to the current activity if there is one.
                            // Only onComplete reports true; cancel and error report false.
                            Log.i("shareToQzone - onCancel");
                            if( BaseActivity.currentActivity != null){
                                BaseActivity.currentActivity.onShareCompleted(false);// 记录QQ分享后的回调
                            }
                        }

                        @Override
                        public void onComplete(Object response) {
                            Log.i("shareToQzone - onComplete: " + response);
                            if( BaseActivity.currentActivity != null){
                                BaseActivity.currentActivity.onShareCompleted(true);// 记录QQ分享后的回调
                            }
                        }

                        @Override
                        public void onError(UiError e) {
                            Log.i("shareToQzone - onError:" + e);
                            if( BaseActivity.currentActivity != null){
                                BaseActivity.currentActivity.onShareCompleted(false);// 记录QQ分享后的回调
                            }
                        }
                    });
        } else if (shareWay == SHARE_TO_QQ_FRIEND) {
            // 分享到QQ好友
            Tencent tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
            Bundle params = new Bundle();
            // QQ friend shares use the same fields but a single imageUrl string, which is left out
            // when imageUrl is empty.
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareContent);
            params.putString("targetUrl", url);
            if (StringUtils.stringIsNotEmpty(imageUrl)) {
                params.putString("imageUrl", imageUrl);
            }
            tencent.shareToQQ(context instanceof Activity ? (Activity) context : BaseActivity.currentActivity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    Log.i("shareToQQ - onCancel");
                    if( BaseActivity.currentActivity != null){
                        BaseActivity.currentActivity.onShareCompleted(false);// 记录QQ分享后的回调
                    }
                }

                @Override
                public void onComplete(Object response) {
                    Log.i("shareToQQ - onComplete: " + response);
                    if( BaseActivity.currentActivity != null){
                        BaseActivity.currentActivity.onShareCompleted(true);// 记录QQ分享后的回调
                    }

                }

                @Override
                public void onError(UiError e) {
                    Log.i("shareToQQ - onError:" + e);
                    if( BaseActivity.currentActivity != null){
                        BaseActivity.currentActivity.onShareCompleted(false);// 记录QQ分享后的回调
                    }
                }
            });
        } else {
            // Any other code, including SHARE_TO_OTHER, goes to the generic intent with no
            // prioritized app, so the chooser opens.
            shareImg(context, shareContent + " " + url, null,
                    image == null ? null : new BitmapDrawable(image), null);
        }
    }

    /**
     * 说明：分享图片
     *
     * @param context
     * @param text    一行文字
     * @param imgUri  图片地址
     */
    public static void shareImg(Context context, String text, Uri imgUri, String[] prioritiezedApps) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (imgUri != null) {
            shareIntent.setType("image/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imgUri);
        } else {
            shareIntent.setType("text/plain");
        }

        // The text goes in EXTRA_TEXT and also under the Kdescription key; empty text adds
        // neither.
        if (StringUtils.stringIsNotEmpty(text)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra("Kdescription", text);
        }

        // Walk the prioritized apps in order and pin the intent to the first one installed.
        boolean findPrioritiezedApp = false;
        if (prioritiezedApps != null) {
            for (String appPackageName : prioritiezedApps) {
                if (PhoneUtils.checkAppExist(context, appPackageName)) {
                    shareIntent.setPackage(appPackageName);
                    findPrioritiezedApp = true;
                    break;
                }
            }
        }

        // A pinned package is started directly; otherwise the system chooser opens with the
        // common_share_to title.
        if (findPrioritiezedApp) {
            context.startActivity(shareIntent);
        } else {
            context.startActivity(Intent.createChooser(shareIntent, ViewUtils.getStringByResID(R.string.common_share_to)));
        }
    }

    /**
     * 说明：分享图片
     *
     * @param context
     * @param text              一行文字
     * @param imageResId        图片资源
     * @param drawable          图片Drawable
     * @param prioritiezedApps  APP优先使用列表（找到就使用，否则打开分享工具窗）
     */
    public static void shareImg(Context context, String text, Integer imageResId, Drawable drawable, String[] prioritiezedApps) {
        Uri shareUri = null;
        String filePath = null;

        // A drawable takes precedence over a resource ID. Its file name is unique per millisecond,
        // Temp/<package>/dw_<current millis in hex>.jpg; for example, 255 ms would give dw_ff.jpg.
        if (drawable != null) {
            Resources resources = context.getResources();
            StringBuffer sbSharePath = new StringBuffer();
            sbSharePath.append("Temp/");
            // The package name is read from an app drawable to build the folder part of the path.
            sbSharePath.append(resources.getResourcePackageName(R.drawable.pic_welcome_bg));
            sbSharePath.append("/");
            sbSharePath.append("dw_");
            sbSharePath.append(Long.toString(System.currentTimeMillis(), 16));
            sbSharePath.append(".jpg");
            try {
                // A save failure is only logged and leaves filePath null, so the share continues
                // as plain text.
                filePath = ImageManager.saveDrawableToSd(drawable, sbSharePath.toString(), true);
            } catch (Exception e) {
                Log.e(e);
            }
        } else if (imageResId != null) {
            // A resource image is saved under its entry name, so repeated shares of one resource
            // use the same path.
            Resources resources = context.getResources();
            StringBuffer sbSharePath = new StringBuffer();
            sbSharePath.append("Temp/");
            sbSharePath.append(resources.getResourcePackageName(imageResId));
            sbSharePath.append("/");
            sbSharePath.append(resources.getResourceEntryName(imageResId));
            sbSharePath.append(".jpg");
            try {
                filePath = ImageManager.saveDrawableToSd(resources.getDrawable(imageResId), sbSharePath.toString(), true);
            } catch (Exception e) {
                Log.e(e);
            }
        }

        if (filePath != null) {
            // Wrap the saved file in a file URI for EXTRA_STREAM.
            shareUri = Uri.fromFile(new File(filePath));
        }

        shareImg(context, text, shareUri, prioritiezedApps);
    }

    /**
     * 说明：分享图片
     *
     * @param context           Context
     * @param textResId         一行文字
     * @param imageResId        图片资源
     * @param prioritiezedApps  APP优先使用列表（找到就使用，否则打开分享工具窗）
     */
    public static void shareImg(Context context, int textResId, int imageResId, String[] prioritiezedApps) {
        // Resolve the text from resources, then reuse the Drawable-or-resource overload with no
        // drawable.
        String txt = context.getResources().getString(textResId);
        shareImg(context, txt, imageResId, null, prioritiezedApps);
    }

    /**
     * 通过短信发送邀请
     *
     * @param phoneNum 手机号码
     * @param content  短信内容
     */
    public static void sendSmsInvite(final Context context,final String phoneNum, String content) {
        // The SMS thread ID for the number is looked up or created first, then passed as a string
        // along with the current time.
        Long threadId = QnSmsThreads.getOrCreateThreadId(context, phoneNum);
        QnContactService.sendSMS(phoneNum, content, Long.toString(threadId), new Date().getTime(), context,new QnServiceHandler<BaseDomain<?>>() {

            @Override
            public void onComplete(QnServiceResult<BaseDomain<?>> respResult) {
                // The result is tracked as AF_SMS_INVITE, keyed by the phone number, with status 1
                // on this branch and 0 on the other, and a matching toast is shown.
                if (respResult.errCode.equals("")) {
                    MoActionTrackService.add("AF_SMS_INVITE", 1, null, null, phoneNum, null);// 成功
                    ViewUtils.showToast("邀请短信发送成功！");
                } else {
                    MoActionTrackService.add("AF_SMS_INVITE", 0, null, null, phoneNum, null);// 失败
                    ViewUtils.showToast("邀请短信发送失败！");
                }
            }
        });
    }

    /**
     * 把分享内容压缩到小于280个字节(gb)并返回
     *
     * @param content    分享内容
     * @param contentUrl 分享URL
     * @return 压缩后的分享内容
     */
    public static String getTextForWeiboLength(String content, String contentUrl) {
        // 长度校验
        int txtLen = StringUtils.lengthByGbkBytes(content);
        int urlLen = StringUtils.lengthByGbkBytes(contentUrl);
        // The content, one space and the link together must stay under 280 GBK bytes; when they
        // fit, they are joined unchanged.
        if (txtLen + urlLen + 1 < 280) {
            return new StringBuffer().append(content).append(" ").append(contentUrl).toString();
        } else {
            // Otherwise the content is cut to 280 minus the link length minus 14, leaving room for
            // the ellipsis and the 更多见 label. For example, a 40-byte link allows 226 bytes of
            // content.
            int len = 280 - urlLen - 14;
            String substring = StringUtils.subStringByGbkBytes(content, len);
            StringBuffer sb = new StringBuffer();
            sb.append(substring);
            sb.append("… ");
            sb.append("更多见:  ");
            sb.append(contentUrl);

            return sb.toString();
        }
    }


    /**
     * 位图转字节数组
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes the bitmap as PNG, a lossless format that ignores the quality argument of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens after compressing, so a caller can free a bitmap it created only for
        // this encoding.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //分享网页到微信
    private static void shareToWeiXinByApi(Context context,
                                           String title, String content, String shareUrl, Bitmap image, boolean timeline) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);

        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        // Webpage share: the message carries the link, and tapping it in WeChat opens that URL.
        webpage.webpageUrl = shareUrl;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;

        // The description is set only for non-empty content, while the title is set for both
        // scenes.
        if (StringUtils.stringIsNotEmpty(content)) {

            if (timeline) {
                msg.title = title;
            }
            msg.description = content;

        }

        // The thumbnail is the given bitmap scaled to 100x100, or else the app icon, which is
        // decoded here and recycled after encoding.
        if (image != null) {
            msg.thumbData = bmpToByteArray(
                    Bitmap.createScaledBitmap(image, 100, 100, true), false);
        } else {
            msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app), true);
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is a type prefix plus the current millis, so requests made in different
        // milliseconds get different IDs.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        if (timeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // Hands the request to the WeChat app through the SDK.
        api.sendReq(req);
    }

    //分享图像到微信，同时把分享内容拷贝进剪切板
    @SuppressWarnings("unused")
    private static void shareImgToWeiXinByApi(Context context,
	 String title, String content, String shareUrl, Bitmap image, boolean timeline) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例   
		IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
		// Image share: the full bitmap is the message object, with the same thumbnail and scene
		// rules as the webpage share.
		WXImageObject imgObj = new WXImageObject(image);		 
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		msg.title = title;
        if (StringUtils.stringIsNotEmpty(content)) {
            if (timeline) {
                msg.title = title;
            }
            msg.description = content;
        }
        if (image != null) {
            msg.thumbData = bmpToByteArray(
                    Bitmap.createScaledBitmap(image, 100, 100, true), false);
        } else {
            msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app), true);
        }
        // 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		if (timeline) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		// The content is copied to the clipboard before the request is sent.
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(content);
		api.sendReq(req);
	}
    //分享文本到微信
    @SuppressWarnings("unused")
    private static void shareTextToWeiXinByApi(Context context,
                                               String title, String content, String shareUrl, Bitmap image, boolean timeline) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例   
        IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
        // Text share: the content becomes the message body, and no thumbnail is attached.
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.title = title;
        if (StringUtils.stringIsNotEmpty(content)) {
            if (timeline) {
                msg.title = title;
            }
            msg.description = content;
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;

        if (timeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);
        api.sendReq(req);
    }
}
