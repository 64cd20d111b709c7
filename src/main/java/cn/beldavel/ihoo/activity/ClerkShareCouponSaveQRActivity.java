/*
 * Shows a QR code with a title and caption that the user can edit, and saves the whole card as a
 * PNG. The type extra decides which URL the QR encodes, rebuilt on every resume, and which default
 * title and caption refreshText picks. When the type extra is absent, it is treated as a coupon.
 * The header's right button opens an edit screen with request code 1, and the title and text it
 * returns go back through refreshText. The save button renders the rlPrint container to a
 * fixed-name file in external storage.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享二维码页面
 */
public class ClerkShareCouponSaveQRActivity extends IHooActivity implements View.OnClickListener {

	// constant
	public static final String FILE_NAME = "youhuiquan.png";
	/** 1：优惠券二维码，2：微名片二维码 **/
	public static final int TYPE_COUPON = 1;
	/**
	 * Any type other than TYPE_BUSINESSCARD gets coupon texts in refreshText, while any type other
	 * than TYPE_COUPON gets the business-card URL in initQR.
	 */
	public static final int TYPE_BUSINESSCARD = 2;

	// UI references.
	private RelativeLayout rlPrint;
	private TextView tvTitle;
	private ImageView ivQR;
	private TextView tvText;
	private RelativeLayout rlSave;

	// data
	private String text;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_share_coupon_save_qr);
		type = getIntent().getIntExtra("type", TYPE_COUPON);
		// 初始化数据
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Regenerated on every resume, including the return from the edit screen, so the URL uses
		// the current user's data at that moment.
		initQR();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		rlPrint = (RelativeLayout) findViewById(R.id.rlPrint);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivQR = (ImageView) findViewById(R.id.ivQR);
		tvText = (TextView) findViewById(R.id.tvText);
		rlSave = (RelativeLayout) findViewById(R.id.rlSave);

		// 初始化标题栏
		initHeaderBar();
		rlSave.setOnClickListener(this);
		ivQR.setOnClickListener(this);

		// Without a text extra, text stays null and refreshText falls back to a default caption.
		if (getIntent().hasExtra("text"))
			text = getIntent().getStringExtra("text");
		// A null title makes refreshText choose the default title for the type.
		refreshText(null, text);
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar() {
		// 标题栏
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(R.string.clerk_spread_save_qr_title), null, R.drawable.btn_edit_m, null, false);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	private void initQR() {
		// 160 dp converted to pixels is the side length requested for the QR bitmap.
		int qrcodeWidth = ViewUtils.dip2px(160);
		try {
			Bitmap bitmap = null;
			if (type == TYPE_COUPON) {
				// The coupon id comes from the id extra, or 0 when it is absent. Unit and clerk
				// ids are read from the current user's clerk, so this branch needs a user with a
				// clerk.
				bitmap = QRCodeUtils.createQRCode(IHooManager.getCouponUrl(MoUserService.getCurrentUser().mqClerk.unitId,
						getIntent().getLongExtra("id", 0L), null, MoUserService.getCurrentUser().mqClerk.getId(),
						MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_QRCODE,
						"coupon_show"), qrcodeWidth,
						true);
			} else {
				bitmap = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "spread_save", null, null), qrcodeWidth,
						true);
			}
			ivQR.setImageBitmap(bitmap);
		} catch (Exception e) {
			// Any failure in building the URL or encoding it is only logged, and ivQR keeps
			// whatever it showed before.
			Log.e(e);
		}
	}

	/**
	 * Each argument is used as given unless it is empty, in which case a default built from the
	 * type and current user is shown. For coupons the title is fixed and the title argument is
	 * ignored.
	 */
	private void refreshText(String title, String text) {
		if (type != TYPE_BUSINESSCARD) {
			tvTitle.setText("魅都优惠季百店同优惠");
			tvText.setText(StringUtils.stringIsEmpty(text) ? "扫扫二维码，领取" + getIntent().getStringExtra("typeName") + "，领取后出示即可使用。" : text);
		} else {
			if (MoUserService.getCurrentClerk() != null) {
				MoUser user = MoUserService.getCurrentUser();
				String nickName = user.nickName;
				// A nickname equal to the user's sn as a string is replaced by a generic
				// salesperson label.
				if (nickName.equals(user.sn.toString()))
					nickName = "业务员";
				tvTitle.setText(StringUtils.stringIsEmpty(title) ? MoUserService.getCurrentClerk().unitName + "欢迎你" : title);
				tvText.setText(StringUtils.stringIsEmpty(text) ? "我是" + MoUserService.getCurrentUser().mqClerk.unitName + "的" + nickName
						+ "，欢迎关注我们，乐享互联网+时代的魅都O2O生活。" : text);
			} else {
				tvTitle.setText(StringUtils.stringIsEmpty(title) ? "我的微名片" : title);
				tvText.setText(StringUtils.stringIsEmpty(text) ? MoUserService.getCurrentUser().nickName + "欢迎你，和我一起乐享魅都O2O生活。还能免费开通魅店，O2O创业。" : text);
			}

		}
	}

	private void saveFile() {
		rlPrint.buildDrawingCache();
		// The container's drawing cache becomes the saved image, so the file holds the title, QR
		// and caption as laid out on screen.
		Bitmap bitmap = rlPrint.getDrawingCache();
		rlPrint.setDrawingCacheEnabled(false);
		FileOutputStream output = null;
		try {
			// Every save uses the same name in the external storage root, so it replaces the
			// previous file.
			File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
			output = new FileOutputStream(file);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
			output.close();
			ViewUtils.showToast("保存成功！文件在/sdcard/" + FILE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			ViewUtils.showToast("保存失败！");
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The edit screen receives the texts currently shown and type 2. Its result comes back in
		// onActivityResult under request code 1.
		if (v == headerBar.btnHeaderRight1) {
			Intent intent1 = new Intent(this, ClerkSpreadEditContentActivity.class);
			intent1.putExtra("title", tvTitle.getText().toString());
			intent1.putExtra("text", tvText.getText().toString());
			intent1.putExtra("type", 2);
			startActivityForResult(intent1, 1);
		} else if (v == rlSave)
			saveFile();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result updates the texts; a cancelled edit leaves them unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String title = data.getStringExtra("title");
			String text = data.getStringExtra("text");
			refreshText(title, text);
		}
	}
}
