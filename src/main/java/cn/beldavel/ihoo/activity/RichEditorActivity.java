/*
 * Hosts a rich-text editor fragment. It loads a JSON list of "html" and "img" items as HTML, lets
 * the user insert or replace images from the camera or album, and on confirm turns the edited HTML
 * back into that JSON list. Each image found while converting is recorded in imageUrls and
 * ImgjsonObjectList. If there are any, their URLs are rewritten with the results of
 * ImageManager.updateTempImagesToOSS before commit; otherwise the JSON is committed at once. The
 * editor fragment must be attached through onAttachFragment before the confirm button, addPicList
 * or onEditorFragmentInitialized use mEditorFragment.
 */
package cn.beldavel.ihoo.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.View;
import android.widget.Toast;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.wordPressEditor.EditorFragment;
import cn.beldavel.ihoo.view.wordPressEditor.EditorFragmentAbstract;
import cn.beldavel.ihoo.view.wordPressEditor.EditorMediaUploadListener;
import cn.beldavel.ihoo.view.wordPressEditor.ImageSettingsDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.android.util.helpers.MediaFile;

public class RichEditorActivity extends IHooActivity implements EditorFragmentAbstract.EditorFragmentListener,EditorFragmentAbstract.EditorDragAndDropListener {
    public static final String DRAFT_PARAM = "DRAFT_PARAM";
    public static final String MEDIA_REMOTE_ID_SAMPLE = "123"; // Arbitrary number

    /**
     * Maps a local media id to a file path. onMediaRetryClicked reads it and simulateFileUpload
     * removes entries from it.
     */
    private Map<String, String> mFailedUploads;


    /**
     * Stays null until onAttachFragment sees an EditorFragmentAbstract, so every use here depends
     * on the fragment being attached first.
     */
    private EditorFragmentAbstract mEditorFragment;
    /**
     * Holds the album selection, or the single edited camera photo, that addPicList inserts next.
     */
    private ArrayList<String> selectedPicList;
    /**
     * Set by onChangeMedia. While non-empty, the album allows one pick and addPicList replaces
     * this media instead of appending, then clears it.
     */
    private String mediaId;//要替换的图片id
    /**
     * Only when true does commit broadcast the result and finish; otherwise confirming produces no
     * output.
     */
    private boolean isWeb;
    private String bcName;
    /**
     * The JSON item list received in the "text" extra, rendered into the editor by
     * onEditorFragmentInitialized.
     */
    private String text;

