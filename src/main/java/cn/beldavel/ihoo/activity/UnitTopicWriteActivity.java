/*
 * Lets the user write a new topic with text, up to 18 photos and two forwarding flags, and hands
 * them back to the caller as a result intent. Text is stored as a draft setting on each pause
 * until publishing clears it. Photos come from the gallery picker, which replaces the list, or
 * from the camera, whose shot passes through the photo editor before being appended or swapped in
 * for the tapped photo. selectedList, replacePic and tempSn survive recreation through the saved
 * state, and refreshPicList redraws the grid with a trailing "" add-slot after each change.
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
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.MultipleUploadPicListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnitTopicWriteActivity extends IHooActivity implements View.OnClickListener,MultipleUploadPicListAdapter.MultipleUploadPicListener{
	private static final int LENGTH = 10000;
	
	private EditText etInput;
	private TextView tvCount;
	private MaxLengthTextWatcher maxLengthWatcher;
	private ImageView ivPic;
	private GridView gvPhotos;
	private Button btnPublish,btnSyn;
	private int tempSn = 1;
	private String replacePic = null;
	//选择上传的图片信息
	private ArrayList<String> selectedList = null;
	private MultipleUploadPicListAdapter adapter;
	private RelativeLayout rlPhoto;
	/**
	 * Forwarding flags: preset from the user's passports in initView, overwritten by the sync
	 * screen's result, and copied into the publish result.
	 */
	private Boolean isSendSina=false,isSendTencent=false;
	
	private boolean needSaveDraft = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.unit_topic_write);
		initView();
		// The draft is loaded before the saved state is restored. The restored list goes through
		// refreshPicList, which strips and re-adds the add-slot, so a list saved with "" is not
		// doubled.
		etInput.setText(SettingService.getStringSetting(IHooSettingItem.DRAFT_TOPIC));
		if (savedInstanceState != null) {
			tempSn = savedInstanceState.getInt("tempSn", tempSn);
			// replacePic is restored too, so a retake started before recreation still replaces the
			// right photo when the edit result arrives.
			replacePic = savedInstanceState.getString("replacePic");
			selectedList = savedInstanceState.getStringArrayList("selectedList");
			if (selectedList != null) {
				refreshPicList();
			}
		}
	}
	private void initView(){
		ivPic=(ImageView)findViewById(R.id.ivPic);
		etInput=(EditText)findViewById(R.id.etInput);
		tvCount=(TextView)findViewById(R.id.tvCount);
		btnPublish=(Button)findViewById(R.id.btnPublish);
		gvPhotos = (GridView) findViewById(R.id.gvPhotos);
		btnSyn=(Button)findViewById(R.id.btnSyn);
		rlPhoto = (RelativeLayout) findViewById(R.id.rlPhoto);
		
		maxLengthWatcher = new MaxLengthTextWatcher(LENGTH, tvCount,(byte) 3);
		etInput.addTextChangedListener(maxLengthWatcher);	
		tvCount.setVisibility(View.VISIBLE);
		btnSyn.setOnClickListener(this);
		
		headerBar.setMainTitleText(getIntent().getStringExtra("title"));
		headerBar.setSubTitleText(getIntent().getStringExtra("unitName"));
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD);
		int[][] ids={{R.string.unit_topic_write_text_1_1,R.string.unit_topic_write_text_1_2},
				{R.string.unit_topic_write_text_2_1,R.string.unit_topic_write_text_2_2}};
		bottomCloudBar.setStringId(ids);
		bottomCloudBar.initView();	
		ivPic.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		
		// Each passport with siteId 2 turns on isSendSina and each with siteId 3 turns on
		// isSendTencent; other ids are ignored, and with no passports both stay false.
		List<MoUserPassport> passports=MoUserService.getCurrentUser().moUserPassportList;
		if(passports!=null && passports.size()>0){
			for(MoUserPassport passport:passports){
				if(passport.siteId.equals(2L)){
					isSendSina=true;
				}else if(passport.siteId.equals(3L)){
					isSendTencent=true;
				}
			}
		}

	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tempSn", tempSn);
		outState.putString("replacePic", replacePic);
		// selectedList is saved as it stands, including any "" add-slot.
		outState.putStringArrayList("selectedList", selectedList);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on publish, so the sent text is not saved back as a draft when the screen pauses
		// while finishing.
		if (needSaveDraft){
			SettingService.setStringSetting(IHooSettingItem.DRAFT_TOPIC, etInput.getText().toString());
			
		}
	}
	/**
	 * Chooser for camera, gallery and, when pic is a photo path, viewing it. The camera choice
	 * sets replacePic to pic (null for the empty ivPic), so the edit result replaces or appends.
	 * Choices are compared by their label strings.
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
							showImgViewerDialog(UnitTopicWriteActivity.this, "file://"+pic);
						}
						
						}
					}).create();	
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results may carry no data because the image is written to the output file; other
		// requests without data are ignored.
		if (requestCode!=REQUEST_CODE_PHOTO_TAKE&&data == null)
			return;
		if (requestCode == REQUEST_CODE_PHOTO_GET
				&& resultCode == RESULT_OK) {
			selectedList = data
					.getStringArrayListExtra(Intent.EXTRA_STREAM);
			refreshPicList();
		} else if (requestCode == REQUEST_CODE_PHOTO_TAKE
				&& resultCode == RESULT_OK) {
			File newFile = ImageUtils.getTempImageFile(tempSn);
			// Evicts the cached 100x100dp thumbnail of this path so the grid shows the new
			// capture, then hands the file to the editor, which saves over the same path.
			AsyncImageLoader.removeCache(new StringBuffer("file://")
					.append(newFile.getPath()).append("||w:")
					.append(ViewUtils.dip2px(100)).append("h:")
					.append(ViewUtils.dip2px(100)).toString());
			showPhotoEdit(newFile.getPath(), true, newFile.getPath());
			
		} else if (requestCode == REQUEST_CODE_PHOTO_EDIT
				&& resultCode == RESULT_OK) {
			File newFile = ImageUtils.getTempImageFile(tempSn);
			if (selectedList == null) {
				selectedList = new ArrayList<String>();
			}
			// If replacePic is still in the list, the edited file takes its slot; otherwise, or if
			// that photo was removed meanwhile, the file is appended. replacePic is reset either
			// way.
			int index = -1;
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
		}else if (requestCode ==REQUEST_CODE_SYN
				&& resultCode == RESULT_OK) {
			// The sync screen returns both flags, and a missing extra reads as false.
			isSendSina=data.getBooleanExtra("isSendSina", false);
			isSendTencent=data.getBooleanExtra("isSendTencent", false);
		
		}
	}
	/**
	 * Strips the first "" add-slot, then, if real paths remain, re-adds it while fewer than 18 are
	 * chosen and binds a new adapter. Up to six cells fit in 220dp, and each extra row of three
	 * adds 97.5dp. For 12 cells, ceil(12/3)=4 rows and (4-2)*97.5=195, giving 415dp; 18 cells make
	 * 6 rows, giving 610dp.
	 */
	private void refreshPicList(){
	   if(selectedList!=null && selectedList.size()!=0){  			
		   selectedList.remove("");
		
	    }

	    RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) rlPhoto.getLayoutParams();		
		if(selectedList!=null && selectedList.size()!=0){   
			gvPhotos.setVisibility(View.VISIBLE);
			ivPic.setVisibility(View.GONE);
			if(selectedList.size()<18){
				selectedList.add("");
			}
			adapter = new MultipleUploadPicListAdapter(this, selectedList,this,18);
			gvPhotos.setAdapter(adapter);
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
	private void showPhotoEdit(String filePath,boolean isBack,String saveFile){
		Intent intent = new Intent(this, UnitPhotoEditActivity.class);
		intent.putExtra("picPath", filePath);
		intent.putExtra("isPhoto", isBack);
		intent.putExtra("savePath", saveFile);		
		startActivityForResult(intent, REQUEST_CODE_PHOTO_EDIT);
	}
	@Override
	public void onClick(View v) {
		if(v==ivPic){
			showCameraDialog(null);
		}else if(v==btnPublish){
			// Publishing needs text or a non-empty list; refreshPicList never leaves the add-slot
			// alone in the list, because it adds the slot only when real paths remain.
			if(StringUtils.stringIsEmpty(etInput.getText().toString()) && (selectedList==null || selectedList.size()==0)){
				ViewUtils.showToast("请输入内容或上传图片！");
				return;
			}
			
			needSaveDraft = false;
			SettingService.setStringSetting(IHooSettingItem.DRAFT_TOPIC, "");
				
			Intent intent = new Intent();
			intent.putExtra("content", etInput.getText().toString());
			intent.putExtra("isSendSina", isSendSina);
			intent.putExtra("isSendTencent", isSendTencent);
			// The add-slot is dropped and the paths are joined with "|", such as "/a.jpg|/b.jpg";
			// with no photos, "pic" is left out.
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
		
			setResult(RESULT_OK, intent);
			this.finish();
		}else if(v==btnSyn){
			// The sync screen gets the current flags, and its result updates them through
			// REQUEST_CODE_SYN.
			Intent intent = new Intent(this,ClerkStatusSyncActivity.class);
			intent.putExtra("isSendSina", isSendSina);
			intent.putExtra("isSendTencent", isSendTencent);
			startActivityForResult(intent, REQUEST_CODE_SYN);
		}
	}
	@Override
	public void onAddPicClick() {
		Intent intent = new Intent(this, GalleryAlbumListActivity.class);
		// Same 18 limit as refreshPicList; the current list, add-slot included, goes to the
		// picker, and its result replaces the list.
		intent.putExtra("maxCanSelect", 18);
		intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedList);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_GET);
		
	}
	@Override
	public void onDeletePic(String pic) {
		// Removes the first entry equal to pic and redraws; removing the last real photo brings
		// back the single ivPic button.
		if(selectedList==null || selectedList.size()==0){
			return;
		}
		selectedList.remove(pic);			
		refreshPicList();
	}
	
	@Override
	public void onViewPic(String pic) {
		// Tapping a grid photo opens the chooser with its path, so a camera shot taken from there
		// replaces that photo.
		showCameraDialog(pic);
	}

}
