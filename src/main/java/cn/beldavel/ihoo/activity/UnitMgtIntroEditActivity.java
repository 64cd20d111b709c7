/*
 * Edits the text and optional picture of one intro entry for the current clerk's unit. It creates
 * a new entry when contentId is 0, and otherwise loads an existing entry and modifies it. initView
 * wires the views, restores a local draft or fetches the entry, and records which linked weibo
 * passports exist. A picture goes from the camera or gallery to UnitPhotoEditActivity and then to
 * uploadTempImage, whose response becomes imageUrl; publishing sends that URL with the title and
 * content. After a successful publish the draft is cleared, a share text is posted to each enabled
 * weibo site and the activity finishes.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.AsyncHttpResponseHandler;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.thread.QnSimpleTaskHandler;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihold.service.PartnerService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqIntroContent;
import cn.beldavel.ihquan.service.MqIntroService;

import java.io.File;
import java.util.List;

/**
 * <p>
 * 单位创建活动文字编辑选项程序
 */

public class UnitMgtIntroEditActivity extends  IHooActivity implements View.OnClickListener{
	private EditText etvTitle;
	private TextView tvTlCount;
	private EditText etvContent;
	private TextView tvCoCount;
	private Button btnPublish;
	private ImageView ivPic;
	private Button btnSyn;
	/**
	 * Bitmap decoded from the temp file in uploadTempImage; it is shown once the upload succeeds
	 * and recycled when the upload fails.
	 */
	private Bitmap photo;
	private MqIntroContent mqIntroContent;
	/**
	 * 0 means a new entry; this value picks the titles, the button text, the draft behaviour and
	 * whether a content id is sent on publish.
	 */
	private long contentId;
	/**
	 * Column the entry belongs to; 0 is sent to the service as null.
	 */
	private long itemId;
	/**
	 * Column name from the intent, formatted into the hints, titles, toasts and share text.
	 */
	private String title;
	private String filePath;
	/**
	 * URL of the attached picture, taken from the loaded entry or from the upload response; null
	 * or empty means no picture, which also makes the picture dialog offer only two options.
	 */
	private String imageUrl;
	/**
	 * One temp file shared by the camera output, the photo editor result and the upload decoding,
	 * so each new capture overwrites the previous one.
	 */
	private final File file = ImageUtils.getTempImageFile();
	
	private MaxLengthTextWatcher tvTlCountSN;
	private MaxLengthTextWatcher tvCoCountSN;
	
	private final int DIALOG_TYPE_NEW = 1;  	
	private final int DIALOG_TYPE_EDIT = 2; 
	
	/**
	 * Set when the user has a passport with site id 2 (isSendTencent likewise for site id 3); the
	 * sync screen may replace both, and they decide where a published entry is shared.
	 */
	private Boolean isSendSina = false;
	private Boolean isSendTencent = false;
	
