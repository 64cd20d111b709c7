/*
 * Shows one order from the merchant side and lets the merchant move it through its states.
 * onCreate reads the order id or number from the launching intent, and each onResume fetches the
 * order again. Game orders are drawn by initOrderGame and all others by initOrder; both pass the
 * status to initOrderStatus, which picks icons, bottom-bar text and the label of the action
 * button. That button either sends a new status through changeOrderStatus or opens the code
 * scanner, and on success the held order is patched and redrawn. Leaving through back returns the
 * current order to the caller.
 */
package cn.beldavel.ihoo.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.fragment.StatusItemFragment;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.OrderManager;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqGroupon;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.entity.MqOrderRebate;
import cn.beldavel.ihquan.service.MqOrderService;

import java.util.Calendar;
import java.util.Date;

/**
 * Listens to its own buttons, rows and the header back arrow; onClick tells the sources apart by
 * comparing view identity.
 */
public class UnitMgtOrderDetailActivity extends IHooActivity implements OnClickListener {

	private CommonBottomBar bottomBar;
	private LinearLayout llGoods, llCouponInfo, llUsInfoLine;
	private Button btnChat, btnCall, btnOK;
	private RelativeLayout rlUserInfo, rlUserName, rlTel, rlAddress, rlOStatusTitle, rlNote, rlOrderStatus, rlCommission, rlDeliveryTime, rlPayType, rlGroup, rlActualAmount, rlBeginTime, rlConfirmTime, rlCompleteTime, rlOk, rlTimeRangeInfo,
			rlBookTime, rlOriAmount;
	private TextView tvSn, tvAmount, tvWorth, tvGroupInfo, tvGroupAmount, tvActualAmount, tvBeginTime, tvConfirmTime, tvCompleteTime, tvRemark, tvOrderStatusTitle, tvOrderStatusText, tvUSName, tvADTitle, tvCommission, tvTel, tvOTTitle, tvAddress,
			tvClerkName, tvGoodsAmount, tvDeliveryTime, tvBeginTimeTile, tvCTimeTitle, tvOriAmount, tvServiceType;
	private RoundImageView ivFace;
	private ImageView ivOrderStatus, ivType;
	/**
	 * The order from the last successful fetch, patched in place by status changes and closing; it
	 * is null until the first fetch succeeds and is read by almost every method.
	 */
	private MqOrder order;
	/**
	 * Defaults to 0 when the intent carries no id; either this or orderNo must identify the order.
	 */
	private Long orderId;
	/**
	 * An action of "complete" makes the confirmed state open the completion dialog once;
	 * redeemCode is sent with every status change.
	 */
	private String action, redeemCode, orderNo;
	private StatusItemFragment statusFragment;

	/**
	 * Total quantity of all goods, shown in the goods-count line; it is reset before each recount
	 * so redraws do not add up.
	 */
	private Integer goodsAmount = 0;
	/**
	 * Passed unchanged to the detail request.
	 */
	private boolean clientPaySucceed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the same cache item that onClick marks as changed before starting the scanner.
		setCacheInfo(new CacheItem[] { CacheItem.UNIT_MGT_ORDER_DETAIL });
		setContentView(R.layout.unit_mgt_order_detail);
		initView();
		// getLongExtra yields 0 when the extra is absent, and the check below treats 0 as no id.
		orderId = getIntent().getLongExtra("orderId", 0);
		if (getIntent().hasExtra("orderNo")) {
			orderNo = getIntent().getStringExtra("orderNo");
		}
		// With neither a non-zero id nor a non-empty number there is nothing to load, so the
		// screen closes before any request is made.
		if (orderId == 0 && StringUtils.stringIsEmpty(orderNo)) {
			this.finish();
			return;
		}
		clientPaySucceed = getIntent().getBooleanExtra("clientPaySucceed", false);

		if (getIntent().hasExtra("action")) {
			action = getIntent().getStringExtra("action");
		}
		if (getIntent().hasExtra("redeemCode")) {
			redeemCode = getIntent().getStringExtra("redeemCode");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on each resume, not once in onCreate, reloads the order after returning from
		// the scanner or another screen, so the view shows status changes made there.
		getOrderDetail();
	}

	@Override
	public void onBackPressed() {
		// back stores the current order as the result first, so the caller receives it even when
		// the hardware back key is used.
		back();
		super.onBackPressed();
	}

