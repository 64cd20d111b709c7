/*
 * Builds a group-message screen where a clerk sends text with face icons, a cartoon sticker or a
 * photo to every clerk passed in the launching intent's "data" extra. initView wires the views and
 * reads that list. initMemberText then turns the list into the shown names and the comma-separated
 * targetUserIds string that every send path reads, so it must run before any send. The buttons
 * switch between the keyboard, the face grid and the sticker grid by toggling visibility. sendChat
 * chooses text, sticker or uploaded photo, and each successful send marks the chat-list cache
 * changed and returns to the main screen's message tab.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoShareResource;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CartoonAdapter;
import cn.beldavel.ihoo.adapter.FaceImageAdapter;
import cn.beldavel.ihoo.manager.FaceManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 
 * 店员聊天-群发消息
 *
 */

public class ClerkSendMessageTeamActivity extends IHooActivity implements View.OnClickListener{
	
	private Button btnSend;
	private EditText etInput;
	private Button btnFace;
	private Button btnCamera;
	private Button btnCartoon;
	private Button btnKeyboard1;
	private Button btnKeyboard2;
	
	private GridView faceGrid;
	private GridView gvCartoon;
	
	private RelativeLayout optArea;
	private CartoonAdapter socialCartoonAdapter;
	private List<MoShareResource> cartoonList = new ArrayList<MoShareResource>();
	
	/**
	 * Bitmap decoded in onActivityResult from the camera file or the gallery pick; the photo
	 * upload in sendChat reads this field, not its parameter.
	 */
	private Bitmap photo;//图片
	/**
	 * Fixed camera output path on external storage: the capture intent writes it, onActivityResult
	 * decodes it, and deleteFile removes it after a successful upload.
	 */
	private final File file = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
	/**
	 * Request code for the gallery pick; the camera uses the literal 2, and onActivityResult tells
	 * the two apart by these values.
	 */
	private final int CROPRESULTCODE = 30;
	
	private RelativeLayout rlSelectMember;
	private TextView tvSelectMember;
	
	/**
	 * Recipients handed in by the caller; an empty list blocks sending in onClick.
	 */
	private ArrayList<MqClerk> selectClerkList = new ArrayList<MqClerk>();
	
