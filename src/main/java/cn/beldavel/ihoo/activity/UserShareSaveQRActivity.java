/*
 * Shows a promotion card with an editable title and text above a QR code for the current user's
 * link, and saves either the whole card or only the QR image as PNG files in the external storage
 * root. onCreate binds the views, fills the text from the Intent extras and reads an optional
 * fromType. onResume rebuilds the QR from that fromType, but first closes the screen if the
 * inherited mainActivity is null. The header button opens UserShareEditContentActivity with
 * request code 1, and onActivityResult writes the returned title and text back into the card.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.io.File;
import java.io.FileOutputStream;

public class UserShareSaveQRActivity extends IHooActivity implements View.OnClickListener{

	public static final int TYPE_USER = 1;
	public static final int TYPE_UNIT = 2;
	public static final int TYPE_CLERK = 3;
	/**
	 * Fixed name for the whole-card image, so each save overwrites the previous file.
	 */
	public static final String FILE_NAME = "xuanchuantu.png";
	/**
	 * Fixed name for the QR-only image; tapping the QR and tapping save both write this same file.
	 */
	public static final String QR_FILE_NAME = "erweima.png";
	
	private RelativeLayout rlPrint;
	private TextView tvTitle;
	private ImageView ivQR;
	private TextView tvText;
	private RelativeLayout rlSaveAll;
	private RelativeLayout rlSaveQR;
	
	// 二维码链接的来源类型，可由Intent的fromType覆盖
	private String fromType = "spread_save";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_share_save_qr);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without mainActivity the screen closes here and initQR never runs.
		if(mainActivity == null){
			finish();
			return;
		}
		// The QR is rebuilt on every resume, so it uses the current user's link at that moment.
		initQR();
	}
	
	private void initView(){
		rlPrint = (RelativeLayout) findViewById(R.id.rlPrint);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivQR = (ImageView) findViewById(R.id.ivQR);
		tvText = (TextView) findViewById(R.id.tvText);
		rlSaveAll = (RelativeLayout) findViewById(R.id.rlSaveAll);
		rlSaveQR = (RelativeLayout) findViewById(R.id.rlSaveQR);
		
		// Missing or empty extras fall back to the hint strings inside refreshText.
		refreshText(getIntent().getStringExtra("title"),getIntent().getStringExtra("text"));
		
		initHeaderBar();
		
		ivQR.setOnClickListener(this);
		rlSaveAll.setOnClickListener(this);
		rlSaveQR.setOnClickListener(this);
		
		// The field keeps "spread_save" unless the caller supplied this extra.
		if (getIntent().hasExtra("fromType")) {
			fromType = getIntent().getStringExtra("fromType");
		}
	}
	
	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(R.string.user_share_save_qr_title), null, 
				R.drawable.btn_edit_60, null, false);
		
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_edit_60);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	private void initQR(){
		// 180dp is converted to pixels so the QR keeps the same physical size on every screen
		// density.
		int size = ViewUtils.dip2px(180);
		try {
			Bitmap qrcodeBitmap = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, fromType, null, null), size, true);
			ivQR.setImageBitmap(qrcodeBitmap);
		} catch (Exception e) {
			// On failure the error is only logged and ivQR keeps whatever image it had.
			Log.e(e);
		}
	}
	
	/** 刷新标题和内容，为空时显示默认提示
	 */
	private void refreshText(String title, String text){
		// Null and the empty string are treated alike and both show the hint.
		if(title == null || title.equals("")){
			tvTitle.setText(R.string.user_share_save_qr_title_hint);
		}
		else{
			tvTitle.setText(title);
		}
		
		if(text == null || text.equals("")){
			tvText.setText(MqCategoryService.getUISchemeString(R.string.class, "user_share_to_app_quan_hint"));
		}
		else{
			tvText.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == headerBar.btnHeaderRight1){
			Intent editIntent =  new Intent(UserShareSaveQRActivity.this, UserShareEditContentActivity.class);
			// The text shown now is sent for editing, which may be the hint itself if nothing was
			// entered.
			editIntent.putExtra("title", tvTitle.getText().toString());
			editIntent.putExtra("text", tvText.getText().toString());
			editIntent.putExtra("type", 2);
			// Request code 1 must match the check in onActivityResult, or the edited text is never
			// applied.
			startActivityForResult(editIntent, 1);
		}
		else if(v == rlSaveAll){
			saveFile();
		}
		else if(v == ivQR){
			// The QR is written silently and then opened from its file URI, and the viewer is
			// skipped when saving returned null.
			File qrFile = saveQR(false);
			if(qrFile != null){
				IHooActivity.showImgViewerDialog(this, "file://" + qrFile.getPath());
			}
		}
		else if(v == rlSaveQR){
			saveQR(true);
		}
	}

	/** 用于截屏保存
	 */
	private void saveFile() {
		rlPrint.buildDrawingCache();
		Bitmap bmp = rlPrint.getDrawingCache();
		rlPrint.setDrawingCacheEnabled(false);
		
		try {
			// Files go to the external storage root, which matches the path shown in the toast.
			File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				ViewUtils.showToast("保存成功！文件在/sdcard/" + FILE_NAME);
				fos.flush();
			} finally {
				// The stream is closed even when compress throws, and that exception then reaches
				// the outer catch.
				fos.close();
			}
		} catch (Exception e) {
			// Failures are only printed, so the user gets no message.
			e.printStackTrace();
		}
	}
	
	/** 用于单独保存二维码
	 * @param showToast 是否提示保存成功
	 * @return 保存的文件，失败时为null
	 */
	private File saveQR(boolean showToast) {
		ivQR.buildDrawingCache();
		Bitmap bmp = ivQR.getDrawingCache();
		ivQR.setDrawingCacheEnabled(false);
		
		try {
			File file = new File(Environment.getExternalStorageDirectory(), QR_FILE_NAME);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				if(showToast){
					ViewUtils.showToast("保存成功！文件在/sdcard/" + QR_FILE_NAME);
				}
				fos.flush();
			} finally {
				fos.close();
			}
			
			// The file is returned only after the stream has closed; any exception leads to the
			// null below.
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit or another request code leaves the card text unchanged.
		if(requestCode == 1 && resultCode == RESULT_OK){
			ViewUtils.showToast(R.string.user_share_edit_success);
			// Empty strings returned by the editor switch the card back to the hints.
			refreshText(data.getStringExtra("title"),data.getStringExtra("text"));
		}
	}
	
}
