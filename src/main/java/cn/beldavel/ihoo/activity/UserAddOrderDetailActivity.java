/*
 * Shows an order form for a customer, fills it from an order the server prepares, and submits it
 * with the chosen payment method. onCreate turns away clerks, reads the intent extras and calls
 * prepareOrderInfo, whose result replaces the shared order object and triggers refreshView.
 * refreshView recomputes the totals from the order's goods and rebate rows and redraws the fields.
 * Edits go out through editor dialogs or a date popup and come back through onActivityResult or
 * the popup listener, which write into order and call refreshView again. The submit button checks
 * the displayed text, then addOrder sends the order and, for Alipay orders with a non-zero amount,
 * starts payment before opening the order detail screen.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.listener.IPaymentResultListener;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserAddress;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.payment.PaymentService;
import cn.beldavel.ihoo.util.ArithUtil;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.SelectDatePopupWindow;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCoupon;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.entity.MqOrderRebate;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCouponTypeService;
import cn.beldavel.ihquan.service.MqGoodsService;
import cn.beldavel.ihquan.service.MqOrderService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 下单页面
 */
public class UserAddOrderDetailActivity extends IHooActivity implements View.OnClickListener {

	/**
	 * Request code for UserCouponListActivity; onActivityResult matches it to apply or clear the
	 * chosen coupon.
	 */
	private static final int REQUEST_CODE_SELECT_COUPON = 200; 			// 优惠劵选择Flag

	/**
	 * Starts as an empty MqOrder and is replaced wholesale by the server result in
	 * prepareOrderInfo; the other methods read and edit it in place.
	 */
	private MqOrder order = new MqOrder();
	/**
	 * stsType, stsObjId and activityOrderId come from intent extras and stay null when the extra
	 * is absent; they are forwarded to the service calls.
	 */
	private Long stsObjId;
	private Byte stsType;
	private Long activityOrderId;
	/**
	 * Comma-separated goods ids; first taken from the intent, then rebuilt by initGoods from the
	 * order's goods, e.g. "11,12".
	 */
	private String goodsIds;
	/**
	 * Clerk id from the intent, sent only to prepareOrderInfo; addOrder sends order.mqClerk's id
	 * instead.
	 */
	private Long clerkId;
	/**
	 * Quantities in the same order as goodsIds, e.g. "2,1"; built in initGoods.
	 */
	private String qtys;
	/**
	 * id|qty pairs handed to the coupon list screen, e.g. "11|2,12|1".
	 */
	private String goodsInfo;
	/**
	 * Existing order to prepare from; onCreate treats 0 like absent.
	 */
	private Long orderId;
	/**
	 * Blocks a second submit while addOrder is running; cleared in addOrder and restored only when
	 * the response is an error.
	 */
	private boolean submitOrderFlag = true;
	
	// 2：支付宝，5：账户余额
	private byte payType = 2;
	private Boolean fromCart = false;
	
	/**
	 * orderAmount is the sum of price × qty before rebates, couponAmount the sum of the counted
	 * rebate rows, and amount the payable total orderAmount − couponAmount clamped at 0; all three
	 * are recomputed on every refreshView.
	 */
	private Double orderAmount = (double) 0;
	private Double couponAmount = (double) 0;
	private Double amount = (double) 0;
	/**
	 * Sum of all quantities, reset and rebuilt in initGoods.
	 */
	private Integer goodsAmount = 0;
	/**
	 * Copy of order.mqGoodsList made after a successful prepare; isShowAddress, the book-time
	 * check and the free-coupon price read this copy.
	 */
	private List<MqGoods> goodsList=new ArrayList<MqGoods>();
	/**
	 * Formats amounts with two decimals, e.g. 13 becomes "13.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Reused calendar that splits order.bookTime into month, day, hour and minute in refreshView.
	 */
	private Calendar cal = Calendar.getInstance();

	private LinearLayout llGoods;
	private LinearLayout llCouponInfo;
	