	/**
	 * Comma-joined recipient user ids, e.g. ids 7 and 9 give "7,9"; built by initMemberText.
	 */
	private StringBuffer targetUserIds;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_send_message_team);
		initView();
		// Keeps the soft keyboard hidden when the screen opens, so only a touch on the input opens
		// it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * 
	 * initial screen view
	 * 
	 */
	private void initView(){
		
		rlSelectMember = (RelativeLayout) findViewById(R.id.rlSelectMember);
		tvSelectMember = (TextView) findViewById(R.id.tvSelectMember);
		btnSend = (Button) findViewById(R.id.btnSend);
		etInput = (EditText) findViewById(R.id.etInput);
		btnCartoon = (Button) findViewById(R.id.btnCartoon);
		btnKeyboard1 = (Button) findViewById(R.id.btnKeyboard1);
		btnCamera = (Button) findViewById(R.id.btnCamera);
		btnFace = (Button) findViewById(R.id.btnFace);
		btnKeyboard2 = (Button) findViewById(R.id.btnKeyboard2);
		optArea = (RelativeLayout) findViewById(R.id.optArea);
		faceGrid = (GridView) findViewById(R.id.faceGrid);
		faceGrid.setAdapter(new FaceImageAdapter(this));
		gvCartoon = (GridView) findViewById(R.id.gvCartoon);
		
		initHeaderBar();
		
		btnSend.setOnClickListener(this);
		
		btnCartoon.setOnClickListener(this);
		btnKeyboard1.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnKeyboard2.setOnClickListener(this);
		
		// On touch-down the keyboard opens and both grids and the option area close; returning
		// false lets the EditText still handle the touch and place the cursor.
		etInput.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					showKeyboard(etInput);
					faceGrid.setVisibility(View.GONE);
					gvCartoon.setVisibility(View.GONE);
					btnKeyboard1.setVisibility(View.GONE);
					btnCartoon.setVisibility(View.VISIBLE);
					btnKeyboard2.setVisibility(View.GONE);
					optArea.setVisibility(View.GONE);
					btnFace.setVisibility(View.VISIBLE);
				}
				return false;
			}
			
		});
		
		//监听输入法的输入
		etInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-renders the whole input when one character was added and the text differs
				// from the last snapshot in text, or when one character was deleted; the snapshot
				// check skips a one-character change that matches what was last rendered.
				if((count == 1 && //选表情
						!text.equals(etInput.getText().toString()))
						|| (before == 1 && count == 0 )){//删除
					text = etInput.getText().toString();
					if( start == 0 && count == 1){
						return;//否则删除一个表情时会有两个表情图片
						//监听到开始和后面的总共有两个时间改变
					}
					// The final flag given to replaceTextToImage depends on whether
					// StringUtils.stringHasCode matches the current text; the same size 21 is
					// passed in both cases.
					if(StringUtils.stringHasCode(etInput.getText().toString())) {
						etInput.getText().clear();
						etInput.getText().insert(0, FaceManager.replaceTextToImage(text.toString(),21, false));
					} else {
						etInput.getText().clear();
						etInput.getText().insert(0, FaceManager.replaceTextToImage(text.toString(),21, true));
					}
				}
				// Moves the cursor to the end after every change, including re-renders, so typing
				// continues after the rebuilt text.
				etInput.setSelection(etInput.getText().toString().length());
			}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		
		socialCartoonAdapter = new CartoonAdapter(this, cartoonList, new CartoonAdapter.SocialCartoonListener(){

			@SuppressWarnings("unchecked")
			@Override
			public boolean onClickGroup(View view, MoShareResource shareResource) {
				// Adds the tapped group's id to the comma-separated CARTOON_GROUP_IDS setting,
				// where the set stores a repeated id only once, then reloads the sticker list from
				// the server.
				Set<String> cartoonGroupIds 
						= StringUtils.splitStringIntoSet(null, SettingService.getStringSetting(SettingItem.CARTOON_GROUP_IDS),",");
				cartoonGroupIds.add(shareResource.groupId.toString());
				SettingService.setStringSetting(
						SettingItem.CARTOON_GROUP_IDS, StringUtils.join(cartoonGroupIds,","));
				refreshCartoonList();
				return true;
			}

			@Override
			public boolean onClickCartoon(View view, MoShareResource cartoon) {
				// Sends the sticker by its id, then switches back to the keyboard view through the
				// same handler the button uses.
				sendChat(null,null,cartoon.getId());
				onClick(btnKeyboard1);
				return false;
			}
			
		});
		gvCartoon.setAdapter(socialCartoonAdapter);
		
		// Tapping a face inserts its image at the cursor, with the same stringHasCode check as the
		// text watcher choosing the final flag.
		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				//在光标位置插入一个图像组
				if(StringUtils.stringHasCode(etInput.getText().toString())) {
					FaceManager.insertFaceIntoEditText(position,etInput,21, false);
				} else {
					FaceManager.insertFaceIntoEditText(position,etInput,21, true);
				}
			}
		});
		rlSelectMember.setOnClickListener(this);
		
		// The caller must put a serializable ArrayList of MqClerk under "data"; initMemberText
		// follows so targetUserIds exists before any send.
		selectClerkList = (ArrayList<MqClerk>) getIntent().getExtras().getSerializable("data");
		initMemberText();
		
	}

	/**
	 * 
	 * initial header bar
	 * 
	 */
	private void initHeaderBar() {
		// The subtitle is the current clerk's unit name, or empty when there is no current clerk.
		headerBar.initHeaderBar(
				CommonHeaderBar.SHOW_TYPE_CENTER, 
				getResources().getString(R.string.clerk_send_message_team_member_title), 
				MoUserService.getCurrentClerk()!=null?MoUserService.getCurrentClerk().unitName:"", null, null, false);
		
	}
	
	/**
	 * Snapshot of the input after the last face re-render, read and written only by the text
	 * watcher.
	 */
	private String text = "";
	
	/**
	 * 
	 * 刷新卡通表情包
	 * 
	 */
	public void refreshCartoonList(){
		// Replaces the whole sticker list on success; with a non-empty errCode the list keeps its
		// old contents and only the loading indicator is hidden.
		showLoading(R.string.system_loading);
		MoStatusService.getCartoonList(
				new QnServiceHandler<MoShareResource>(){

					@Override
					public void onComplete(
							QnServiceResult<MoShareResource> serviceResult) {
						hideLoading();
						if(serviceResult.errCode.equals("")){
							cartoonList.clear();
							cartoonList.addAll(serviceResult.list);
							socialCartoonAdapter.notifyDataSetChanged();
						}
					}
			
				});
	}
	
	/**
	 * 
	 * 发消息(文字或者图片)
	 * 
	 * @param content
	 * @param photoFromCamera
	 * @param moShareResourceId
	 */
	public void sendChat(String content, Bitmap photoFromCamera, Long moShareResourceId) {
		
		//shareResourceId	分享资源Id
		//extra_shareResourceId	转发分享资源Id
		
		if(content!=null){
			// Branches are tried in order: text, then a stored sticker id, then a photo; a call
			// with all three null does nothing. Text goes to all targetUserIds in one request, and
			// on failure the result goes to the base handler's onComplete.
			showLoading(R.string.system_waiting);
			MoChatService.sendText(null, targetUserIds.toString(), null, null, content, null, new QnServiceHandler<MoChat>(){
				
				public void onComplete(QnServiceResult<MoChat> result) {
					hideLoading();
					if(result.errCode.equals("")) {
						CacheService.notifyCacheItemChanged(CacheItem.USER_CHAT_LIST);
						returnAndFinish();
					} else {
						super.onComplete(result);
					}
				};
			});
		}else if(moShareResourceId!=null){
			// A sticker is already on the server: it is sent by its id, with no upload.
			sendImage(null,targetUserIds.toString(), null, moShareResourceId, null, null);
		}else if(photoFromCamera!=null || moShareResourceId!=null){
			// A photo is first uploaded as a jpg through ImageManager.updateImageToOSS, and the
			// returned URL is then sent with sendImage.
			showLoading(R.string.system_waiting);
			ImageManager.updateImageToOSS(this, photo,null,"jpg", new ImageManager.UpdateImageInterface() {
				@Override
				public void onSuccess(String imageUrl) {
					// The upload answers on its own thread, so the screen is changed on the UI thread.
					etInput.post(new Runnable() {
						public void run() {
							hideLoading();
							sendImage(null,targetUserIds.toString(), null, moShareResourceId, null, imageUrl);
							// The camera temp file is removed here, inside the success callback
							// only.
							deleteFile();
						}
					});
				}
			}, null);
		}
	}
	
	public void deleteFile() {
		// Removes the shared camera output file if it exists; the next capture writes to the same
		// path.
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
	private void sendImage(Long moGroupId, String recieverId, Bitmap imgFromCamera, Long moShareResourceId, Long extra_shareResourceId, String imageUrl) {
		// The recipients come from the targetUserIds field. A sticker call carries only the
		// resource id, while an uploaded photo carries the image URL. Success handling matches the
		// text path: the chat-list cache is marked changed before leaving.
		showLoading(R.string.system_waiting);
		MoChatService.sendImage(null,targetUserIds.toString(),null,imgFromCamera,moShareResourceId,extra_shareResourceId,imageUrl,new QnServiceHandler<MoChat>(){
			@Override
			public void onComplete(QnServiceResult<MoChat> result) {
				hideLoading();
				if(result.errCode.equals("")) {
					CacheService.notifyCacheItemChanged(CacheItem.USER_CHAT_LIST);
					returnAndFinish();
				} else {
					super.onComplete(result);
				}
			}
		});
		
	}
	
	/**
	 * 
	 * return and finish
	 */
	private void returnAndFinish(){
		// Starts MainActivity, switches mainActivity to its message tab, then finishes this screen
		// so back does not reopen the composer.
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		mainActivity.changeMainTab("menu_tabs_message", R.id.main_radio_message);
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v == btnSend){
			// A send needs at least one recipient and non-blank text; text of only spaces shows
			// the no-input toast instead.
			if(selectClerkList.size() == 0){
				ViewUtils.showToast("请先选择发送人！");
				return;
			}
			String content = etInput.getText().toString();
			if(content.trim().equals("")){
				ViewUtils.showToast(R.string.social_chat_no_input);
			} else {
				sendChat(content, null,null);
			}
		} else if(v == btnFace){
			// Face panel: the keyboard closes, the face grid shows in the option area, and
			// keyboard button 2 takes the face button's place.
			hideKeyboard(etInput);
			faceGrid.setVisibility(View.VISIBLE);
			gvCartoon.setVisibility(View.GONE);
			btnKeyboard1.setVisibility(View.GONE);
			btnCartoon.setVisibility(View.VISIBLE);
			btnKeyboard2.setVisibility(View.VISIBLE);
			optArea.setVisibility(View.VISIBLE);
			btnFace.setVisibility(View.GONE);
		} else if(v == btnKeyboard2){
			faceGrid.setVisibility(View.GONE);
			btnFace.setVisibility(View.VISIBLE);
			btnKeyboard2.setVisibility(View.GONE);
			optArea.setVisibility(View.GONE);
			// Showing the keyboard is posted to the input's queue so it runs after this click
			// handler returns.
			etInput.post(new Runnable() {
	            public void run() {
	                showKeyboard(etInput);
	            }
	       });
		} else if (v == btnCamera){
			hideKeyboard(etInput);
			showCameraDialog();
		} else if(v == btnCartoon){
			// Sticker panel; the list is fetched from the server only while cartoonList is still
			// empty, so the first open loads it.
			hideKeyboard(etInput);
			btnCartoon.setVisibility(View.GONE);
			optArea.setVisibility(View.VISIBLE);
			gvCartoon.setVisibility(View.VISIBLE);
			faceGrid.setVisibility(View.GONE);
			btnKeyboard1.setVisibility(View.VISIBLE);
			btnKeyboard2.setVisibility(View.GONE);
			btnFace.setVisibility(View.VISIBLE);
			if(cartoonList.size() == 0){
				refreshCartoonList();
			}
		} else if(v == btnKeyboard1){
			btnCartoon.setVisibility(View.VISIBLE);
			faceGrid.setVisibility(View.GONE);
			btnKeyboard1.setVisibility(View.GONE);
			optArea.setVisibility(View.GONE);
			etInput.post(new Runnable() {
	            public void run() {
	                showKeyboard(etInput);
	            }
	       });
		}
	}
	
	/**
	 * 显示相机还是相册
	 */
	private void showCameraDialog(){
		// Item 0 starts the camera writing into file with request code 2, and item 1 opens a
		// picker for any image with CROPRESULTCODE; both results arrive in onActivityResult.
		String[] item={getResources().getString(R.string.btn_camera),getResources().getString(R.string.btn_image)};
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择")
		.setItems(item, 
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0){
						//启动照相
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				        intent.putExtra(MediaStore.EXTRA_OUTPUT,  
				                Uri.fromFile(file));  
				        startActivityForResult(intent, 2);  
					} else if (which == 1){
						//启动图库
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						startActivityForResult(intent, CROPRESULTCODE);
					}
				}
			}).create();
		ad.show();
		ad.setCanceledOnTouchOutside(true);
	}

	/**
	 * 
	 * initial the selected member names and target user ids
	 * 
	 */
	private void initMemberText() {
		// Names are joined with a full-width comma and ids with a plain comma, and sb's length
		// marks the first entry. A clerk with no nickname is shown by sn: clerk "A" with id 7 plus
		// a clerk with sn 88 and id 9 give "A，88" and "7,9". An empty list gives empty text and
		// ids.
		StringBuffer sb = new StringBuffer();
		targetUserIds = new StringBuffer();
		for(MqClerk clerk : selectClerkList){
			if(sb.length() == 0){
				sb.append(clerk.moUser.nickName == null?clerk.moUser.sn.toString():clerk.moUser.nickName);
				targetUserIds.append(clerk.moUser.getId().toString());
			}else{
				sb.append("，" + (clerk.moUser.nickName==null?clerk.moUser.sn.toString():clerk.moUser.nickName));
				targetUserIds.append(","+clerk.moUser.getId().toString());
			}
		}
		tvSelectMember.setText(sb.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: the file is decoded scaled to the screen's pixel width and height and
		// sent as a photo, and the bitmap is then recycled.
		if(requestCode == 2 && resultCode == RESULT_OK) {// 打开照相机返回
			try {
				Uri imageFileUri = Uri.fromFile(file);  
				ContentResolver cr = this.getContentResolver();
				int[]  widthHeight = PhoneUtils.getPixDisplayMetrics(this);
				photo = ImageUtils.decodeStreamToBitmap(cr, imageFileUri,widthHeight[0],widthHeight[1]);
				sendChat(null,photo,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(photo != null && !photo.isRecycled()) {
				photo.recycle();
			}
		}
		// The camera branch runs before this check because a capture using EXTRA_OUTPUT can return
		// no Intent, while the gallery result needs data for its Uri.
		if(data==null) {
			return;
		}
		if (requestCode == CROPRESULTCODE && resultCode == RESULT_OK) {
			// Gallery result: the picked Uri is decoded the same way and sent as a photo.
			Uri orginalUri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				int[]  widthHeight = PhoneUtils.getPixDisplayMetrics(this);
				photo = ImageUtils.decodeStreamToBitmap(cr, orginalUri,widthHeight[0],widthHeight[1]);
				sendChat(null,photo,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
