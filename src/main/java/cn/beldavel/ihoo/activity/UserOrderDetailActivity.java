/*
 * Shows one user order on a detail screen, with either a standard layout or a prize layout. The
 * order comes from a serialized intent extra and is drawn at once, or it is fetched by id or order
 * number. Only the fetched path checks for the game type and picks initOrderGame. Drawing a
 * standard order passes its status to OrderManager.initOrderType, whose callbacks set up two
 * action buttons through initBtn. Those buttons cancel, pay, hurry, confirm, rebuy or rate the
 * order. Each server call either updates order.status and redraws with initOrder, or fetches the
 * order again.
 */
package cn.beldavel.ihoo.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.listener.IPaymentResultListener;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.fragment.StatusItemFragment;
import cn.beldavel.ihoo.manager.BroadcastReceiverManager;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.OrderManager;
import cn.beldavel.ihoo.payment.PaymentService;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.entity.MqOrderRebate;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqOrderService;

import com.google.zxing.WriterException;

import java.util.Calendar;

/**
 * Implements View.OnClickListener so the chat, call, header back and share buttons all go through
 * onClick, while the two bottom action buttons use the listener fields set by initBtn.
 */
public class UserOrderDetailActivity extends IHooActivity implements View.OnClickListener {
	/**
	 * Request code for the rating screen; onActivityResult fetches the order again only for this
	 * code with RESULT_OK.
	 */
	private static final int REQUEST_CODE_RANK = 100;
	private RelativeLayout rlBtn1;
	private RelativeLayout rlBtn2;
	private LinearLayout llBtn;
	/**
	 * The order being shown. A fetch replaces it, cancel and complete change its status in place,
	 * and back() returns it to the caller.
	 */
	private MqOrder order;
	/**
	 * Read from the intent with default 0 and replaced by the serialized order's id; 0 together
	 * with an empty orderNo means there is nothing to load.
	 */
	private Long orderId;
	
	private LinearLayout llHint;
	private LinearLayout llContent;
	private ImageView ivType;
	private LinearLayout llGoods;
	
	private Button btnChat;
	private Button btnCall;
	/**
	 * Optional intent extra; when it is "pay" or "complete" and the matching status callback runs,
	 * the pay or confirm dialog opens on its own.
	 */
	private String action;
	/**
	 * Cleared while a payment runs and set again in the payment callback, so the pay button and
	 * the pay dialog cannot start a second payment at the same time.
	 */
	private boolean submitOrderFlag=true;
	/**
	 * Sets the first visibility of the button bar; the status callbacks may hide it later.
	 */
	private Boolean isShowButton=true;
	/**
	 * Sum of all goods quantities from initOrder, shown in the "共N件商品" summary line.
	 */
	private Integer goodsAmount=0;
	private TextView tvADTitle;
	private TextView tvBTTitle;
	private TextView tvBookTime;
	private TextView tvAddress;
	private TextView tvUserLine;
	private ImageView ivOrderStatus;
	/**
	 * Sent to the detail fetch; set to true after a client-side payment succeeds, just before the
	 * order is fetched again.
	 */
	private boolean clientPaySucceed;
	private RoundImageView ivFace;
	private TextView tvClerkName;
	private LinearLayout llCouponInfo;
	private TextView tvContent;
	private RelativeLayout rlQr;
	/**
	 * Second lookup key for the fetch, used together with orderId.
	 */
	private String orderNo;
	