	/**
	 * Binds every view once; filling them from the order happens later, in initOrder or
	 * initOrderGame, after the fetch returns.
	 */
	private void initView() {
		ivType = (ImageView) findViewById(R.id.ivType);
		llGoods = (LinearLayout) findViewById(R.id.llGoods);
		ivFace = (RoundImageView) findViewById(R.id.ivFace);
		btnChat = (Button) findViewById(R.id.btnChat);
		btnCall = (Button) findViewById(R.id.btnCall);
		tvClerkName = (TextView) findViewById(R.id.tvClerkName);
		llCouponInfo = (LinearLayout) findViewById(R.id.llCouponInfo);
		bottomBar = (CommonBottomBar) findViewById(R.id.bottomBar);

		tvSn = (TextView) findViewById(R.id.tvSn);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvOTTitle = (TextView) findViewById(R.id.tvOTTitle);
		rlTimeRangeInfo = (RelativeLayout) findViewById(R.id.rlTimeRangeInfo);
		rlBookTime = (RelativeLayout) findViewById(R.id.rlBookTime);

		tvAddress = (TextView) findViewById(R.id.tvAddress);

		rlOStatusTitle = (RelativeLayout) findViewById(R.id.rlOStatusTitle);

		rlAddress = (RelativeLayout) findViewById(R.id.rlAddress);
		rlNote = (RelativeLayout) findViewById(R.id.rlNote);
		rlPayType = (RelativeLayout) findViewById(R.id.rlPayType);
		ivOrderStatus = (ImageView) findViewById(R.id.ivOrderStatus);
		tvGoodsAmount = (TextView) findViewById(R.id.tvGoodsAmount);
		tvWorth = (TextView) findViewById(R.id.tvWorth);
		tvADTitle = (TextView) findViewById(R.id.tvADTitle);

		rlGroup = (RelativeLayout) findViewById(R.id.rlGroup);
		tvGroupInfo = (TextView) findViewById(R.id.tvGroupInfo);
		tvGroupAmount = (TextView) findViewById(R.id.tvGroupAmount);

		rlActualAmount = (RelativeLayout) findViewById(R.id.rlActualAmount);
		tvActualAmount = (TextView) findViewById(R.id.tvActualAmount);

		rlCommission = (RelativeLayout) findViewById(R.id.rlCommission);
		tvCommission = (TextView) findViewById(R.id.tvCommission);

		tvServiceType = (TextView) findViewById(R.id.tvServiceType);

		rlBeginTime = (RelativeLayout) findViewById(R.id.rlBeginTime);
		tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);

		rlConfirmTime = (RelativeLayout) findViewById(R.id.rlConfirmTime);
		tvConfirmTime = (TextView) findViewById(R.id.tvConfirmTime);

		rlCompleteTime = (RelativeLayout) findViewById(R.id.rlCompleteTime);
		tvCompleteTime = (TextView) findViewById(R.id.tvCompleteTime);
		rlOk = (RelativeLayout) findViewById(R.id.rlOk);
		btnOK = (Button) findViewById(R.id.btnOK);
		tvRemark = (TextView) findViewById(R.id.tvRemark);

		rlOrderStatus = (RelativeLayout) findViewById(R.id.rlOrderStatus);
		tvOrderStatusTitle = (TextView) findViewById(R.id.tvOrderStatusTitle);
		tvOrderStatusText = (TextView) findViewById(R.id.tvOrderStatusText);

		rlUserInfo = (RelativeLayout) findViewById(R.id.rlUserInfo);
		rlUserName = (RelativeLayout) findViewById(R.id.rlUserName);
		tvUSName = (TextView) findViewById(R.id.tvUSName);

		rlTel = (RelativeLayout) findViewById(R.id.rlTel);
		tvTel = (TextView) findViewById(R.id.tvTel);
		llUsInfoLine = (LinearLayout) findViewById(R.id.llUsInfoLine);
		tvBeginTimeTile = (TextView) findViewById(R.id.tvBeginTimeTile);

		rlOriAmount = (RelativeLayout) findViewById(R.id.rlOriAmount);
		tvOriAmount = (TextView) findViewById(R.id.tvOriAmount);

		rlDeliveryTime = (RelativeLayout) findViewById(R.id.rlDeliveryTime);
		tvDeliveryTime = (TextView) findViewById(R.id.tvDeliveryTime);

		tvCTimeTitle = (TextView) findViewById(R.id.tvCTimeTitle);