	private TextView tvUserName;
	private RelativeLayout rlPhone;
	private TextView tvPhone;
	private RelativeLayout rlAddress;
	private TextView tvUserAddress;
	private RelativeLayout rlBookTime;
	private TextView tvBookTime;
	private RelativeLayout rlNote;
	private TextView tvNote;
	private Button btnOk;
	private RelativeLayout rlCouponType;
	private TextView tvCouponTypeName;
	private TextView tvPriceAmount;
	private TextView tvValue;
	private RelativeLayout rlUnit;
	private Button btnChat;
	private Button btnCall;
	private RelativeLayout rlAlipay;
	private ImageView ivAlipay;
	private RelativeLayout rlWeixin;
	private RelativeLayout rlUserAccount;
	private ImageView ivUserAccount;
	private TextView tvUserAccount;
	private RelativeLayout rlUserName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_add_order_detail);
		//商家不能下单
		if (MoUserService.getCurrentClerk()!=null) {
			ViewUtils.showToast("请切换顾客身份下单！");
			finish();
			return;
		}
		// Each extra is read only when present, so the matching field otherwise keeps its default
		// of null or false.
		if (getIntent().hasExtra("stsType")) {
			stsType = getIntent().getByteExtra("stsType", (byte)0);
		}
		if (getIntent().hasExtra("stsObjId")) {
			stsObjId = getIntent().getLongExtra("stsObjId", 0);
		}
		if (getIntent().hasExtra("activityOrderId")) {
			activityOrderId = getIntent().getLongExtra("activityOrderId", 0);
		}
		if (getIntent().hasExtra("goodsIds")) {
			goodsIds = getIntent().getStringExtra("goodsIds");
		}
		if (getIntent().hasExtra("clerkId")) {
			clerkId = getIntent().getLongExtra("clerkId", 0);
		}
		if (getIntent().hasExtra("fromCart")) {
			fromCart = getIntent().getBooleanExtra("fromCart", false);
		}
		if (getIntent().hasExtra("orderId")) {
			orderId = getIntent().getLongExtra("orderId", 0);
		}
		
		//页面初始化
		initView();
		// && binds tighter than ||, so the screen stays only if goodsIds is non-empty or orderId
		// is non-null and non-zero; views are bound first so the later refreshView can fill them.
		if (StringUtils.stringIsNotEmpty(goodsIds) || orderId != null && orderId != 0) {
			prepareOrderInfo();
		} else {
			finish();
			return;
		}
	}
	
	/**
	 * Binds every view once and routes their clicks to onClick, which tells them apart by
	 * identity.
	 */
	private void initView() {
		llGoods = (LinearLayout) this.findViewById(R.id.llGoods);
		llCouponInfo = (LinearLayout) this.findViewById(R.id.llCouponInfo);
		//联系人姓名
		tvUserName = (TextView) this.findViewById(R.id.tvUserName);
		//联系电话
		rlPhone = (RelativeLayout) this.findViewById(R.id.rlPhone);
		tvPhone = (TextView) this.findViewById(R.id.tvPhone);

		//联系地址
		rlAddress = (RelativeLayout) this.findViewById(R.id.rlAddress);
		tvUserAddress=(TextView) this.findViewById(R.id.tvUserAddress);
		//预约时间
		rlBookTime = (RelativeLayout) this.findViewById(R.id.rlBookTime);
		tvBookTime = (TextView) this.findViewById(R.id.tvBookTime);
		//备注
		rlNote = (RelativeLayout) this.findViewById(R.id.rlNote);
		tvNote = (TextView) this.findViewById(R.id.tvNote);
		//提交订单按钮
		btnOk = (Button) this.findViewById(R.id.btnOk);
		//优惠劵信息
		rlCouponType = (RelativeLayout) this.findViewById(R.id.rlCouponType);
		tvCouponTypeName = (TextView) this.findViewById(R.id.tvCouponTypeName);
		//价格
		tvPriceAmount = (TextView) this.findViewById(R.id.tvPriceAmount);
		tvValue = (TextView) this.findViewById(R.id.tvValue);
		//店铺
		rlUnit = (RelativeLayout) this.findViewById(R.id.rlUnit);
		
		btnChat = (Button) this.findViewById(R.id.btnChat);
		btnCall = (Button) this.findViewById(R.id.btnCall);
		
		//订单支付方式
		rlAlipay = (RelativeLayout) this.findViewById(R.id.rlAlipay);
		ivAlipay = (ImageView) this.findViewById(R.id.ivAlipay);
		rlWeixin = (RelativeLayout) this.findViewById(R.id.rlWeixin);
		rlUserAccount = (RelativeLayout) this.findViewById(R.id.rlUserAccount);
		ivUserAccount = (ImageView) this.findViewById(R.id.ivUserAccount);
		tvUserAccount = (TextView) this.findViewById(R.id.tvUserAccount);
		rlUserName = (RelativeLayout) this.findViewById(R.id.rlUserName);

		// Enabled look of the submit button; addOrder greys it to #cccccc and the error path
		// restores this colour.
		btnOk.setBackgroundColor(Color.parseColor("#00b0a3"));
		btnOk.setTextColor(Color.WHITE);
		btnOk.setText("提交订单");
		this.findViewById(R.id.rlDeal).setVisibility(View.VISIBLE);

		rlPhone.setOnClickListener(this);
		rlAddress.setOnClickListener(this);
		rlBookTime.setOnClickListener(this);
		rlNote.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		rlCouponType.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		rlUnit.setOnClickListener(this);
		rlAlipay.setOnClickListener(this);
		rlUserAccount.setOnClickListener(this);
		rlUserName.setOnClickListener(this);
	}

	/**
	 * 初始化顶部导航栏
	 */
	private void initHeaderBar() {
		// An order without a unit gets an empty subtitle.
		String unitName = order.mqUnit != null ? order.mqUnit.name : "";
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "下单", unitName,
				null, null, false);
	}

	// 绘制

	/**
	 * 绘制页面
	 */
	private void refreshView() {
		// Redraws the form from order and recomputes the amount fields. It is called after the
		// prepare request, after each dialog result and after a valid book time, so everything it
		// shows must come from order.
		initGoods();
		initUnit();
		// The row is hidden first and shown only when exactly one goods item carries the
		// need-book-time bit; btnOk and addOrder read this visibility to decide whether a book
		// time is required and sent.
		rlBookTime.setVisibility(View.GONE);
		if (goodsList != null && goodsList.size() == 1 && CommonUIUtils.checkBinProperty(goodsList.get(0).bp, MqGoodsService.BIN_PROPERTY_NEED_BOOK_TIME)) {
			rlBookTime.setVisibility(View.VISIBLE);

			if (order.bookTime != null) {
				// Calendar months start at zero, hence the +1; month index 2 shows as 3月.
				cal.setTimeInMillis(order.bookTime.getTime());
				initTextView(
						tvBookTime,
						(cal.get(Calendar.MONTH) + 1) + "月"
								+ cal.get(Calendar.DAY_OF_MONTH) + "日 "
								+ DateTimeUtils.getDayOfWeek(order.bookTime)
								+ " " + cal.get(Calendar.HOUR_OF_DAY) + ":"
								+ StringUtils.initTime(cal.get(Calendar.MINUTE)),
						R.string.unit_goods_order_detail_note_hint,
						false);
			} else {
				// With no time chosen, the text is cleared and the book-time hint is shown.
				initTextView(tvBookTime, null, R.string.unit_goods_order_detail_booktime_hint, false);
			}
		}

		rlAddress.setVisibility(View.GONE);
		
		// This guarantees that moUserAddressList has an entry at index 0. onActivityResult writes
		// name, phone and address into get(0) for request codes 104, 106 and 102, and creates that
		// entry itself when it is missing.
		MoUserAddress moAddress = null;
		if (order.moUserAddressList != null && order.moUserAddressList.size()>0) {
			moAddress = order.moUserAddressList.get(0);
		} else {
			order.moUserAddressList = new ArrayList<MoUserAddress>();
			moAddress = new MoUserAddress();
			order.moUserAddressList.add(moAddress);
		}
		
		// The address row is shown if any goods item has bit 32. The click handler below opens the
		// address editor under the same rule.
		if (isShowAddress()) {
			rlAddress.setVisibility(View.VISIBLE);
			// The address shown comes from the first address entry, falling back to order.address.
			String userAddress = order.address;
			setText((moAddress != null && StringUtils.stringIsNotEmpty(moAddress.address)) ? moAddress.address : userAddress,
					null, R.string.unit_goods_order_detail_address_hint, tvUserAddress, false);
		}
		// The name falls back to the current user's nickname; the phone falls back to order.tel,
		// then to the current user's phone when both are empty.
		setText((moAddress != null && StringUtils.stringIsNotEmpty(moAddress.name)) ? moAddress.name
				: MoUserService.getCurrentUser().nickName, null, R.string.unit_goods_order_detail_name_hint, tvUserName, true);
		setText(
				(moAddress != null && StringUtils
						.stringIsNotEmpty(moAddress.phoneNum)) ? moAddress.phoneNum
						: order.tel,
				StringUtils.stringIsNotEmpty(MoUserService.getCurrentUser().phoneNum) ? MoUserService.getCurrentUser().phoneNum
						: null, R.string.unit_goods_order_detail_phone_hint, tvPhone, true);

		initTextView(tvNote, order.userNote, R.string.unit_goods_order_detail_note_hint, false);
		if (order.mqCoupon != null) {
			// Shows the coupon type's name, or "无" without a coupon; hint 0 is passed because this
			// text is never empty.
			initTextView(tvCouponTypeName, order.mqCoupon.mqCouponType.name, 0, false);
		} else {
			initTextView(tvCouponTypeName, "无", 0, false);
		}
		initTextView(tvPriceAmount, "¥ " + df.format(orderAmount), 0, true);
		tvPriceAmount.setTextColor(getResources().getColor(R.color.red));
		tvPriceAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.text_size_eq_42px));

		// Must run before the subtraction because it recomputes couponAmount. Example: orderAmount
		// 13.0 against a 20.0 rebate gives −7.0, which is clamped to 0.
		initOrderRebate();
		Double value = ArithUtil.sub(orderAmount, couponAmount);
		amount = value < 0 ? 0 : value;
		tvValue.setText("¥ " + df.format(amount));
		// Balance for the account option; btnOk compares amount against the same
		// order.userAccountBalance.
		tvUserAccount.setText("[ ¥ " + StringUtils.initDouble(order.userAccountBalance) + "元 ]");
	}

	/**
	 * Rebuilds the goods rows, the three id/qty strings and orderAmount from order.mqGoodsList; it
	 * also sets the header and the payment rows shown, with cash hidden and Alipay and WeChat
	 * visible.
	 */
	private void initGoods() {
		initHeaderBar();
		findViewById(R.id.ivAddress).setVisibility(View.VISIBLE);
		rlBookTime.setVisibility(View.GONE);
		findViewById(R.id.rlCash).setVisibility(View.GONE);
		findViewById(R.id.rlAlipay).setVisibility(View.VISIBLE);
		findViewById(R.id.rlWeixin).setVisibility(View.VISIBLE);
		findViewById(R.id.tvLine).setVisibility(View.VISIBLE);
		// Reset before summing so repeated refreshes don't add up.
		orderAmount = (double) 0;
		goodsAmount = 0;
		StringBuffer sbQty = new StringBuffer();
		StringBuffer sbIds = new StringBuffer();
		StringBuffer sbInfo = new StringBuffer();
		// With an empty list or a null first item the old rows stay, but the strings below still
		// become empty.
		if (order.mqGoodsList != null && order.mqGoodsList.size() > 0 && order.mqGoodsList.get(0) != null) {
			llGoods.removeAllViews();
			for (final MqGoods g : order.mqGoodsList) {
				// A separator goes before every item except the first.
				if (sbQty.length() > 0) {
					sbQty.append(",");
					sbIds.append(",");
					sbInfo.append(",");
				}
				sbIds.append(g.getId().toString());
				sbQty.append(g.qty);
				sbInfo.append(g.getId()+"|"+g.qty);
				// Example: goods 11 at 5.0 × 2 and goods 12 at 3.0 × 1 give orderAmount 13.0,
				// goodsIds "11,12", qtys "2,1" and goodsInfo "11|2,12|1".
				orderAmount = ArithUtil.add(orderAmount,
						g.price * g.qty);
				goodsAmount += g.qty;
				llGoods.addView(initGoodsView(g, order.mqClerk));
			}
		}
		qtys = sbQty.toString();
		goodsIds = sbIds.toString();
		goodsInfo = sbInfo.toString();
	}

	/**
	 * Inflates one goods row; the clerk passed in is order.mqClerk, so every row shows the same
	 * clerk.
	 */
	private View initGoodsView(final MqGoods g, final MqClerk clerk) {
		View v = ViewUtils.buildView(R.layout.common_order_goods_item, llGoods);
		ImageView ivPic = (ImageView) v.findViewById(R.id.ivPic);
		ImageManager.loadImageM(g.picInfo, ivPic,
				ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, this.getWindowManager(), null, null);
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		tvName.setText(g.name);
		//限制商品名称显示宽度
		((RelativeLayout.LayoutParams)tvName.getLayoutParams()).rightMargin = ViewUtils.dip2px(70);
		TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
		tvPrice.setText("¥ "+StringUtils.initDouble(g.price));
		ImageView ivType = (ImageView) v.findViewById(R.id.ivType);
		TextView tvClerk = (TextView) v.findViewById(R.id.tvClerk);
		tvClerk.setVisibility(View.GONE);
		// The clerk label appears only when the order has a clerk.
		if (clerk!=null) {
			tvClerk.setVisibility(View.VISIBLE);
			tvClerk.setText("服务人："+clerk.moUser.nickName);
		}
		TextView tvGoodsSize = (TextView) v.findViewById(R.id.tvGoodsSize);
		tvGoodsSize.setText("x"+g.qty);
		// Tapping the row opens the goods detail with the clerk's id, or null without a clerk.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.showGoodsDetail(UserAddOrderDetailActivity.this, g.getId(), clerk!=null ? clerk.getId() : null, null);
			}
		});
		tvClerk.setOnClickListener(null);
		return v;
	}

	private void initUnit() {
		// Without a unit the unit views keep whatever they showed before.
		if (order.mqUnit != null) {
			MqUnit unit = order.mqUnit;
			TextView tvUnitName = (TextView) this.findViewById(R.id.tvUnitName);
			tvUnitName.setText(unit.name);
			RelativeLayout rlUnit = (RelativeLayout) this.findViewById(R.id.rlUnit);
			TextView tvUnitAddress = (TextView) rlUnit.findViewById(R.id.tvUnitAddress);
			// The address text is built from the unit's address and its areaId.
			tvUnitAddress.setText(CommonUIUtils.initUnitAddress(unit.address, unit.areaId));
		}
	}

	/**
	 * Rebuilds the discount rows and couponAmount from order.mqOrderRebateList. Rows with
	 * isSelected true are skipped, which is how onActivityResult drops a coupon rebate from the
	 * total.
	 */
	private void initOrderRebate() {
		llCouponInfo.setVisibility(View.GONE);
		// Reset on each call; otherwise repeated refreshes would add the same rebates again.
		couponAmount = (double) 0;
		if (order.mqOrderRebateList != null && order.mqOrderRebateList.size() > 0) {
			llCouponInfo.setVisibility(View.VISIBLE);
			llCouponInfo.removeAllViews();
			for (MqOrderRebate b : order.mqOrderRebateList) {
				if (b.isSelected)
					continue;
				// Example: rows of 5.0 (isSelected false) and 3.0 (isSelected true) give
				// couponAmount 5.0 and one visible row.
				couponAmount = ArithUtil.add(couponAmount,
						b.rebateAmount);
				View v = ViewUtils.buildView(
						R.layout.common_order_detail_item, llCouponInfo);
				TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				tvTitle.setText(b.name);
				tvTitle.setTextColor(getResources().getColor(R.color.black));
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(R.dimen.text_size_eq_42px));
				TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
				tvValue.setText("- ¥" + df.format(b.rebateAmount));
				tvValue.setTextColor(getResources().getColor(R.color.red));
				tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(R.dimen.text_size_eq_42px));
				llCouponInfo.addView(v);
			}
		}
		// Covers a non-empty list whose rows were all skipped.
		if(llCouponInfo.getChildCount() == 0){
			llCouponInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads goodsList, which is empty until the prepare request succeeds, so the result is false
	 * before then.
	 */
	private boolean isShowAddress() {
		if (goodsList!=null && goodsList.size()!=0) {
			for (MqGoods g : goodsList) {
				if (g.checkBinProperty(32)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Shows text if non-empty, else subtext; when both are empty the TextView keeps its current
	 * content instead of switching to the hint.
	 */
	private void setText(String text, String subtext, int hint, TextView tv, Boolean isNum) {
		if (StringUtils.stringIsNotEmpty(text)) {
			initTextView(tv, text, hint, isNum);
		} else {
			if (StringUtils.stringIsNotEmpty(subtext)) {
				initTextView(tv, subtext, hint, isNum);
			}
		}
	}

	/**
	 * Non-empty text gets the value style, or the numeric variant when isNum is true. Empty or
	 * null text clears the view and shows the hint in hint style, which is why btnOk's emptiness
	 * checks on getText work.
	 */
	private void initTextView(TextView tv, String text, int hint, Boolean isNum) {
		if (StringUtils.stringIsNotEmpty(text)) {
			tv.setText(text);
			if (isNum){
				tv.setTextAppearance(UserAddOrderDetailActivity.this, R.style.profile_item_value_num);
				tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.profile_text_num_padding_top), 0, 0);
			}else{
				tv.setTextAppearance(UserAddOrderDetailActivity.this, R.style.profile_item_value);
				tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top), 0, getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
			}
		} else {
			tv.setText(null);
			tv.setHint(hint);
			tv.setTextAppearance(UserAddOrderDetailActivity.this, R.style.profile_item_value_hint);
			tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top), 0, 0);
		}
	}
	
	//准备下单信息
	private void prepareOrderInfo(){
		// Asks the server to build the order from the intent's goods ids, clerk, activity order,
		// cart flag or orderId.
		MqOrderService.prepareOrderInfo(goodsIds, clerkId, activityOrderId, fromCart, orderId, new QnServiceHandler<MqOrder>() {

			@Override
			public void onComplete(QnServiceResult<MqOrder> result) {
				// On success the whole order is replaced; an order without goods is refused and
				// the screen closes.
				if (result.errCode.equals("")) {
					order = result.entity;
					if (order == null || order.mqGoodsList == null || order.mqGoodsList.size() == 0) {
						ViewUtils.showToast("商品信息不对，请重试");
						finish();
						return;
					}
					// goodsList must be refilled before refreshView, which reads it.
					goodsList.clear();
					goodsList.addAll(order.mqGoodsList);
					refreshView();
				} else {
					// The base handler reports the error, then the screen closes.
					super.onComplete(result);
					finish();
				}
			}

		});
	}
	
	@Override
	public void onClick(View v) {
		// Each editor dialog returns its value to onActivityResult under its request code, which
		// stores it on order and redraws.
		if (v == rlPhone) {
			DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_PHONE,
					DialogEditTextActivity.TYPE_PHONE, "电话", "",
					getResources().getString(R.string.unit_goods_order_detail_phone_hint),
					tvPhone.getText()!=null ? tvPhone.getText().toString() : "", true, "",
					30, getResources().getString(R.string.btn_ok));
		} else if (isShowAddress() && v == rlAddress) {
			// Reachable only when the address row applies.
			DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_ADDRESS,
					DialogEditTextActivity.TYPE_SINGLE_TEXT, "服务地址", "", getResources()
							.getString(R.string.unit_goods_order_detail_address_hint),
							tvUserAddress.getText()!=null ? tvUserAddress.getText().toString() : "", true, "",
							150, getResources().getString(R.string.btn_ok));
		} else if (v == rlNote) {
			DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_INTRO,
					DialogEditTextActivity.TYPE_MULTI_TEXT, "备注", "",
					getResources().getString(R.string.unit_goods_order_detail_note_hint),
					tvNote.getText()!=null ? tvNote.getText().toString() : "", true, "",
					1000, getResources().getString(R.string.btn_ok));
		} else if (v == rlBookTime) {
			// minDate is set to 30 days ahead at 23:59 and maxDate to two minutes from now; both
			// go to the picker as bounds, and the current bookTime, or maxDate, is the initial
			// value.
			Calendar minDate = Calendar.getInstance();
			minDate.add(Calendar.DAY_OF_YEAR, 30);
			minDate.set(Calendar.HOUR_OF_DAY, 23);
			minDate.set(Calendar.MINUTE, 59);
			Calendar maxDate = Calendar.getInstance();
			maxDate.add(Calendar.MINUTE, 2);
			DialogUtils.showSelectDatePopupWindow(this, null, (byte) 3, 
					maxDate.getTime(), minDate.getTime(), (order.bookTime!=null) ? order.bookTime : maxDate.getTime(), new SelectDatePopupWindow.OnOkListener() {
						
						@Override
						public void onClick(String text, String text0, String text1, Long date, PopupWindow pw) {
							// text0 and text1 are parsed as hour and minute and set on the picked
							// day; Integer.valueOf throws on non-numeric text.
							order.bookTime = new Date(DateTimeUtils.setTime(date, Integer.valueOf(text0), Integer.valueOf(text1), 0, 0));
							// A time already past shows a toast and leaves the popup open without
							// redrawing; otherwise the form redraws with the new time and the
							// popup closes.
							if (order.bookTime.getTime()<(new Date()).getTime()) {
								ViewUtils.showToast("选时间小于当前时间，请重新选择");
								return;
							} else {
								refreshView();
								pw.dismiss();
								return;
							}
						}
					});
		} else if (v == btnOk) {
			// Taps while a submission is in flight are ignored.
			if (!submitOrderFlag)
				return;
			// Checks run in this order: name, phone, address (only when required), then book time
			// (only when its row is visible); the first failure shows a toast and stops.
			if (tvUserName.getText() == null || StringUtils.stringIsEmpty(tvUserName.getText().toString())) {
				ViewUtils.showToast("请输入联系人姓名！");
				return ;
			} else if (tvPhone.getText() == null || StringUtils.stringIsEmpty(tvPhone.getText().toString())) {
				ViewUtils.showToast("请输入联系电话！");
				return ;
			} else if (isShowAddress()
					&& (tvUserAddress.getText() == null || StringUtils.stringIsEmpty(tvUserAddress.getText().toString()))) {
				ViewUtils.showToast("请输入服务地址！");
				return ;
			} else if (rlBookTime.getVisibility() == View.VISIBLE
					&& (tvBookTime.getText() == null || StringUtils.stringIsEmpty(tvBookTime.getText().toString()))) {
				ViewUtils.showToast("请选择预约时间！");
				return ;
			}
			// Account payment needs amount no higher than the balance; e.g. amount 13.0 with a
			// balance of 10.0 is refused.
			if (payType == MqOrderService.PAY_TYPE_USER_ACCOUNT && amount > order.userAccountBalance) {
				ViewUtils.showToast("账户余额不足，请用其它方式支付");
				return ;
			}
			addOrder();
		} else if (v == rlCouponType) {
			// Opens the coupon list with the pre-discount orderAmount, the unit, goodsInfo and the
			// current coupon id; the result comes back under REQUEST_CODE_SELECT_COUPON.
			Intent couponList = new Intent(UserAddOrderDetailActivity.this, UserCouponListActivity.class);
			couponList.putExtra("orderAmount", orderAmount);
			couponList.putExtra("unitName", order.mqUnit != null ? order.mqUnit.name : "");
			if (order.mqUnit != null) {
				couponList.putExtra("unitId", order.mqUnit.getId());
			}
			couponList.putExtra("goodsInfo", goodsInfo);
			if (order.mqCoupon != null) {
				couponList.putExtra("couponId", order.mqCoupon.getId());
			}
			startActivityForResult(couponList, REQUEST_CODE_SELECT_COUPON);
		} else if (v == btnChat && order.mqUnit != null) {
			// Chat, call and unit-home taps do nothing without a unit, because they fall through
			// every branch.
			DialogUtils.chatTo(UserAddOrderDetailActivity.this, order.mqUnit.adminUserId);
		} else if (v == btnCall && order.mqUnit != null) {
			if (StringUtils.stringIsNotEmpty(order.mqUnit.tel))
				QnContactService.showDial(order.mqUnit.tel, UserAddOrderDetailActivity.this);
			else
				ViewUtils.showToast("竟没留电话，不诚恳！");
		} else if (v == rlUnit && order.mqUnit != null) {
			DialogUtils.showUnitHome(this, order.mqUnit.getId());
		} else if (v == rlAlipay) {
			// Tapping the method already chosen does nothing; switching updates payType and swaps
			// the two check icons.
			if (payType == MqOrderService.PAY_TYPE_ALIPAY)
				return ;
			payType = MqOrderService.PAY_TYPE_ALIPAY;
			ivAlipay.setImageResource(R.drawable.ic_selected_s);
			ivUserAccount.setImageResource(R.drawable.ic_not_selected_s);
		} else if (v == rlUserAccount) {
			if (payType == MqOrderService.PAY_TYPE_USER_ACCOUNT)
				return ;
			payType = MqOrderService.PAY_TYPE_USER_ACCOUNT;
			ivAlipay.setImageResource(R.drawable.ic_not_selected_s);
			ivUserAccount.setImageResource(R.drawable.ic_selected_s);
		} else if (v == rlUserName) {
			// The result is stored as the first address entry's name in onActivityResult.
			DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_NAME,
					DialogEditTextActivity.TYPE_SINGLE_TEXT, "联系人姓名", "",
					getResources().getString(R.string.unit_goods_order_detail_name_hint),
					tvUserName.getText()!=null ? tvUserName.getText().toString() : "", true, "",
					150, getResources().getString(R.string.btn_ok));
		}
	}
	
	/**
	 * 下单
	 */
	private void addOrder(){
		// Greys the button and clears submitOrderFlag before the request; only the error path
		// undoes both.
		btnOk.setBackgroundColor(Color.parseColor("#cccccc"));
		submitOrderFlag = false;
		showLoading(R.string.system_waiting);
		// This local clerkId hides the field, so the order's own clerk is sent, not the intent's.
		Long clerkId = null;
		if (order.mqClerk!=null) {
			clerkId = order.mqClerk.getId();
		}
		// Address and book time are sent only when their rows are visible, otherwise as empty
		// strings, with the time as yyyy-MM-dd HH:mm:ss. The coupon id is null when order.bp has
		// the forbid-coupon bit or no coupon is chosen.
		MqOrderService.addOrderByUser(goodsIds, qtys,
				clerkId,
				rlAddress.getVisibility() == View.VISIBLE ? tvUserAddress.getText().toString() : "", 
						tvPhone.getText().toString(), 
				rlBookTime.getVisibility() == View.VISIBLE ? DateTimeUtils.formatDateByPattern(order.bookTime, "yyyy-MM-dd HH:mm:ss"): "", 
						tvNote.getText() != null ? tvNote.getText().toString() : "", 
								payType, amount,
								(CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_FORBID_COUPON) || order.mqCoupon == null) ? null : order.mqCoupon.getId(),
								stsType, stsObjId,
								activityOrderId,
								fromCart, tvUserName.getText().toString(), new QnServiceHandler<MqOrder>() {

			@Override
			public void onComplete(QnServiceResult<MqOrder> result) {
				// On success the user goods list and cart caches are marked changed before any
				// payment starts.
				if (result.errCode.equals("")) {
					final MqOrder new_order = result.entity;
					CacheService.notifyCacheItemChanged(CacheItem.USER_GOODS_LIST);
					CacheService.notifyCacheItemChanged(CacheItem.USER_CART);
					// Online payment starts only for a non-zero amount paid by neither cash nor
					// account balance, judged by the payType the server returned.
					if (new_order.amount != 0 && new_order.payType != MqOrderService.PAY_TYPE_CASH && new_order.payType != MqOrderService.PAY_TYPE_USER_ACCOUNT) {
						if (new_order.payType == MqOrderService.PAY_TYPE_ALIPAY) {
							PaymentService.toPay(UserAddOrderDetailActivity.this, MqOrderService.PAY_TYPE_ALIPAY, new_order, null, new IPaymentResultListener() {
								
								@Override
								public void onPayment(Boolean paySuccess) {
									// Loading is hidden here, not at submit, because payment runs
									// after the request returns.
									hideLoading();
									// null means the outcome is still unconfirmed, and it is
									// passed on that way to onSuccess.
									if (paySuccess==null) {
										ViewUtils.showToast("支付结果确认中，请稍后刷新查看支付结果。");
									} else if (paySuccess) {
										ViewUtils.showToast("支付成功");
									} else {
										ViewUtils.showToast("支付失败");
									}
									UserAddOrderDetailActivity.this.onSuccess(new_order.getId(), paySuccess);
								}
							});
						} 
					} else {
						// With nothing to pay online, the order detail opens directly with no
						// payment result.
						hideLoading();
						UserAddOrderDetailActivity.this.onSuccess(new_order.getId(), null);
					}
				} else {
					// A failure re-enables submit and lets the base handler report the error.
					hideLoading();
					btnOk.setBackgroundColor(Color.parseColor("#00b0a3"));
					submitOrderFlag = true;
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Opens the new order's detail with the payment outcome and finishes this form, so going back
	 * doesn't reopen an order already placed.
	 */
	private void onSuccess(Long orderId, Boolean isPayDone) {
		DialogUtils.showUserOrderDetail(UserAddOrderDetailActivity.this, orderId, null,
				null, isPayDone, null);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are dropped before any branch runs.
		if (data == null)
			return;
		// Makes sure entry 0 exists before the name, phone and address branches write into it.
		if (order.moUserAddressList == null || order.moUserAddressList.size() == 0) {
			order.moUserAddressList = new ArrayList<MoUserAddress>();
			order.moUserAddressList.add(new MoUserAddress());
		}
		// Each editor branch needs RESULT_OK and reads the "value" extra.
		if (requestCode == DialogEditTextActivity.REQUEST_CODE_NAME && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			order.moUserAddressList.get(0).name = b.getString("value");
			refreshView();
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_PHONE && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			order.moUserAddressList.get(0).phoneNum = b.getString("value");
			refreshView();
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_ADDRESS && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			order.moUserAddressList.get(0).address = b.getString("value");
			refreshView();
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_INTRO && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			order.userNote = b.getString("value");
			refreshView();
		} else if (requestCode == REQUEST_CODE_SELECT_COUPON && resultCode == Activity.RESULT_OK) {
			// A "coupon" extra selects that coupon; when it is missing, the coupon is cleared.
			if (data.hasExtra("coupon")) {
				order.mqCoupon = (MqCoupon) data.getSerializableExtra("coupon");
				// Without an existing type 1 or 6 rebate row, a placeholder of type 1 is added so the
				// loop below has a row to fill in with the coupon's amount and name.
				if (order.mqOrderRebateList == null) {
					order.mqOrderRebateList = new ArrayList<MqOrderRebate>();
				}
				boolean hasCouponRebate = false;
				// Checks whether a rebate row is already tied to a coupon.
				for (MqOrderRebate r : order.mqOrderRebateList) {
					if (r.type == MqOrderService.REBATE_TYPE_COUPON_REDUCE || r.type == MqOrderService.REBATE_TYPE_COUPON_FREE) {
						hasCouponRebate = true;
					}
				}
				if (!hasCouponRebate) {
					MqOrderRebate rebate = new MqOrderRebate();
					rebate.type = MqOrderService.REBATE_TYPE_COUPON_REDUCE;
					rebate.isSelected = false;
					order.mqOrderRebateList.add(rebate);
				}
				// 1：满减优惠，6：免单优惠；优惠券类型3为免单券
				for (MqOrderRebate r : order.mqOrderRebateList) {
					if (r.type == MqOrderService.REBATE_TYPE_COUPON_REDUCE || r.type == MqOrderService.REBATE_TYPE_COUPON_FREE) {
						// A free coupon takes the first goods item's price, any other its
						// faceValue. Example: faceValue 5.0 on a 13.0 order leaves amount 8.0.
						r.rebateAmount = order.mqCoupon.mqCouponType.type == MqCouponTypeService.TYPE_FREE ? goodsList.get(0).price : order.mqCoupon.mqCouponType.faceValue;
						if (order.mqCoupon.mqCouponType.type == MqCouponTypeService.TYPE_FREE) {
							r.type = MqOrderService.REBATE_TYPE_COUPON_FREE;
							r.name = "免单优惠";
						} else {
							r.type = MqOrderService.REBATE_TYPE_COUPON_REDUCE;
							r.name = "满减优惠";
						}
						// isSelected false makes initOrderRebate count the row again after an
						// earlier clear.
						r.isSelected = false;
					}
				}
			} else {
				// Clearing marks the coupon rebate rows as selected so initOrderRebate skips them;
				// the rows stay in the list for a later coupon.
				if (order.mqOrderRebateList != null && order.mqOrderRebateList.size()>0) { 
					for (MqOrderRebate r : order.mqOrderRebateList) {
						if (r.type == MqOrderService.REBATE_TYPE_COUPON_REDUCE || r.type == MqOrderService.REBATE_TYPE_COUPON_FREE) {
							r.isSelected = true;
						}
					}
				}
				order.mqCoupon = null;
			}
			// Both branches redraw so the totals reflect the change.
			refreshView();
		}
	}
}
