/*
 * Binds a list of MqOrder records to the rows of a user order list, with two row layouts: a
 * group-buy layout for group-buy orders waiting for confirmation, and a general order layout for
 * every other order. getView dispatches on getItemViewType; initOrder fills a holder-cached row
 * and hands status handling to initOrderStatus, where OrderManager.initOrderType dispatches on the
 * order status to callbacks that set the status icon and up to two action buttons. Each button
 * carries its order under the R.id.tag_object tag, and the listener fields read it back to cancel,
 * pay, hurry, confirm receipt, rebuy or rate. Service and payment callbacks change the order's
 * status in place and call notifyDataSetChanged to redraw the row. Several paths cast the context
 * to UserOrderListActivity or IHooActivity, so those paths need the adapter to be built with such
 * an activity.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.listener.IPaymentResultListener;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UserOrderDetailActivity;
import cn.beldavel.ihoo.activity.UserOrderListActivity;
import cn.beldavel.ihoo.activity.UserOrderStatusWriteActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.OrderManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.payment.PaymentService;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqGrouponTeam;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.service.MqOrderService;

import java.util.Date;
import java.util.List;

public class UserOrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so status changes made by the callbacks below land on the same objects
	 * the caller sees.
	 */
	private List<MqOrder> list;

	/**
	 * When set, it replaces the built-in click navigation of general order rows; group-buy layout
	 * rows always use their own click handler.
	 */
	private View.OnClickListener listener;

	/**
	 * Caches the child views of user_order_list_item so a recycled row skips findViewById; it is
	 * stored as the row's plain tag.
	 */
	private class OrderHolder {
		public TextView tvSn;
		public ImageView ivType;
		public ImageView ivOrderStatus;
		public LinearLayout llGoods;
		public TextView tvUserName;
		public TextView tvGoodsAmount;
		public TextView tvAmount;// 实付款
		public RelativeLayout rlBtn;
		public Button btnC;
		public Button btnR;
	}

	/**
	 * Same caching for user_groupon_list_item rows, which have no buttons and no user name.
	 */
	private class GrouponHolder {
		public TextView tvSn;
		public ImageView ivStatus;
		public LinearLayout llGoods;
		public TextView tvGoodsAmount;
		public TextView tvAmount;
	}

	public UserOrderListAdapter(Context context, List<MqOrder> list, View.OnClickListener listener) {
		super();
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	/**
	 * View types must stay in the range 0 to getViewTypeCount() minus 1 for BaseAdapter recycling
	 * to work.
	 */
	private final static int TYPE_ORDER = 0;
	private final static int TYPE_GROUPON = 1;

	@Override
	public int getItemViewType(int position) {
		MqOrder order = list.get(position);
		// Example: a group-buy order in STATUS_WAITING_CONFIRM gets TYPE_GROUPON; once its status
		// changes, the same order gets TYPE_ORDER and its row switches layout on the next redraw.
		if (order.type == MqOrderService.TYPE_GROUPON && order.status == MqOrderService.STATUS_WAITING_CONFIRM) {
			return TYPE_GROUPON;
		} else {
			return TYPE_ORDER;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type constants; the list keeps a separate recycle pool per type, so
		// the convertView handed to initOrder or initGroupon was built from the matching layout.
		return 2;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position) == TYPE_ORDER 
				? initOrder(position, convertView, parent) 
				: initGroupon(position, convertView, parent);
	}

	private View initOrder(int position, View convertView, ViewGroup parent) {
		OrderHolder holder = null;
		// Builds the row and its holder only when there is no recycled view to reuse.
		if (null == convertView) {
			convertView = ViewUtils.buildView(R.layout.user_order_list_item, context);
			holder = new OrderHolder();
			holder.tvSn = (TextView) convertView.findViewById(R.id.tvSn);
			holder.ivType = (ImageView) convertView.findViewById(R.id.ivType);
			holder.ivOrderStatus = (ImageView) convertView.findViewById(R.id.ivOrderStatus);
			holder.llGoods = (LinearLayout) convertView.findViewById(R.id.llGoods);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvGoodsAmount = (TextView) convertView.findViewById(R.id.tvGoodsAmount);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.rlBtn = (RelativeLayout) convertView.findViewById(R.id.rlBtn);
			holder.btnC = (Button) convertView.findViewById(R.id.btnC);
			holder.btnR = (Button) convertView.findViewById(R.id.btnR);
			// The holder goes in the plain tag, while the order goes in the keyed R.id.tag_object
			// tag, so the two can sit on the same view.
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}

		// Returns the row without binding when a recycled view carries no holder.
		if (holder == null) {
			return convertView;
		}

		if (list.get(position) instanceof MqOrder) {
			final MqOrder mqOrder = list.get(position);
			holder.tvSn.setText(mqOrder.orderNo);
			initOrderStatus(holder, mqOrder);
			holder.ivType.setVisibility(View.GONE);
			if (mqOrder.type == MqOrderService.TYPE_SHOP) {
				holder.ivType.setImageResource(R.drawable.ic_shop_s);
			} else if (mqOrder.type == MqOrderService.TYPE_ACTIVITY) {
			} else if (mqOrder.type == MqOrderService.TYPE_GROUPON) {
				holder.ivType.setImageResource(R.drawable.ic_groupon_m);
				holder.ivType.setVisibility(View.VISIBLE);
			}
			holder.ivType.setVisibility(View.GONE);
			Integer qty = 0;// 商品数量
			// 商品图片
			holder.llGoods.removeAllViews();
			// Goods are listed only when the list is non-empty and its first element is non-null.
			// qty adds up each item's quantity: for items with quantities 1 and 2 in
			// STATUS_WAITING_PAY, the label reads 共3件商品  需付款.
			if (null != mqOrder.mqGoodsList && mqOrder.mqGoodsList.size() > 0
					&& mqOrder.mqGoodsList.get(0) != null) {
				for (MqGoods mqGoods : mqOrder.mqGoodsList) {
					qty += mqGoods.qty;
					holder.llGoods.addView(initGoodsView(holder.llGoods, mqOrder, mqGoods, mqOrder.mqClerk,
							mqOrder.type == MqOrderService.TYPE_GROUPON));
				}
			}
			// 商品数量及总价
			holder.tvGoodsAmount.setText("共" + qty.toString() + "件商品  "
					+ (mqOrder.status == MqOrderService.STATUS_WAITING_PAY ? "需" : "实")
					+ "付款"
					+ (mqOrder.status == MqOrderService.STATUS_CLOSED ? " （已退款）" : ""));
			// Game orders replace the whole label with the exchange wording, dropping the paid or
			// to-pay text and the refund note.
			if(mqOrder.type == MqOrderService.TYPE_GAME) {
				holder.tvGoodsAmount.setText("共" + qty.toString() + "件商品  " + "兑换");
			}
			holder.tvAmount.setText("¥ " + StringUtils.initDouble(mqOrder.amount));
			// Puts the order on the row itself so the outside listener can read it back with
			// getTag(R.id.tag_object).
			convertView.setTag(R.id.tag_object, mqOrder);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					} else {
						// Group-buy orders that are past payment open the team's web page, titled
						// with the team size (a minSize of 3 gives 3人拼团) and keyed by orderNo.
						// Without a team, the click does nothing.
						if (mqOrder.type == MqOrderService.TYPE_GROUPON && mqOrder.status != MqOrderService.STATUS_WAITING_PAY) {
							if (null == mqOrder.mqGrouponTeam)
								return;
							UriManage.goTo(
									context,
									StringUtils.getQuanUri(
											"web_page", 
											mqOrder.mqGrouponTeam.minSize + "人拼团", 
											null, 
											"pageUrl", 
											"https://web.shop.example/s/MCGP_GODPIA?orderNo=" + mqOrder.orderNo));
						} else {
							// Every other order opens the detail screen, which gets the order id
							// under the key orderId.
							Intent it = new Intent(context, UserOrderDetailActivity.class);
							it.putExtra("orderId", mqOrder.getId());
							context.startActivity(it);
						}
					}
				}
			});
		}
		return convertView;
	}

	private void initOrderStatus(final OrderHolder holder, final MqOrder item) {
		// Resets the row to its defaults first: bar hidden, both buttons hidden, icon visible. The
		// callbacks then switch on only what their status needs, so buttons from a reused row's
		// earlier order do not carry over.
		holder.rlBtn.setVisibility(View.GONE);
		holder.ivOrderStatus.setVisibility(View.VISIBLE);
		// Tags both buttons before any listener is attached, because every button listener reads
		// its order from this tag.
		holder.btnC.setTag(R.id.tag_object, item);
		holder.btnR.setTag(R.id.tag_object, item);
		initBtn(holder.btnC, View.GONE, R.id.btnC, null, null);
		initBtn(holder.btnR, View.GONE, R.id.btnR, null, null);// 初始默认隐藏
		OrderManager.initOrderType(item.status, new OrderManager.OrderTypeInterface() {

			@Override
			public void initWaitingPay() {
				holder.rlBtn.setVisibility(View.VISIBLE);
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_waiting_payment);
				// Group-buy orders waiting for payment get only the pay button; cancel stays
				// hidden from the reset.
				if (item.type != MqOrderService.TYPE_GROUPON) {
					initBtn(holder.btnC, View.VISIBLE, R.id.btnC, R.drawable.btn_cancel_m, cancelListener);
				}
				initBtn(holder.btnR, View.VISIBLE, R.id.btnR, R.drawable.btn_payment_m, paymentListener);
			}

			@Override
			public void initWaitingDeliver() {
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_waiting_deliver);
				// Group-buy orders waiting for delivery show no buttons; other orders get cancel
				// and hurry.
				if (item.type == MqOrderService.TYPE_GROUPON) {
					holder.rlBtn.setVisibility(View.GONE);
				} else {
					holder.rlBtn.setVisibility(View.VISIBLE);
					initBtn(holder.btnC, View.VISIBLE, R.id.btnC, R.drawable.btn_cancel_m, cancelListener);
					initBtn(holder.btnR, View.VISIBLE, R.id.btnR, R.drawable.btn_hurry_m, hurryListener);
				}
			}

			@Override
			public void initConfirmed() {
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_delivered);
				if(item.type == MqOrderService.TYPE_GROUPON) {
					holder.rlBtn.setVisibility(View.GONE);
				} else {
					// Game and activity orders swap the delivered icon for their own.
					if(item.type == MqOrderService.TYPE_GAME) {
						holder.ivOrderStatus.setImageResource(R.drawable.ic_exchange_s);
					} else if(item.type == MqOrderService.TYPE_ACTIVITY) {
						holder.ivOrderStatus.setImageResource(R.drawable.ic_status_join);
					}
					holder.rlBtn.setVisibility(View.VISIBLE);
					// The confirm-receipt button appears only when the BIN_PROPERTY_USER_COMPLETE
					// flag is set in bp; without it the whole bar is hidden.
					if(CommonUIUtils.checkBinProperty(item.bp, MqOrderService.BIN_PROPERTY_USER_COMPLETE)) {
						initBtn(holder.btnC, View.GONE, R.id.btnC, R.drawable.btn_cancel_m, cancelListener);
						initBtn(holder.btnR, View.VISIBLE, R.id.btnR, R.drawable.btn_confirm_m, confirmListener);
					} else {
						holder.rlBtn.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void initReceived() {
				// Received and completed orders share initCompletedView. The activity icon is set
				// afterwards so it overrides the completed icon.
				initCompletedView(holder, item);
				if(item.type == MqOrderService.TYPE_ACTIVITY) {
					holder.ivOrderStatus.setImageResource(R.drawable.ic_status_joined);
				}
			}

			@Override
			public void initCompleted() {
				initCompletedView(holder, item);
				if(item.type == MqOrderService.TYPE_ACTIVITY) {
					holder.ivOrderStatus.setImageResource(R.drawable.ic_status_end);
				}
			}

			@Override
			public void initClosed() {
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_closed);
				// Closed orders offer rebuy unless bp carries BIN_PROPERTY_USER_NOT_REBUY or the
				// order is group-buy.
				if (CommonUIUtils.checkBinProperty(item.bp, MqOrderService.BIN_PROPERTY_USER_NOT_REBUY) || item.type == MqOrderService.TYPE_GROUPON) {
					holder.rlBtn.setVisibility(View.GONE);
				} else {
					holder.rlBtn.setVisibility(View.VISIBLE);
					initBtn(holder.btnR, View.VISIBLE, R.id.btnR, R.drawable.btn_add_order_again_m, addOrderListener);
				}
			}

			@Override
			public void initLocked() {
				// Locked, unknown and delivered states set only the icon, so both buttons stay
				// hidden from the reset.
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_locked);
			}

			@Override
			public void initUnKnown() {
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_unknown);
			}

			@Override
			public void initDelivered() {
				holder.ivOrderStatus.setImageResource(R.drawable.ic_delivered);
			}

		});
	}

	/**
	 * Background and listener are applied only when the button is made visible. A visible call
	 * therefore needs a non-null backgroundResource, which is unboxed to int. Hiding a button
	 * leaves its earlier listener attached.
	 */
	private void initBtn(View v, int visibility, int id, Integer backgroundResource, View.OnClickListener listener) {
		v.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			v.setBackgroundResource(backgroundResource);
			v.setOnClickListener(listener);
		}
	}

	// 支付
	View.OnClickListener paymentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// submitOrderFlag blocks a second payment while one is running: toPay clears it, and
			// the payment callback sets it back.
			if (((UserOrderListActivity) context).submitOrderFlag) {
				MqOrder item = (MqOrder) v.getTag(R.id.tag_object);
				toPay(item);
			}
		}
	};

	// 催单
	View.OnClickListener hurryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 发送提醒
			MqOrder item = (MqOrder) v.getTag(R.id.tag_object);
			// Orders without a clerk are ignored; otherwise the clerk's userId and a fixed
			// reminder text go to DialogUtils.sentMessageAndChatTo.
			if (item.mqClerk == null)
				return;
			DialogUtils.sentMessageAndChatTo(context, ((MqOrder) v.getTag(R.id.tag_object)).mqClerk.userId,
					"我已付款，请按时接单提供服务哦！");
		}
	};

	// 确认收货
	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Only the dialog's confirm button calls changeOrderStatus, and the order is read from
			// the tag of the captured button v at that moment.
			DialogUtils.showAlertDailog(context, 
					"确认收货", "确认完成后，订单金额将支付给商户，是否确认？", "确定", 
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							changeOrderStatus((MqOrder) v.getTag(R.id.tag_object));
						}
					}, "取消", null, true);
		}
	};

	// 重新下单
	View.OnClickListener addOrderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MqOrder order = (MqOrder) v.getTag(R.id.tag_object);
			// Only the order id is passed to the rebuy dialog; every other argument is null.
			DialogUtils.showAddOrder(context, null, null, null, null, null, null, order.getId());
		}
	};

	// 评论
	View.OnClickListener CommontListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 评论
			MqOrder order = (MqOrder) v.getTag(R.id.tag_object);
			addRank(order);
		}
	};
	View.OnClickListener addCommontListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 评论
			MqOrder order = (MqOrder) v.getTag(R.id.tag_object);
			addRank(order);
		}
	};

	/**
	 * 取消订单
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MqOrder order = (MqOrder) v.getTag(R.id.tag_object);
			showCloseDailog(order);
		}
	};

	private void addRank(final MqOrder order) {
		// Sends the whole order as the order extra, plus the isForRseult flag, and starts the
		// screen for a result with request code 100.
		Intent it = new Intent(context, UserOrderStatusWriteActivity.class);
		it.putExtra("order", order);
		it.putExtra("isForRseult", true);
		((UserOrderListActivity) context).startActivityForResult(it, 100);
	}

	/** 关闭订单 **/
	private void showCloseDailog(final MqOrder order) {
		// Orders waiting for payment get the plain cancel prompt. Orders waiting for confirmation
		// or confirmed get the refund prompt only when payStatus is PAY_STATUS_SUCCEED. Any other
		// status shows no dialog.
		if (order.status == MqOrderService.STATUS_WAITING_PAY) {
			alertCancelPayFail(order);
		} else if (order.status == MqOrderService.STATUS_WAITING_CONFIRM || order.status == MqOrderService.STATUS_CONFIRMED) {// 已付款
			if (order.payStatus == MqOrderService.PAY_STATUS_SUCCEED) {
				alertCancelPaySucceed(order);
			} else {
				alertCancelPayFail(order);
			}
		}
	}

	private void alertCancelPayFail(final MqOrder order) {
		DialogUtils.showAlertDailog(context, "取消订单", "确认取消此订单？", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel(order);
			}
		}, "取消", null, true);
	}

	private void alertCancelPaySucceed(final MqOrder order) {
		// Same as alertCancelPayFail except for the message, which warns about the refund to the
		// original account.
		DialogUtils.showAlertDailog(context, "取消订单", "是否确认取消订单？订单金额在1-7个工作日内退回原账户。", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel(order);
			}
		}, "取消", null, true);
	}

	/**
	 * When the close call succeeds, the order is marked closed locally and the list is redrawn, so
	 * the row binds again through initClosed without fetching anything. Any other result goes to
	 * the base handler's onComplete.
	 */
	private void cancel(final MqOrder order) {
		QnServiceHandler<MqOrder> handler = new QnServiceHandler<MqOrder>() {
			@Override
			public void onComplete(QnServiceResult<MqOrder> result) {
				if (result.errCode.equals("")) {
					ViewUtils.showToast("取消成功");
					order.status = MqOrderService.STATUS_CLOSED;
					notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		};
		MqOrderService.closeOrder(order.getId(), handler);
	}
	
	/**
	 * The loading indicator is hidden first thing in the callback, so it is cleared on both
	 * branches. On success, the USER_GOODS_LIST cache is flagged as changed and the local order
	 * becomes STATUS_RECEIVED.
	 */
	private void changeOrderStatus(final MqOrder order) {
		((IHooActivity)context).showLoading(R.string.system_loading);
		QnServiceHandler<MqOrder> handler = new QnServiceHandler<MqOrder>() {
			@Override
			public void onComplete(QnServiceResult<MqOrder> result) {
				((IHooActivity)context).hideLoading();
				if (result.errCode.equals("")) {
					CacheService.notifyCacheItemChanged(CacheItem.USER_GOODS_LIST);
					order.status = MqOrderService.STATUS_RECEIVED;
					notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		};		
		MqOrderService.changeOrderStatus(order.getId(), MqOrderService.STATUS_RECEIVED, null, handler);
	}

	/** 订单支付 **/
	private void toPay(final MqOrder order) {
		((UserOrderListActivity) context).submitOrderFlag = false;
		((IHooActivity) context).showLoading(R.string.system_waiting);
		// Pays with the PAY_TYPE_ALIPAY type. The callback always hides loading and sets
		// submitOrderFlag back before it looks at the result.
		PaymentService.toPay((UserOrderListActivity) context, MqOrderService.PAY_TYPE_ALIPAY, order, null, new IPaymentResultListener() {
			@Override
			public void onPayment(Boolean isSucceed) {
				((IHooActivity) context).hideLoading();
				((UserOrderListActivity) context).submitOrderFlag = true;
				// A null result means the outcome is not yet known. It is checked before isSucceed
				// is unboxed in the next branch.
				if (isSucceed == null) {
					ViewUtils.showToast("支付结果确认中，请稍后刷新查看支付结果。");
				} else if (isSucceed) {
					ViewUtils.showToast("支付成功");
					// After a successful payment, the order becomes CONFIRMED if bp carries
					// BIN_PROPERTY_AUTO_DELIVER, or WAITING_CONFIRM otherwise. A group-buy order
					// that becomes WAITING_CONFIRM moves to the group-buy layout on this redraw.
					if (CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_AUTO_DELIVER)) {
						order.status = MqOrderService.STATUS_CONFIRMED;
					} else {
						order.status = MqOrderService.STATUS_WAITING_CONFIRM;
					}
					notifyDataSetChanged();
				} else {
					ViewUtils.showToast("支付失败");
				}
			}
		});
	}

	/**
	 * An order counts as unrated when moStatus is null, rankStatus is null or RANK_STATUS_NONE,
	 * and bp lacks BIN_PROPERTY_USER_NOT_RANK. It then gets rate on the right and rebuy on the
	 * left. A rated order gets rebuy on the right, or a hidden bar when rebuy is barred or the
	 * order is group-buy.
	 */
	private void initCompletedView(final OrderHolder holder, final MqOrder order) {
		holder.rlBtn.setVisibility(View.VISIBLE);
		holder.ivOrderStatus.setImageResource(R.drawable.ic_status_completed);
		if ((order.moStatus == null &&
			(order.rankStatus == null || order.rankStatus.equals(MqOrderService.RANK_STATUS_NONE))) &&
			!CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_USER_NOT_RANK)) {
			// 未评论
			initBtn(holder.btnR, View.VISIBLE, R.id.btnR, R.drawable.btn_commont_m, CommontListener);
			if (!CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_USER_NOT_REBUY) && order.type != MqOrderService.TYPE_GROUPON) {
				initBtn(holder.btnC, View.VISIBLE, R.id.btnC, R.drawable.btn_add_order_again_m, addOrderListener);
			}
		} else {
			if (CommonUIUtils.checkBinProperty(order.bp, MqOrderService.BIN_PROPERTY_USER_NOT_REBUY) || order.type == MqOrderService.TYPE_GROUPON) {
				holder.rlBtn.setVisibility(View.GONE);
			} else {
				initBtn(holder.btnR, View.VISIBLE, R.id.btnR, R.drawable.btn_add_order_again_m, addOrderListener);
			}
		}
		// Game orders end up with the exchanged icon, replacing the completed one whichever branch
		// ran.
		if (order.type == MqOrderService.TYPE_GAME) {
			holder.ivOrderStatus.setImageResource(R.drawable.ic_exchanged_s);
		}
	}

	private View initGroupon(int position, View convertView, ViewGroup parent) {
		final MqOrder order;
		final MqGrouponTeam team;
		GrouponHolder holder = null;
		if (null == convertView) {
			convertView = ViewUtils.buildView(R.layout.user_groupon_list_item, context);
			holder = new GrouponHolder();
			holder.tvSn = (TextView) convertView.findViewById(R.id.tvSn);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
			holder.llGoods = (LinearLayout) convertView.findViewById(R.id.llGoods);
			holder.tvGoodsAmount = (TextView) convertView.findViewById(R.id.tvGoodsAmount);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			convertView.setTag(holder);
		} else {
			holder = (GrouponHolder) convertView.getTag();
		}

		if (holder == null)
			return convertView;

		order = list.get(position);
		holder.tvSn.setText(order.orderNo);
		holder.tvSn.setVisibility(View.VISIBLE);
		// The title view beside the order number is looked up on each bind rather than kept in the
		// holder.
		convertView.findViewById(R.id.tvSnTitle).setVisibility(View.VISIBLE);
		holder.llGoods.removeAllViews();
		// Without a team, the row clears its texts and click listener so a reused row keeps
		// nothing from the order it showed before.
		if (order == null || order.mqGrouponTeam == null) {
			convertView.setOnClickListener(null);
			holder.tvGoodsAmount.setText("");
			holder.tvAmount.setText("");
			return convertView;
		}
		team = order.mqGrouponTeam;

		Integer qty = 0;
		if (null != order.mqGoodsList && order.mqGoodsList.size() > 0
				&& order.mqGoodsList.get(0) != null) {
			for (MqGoods mqGoods : order.mqGoodsList) {
				qty += mqGoods.qty;
				View view = initGoodsView(holder.llGoods, order, mqGoods, order.mqClerk,
						order.type == MqOrderService.TYPE_GROUPON);
				TextView tvClerk = (TextView) view.findViewById(R.id.tvClerk);
				tvClerk.setVisibility(View.VISIBLE);
				// Each goods line shows the team's progress: with minSize 5 and succeedCount 3 it
				// reads 差2人成团, followed by the hours from DateTimeUtils.computeDate between
				// endTime and now.
				tvClerk.setText("差" + (team.minSize - team.succeedCount) + "人成团"
						+ "  还剩" + DateTimeUtils.computeDate(team.endTime, new Date()) + "小时");
				holder.llGoods.addView(view);
			}
		}
		// 商品数量及总价
		holder.tvGoodsAmount.setText("共" + qty.toString() + "件商品  "
				+ (order.status == MqOrderService.STATUS_WAITING_PAY ? "需" : "实")
				+ (order.type == MqOrderService.TYPE_GAME ? "兑换" : "付款"));
		holder.tvAmount.setText("¥ " + StringUtils.initDouble(order.amount));
		// This layout is used only for group-buy orders waiting for confirmation, so the grouping
		// icon is fixed.
		holder.ivStatus.setImageResource(R.drawable.ic_status_grouping_m);
		// Opens the same team page as the group-buy branch in initOrder, and never consults the
		// listener field.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UriManage.goTo(context, StringUtils.getQuanUri("web_page", team.minSize + "人拼团", null, "pageUrl",
						"https://web.shop.example/s/MCGP_GODPIA?orderNo=" + order.orderNo));
			}
		});
		return convertView;
	}

	/**
	 * Builds a fresh goods line on each call, so nothing from a reused row needs resetting. An
	 * activity order with picInfo shows the activity picture; otherwise the goods picture loads
	 * when present. The name line reads goods without a null check. The badge marks activity or
	 * group-buy orders, and the clerk label is shown only when a clerk is passed.
	 */
	private View initGoodsView(ViewGroup parent, MqOrder order, MqGoods goods, MqClerk clerk, boolean isGrouponType) {
		View v = ViewUtils.buildView(R.layout.common_order_goods_item, parent);
		if(order.type == MqOrderService.TYPE_ACTIVITY && order.mqActivity != null && StringUtils.stringIsNotEmpty(order.mqActivity.picInfo)) {
			ImageManager.loadImageM(order.mqActivity.picInfo, (ImageView) v.findViewById(R.id.ivPic), ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB,
					((IHooActivity) context).getWindowManager(), null, null);
		} else if (null != goods && StringUtils.stringIsNotEmpty(goods.picInfo)) {
			ImageManager.loadImageM(goods.picInfo, (ImageView) v.findViewById(R.id.ivPic), ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB,
					((IHooActivity) context).getWindowManager(), null, null);
		}
		((TextView) v.findViewById(R.id.tvName)).setText(goods.name);
		ImageView ivType = (ImageView) v.findViewById(R.id.ivType);
		if(order != null && order.type == MqOrderService.TYPE_ACTIVITY) {
			ivType.setImageResource(R.drawable.ic_activity_r_ss);
		} else if(isGrouponType) {
			ivType.setImageResource(R.drawable.ic_groupon_r_ss);
		}
		TextView tvClerk = (TextView) v.findViewById(R.id.tvClerk);
		tvClerk.setVisibility(View.GONE);
		if(clerk != null) {
			tvClerk.setVisibility(View.VISIBLE);
			tvClerk.setText("服务人：" + clerk.moUser.nickName);
		}
		return v;
	}
}
