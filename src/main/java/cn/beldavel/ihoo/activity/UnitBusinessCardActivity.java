/*
 * Shows a shop's QR business card. onCreate reads the "unitId" extra, closes when it is 0, and
 * otherwise fetches the unit profile. On success it stores mqUnit, which refreshView uses to show
 * the name and draw a QR bitmap. The save button writes a snapshot of the QR container as a PNG to
 * external storage. The share button sends the unit's name, address, link and logo to ShareUtils.
 * mqUnit stays null until the profile loads.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 魅店名片
 */
public class UnitBusinessCardActivity extends IHooActivity implements View.OnClickListener{
	private Long unitId;
	private TextView tvTitle;
	/**
	 * Null until getUnitProfile succeeds; refreshView, initQR and share all read it.
	 */
	private MqUnit mqUnit;
	
	private RelativeLayout rlQR;
	private ImageView ivQR;
	private RelativeLayout rlSave;
	private RelativeLayout rlShare;
	
	/**
	 * Resolved against the external storage root in saveFile, so each save overwrites the previous
	 * image at the same path.
	 */
	public static final String FILE_NAME = "Temp/BeldaVel/魅店码.png";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unit_business_card);
		// getLongExtra returns 0 when the extra is absent, which is treated as a missing unit.
		unitId = getIntent().getLongExtra("unitId", 0);
		if (unitId == 0) {
			finish();
			return;
		}
		initView();
		this.getUnitInfo();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlQR = (RelativeLayout) findViewById(R.id.rlQR);
		ivQR = (ImageView) findViewById(R.id.ivQR);
		rlSave = (RelativeLayout) findViewById(R.id.rlSave);
		rlShare = (RelativeLayout) findViewById(R.id.rlShare);
		initHeaderBar();
		rlSave.setOnClickListener(this);
		rlShare.setOnClickListener(this);
	}

	private void initHeaderBar() {
		this.headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				"魅店码", null, null, null, false);
	}

	/**
	 * 刷新界面
	 */
	private void refreshView() {
		tvTitle.setText(this.mqUnit.name);
		initQR();
	}

	private void initQR() {
		// 85 dip converted to pixels for the current screen density and handed to the QR generator
		// as its size.
		int qrWidth = ViewUtils.dip2px(85);
		try {
			String content = mqUnit.qrCode;
			// When the unit has no stored QR content, this builds the same tracking link that
			// share() uses, so scanning and sharing lead to the same URL.
			if (StringUtils.stringIsEmpty(content)) {
				content = IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, 
						"unit_qrcode", "ut", mqUnit.getId());
			}
			Log.e("qr:" + content);
			Bitmap qr = QRCodeUtils.createQRCode(content, qrWidth, false);
			this.ivQR.setImageBitmap(qr);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/*
	 * 获取魅店信息
	 */
	private void getUnitInfo() {
		this.showLoading(R.string.system_loading);
		MqUnitService.getUnitProfile(unitId,
				new QnServiceHandler<MqUnit>() {

					@Override
					public void onComplete(
							QnServiceResult<MqUnit> result) {
						hideLoading();
						// An empty errCode means success; any other code goes to the base
						// handler's default handling.
						if (result.errCode.equals("")) {
							mqUnit = result.entity;
							refreshView();
						} else {
							super.onComplete(result);
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		if (v == this.rlSave) {
			// Renders the whole rlQR container, not just the QR bitmap, so the saved image matches
			// what is laid out on screen.
			rlQR.buildDrawingCache();
			Bitmap bitmap = rlQR.getDrawingCache();
			rlQR.setDrawingCacheEnabled(false);
			saveFile(bitmap, FILE_NAME);
		} else if (v == this.rlShare) {
			share();
		}
	}

	/**
	 * 保存到SDCard中
	 * 
	 * @param bm
	 * @param fileName
	 * 
	 */
	private void saveFile(Bitmap bm, String fileName) {
		FileOutputStream out = null;
		try {
			// fileName includes subfolders, so the parent directories are created first. If that
			// fails, the FileOutputStream constructor throws and the failure toast is shown.
			File dirFile = new File(Environment.getExternalStorageDirectory(), fileName);
			dirFile.getParentFile().mkdirs();
			out = new FileOutputStream(dirFile);
			// compress reports failure by returning false, so it is turned into an exception to
			// reach the same failure toast.
			if (!bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("compress failed");
			}
			out.flush();
			out.close();
			// Nulling out marks the stream as closed, so the finally block only closes it when an
			// exception interrupted the steps above.
			out = null;
			ViewUtils.showToast("保存成功！文件:" + FILE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			ViewUtils.showToast("保存失败");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 分享图片
	 */
	private void share() {
		// Before the profile has loaded there is nothing to share, so the tap is ignored.
		if (mqUnit == null) {
			return;
		}
		// Arguments are title, address text, tracking link and logo URL. The logo is passed as
		// null when the unit has none.
		ShareUtils.share(this, "欢迎光临" + mqUnit.name + "，分享领券，还有多种折扣信息！", 
				CommonUIUtils.initUnitAddress(mqUnit.address, mqUnit.areaId),
				IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, 
						"unit_qrcode", "ut", mqUnit.getId()), null, 
				StringUtils.stringIsNotEmpty(mqUnit.logo) ? ImageManager.getPicUrl(mqUnit.logo) : null, null);
	}

}
