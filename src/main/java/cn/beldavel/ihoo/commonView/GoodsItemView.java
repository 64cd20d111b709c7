/*
 * Compound view for one goods item. It inflates goods_item_view, sizes the picture, and in
 * initData fills in the name, unit name, price, coupon price and marker icons from an MqGoods. It
 * can also show an add-to-cart button, which checks the current user and the goods before calling
 * MqUnitService. On success it raises the locally stored cart size by one and asks the hosting
 * list activity to refresh its cart count. Item clicks are deferred: setOnClickListener only
 * stores the listener, and initData attaches it along with the goods tag. For that reason
 * setUnitName, setIsShowAdd and setOnClickListener must be called before initData.
 */
package cn.beldavel.ihoo.commonView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkGoodsListActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.TagGoodsListActivity;
import cn.beldavel.ihoo.activity.UnitGoodsListActivity;
import cn.beldavel.ihoo.activity.UnitSlaveGoodsListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqUnitService;

//@formatter:off
/**
 * 展品item布局
 */
//@formatter:on
public class GoodsItemView extends RelativeLayout {

	private Context context;

	private ImageView ivPic;// 展品图片
	private ImageView ivTypeGroupon;// 展品联合销售标示
	private ImageView ivTypeCoupon;// 展品可使用优惠券标示
	private ImageView ivType;// 展品类型标示
	private ImageView ivPicHint;// 展品图片提示
	private RelativeLayout rlContent; // 内容容器
	private TextView tvName;// 展品名称
	private TextView tvPrice;// 展品价格
	private RelativeLayout rlUseCouponPrice; // 使用优惠券容器
	private TextView tvUseCouponPrice; // 使用优惠券价格
	private RelativeLayout rlOriPrice; // 原价容器
	private TextView tvOriPrice; // 原价
	private TextView tvUnitName;// 展品所属单位名称
	private ImageView ivIsSelect; // 是否购物车中选择标示
	private RelativeLayout rlAdd;// 添加至购物车

	private OnClickListener listener;// 展品点击事件
	private Boolean isShowAdd; // 是否显示添加至购物车按钮
	private String unitName; // 展品所属单位名称
	/**
	 * paddingLeft is static, so one value is shared by every GoodsItemView in the process.
	 */
	private static int paddingLeft;// 展品左边距
	/**
	 * width and height come from CommonUIUtils.computeGoodsPicWHPadding and are applied to ivPic
	 * in initData.
	 */
	private int width;// 展品图片宽度
	private int height;// 展品图片高度