	/**
	 * Views of the prize layout that initOrderGame shows in place of llContent.
	 */
	private RelativeLayout rlContentG;
	private TextView tvTitleG;
	private ImageView ivPicG;
	private ImageView ivQrG;
	private ImageView ivCompletedG;
	private Button btnOkG;
	/**
	 * A new instance is made in each onResume and unregistered in onPause, so the receiver is only
	 * registered while the screen is in the foreground.
	 */
	private BroadcastReceiverManager broadcastReceiverManager;
	/**
	 * Status fragment placed by setDefaultFragment; initOrder later shows it or hides it depending
	 * on order.moStatus.
	 */
	private StatusItemFragment statusFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order_detail);
		// The boolean extras fall back to true for the button bar and false for the paid flag when
		// the caller leaves them out.
		orderId = this.getIntent().getLongExtra("orderId", 0);
		isShowButton=this.getIntent().getBooleanExtra("isShowButton", true);
		clientPaySucceed=getIntent().getBooleanExtra("clientPaySucceed", false);
		if(getIntent().hasExtra("action"))
		{
			action=getIntent().getStringExtra("action");
		}
		if(getIntent().hasExtra("orderNo"))
		{
			orderNo=getIntent().getStringExtra("orderNo");
		}
		// Must run before any render method, because those use the view fields and statusFragment
		// that it sets.
		initView();
		
		// 第一逻辑拿取订单内容
		if (getIntent().hasExtra("order")) {
			order = (MqOrder) getIntent().getSerializableExtra("order");
			orderId = order.getId();
			initOrder();
		} else {
			// With no id and no order number there is nothing to fetch, so the screen closes, and
			// return skips the fetch.
			if (orderId == 0&&!StringUtils.stringIsNotEmpty(orderNo)) {
				this.finish();
				return;
			}
			getOrderDetail();
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
	    super.onTrimMemory(level);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("registerReceiver...........");
		// Registers for the order-detail broadcast action; the matching unregister is in onPause.
		broadcastReceiverManager = new BroadcastReceiverManager(UserOrderDetailActivity.this);
		broadcastReceiverManager.registerAction("quan.bc.user_order_detail");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("unregisterReceiver...........");
		// Unregisters the instance made in the last onResume, which keeps each register and
		// unregister in pairs.
		unregisterReceiver(broadcastReceiverManager);
	}
	
	@Override
	public void onBackPressed() {
		// back() sets the result with the current order and calls finish before the default back
		// handling runs.
		back();
		super.onBackPressed();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// Gets the order from the server again; the result is drawn by initOrderGame or initOrder
		// depending on its type.
		getOrderDetail();
	}
	
	/**
	 * Caches the views, connects the shared click listener, sets the button bar from isShowButton
	 * and places the status fragment.
	 */
	private void initView() {
		llContent=(LinearLayout) findViewById(R.id.llContent);
		llHint=(LinearLayout) findViewById(R.id.llHint);
		ivType=(ImageView) findViewById(R.id.ivType);
		llGoods=(LinearLayout) findViewById(R.id.llGoods);
		tvUserLine=(TextView) findViewById(R.id.tvUserLine);
		ivFace=(RoundImageView) findViewById(R.id.ivFace);
		btnChat=(Button) findViewById(R.id.btnChat);
		btnCall=(Button) findViewById(R.id.btnCall);
		rlBtn1=(RelativeLayout) findViewById(R.id.rlBtn1);
		tvClerkName=(TextView) findViewById(R.id.tvClerkName);
		llCouponInfo=(LinearLayout) findViewById(R.id.llCouponInfo);
		rlBtn2=(RelativeLayout) findViewById(R.id.rlBtn2);
		tvContent=(TextView) findViewById(R.id.tvContent);
		rlQr=(RelativeLayout) findViewById(R.id.rlQr);
		llBtn=(LinearLayout) findViewById(R.id.llBtn);
		
		rlContentG=(RelativeLayout) findViewById(R.id.rlContentG);
		tvTitleG=(TextView) findViewById(R.id.tvTitleG);
		ivPicG=(ImageView) findViewById(R.id.ivPicG);
		ivQrG=(ImageView) findViewById(R.id.ivQrG);
		ivCompletedG=(ImageView) findViewById(R.id.ivCompletedG);
		btnOkG=(Button) findViewById(R.id.btnOkG);
		tvBTTitle=(TextView) findViewById(R.id.tvBTTitle);
		tvBookTime=(TextView) findViewById(R.id.tvBookTime);
		tvADTitle=(TextView) findViewById(R.id.tvADTitle);
		tvAddress=(TextView) findViewById(R.id.tvAddress);
		ivOrderStatus=(ImageView) findViewById(R.id.ivOrderStatus);
		btnChat.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		rlBtn1.setOnClickListener(this);
		rlBtn2.setOnClickListener(this);
		// Hidden first and shown only when the launching intent asked for buttons.
		llBtn.setVisibility(View.GONE);
		if(isShowButton)
		{
			llBtn.setVisibility(View.VISIBLE);
		}
		setDefaultFragment();
	}
	
	/**
	 * Title depends on order type: groupon and game orders have their own titles, and every other
	 * type gets the goods title. The back area is wired to onClick, which calls back().
	 */
	private void initHeaderBar() {
		String title = "商品消费详情";
		if (order.type == MqOrderService.TYPE_GROUPON) {
			title = "拼团消费详情";
		} else if(order.type==MqOrderService.TYPE_GAME){
			title = "兑换奖品";
		}
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, null, null, null, false);
		headerBar.rlBack.setOnClickListener(this);
	}
	
	
	/**
	 * @Title: setDefaultFragment
	 * @Description: 加载默认视图用于占位
	 */
	private void setDefaultFragment()
	{
		// Reuses the statusFragment created earlier, if any, and replaces the container content
		// with it; the commit is not applied at once.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if(statusFragment == null) {
			statusFragment = new StatusItemFragment();
		}
		transaction.replace(R.id.id_fLayout, statusFragment);
		transaction.commit();
	}
	
	/**
	 * Draws the standard layout from the order field. It runs on first load and again after
	 * cancel, complete and fetches, so most sections reset their visibility before filling in.
	 */
	private void initOrder() {
		initHeaderBar();
		initOrderStatus(order);
		((TextView) findViewById(R.id.tvSn)).setText(order.orderNo);
		
		ivType.setVisibility(View.GONE);
		if (order.type == MqOrderService.TYPE_SHOP) {
			ivType.setImageResource(R.drawable.ic_shop_s);
		} else if (order.type == MqOrderService.TYPE_GROUPON) {
			ivType.setImageResource(R.drawable.ic_groupon_m);
			ivType.setVisibility(View.VISIBLE);
		}
		
		ivType.setVisibility(View.GONE);
		
		// Rebuilt only when the list is not empty and its first entry is not null; removeAllViews
		// stops rows from doubling when the screen is drawn again. For example, quantities 2 and 3
		// give goodsAmount 5.
		if(order.mqGoodsList != null && order.mqGoodsList.size() > 0 && order.mqGoodsList.get(0) != null){
			llGoods.removeAllViews();
			goodsAmount=0;
			for(MqGoods mqGoods:order.mqGoodsList)
			{
				goodsAmount+=mqGoods.qty;
				llGoods.addView(initGoodsView(mqGoods, order.mqClerk, order.type == MqOrderService.TYPE_GROUPON));
			}
		}
		
		((TextView) findViewById(R.id.tvAmount)).setText("¥ " + StringUtils.initDouble(order.amount));
		
		// 单位
		this.initUnit();
		
		// The time-range row is hidden by default. Its bottom margin is 8dp when a booking time
		// follows and 16-2.67, that is 13.33dp, when none does.
		findViewById(R.id.rlTimeRangeInfo).setVisibility(View.GONE);
		if (StringUtils.stringIsNotEmpty(order.timeRangeInfo)) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.rlTimeRangeInfo).getLayoutParams();
			if(order.bookTime!=null){
				params.bottomMargin=ViewUtils.dip2px(8);
			}else{
				params.bottomMargin=ViewUtils.dip2px(16-2.67f);
			}
			findViewById(R.id.rlTimeRangeInfo).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvTimeRangeInfo)).setText(order.timeRangeInfo);
		}
		// 预约时间
		findViewById(R.id.rlBookTime).setVisibility(View.GONE);
		// Activity orders with a time description show that description. Otherwise a booking time
		// is formatted, so 5 March 9:07 becomes "03月05日", then the weekday, then "9:" with the
		// minutes from StringUtils.initTime; the hour is not zero-padded.
		if (order.type == MqOrderService.TYPE_ACTIVITY&&order.mqActivity!=null&&StringUtils.stringIsNotEmpty(order.mqActivity.activityTimeDescription)) {
			findViewById(R.id.rlBookTime).setVisibility(View.VISIBLE);
			tvBTTitle.setText("活动时间： ");
			tvBookTime.setText(order.mqActivity.activityTimeDescription);
			
			tvADTitle.setText("活动地址： ");
		} else if (order.bookTime != null) {
			((LinearLayout.LayoutParams)tvUserLine.getLayoutParams()).topMargin=ViewUtils.dip2px(16-2.67f);
			findViewById(R.id.rlBookTime).setVisibility(View.VISIBLE);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(order.bookTime.getTime());
			// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
			Integer month = cal.get(Calendar.MONTH) + 1;
			Integer day = cal.get(Calendar.DATE);
			tvBookTime.setText((month.toString().length() == 1 ? "0" + month.toString() : month.toString()) + "月"
					+ (day.toString().length() == 1 ? "0" + day.toString() : day.toString()) + "日 "
					+ DateTimeUtils.getDayOfWeek(order.bookTime) + " " 
					+ cal.get(Calendar.HOUR_OF_DAY) + ":" 
					+ StringUtils.initTime(cal.get(Calendar.MINUTE)));
		}
		
		// Address order of choice is the activity address, then the order address. If both are
		// missing, the address row is hidden and the text falls back to "到店", since order.address
		// is empty in that branch.
		if (order.type == MqOrderService.TYPE_ACTIVITY&&order.mqActivity!=null&&StringUtils.stringIsNotEmpty(order.mqActivity.address)) {
			tvADTitle.setText("活动地址： ");
			tvAddress.setText(order.mqActivity.address);
		} else if (StringUtils.stringIsNotEmpty(order.address)) {
			tvAddress.setText(order.address);
		}else {
			findViewById(R.id.rlAD).setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.rlNT).getLayoutParams();
			params.topMargin=ViewUtils.dip2px(16-2.67f);
			tvAddress.setText(StringUtils.stringIsNotEmpty(order.address)?order.address:"到店");
		}
		
		((TextView) findViewById(R.id.tvNote)).setText(StringUtils.stringIsNotEmpty(order.userNote) ? order.userNote : "暂无备注");
		((TextView) findViewById(R.id.tvOrderTime))
				.setText(DateTimeUtils.formatDateByPattern(order.createTime, "yyyy-MM-dd"));
		// 付款方式
		CommonUIUtils.initPayType(order, (TextView) findViewById(R.id.tvPayType));
		
		// 券相关
		this.initOrderRebate();
		
		// A user status record shows the status fragment and its title; without one both are
		// hidden.
		if(order.moStatus!=null)
		{
			findViewById(R.id.rlOStatusTitle).setVisibility(View.VISIBLE);
			statusFragment.showView();
			statusFragment.initStatus(order.moStatus);
		}
		else
		{
			findViewById(R.id.rlOStatusTitle).setVisibility(View.GONE);
			statusFragment.hideView();
		}
		((TextView) findViewById(R.id.tvGoodsAmount)).setText(
				"共"+goodsAmount.toString()+"件商品   "+(order.status == MqOrderService.STATUS_WAITING_PAY ? "需" : "实")+"付款");
		// 提示与二维码
		this.initHint();
		this.initQr((ImageView) findViewById(R.id.ivQr));
	}
	
	
	/**
	 * Draws a game prize order: it hides the standard content and the button bar and shows the
	 * first goods entry as the prize, so mqGoodsList must hold at least one entry.
	 */
	private void initOrderGame() {
		llContent.setVisibility(View.GONE);
		rlContentG.setVisibility(View.VISIBLE);
		llBtn.setVisibility(View.GONE);
		this.initHeaderBar();
		
		tvTitleG.setText("恭喜亲，奖品是：\n"+order.mqGoodsList.get(0).name);
		ImageManager.loadImageM(order.mqGoodsList.get(0).picInfo, ivPicG, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, this.getWindowManager(),
				null,null);
		
		this.initQr(ivQrG);
		
		// The completed stamp appears only for received or completed prize orders.
		if(order.status==MqOrderService.STATUS_RECEIVED||order.status==MqOrderService.STATUS_COMPLETED)
		{
			ivCompletedG.setVisibility(View.VISIBLE);
		}
		else
		{
			ivCompletedG.setVisibility(View.GONE);
		}
		
		// 分享
		btnOkG.setOnClickListener(this);
	}
	
	/**
	 * Adds one row per rebate, with the amount shown as a minus, so a rebate of 10 shows "- ¥"
	 * followed by initDouble(10). When rebates exist, the goods-amount row gets a 5dp top margin.
	 */
	private void initOrderRebate() {
		llCouponInfo.setVisibility(View.GONE);
		if (order.mqOrderRebateList != null && order.mqOrderRebateList.size() > 0) {
			llCouponInfo.setVisibility(View.VISIBLE);
			llCouponInfo.removeAllViews();
			for (MqOrderRebate oc : order.mqOrderRebateList) {
				View child = ViewUtils.buildView(R.layout.common_order_detail_item, llCouponInfo);
				((TextView) child.findViewById(R.id.tvTitle)).setText(oc.name);
				((TextView) child.findViewById(R.id.tvValue)).setText("- ¥" + StringUtils.initDouble(oc.rebateAmount));
				llCouponInfo.addView(child);
			}
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.rlGoodsAmount).getLayoutParams();
			params.topMargin=ViewUtils.dip2px(5);
		}
	}
	
	/**
	 * Builds one goods row. Activity orders use the activity picture, other orders the goods
	 * picture. isSelf is true for groupon orders and picks the groupon badge. Tapping the row
	 * opens the goods detail with the clerk id, if there is a clerk.
	 */
	private View initGoodsView(MqGoods mqGoods,MqClerk mqClerk,boolean isSelf) {
		View child = ViewUtils.buildView(R.layout.common_order_goods_item, llGoods);
		RelativeLayout.LayoutParams params;
		if(order.type==MqOrderService.TYPE_ACTIVITY&&order.mqActivity!=null&&StringUtils.stringIsNotEmpty(order.mqActivity.picInfo))
		{
			ImageManager.loadImageM(order.mqActivity.picInfo, (ImageView) child.findViewById(R.id.ivPic), ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, this.getWindowManager(),
					null,null);
		}
		else if (mqGoods != null && StringUtils.stringIsNotEmpty(mqGoods.picInfo)) {
			ImageManager.loadImageM(mqGoods.picInfo, (ImageView) child.findViewById(R.id.ivPic), ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, this.getWindowManager(),
					null,null);
		}
		TextView tvName=(TextView) child.findViewById(R.id.tvName);
		tvName.setText(mqGoods.name);
		params=(RelativeLayout.LayoutParams) tvName.getLayoutParams();
		params.rightMargin=ViewUtils.dip2px(70);
		((TextView) child.findViewById(R.id.tvPrice)).setText("¥ " + StringUtils.initDouble(mqGoods.orderPrice));
		// 团购
		ImageView ivType=(ImageView) child.findViewById(R.id.ivType);
		// Activity orders get the activity badge and groupon orders the groupon badge; other types
		// keep the layout's default image.
		if(order.type==MqOrderService.TYPE_ACTIVITY)
		{
			ivType.setImageResource(R.drawable.ic_activity_r_ss);
		}
		else if (isSelf) {
			ivType.setImageResource(R.drawable.ic_groupon_r_ss);
		}
		((TextView) child.findViewById(R.id.tvGoodsSize)).setText("x" + mqGoods.qty);
		TextView tvClerk=(TextView) child.findViewById(R.id.tvClerk);
		tvClerk.setVisibility(View.GONE);
		// The clerk line appears only with a clerk, and it reads mqClerk.moUser.nickName, so a
		// clerk needs a non-null moUser.
		if (mqClerk != null) {
			tvClerk.setVisibility(View.VISIBLE);
			tvClerk.setText("服务人：" + mqClerk.moUser.nickName);
		}
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showGoodsDetail(UserOrderDetailActivity.this, mqGoods.getId(), mqClerk != null ? mqClerk.getId()
						: null, null);
			}
		});
		tvClerk.setOnClickListener(null);
		return child;
	}
	
	/**
	 * Fills in the unit name and address only when the order has a unit; otherwise those views
	 * keep their layout content.
	 */
	private void initUnit() {
		if (order.mqUnit != null) {
			MqUnit unit = order.mqUnit;
			((TextView) findViewById(R.id.tvUnitName)).setText(unit.name);
			((TextView) findViewById(R.id.tvUnitAddress)).setText(CommonUIUtils.initUnitAddress(unit.address,
					unit.areaId));
		}
	}
	
	/**
	 * Hides both buttons and the content text first, then OrderManager.initOrderType calls the one
	 * callback for the order's status, which sets the status image and the buttons again. This way
	 * a redraw after a status change does not keep the old buttons.
	 */
	private void initOrderStatus(final MqOrder item) {
		initBtn(R.id.rlBtn1, View.GONE, null, null, null, null, null, null, null);
		initBtn(R.id.rlBtn2, View.GONE, null, null, null, null, null, null, null);
		findViewById(R.id.tvContent).setVisibility(View.GONE);
		final OrderManager.OrderTypeInterface of = new OrderManager.OrderTypeInterface() {
			@Override
			public void initWaitingPay() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_waiting_payment);
				initBtn(R.id.rlBtn1, View.VISIBLE, R.id.ivIco1, R.drawable.ic_cancel_m, R.id.tvText1, "取消订单",
						R.color.black, null, cancelListener);
				initBtn(R.id.rlBtn2, View.VISIBLE, null, null, R.id.tvText2, "支付", R.color.white,
						R.drawable.bg_btn_right_angle_green, paymentListener);
				// When the screen was opened with action "pay", the pay confirmation opens as soon
				// as a waiting-pay order is drawn.
				if (StringUtils.stringIsNotEmpty(action) && action.equals("pay")) {
					payDailog();
				}
				// Groupon orders make the cancel slot INVISIBLE, so it keeps its layout space.
				if(order.type==MqOrderService.TYPE_GROUPON)
				{
					initBtn(R.id.rlBtn1, View.INVISIBLE, R.id.ivIco1, R.drawable.ic_cancel_m, R.id.tvText1, "取消订单",
							R.color.black, null, cancelListener);
				}
			}
			
			@Override
			public void initWaitingDeliver() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_waiting_deliver);
				initBtn(R.id.rlBtn1, View.VISIBLE, R.id.ivIco1, R.drawable.ic_cancel_m, R.id.tvText1, "取消订单",
						R.color.black, null, cancelListener);
				// Hurry button, whose listener sends a prepared message to the clerk.
				initBtn(R.id.rlBtn2, View.VISIBLE, null, null, R.id.tvText2, "催单", R.color.white,
						R.drawable.bg_btn_right_angle_green, hurryListener);
				if(order.type==MqOrderService.TYPE_GROUPON)
				{
					findViewById(R.id.llBtn).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void initConfirmed() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_delivered);
				// When the order carries the user-complete flag, the user may confirm completion,
				// and action "complete" opens that dialog right away; otherwise a note says the
				// merchant has accepted the order.
				if (CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_USER_COMPLETE)) {
					initBtn(R.id.rlBtn1, View.GONE, R.id.ivIco1, R.drawable.ic_cancel_m, R.id.tvText1, "取消订单",
							R.color.black, null, cancelListener);
					initBtn(R.id.rlBtn2, View.VISIBLE, null, null, R.id.tvText2, "确认完成", R.color.white,
							R.drawable.bg_btn_right_angle_green, confirmListener);
					if(StringUtils.stringIsNotEmpty(action)&&action.equals("complete"))
					{
						complete();
					}
				} else {
					initBtn(R.id.rlBtn1, View.GONE, R.id.ivIco1, R.drawable.ic_cancel_m, R.id.tvText1, "取消订单",
							R.color.black, null, cancelListener);
					findViewById(R.id.tvContent).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tvContent)).setText("商家已接单，可去店内消费");
				}
				// Groupon orders hide the whole button bar; activity orders switch to the
				// joined-activity status image.
				if(order.type==MqOrderService.TYPE_GROUPON)
				{
					findViewById(R.id.llBtn).setVisibility(View.GONE);
				}
				else if (order.type == MqOrderService.TYPE_ACTIVITY) {
					ivOrderStatus.setImageResource(R.drawable.ic_status_join);
				}
			}
			
			@Override
			public void initReceived() {
				// initCompletedView sets the completed image first, so the activity image set
				// after it takes its place.
				initCompletedView(item);
				if (order.type == MqOrderService.TYPE_ACTIVITY) {
					ivOrderStatus.setImageResource(R.drawable.ic_status_joined);
				}
			}
			
			@Override
			public void initCompleted() {
				initCompletedView(item);
				// 活动已结束
				if (order.type == MqOrderService.TYPE_ACTIVITY) {
					ivOrderStatus.setImageResource(R.drawable.ic_status_end);
				}
			}
			
			@Override
			public void initClosed() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_closed);
				// 不允许再次下单
				if (CommonUIUtils.checkBinProperty(item.bp, MqOrderService.BIN_PROPERTY_USER_NOT_REBUY)||order.type==MqOrderService.TYPE_GROUPON) {
					findViewById(R.id.llBtn).setVisibility(View.GONE);
				} else {
					initBtn(R.id.rlBtn1, View.VISIBLE, R.id.ivIco1, R.drawable.ic_refresh_m, R.id.tvText1, "再次购买",
							R.color.black, null, addOrderListener);
				}
			}
			
			@Override
			public void initLocked() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_locked);
			}
			
			@Override
			public void initUnKnown() {
				ivOrderStatus.setImageResource(R.drawable.ic_status_unknown);
			}
			
			@Override
			public void initDelivered() {
				ivOrderStatus.setImageResource(R.drawable.ic_delivered);
			}
		};
		
		// Sends the status code to OrderManager, which picks the callback on the interface above.
		OrderManager.initOrderType(item.status, of);
	}
	
	/**
	 * Shows the bar and the completed stamp. The rating button appears only when there is no user
	 * status, the rank status is null or NONE, and the not-rank flag is clear. The parameter hides
	 * the field of the same name, so the type check reads this.order.
	 */
	private void initCompletedView(MqOrder order) {
		ivOrderStatus.setImageResource(R.drawable.ic_status_completed);
		llBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.ivCompleted).setVisibility(View.VISIBLE);
		if ((order.moStatus == null && (order.rankStatus == null || order.rankStatus.equals(MqOrderService.RANK_STATUS_NONE)))
				&& !CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_USER_NOT_RANK)) {
			initBtn(R.id.rlBtn2, View.VISIBLE, null, null, R.id.tvText2, "发布体验", R.color.white,
					R.drawable.bg_btn_right_angle_green, CommontListener);
			
			if(CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_USER_NOT_REBUY)||this.order.type==MqOrderService.TYPE_GROUPON)
			{
				initBtn(R.id.rlBtn1, View.INVISIBLE, R.id.ivIco1, R.drawable.ic_refresh_m, R.id.tvText1, "再次购买",
						R.color.black, null, addOrderListener);
			}
			else
			{
				initBtn(R.id.rlBtn1, View.VISIBLE, R.id.ivIco1, R.drawable.ic_refresh_m, R.id.tvText1, "再次购买",
						R.color.black, null, addOrderListener);
			}
		} else {
			if(CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_USER_NOT_REBUY)||this.order.type==MqOrderService.TYPE_GROUPON)
			{
				findViewById(R.id.llBtn).setVisibility(View.GONE);
			}
			else
			{
				initBtn(R.id.rlBtn1, View.VISIBLE, R.id.ivIco1, R.drawable.ic_refresh_m, R.id.tvText1, "再次购买",
						R.color.black, null, addOrderListener);
			}
		}
	}
	
	
	/**
	 * Sets visibility first and returns for anything but VISIBLE, which lets hide calls pass null.
	 * A visible call needs non-null text because of text.equals. Cancel buttons on groupon orders
	 * stop after the visibility change.
	 */
	private void initBtn(int rid, int visible, Integer iid, Integer resId, Integer tid, String text, Integer color,
			Integer bgId, View.OnClickListener listener) {
		RelativeLayout rl = (RelativeLayout) findViewById(rid);
		rl.setVisibility(visible);
		if(visible!=View.VISIBLE) return;
		
		if (text.equals("取消订单")&&this.order.type==MqOrderService.TYPE_GROUPON) {
			return;
		}
		
		
		if (iid != null && resId != null) {
			((ImageView) rl.findViewById(iid)).setImageResource(resId);
		}
		if (tid != null && StringUtils.stringIsNotEmpty(text)) {
			TextView tv = ((TextView) rl.findViewById(tid));
			tv.setText(text);
			// A button with no icon id gets a zero left margin on its text.
			if(iid==null)
			{
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) tv.getLayoutParams();
				params.leftMargin=0;
			}
			if (color != null) {
				tv.setTextColor(getResources().getColor(color));
			}
		}
		if (bgId != null) {
			// The background and listener go on the button layout; a null listener clears any
			// earlier click handling.
			findViewById(rid).setBackgroundResource(bgId);
		}
		findViewById(rid).setOnClickListener(listener);
	}
	
	/**
	 * The hint box shows only when the order has hint text.
	 */
	private void initHint() {
		llHint.setVisibility(View.GONE);
		if (StringUtils.stringIsEmpty(order.hint)) return;
		llHint.setVisibility(View.VISIBLE);
		((TextView) llHint.findViewById(R.id.tvHint)).setText(order.hint);
	}
	
	/**
	 * Draws the order's QR code as a 160dp square into the given view, which is the standard or
	 * the prize image. It toggles rlQr either way; a WriterException is logged and leaves the
	 * image empty.
	 */
	private void initQr(ImageView iv) {
		rlQr.setVisibility(View.GONE);
		// 二维码
		if (StringUtils.stringIsEmpty(order.qrCode)){
			return;
		}
		rlQr.setVisibility(View.VISIBLE);
		int size=ViewUtils.dip2px(160);
		try {
			iv.setImageBitmap(QRCodeUtils.createQRCode(order.qrCode, size, true));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirmation dialog; its OK button starts payment only when no payment is already running.
	 */
	private void payDailog()
	{
		ViewUtils.alert("支付", "是否要去支付？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (submitOrderFlag) {
					toPay();
				}
			}
		});
	}
	
	/**
	 * Shows a loading state and fetches by id or number. An empty errCode means success, and game
	 * orders go to the prize layout. Other errors go to the base handler's onComplete.
	 */
	private void getOrderDetail() {
		this.showLoading(R.string.system_loading);
		MqOrderService.getOrderDetail(orderId,orderNo,clientPaySucceed, new QnServiceHandler<MqOrder>() {
			@Override
			public void onComplete(QnServiceResult<MqOrder> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					order = result.entity;
					if(order.type==MqOrderService.TYPE_GAME){
						initOrderGame();
					}
					else
					{
						initOrder();
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Waiting-pay orders get the plain cancel dialog. Waiting-confirm orders get the refund
	 * wording when the payment succeeded and the plain dialog otherwise; other statuses show no
	 * dialog.
	 */
	private void showCloseDailog(MqOrder item) {
		if (item.status == MqOrderService.STATUS_WAITING_PAY) {
			alertCancelPayFail(item);
		} else if (item.status == MqOrderService.STATUS_WAITING_CONFIRM||item.status == MqOrderService.STATUS_WAITING_PAY) {
			if (item.payStatus == MqOrderService.PAY_STATUS_SUCCEED) {
				alertCancelPaySucceed(item);
			} else {
				alertCancelPayFail(item);
			}
		}
	}
	
	/**
	 * @desc 取消订单 —— 支付失败弹窗
	 */
	private void alertCancelPayFail(final MqOrder order) {
		DialogUtils.showAlertDailog(this, "取消订单", "确认取消此订单？",
				"确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancel(order);
					}
				}, "取消",
				null, true);
	}
	
	/**
	 * @desc 取消订单 —— 支付成功弹窗
	 */
	private void alertCancelPaySucceed( final MqOrder order) {
		DialogUtils.showAlertDailog(this, "取消订单", "是否确认取消订单？订单金额在1-7个工作日内退回原账户。",
				"确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancel(order);
					}
				}, "取消",
				null, true);
	}
	
	/**
	 * Asks for confirmation before marking the order received, since this releases the payment to
	 * the merchant.
	 */
	private void complete()
	{
		DialogUtils.showAlertDailog(this, "确认收货", "确认完成后，订单金额将支付给商户，是否确认？",
				"确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						changeOrderStatus();
					}
				}, "取消",
				null, true);
	}
	
	/**
	 * Closes the order on the server and, on success, sets the status to CLOSED on the passed
	 * object, which is the field, then draws again without a new fetch.
	 */
	private void cancel(final MqOrder order) {
		MqOrderService.closeOrder(order.getId(), new QnServiceHandler<MqOrder>() {
			@Override
			public void onComplete(QnServiceResult<MqOrder> result) {
				if (result.errCode.equals("")) {
					ViewUtils.showToast("取消成功");
					order.status = MqOrderService.STATUS_CLOSED;
					initOrder();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Opens the rating screen for a result with the serialized order; a RESULT_OK reply makes
	 * onActivityResult fetch the order again.
	 */
	private void addRank(MqOrder order) {
		Intent intent = new Intent(UserOrderDetailActivity.this, UserOrderStatusWriteActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("isForRseult", true);
		startActivityForResult(intent, REQUEST_CODE_RANK);
	}
	
	/**
	 * Pays through Alipay. The flag blocks new payments until the callback runs. A null result
	 * means the outcome is still unknown, true fetches the order again with clientPaySucceed set,
	 * and false only shows a message.
	 */
	private void toPay() {
		submitOrderFlag = false;
		this.showLoading(R.string.system_waiting);
		PaymentService.toPay(this, MqOrderService.PAY_TYPE_ALIPAY, order, null, new IPaymentResultListener() {
			@Override
			public void onPayment(Boolean paid) {
				hideLoading();
				submitOrderFlag = true;
				if (paid == null) {
					ViewUtils.showToast("支付结果确认中，请稍后刷新查看支付结果。");
				} else if (paid) {
					ViewUtils.showToast("支付成功");
					clientPaySucceed=true;
					getOrderDetail();
				} else {
					ViewUtils.showToast("支付失败");
				}
			}
		});
	}
	
	/**
	 * Marks the order received on the server; on success the local status changes and initOrder
	 * redraws it through the received callback.
	 */
	private void changeOrderStatus() {
		this.showLoading(R.string.system_loading);
		MqOrderService.changeOrderStatus(order.getId(), MqOrderService.STATUS_RECEIVED, null, new QnServiceHandler<MqOrder>() {
			@Override
			public void onComplete(QnServiceResult<MqOrder> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					order.status = MqOrderService.STATUS_RECEIVED;
					initOrder();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	/*************************** 按钮点击事件 ******************************/
	// 支付
	View.OnClickListener paymentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores taps while a payment is already running.
			if (submitOrderFlag) {
				toPay();
			}
		}
	};
	// 催单
	View.OnClickListener hurryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Does nothing when the order has no clerk; otherwise sends a fixed "please accept on
			// time" message to the clerk's user and opens the chat.
			if(order.mqClerk==null) return;
			DialogUtils.sentMessageAndChatTo(UserOrderDetailActivity.this,order.mqClerk.userId, "我已付款，请按时接单提供服务哦！");
		}
	};
	// 确认完成
	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			complete();
		}
	};
	// 再次购买
	View.OnClickListener addOrderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copies the order's clerk onto the first goods entry, then opens the add-order dialog
			// with only the order id; the goods list must not be empty.
			order.mqGoodsList.get(0).mqClerk = order.mqClerk;
			MqGoods goods = order.mqGoodsList.get(0);
			DialogUtils.showAddOrder(UserOrderDetailActivity.this, null,null,null,null, null, null, order.getId());
		}
	};
	// 评价(未发布体验)
	View.OnClickListener CommontListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Bound to the rating button in initCompletedView.
			addRank(order);
		}
	};
	// 发布体验
	View.OnClickListener addCommontListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addRank(order);
		}
	};
	// 取消订单
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Chooses between the cancel dialogs by status and payment state.
			showCloseDailog(order);
		}
	};
	
	@Override
	public void onClick(View v) {
		// Chat and call both read order.mqUnit, so they need a loaded order that has a unit; an
		// empty phone number only shows a message.
		if (v == btnChat) {
			DialogUtils.chatTo(this, order.mqUnit.adminUserId);
		} else if (v == btnCall) {
			if (StringUtils.stringIsNotEmpty(order.mqUnit.tel)) {
				QnContactService.showDial(order.mqUnit.tel, UserOrderDetailActivity.this);
			} else {
				ViewUtils.showToast("竟没留电话，不诚恳！");
			}
		} else if (v == headerBar.rlBack) {
			back();
		} else if (v == btnOkG) {
			share();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns early only for other request codes that bring no data; fetching again happens
		// only for the rating code with RESULT_OK.
		if (requestCode != REQUEST_CODE_RANK && data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_RANK && resultCode == RESULT_OK) {
			// 刷新
			getOrderDetail();
		}
	}
	
	private void back() {
		// Sends the current order back as the result, including any local status changes, so the
		// caller can update its copy.
		Intent intent = new Intent();
		intent.putExtra("order", order);
		setResult(RESULT_OK, intent);
		finish();
	}
	/********************************* 分享 ************************/
	private void share() {
		// Shares the prize: the first goods entry supplies the name and the image. An empty medium
		// picture URL falls back to a fixed default image. The link is built from the current user
		// id, the app source tag and the order's unit id.
		final MqGoods mqGoods=order.mqGoodsList.get(0);
		String shareImg=ImageManager.getMediumPicUrl(mqGoods.picInfo);
		if(StringUtils.stringIsEmpty(shareImg)){
			shareImg="https://img.example/web/img/pic_status_share_default.png";
		}
		ShareUtils.share(this, "我成功拿走"+order.mqUnit.name+"的"+mqGoods.name+"了！中奖率真高，快来玩吧！", "我成功拿走"+order.mqUnit.name+"的"+mqGoods.name+"了！中奖率真高，快来玩吧！",  IHooManager.getQuanUrl(null, null, MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_APP, "order_share", "ut",this.order.unitId),
				null, shareImg, null,new byte[]{1});
	}
	
	@Override
	public void onShareCompleted(boolean isCompleted) {
		// After a completed share, asks the server for the share bonus and shows its message only
		// when the message is not empty; a failed share shows a message.
		if(isCompleted){
			MqOrderService.getOrderShareBonus(order.getId(), new QnServiceHandler<MqOrder>() {
				@Override
				public void onComplete(QnServiceResult<MqOrder> result) {
					if (result.errCode.equals("")) {
						if(StringUtils.stringIsNotEmpty(result.string)){
							ViewUtils.showToast(result.string);
						}
					}else{
						super.onComplete(result);
					}
				}
			});
		}else{
			ViewUtils.showToast("亲，分享失败");
		}
	}
}
