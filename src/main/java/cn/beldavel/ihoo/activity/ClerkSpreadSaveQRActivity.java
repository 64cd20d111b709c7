/*
 * Shows a printable promotion card: a title, a text and a QR code for the current user's quan
 * link, tagged with the QR-code source and "spread_save". The right header button opens
 * ClerkSpreadEditContentActivity in TYPE_QR mode with request code 1. Its result is passed to
 * refreshText, which is the only place the title and text are set, so before any edit they come
 * from the layout. rlSaveAll saves the whole card, rlSaveQR saves only the QR, and tapping the QR
 * saves it without a toast and opens it in an image viewer. Both saves write a fixed-name PNG at
 * the root of external storage.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 渲染打印文件Activity，包括App推广图等
 *
 */
public class ClerkSpreadSaveQRActivity extends IHooActivity implements View.OnClickListener {
	/**
	 * Read from the "type" extra. Only TYPE_UNIT takes its own branch in refreshText; the other
	 * values share the clerk branch.
	 */
	public static final int TYPE_USER = 1;
	public static final int TYPE_UNIT = 2;
	public static final int TYPE_CLERK = 3;
	private int type;
	/**
	 * Fixed names, so each save replaces the previous file.
	 */
	public static final String FILE_NAME = "printFile.png";
	public static final String QR_FILE_NAME = "qrprintFile.png";
	private RelativeLayout rlPrint,rlSaveQR,rlSaveAll;
	private TextView tvTitle, tvText;
	private ImageView ivQR;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_spread_save_qr);
		// Defaults to TYPE_USER when the extra is missing.
		type=getIntent().getIntExtra("type", 1);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The QR is rebuilt on every resume, including after returning from the editor.
		initQR();
	}

	private void initView() {
		rlPrint = (RelativeLayout) findViewById(R.id.rlPrint);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivQR = (ImageView) findViewById(R.id.ivQR);
		tvText = (TextView) findViewById(R.id.tvText);
		rlSaveAll=(RelativeLayout) findViewById(R.id.rlSaveAll);
		rlSaveQR=(RelativeLayout) findViewById(R.id.rlSaveQR);
		
		initHeaderBar();
		rlSaveAll.setOnClickListener(this);
		rlSaveQR.setOnClickListener(this);
		ivQR.setOnClickListener(this);
	}

	/**初始化标题栏*/
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(R.string.clerk_spread_save_qr_title), null, R.drawable.btn_edit_60, null, false);
		// This button is the only path to the editor and therefore to refreshText.
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	/**初始化二维码ImageView*/
	private void initQR() {
		// 160 dp here, while initImage uses 180 dp.
		int qrWidth=ViewUtils.dip2px(160);
		try {
			Bitmap bitmap = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null,MoUserService.PROMO_TRACK_SOURCE_QRCODE,"spread_save",null,null), qrWidth, true);
			ivQR.setImageBitmap(bitmap);// 生成二维码
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	/**根据传入或获取默认文本刷新页面*/
	private void refreshText(String title,String text) {
		
		// The unit branch ignores the edited title and text. uiScheme 1 and 2 pick fixed title
		// strings and 3 uses the unit name; any other value keeps the current title.
		if (type == TYPE_UNIT) {
			byte uiScheme = SettingService.getByteSetting(SettingItem.CATEGORY_UI_SCHEME);
			//默认
			if (uiScheme == 1) {
				tvTitle.setText(R.string.clerk_sperad_to_app_hint_oo_title);
			} else if (uiScheme == 2) {
				tvTitle.setText(R.string.clerk_sperad_to_app_hint_oo_title_scheme2);
			} else if (uiScheme == 3) {
				tvTitle.setText(MoUserService.getCurrentClerk().unitName);
			}
			tvText.setText(MqCategoryService.getUISchemeString(R.string.class,"clerk_sperad_to_app_hint_oo"));
		} else {
			// A null or empty title falls back to the clerk's unit name.
			if (title != null && !title.equals("")) {
				tvTitle.setText(title);
			} else {
				tvTitle.setText(MoUserService.getCurrentClerk().unitName);
			}
			// Builds the identity string. The department is appended unless it is null or the
			// literal "null". The position is appended if it is set; otherwise the scheme hint
			// text is appended. For example, unit "A店", department "前台" and an empty position give
			// "A店前台" plus the hint.
			String tv=MoUserService.getCurrentClerk().unitName;
			if(MoUserService.getCurrentClerk().department!=null&&!MoUserService.getCurrentClerk().department.equals("null")){
				tv=tv.concat(MoUserService.getCurrentClerk().department);
			}
			if(MoUserService.getCurrentClerk().position!=null&&!MoUserService.getCurrentClerk().position.equals("null")&&!MoUserService.getCurrentClerk().position.equals("")) {
				tv=tv.concat(MoUserService.getCurrentClerk().position);
			}else {
				tv=tv.concat(MqCategoryService.getUISchemeString(R.string.class,"clerk_spread_to_app_hint_text"));
			}
			// An edited text wins. Otherwise the clerk_spread_to_app_hint template is formatted
			// with the identity string.
			tvText.setText(text != null && !text.equals("") ? text : ViewUtils.getStringByResID(R.string.clerk_spread_to_app_hint, tv));
		}
	}

	public void onClick(View v) {
		if (v == headerBar.btnHeaderRight1) {
			Intent intent = new Intent(this, ClerkSpreadEditContentActivity.class);
			intent.putExtra("title", tvTitle.getText().toString());
			intent.putExtra("text",  tvText.getText().toString());
			intent.putExtra("type", ClerkSpreadEditContentActivity.TYPE_QR);
			// Request code 1 is the code onActivityResult checks.
			startActivityForResult(intent, 1);
		}else if(v==rlSaveAll) {
			saveFile();
		}else if(v==ivQR) {
			// The file is saved silently before being shown. A null result, meaning the save
			// failed, skips the viewer.
			File qrFile = saveQR(false);
			if (qrFile != null) {
				showImgViewerDialog(ClerkSpreadSaveQRActivity.this, "file://"+qrFile.getPath());
			}
		}else if(v==rlSaveQR) {
			saveQR(true);
		}
	}

	/**根据传入的二维码类型渲染图片*/
	private Drawable initImage(Byte url,Byte uid) {
		int qrWidth=ViewUtils.dip2px(180);
		try {
			Bitmap bitmap = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(url,uid,"spread_save",null,null), qrWidth, true);
			return new BitmapDrawable(getResources(), bitmap);// 生成二维码
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**保存图片*/
	private void saveFile() {
		// Captures the whole print layout, including the title, text and QR, as it is currently
		// drawn.
		rlPrint.buildDrawingCache();
		Bitmap bitmap = rlPrint.getDrawingCache();

		rlPrint.setDrawingCacheEnabled(false);
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					FILE_NAME);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				// The toast appears before flush and close, so it shows even if those later fail.
				ViewUtils.showToast("保存成功！文件在/sdcard/"+FILE_NAME);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**更新bitmap*/
	private File saveQR(boolean toast) {
		// Captures only the QR ImageView, so the saved image matches what is on screen.
		ivQR.buildDrawingCache();// 是否截取所有控件，无法截取surface
		Bitmap bitmap = ivQR.getDrawingCache();

		ivQR.setDrawingCacheEnabled(false);
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					QR_FILE_NAME);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				if(toast) {
					ViewUtils.showToast("保存成功！文件在/sdcard/"+QR_FILE_NAME);
				}
				fos.flush();
			} finally {
				fos.close();
			}
			// Returned only after the stream has closed. Any exception in creating, writing or
			// closing the file returns null instead.
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or any other request code leaves the page unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			refreshText(data.getStringExtra("title"),data.getStringExtra("text"));
		}
	}

}
