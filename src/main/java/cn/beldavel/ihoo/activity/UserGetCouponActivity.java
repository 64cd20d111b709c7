/*
 * Shows one coupon type and lets the user claim it. onCreate reads the type, or just its id, from
 * the intent, along with an optional goodsId and titles. It closes if no usable id exists and
 * otherwise fetches the full type, which initType then writes into the views. The bottom button
 * runs a chain of checks and then claims the coupon directly, or only after a share that reports
 * back through onShareCompleted. A successful claim sets type.haveOne, greys out the button and
 * opens either the goods detail or the claimed coupon.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.DialogItemChat;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqCoupon;
import cn.beldavel.ihquan.entity.MqCouponCondition;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCouponService;
import cn.beldavel.ihquan.service.MqCouponTypeService;

/**
 * 用户领取微优惠券
 *
 */
public class UserGetCouponActivity extends IHooActivity implements View.OnClickListener {

	private TextView tvTitle;
	private TextView tvFaceValue;
	private TextView tvOrderAmount;
	private TextView tvTime;
	private TextView tvContent;
	private ImageView ivQr;
	private TextView tvLimitAmount;
	private TextView tvUnitName;
	private TextView tvUnitAddress;
	private CommonBottomBar bottomBar;
	/**
	 * Replaced by the server response in getCouponTypeInfo, so from the intent's object only the
	 * id is used.
	 */
	private MqCouponType type;
	/**
	 * Read only when the intent carries no couponType object.
	 */
	private Long couponTypeId;
	private Long goodsId;
	private String mainTitle,subTitle;
	private MqCoupon coupon;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_get_coupon);
		
		if(getIntent().hasExtra("couponType")){
			type = (MqCouponType)getIntent().getSerializableExtra("couponType");
		}else{
			if(getIntent().hasExtra("couponTypeId")){
				couponTypeId = getIntent().getLongExtra("couponTypeId", 0l);
			}
		}
		
		if(getIntent().hasExtra("goodsId")){
			goodsId = getIntent().getLongExtra("goodsId", 0l);
		}
		
		if(getIntent().hasExtra("mainTitle")){
			mainTitle = getIntent().getStringExtra("mainTitle");
		}
		if(getIntent().hasExtra("subTitle")){
			subTitle = getIntent().getStringExtra("subTitle");
		}
		
		initView();
		
		// A missing extra and an id of 0 are both treated as no coupon, and the page closes before
		// any request is sent.
		if(type == null && (couponTypeId == null || couponTypeId == 0)){
			finish();
			return;
		}
		
		// 请求网络数据
		getCouponTypeInfo(type != null ? type.getId() : couponTypeId);
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvFaceValue = (TextView)findViewById(R.id.tvFaceValue);
		tvOrderAmount = (TextView)findViewById(R.id.tvOrderAmount);
		tvTime = (TextView)findViewById(R.id.tvTime);
		tvContent = (TextView)findViewById(R.id.tvContent);
		ivQr = (ImageView)findViewById(R.id.ivQr);
		tvLimitAmount = (TextView)findViewById(R.id.tvLimitAmount);
		tvUnitName = (TextView)findViewById(R.id.tvUnitName);
		tvUnitAddress = (TextView)findViewById(R.id.tvUnitAddress);
		bottomBar = (CommonBottomBar)findViewById(R.id.bottomBar);
		
		//底部云的提示
		int[][] stringIds = {{R.string.user_get_coupon_text_1_1,R.string.user_get_coupon_text_1_2}};
		// One pair of string resources is configured for the cloud bar, which is then hidden and
		// replaced by tvMessage.
		bottomCloudBar.setStringId(stringIds);
		bottomCloudBar.initView();
		
		bottomCloudBar.setVisibility(View.GONE);
		findViewById(R.id.tvMessage).setVisibility(View.VISIBLE);
		
		initBottomBar();
	}
	
	/**
	 * 初始化HeaderBar
	 */
	private void initHeaderBar(){
		if(StringUtils.stringIsEmpty(mainTitle)){
			mainTitle = "微优惠券详情";
		}
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle, subTitle, null, null, false);
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	
	/**
	 * 初始化BottomBar
	 */
	private void initBottomBar(){
		// Only the second button slot is given a label, and rlBtn2 is the view that onClick tests
		// for.
		bottomBar.initBottomBar(null, null, null, R.drawable.bg_btn_right_angle_green, "领取", null, null, null, null, null);
		bottomBar.rlBtn2.setOnClickListener(this);
	}
	
	/**
	 * 初始化优惠券类型信息
	 * 
	 */
	private void initType(){
		// The header, and with it the more-button handler that reads type, is set up only after
		// the type info has arrived.
		initHeaderBar();
		
		//机构信息
		MqUnit unit = type.mqUnit;
		if(unit != null){
			tvUnitName.setText(unit.name);
			String tempAddress = CommonUIUtils.initUnitAddress(unit.address, unit.areaId);
			tvUnitAddress.setText(tempAddress);
		}
		
		tvTitle.setText(type.name);
		// A free type shows fixed text; every other type shows its face value and an order-amount
		// text.
		if(type.type == MqCouponTypeService.TYPE_FREE){//体验券
			tvFaceValue.setText("免费");
			tvOrderAmount.setText("限指定商品");
		}else{//普通券
			tvFaceValue.setText(StringUtils.initDouble(type.faceValue));
			//设置金额面值文字
			CommonUIUtils.initAmountFaceText(type.orderAmount, tvOrderAmount);
		}
		// validityPeriod counts seconds and is turned into milliseconds, so 86400 becomes
		// 86400000. When it is null or 0, the type's fixed start and end dates are shown instead.
		if(type.validityPeriod != null && type.validityPeriod != 0){
			String stringTemp = DateTimeUtils.getCountDownTime(type.validityPeriod * 1000l);
			tvTime.setText("领取优惠券后" + stringTemp + "内有效");
		}else{
			// Year, month and day of the two dates are compared. A single-day range shows one
			// date; otherwise the already formatted end date is placed into the pattern used to
			// format the start date.
			if((type.startTime.getYear() == type.endTime.getYear())
					&&(type.startTime.getMonth() == type.endTime.getMonth())
					&&(type.startTime.getDate() == type.endTime.getDate())){
					tvTime.setText(DateTimeUtils.formatDateByPattern(type.startTime, "M月d日"));
			}else{
				tvTime.setText(DateTimeUtils.formatDateByPattern(type.startTime, "M月d日-" 
						+DateTimeUtils.formatDateByPattern(type.endTime, "M月d日")));
			}
		}
		
		tvContent.setText(type.detail);
		// Remaining coupons are limitAmount minus offerCount; for example, 50 and 48 show 2.
		tvLimitAmount.setText(String.valueOf(type.limitAmount - type.offerCount));
		
		//设置按钮禁用显示
		if(type.haveOne || (type.limitAmount - type.offerCount == 0)){
			setButtonEnabled();
		}
		
		// With a unit logo, the image view shows that logo at 110dp square with no padding;
		// otherwise it shows the bundled logo resource.
		if (type.mqUnit != null && StringUtils.stringIsNotEmpty(type.mqUnit.logo)) {
			ivQr.setScaleType(ImageView.ScaleType.FIT_XY);
			ivQr.setPadding(0, 0, 0, 0);

			ImageManager.loadImageM(type.mqUnit.logo, ivQr, getWindowManager(),
					ViewUtils.dip2px(110), ViewUtils.dip2px(110));
		} else {
			ivQr.setImageResource(R.drawable.ic_logo_m);
		}
	}
	
	/**
	 * 设置按钮禁用
	 */
	private void setButtonEnabled(){
		// Sold out takes precedence over claimed. When limitAmount is nonzero and nothing remains,
		// the button reads 已领完; otherwise haveOne gives 已领取. In both cases the click listener is
		// removed, so the button stops responding.
		if(type.limitAmount != null && type.limitAmount != 0){
			if(type.limitAmount - type.offerCount == 0){
				bottomBar.initBottomBar(null, null, null, R.drawable.bg_btn_right_angle_gray, "已领完", null, null, null, null, null);
				bottomBar.rlBtn2.setOnClickListener(null);
				return;
			}
		}
		if(type.haveOne){
			bottomBar.initBottomBar(null, null, null, R.drawable.bg_btn_right_angle_gray, "已领取", null, null, null, null, null);
			bottomBar.rlBtn2.setOnClickListener(null);
		}
	}
	
	/**
	 * 领取优惠券
	 * 
	 */
	private void getCoupon(Long couponTypeId,Long callId){
		showLoading(R.string.system_loading);
		MqCouponService.userGetCoupon(couponTypeId, callId, new QnServiceHandler<MqCoupon>() {
			@Override
			public void onComplete(QnServiceResult<MqCoupon> qnResult) {
				hideLoading();
				// Only a successful result carrying an entity changes anything; a successful
				// result with a null entity has no effect.
				if (qnResult.errCode.equals("")) {
					if (qnResult.entity != null) {
						coupon = qnResult.entity;
						coupon.mqCouponType = type;
						
						// offerCount is not changed after a claim. setButtonEnabled therefore
						// still sees the old remainder, so a type that had 1 coupon left shows 已领取
						// rather than 已领完.
						type.haveOne = true;// 设置type可用状态
						
						//领取一张更改数据
						setButtonEnabled();
						// The shown count is worked out locally as limit minus offered minus 1,
						// floored at 0. For example, 50 and 48 give 1, and 50 and 50 give 0.
						tvLimitAmount.setText((type.limitAmount - type.offerCount - 1 > 0)?String.valueOf(type.limitAmount - type.offerCount - 1):"0");
						
						//领取成功后操作
						showCouponComplete();
					}
				} else {
					super.onComplete(qnResult);
				}
			}
		});
	}
	
	/**
	 * 显示领取成功方法
	 * 
	 */
	private void showCouponComplete(){
		// A nonzero goodsId sends the user to that product; otherwise the user sees the coupon
		// just claimed.
		if(goodsId != null && goodsId != 0){//跳转到商品
			DialogUtils.showGoodsDetail(this, goodsId, null,null);
			ViewUtils.showToast("亲，您已成功领取优惠券，下单享优惠");
		}else{//跳转到优惠券
			DialogUtils.showUserCouponDetail(this, null, coupon, null,null);
			ViewUtils.showToast("你已领取成功");
		}
		
	}
	
	/**
	 * 获取优惠券类型详情信息
	 * 
	 */
	private void getCouponTypeInfo(Long id){
		showLoading(R.string.system_waiting);
		MqCouponTypeService.getCouponTypeInfo(id, new QnServiceHandler<MqCouponType>() {
			@Override
			public void onComplete(QnServiceResult<MqCouponType> qnResult) {
				hideLoading();
				if (qnResult.errCode.equals("")) {
					// Overwrites any type object passed in the intent before initType reads from
					// it.
					type = qnResult.entity;
					
					initType();
				} else {
					super.onComplete(qnResult);
				}
			}
		});
	}
	
	/**
	 * 初始化二维码
	 */
	private Bitmap initQR(){
		int widthAndHeight = ViewUtils.dip2px(180);
		try {
			String url = IHooManager.getCouponUrl(type.unitId, type.getId(), null, null, 
					 MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "coupon_show");
			return QRCodeUtils.createQRCode(url, widthAndHeight, true);
		} catch (Exception e) {
			Log.e(e);
		}
		return null;
	}

	/**
	 * 显示更多 对话框
	 */
	private void showDialog() {
		Bitmap bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_coupon_share_m);
		// The more dialog offers a single item: a chat entry bound to the coupon's unit id.
		IDialogItem[] IDialogItems = { 
				new DialogItemChat(this,type.unitId)
				};
		DialogUtils.showMoreDialog(this, IDialogItems, true);
	}
	
	/*------------------------------------------------------------------------------------------
	// listener method
	------------------------------------------------------------------------------------------*/

	/**
	 * 按钮点击
	 */
	@Override
	public void onClick(View v) {
		// Checks run in this order: already claimed opens the unit's goods list instead, a limit
		// of 0 shows a toast, and a clerk or the user's own unit is refused. Only then is the
		// claim condition examined.
		if(v == bottomBar.rlBtn2){
			if(type.haveOne){
				DialogUtils.showGoodsList(this,"商品",type.unitName, type.unitId, null);
				return;
			}
			if(type.limitAmount == 0){
				ViewUtils.showToast("暂无优惠券领");
				return;
			}
			
			if (MoUserService.getCurrentClerk() != null) {
				ViewUtils.showToast("商家身份不能领优惠券！");
				return;
			}
			
			// 非普通身份不能领取优惠券
			if (DialogUtils.isMyUnit(type.unitId)) {
				ViewUtils.showToast("商家身份不能领优惠券！");
				return;
			}
			
			MqCouponCondition mqCouponCondition = type.mqCouponCondition;
			// A null condition claims at once. Condition type 1 shares first and claims in
			// onShareCompleted, and any other condition type calls mustUpdateVersion.
			if(mqCouponCondition == null){
				//普通的领取
				getCoupon(type.getId(),null);
			}else if(mqCouponCondition != null && mqCouponCondition.type == 1){//有分享条件
				// The share text includes the remaining count, limit minus offered. The link is
				// tagged with PROMO_TRACK_SOURCE_APP and "coupon_get", unlike the QR link, which
				// uses the QR code source.
				Bitmap bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_coupon_share_m);
				//分享后领取
				ShareUtils.share(this, "魅都优惠季百店同优惠", 
						type.unitName + "价值" + type.faceValue + "元优惠券，仅剩" + (type.limitAmount - type.offerCount) + "张，亲们赶快动手抢起来，领取后出示即可使用。", 
						IHooManager.getCouponUrl(type.unitId, type.getId(), null, null, 
								 MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_APP, "coupon_get"),
						bitmap, null, "分享后领取" ,new byte[]{1});
			}else{
				mustUpdateVersion();
			}
		}
	}

	/**
	 * 分享回调
	 */
	@Override
	public void onShareCompleted(boolean isSucess) {
		// Invoked after the share started in onClick. Success runs the same claim as the
		// unconditional path, with a null callId.
		if(isSucess){//分享成功，领取优惠券
			getCoupon(type.getId(),null);
		}else{//分享失败
			ViewUtils.showToast("亲，分享失败");
		}
	}
}
