/*
 * Renders a mock member card from the name and detail text passed in by the edit screen, with
 * default labels when either one is empty. initView fills the text views, reads the optional
 * memberTypeId and builds the QR code synchronously. The unit name comes later: the asynchronous
 * getUnitProfile call started in onCreate passes its result to refreshInfo, which writes it to
 * tvUnitName. The QR content is a member URL built from the current clerk's unit and id, the user
 * id, and the memberTypeId if one was passed.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

/**
 * 会员卡样式预览页面
 * 
 */
public class UnitMgtMemberTypePreviewActivity extends IHooActivity {
	//控件
	private RelativeLayout rlCard;
	private ImageView ivSign;
	private TextView tvUnitName;
	private TextView tvTypeName;
	private ImageView ivQr;
	private TextView tvText;
	//会员卡类型编号
	private Long memberTypeId;
	//所属单位信息
	private MqUnit unit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_member_type_preview);
		initView();
		getUnitProfile(MoUserService.getCurrentClerk().unitId);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		rlCard = (RelativeLayout) findViewById(R.id.rlCard);
		ivSign = (ImageView) findViewById(R.id.ivSign);
		tvUnitName = (TextView) findViewById(R.id.tvUnitName);
		tvTypeName = (TextView) findViewById(R.id.tvTypeName);
		ivQr = (ImageView) findViewById(R.id.ivQr);
		tvText = (TextView) findViewById(R.id.tvText);
		//刷新头部标题
		if(StringUtils.stringIsNotEmpty(getIntent().getStringExtra("typeName"))) {
			headerBar.setMainTitleText(getIntent().getStringExtra("typeName")+"预览");
		} else {
			headerBar.setMainTitleText("会员卡");
		}
		headerBar.setSubTitleText(MoUserService.getCurrentUser().mqClerk.unitName);
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD);
		int[][]stringId = new int[][]{
				{R.string.unit_mgt_member_type_preview_text1,R.string.unit_mgt_member_type_preview_text2},
				{R.string.unit_mgt_member_type_preview_text3,R.string.unit_mgt_member_type_preview_text4}
			};
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();
		Intent intent = getIntent();
		// memberTypeId is set only when the extra exists, so for an unsaved type it stays null
		// rather than 0.
		if(intent != null && intent.hasExtra("memberTypeId")) {
			memberTypeId = intent.getLongExtra("memberTypeId", 0);
		}
		if(StringUtils.stringIsNotEmpty(getIntent().getStringExtra("typeName"))) {
			tvTypeName.setText(getIntent().getStringExtra("typeName"));
		} else {
			tvTypeName.setText("会员卡");
		}
		if(StringUtils.stringIsNotEmpty(getIntent().getStringExtra("text"))) {
			tvText.setText(getIntent().getStringExtra("text"));
		} else {
			tvText.setText("享受待遇");
		}
		initQR();
	}
	
	/**
	 * 刷新信息
	 */
	private void refreshInfo(){
		tvUnitName.setText(unit.name);
	}

	//获取单位信息
	private void getUnitProfile(Long unitId) {
		// A unit id of 0 closes the screen before any request is sent; for example 0L finishes at
		// once, while 42L goes on to load the profile.
		if(unitId == 0) {
			finish();
			return;
		}
		showLoading(R.string.system_loading);
		MqUnitService.getUnitProfile(unitId, new QnServiceHandler<MqUnit>() {

			@Override
			public void onComplete(QnServiceResult<MqUnit> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					unit = result.entity;
					// refreshInfo reads unit.name, so it is called only after a successful
					// response has assigned unit.
					refreshInfo();
				} else {
					super.onComplete(result);
				}

			}
		});
	}
	
	/**
	 * 初始化二维码
	 */
	private void initQR() {
		// Each clerk-based value is null when there is no current clerk, and the URL is then built
		// with those nulls.
		Long unitId =  MoUserService.getCurrentClerk() == null ? null
				: MoUserService.getCurrentClerk().unitId;
		Long mqClerkId = MoUserService.getCurrentClerk() != null ?MoUserService.getCurrentClerk().getId():null;
		long mqUserId = MoUserService.getCurrentUserId();
		// The QR bitmap is 110 dp, converted to pixels so it keeps the same physical size on
		// screens of different density.
		int qrCodeSize = ViewUtils.dip2px(110);
		Bitmap bm = null;
		//二维码内容
		try {
			bm = QRCodeUtils.createQRCode(IHooManager.getMemberUrl(
					unitId,
					memberTypeId,
					null,
					mqClerkId,
					mqUserId,
					null,
					MoUserService.PROMO_TRACK_SOURCE_QRCODE,
					"member_preview"),
					qrCodeSize,
					true);
			ivQr.setImageBitmap(bm);
		} catch (Exception e) {
			Log.e("error", String.valueOf(e.getMessage()), e);
		}
		
	}

}
