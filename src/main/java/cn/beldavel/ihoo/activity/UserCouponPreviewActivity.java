/*
 * Shows one coupon to the user: the coupon comes serialized in the launching intent or is fetched
 * by its id, and refreshView then fills in the unit, value, validity dates, detail text and a QR
 * code from the coupon and its type. onCreate binds the views through initView before either path,
 * because refreshView writes to them and the fetch callback calls refreshView. The header's more
 * button opens a share and chat menu. The bottom bar's right button opens the unit's goods list.
 * onCouponUsed closes the screen when the given id matches the shown coupon.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CommonDialogAlertAdapter;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqCoupon;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCouponService;
import cn.beldavel.ihquan.service.MqCouponTypeService;

/**
 * 预览优惠券
 */
public class UserCouponPreviewActivity extends IHooActivity implements
		View.OnClickListener {

	/**
	 * Set from the intent or from the detail fetch; refreshView, initQR, the menu and onClick all
	 * read coupon.mqCouponType without a null check, so they expect it to be set by then.
	 */
	private MqCoupon coupon;
	/**
	 * Read with a default of 0, so a missing extra and an explicit 0 both mean no id.
	 */
	private Long couponId;
	private String mainTitle;
	private String subTitle;
	private TextView tvUnitName;
	private TextView tvTitle;
	private TextView tvFaceValue;
	private TextView tvOrderAmount;
	private TextView tvTime;
	private TextView tvContent;
	private ImageView ivQr;
	private RelativeLayout rlLimitAmount;
	private TextView tvMessage;
	private TextView tvUnitAddress;
	private CommonBottomBar bottomBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_coupon_preview);

		if (getIntent().hasExtra("coupon")) {
			coupon = (MqCoupon) getIntent().getSerializableExtra("coupon");
		}
		couponId = getIntent().getLongExtra("couponId", 0);
		// With neither a coupon nor a non-zero id there is nothing to show, so the activity closes
		// before any view is bound.
		if (coupon == null && couponId == 0) {
			this.finish();
			return;
		}

		if (getIntent().hasExtra("mainTitle")) {
			mainTitle = getIntent().getStringExtra("mainTitle");
		}

		if (getIntent().hasExtra("subTitle")) {
			subTitle = getIntent().getStringExtra("subTitle");
		}

		// 初始化界面
		initView();

		// 刷新界面
		if (coupon != null) {
			// A passed-in coupon is shown at once with no network call; otherwise getCouponDetail
			// fills coupon and calls refreshView from its callback.
			refreshView();
		} else {
			getCouponDetail();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		tvUnitName = (TextView) this.findViewById(R.id.tvUnitName);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvFaceValue = (TextView) this.findViewById(R.id.tvFaceValue);
		tvOrderAmount = (TextView) this.findViewById(R.id.tvOrderAmount);
		tvTime = (TextView) this.findViewById(R.id.tvTime);
		tvContent = (TextView) this.findViewById(R.id.tvContent);
		ivQr = (ImageView) this.findViewById(R.id.ivQr);
		rlLimitAmount = (RelativeLayout) this.findViewById(R.id.rlLimitAmount);
		tvMessage = (TextView) this.findViewById(R.id.tvMessage);
		tvUnitAddress = (TextView) this.findViewById(R.id.tvUnitAddress);
		bottomBar = (CommonBottomBar) this.findViewById(R.id.bottomBar);
	}

	/**
	 * 获取优惠券详情
	 */
	private void getCouponDetail() {

		// When errCode equals the empty string, the callback closes the screen if no entity came
		// back, and otherwise stores and shows the coupon; any other errCode is handed to the base
		// QnServiceHandler.onComplete.
		MqCouponService.getCouponDetail(couponId,
				new QnServiceHandler<MqCoupon>() {
					@Override
					public void onComplete(QnServiceResult<MqCoupon> result) {
						if (result.errCode.equals("")) {
							if (result.entity == null) {
								UserCouponPreviewActivity.this.finish();
								return;
							}

							coupon = result.entity;
							refreshView();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * 刷新界面
	 */
	private void refreshView() {

		// mqCouponType is used without a check, while mqUnit may be null, in which case the unit
		// name, address and header subtitle are not set.
		MqCouponType mqCouponType = coupon.mqCouponType;
		MqUnit mqUnit = mqCouponType.mqUnit;
		if (mqUnit != null) {
			tvUnitName.setText(mqUnit.name);
			tvUnitAddress.setText(CommonUIUtils.initUnitAddress(
					mqUnit.address, mqUnit.areaId));
			headerBar.setSubTitleText(mqUnit.name);
		}

		tvTitle.setText(mqCouponType.name);
		// Free coupons show fixed text instead of a face value and an order threshold.
		if (mqCouponType.type == MqCouponTypeService.TYPE_FREE) {
			tvFaceValue.setText("免费");
			tvOrderAmount.setText("限指定商品");
		} else {
			tvFaceValue.setText(StringUtils.initDouble(mqCouponType.faceValue));
			CommonUIUtils.initAmountFaceText(mqCouponType.orderAmount,
					tvOrderAmount);
		}

		// 初始化有效期
		if (coupon.startTime.getYear() == coupon.endTime.getYear()
				&& coupon.startTime.getMonth() == coupon.endTime.getMonth()
				&& coupon.startTime.getDate() == coupon.endTime.getDate()) {
			// On the same calendar day one date is shown, such as 3月5日. Otherwise the end date,
			// already formatted, becomes part of the start date's pattern, giving for example
			// 3月5日-3月9日.
			tvTime.setText(DateTimeUtils.formatDateByPattern(coupon.startTime,
					"M月d日"));
		} else {
			tvTime.setText(DateTimeUtils.formatDateByPattern(
					coupon.startTime,
					"M月d日-"
							+ DateTimeUtils.formatDateByPattern(coupon.endTime,
									"M月d日")));
		}

		tvContent.setText(mqCouponType.detail);

		// On this screen the limit-amount row is always hidden and the message is always shown.
		rlLimitAmount.setVisibility(View.GONE);
		tvMessage.setVisibility(View.VISIBLE);
		initQR();
		// 初始化和刷新头部
		initHeaderBar();

		// 初始化和刷新底部
		initBottomBar();

		// One pair of string ids is handed to bottomCloudBar, which is then initialized and hidden
		// straight away.
		int[][] stringId = new int[][] { {
				R.string.user_get_coupon_text_1_1,
				R.string.user_get_coupon_text_1_2 }, };
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();
		bottomCloudBar.setVisibility(View.GONE);
	}

	/**
	 * 初始化头部
	 */
	private void initHeaderBar() {
		// A missing or empty title from the intent falls back to a fixed title.
		if (StringUtils.stringIsEmpty(mainTitle)) {
			mainTitle = "微优惠券详情";
		}
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle,
				subTitle, null, null, true);

		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});

	}

	/**
	 * 初始化底部
	 */
	private void initBottomBar() {
		bottomBar.initBottomBar(null, null, null,
				R.drawable.bg_btn_right_angle_green, "预约", null, null, null,
				null, null);

		bottomBar.rlBtn2.setOnClickListener(this);
	}

	/**
	 * 显示二维码
	 */
	private void initQR() {
		// 110 dp converted to pixels gives the side length of the QR bitmap.
		int qrWidth = ViewUtils.dip2px(110);
		// 显示二维码
		Bitmap qrCodeBitmap = null;
		try {
			// The link carries the unit, coupon type, coupon, clerk and user ids, plus the app
			// source and the coupon_show tag. Any exception is only logged, and ivQr is left
			// without a QR image.
			qrCodeBitmap = QRCodeUtils.createQRCode(
					IHooManager.getCouponUrl(coupon.mqCouponType.unitId,
							coupon.mqCouponType.getId(), coupon.getId(),
							coupon.clerkId, coupon.userId, null, MoUserService.PROMO_TRACK_SOURCE_APP,
							"coupon_show"), qrWidth, true);
			ivQr.setImageBitmap(qrCodeBitmap);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 显示更多菜单
	 */
	private void showMoreDialog() {
		// The menu lists share and chat in that order; the click handler compares the chosen label
		// with resource strings instead of using its index.
		final String[] strArray = new String[] {
				getString(R.string.dialog_select_share),
				getString(R.string.dialog_select_chat) };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(strArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (strArray[i].equals(getResources().getString(
								R.string.dialog_select_chat))) {
							DialogUtils.chatClerk(
									UserCouponPreviewActivity.this,
									coupon.mqCouponType.unitId);
						} else if (strArray[i].equals(getResources().getString(
								R.string.dialog_select_enter_into_unit))) {
							DialogUtils.showUnitHome(
									UserCouponPreviewActivity.this,
									coupon.mqCouponType.unitId);

						} else if (strArray[i].equals(getResources().getString(
								R.string.dialog_select_share))) {
							// The share image is the QR bitmap that initQR put into ivQr, taken
							// back out of the view's drawable.
							BitmapDrawable bitmapDrawable = (BitmapDrawable) ivQr
									.getDrawable();
							ShareUtils.share(
									UserCouponPreviewActivity.this,
									coupon.mqCouponType.name,
									coupon.mqCouponType.detail,
									IHooManager.getQuanUrlByCurrentUser(null,
											MoUserService.PROMO_TRACK_SOURCE_APP, "coupon_share", "cp",
											coupon.mqCouponType.getId()),
									bitmapDrawable.getBitmap(), null);
						}

					}
				}).show();

		// After show(), the list's adapter is replaced with CommonDialogAlertAdapter built from
		// the same labels, so the rows keep the order of strArray that the click handler indexes.
		dialog.getListView()
				.setAdapter(
						new CommonDialogAlertAdapter(initDialogItem(strArray),
								UserCouponPreviewActivity.this));
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 初始化自定义dialog内容
	 */
	private String[][] initDialogItem(String[] str) {
		// Pairs each label with a blank second entry; for example {share, chat} becomes {{share,
		// ""}, {chat, ""}}.
		int length = str.length;
		String[][] items = new String[length][2];
		for (int i = 0; i < length; i++) {
			items[i][0] = str[i];
			items[i][1] = "";
		}
		return items;
	}

	/**
	 * 商家确认使用该优惠券后提示并关闭页面
	 */
	public void onCouponUsed(Long couponId) {
		// Acts only when both ids are non-null and equal, so a notice for another coupon, or one
		// that arrives before the fetch has set coupon, is ignored.
		if (couponId != null && coupon != null && coupon.getId() != null
				&& couponId.equals(this.coupon.getId())) {
			ViewUtils.showToast("商家已确认您使用该优惠券");
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// initBottomBar registers this listener only on the bottom bar's second button.
		if (v == bottomBar.rlBtn2) {
			DialogUtils.showGoodsList(this, "商品", coupon.mqCouponType.unitName,
					coupon.unitId, null);
		}
	}
}