	/**
	 * True only for new entries, and cleared after a successful publish so onPause does not write
	 * the published text back as a draft.
	 */
	private boolean needSaveDraft = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_mgt_intro_edit);
        // Missing extras default to 0, which turns the screen into a new-entry screen.
        contentId = getIntent().getLongExtra("contentId", 0);
        itemId = getIntent().getLongExtra("itemId", 0);
        title = getIntent().getStringExtra("title");
        initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		etvTitle = (EditText) findViewById(R.id.etvTitle);
		tvTlCount = (TextView) findViewById(R.id.tvTlCount);
		etvContent = (EditText) findViewById(R.id.etvContent);
		tvCoCount = (TextView) findViewById(R.id.tvCoCount);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		btnSyn = (Button) findViewById(R.id.btnSyn);
		btnPublish.setOnClickListener(this);
        ivPic.setOnClickListener(this);
        btnSyn.setOnClickListener(this);
        // The title is limited to 30 characters and the content to 10000, and each watcher updates
        // its counter view.
        tvTlCountSN = new MaxLengthTextWatcher(30, tvTlCount, (byte) 3);
        etvTitle.addTextChangedListener(tvTlCountSN); 
    	tvCoCountSN = new MaxLengthTextWatcher(10000, tvCoCount, (byte) 3);
    	etvContent.addTextChangedListener(tvCoCountSN);    	
    	etvTitle.setHint(getResources().getString(R.string.unit_mgt_intro_title_hint,title));
    	etvContent.setHint(getResources().getString(R.string.unit_mgt_intro_content_hint));
       	headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD);
       	headerBar.setSubTitleText(MoUserService.getCurrentUser().mqClerk.unitName);
       	initHeaderBar();
        //新的项目
        if(contentId==0){ 
        	headerBar.setMainTitleText(getResources().getString(R.string.unit_mgt_intro_new_title,title));
        	btnPublish.setText(getResources().getString(R.string.btn_publish));
        	// New entries start from the draft saved by the last onPause.
        	etvTitle.setText(SettingService.getStringSetting(IHooSettingItem.DRAFT_INTRO_ITEM_TITLE));
        	etvContent.setText(SettingService.getStringSetting(IHooSettingItem.DRAFT_INTRO_ITEM_CONTENT));
        //已存在的项目
        }else{          
        	headerBar.setMainTitleText(getResources().getString(R.string.unit_mgt_intro_edit_title,title));
        	btnPublish.setText(getResources().getString(R.string.btn_modify));
        	// Existing entries never save drafts, so unpublished edits to loaded text are not kept
        	// after leaving the screen.
        	needSaveDraft = false;
        	showLoading(R.string.system_waiting);
			// 拉取文字内容详情进行显示
			MqIntroService.getIntroContentDetail(contentId,new QnServiceHandler<MqIntroContent>() {
				@Override
				public void onComplete(QnServiceResult<MqIntroContent> result) {
					hideLoading();				
					// An empty errCode means success; any other result is passed to the base
					// handler's onComplete.
					if(result.errCode.equals("")) {
						mqIntroContent = result.entity;
						etvTitle.append(mqIntroContent.title);
						etvContent.append(mqIntroContent.content);
						// A picture is loaded only when picInfo is non-empty; setting imageUrl
						// then makes the dialog offer view and delete, and a later publish keeps
						// the picture.
						if(mqIntroContent.picInfo!=null&&!mqIntroContent.picInfo.equals("")){
							imageUrl = mqIntroContent.picInfo;
							ImageManager.loadImage(imageUrl, ivPic, getWindowManager(), null, null);
						}
					} else {
						super.onComplete(result);
					}
				}
			});
        }
        // Passports with site id 2 or 3 switch on the matching share flag and others are ignored;
        // a null or empty list leaves both flags false.
        List<MoUserPassport> moUserPassportList = MoUserService.getCurrentUser()
				.moUserPassportList;
		if(moUserPassportList!=null&&moUserPassportList.size()>0){
			for(MoUserPassport moUserPassport:moUserPassportList){
				if(moUserPassport.siteId.equals(2l)){
					isSendSina = true;
				}else if(moUserPassport.siteId.equals(3l)){
					isSendTencent = true;
				}
			}
		}
	}
	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar(){
		// Uses the edit title unless contentId is 0, matching the main title chosen in initView.
		String dialogTitle = getResources().getString(R.string.unit_mgt_intro_edit_title, title);
    	if(contentId==0){
    		dialogTitle = getResources().getString(R.string.unit_mgt_intro_new_title, title);
    	}
    	headerBar.initHeaderBar(
    			CommonHeaderBar.SHOW_TYPE_CENTER,
    			dialogTitle,
    			MoUserService.getCurrentUser().mqClerk.unitName,
     			null,
    			null,
    			false);
	}
	@Override
    protected void onPause() {
        super.onPause();
        
        // Saves the current text on every pause, so a half-written new entry is restored the next
        // time the screen opens.
        if (needSaveDraft) {
            SettingService.setStringSetting(
                    IHooSettingItem.DRAFT_INTRO_ITEM_TITLE, etvTitle.getText().toString()
                );
            SettingService.setStringSetting(
            		IHooSettingItem.DRAFT_INTRO_ITEM_CONTENT, etvContent.getText().toString()
            	);
        }
    }
	@Override
	public void onClick(View v) {
		if(v==btnPublish){
			// Both title and content are required; if either is empty a toast is shown and no
			// service call is made.
			if(!StringUtils.stringIsNotEmpty(etvTitle.getText().toString())){
				ViewUtils.showToast(getResources().getString(R.string.unit_mgt_intro_title_toast,title)
				);
				return;
			}
			if(!StringUtils.stringIsNotEmpty(etvContent.getText().toString())){
				ViewUtils.showToast(getResources().getString(R.string.unit_mgt_intro_content_toast,title));
				return;
			}
			showLoading(R.string.system_waiting);
			// Sends null instead of 0 for either id, so a new entry goes out with a null content
			// id.
			MqIntroService.updateIntroContent(
					itemId == 0 ? null : itemId,
					contentId != 0 ? contentId : null,
					etvTitle.getText().toString(),
					etvContent.getText().toString(),
					imageUrl, new QnServiceHandler<MqIntroContent>() {

						@Override
						public void onComplete(QnServiceResult<MqIntroContent> result) {
							hideLoading();
							if (result.errCode.equals("")) {
								// Clearing both drafts and the flag here means the onPause
								// triggered by finish() below does not save the published text
								// again.
								if (needSaveDraft) {
									needSaveDraft = false;
									SettingService.setStringSetting(
											IHooSettingItem.DRAFT_INTRO_ITEM_TITLE, ""
										);
									SettingService.setStringSetting(
											IHooSettingItem.DRAFT_INTRO_ITEM_CONTENT, ""
										);
								}
								// For unit "A", column "News" and title "Hi" this gives "A发布News:
								// Hi", which getTextForWeiboLength then combines with the tracking
								// link.
								String quanContent = new StringBuffer()
										.append(MoUserService.getCurrentClerk().unitName)
										.append("发布").append(title).append(": ")
										.append(etvTitle.getText().toString()).toString();
								String quanUrl = IHooManager.getQuanUrlByCurrentUser(null,
										MoUserService.PROMO_TRACK_SOURCE_WEIBO,
										"intro_share", "ic",
										result.entity != null ? result.entity.getId(): null);
								String shareText = ShareUtils.getTextForWeiboLength(quanContent, quanUrl);
								// Posts to a site only when its flag is set and a passport for
								// that site id is still in the user's list.
								if(isSendSina){
									MoUserPassport sinaPassport = findPassPort(2L);
									if(sinaPassport!=null) sendWeiboStatus(sinaPassport, shareText, imageUrl, photo);
								}
								if(isSendTencent){
									MoUserPassport tencentPassport = findPassPort(3L);
									if(tencentPassport!=null) sendWeiboStatus(tencentPassport, shareText, imageUrl, photo);
								}
								ViewUtils.showToast("处理成功");
								// Shares run asynchronously, so the activity may finish before
								// their success toasts appear.
								finish();
							}else{
								super.onComplete(result);
							}
						}
					});
		}else if(v==ivPic){
			// With a picture present, the dialog gets four options (type 2); otherwise it gets
			// only camera and gallery (type 1).
			if(imageUrl!=null&&!imageUrl.equals("")){
				showCameraDialog(2);
			}else{
				showCameraDialog(1);
			}
		}else if(v==btnSyn){
			//跳转到一个分享到微博的界面
			Intent intent = new Intent(UnitMgtIntroEditActivity.this, ClerkStatusSyncActivity.class);
			intent.putExtra("isSendSina", isSendSina);
			intent.putExtra("isSendTencent", isSendTencent);
			// The sync screen gets the current flags, and its REQUEST_CODE_SYN result replaces
			// them in onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_SYN);
		}
	}
	/**
	 * Returns the first passport whose siteId equals sitId using Long.equals, or null when none
	 * matches.
	 */
	private MoUserPassport findPassPort(Long sitId){
		List<MoUserPassport> moUserPassportList = MoUserService.getCurrentUser()
				.moUserPassportList;
		for(MoUserPassport moUserPassport:moUserPassportList){
			if(moUserPassport.siteId.equals(sitId)){
				return moUserPassport;
			}
		}
		return null;
	}
	/**
	 * 发送微博消息
	 * 
	 * @param moUserPassport
	 * @param content
	 * @param imgUrl
	 * @param bitmap
	 */
	private void sendWeiboStatus(final MoUserPassport moUserPassport,String content,String imgUrl,Bitmap bitmap) {
		// Passes null in the fourth position; a success toast names the site by site id, and
		// nothing is shown here for a failed post.
		PartnerService.sendWeiboStatus(moUserPassport, content, imgUrl, null,
				new QnSimpleTaskHandler() {
					@Override
					public void onSuccess(Object entity) {
						if(moUserPassport.siteId.equals(2l)){
							ViewUtils.showToast("已成功分享到新浪微博！");
						}else if(moUserPassport.siteId.equals(3l)){
							ViewUtils.showToast("已成功分享到腾讯微博！");
						}
					}
				});
	}
	/**
	 * 显示图片选择对话框
	 * 
	 * @param type
	 */
	private void showCameraDialog(int type) {
		// Type 1 lists camera and gallery, and any other type adds view and delete; "which"
		// follows the array order, so options 2 and 3 exist only in the four-item list.
		String[] strings = null;
		if(type==1){
			strings = new String[] {
					getResources().getString(R.string.btn_camera),
					getResources().getString(R.string.btn_image) };
		}else{
			strings = new String[] {
					getResources().getString(R.string.btn_camera),
					getResources().getString(R.string.btn_image),
					getResources().getString(R.string.common_menu_show_image),
					getResources().getString(R.string.btn_delete) };
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("选择")
				.setItems(strings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int which) {
						if(which==0){
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// The camera writes to the temp file, so its result is read from the
							// file path rather than from the returned intent.
							intent.putExtra("output",
									Uri.fromFile(file));
							startActivityForResult(intent,
									REQUEST_CODE_PHOTO_TAKE);
						}else if(which==1){
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							startActivityForResult(intent,
									REQUEST_CODE_PHOTO_GET);
						}else if (which == 2) {
							showImgViewerDialog(UnitMgtIntroEditActivity.this, imageUrl);
						}else if(which==3){
							// Deleting only restores the placeholder and clears imageUrl, so the
							// next publish sends no picture.
							ivPic.setImageResource(R.drawable.ic_photo_220);
							imageUrl = null;
						}
					}
				}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A camera result may carry no intent because the image went to the file; every other
			// request needs data, so it returns early when data is null.
			if (requestCode != REQUEST_CODE_PHOTO_TAKE && data == null) {
				return;
			}
			if (requestCode == REQUEST_CODE_PHOTO_TAKE
					|| requestCode == REQUEST_CODE_PHOTO_GET) {
				if (requestCode == REQUEST_CODE_PHOTO_TAKE) {
					// Camera shots go to the editor with isPhoto true; gallery picks are first
					// resolved to a file path and sent with false.
					showPhotoEdit(file.getPath(), true);
				} else {
					filePath = SystemUtils.getFilePath(this, data.getData());
					showPhotoEdit(filePath, false);
				}
			} else if (requestCode == REQUEST_CODE_PHOTO_EDIT) {
				// The edited image is read back from the shared temp file and uploaded, with
				// deletion allowed on failure.
				Uri uri = Uri.fromFile(file);
				filePath = file.getPath();
				uploadTempImage(uri, true);
			} else if (requestCode == REQUEST_CODE_SYN) {
				// data is non-null here because the earlier check returns for a null intent on
				// every request other than the camera.
				isSendSina = data.getBooleanExtra("isSendSina", false);
				isSendTencent = data.getBooleanExtra("isSendTencent", false);				
			}
		}
	}
	/**
	 * 显示拍照修改界面
	 * 
	 * @param picPath
	 * @param isPhoto
	 */
	private void showPhotoEdit(String picPath, boolean isPhoto) {
		Intent editIntent = new Intent(this, UnitPhotoEditActivity.class);
		editIntent.putExtra("picPath", picPath);
		editIntent.putExtra("isPhoto", isPhoto);
		startActivityForResult(editIntent, REQUEST_CODE_PHOTO_EDIT);
	}
	/**
	 * 上传临时图片文件
	 * 
	 * @param uri
	 * @param isDeleteFile
	 */
	public void uploadTempImage(Uri uri,boolean isDeleteFile) {
		final Uri imgUri = uri;
		getContentResolver();
		try {
			// The bitmap always comes from the temp file; the uri is used only on failure, to
			// decide whether to delete that file.
			photo = BitmapFactory.decodeFile(file.getPath());
			showLoading(R.string.system_loading);
			MoStatusService.uploadTempImageFile(photo,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							Log.i("upload status pic success.");
							hideLoading();
							// The response body is stored as the picture URL that a later publish
							// sends.
							imageUrl = response;
							ivPic.setImageBitmap(photo);
						}
						@Override
						public void onFailure(Throwable e) {
							Log.i("upload status pic failure.");
							// On failure the bitmap is recycled, and the temp file is removed when
							// the uri points at it and isDeleteFile is true.
							if (!photo.isRecycled())
								photo.recycle();
							hideLoading();
							ViewUtils.showToast("网络异常，请稍候重试。");
							if (imgUri.getPath().equals(file.getPath())) {
								deleteFile();
							}
						}
						public void deleteFile(){
							if(isDeleteFile){
								if (file != null && file.exists()) {
									file.delete();
								}
							}
						}
					});
		} catch (Exception e) {
			// Any exception from decoding or from starting the upload is only logged.
			Log.i("error", e.getMessage());
		}
	}
	public void deleteFile() {
		if (file != null && file.exists())
			file.delete();
	}
}
