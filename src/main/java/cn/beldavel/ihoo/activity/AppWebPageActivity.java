/*
 * Shows a web page in a WebView and gives that page a JavaScript bridge named "QuanApp" for native
 * features: header bar layout, the loading indicator, dialogs, menus, sharing, payment, image
 * upload, date picking and broadcast notifications. The page URL comes from the launching intent
 * and is loaded with an Authorization token header. Bridge calls hand their work to the UI thread,
 * and results go back to the page by loading "javascript:" URLs, mostly through clickBtnToJs. Some
 * calls leave state that later callbacks read: the notification map, the image callback name and
 * the two header button URIs. uploadImg must store its callback name before the camera, gallery,
 * edit and upload chain finishes.
 */
package cn.beldavel.ihoo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.listener.IPaymentResultListener;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.payment.PaymentService;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.SelectDatePopupWindow;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppWebPageActivity extends IHooActivity implements View.OnClickListener {
    /**
     * Gallery result paths from onActivityResult, kept so getSelectPicsPath can join them.
     */
    private ArrayList<String> selectedList;
    /**
     * Maps a broadcast action to the page's JavaScript function name. It stays null until the
     * first registerNotification call, and onDestroy sets it back to null when it unregisters the
     * receiver.
     */
    private Map<String, String> notificationMap=null;
    /**
     * Name of the page function that receives uploaded image URLs. uploadImg sets it, and the
     * upload success callback reads it.
     */
    private String imgCallBackMethod;
    /**
     * Target of header button 1, set by changeHeaderBarScheme. A value starting with "javascript:"
     * runs in the page; any other value goes to UriManage.goTo.
     */
    private String uriBtn1;
    private String uriBtn2;
    private String pageUrl;
    private ProgressBar pbLoading;
    WebView mWebView;
    /**
     * When false, onPageFinished leaves the progress bar showing, and the page must hide it itself
     * with changeLoading("0").
     */
    private boolean autoHideLoading;
    /**
     * A message with what 0 sets the header title from the "mainTitle" string in the message
     * bundle. Other values are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    headerBar.setMainTitleText(msg.getData().getString("mainTitle"));
                    break;
            }
        }
    };
    /**
     * Delivers broadcasts whose action the page registered to the JavaScript function mapped to
     * that action.
     */
    private BroadcastReceiver webPageNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stays empty when the intent has no data extra or encoding fails, so the page
            // function then receives ''.
            String base64Data="";
            if(intent.hasExtra("webNotificationData")){
                try {
                    // The data is URL-encoded twice. For example, "a b" becomes "a+b" and then
                    // "a%2Bb", so no quote or space from the data can appear inside the generated
                    // JavaScript string literal.
                    base64Data= URLEncoder.encode(URLEncoder.encode(intent.getStringExtra("webNotificationData"),"utf8"),"utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Only actions present in the map trigger a call. After onDestroy nulls the map,
            // nothing reaches the page.
            if(notificationMap!=null && notificationMap.containsKey(intent.getAction())){
                String method = notificationMap.get(intent.getAction());
                mWebView.loadUrl("javascript:" + method + "('"+base64Data+"');");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_mgt_admin_web);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        Intent intent = getIntent();
        // Without a pageUrl extra there is nothing to show, so the activity closes before touching
        // the WebView.
        if (intent == null || !intent.hasExtra("pageUrl")) {
            finish();
            return;
        }
        pageUrl = intent.getStringExtra("pageUrl");
        autoHideLoading = true;
        // The query marker "ahld=0" anywhere in the URL turns off automatic hiding of the progress
        // bar.
        if(pageUrl.indexOf("ahld=0")!=-1){
            autoHideLoading = false;
        }

        String mainTitle = intent.hasExtra("mainTitle") ? intent.getStringExtra("mainTitle") : "";
        String subTitle = intent.hasExtra("subTitle") ? intent.getStringExtra("subTitle") : "";

        headerBar.initHeaderBar(
                CommonHeaderBar.SHOW_TYPE_CENTER,
                mainTitle,
                subTitle,
                null,
                null,
                false);
        // Both right-hand header buttons start hidden. They appear only when changeHeaderBarScheme
        // supplies an image for them, and a click does something only once a URI is set.
        headerBar.btnHeaderRight1.setOnClickListener(this);
        headerBar.btnHeaderRight2.setOnClickListener(this);
        headerBar.btnHeaderRight1.setVisibility(View.GONE);
        headerBar.btnHeaderRight2.setVisibility(View.GONE);

        // 支持javaScript
        mWebView = (WebView) findViewById(R.id.web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // WebPageViewClient keeps link navigation in this view and drives the progress bar. Any
        // certificate error cancels the load instead of proceeding.
        mWebView.setWebViewClient(new WebPageViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Exposes WebAppInterface to page scripts under the global name "QuanApp".
        mWebView.addJavascriptInterface(new WebAppInterface(this), "QuanApp");
        mWebView.requestFocus();
        final Map<String, String> map = new HashMap<>();
        // Headers sent with the first load only: the stored user token and a fixed device type
        // value.
        map.put("Authorization", SettingService.getStringSetting(SettingItem.USER_TOKEN));
        map.put("DeviceType", "1");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(pageUrl, map);
            }
        });

        // Starts broadcasting keyboard show and hide events after each layout pass of the WebView.
        controlKeyboardLayout(mWebView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only by registerNotification, which also fills the map, so an
        // empty or null map means there is nothing to unregister.
        if(notificationMap!=null && notificationMap.size()!=0){
            notificationMap = null;
            unregisterReceiver(webPageNotifyReceiver);
        }
    }

    /**
     * Treats the keyboard as open when the hidden part of the window is more than a third of the
     * root height. For example, with a root 1920 high and a visible frame bottom of 1100, the
     * difference of 820 exceeds 640, so the show action is sent. Global layout fires often, so the
     * same action can be broadcast many times in a row.
     */
    private void controlKeyboardLayout(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int heightDiff = root.getRootView().getHeight() - r.bottom;
                Intent intent = new Intent();
                if (heightDiff > root.getRootView().getHeight() / 3) {
                    //显示键盘
                    intent.setAction("quan.bc.on_keyboard_show");
                } else {
                    //键盘消失
                    intent.setAction("quan.bc.on_keyboard_hide");
                }
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click does nothing until the page has set a non-empty URI for that button.
        if(v == headerBar.btnHeaderRight1 && StringUtils.stringIsNotEmpty(uriBtn1)){
            if(uriBtn1.startsWith("javascript:")){
                clickBtnToJs(null,null,null,uriBtn1);
            }else{
                UriManage.goTo(this,uriBtn1);
            }
        }else if (v == headerBar.btnHeaderRight2 && StringUtils.stringIsNotEmpty(uriBtn2)) {
            if(uriBtn2.startsWith("javascript:")){
                clickBtnToJs(null,null,null,uriBtn2);
            }else{
                UriManage.goTo(this,uriBtn2);
            }
        }
    }

    @Override
    public void onShareCompleted(final boolean succeed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(succeed){
                    mWebView.loadUrl("javascript:onShareCompleted(true);");
                }else{
                    mWebView.loadUrl("javascript:onShareCompleted(false);");
                }
            }
        });
    }

    /**
     * Runs js when it is non-empty. Otherwise it builds a call from the parts: callBackMethod "f",
     * callBckTag "t1" and btnIndex 2 give "javascript:f(t1,2);". The tag is inserted without
     * quotes, so the page must pass a JavaScript literal or expression.
     */
    public void clickBtnToJs(final String callBackMethod,final String callBckTag,final Integer btnIndex,final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(StringUtils.stringIsNotEmpty(js)?js:"javascript:" + callBackMethod + "(" + callBckTag + "," + String.valueOf(btnIndex) + ");");
            }
        });
    }

    /**
     * Offers camera or gallery. Both start activities for a result, and onActivityResult continues
     * the flow. maxPics must parse as an integer, because it becomes the gallery's selection
     * limit.
     */
    private void showImageMenu(final String maxPics, final Context context) {
        IDialogItem takePhotoItem = new IDialogItem() {
            @Override
            public String getTitle() {
                return "拍照添加";
            }

            @Override
            public void onClick(DialogInterface dialog) {
                Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its photo to the temporary image file instead of returning it
                // in the result intent.
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getTempImageFile()));
                startActivityForResult(camera_intent, REQUEST_CODE_PHOTO_TAKE);
            }

            @Override
            public void getTitleSize() {

            }
        };

        IDialogItem selectPhotoItem = new IDialogItem() {
            @Override
            public String getTitle() {
                return "图片添加";
            }

            @Override
            public void onClick(DialogInterface dialog) {
                Intent myIntent = new Intent(context, GalleryAlbumListActivity.class);
                myIntent.putExtra("maxCanSelect",Integer.valueOf(maxPics));
                startActivityForResult(myIntent, REQUEST_CODE_PHOTO_GET);
            }

            @Override
            public void getTitleSize() {

            }
        };

        DialogUtils.showDialogPopupWindow(this, null, new IDialogItem[]{takePhotoItem, selectPhotoItem}, null, null);
    }

    /**
     * Camera photo goes to the edit screen, and after editing the edited file is uploaded. Gallery
     * picks are uploaded directly. Each upload ends with a call to imgCallBackMethod.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12: 拍照, 11: 相册选图, 14: 图片编辑
        if (requestCode != REQUEST_CODE_PHOTO_TAKE && data == null) {
            return;
        }
        if ((requestCode == REQUEST_CODE_PHOTO_TAKE || requestCode == REQUEST_CODE_PHOTO_GET) && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO_TAKE) {
                showPhotoEdit(file.getPath(), true);
            } else {
                selectedList = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
                uploadTempImages(getSelectPicsPath());
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == RESULT_OK) {
            uploadTempImages(file.getPath());
        }
    }

    /**
     * Joins the non-empty selected paths with '|'. Paths containing "https:" are first mapped
     * through PicInfoManager.getPicUrl. For example, ["a.jpg", "", "b.jpg"] gives "a.jpg|b.jpg",
     * and an empty or null list gives "".
     */
    public String getSelectPicsPath() {
        StringBuffer selectPicsPath = new StringBuffer();
        if (selectedList != null && selectedList.size() > 0) {
            for (String picPath : selectedList) {
                if (StringUtils.stringIsEmpty(picPath)) {
                    continue;
                }
                if (selectPicsPath.length() != 0) {
                    selectPicsPath.append("|");
                }
                if (picPath.contains("https:")) {
                    selectPicsPath.append(PicInfoManager.getPicUrl(picPath));
                } else {
                    selectPicsPath.append(picPath);
                }
            }
        }
        return selectPicsPath.toString();
    }

    /**
     * Temporary image path read by onActivityResult for both the capture and edit results.
     */
    private final File file = ImageUtils.getTempImageFile();

    /**
     * isPhoto is true only on the camera path, telling the edit screen the picture was just taken.
     */
    private void showPhotoEdit(final String picPath, final boolean isPhoto) {
        Intent intent = new Intent(this, UnitPhotoEditActivity.class);
        intent.putExtra("picPath", picPath);
        intent.putExtra("isPhoto", isPhoto);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_EDIT);
    }

    public void uploadTempImages(String picsPath) {
        // The split pattern is "[|]" because a bare "|" is regex alternation and would split
        // between every character. Upload starts at index 0 with an empty accumulator list, and on
        // success the joined result goes to the page as one quoted '|'-separated string.
        ImageManager.updateTempImagesToOSS(picsPath.split("[|]"), 0, new ArrayList<String>(), this, new ImageManager.uploadTempImageInterface() {
            @Override
            public void onSuccess(List<String> waittingUpdatePics, String[] notUpdateList) {
                hideLoading();
                Log.e("urllist:"+ StringUtils.join(waittingUpdatePics,"|"));
                clickBtnToJs(null,null,null,"javascript:" + imgCallBackMethod + "('" + StringUtils.join(waittingUpdatePics,"|") + "');");
            }
        });
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread. That is why most of
     * them post their work with runOnUiThread.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Close the page
         */
        @JavascriptInterface
        public void close() {
            finish();
        }

        /**
         * Open a url in an external viewer
         */
        @JavascriptInterface
        public void openUrl(String url) {
            // Hands the URL to whatever activity handles ACTION_VIEW for it, outside this WebView.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
        }

        /**
         * Navigate to an in-app uri
         */
        @JavascriptInterface
        public void gotoUri(String uri) {
            UriManage.goTo(AppWebPageActivity.this,uri);
        }

        @JavascriptInterface
        public void showToast(final String content){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showToast(content);
                }
            });
        }

        /**
         * 注册通知接收事件
         * @param code
         * @param method
         */
        @JavascriptInterface
        public void registerNotification(final String code,final String method){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(notificationMap==null){
                        notificationMap = new HashMap<>();
                    }
                    if(!notificationMap.containsKey(code)){
                        registerReceiver(webPageNotifyReceiver, new IntentFilter(code));
                    }
                    notificationMap.put(code,method);
                }
            });
        }

        /**
         * 发送通知
         * @param code
         * @param data 该参数会经过URLEncode编码
         */
        @JavascriptInterface
        public void sendNotification(final String code,final String data){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(code);
                    intent.putExtra("webNotificationData",data);
                    sendBroadcast(intent);
                }
            });
        }

        /**
         * 显示隐藏Loading的小圆圈圈
         * @param show 显示:1;隐藏:0
         */
        @JavascriptInterface
        public void changeLoading(String show, final String text){
            final String _show = show;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_show!=null && _show.equals("1")){
                        showLoading(R.string.system_loading);
                        if (StringUtils.stringIsNotEmpty(text)){
                            changeLoadingMessage(text);
                        }
                    }else {
                        pbLoading.setVisibility(View.GONE);
                        hideLoading();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toShare(final String title,final String content,final String url,final String imageUrl,final String dialogTitle,final String shareWays){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    byte[] sharePlatforms = null;
                    if(StringUtils.stringIsNotEmpty(shareWays)){
                        String[] ways = shareWays.split(",");
                        sharePlatforms = new byte[ways.length];
                        for (int i = 0; i < ways.length; i++) {
                            sharePlatforms[i] = Byte.parseByte(ways[i]);
                        }
                    }
                    ShareUtils.share(AppWebPageActivity.this,title,content,url,null,imageUrl,dialogTitle,sharePlatforms);
                }
            });
        }

        @JavascriptInterface
        public void showImg(final String picInfo,final String sIndex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A blank index defaults to 0. A non-numeric one throws NumberFormatException
                    // on the UI thread.
                    int index = StringUtils.stringIsNotEmpty(sIndex) ? Integer.parseInt(sIndex) : 0;
                    if (StringUtils.stringIsNotEmpty(picInfo)) {
                        showImgViewerDialog(AppWebPageActivity.this, picInfo, index);
                    }
                }
            });


        }

        @JavascriptInterface
        public void changeHeaderBarScheme(final String scheme, final String mainTitle, final String subTitle,
                                          final String picBtn1, final String uriBtn1,
                                          final String picBtn2, final String uriBtn2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty scheme hides the header and returns before titles, buttons
                    // or the stored button URIs are touched.
                    if (scheme == null || scheme.equals("")) {
                        headerBar.setVisibility(View.GONE);
                        return;
                    } else if (scheme.equals("B_TLU_TLD_BB")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLDBB);
                    } else if (scheme.equals("B_TLU_TLD_B")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLDB);
                    } else if (scheme.equals("B_TLU_TLD")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD);
                    } else if (scheme.equals("B_TLL_BB")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLLBB);
                    } else if (scheme.equals("B_TLL_B")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLLB);
                    } else if (scheme.equals("B_TLL")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLL);
                    } else if (scheme.equals("B_TCL")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TCL);
                    } else if (scheme.equals("B_TCL_B")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TCL_B);
                    } else if (scheme.equals("B_TCL_M")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TCL_M);
                    } else if (scheme.equals("B_TCU_TCD")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TCU_TCD);
                    } else if (scheme.equals("B_TCU_TCD_B")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TCU_TCD_B);
                    } else if (scheme.equals("B_TCU_TCD_M")) {
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TCU_TCD_M);
                    } else {
                        // Any scheme name not listed falls back to the B_TLL layout.
                        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLL);
                    }
                    headerBar.setVisibility(View.VISIBLE);

                    if (StringUtils.stringIsNotEmpty(mainTitle)) {
                        headerBar.setMainTitleText(mainTitle);
                    }
                    if (StringUtils.stringIsNotEmpty(subTitle)) {
                        headerBar.setSubTitleText(subTitle);
                    }
                    // Buttons are only ever made visible here, never hidden again. A later call
                    // without images leaves earlier buttons showing.
                    if (StringUtils.stringIsNotEmpty(picBtn1)) {
                        ImageManager.loadImage(picBtn1, headerBar.btnHeaderRight1, true, null, false, false, getWindowManager(), null, null);
                        headerBar.btnHeaderRight1.setVisibility(View.VISIBLE);
                    }
                    if (StringUtils.stringIsNotEmpty(picBtn2)) {
                        ImageManager.loadImage(picBtn2,headerBar.btnHeaderRight2,getWindowManager());
                        headerBar.btnHeaderRight2.setVisibility(View.VISIBLE);
                    }
                    // Both URIs are always overwritten, even with null, so a later call that omits
                    // them leaves the visible buttons without an action.
                    AppWebPageActivity.this.uriBtn1 = uriBtn1;
                    AppWebPageActivity.this.uriBtn2 = uriBtn2;
                }
            });
        }

        @JavascriptInterface
        public void uploadImg(final String callBackMethod, final String maxPics) {
            // The callback name must be stored before the menu opens, because the upload started
            // by onActivityResult reads it when it succeeds.
            imgCallBackMethod = callBackMethod;
            showImageMenu(maxPics, mContext);
        }

        @JavascriptInterface
        public void showMenu(final String actionSheetCallBackMethod, final String actionSheetCallBackTag,
                             final String menuTitle,final String cancelTitle, final String item1, final String item2, final String item3, final String item4, final String item5) {
            // Blank items are skipped and the cancel title goes last. With items "A", "B", three
            // blanks and cancel "Cancel", the reported indexes are 0, 1 and 2.
            final ArrayList<String> menus = new ArrayList<>();
            addItem(menus,item1);
            addItem(menus,item2);
            addItem(menus,item3);
            addItem(menus,item4);
            addItem(menus,item5);
            addItem(menus,cancelTitle);

            DialogUtils.showDialogPopupWindow(AppWebPageActivity.this, menuTitle, null, menus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = (String)v.getTag(R.id.tag_object);
                    // The tapped index is found by text. With duplicate titles the last match
                    // wins, and a text not in the list reports 0.
                    int i = 0;
                    for (int j = 0; j < menus.size(); j++) {
                        if(menus.get(j).equals(text)){
                            i = j;
                        }
                    }
                    clickBtnToJs(actionSheetCallBackMethod,actionSheetCallBackTag,i,null);
                }
            });
        }

        @JavascriptInterface
        public void toPay(String payType,final String orderNo,String paySignString) {

            if(StringUtils.stringIsEmpty(payType)){
                clickBtnToJs(null,null,null,"javascript:onPayCompleted('" + orderNo + "',false,'payType is null');");
                return;
            }
            // 仅支持支付方式 2
            if(Byte.valueOf(payType).byteValue() != 2){
                clickBtnToJs(null,null,null,"javascript:onPayCompleted('" + orderNo + "',false,'暂不支持此支付方式，请将魅都更新到最新版本后重试');");
                return;
            }
            if(StringUtils.stringIsEmpty(orderNo)){
                clickBtnToJs(null,null,null,"javascript:onPayCompleted('" + orderNo + "',false,'orderNo is null');");
                return;
            }
            if(StringUtils.stringIsEmpty(paySignString)){
                clickBtnToJs(null,null,null,"javascript:onPayCompleted('" + orderNo + "',false,'paySignString is null');");
                return;
            }

            // A null result is passed to the page as null, true as success, and false as failure
            // after a toast.
            PaymentService.toPay(AppWebPageActivity.this, Byte.valueOf(payType), null, paySignString, new IPaymentResultListener() {
                @Override
                public void onPayment(Boolean result) {
                    AppWebPageActivity.this.hideLoading();
                    if(result==null){
                        clickBtnToJs(null,null,null,"javascript:onPayCompleted('" + orderNo + "',null,null);");
                    }else if(result.booleanValue()){
                        clickBtnToJs(null,null,null,"javascript:onPayCompleted('" + orderNo + "',true,null);");
                    }else{
                        ViewUtils.showToast("支付失败");
                        clickBtnToJs(null,null,null,"javascript:onPayCompleted('" + orderNo + "',false,null);");
                    }
                }
            });
        }

        private void addItem(ArrayList<String> menus,String item1) {
            if(StringUtils.stringIsNotEmpty(item1)){
                menus.add(item1);
            }
        }

        @JavascriptInterface
        public void showAlert(final String alertViewCallBackMethod, final String alertViewCallBackTag, final String alertTitle, final String alertMessage, final String button1Title,final String button2Title) {
            if(StringUtils.stringIsEmpty(button2Title)){
                //只有一个按钮
                ViewUtils.alert(alertTitle, alertMessage, button1Title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickBtnToJs(alertViewCallBackMethod,alertViewCallBackTag,0,null);
                    }
                },false);
            }else{
                //有两个按钮
                ViewUtils.alert(alertTitle, alertMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickBtnToJs(alertViewCallBackMethod,alertViewCallBackTag,0,null);
                    }
                }, button1Title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clickBtnToJs(alertViewCallBackMethod,alertViewCallBackTag,1,null);
                            }
                        }
                ,button2Title,StringUtils.stringIsNotEmpty(button2Title));
            }

        }

        /**
         * 选择时间轴
         * @param callback
         * @param tag
         * @param title
         * @param pattern
         * @param defaultDate 毫秒时间戳，可不填
         * @param minDate     毫秒时间戳，可不填
         * @param maxDate     毫秒时间戳，可不填
         */
        @JavascriptInterface
        public void selectTime(final String callback,final String tag,String title,final String pattern, String defaultDate, String minDate, String maxDate) {

            // One Calendar is reused for all three timestamps. If defaultDate is given it is
            // restored last; otherwise cal keeps the last value parsed (maxDate, else minDate,
            // else now), and that is the base the picker result is applied to.
            final Calendar cal = Calendar.getInstance();
            Date curDate = null;
            Date minDeta = null;
            Date maxDate1 = null;
            Log.i("defaultDate:"+defaultDate);
            if(StringUtils.stringIsNotEmpty(defaultDate)){
                cal.setTimeInMillis(Long.valueOf(defaultDate));
                curDate = cal.getTime();
                Log.i("defaultDate:"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
            }
            if(StringUtils.stringIsNotEmpty(minDate)){
                cal.setTimeInMillis(Long.valueOf(minDate));
                minDeta = cal.getTime();
                Log.i("minDate:"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
            }
            if(StringUtils.stringIsNotEmpty(maxDate)){
                cal.setTimeInMillis(Long.valueOf(maxDate));
                maxDate1 = cal.getTime();
                Log.i("maxDate:"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
            }
            if(curDate!=null){
                cal.setTime(curDate);
            }

            // 选择器样式: 1 日期, 2 时分, 3 月日时分
            byte style = 1;
            if(pattern.equals("HH:mm")){
                style = 2;
            }else if(pattern.equals("yyyy-MM-dd")){
                style = 1;
            }else if (pattern.equals("MM-dd HH:mm")){
                style = 3;
            }

            DialogUtils.showSelectDatePopupWindow(AppWebPageActivity.this, title, style, minDeta, maxDate1, curDate,
                    new SelectDatePopupWindow.OnOkListener() {
                        @Override
                        public void onClick(String value1, String value2, String value3, Long initDate, PopupWindow popupWindow) {
                            if(pattern.equals("HH:mm")){
                                cal.set(Calendar.HOUR_OF_DAY,Integer.valueOf(value1));
                                cal.set(Calendar.MINUTE, Integer.valueOf(value2));

                            }else if(pattern.equals("yyyy-MM-dd")){
                                cal.set(Calendar.YEAR, Integer.valueOf(value1));
                                // Calendar months start at 0, so a picker value of "03" becomes
                                // MONTH 2, which is March.
                                cal.set(Calendar.MONTH, Integer.valueOf(value2) - 1);
                                cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(value3));
                            }else if(pattern.equals("MM-dd HH:mm")){
                                // For month-day-time the date comes from the picker's initDate,
                                // and value2 and value3 carry hour and minute. value1 is not read.
                                cal.setTimeInMillis(initDate);
                                cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(value2));
                                cal.set(Calendar.MINUTE, Integer.valueOf(value3));

                            }
                            Log.i("selectTime:" + cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+" "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
                            // Returns the chosen moment as epoch milliseconds, for example
                            // "javascript:cb(tag,1700000000000);", with tag inserted unquoted.
                            clickBtnToJs(null,null,null,"javascript:" + callback + "(" + tag + "," + String.valueOf(cal.getTimeInMillis()) + ");");
                            popupWindow.dismiss();
                        }
                    });
        }
    }

    private class WebPageViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(url);
                }
            });
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (autoHideLoading){
                pbLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
            ViewUtils.showToast("页面加载失败，请检查网络或稍后重试。");
            finish();
        }


    }

}
