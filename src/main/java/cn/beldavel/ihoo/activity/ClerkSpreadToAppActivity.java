/*
 * Shows an editable promotion text and lets the clerk share it, together with a QR code image,
 * through several apps or by SMS. onCreate reads the "type" extra first, then fills the text,
 * binds the click handlers and draws the share image once. The image is a white bitmap holding the
 * QR code and a caption, written as a PNG to a temp file that every image share attaches by URI.
 * Tapping the text or the header edit button opens the editor for a result, and the text it
 * returns replaces the shown one.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
 * 店员推广给好友界面
 * 
 */
public class ClerkSpreadToAppActivity extends IHooActivity implements
		View.OnClickListener {

	private TextView etText;
	private ImageView ivSina;
	private ImageView ivSohu;
	private ImageView ivTencent;
	private ImageView ivWeixin;
	private LinearLayout llSms;
	
	private Bitmap qrCodeBitmap;
	
	/**
	 * Fixed for this instance, so every image share attaches this same file; it is only written by
	 * saveFile, after a QR code was made.
	 */
	private final File file = ImageUtils.getTempImageFile();
	/**
	 * The canvas is 227 x 133 dp; with the 106 dp QR code drawn at x = 60 dp, the code spans 60 to
	 * 166 dp across.
	 */
	private Bitmap output = Bitmap.createBitmap(ViewUtils.dip2px(227),
			ViewUtils.dip2px(133), Bitmap.Config.ARGB_8888);
	
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_spread_to_app);
		
		// Must be read before initView, because refreshText picks its default text by this value;
		// a missing extra gives 1.
		type = getIntent().getIntExtra("type", 1);
 
		initView();
	}

	@Override
	protected void onResume()
	{
	    super.onResume();
	}
	
	private void initView() {
		etText = (TextView) findViewById(R.id.etText);
		ivSina = (ImageView) findViewById(R.id.ivSina);
		ivTencent = (ImageView) findViewById(R.id.ivTencent);
		ivWeixin = (ImageView) findViewById(R.id.ivWeixin);
		ivSohu = (ImageView) findViewById(R.id.ivSohu);
		llSms = (LinearLayout) findViewById(R.id.llSms);
		
		// Runs after etText is bound above; a null or empty "text" extra falls through to the
		// type-based default.
		refreshText(getIntent().getStringExtra("text"));

		initHeaderBar();

		etText.setOnClickListener(this);
		ivSina.setOnClickListener(this);
		ivSohu.setOnClickListener(this);
		ivTencent.setOnClickListener(this);
		ivWeixin.setOnClickListener(this);
		llSms.setOnClickListener(this);
		
		// The share image is built only here, so it is not redrawn on resume or after the text is
		// edited.
		image();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources()
				.getString(R.string.clerk_spread_edit_content_title), null,
				R.drawable.btn_edit_60, null, false);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	/**
	 * Order of choice: non-empty given text wins, then type 2 uses a scheme string, then type 1
	 * builds text from the current clerk; any other type leaves the view unchanged.
	 */
	private void refreshText(String text) {
		if (text != null && !text.equals("")) {
			etText.setText(text);
		} else if (type == 2) {
			etText.setText(MqCategoryService.getUISchemeString(R.string.class,
					"clerk_sperad_to_app_hint_oo"));
		} else if (type == 1) {
			// 单位名 + 部门 + 职位（无职位时用默认文案）
			String customContent = MoUserService.getCurrentClerk().unitName;
			// The literal string "null" counts as missing, as well as a real null.
			if (MoUserService.getCurrentClerk().department != null
					&& !MoUserService.getCurrentClerk().department.equals("null")) {
				// Parts are joined with no separator, e.g. unit "A店" plus department "销售部" gives
				// "A店销售部".
				customContent = customContent.concat(MoUserService.getCurrentClerk().department);
			}
			if (MoUserService.getCurrentClerk().position != null
					&& !MoUserService.getCurrentClerk().position.equals("null")
					&& !MoUserService.getCurrentClerk().position.equals("")) {
				customContent = customContent.concat(MoUserService.getCurrentClerk().position);
			} else {
				customContent = customContent.concat(MqCategoryService.getUISchemeString(
						R.string.class, "clerk_spread_to_app_hint_text"));
			}
			// The joined unit, department and position text is filled into the hint template
			// resource.
			etText.setText(ViewUtils.getStringByResID(
					R.string.clerk_spread_to_app_hint, customContent));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both the header button and the text open the same editor with the current text; request
		// code 1 is what onActivityResult accepts.
		if (v == headerBar.btnHeaderRight1 || v == etText) {
			Intent i = new Intent(ClerkSpreadToAppActivity.this,
					ClerkSpreadEditContentActivity.class);
			i.putExtra("text", etText.getText().toString());
			i.putExtra("type", 1);
			startActivityForResult(i, 1);
		} else if (v == ivSina) {
			// The four image shares differ only in the target package constant; each sends the
			// current text plus a link built with platform byte 5.
			ShareUtils.shareImg(this,initContent(Byte.valueOf((byte) 5)),Uri
					.fromFile(file), ShareUtils.APP_PACKAGE_NAMES_SINA);
		} else if (v == ivSohu) {
			ShareUtils.shareImg(this,initContent(Byte.valueOf((byte) 5)),Uri
					.fromFile(file), ShareUtils.APP_PACKAGE_NAMES_SOHU);
		} else if (v == ivTencent) {
			ShareUtils.shareImg(this,initContent(Byte.valueOf((byte) 5)), Uri
					.fromFile(file), ShareUtils.APP_PACKAGE_NAMES_TENCENT);
		} else if (v == ivWeixin) {
			ShareUtils.shareImg(this,initContent(Byte.valueOf((byte) 5)), Uri
					.fromFile(file), ShareUtils.APP_PACKAGE_NAMES_WEIXIN);
		} else if (v == llSms) {
			// SMS sends text only, with an empty recipient and a link built with platform byte 9;
			// no image is attached.
			QnContactService.showSendSms("", initContent((byte) 9), ClerkSpreadToAppActivity.this);
		}
	}

	/**
	 * Appends the user's promotion link straight after the edited text, with no separator.
	 */
	private String initContent(Byte platform){
		String customContent = etText.getText().toString();
		return customContent + IHooManager.getQuanUrlByCurrentUser(null,
				platform, "spread_app", null, null);
	}
	
	/**
	 * Encodes the link tagged with the QR tracking source at 106 dp; on any exception it only
	 * logs, so qrCodeBitmap keeps its earlier value, null on first use.
	 */
	private void initQR(){
		int qrSize = ViewUtils.dip2px(106);
		try {
			qrCodeBitmap = QRCodeUtils.createQRCode(IHooManager
					.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE,
							"spread_app", null, null), qrSize, false);
		} catch (Exception e) {
			Log.e(e);
		}
		
	}
	private void image() {
		initQR();
		// Without a QR code nothing is drawn or saved, so the temp file is not written here.
		if (qrCodeBitmap == null) {
			return;
		}
		Canvas canvas = new Canvas(output);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		
		// 画二维码
		canvas.drawBitmap(qrCodeBitmap, ViewUtils.dip2px(60), 10, null);

		// 画文字
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(getResources().getDimension(R.dimen.text_size_eq_22px));
		// The caption starts at x = 88 dp, and its baseline sits 20 dp below the QR code's height,
		// under the code.
		canvas.drawText("扫一扫", ViewUtils.dip2px(88), (float) qrCodeBitmap.getHeight()
				+ ViewUtils.dip2px(20), mPaint);

		canvas.restore();

		saveFile(output);
	}
	
	/**
	 * Failures while writing are only printed, never rethrown; the stream is closed in finally,
	 * whether or not writing succeeded.
	 */
	private void saveFile(Bitmap output) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			output.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result from request 1 is used; empty returned text makes refreshText
		// fall back to the type-based default.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			refreshText(data.getStringExtra("text"));
		}
	}
}
