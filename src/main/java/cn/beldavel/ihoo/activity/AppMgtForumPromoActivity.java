/*
 * Admin screen for sharing a forum promotion. The user enters a forum id, a title, up to 10000
 * characters of text and an optional picture, and ShareUtils shares them with a tracked promotion
 * link. The picture goes from camera or gallery to UnitPhotoEditActivity and is then uploaded;
 * onActivityResult links these steps, and one temp file holds both the camera shot and the edited
 * image. A successful upload stores the server response in imageUrl. That value decides which
 * picture-dialog options appear and whether a share with empty text is allowed. The header's right
 * button switches to the topic promotion screen.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.http.AsyncHttpResponseHandler;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.io.File;

public class AppMgtForumPromoActivity extends IHooActivity implements View.OnClickListener{
	private static final int MAXLENGTH = 10000;
	private EditText etInput;
	private TextView tvCount;
	private MaxLengthTextWatcher maxLengthWatcher;
	private Button btnShare;
	private Long topicId;
	private Long topicReplyId;
	private EditText etForumId;
	private EditText etTitle;
	private ImageView ivPic;
	/**
	 * Server address of the uploaded picture; null or empty means there is no picture.
	 */
	private String imageUrl;
	private String filePath;
	/**
	 * One temp file reused for the camera output and as the edited image read back in
	 * onActivityResult; uploadTempImage deletes it after each attempt.
	 */
	private final File file = ImageUtils.getTempImageFile();
	private final int DIALOG_TYPE_NEW = 1;
	private final int DIALOG_TYPE_EDIT = 2;
	public String forumName="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_mgt_forum_promo);

		Intent it = getIntent();
		if (it != null) {
			if (it.hasExtra("topicId")) topicId = it.getLongExtra("topicId", 0L);
			if (it.hasExtra("topicReplyId")) topicReplyId = it.getLongExtra("topicReplyId", 0L);
			if(it.hasExtra("forumName")) forumName = it.getStringExtra("forumName");
		}		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	private void initView(){
		etInput = (EditText) findViewById(R.id.etInput);
		tvCount = (TextView) findViewById(R.id.tvCount);
		btnShare = (Button) findViewById(R.id.btnShare);
		etForumId = (EditText)findViewById(R.id.etForumId);
		etTitle = (EditText)findViewById(R.id.etTitle);
		ivPic = (ImageView)findViewById(R.id.ivPic);

		//底部启云灯滚动条
	    int stringId[][] = new int[][]{{R.string.unit_topic_reply_text_1_1, R.string.unit_topic_reply_text_1_2}};
	    bottomCloudBar.setStringId(stringId);
	    bottomCloudBar.initView();
		
	    // Caps the text at MAXLENGTH characters and updates tvCount.
	    maxLengthWatcher = new MaxLengthTextWatcher(MAXLENGTH, tvCount, (byte) 3);
		etInput.addTextChangedListener(maxLengthWatcher);
		
		btnShare.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		headerBar.btnHeaderRight1.setText("主题推广");
		headerBar.btnHeaderRight1.setOnClickListener(this);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "论坛推广", null, R.drawable.btn_blue_60, null, false);
	}
	

	/**
	 * 选择图片照相机
	 * 1 未设置过图片   2 设置过图片
	 *
	 */
	private void showCameraDialog(int camerType){
		String []texts;
		// DIALOG_TYPE_NEW offers camera and gallery. Any other value adds view and delete, so item
		// indices 0 to 3 mean the same thing in both lists.
		if (camerType == DIALOG_TYPE_NEW) {
			texts = new String[]{getResources().getString(R.string.btn_camera),getResources().getString(R.string.btn_image)};
		}else {
			texts = new String[]{
					getResources().getString(R.string.btn_camera),
					getResources().getString(R.string.btn_image),
					getResources().getString(R.string.common_menu_show_image),
					getResources().getString(R.string.btn_delete)
				};
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("选择")
		.setItems(texts, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){//照相机
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes into the temp file rather than returning the image in the
					// result Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE);
				}else if (which == 1) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");    
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent, REQUEST_CODE_PHOTO_GET);
				}else if (which == 2) {
					showImgViewerDialog(AppMgtForumPromoActivity.this, imageUrl);
				}else if (which == 3) {
					//删除图片
					ivPic.setImageResource(R.drawable.ic_photo_220);
					// Clearing imageUrl returns to the no-picture state for the next tap and for
					// the share check.
					imageUrl = null;
				}
			}
			
		})
		.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 12 照相机, 11 图库, 14 图片编辑
		if (requestCode == REQUEST_CODE_PHOTO_TAKE || data != null) {
			if (((requestCode == REQUEST_CODE_PHOTO_TAKE)
					|| (requestCode == REQUEST_CODE_PHOTO_GET))
					&& resultCode == RESULT_OK) {

				if(requestCode == REQUEST_CODE_PHOTO_TAKE){//照相机
        			showPhotoEdit(file.getPath(), true);
				} else {
					// A gallery pick is resolved to a file path and sent to the editor with
					// isPhoto=false.
					filePath = SystemUtils.getFilePath(this, data.getData());
					showPhotoEdit(filePath, false);
				}
			} else if (requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == RESULT_OK
					&& data != null) {// 编辑图片后结果
				// The edited image is read from the temp file and uploaded with isDeleteFile=true.
				Uri resultUri = Uri.fromFile(file);
				filePath = file.getPath();
				uploadTempImage(resultUri, true);
			}
		}
	}
	
	private void showPhotoEdit(String picPath, boolean isPhoto) {
		Intent it = new Intent(this, UnitPhotoEditActivity.class);
		it.putExtra("picPath", picPath);
		it.putExtra("isPhoto", isPhoto);
		startActivityForResult(it, REQUEST_CODE_PHOTO_EDIT);
	}
	
	
	/**
	 * 上传经过编辑的图片至服务器
	 */
	public void uploadTempImage(final Uri uri, final boolean isDeleteFile) {
		try {
			showLoading(R.string.system_loading);
			final String path = uri.getPath();
			
			MoStatusService.uploadTempImageFile(this, uri, new AsyncHttpResponseHandler() {
 				
 				@Override
 				public void onSuccess(String response) {
 					Log.i("upload status pic success.");
 					hideLoading();
 					// The response body is used as the image URL just as returned.
 					imageUrl = response;

					ivPic.setImageURI(uri);
 					deleteFile();
 				}
 				
 				@Override
 				public void onFailure(Throwable error) {
 					Log.i("upload status pic failure.");
 					hideLoading();
 					ViewUtils.showToast("网络异常，请稍候重试。");
 					deleteFile();
 				}

				// Called on both success and failure, so with isDeleteFile set the local file is
				// removed after either outcome.
				public void deleteFile() {
					if (isDeleteFile) {
						File f = new File(path);
	 					if (f.exists()) {
	 						f.delete();
	 					}
					}
				}

 			});	

		} catch (Exception e) {
			// An exception thrown before the request starts is only logged.
			Log.i("error", e.getMessage());
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		if (v == btnShare) {
			// Sharing needs a numeric forum id and at least text or a picture. Example: "12a"
			// fails Long.valueOf and shows the format toast.
			if (StringUtils.stringIsEmpty(etForumId.getText().toString())) {
				ViewUtils.showToast("发现栏目Id不能为空!");
				return;
			}
			final Long forumId;
			try{
				forumId = Long.valueOf(etForumId.getText().toString());
			}catch(NumberFormatException e){
				ViewUtils.showToast("发现栏目Id格式不正确!");
				return;
			}
			
			if (StringUtils.stringIsEmpty(etInput.getText().toString()) && StringUtils.stringIsEmpty(imageUrl)) {
				ViewUtils.showToast("内容或图片不能都为空!");
				return;
			}

			// The link is built for the current user with the app promo source, "inner_promo",
			// "fm" and the forum id, and "&pc=hg1" is then appended. The title may be empty.
			ShareUtils.share(this,
					etTitle.getText().toString(),
					etInput.getText().toString(),
					IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "inner_promo", "fm", forumId) + "&pc=hg1",
					null,imageUrl);
		} else if(v == ivPic) {
			// An existing uploaded picture selects the longer dialog with view and delete.
			if(imageUrl!= null && !imageUrl.equals("") ) {
				showCameraDialog(DIALOG_TYPE_EDIT);
			}else {
				showCameraDialog(DIALOG_TYPE_NEW);
			}
		} else if (v == headerBar.btnHeaderRight1) {
			// Switches to topic promotion; finish keeps only one of the two promo screens on the
			// stack.
			startActivity(new Intent(this, AppMgtTopicPromoActivity.class));
			finish();
		}
	}

}
