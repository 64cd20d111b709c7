/*
 * Lets the user write a reply with text and up to ten photos, then hands both back to the calling
 * screen as a result intent rather than sending them. Typed text is stored as a draft setting on
 * each pause and restored on create, until a reply clears it. Photos come from the gallery picker,
 * which replaces the whole list, or from the camera, whose shot passes through the photo editor
 * and is then appended or swapped in. selectedList is shared by these paths and the grid adapter,
 * and refreshPicList must run after each change to keep the trailing "" add-slot and the panel
 * height in step.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.MultipleUploadPicListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqAlbum;

import java.io.File;
import java.util.ArrayList;

public class UnitTopicReplyActivity extends IHooActivity implements View.OnClickListener, MultipleUploadPicListAdapter.MultipleUploadPicListener {
	private static final int MAXLENGTH = 10000;
	/**
	 * Photo cap: refreshPicList adds the "" add-slot only while the list is below it, and the
	 * gallery picker receives it as its limit.
	 */
	private static final int maxCanSelect = 10;
	private EditText etInput;
	private TextView tvCount;
	private MaxLengthTextWatcher maxLengthWatcher;
	private Button btnLookAlbum,btnReply;
	private final File file = ImageUtils.getTempImageFile();
	private String imageUrl;
	private GridView gvPhotos;
	private RelativeLayout rlPhoto;
	private MultipleUploadPicListAdapter adapter;
	private MqAlbum album = null;
	private ImageView ivPic;
	public String forumName = "";
	private String filePath;
	private boolean needSaveDraft = true;
	private ArrayList<String> selectedList = null;
	private final int DIALOG_TYPE_NEW =1,DIALOG_TYPE_EDIT=2;
	private Long topicId,topicReplyId;
	/**
	 * Number of the temp file the camera writes to; it is read unchanged when the capture and edit
	 * results come back, so both point at the same file.
	 */
	private int tempSn = 1;
	/**
	 * Path of the photo the user chose to retake, or null for a new photo; the edit result uses it
	 * to choose between replacing and appending.
	 */
	private String replacePic = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// tempSn is kept across recreation so a camera result delivered to a new instance still
		// finds the file the capture wrote.
		if (savedInstanceState != null) {
			tempSn = savedInstanceState.getInt("tempSn", tempSn);
		}
		setContentView(R.layout.unit_topic_reply);
		Intent intent=getIntent();
		if(intent!=null){
			if(intent.hasExtra("data")){								
				album = (MqAlbum) intent.getSerializableExtra("data");				
			}
			if(intent.hasExtra("topicId")){
				topicId=intent.getLongExtra("topicId", 0);
			}
			if(intent.hasExtra("topicReplyId")){
				topicReplyId=intent.getLongExtra("topicReplyId", 0);
			}
			if(intent.hasExtra("forumName")){
				forumName=intent.getStringExtra("forumName");				
			}
		}
		initView();
		// The draft is set after initView, so the length watcher is already attached and counts
		// the restored text.
		etInput.setText(SettingService.getStringSetting(IHooSettingItem.DRAFT_TOPIC_REPLY));	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tempSn", tempSn);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// needSaveDraft is cleared on reply, so pausing while the screen finishes does not write
		// the sent text back as a draft.
		if (needSaveDraft){
			SettingService.setStringSetting(IHooSettingItem.DRAFT_TOPIC_REPLY, etInput.getText().toString());			
		}
	}

	private void initView() {
		etInput = (EditText) findViewById(R.id.etInput);
		tvCount = (TextView) findViewById(R.id.tvCount);
		btnLookAlbum=(Button)findViewById(R.id.btnLookAlbum);
		btnReply=(Button)findViewById(R.id.btnReply);
		rlPhoto = (RelativeLayout) findViewById(R.id.rlPhoto);
		ivPic=(ImageView)findViewById(R.id.ivPic);
		gvPhotos = (GridView) findViewById(R.id.gvPhotos);		
		
		int[][] ids = { { R.string.unit_topic_reply_text_1_1, R.string.unit_topic_reply_text_1_2} };
		bottomCloudBar.setStringId(ids);
		bottomCloudBar.initView();		
		maxLengthWatcher = new MaxLengthTextWatcher(MAXLENGTH, tvCount,(byte) 3);
		etInput.addTextChangedListener(maxLengthWatcher);

		btnReply.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		// The photo panel shows only when the caller passes showPic as true; otherwise the picture
		// controls stay hidden.
		if(getIntent().getBooleanExtra("showPic", false)){
			rlPhoto.setVisibility(View.VISIBLE);
		}else{
			rlPhoto.setVisibility(View.GONE);
		}
		// Without an album extra the button is hidden and gets no listener, so onClick never
		// reaches the album branch with a null album.
		if (album==null) {
			btnLookAlbum.setVisibility(View.GONE);
		} else {
			btnLookAlbum.setOnClickListener(this);
		}
		headerBar.setMainTitleText(R.string.btn_reply);
		if(StringUtils.stringIsEmpty(forumName)){
			headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLL);
		}else{
			headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD);
			headerBar.setSubTitleText(forumName);
		}
	}

	
	/**
	 * Rebuilds the photo grid from selectedList. The "" add-slot is removed first and re-added
	 * only when real paths remain and fewer than maxCanSelect are chosen, so it is not doubled and
	 * never sits alone in an empty list. With no paths the grid is hidden and the single ivPic
	 * button shows instead.
	 */
	private void refreshPicList(){
		   if(selectedList!=null && selectedList.size()!=0){  			
			   selectedList.remove("");
			
		    }

		    RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) rlPhoto.getLayoutParams();		
			if(selectedList!=null && selectedList.size()!=0){   
				gvPhotos.setVisibility(View.VISIBLE);
				ivPic.setVisibility(View.GONE);
				if(selectedList.size()<maxCanSelect){
					selectedList.add("");
				}
				adapter = new MultipleUploadPicListAdapter(this, selectedList,this,maxCanSelect);
				gvPhotos.setAdapter(adapter);
		    	// Up to six cells fit in the base 220dp, and each further row of three adds
		    	// 97.5dp. For 7 cells, ceil(7/3)=3 rows and (3-2)*97.5=97.5, giving 317.5dp; 10
		    	// cells make 4 rows, giving 415dp.
		    	if(selectedList.size()<=6){
					linearParams.height = ViewUtils.dip2px(220);
				}else{
					double lower =(Math.ceil(selectedList.size() / 3.0) -2) * 97.5;
					linearParams.height = ViewUtils.dip2px((float) (220 + lower));
				}   
			}else{
				gvPhotos.setVisibility(View.GONE);
				ivPic.setVisibility(View.VISIBLE);
				linearParams.height = ViewUtils.dip2px(220);      		    		
			}
		    rlPhoto.setLayoutParams(linearParams);  
		   
	   }
	
	 /** 接收回调信息 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The camera result may carry null data because the image is written to the
			// EXTRA_OUTPUT file; every other request without data is ignored.
			if (requestCode!=REQUEST_CODE_PHOTO_TAKE&&data == null)
				return;
			if (requestCode == REQUEST_CODE_PHOTO_GET
					&& resultCode == RESULT_OK) {
				// The current list is handed to the picker in onAddPicClick, and what it returns
				// replaces selectedList outright.
				selectedList = data
						.getStringArrayListExtra(Intent.EXTRA_STREAM);
				refreshPicList();
			} else if (requestCode == REQUEST_CODE_PHOTO_TAKE
					&& resultCode == RESULT_OK) {
				File newFile = ImageUtils.getTempImageFile(tempSn);
				// Drops the cached 100x100dp thumbnail keyed on this path, so the grid reloads the
				// file instead of showing an older cached image of the same path.
				AsyncImageLoader.removeCache(new StringBuffer("file://")
						.append(newFile.getPath()).append("||w:")
						.append(ViewUtils.dip2px(100)).append("h:")
						.append(ViewUtils.dip2px(100)).toString());
				// The editor reads and saves the same path, so the edit result below finds the
				// final image at getTempImageFile(tempSn).
				showPhotoEdit(newFile.getPath(), true, newFile.getPath());
				
			} else if (requestCode == REQUEST_CODE_PHOTO_EDIT
					&& resultCode == RESULT_OK) {
				File newFile = ImageUtils.getTempImageFile(tempSn);
				if (selectedList == null) {
					selectedList = new ArrayList<String>();
				}
				int index = -1;
				// replacePic is reset whether or not it is found; a path no longer in the list
				// falls through to appending.
				if (replacePic != null) {
					index = selectedList.indexOf(replacePic);
					replacePic = null;
				}
				if (index != -1) {
					selectedList.set(index, newFile.getPath());
				} else {
					selectedList.add(newFile.getPath());
				}
				refreshPicList();
			}
		}
		/**
		 * Opens the editor with the source path, the isBack flag passed as isPhoto, and the output
		 * path; its result returns through REQUEST_CODE_PHOTO_EDIT.
		 */
		private void showPhotoEdit(String filePath,boolean isBack,String saveFile){
			Intent intent = new Intent(this, UnitPhotoEditActivity.class);
			intent.putExtra("picPath", filePath);
			intent.putExtra("isPhoto", isBack);
			intent.putExtra("savePath", saveFile);		
			startActivityForResult(intent, REQUEST_CODE_PHOTO_EDIT);
		}

	@Override
	public void onClick(View v) {
		if (v == btnLookAlbum){
			// An album with no photos shows a toast instead of opening the viewer; otherwise the
			// viewer opens at the first photo with the phone button hidden.
			if(album.mqPhotoList == null || album.mqPhotoList.size()==0){
				ViewUtils.showToast("暂无菜单可看");
				return;
			}
			Intent intent = new Intent(this, UnitPhotoDetailActivity.class);
			Bundle bundle = new Bundle();
			ArrayList photoList = new ArrayList();
			photoList.addAll(album.mqPhotoList);
			bundle.putSerializable("data", photoList);
			intent.putExtras(bundle);
			intent.putExtra("position", 0);
			intent.putExtra("name", album.name);
			intent.putExtra("tel", album.tel);
			intent.putExtra("isShowPhoneButton", false);
			startActivity(intent);
		}else if(v==btnReply){
			
			// A reply needs text or at least one real photo. The list counts as empty when it is
			// null or holds only the "" add-slot: [""] has size 1 and contains "", so it matches,
			// while [a, ""] has size 2 and does not.
			if (StringUtils.stringIsEmpty(etInput.getText().toString()) 
					&& StringUtils.stringIsEmpty(imageUrl)
					&& (selectedList == null || selectedList.size() == (selectedList.contains("") ? 1 : 0))) {
				ViewUtils.showToast(R.string.dialog_edit_album_topic_no_content);
				return;
			}

			  // 清空草稿
			needSaveDraft=false;
			SettingService.setStringSetting(IHooSettingItem.DRAFT_TOPIC_REPLY, "");
				
			Intent intent = new Intent();
			intent.putExtra("content", etInput.getText().toString());
			// The add-slot is removed before joining, so paths go out as one "|"-separated string
			// such as "/a.jpg|/b.jpg", and "pic" is left out when none remain.
			if(selectedList!=null){
			   selectedList.remove("");
			   if(selectedList.size()>0){
				   StringBuffer sb=new StringBuffer();
				   for(String str:selectedList){
					   if(sb.length()!=0){
						  sb.append("|");
					   }
					   sb.append(str);
				   }
				   intent.putExtra("pic",sb.toString());
			   }
		    }	
			// Ids are echoed back only when the caller supplied a non-zero value.
			if(topicId!=null&& topicId!=0){
				intent.putExtra("topicId", topicId);
			}
			if(topicReplyId!=null&& topicReplyId!=0){
				intent.putExtra("topicReplyId", topicReplyId);
			}
			setResult(RESULT_OK, intent);
			this.finish();
		}else if(v==ivPic){
			showCameraDialog(null);
		}		
	
	}
	
	/**
	 * Shows a chooser for camera or gallery, plus a view option when pic names a photo. The camera
	 * choice records pic in replacePic, so the later edit result swaps that photo in place; the
	 * empty ivPic passes null, so the shot is appended. Choices are matched by their label text,
	 * so the labels must stay distinct.
	 */
	private void showCameraDialog(final String pic) {
		String[] choices;
		if(StringUtils.stringIsEmpty(pic)){
			  choices =	new String[] {    						
						getResources().getString(R.string.btn_camera),
						getResources().getString(R.string.btn_image)};					
		}else{
			 choices =	new String[] {    						
						getResources().getString(R.string.btn_camera),
						getResources().getString(R.string.btn_image),
						getResources().getString(R.string.common_menu_show_image)};
					
		}
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择")				
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (choices[which].equals(getResources().getString(R.string.btn_camera))) {
							replacePic = pic;						
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(ImageUtils.getTempImageFile(++tempSn)));
							startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE);
						}else if (choices[which].equals(getResources().getString(R.string.btn_image))) {
							onAddPicClick();
						}else if (choices[which].equals(getResources().getString(R.string.common_menu_show_image))) {
							showImgViewerDialog(UnitTopicReplyActivity.this, "file://"+pic);
						}
						
						}
					}).create();	
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);	
	}

	@Override
	public void onAddPicClick() {
		Intent intent = new Intent(this, GalleryAlbumListActivity.class);
		intent.putExtra("maxCanSelect", maxCanSelect);
		// The current list, possibly with its "" add-slot, goes to the picker; the returned list
		// replaces it in onActivityResult.
		intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedList);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_GET);
		
	}
	  
	/**
	 * Removes the first entry equal to pic and redraws; deleting the last real photo brings back
	 * the single ivPic button.
	 */
	@Override
	public void onDeletePic(String pic) {
		if(selectedList==null || selectedList.size()==0){
			return;
		}
		selectedList.remove(pic);
		
		refreshPicList();
		
	}

	/**
	 * Tapping a grid photo opens the chooser with its path, so a camera shot taken from there
	 * replaces it.
	 */
	@Override
	public void onViewPic(String pic) {
			showCameraDialog(pic);
	}
}