		initHeaderBar();
		initBottomBar();
		btnChat.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		rlUserInfo.setOnClickListener(this);
		// The status fragment has to be attached before initOrder calls showView, hideView or
		// initStatus on it.
		setDefaultFragment();
	}

	private void initHeaderBar() {
		headerBar.rlBack.setOnClickListener(this);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "订单详情", null, null, null, false);
	}

	private void initBottomBar() {
		// Starts with a green right-hand button; some status callbacks later rebuild the bar as a
		// text-only variant. A tap on rlBtn1 opens the cancel dialog in onClick.
		bottomBar.initBottomBar(null, null, null, R.drawable.bg_btn_right_angle_green, "确认接单", null, null, null, null, null);
		bottomBar.rlBtn1.setOnClickListener(this);
		bottomBar.rlBtn2.setOnClickListener(this);
	}

	private void setDefaultFragment() {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// An existing fragment is reused, so a repeated call does not swap in a fresh,
		// uninitialised one.
		if (statusFragment == null) {
			statusFragment = new StatusItemFragment();
		}
		fragmentTransaction.replace(R.id.id_fLayout, statusFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Fills every section from order for non-game orders. It is also the redraw path after
	 * changeOrderStatus and closed patch the order locally, so most rows are explicitly shown or
	 * hidden to undo the state left by an earlier pass.
	 */
	private void initOrder() {
		initOrderStatus(order);
		tvSn.setText(order.orderNo);
		ivType.setVisibility(View.GONE);
		if (order.type == MqOrderService.TYPE_SHOP) {
			ivType.setImageResource(R.drawable.ic_shop_s);
		} else if (order.type == MqOrderService.TYPE_ACTIVITY) {
		} else if (order.type == MqOrderService.TYPE_GROUPON) {
			ivType.setImageResource(R.drawable.ic_groupon_m);
			ivType.setVisibility(View.VISIBLE);
		}
		ivType.setVisibility(View.GONE);
		// Goods rows are rebuilt only when the list is non-empty and its first entry is non-null;
		// otherwise the previous rows and goodsAmount stay. For example, quantities 2 and 3 give a
		// goodsAmount of 5.
		if (order.mqGoodsList != null && order.mqGoodsList.size() > 0 && order.mqGoodsList.get(0) != null) {// 商品
			llGoods.removeAllViews();
			goodsAmount = 0;
			for (MqGoods goods : order.mqGoodsList) {
				goodsAmount += goods.qty;
				llGoods.addView(initGoodsView(goods, order.mqClerk, order.type == MqOrderService.TYPE_GROUPON, order.mqGrouponTeam != null ? order.mqGrouponTeam.mqGroupon : null));
			}
		}
		tvAmount.setText("¥ " + StringUtils.initDouble(order.amount));
		initUser();// 用户

		// Hidden first, so a redraw clears a time-range row left from an earlier pass.
		rlTimeRangeInfo.setVisibility(View.GONE);
		if (StringUtils.stringIsNotEmpty(order.timeRangeInfo)) {
			// The gap below the time-range row is 8dp when the booking-time row follows it, and
			// 13.33dp when it is the last row.
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) rlTimeRangeInfo.getLayoutParams();
			if (order.bookTime != null) {
				llp.bottomMargin = ViewUtils.dip2px(8f);
			} else {
				llp.bottomMargin = ViewUtils.dip2px(13.33f);
			}
			rlTimeRangeInfo.setVisibility(View.VISIBLE);
			TextView tvTimeRangeInfo = (TextView) findViewById(R.id.tvTimeRangeInfo);
			tvTimeRangeInfo.setText(order.timeRangeInfo);
		}
		rlBookTime.setVisibility(View.GONE);

		if (order.bookTime != null) {// 预约时间

			LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) rlBookTime.getLayoutParams();
			llp2.bottomMargin = ViewUtils.dip2px(13.33f);
			rlBookTime.setVisibility(View.VISIBLE);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(order.bookTime.getTime());
			// Calendar months are zero-based, hence the +1. Month and day are padded to two
			// digits, so 5 March reads 03月05日. The weekday follows, then the hour without padding,
			// then the minute passed through StringUtils.initTime.
			Integer month = calendar.get(Calendar.MONTH) + 1;
			Integer date = calendar.get(Calendar.DAY_OF_MONTH);
			TextView tvBookTime = (TextView) findViewById(R.id.tvBookTime);
			tvBookTime.setText((month.toString().length() == 1 ? "0" + month.toString() : month.toString()) + "月"
					+ (date.toString().length() == 1 ? "0" + date.toString() : date.toString()) + "日 " + DateTimeUtils.getDayOfWeek(order.bookTime) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ StringUtils.initTime(calendar.get(Calendar.MINUTE)));
		}

		rlAddress.setVisibility(View.GONE);
		if (StringUtils.stringIsNotEmpty(order.address)) {// 配送地址
			rlAddress.setVisibility(View.VISIBLE);
			tvAddress.setText(order.address);
			// The divider is shown when any of address, note, user name or phone has content;
			// nothing in this method hides it again.
			llUsInfoLine.setVisibility(View.VISIBLE);
		} else {
			rlAddress.setVisibility(View.GONE);
		}

		// The service-type label depends on whether an address exists: local delivery when there
		// is one, in-store consumption when there is none.
		tvAddress.setText(StringUtils.stringIsNotEmpty(order.address) ? order.address : "到店");
		tvServiceType.setText(StringUtils.stringIsNotEmpty(order.address) ? "本地配送" : "到店消费");

		if (StringUtils.stringIsNotEmpty(order.userNote)) {// 用户备注
			rlNote.setVisibility(View.VISIBLE);
			TextView tvNote = (TextView) findViewById(R.id.tvNote);
			tvNote.setText(StringUtils.stringIsNotEmpty(order.userNote)?order.userNote:"暂无备注");
			llUsInfoLine.setVisibility(View.VISIBLE);
		} else {
			rlNote.setVisibility(View.GONE);
		}

		CommonUIUtils.initPayType(order, (TextView) findViewById(R.id.tvPayType));

		initOrderRebate();

		// The status title and fragment appear only when the order carries a status record.
		if (order.moStatus != null) {
			rlOStatusTitle.setVisibility(View.VISIBLE);
			statusFragment.showView();
			statusFragment.initStatus(order.moStatus);
		} else {
			rlOStatusTitle.setVisibility(View.GONE);
			statusFragment.hideView();
		}

		// The wording depends on payment. Orders waiting for payment say the user must pay, and
		// all others say the user has paid. For example, 5 paid items give 共5件商品   用户实付款.
		tvGoodsAmount.setText("共" + goodsAmount.toString() + "件商品   " + (order.status == MqOrderService.STATUS_WAITING_PAY ? "用户需" : "用户实") + "付款");

		// Null parts count as 0, so 1.5, null and 0.5 give 2.0. The row is shown only for a
		// non-zero sum, which then needs order.mqGroup to be set. A zero sum does not hide the row
		// again.
		Double groupAmount = (order.groupAmount != null ? order.groupAmount.doubleValue() : 0d) + (order.unitGroupAmount != null ? order.unitGroupAmount.doubleValue() : 0d) + (order.goodsGroupAmount != null ? order.goodsGroupAmount.doubleValue() : 0d);
		if (groupAmount != 0d) {
			rlGroup.setVisibility(View.VISIBLE);
			tvGroupInfo.setText(order.mqGroup.name + "扣点");
			tvGroupAmount.setText("¥ " + StringUtils.initDouble(groupAmount));
		}
		// The settlement row, like the time, commission, user and original-amount rows below, is
		// shown only when its value is present. Times are formatted as yyyy-MM-dd HH:mm:ss.
		if (order.settleAmount != null) {
			rlActualAmount.setVisibility(View.VISIBLE);
			tvActualAmount.setText("¥ " + StringUtils.initDouble(order.settleAmount));
		} else {
			rlActualAmount.setVisibility(View.GONE);
		}
		if (order.mqGrouponTeam != null && order.mqGrouponTeam.beginTime != null) {
			rlBeginTime.setVisibility(View.VISIBLE);
			tvBeginTime.setText(DateTimeUtils.formatDateByPattern(order.mqGrouponTeam.beginTime, "yyyy-MM-dd HH:mm:ss"));
			// Both ids are unboxed, so both must be present. When the team's creator is this
			// order's user, the order opened the team; otherwise it joined one, and the title says
			// which.
			if (order.mqGrouponTeam.userId.longValue() == order.userId.longValue()) {
				tvBeginTimeTile.setText("开团时间： ");
			} else {
				tvBeginTimeTile.setText("参团时间： ");
			}
		} else {
			rlBeginTime.setVisibility(View.GONE);
		}

		if (order.confirmTime != null) {
			rlConfirmTime.setVisibility(View.VISIBLE);
			tvConfirmTime.setText(DateTimeUtils.formatDateByPattern(order.confirmTime, "yyyy-MM-dd HH:mm:ss"));
		} else {
			rlConfirmTime.setVisibility(View.GONE);
		}

		if (order.completeTime != null) {
			rlCompleteTime.setVisibility(View.VISIBLE);
			// A delivery time means completion was the receipt of goods; without one it was
			// in-store consumption, and the title reflects this.
			if (order.deliveryTime != null) {
				tvCTimeTitle.setText("收货时间： ");
			} else {
				tvCTimeTitle.setText("消费时间： ");
			}
			tvCompleteTime.setText(DateTimeUtils.formatDateByPattern(order.completeTime, "yyyy-MM-dd HH:mm:ss"));
		} else {
			rlCompleteTime.setVisibility(View.GONE);
		}
		if (order.deliveryTime != null) {
			rlDeliveryTime.setVisibility(View.VISIBLE);
			tvDeliveryTime.setText(DateTimeUtils.formatDateByPattern(order.deliveryTime, "yyyy-MM-dd HH:mm:ss"));
		} else {
			rlDeliveryTime.setVisibility(View.GONE);
		}

		if (order.commission != null) {
			rlCommission.setVisibility(View.VISIBLE);
			// Commission is deducted from the payout, hence the leading minus sign.
			tvCommission.setText("- ¥ " + StringUtils.initDouble(order.commission));
		} else {
			rlCommission.setVisibility(View.GONE);
		}

		// The name and phone rows each need order.moUser and a non-empty value; either one also
		// reveals the divider.
		if (order.moUser != null && StringUtils.stringIsNotEmpty(order.moUser.nickName)) {// 用户姓名
			rlUserName.setVisibility(View.VISIBLE);
			tvUSName.setText(order.moUser.nickName);
			llUsInfoLine.setVisibility(View.VISIBLE);
		} else {
			rlUserName.setVisibility(View.GONE);
		}
		if (order.moUser != null && StringUtils.stringIsNotEmpty(order.moUser.phoneNum)) {// 用户电话
			rlTel.setVisibility(View.VISIBLE);
			tvTel.setText(order.moUser.phoneNum);
			llUsInfoLine.setVisibility(View.VISIBLE);
		} else {
			rlTel.setVisibility(View.GONE);
		}
		if (order.oriAmount != null) {
			rlOriAmount.setVisibility(View.VISIBLE);
			tvOriAmount.setText("¥ " + StringUtils.initDouble(order.oriAmount));
		} else {
			rlOriAmount.setVisibility(View.GONE);
		}

	}

	/**
	 * Prize-redemption variant of initOrder. It hides the address, note, pay-type and status
	 * sections, retitles the header, and shows the settlement amount where initOrder shows the
	 * order amount.
	 */
	private void initOrderGame() {
		rlAddress.setVisibility(View.GONE);
		rlNote.setVisibility(View.GONE);
		rlPayType.setVisibility(View.GONE);
		rlOStatusTitle.setVisibility(View.GONE);
		findViewById(R.id.id_fLayout).setVisibility(View.GONE);
		headerBar.mainTitle.setText("兑奖详情");
		initOrderStatus(order);
		tvSn.setText(order.orderNo);
		if (order.mqGoodsList != null && order.mqGoodsList.size() > 0 && order.mqGoodsList.get(0) != null) {// 商品
			llGoods.removeAllViews();
			goodsAmount = 0;
			for (MqGoods goods : order.mqGoodsList) {
				goodsAmount += goods.qty;
				llGoods.addView(initGoodsView(goods, order.mqClerk, order.type == MqOrderService.TYPE_GROUPON, order.mqGrouponTeam != null ? order.mqGrouponTeam.mqGroupon : null));
			}
		}
		tvAmount.setText("¥ " + StringUtils.initDouble(order.settleAmount));
		initUser();// 用户

		// Builds two lines from the first goods entry: its retail price, and the discount, which
		// is that price minus settleAmount. For example, a price of 100 and a settleAmount of 80
		// give - ¥ 20.
		if (order.mqGoodsList != null && order.mqGoodsList.size() > 0) {
			MqGoods goods = order.mqGoodsList.get(0);
			llCouponInfo.setVisibility(View.VISIBLE);
			llCouponInfo.removeAllViews();
			View view;
			view = ViewUtils.buildView(R.layout.common_order_detail_item, llCouponInfo);
			((TextView) view.findViewById(R.id.tvTitle)).setText("零售价格");
			((TextView) view.findViewById(R.id.tvValue)).setText("¥ " + StringUtils.initDouble(goods.price));
			llCouponInfo.addView(view);

			view = ViewUtils.buildView(R.layout.common_order_detail_item, llCouponInfo);
			((TextView) view.findViewById(R.id.tvTitle)).setText("魅都结算优惠");
			((TextView) view.findViewById(R.id.tvValue)).setText("- ¥ " + StringUtils.initDouble((goods.price - order.settleAmount)));
			llCouponInfo.addView(view);
		}

		// Game orders label the total as the settlement price whatever the payment status.
		tvGoodsAmount.setText("共" + goodsAmount.toString() + "件商品   " + "结算价");
	}

	/**
	 * Lists each rebate as its name and a negative amount; with no rebates the coupon section
	 * stays hidden.
	 */
	private void initOrderRebate() {
		// 优惠券详情
		llCouponInfo.setVisibility(View.GONE);
		if (order.mqOrderRebateList != null && order.mqOrderRebateList.size() > 0) {
			llCouponInfo.setVisibility(View.VISIBLE);
			// Cleared first, so a redraw after a status change does not duplicate rebate lines.
			llCouponInfo.removeAllViews();
			View view;
			for (MqOrderRebate rebate : order.mqOrderRebateList) {
				view = ViewUtils.buildView(R.layout.common_order_detail_item, llCouponInfo);
				((TextView) view.findViewById(R.id.tvTitle)).setText(rebate.name);
				((TextView) view.findViewById(R.id.tvValue)).setText("- ¥ " + StringUtils.initDouble(rebate.rebateAmount));
				llCouponInfo.addView(view);
			}
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) this.findViewById(R.id.rlGoodsAmount).getLayoutParams();
		}
	}

	/**
	 * Builds one goods row under llGoods. The 70dp right margin on the name keeps it clear of the
	 * price. The row reads the field order for its type, so order must already be set.
	 */
	private View initGoodsView(MqGoods goods, MqClerk clerk, boolean isGroupon, MqGroupon groupon) {
		View view = ViewUtils.buildView(R.layout.common_order_goods_item, llGoods);
		ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
		ImageManager.loadImageM(goods.picInfo, ivPic, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, getWindowManager(), null, null);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		tvName.setText(goods.name);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
		lp.rightMargin = ViewUtils.dip2px(70f);
		((TextView) view.findViewById(R.id.tvPrice)).setText("¥ " + StringUtils.initDouble(goods.orderPrice));
		ImageView img_type = (ImageView) view.findViewById(R.id.ivType);
		// Groupon rows get the groupon icon and, when the groupon has a non-empty title, show that
		// title instead of the goods name.
		if (isGroupon) {
			img_type.setImageResource(R.drawable.ic_groupon_r_ss);
			if (groupon != null) {
				if (StringUtils.stringIsNotEmpty(groupon.title)) {
					tvName.setText(groupon.title);
				}
			}
		}
		TextView tvSize = (TextView) view.findViewById(R.id.tvGoodsSize);
		TextView tvOPline = (TextView) view.findViewById(R.id.tvOPline);
		// Game goods with a known original price show that price, with tvOPline visible, in place
		// of the quantity; other goods show x and the quantity, for example x3.
		if (order.type == MqOrderService.TYPE_GAME && goods.oriPrice != null) {
			tvSize.setTextColor(getResources().getColor(R.color.line_33000000));
			tvSize.setText("原价:" + StringUtils.initDouble(goods.oriPrice));
			tvOPline.setVisibility(View.VISIBLE);
		} else {
			tvSize.setText("x" + goods.qty);
		}
		TextView tvClerk = (TextView) view.findViewById(R.id.tvClerk);
		tvClerk.setVisibility(View.GONE);
		// A clerk line needs clerk.moUser to be present in order to read its nickname.
		if (clerk != null) {
			tvClerk.setVisibility(View.VISIBLE);
			tvClerk.setText("服务人：" + clerk.moUser.nickName);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		tvClerk.setOnClickListener(null);
		return view;
	}

	/**
	 * Requires order.moUser and its worth to be non-null; worth is printed as 身价 <worth>元.
	 */
	private void initUser() {
		MoUser moUser = order.moUser;
		CommonUIUtils.refreshFaceS(moUser, ivFace, this);

		((TextView) findViewById(R.id.tvUserName)).setText(moUser.nickName);
		tvWorth.setText("身价 " + moUser.worth.toString() + "元");
	}

	/**
	 * OrderManager maps item.status to one of the callbacks below. The callbacks read both item
	 * and the field order; these are the same object, because both callers pass the field.
	 */
	private void initOrderStatus(MqOrder item) {
		// 根据购买状态更新界面
		OrderManager.initOrderType(item.status, new OrderManager.OrderTypeInterface() {

			@Override
			public void initWaitingPay() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_waiting_payment);
				bottomBar.initBottomBar(null, null, null, null, null, null, null, null, null, "可私信提醒顾客付款");
			}

			@Override
			public void initWaitingDeliver() {
				// Only groupon orders get an accept button while they wait for delivery.
				if (order.type == MqOrderService.TYPE_GROUPON) {
					rlOk.setVisibility(View.VISIBLE);
					btnOK.setText("确认接单");
				}
				ivOrderStatus.setImageResource(R.drawable.ic_status_waiting_deliver);
			}

			@Override
			public void initConfirmed() {
				// Icons are set in sequence, so later matches win: the delivered icon by default,
				// then the exchange icon for games, then the waiting-delivery icon for local or
				// express delivery.
				ivOrderStatus.setImageResource(R.drawable.ic_status_delivered);
				if (item.type == MqOrderService.TYPE_GAME)
					ivOrderStatus.setImageResource(R.drawable.ic_exchange_s);
				// The merchant ships delivery orders. In-store orders are confirmed by scanning,
				// which is offered only while the user-complete bit in bp is unset.
				if (order.deliveryType == MqOrderService.DELIVERY_TYPE_LOCAL||order.deliveryType == MqOrderService.DELIVERY_TYPE_EXPRESS) {
					tvADTitle.setText("收货地址： ");
					ivOrderStatus.setImageResource(R.drawable.ic_waiting_deliver);
					rlOk.setVisibility(View.VISIBLE);
					btnOK.setText("确认发货");
					tvRemark.setText("用户确认收货后，钱款将自动转入魅都账户");
				} else if (!CommonUIUtils.checkBinProperty(item.bp, MqOrderService.BIN_PROPERTY_USER_COMPLETE)) {
					rlOk.setVisibility(View.VISIBLE);
					btnOK.setText((order.type == MqOrderService.TYPE_GAME) ? "扫码兑奖" : "扫码确认消费");
					tvRemark.setText((order.type == MqOrderService.TYPE_GAME) ? "" : "确认后，钱款将自动转入魅都账户");
					// An action of "complete" opens the completion dialog once; clearing it stops
					// the next redraw or resume from opening the dialog again.
					if (StringUtils.stringIsNotEmpty(action) && action.equals("complete")) {
						complete();
						action = "";
					}
				}
			}

			@Override
			public void initReceived() { // 卖方结算过程
				ivOrderStatus.setImageResource(R.drawable.ic_status_received);
				// Game orders show a prize-settlement message; other orders say settlement
				// finishes within 15 minutes.
				bottomBar.initBottomBar(null, null, null, null, null, null, null, null, null, (order.type == MqOrderService.TYPE_GAME) ? "奖品正在结算" : "订单确认成功，请服务用户，钱款在15分钟内完成结算");
				rlOk.setVisibility(View.GONE);
				rlOrderStatus.setVisibility(View.VISIBLE);

				tvOrderStatusTitle.setText("消费成功！");
				tvOrderStatusText.setText("交易钱款正在结算，请耐心等待！");
				if (item.type == MqOrderService.TYPE_GAME)
					ivOrderStatus.setImageResource(R.drawable.ic_exchanged_s);
			}

			@Override
			public void initCompleted() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_completed);

				MoStatus mqStatus = order.moStatus;
				// 顾客确认收货 或服务确认消费
				rlOk.setVisibility(View.GONE);
				rlOrderStatus.setVisibility(View.VISIBLE);
				// The title mentions the user confirming receipt only when the order has a
				// delivery time.
				if (order.deliveryTime != null) {
					tvOrderStatusTitle.setText("用户已确认收货，结算成功！");
				} else {
					tvOrderStatusTitle.setText("结算成功！");
				}
				tvOrderStatusText.setText("钱款已转入魅店账户中！");
				if (item.type == MqOrderService.TYPE_GAME)
					ivOrderStatus.setImageResource(R.drawable.ic_status_completed_g);
			}

			@Override
			public void initDelivered() {
				ivOrderStatus.setImageResource(R.drawable.ic_delivered);
				// Delivery orders relabel the address title as the shipping address, matching the
				// confirmed state.
				if (order.deliveryType==MqOrderService.DELIVERY_TYPE_LOCAL||order.deliveryType == MqOrderService.DELIVERY_TYPE_EXPRESS) {
					tvADTitle.setText("收货地址： ");
				}
				rlOk.setVisibility(View.GONE);
				rlOrderStatus.setVisibility(View.VISIBLE);
				tvOrderStatusTitle.setText("发货成功！");
				tvOrderStatusText.setText("用户确认收货或7天后自动收货\n钱款将自动转入魅店账户中！");
			}

			@Override
			public void initClosed() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_closed);
				// Closed, locked and unknown states all replace the bottom bar with a hint to
				// message the customer.
				bottomBar.initBottomBar(null, null, null, null, null, null, null, null, null, "可私信询问顾客原因");
			}

			@Override
			public void initLocked() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_locked);
				bottomBar.initBottomBar(null, null, null, null, null, null, null, null, null, "可私信询问顾客原因");
			}

			@Override
			public void initUnKnown() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_unknown);
				bottomBar.initBottomBar(null, null, null, null, null, null, null, null, null, "可私信询问顾客原因");
			}

		});
	}

	/**
	 * Shows a loading indicator, requests the order by id and number, and hides the indicator when
	 * the reply arrives, whatever its outcome. An empty errCode means success, and the returned
	 * entity replaces order. Other codes go to the handler's default processing.
	 */
	private void getOrderDetail() {
		showLoading(R.string.system_loading);
		MqOrderService.getOrderDetail(orderId,orderNo, clientPaySucceed, new QnServiceHandler<MqOrder>() {
			@Override
			public void onComplete(QnServiceResult<MqOrder> results) {
				hideLoading();
				notifyCacheDataUpdated();
				if (results.errCode.equals("")) {
					order = results.entity;
					// Game orders are drawn by initOrderGame, all others by initOrder.
					if (order.type == MqOrderService.TYPE_GAME)
						initOrderGame();
					else
						initOrder();
				} else {
					super.onComplete(results);
				}
			}
		});
	}

	/**
	 * Asks for confirmation, worded as a redemption for game orders. OK moves the order to the
	 * received status; cancel does nothing.
	 */
	private void complete() {
		DialogUtils.showAlertDailog(this, order.type == MqOrderService.TYPE_GAME ? "确认兑奖" : "确认完成", order.type == MqOrderService.TYPE_GAME ? "是否确认兑奖？" : "是否确认完成此订单？", "确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOrderStatus(MqOrderService.STATUS_RECEIVED); // 服务确认完成
			}
		}, "取消", null, true);
	}

	/**
	 * Sends the new status together with redeemCode. On success the response entity is not used;
	 * the local order is patched and then redrawn.
	 */
	private void changeOrderStatus(final byte status) {
		Log.i("redeemCode:" + redeemCode);
		showLoading(R.string.system_loading);
		MqOrderService.changeOrderStatus(order.getId(), status, redeemCode, new QnServiceHandler<MqOrder>() {
			@Override
			public void onComplete(QnServiceResult<MqOrder> results) {
				hideLoading();
				if (results.errCode.equals("")) {
					// This reads the status before it is overwritten below, so the reminder that
					// matches the confirmed state is cleared. The two reminder kinds follow the
					// same split by delivery type and bp as initConfirmed.
					if (order.status == MqOrderService.STATUS_CONFIRMED) {
						if (order.deliveryType == MqOrderService.DELIVERY_TYPE_LOCAL||order.deliveryType == MqOrderService.DELIVERY_TYPE_EXPRESS) {
							Log.e("TYPE_UNIT_ORDER_CONFIRMED_EXPRESS id:" + order.getId());
							RemindManager.clearNotificationIfExist((byte) 64, order.getId());
						} else if (!CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_USER_COMPLETE)) {
							Log.e("TYPE_UNIT_ORDER_DELIVERED id:" + order.getId());
							RemindManager.clearNotificationIfExist((byte) 63, order.getId());
						}
					}
					// The order is updated locally and redrawn without a new fetch. deliveryTime
					// is set to the current time only when the order is shipped (status 4).
					order.status = status;
					if (status == MqOrderService.STATUS_DELIVERED) {
						order.deliveryTime = new Date();
					}
					initOrder();
				} else {
					super.onComplete(results);
				}
			}
		});
	}

	/**
	 * Both dialogs end in closed; only the message differs, warning of a refund when payment has
	 * already succeeded.
	 */
	private void showCloseDialog() {
		if (order.payStatus == MqOrderService.PAY_STATUS_SUCCEED) {
			DialogUtils.showAlertDailog(this, "取消订单", "取消订单后钱款将退还给用户，是否确认取消此订单？", "确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					closed();
				}
			}, "取消", null, true);
		} else {
			DialogUtils.showAlertDailog(this, "取消订单", "是否确认取消订单？", "确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					closed();
				}
			}, "取消", null, true);
		}
	}

	/**
	 * Unlike changeOrderStatus, shows no loading indicator. On success the status is set to closed
	 * locally and initOrder redraws the screen.
	 */
	private void closed() {
		MqOrderService.closeOrder(order.getId(), new QnServiceHandler<MqOrder>() {
			@Override
			public void onComplete(QnServiceResult<MqOrder> results) {
				if (results.errCode.equals("")) {
					order.status = MqOrderService.STATUS_CLOSED;
					initOrder();
				} else {
					super.onComplete(results);
				}
			}
		});
	}

	/**
	 * Every branch reads the loaded order, so taps rely on an earlier successful fetch.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnChat) {
			DialogUtils.chatTo(this, order.userId);
		} else if (v == btnCall) {
			// Dials order.tel when it is non-empty; otherwise a toast is shown.
			if (StringUtils.stringIsNotEmpty(order.tel)) {
				QnContactService.showDial(order.tel, this);
			} else {
				ViewUtils.showToast("竟没留电话，不诚恳！");
			}
		} else if (v == btnOK) {
			// status is a boxed value, so equals is used. Accepting a waiting order needs no
			// dialog. A confirmed delivery order is shipped after a dialog, and a confirmed
			// in-store order is checked by scanning.
			if (order.status.equals(MqOrderService.STATUS_WAITING_CONFIRM)) {
				changeOrderStatus(MqOrderService.STATUS_CONFIRMED);
			} else if (order.status.equals(MqOrderService.STATUS_CONFIRMED)) {// 配送阶段点击确认完成
				if (order.deliveryType == MqOrderService.DELIVERY_TYPE_LOCAL||order.deliveryType == MqOrderService.DELIVERY_TYPE_EXPRESS) {
					DialogUtils.showAlertDailog(this, "确认发货", "是否确认发货？", "确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							changeOrderStatus(MqOrderService.STATUS_DELIVERED);
						}
					}, "取消", null, true);
				} else {
					// Marks the detail cache item as changed before the scanner opens; onResume
					// reloads the order on return.
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_ORDER_DETAIL);
					DialogUtils.showQRCodeCapture(this);
				}
			}
		} else if (v == headerBar.rlBack) {
			back();
		} else if (v == rlUserInfo) {
			DialogUtils.enterUserHome(this, order.moUser.getId(), false);
		} else if (v == tvClerkName) {
			DialogUtils.chatTo(this, order.mqClerk.getId());
		} else if (v == bottomBar.rlBtn1) {
			showCloseDialog();
		}
	}

	/**
	 * Returns the current order, possibly patched by status changes, with RESULT_OK and closes the
	 * screen.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("order", order);
		setResult(RESULT_OK, intent);
		finish();
	}

}