    /**
     * Filled by initImageContent in document order; its array form is the fromUrls list sent for
     * upload.
     */
    private List<String> imageUrls=new ArrayList<String>();
    /**
     * Holds the same "data" objects that are nested inside the root JSON, so changing a URL here
     * also changes the JSON that gets committed.
     */
    private List<JSONObject> ImgjsonObjectList=new ArrayList<JSONObject>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rich_editor);
        isWeb = getIntent().getBooleanExtra("isWeb",false);
        if(getIntent().hasExtra("bcName"))
            bcName = getIntent().getStringExtra("bcName");
        mFailedUploads = new HashMap<String, String>();

        initHeaderBar();

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof EditorFragmentAbstract) {
            mEditorFragment = (EditorFragmentAbstract) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // If the image settings dialog is showing, back closes only that dialog and the activity
        // stays open.
        Fragment mediaSettings = getFragmentManager().findFragmentByTag("image-settings");

        if (mediaSettings != null && mediaSettings.isVisible()) {
            ((ImageSettingsDialogFragment) mediaSettings).dismissFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化HeaderBar
     */
    private void initHeaderBar(){
        // headerBar is inherited from IHooActivity; the right button confirms the edit.
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,"编辑","",R.drawable.bg_btn_blue,null,false);
        headerBar.btnHeaderRight1.setText("确定");
        headerBar.btnHeaderRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If getContent throws IllegalEditorStateException, the exception is only
                    // printed and nothing is saved or committed.
                    CharSequence content = mEditorFragment.getContent();
                    Log.e("content:"+content);
                    initContentToJson(content.toString());
                } catch (EditorFragment.IllegalEditorStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** * 将json串转换成html */

    private String initJsonToContent(String str){
         // Null or empty input gives an empty editor.
         if(StringUtils.stringIsEmpty(str)){
             return "";
         }
        StringBuffer buffer = new StringBuffer();
        try {
            // Only input that starts with '{' is parsed as JSON. Anything else, for example "plain
            // words", is shown unchanged as HTML.
            if(str.indexOf("{")==0){
                JSONObject jsonObject=null;
                jsonObject = new JSONObject(str);
                // "items" is read back through its string form and rebuilt as a JSONArray; a
                // missing key throws and leaves the buffer as built so far.
                JSONArray items = new JSONArray(jsonObject.get("items").toString());
                if(items!=null&&items.length()>0){
                    for(int i=0;i<items.length();i++){
                        JSONObject item = items.getJSONObject(i);
                        // "html" data is appended verbatim, and items of any other type are
                        // skipped.
                        if(item.get("type").equals("html"))
                            buffer.append(item.get("data"));
                        else if(item.get("type").equals("img")){
                            JSONObject dataJson = new JSONObject(item.getString("data"));
                            // The anchor and the image share one id, taken from the clock plus the
                            // index. At a time of 1000 and i = 2 this gives "1002".
                            String _id = String.valueOf(System.currentTimeMillis()+i);
                            String url="";
                            // A URL with no "https" anywhere in it is treated as relative and
                            // prefixed with a fixed base URL; otherwise it is used as given.
                            if(dataJson.get("url").toString().indexOf("https")==-1){
                                url ="https://alimg.olao.net/"+dataJson.get("url");
                            }else{
                                url =dataJson.get("url").toString();
                            }

                            // initContentToJson depends on this layout: href is directly followed
                            // by "\">", and width and height are the last two attributes, ending
                            // in "\"></a>".
                            buffer.append("<a id=\""+_id+"\" href=\""+url+"\">" +
                                    "<img id=\""+_id+"\" " +
                                    "src=\""+url+"\" " +
                                    "alt=\"\" " +
                                    "class=\"wp-image-123 alignnone size-full\" " +
                                    "border=\"0\" " +
                                    "display=\"block\" " +
                                    "contenteditable=\"false\" " +
                                    "width=\""+dataJson.get("w")+"\" " +
                                    "height=\""+dataJson.get("h")+"\"></a>");
                        }
                    }
                }
            }else{   //如果存在第一个字符不是{，就将全部转换成text
                buffer.append(str);
            }
        } catch (JSONException e) {
            // On a parse failure, whatever HTML was built before the bad item is still returned.
            e.printStackTrace();
        }

        return buffer.toString();
    }

    /**
     * 将用户编辑的html串转换成json
     * @param str*/

    private void initContentToJson(String str){
        // Empty content returns at once; nothing is committed and the activity stays open.
        if(StringUtils.stringIsEmpty(str)){
            return;
        }
        try {
            JSONArray items = new JSONArray();
            String targetStr="";
            // Content with no "<a" becomes a single html item.
            if(str.indexOf("<a")>-1){
                // Each pass either stores the text before the next anchor as an html item, or
                // consumes one anchor through its first "</a>". For example, "hi<a…><img…></a>bye"
                // yields html "hi", then img, then html "bye".
                while(str.length()>0&&str.indexOf("<a")>-1){ //2个以及多个图片
                    if(str.indexOf("<a")!=0){
                        targetStr = str.substring(0, str.indexOf("<a"));
                        items.put(initTxtContent(targetStr));
                        Log.e("txt:"+targetStr);
                        str = str.substring(str.indexOf("<a"), str.length());
                    }else{//重格式从开始至第一个</a>
                        String imgStr = str.substring(0, str.indexOf("</a>") + 4);
                        Log.e("imagecontent:" + imgStr);
                        // An anchor that holds no <img> is consumed without adding an item.
                        if(imgStr.indexOf("<img")>0){
                            // The URL runs from href=" to the first "\">", then HTML entities are
                            // unescaped, so "&amp;" becomes "&".
                            String url =StringEscapeUtils.unescapeHtml(imgStr.substring(imgStr.indexOf("href=\"")+6,imgStr.indexOf("\">")));
                            // A width or height that is not an integer throws
                            // NumberFormatException. The outer catch then abandons the whole save,
                            // with nothing committed, and tells the user.
                            int w =Integer.valueOf(imgStr.substring(imgStr.indexOf("width=\"")+7,imgStr.indexOf("\" height")));
                            int h =Integer.valueOf(imgStr.substring(imgStr.indexOf("height=\"")+8,imgStr.indexOf("\"></a>")));
                            Log.e("url:"+url+" w:"+w+" h:"+h);
                            JSONObject img =initImageContent(url,w,h);
                            items.put(img);
                        }
                        // When the anchor ends the content, the loop ends and no trailing text
                        // item is added.
                        if(str.indexOf("</a>") + 4==str.length()){
                            str="";
                            break;
                        }
                        str = str.substring(str.indexOf("</a>") + 4, str.length());

                    }
                }
                // Text after the last anchor becomes the final html item.
                if(StringUtils.stringIsNotEmpty(str)&&str.length()>0){
                    items.put(initTxtContent(str));
                    Log.e("txt:"+str);
                }
            }else{
                items.put(initTxtContent(str));
            }
            JSONObject root = new JSONObject();
            root.put("items",items);
            // If any image was collected, the commit waits for the upload callback; otherwise it
            // happens here.
            if(imageUrls!=null&&imageUrls.size()>0){
                updateTempImages(imageUrls.toArray(new String[imageUrls.size()]), root);
            }else{
                Log.e("items:"+items.toString());
                commit(root.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while converting, including a failed number parse, ends here
            // with a "save failed" toast.
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**文字转json对象*/
    private JSONObject initTxtContent( String target){
        JSONObject txtJson = new JSONObject();
        try {
            txtJson.put("type","html");
            txtJson.put("data",target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return txtJson;
    }

    /***
     * 转换图片
     *处理图片 将编辑后的html为图片部分转换json对象
     url w h
     */
    private JSONObject initImageContent(String url,int w,int h){
        // Besides building the item, this records the URL in imageUrls and the data object in
        // ImgjsonObjectList for the upload step.
        if(imageUrls==null)
            imageUrls=new ArrayList<String>();
        if(url.indexOf("file:///")>-1)
            url= url.replace("file:///", "/");

        imageUrls.add(url);
        JSONObject imgJson = new JSONObject();
        try {
            imgJson.put("type", "img");
            JSONObject dataJson = new JSONObject();
            dataJson.put("p",2);
            dataJson.put("w",w);
            dataJson.put("h",h);
            dataJson.put("url",url);
            imgJson.put("data",dataJson);
            Log.e("data:"+dataJson.toString());
            ImgjsonObjectList.add(dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgJson;
    }

    /**
     * 批量更新oss上临时文件存储路径
     * @param fromUrls 保存到临时区的地址
     * @param jsonObject*/
    private void updateTempImages(final String[] fromUrls, final JSONObject jsonObject) {

        // The upload starts at index 0 with an empty result list; onSuccess pairs imageUrl.get(j)
        // with fromUrls[j].
        ImageManager.updateTempImagesToOSS(fromUrls, 0, new ArrayList<String>(),this,new ImageManager.uploadTempImageInterface() {
            @Override
            public void onSuccess(List<String> imageUrl, String[] fromUrls) {
               hideLoading();
               // With no recorded image objects the callback hides loading and returns without
               // committing.
               if(ImgjsonObjectList==null||ImgjsonObjectList.size()==0){
                   return;
               }
                for(int i=0;i<ImgjsonObjectList.size();i++) {  //针对图片的json对象数组
                    JSONObject json = ImgjsonObjectList.get(i);
                    try {
                        for (int j = 0; j < fromUrls.length; j++) {
                            String reject = fromUrls[j];
                            // Matches each image object to its source path and swaps in the
                            // uploaded URL.
                            if (json.get("url").equals(reject)) {
                                String _url = imageUrl.get(j);
                                if(_url.indexOf("tmp")>1){
                                    _url = _url.substring(_url.indexOf("tmp"),_url.length());
                                }
                                json.put("url", _url);
                                Log.e("url:"+_url);
                            }
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                Log.e("json:"+jsonObject.toString());
               // jsonObject already holds the updated URLs, because the objects changed above are
               // the ones nested inside it.
               commit(jsonObject.toString());
                }

        });
    }


    /**
     * 保存当前数据
     */
    private void commit(String val){
        // When isWeb is false, nothing is sent and the activity does not finish.
        if(isWeb){
            Intent intent = new Intent();
            // Uses the caller's action from "bcName" or a default one, and restricts delivery to
            // this app's own package.
            intent.setAction(StringUtils.stringIsNotEmpty(bcName)? bcName:"quan.bc.rich_text_editor");
            intent.setPackage(getPackageName());
            intent.putExtra("webNotificationData", val);
            this.sendBroadcast(intent);//将返回值传入web
            finish();
        }
    }

    /**
     * 图片菜单
     * @param pic  将预览图传进来，传null，就不显示预览,否则显示
     */
    public void showImageMenu(final String pic){
        IDialogItem[] diMenu = null;
        IDialogItem fromCamera = new IDialogItem() {
            @Override
            public String getTitle() {
                return getString(R.string.common_menu_from_camera);
            }
            @Override
            public void getTitleSize() {

            }
            @Override
            public void onClick(DialogInterface dialog) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes into ImageUtils.getTempImageFile().
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getTempImageFile()));
                startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE);
            }
        };

        IDialogItem fromAlbum = new IDialogItem() {
            @Override
            public String getTitle() {
                return getString(R.string.common_menu_from_image);
            }
            @Override
            public void getTitleSize() {

            }
            @Override
            public void onClick(DialogInterface dialog) {
                Intent intent = new Intent(RichEditorActivity.this,GalleryAlbumListActivity.class);
                intent.putExtra("maxCanSelect", StringUtils.stringIsNotEmpty(mediaId)?1:10);//如果存在mediaId只能选择一张图
                if(selectedPicList==null)
                    selectedPicList = new ArrayList<String>();
                // The picker is given an empty list, so nothing starts out preselected.
                selectedPicList.clear();
                intent.putStringArrayListExtra("android.intent.extra.STREAM", selectedPicList);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_GET);
            }
        };
        IDialogItem showImage = null;
        if(StringUtils.stringIsNotEmpty(pic)){
            showImage = new IDialogItem() {
                @Override
                public String getTitle() {
                    return getString(R.string.common_menu_show_image);
                }
                @Override
                public void getTitleSize() {

                }
                @Override
                public void onClick(DialogInterface dialog) {
                    IHooActivity.showImgViewerDialog(RichEditorActivity.this, pic);
                }

            };
        }
        // Without a preview path the menu offers only camera and album.
        if(showImage==null)

            diMenu = new IDialogItem[]{fromCamera,fromAlbum};
        else
            diMenu = new IDialogItem[]{fromCamera,fromAlbum,showImage};


        DialogUtils.showDialogPopupWindow(RichEditorActivity.this, null, diMenu, null, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO_GET && resultCode == RESULT_OK) {// 从相册获取
            // The album's selection replaces selectedPicList and is inserted right away.
            selectedPicList = data.getStringArrayListExtra("android.intent.extra.STREAM");
            addPicList();
        } else if (requestCode == REQUEST_CODE_PHOTO_TAKE && resultCode == RESULT_OK) {// 从相机获取
            // A camera shot is not inserted directly; it goes through UnitPhotoEditActivity first,
            // and the edited file is read from getTempImageFile(1) when that returns.
            String savePath = ImageUtils.getTempImageFile(1).getPath();
            // 先清理缓存，保证最新图片被显示
            AsyncImageLoader.removeCache("file://" + savePath + "||w:" + String.valueOf(ViewUtils.dip2px(60.33f)) + "h:" + String.valueOf(ViewUtils.dip2px(60.33f)));
            showPhotoEdit(savePath, true, savePath);
        }else if(requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == RESULT_OK){//编辑页面返回
           // The edit result is always taken from getTempImageFile(1) and inserted as a single
           // image.
           String path = ImageUtils.getTempImageFile(1).getPath();
            if(selectedPicList==null)
                selectedPicList=new ArrayList<String>();
            selectedPicList.clear();
            selectedPicList.add(path);
            addPicList();
        }
    }

    /**
     * 显示图片编辑界面
     * @param picPath
     * @param isPhoto
     * @param newPath
     */
    private void showPhotoEdit(String picPath, boolean isPhoto, String newPath) {
        Intent intent = new Intent(RichEditorActivity.this, UnitPhotoEditActivity.class);
        intent.putExtra("picPath", picPath);
        intent.putExtra("isPhoto", isPhoto);
        intent.putExtra("savePath", newPath);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_EDIT);

    }


    /**
     * Without mediaId, each path is appended under a clock-plus-index id and finishAppendMediaFile
     * is called once after the loop. With mediaId, only the first path replaces that media.
     */
    private void addPicList(){
        MediaFile mf = null;
        if(selectedPicList!=null&&selectedPicList.size()>0){
            if(StringUtils.stringIsEmpty(mediaId)){
                for(int i=0;i<selectedPicList.size();i++){
                    String url = selectedPicList.get(i);
                    Log.e("url:"+url);
                    mf = new MediaFile();
                    String _id =String.valueOf(System.currentTimeMillis()+i);

                    mf.setMediaId(_id);
                    mEditorFragment.appendMediaFile(mf, url, null);
                    if (mEditorFragment instanceof EditorMediaUploadListener) {
                        simulateFileUpload(_id, url);
                    }
                }
                mEditorFragment.finishAppendMediaFile();
            }else{
                mf=new MediaFile();
                mf.setMediaId(mediaId);
                mEditorFragment.changeMediaFile(mf, selectedPicList.get(0), mediaId);
                // Cleared so that the next pick appends again.
                mediaId=null;
            }
        }
    }


    @Override
    public void onMediaUploadCancelClicked(String localMediaId, boolean isVideoPress) {

    }

    @Override
    public void onAddMediaClicked() {

    }

    @Override
    public void saveMediaFile(MediaFile mediaFile) {

    }

    @Override
    public void onMediaRetryClicked(String mediaId) {
        // Retries only ids that are present in mFailedUploads; other ids are ignored.
        if (mFailedUploads.containsKey(mediaId)) {
            String path = mFailedUploads.get(mediaId);
            simulateFileUpload(mediaId, path);
        }
    }

    @Override
    public void onVideoPressInfoRequested(String videoId) {

    }

    @Override
    public String onAuthHeaderRequested(String url) {
        // Returns an empty header value for every URL.
        return "";
    }

    @Override
    public void onMediaDropped(ArrayList<Uri> mediaUris) {

    }

    @Override
    public void onRequestDragAndDropPermissions(DragEvent dragEvent) {

    }

    @Override
    public void onSettingsClicked() {

    }

    @Override
    public void onFeaturedImageChanged(long mediaId) {

    }

    /**
     * Runs once the editor is ready and fills it from the "text" extra.
     */
    @Override
    public void onEditorFragmentInitialized() {
        // 初始化Editor
        mEditorFragment.setFeaturedImageSupported(true);
        mEditorFragment.setBlogSettingMaxImageWidth("600");//参数宽度
        // 在此启用调试模式
        mEditorFragment.setDebugModeEnabled(true);

        // 初始化编辑内容
        boolean isNewPost = getIntent().getBooleanExtra(DRAFT_PARAM, true);
        if(getIntent().hasExtra("text"))
            text= getIntent().getStringExtra("text");
        String str =  initJsonToContent(text);
        mEditorFragment.setContent(!StringUtils.stringIsNotEmpty(str) ? "":str);

        // 标题和内容提示
        mEditorFragment.setTitlePlaceholder(getString(R.string.example_post_title_placeholder));
        mEditorFragment.setContentPlaceholder("商品描述");

        // 是否需要从草稿转向确认
        mEditorFragment.setLocalDraft(isNewPost);
        showKeyboard(mEditorFragment.getView());
    }

    @Override
    public void onTrackableEvent(EditorFragmentAbstract.TrackableEvent event) {
        Log.d("Trackable event: " + event);
    }

    /**
     * Clears localMediaId from mFailedUploads, so a later retry for that id does nothing.
     */
    private void simulateFileUpload(String localMediaId, String path) {
        try {
            MediaFile mediaFile = new MediaFile();
            mediaFile.setMediaId(MEDIA_REMOTE_ID_SAMPLE);
            mediaFile.setFileURL(path);
            if (mFailedUploads.containsKey(localMediaId)) {
                mFailedUploads.remove(localMediaId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChangeMedia(String localMediaId) {
        this.mediaId=localMediaId;
        showImageMenu(null);
    }

}
