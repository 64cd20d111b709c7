/*
 * Lets a clerk send one message to several chosen customers at once: typed text with inline faces,
 * a sticker from a server-side list, or a photo from the camera or gallery. The customer list
 * arrives in the launching intent, and initMemberText turns it into the comma-joined id string
 * that every send path reads from targetUserIds. The onClick handler and the input's touch
 * listener switch between keyboard, face grid and sticker grid. Photos are decoded in
 * onActivityResult, uploaded through ImageManager, then sent by URL with sendImage. Any successful
 * send marks the chat list cache as changed and returns to the message tab of MainActivity.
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
import cn.beldavel.ihold.entity.MoUser;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 柜员群发消息类
 */
public class ClerkSendMessageCustomerActivity extends IHooActivity implements View.OnClickListener {
	private RelativeLayout rlBack;
	private RelativeLayout rlSelectMember;
	private TextView tvSelectMember;
	private RelativeLayout optArea;
	private Button btnSend;
	private Button btnCartoon;
	private EditText etInput;
	private Button btnKeyboard1;
	private Button btnCamera;
	private Button btnFace;
	private Button btnKeyboard2;
	private GridView faceGrid;
	private GridView gvCartoon;
	private List<MoShareResource> cartoonList = new ArrayList<MoShareResource>();
	private CartoonAdapter socialCartoonAdapter;
	/**
	 * The camera writes its picture here through EXTRA_OUTPUT. onActivityResult reads it back for
	 * request 2, and deleteFile removes it after a successful upload.
	 */
	private final File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
	/**
	 * Request code for the gallery picker, matched in onActivityResult; the camera uses the
	 * literal 2 instead.
	 */
	private final int CROPRESULTCODE = 30;
	private ArrayList<MoUser> selectList = new ArrayList<MoUser>();
	/**
	 * Comma-joined user ids built by initMemberText, for example "5,9" for users 5 and 9. It is
	 * null until initView has run, so no send may happen before that.
	 */
	private StringBuffer targetUserIds;
	/**
	 * Last content seen by the TextWatcher. It lets onTextChanged skip a change whose text equals
	 * what it already processed.
	 */
	private String text = "";
	/**
	 * Bitmap decoded from the camera or gallery result, which is what the upload in sendChat
	 * sends.
	 */
	private Bitmap photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_send_message_customer);
		initView();
		// Keeps the soft keyboard hidden when the screen opens, so the input starts without the
		// keyboard covering the panels.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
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
		rlBack = (RelativeLayout) this.findViewById(R.id.rlBack);
		initHeaderBar();
		rlBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCartoon.setOnClickListener(this);
		btnKeyboard1.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnKeyboard2.setOnClickListener(this);
		etInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press on the input always returns to plain keyboard mode, hiding both grids
				// and the option area. Returning false lets the EditText still take focus and
				// place the cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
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

		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入或删除一个字符后，重新把表情代码替换成图片
				if (count == 1 && !text.equals(etInput.getText().toString()) || before == 1 && count == 0) {
					text = etInput.getText().toString();
					// A single character typed at the start is recorded but not rebuilt.
					if (start == 0 && count == 1) {
						return;
					}
					// stringHasCode only chooses the last flag passed to replaceTextToImage. Both
					// branches clear the field and reinsert the converted text.
					if (StringUtils.stringHasCode(etInput.getText().toString())) {
						etInput.getText().clear();
						etInput.getText().insert(0, FaceManager.replaceTextToImage(text.toString(), 21, false));
					} else {
						etInput.getText().clear();
						etInput.getText().insert(0, FaceManager.replaceTextToImage(text.toString(), 21, true));
					}
				}
				// Runs after every change, rebuilt or not, so the caret always ends up at the end
				// of the text, even after an edit in the middle.
				etInput.setSelection((etInput.getText().toString()).length());

			}
		});
		socialCartoonAdapter = new CartoonAdapter(this, cartoonList, new CartoonAdapter.SocialCartoonListener() {

			@Override
			public boolean onClickGroup(View v, MoShareResource cartoon) {
				// Adds the tapped group's id to the comma-separated CARTOON_GROUP_IDS setting and
				// reloads the list. Collecting into a Set keeps an id from being stored twice.
				Set<String> groupIds = StringUtils.splitStringIntoSet(null,
						SettingService.getStringSetting(SettingItem.CARTOON_GROUP_IDS), ",");
				groupIds.add(cartoon.groupId.toString());
				SettingService.setStringSetting(SettingItem.CARTOON_GROUP_IDS, StringUtils.join(groupIds, ","));
				refreshCartoonList();
				return true;
			}

			@Override
			public boolean onClickCartoon(View v, MoShareResource cartoon) {
				// A sticker is sent by its id alone. Calling onClick with btnKeyboard1 then folds
				// the sticker panel back into keyboard mode.
				sendChat(null, null, cartoon.getId());
				onClick(btnKeyboard1);
				return false;
			}
		});
		gvCartoon.setAdapter(socialCartoonAdapter);

		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inserts the face at the tapped grid position into the input. The flag is chosen
				// by stringHasCode, the same way as in the TextWatcher.
				if (StringUtils.stringHasCode(etInput.getText().toString())) {
					FaceManager.insertFaceIntoEditText(position, etInput, 21, false);
				} else {
					FaceManager.insertFaceIntoEditText(position, etInput, 21, true);
				}

			}
		});
		rlBack.setOnClickListener(this);
		rlSelectMember.setOnClickListener(this);
		// The launching intent must carry extras with a serialized user list under "data"; without
		// extras getExtras returns null and this line throws.
		selectList = (ArrayList) this.getIntent().getExtras().getSerializable("data");
		// Must follow the assignment above, because it fills targetUserIds from selectList.
		initMemberText();
	}
	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar() {
		// Uses the "title" extra when given, otherwise a default title. The subtitle is the
		// current clerk's unit name, or empty when no clerk is logged in.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				this.getIntent().hasExtra("title") ? this.getIntent().getStringExtra("title") : "群发客户消息", MoUserService
						.getCurrentClerk() != null ? MoUserService.getCurrentClerk().unitName : "",
				null, null, false);
	}
	/**
	 * 刷新表情列表
	 */
	public void refreshCartoonList() {
		showLoading(R.string.system_loading);
		MoStatusService.getCartoonList(new QnServiceHandler<MoShareResource>() {
			@Override
			public void onComplete(QnServiceResult<MoShareResource> result) {
				hideLoading();
				// An empty errCode means success. On failure the old list and adapter stay as they
				// were, and only the loading indicator is hidden.
				if (result.errCode.equals("")) {
					cartoonList.clear();
					cartoonList.addAll(result.list);
					socialCartoonAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 发送文字、表情或手机拍照
	 * 
	 * @param text
	 *            文本
	 * @param image
	 *            本地图片
	 * @param cartoonId
	 *            表情id
	 */
	public void sendChat(String text, Bitmap image, Long cartoonId) {
		// Only the first non-null argument is used, tried in the order text, sticker id, image. A
		// call with all three null does nothing.
		if (text != null) {
			showLoading(R.string.system_waiting);
			MoChatService.sendText(null, targetUserIds.toString(), null, null, text, null, new QnServiceHandler<MoChat>() {

				@Override
				public void onComplete(QnServiceResult<MoChat> result) {
					hideLoading();
					if (result.errCode.equals("")) {
						CacheService.notifyCacheItemChanged(CacheItem.USER_CHAT_LIST);
						returnAndFinish();
					} else {
						// A non-empty errCode is passed to the base handler's onComplete, and the
						// screen stays open.
						super.onComplete(result);
					}
				}
			});
		} else if (cartoonId != null) {
			// A sticker is already on the server: it is sent by its id, with no upload.
			sendImage(null, targetUserIds.toString(), null, cartoonId, null, null);
		} else if (image != null || cartoonId != null) {
			showLoading(R.string.system_waiting);
			// Uploads the photo field as a jpg. The second parameter of the callback is left null.
			ImageManager.updateImageToOSS(this, photo, null, "jpg", new ImageManager.UpdateImageInterface() {

				@Override
				public void onSuccess(String ossPath) {
					// The upload answers on its own thread, so the screen is changed on the UI thread.
					etInput.post(new Runnable() {
						public void run() {
							hideLoading();
							sendImage(null, targetUserIds.toString(), null, cartoonId, null, ossPath);
							deleteFile();
						}
					});
				}
			}, null);

		}
	}
	/**
	 * Removes the camera's temporary picture, if one was written.
	 */
	public void deleteFile() {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private void sendImage(Long groupId, String targetUserIds, Bitmap image, Long cartoonId, Long shareResourceId,
			String url) {
		// Sends either a sticker id or an uploaded file URL to every id in targetUserIds. Success
		// and failure are handled the same way as for text.
		showLoading(R.string.system_waiting);
		MoChatService.sendImage(groupId, targetUserIds, null, image, cartoonId, shareResourceId, url,
				new QnServiceHandler<MoChat>() {
					@Override
					public void onComplete(QnServiceResult<MoChat> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							CacheService.notifyCacheItemChanged(CacheItem.USER_CHAT_LIST);
							returnAndFinish();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * Opens MainActivity, switches the mainActivity field inherited from the base class to the
	 * message tab, then closes this screen.
	 */
	private void returnAndFinish() {
		startActivity(new Intent(this, MainActivity.class));
		mainActivity.changeMainTab("menu_tabs_message", R.id.main_radio_message);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			// Refuses to send when no customer was chosen, before the input is even read.
			if (selectList.size()==0) {
				ViewUtils.showToast("请先选择发送人！");
				return;
			}
			String input = etInput.getText().toString();
			// Input made only of whitespace is refused, but accepted input is sent untrimmed.
			if (input.trim().equals("")) {
				ViewUtils.showToast(R.string.social_chat_no_input);
			} else {
				sendChat(input, null, null);
			}
		} else if (v == btnFace) {
			hideKeyboard(etInput);
			faceGrid.setVisibility(View.VISIBLE);
			gvCartoon.setVisibility(View.GONE);
			btnKeyboard1.setVisibility(View.GONE);
			btnCartoon.setVisibility(View.VISIBLE);
			btnKeyboard2.setVisibility(View.VISIBLE);
			optArea.setVisibility(View.VISIBLE);
			btnFace.setVisibility(View.GONE);
		} else if (v == btnKeyboard2) {
			faceGrid.setVisibility(View.GONE);
			btnFace.setVisibility(View.VISIBLE);
			btnKeyboard2.setVisibility(View.GONE);
			optArea.setVisibility(View.GONE);
			// The keyboard is shown on a later message-queue pass, after the panels above have
			// been hidden.
			etInput.post(new Runnable() {
				@Override
				public void run() {
					showKeyboard(etInput);
				}
			});
		} else if (v == btnCamera) {
			hideKeyboard(etInput);
			showCameraDialog();
		} else if (v == btnCartoon) {
			hideKeyboard(etInput);
			btnCartoon.setVisibility(View.GONE);
			optArea.setVisibility(View.VISIBLE);
			gvCartoon.setVisibility(View.VISIBLE);
			faceGrid.setVisibility(View.GONE);
			btnKeyboard1.setVisibility(View.VISIBLE);
			btnKeyboard2.setVisibility(View.GONE);
			btnFace.setVisibility(View.VISIBLE);
			// Stickers are fetched only the first time the panel opens with an empty list. Later
			// reloads happen only through onClickGroup.
			if (cartoonList.size() == 0) {
				refreshCartoonList();
			}
		} else if (v == btnKeyboard1) {
			btnCartoon.setVisibility(View.VISIBLE);
			faceGrid.setVisibility(View.GONE);
			btnKeyboard1.setVisibility(View.GONE);
			optArea.setVisibility(View.GONE);
			etInput.post(new Runnable() {
				@Override
				public void run() {
					showKeyboard(etInput);
				}
			});
		} else if (v == rlBack || v == rlSelectMember) {
			// Back and member selection both just close this screen, returning to whatever screen
			// opened it.
			finish();
		}

	}
	/**
	 * 拍照或者选择图片上传
	 */
	private void showCameraDialog() {
		// Item 0 starts the camera, writing to file under request code 2. Item 1 opens any
		// openable image content under CROPRESULTCODE.
		final String[] items = new String[2];
		items[0] = getResources().getString(R.string.btn_camera);
		items[1] = getResources().getString(R.string.btn_image);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(intent, 2);
						} else if (which == 1) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							startActivityForResult(intent, CROPRESULTCODE);
						}
					}
				}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);

	}
	/**
	 * 选中群成员初始化
	 */
	private void initMemberText() {
		// Each user is shown by nickName, or by sn when nickName is null. Names are joined with a
		// full-width comma and ids with ",". For example, users 5 "A" and 9 with sn 100 give
		// "A，100" and "5,9".
		StringBuffer text = new StringBuffer();
		targetUserIds = new StringBuffer();
		for (MoUser user : selectList) {
			if (text.length() == 0) {
				text.append(user.nickName == null ? user.sn.toString() : user.nickName);
				targetUserIds.append(user.getId().toString());
			} else {
				text.append("，" + (user.nickName == null ? user.sn.toString() : user.nickName));
				targetUserIds.append("," + (user.getId().toString()));
			}
		}
		tvSelectMember.setText(text.toString());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The camera result is read from file rather than from data, so this branch comes before
		// the null check on data. The picture is decoded scaled to the screen's pixel size.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			try {
				Uri tempImage = Uri.fromFile(file);
				ContentResolver contentResolver = getContentResolver();
				int[] screenPix = PhoneUtils.getPixDisplayMetrics(this);
				photo = ImageUtils.decodeStreamToBitmap(contentResolver, tempImage, screenPix[0], screenPix[1]);
				sendChat(null, photo, null);
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtils.showToast("图片读取失败！");
			}
			if (photo != null && !photo.isRecycled()) {
				photo.recycle();
			}
		}
		// A picker result without data carries no image URI, so nothing more can be done.
		if (data == null)
			return;
		if (requestCode == CROPRESULTCODE && resultCode == RESULT_OK) {
			// The gallery result gives the chosen image as a content URI in data, decoded to
			// screen size the same way as the camera picture.
			Uri imageFile = data.getData();
			ContentResolver contentResolver = getContentResolver();
			try {
				int[] screenPix = PhoneUtils.getPixDisplayMetrics(this);
				photo = ImageUtils.decodeStreamToBitmap(contentResolver, imageFile, screenPix[0], screenPix[1]);
				sendChat(null, photo, null);
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtils.showToast("图片读取失败！");
			}
		}
	}
}