	public GoodsItemView(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from XML. It stores the context, inflates goods_item_view
	 * into this layout and binds the child views. initData relies on all three.
	 */
	public GoodsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.goods_item_view, this);
		initView();
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void setIsShowAdd(Boolean isShowAdd) {
		this.isShowAdd = isShowAdd;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	//@formatter:off
	/**
	 * 初始化layout各个控件，并初始化展品图片的长和宽
	 */
	//@formatter:on
	private void initView() {

		ivPic = (ImageView) findViewById(R.id.ivPic);
		ivTypeGroupon = (ImageView) findViewById(R.id.ivTypeGroupon);
		ivTypeCoupon = (ImageView) findViewById(R.id.ivTypeCoupon);
		ivType = (ImageView) findViewById(R.id.ivType);
		ivPicHint = (ImageView) findViewById(R.id.ivPicHint);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		rlUseCouponPrice = (RelativeLayout) findViewById(R.id.rlUseCouponPrice);
		tvUseCouponPrice = (TextView) findViewById(R.id.tvUseCouponPrice);
		rlOriPrice = (RelativeLayout) findViewById(R.id.rlOriPrice);
		tvOriPrice = (TextView) findViewById(R.id.tvOriPrice);
		tvUnitName = (TextView) findViewById(R.id.tvUnitName);
		ivIsSelect = (ImageView) findViewById(R.id.ivIsSelect);
		rlAdd = (RelativeLayout) findViewById(R.id.rlAdd);
		// The returned array holds the picture width at index 0, its height at index 1 and the
		// left padding at index 2.
		if (width == 0 || paddingLeft == 0) {
			int[] lygoods = CommonUIUtils.computeGoodsPicWHPadding(context);
			width = lygoods[0];
			height = lygoods[1];
			paddingLeft = lygoods[2];
		}
	}

	//@formatter:off
	/**
	 * 为view填充数据
	 * @param mqGoods
	 */
	//@formatter:on
	public void initData(final MqGoods mqGoods) {
		/** 容器 添加展品背景颜色 */
		rlContent.setBackgroundColor(context.getResources().getColor(R.color.white));

		/** 展品图片 添加展品新的宽度 高度 */
		ivPic.getLayoutParams().height = height;
		// The picture size is reapplied on every bind from the computed width and height.
		ivPic.getLayoutParams().width = width;
		ImageManager.loadImageM(mqGoods.picInfo, ivPic, ((IHooActivity) context).getWindowManager(), null, null);

		/** 展品 name */
		tvName.setText(mqGoods.name);

		/** 展品单位 name */
		if (StringUtils.stringIsNotEmpty(mqGoods.unitName) || StringUtils.stringIsNotEmpty(unitName)) {
			// The goods' own unitName takes priority over the one given through setUnitName. If
			// both are empty, the text is left unchanged.
			tvUnitName.setText(StringUtils.stringIsNotEmpty(mqGoods.unitName) ? mqGoods.unitName : unitName);
		}

		/** 展品 价格 */
		tvPrice.setText(StringUtils.initDouble(mqGoods.price));

		ivType.setVisibility(View.VISIBLE);

		/** 优惠券标示显示 */
		ivTypeCoupon.setVisibility(View.GONE);
		// The coupon marker shows only when couponTypeStatus is non-null and non-zero. Each marker
		// is hidden first, so a reused view does not keep stale icons.
		Boolean hasCoupon = (mqGoods.couponTypeStatus != null && mqGoods.couponTypeStatus.byteValue() != 0);
		if (hasCoupon) {
			ivTypeCoupon.setVisibility(View.VISIBLE);
		}

		/** 联合销售标示 */
		ivTypeGroupon.setVisibility(View.GONE);
		// The joint-sale marker follows checkBinProperty(256).
		if (mqGoods.checkBinProperty(256)) {
			ivTypeGroupon.setVisibility(View.VISIBLE);
		}

		/** 原价 */
		rlOriPrice.setVisibility(View.GONE);
		ivPicHint.setVisibility(View.GONE);
		// status is unboxed directly, so it must be non-null. Status 6 shows the picture hint.
		if (mqGoods.status.byteValue() == 6) {
			ivPicHint.setVisibility(View.VISIBLE);
		}

		/** 使用优惠券 */
		rlUseCouponPrice.setVisibility(View.GONE);
		MqCouponType mqCouponType = mqGoods.mqCouponType;
		if (mqGoods.mqCouponType != null) {
			rlUseCouponPrice.setVisibility(View.VISIBLE);
			// Coupon type 3 shows fixed text instead of an amount. Other types show a price only
			// when faceValue is set; otherwise the old text stays.
			if (mqCouponType.type.byteValue() == 3) {
				tvUseCouponPrice.setText("免费");
			} else {
				if (mqCouponType.faceValue != null) {
					double price = 0.00;
					// The price after the coupon is floored at zero. For example, a price of 50
					// with a face value of 20 shows 30, while a face value of 60 shows 0.00.
					if (mqGoods.price - mqGoods.mqCouponType.faceValue > 0.0)
						price = mqGoods.price - mqGoods.mqCouponType.faceValue;
					tvUseCouponPrice.setText(StringUtils.initDouble(price));
				}
			}
		}

		/** 选择添加 */
		ivIsSelect.setVisibility(View.GONE);
		if (mqGoods.isSelected) {
			ivIsSelect.setVisibility(View.VISIBLE);
		}

		/** 加入购物车 */
		rlAdd.setVisibility(View.GONE);
		// isShowAdd is a nullable Boolean, and null is treated like false.
		if (isShowAdd != null && isShowAdd) {
			rlAdd.setTag(R.id.tag_object, mqGoods);
			rlAdd.setVisibility(View.VISIBLE);
			rlAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any user with a clerk record is refused, admins with one message and other
					// clerks with another. Only after that is the goods' bp checked, and goods
					// that need a clerk or a booking time are kept out of the cart.
					if (MoUserService.getCurrentUser().mqClerk != null && MoUserService.getCurrentUser().mqClerk.level.equals(MqClerkService.LEVEL_ADMIN)) {
						ViewUtils.showToast("请切换顾客身份添加商品！");
						return;
					}

					if (MoUserService.getCurrentUser().mqClerk != null) {
						ViewUtils.showToast("请注册新用户添加商品！");
						return;
					}

					if (CommonUIUtils.isNeedClerkOrBookTime(mqGoods.bp)) {
						ViewUtils.showToast("该商品需要选择服务人、预约时间或活动报名商品，需单独下单，不能加到购物车中！");
						return;
					}

					// Adds one unit of this goods, passing its id as a string.
					updateUserShoppingCartInfo(mqGoods.getId().toString(), 1);
				}
			});
		}

		/** 展品item click listener */
		if (listener != null) {
			// The goods is tagged under R.id.tag_object so the shared listener can read which item
			// was tapped.
			setTag(R.id.tag_object, mqGoods);
			super.setOnClickListener(listener);
		}
	}

	//@formatter:off
	/**
	 * 商登录用户将该展品加到购物车中
	 * @param goodsId
	 * @param num
	 */
	//@formatter:on
	private void updateUserShoppingCartInfo(String goodsId, Integer num) {
		((IHooActivity) context).showLoading(R.string.system_loading);

		// The loading indicator is hidden on completion, whatever the result.
		MqUnitService.updateUserShoppingCartInfo(goodsId, num, new QnServiceHandler<MqUnit>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(QnServiceResult result) {
				((IHooActivity) context).hideLoading();
				if (result.errCode.equals("")) {
					// The local cart size is raised by one, for example from 3 to 4, and is not
					// re-read from the server. The USER_CART cache is then marked changed.
					Integer count = CommonUIUtils.getUserCartSize() + 1;
					CommonUIUtils.updateLocalUserCartSize(count);
					CacheService.notifyCacheItemChanged(CacheItem.USER_CART);
					ViewUtils.showToast("加入购物车成功！");

					// Only these four activity types refresh their cart size; any other host just
					// gets the toast.
					if (context instanceof ClerkGoodsListActivity) {
						((ClerkGoodsListActivity) context).refreshUserCartSize();
					} else if (context instanceof TagGoodsListActivity) {
						((TagGoodsListActivity) context).refreshUserCartSize();
					} else if (context instanceof UnitGoodsListActivity) {
						((UnitGoodsListActivity) context).refreshUserCartSize();
					} else if (context instanceof UnitSlaveGoodsListActivity) {
						((UnitSlaveGoodsListActivity) context).refreshUserCartSize();
					}
				} else {
					// Failed results go to the base handler's onComplete.
					super.onComplete(result);
				}
			}
		});
	}
}
