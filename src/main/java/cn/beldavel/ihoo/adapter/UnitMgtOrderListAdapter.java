/*
 * Feeds a merchant's order list that mixes two kinds of entries: MqOrder objects, and every other
 * entry, which is drawn through the groupon team path. getItemViewType splits them, and
 * getViewTypeCount keeps the two row layouts in separate recycle pools. Order rows show the order
 * number, a status icon chosen through OrderManager callbacks, rebuilt goods rows, the buyer, the
 * item count and the amount. Tapping an order row goes to the supplied listener or to the order
 * detail screen. Groupon rows show how many people are still needed, the time left, one goods row
 * and a share button that fetches a share URL before calling ShareUtils. The context must be an
 * IHooActivity, because goods rows cast it to get its window manager.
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

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitMgtOrderDetailActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.OrderManager;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqGroupon;
import cn.beldavel.ihquan.entity.MqGrouponTeam;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqGrouponService;

import java.util.Date;
import java.util.List;

public class UnitMgtOrderListAdapter extends BaseAdapter {
	/**
	 * View type ids must lie in 0..getViewTypeCount()-1, so they are kept as 0 and 1.
	 */
	private static final int TYPE_ORDER = 0x00;
	private static final int TYPE_GROUPON = 0x01;
	
	private Context context;
	/**
	 * Entries are expected to be MqOrder or MqGrouponTeam; initGroupon binds only MqGrouponTeam
	 * entries and returns any other non-order entry as an unbound row.
	 */
	private List<Object> list;
	/**
	 * Optional; when set, it replaces the default navigation when an order row is tapped, but not
	 * when its button is tapped.
	 */
	private View.OnClickListener listener;
	
	public UnitMgtOrderListAdapter(Context context, List<Object> list, View.OnClickListener listener)
	{
		this.context = context;
		this.list = list;
		this.listener = listener;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of type constants, so a convertView passed to initOrder always
		// comes from the order layout and one passed to initGroupon from the groupon layout.
		return 2;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Anything that is not an MqOrder, including null, is treated as a groupon row.
		if (list.get(position) instanceof MqOrder) {
			return TYPE_ORDER;
		}
		return TYPE_GROUPON;
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ORDER) {
			return initOrder(position, convertView, parent);
		}
		return initGroupon(position, convertView, parent);
	}

	private View initOrder(int position, View convertView, ViewGroup parent) {
		OrderHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_mgt_order_list_item, context);
			holder = new OrderHolder();
			holder.tvSn = (TextView)convertView.findViewById(R.id.tvSn);
			holder.ivType = (ImageView)convertView.findViewById(R.id.ivType);
			holder.ivOrderStatus = (ImageView)convertView.findViewById(R.id.ivOrderStatus);
			holder.llGoods = (LinearLayout)convertView.findViewById(R.id.llGoods);
			holder.tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
			holder.tvGoodsAmount = (TextView)convertView.findViewById(R.id.tvGoodsAmount);
			holder.tvAmount = (TextView)convertView.findViewById(R.id.tvAmount);
			holder.tvWorth = (TextView)convertView.findViewById(R.id.tvWorth);
			holder.rlBtn = (RelativeLayout)convertView.findViewById(R.id.rlBtn);
			holder.btnOK = (Button)convertView.findViewById(R.id.btnOK);
			
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder)convertView.getTag();
		}
		
		// A recycled view without a holder tag is returned as is, without binding.
		if (holder == null) {
			return convertView;
		}
		if (list.get(position) instanceof MqOrder) {
			
			final MqOrder mqOrder = (MqOrder)list.get(position);
			
			holder.tvSn.setText(mqOrder.orderNo);
			// The button bar is hidden on every bind, and initOrderStatus shows it again only for
			// confirmed orders, so a recycled row does not keep a stale button.
			holder.rlBtn.setVisibility(View.GONE);
			initOrderStatus(holder,mqOrder);
			
			holder.ivType.setVisibility(View.GONE);
			if(mqOrder.type.byteValue() == 1)
			{
				holder.ivType.setImageResource(R.drawable.ic_shop_s);
			}
			else if(mqOrder.type.byteValue() == 2)
			{
			}
			else if(mqOrder.type.byteValue() == 3)
			{
				holder.ivType.setImageResource(R.drawable.ic_groupon_m);
				holder.ivType.setVisibility(View.VISIBLE);
			}
			holder.ivType.setVisibility(View.GONE);
			// Sums qty over all goods; for example, quantities 2 and 3 give a count of 5 in the
			// label below.
			Integer amount = 0;
			if (mqOrder.mqGoodsList != null && mqOrder.mqGoodsList.size() > 0 && mqOrder.mqGoodsList.get(0) != null) {
				holder.llGoods.removeAllViews();
				for (MqGoods goods : mqOrder.mqGoodsList) {
					amount += goods.qty;
					// Order type 3 marks goods as groupon goods, and the team's groupon, when
					// present, lets the row show the groupon title instead of the goods name.
					holder.llGoods.addView(initGoodsView(holder.llGoods, goods, mqOrder.mqClerk,
							mqOrder.type.byteValue() == 3, mqOrder.mqGrouponTeam != null ? mqOrder.mqGrouponTeam.mqGroupon : null));
				}
			}
			holder.tvUserName.setText(mqOrder.moUser.nickName);
			holder.tvWorth.setText("身价: " + mqOrder.moUser.worth.toString() +"元");
			// The verb before the amount depends on whether status is 1; orders of type 4 replace
			// the whole label with a settlement-price wording.
			holder.tvGoodsAmount.setText("共"+amount.toString()+"件商品  "+ (mqOrder.status.byteValue()==1 ? "需" : "实") + "付款");
			if(mqOrder.type.byteValue() == 4)
			{
				holder.tvGoodsAmount.setText("共"+amount.toString()+"件商品  "+ "结算价");
			}
			holder.tvAmount.setText("¥ " + StringUtils.initDouble(mqOrder.amount));
			// The order is stored under tag_object, apart from the holder in the default tag, so
			// an external listener can read it back from the clicked view.
			convertView.setTag(R.id.tag_object, mqOrder);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					} else {
						Intent intent = new Intent(context,UnitMgtOrderDetailActivity.class);
						intent.putExtra("orderId", mqOrder.getId());
						context.startActivity(intent);
					}
				}
				
			});
			// The action button always opens the detail screen, whatever listener was supplied.
			holder.btnOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UnitMgtOrderDetailActivity.class);
					intent.putExtra("orderId", mqOrder.getId());
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}

	private View initGroupon(int position, View convertView, ViewGroup parent) {
		GrouponHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_mgt_groupon_list_item, context);
			holder = new GrouponHolder();
			holder.tvNeedCount = (TextView)convertView.findViewById(R.id.tvNeedCount);
			holder.tvHasTime = (TextView)convertView.findViewById(R.id.tvHasTime);
			holder.ivStatus = (ImageView)convertView.findViewById(R.id.ivStatus);
			holder.llGoods = (LinearLayout)convertView.findViewById(R.id.llGoods);
			holder.btnShare = (Button)convertView.findViewById(R.id.btnShare);
			convertView.setTag(holder);
		} else {
			holder = (GrouponHolder)convertView.getTag();
		}
		
		if (holder == null) {
			return convertView;
		}
		if (list.get(position) instanceof MqGrouponTeam) {
			final MqGrouponTeam mqGrouponTeam = (MqGrouponTeam)list.get(position);
			holder.tvNeedCount.setVisibility(View.VISIBLE);
			holder.tvHasTime.setVisibility(View.VISIBLE);
			// People still needed equals minSize minus succeedCount; for example, 5 and 3 give 2.
			holder.tvNeedCount.setText("差"+(mqGrouponTeam.minSize-mqGrouponTeam.succeedCount)+"人成团");
			// The hour figure is whatever DateTimeUtils.computeDate returns for the team's end
			// time against the current time.
			holder.tvHasTime.setText("还剩"+DateTimeUtils.computeDate(mqGrouponTeam.endTime, new Date())+"小时");
			holder.llGoods.removeAllViews();
			// A groupon row always shows exactly one goods row, built from the groupon's goods,
			// with no clerk and with the groupon flag set.
			holder.llGoods.addView(initGoodsView(holder.llGoods, mqGrouponTeam.mqGroupon.mqGoods, null, true, mqGrouponTeam.mqGroupon));
			holder.ivStatus.setImageResource(R.drawable.ic_status_grouping_m);
			holder.btnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//清除相关通知
					RemindManager.clearNotificationIfExist((byte) 70, mqGrouponTeam.getId());
					
					share(mqGrouponTeam);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Inflates a new row for each goods item rather than recycling. With isFromGroupon set, it
	 * shows the groupon badge and swaps the goods name for the groupon title when that title is
	 * not empty.
	 */
	private View initGoodsView(ViewGroup parent, MqGoods goods, MqClerk mqClerk, boolean isFromGroupon, MqGroupon mqGroupon) {
		View view = ViewUtils.buildView(R.layout.common_order_goods_item, parent);
		// The cast requires the adapter's context to be an IHooActivity.
		ImageManager.loadImageM(goods.picInfo, (ImageView)view.findViewById(R.id.ivPic),ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity)context).getWindowManager(), null, null);
		((TextView)view.findViewById(R.id.tvName)).setText(goods.name);
		ImageView ivType = (ImageView)view.findViewById(R.id.ivType);
		if( isFromGroupon )
		{
			ivType.setImageResource(R.drawable.ic_groupon_r_ss);
			if( mqGroupon != null && StringUtils.stringIsNotEmpty(mqGroupon.title) )
			{
				((TextView)view.findViewById(R.id.tvName)).setText(mqGroupon.title);
			}
		}
		
		TextView tvClerk=(TextView)view.findViewById(R.id.tvClerk);
		// The clerk line stays hidden unless a clerk is passed in, which only happens for order
		// rows.
		tvClerk.setVisibility(View.GONE);
		if(mqClerk!=null){
			tvClerk.setVisibility(View.VISIBLE);
			tvClerk.setText("服务人："+mqClerk.moUser.nickName);
		}
		return view;
	}

	private void initOrderStatus(final OrderHolder holder,final MqOrder item)
	{
		// OrderManager.initOrderType picks one callback from the status, and each callback sets
		// the status icon; only initConfirmed also shows the button bar.
		OrderManager.initOrderType(item.status, new OrderManager.OrderTypeInterface()
		{
			@Override
			public void initWaitingPay()
			{
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_waiting_payment);
			}
			
			@Override
			public void initWaitingDeliver()
			{
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_waiting_deliver);
			}
			
			@Override
			public void initConfirmed()
			{
				// Delivery types 3 and 4 show the ship-confirmation button at 68.33dp wide.
				// Otherwise, type 4 orders show only the exchange icon, and all other orders show
				// the scan-to-confirm button at 96.66dp wide.
				if(item.deliveryType.byteValue() == 3 || item.deliveryType.byteValue() == 4)
				{
					holder.ivOrderStatus.setImageResource(R.drawable.ic_waiting_deliver);
					holder.rlBtn.setVisibility(View.VISIBLE);
					holder.btnOK.setText("确认发货");
					((RelativeLayout.LayoutParams)holder.btnOK.getLayoutParams()).width = ViewUtils.dip2px(68.33f);
				}
				else
				{
					if(item.type.byteValue() == 4)
					{
						holder.ivOrderStatus.setImageResource(R.drawable.ic_exchange_s);
					}
					else
					{
						holder.ivOrderStatus.setImageResource(R.drawable.ic_status_delivered);
						holder.rlBtn.setVisibility(View.VISIBLE);
						holder.btnOK.setText("扫码确认消费");
						((RelativeLayout.LayoutParams)holder.btnOK.getLayoutParams()).width = ViewUtils.dip2px(96.66f);
					}
				}
			}
			
			@Override
			public void initReceived()
			{
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_received);
				// Type 4 orders replace the generic received icon with the exchanged icon.
				if(item.type.byteValue() == 4)
				{
					holder.ivOrderStatus.setImageResource(R.drawable.ic_exchanged_s);
				}
			}
			
			@Override
			public void initCompleted()
			{
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_completed);
				// Type 4 orders use their own completed icon in place of the generic one.
				if(item.type.byteValue() == 4)
				{
					holder.ivOrderStatus.setImageResource(R.drawable.ic_status_completed_g);
				}
			}
			
			@Override
			public void initClosed()
			{
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_closed);
			}
			
			@Override
			public void initLocked()
			{
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_locked);
			}

			@Override
			public void initDelivered()
			{
				holder.ivOrderStatus.setImageResource(R.drawable.ic_delivered);
			}

			@Override
			public void initUnKnown()
			{
				holder.ivOrderStatus.setImageResource(R.drawable.ic_status_unknown);
			}
		});
	}
	
	/**
	 * View cache for order rows, stored in the row's default tag.
	 */
	private class OrderHolder {
		public TextView tvSn,tvUserName,tvGoodsAmount,tvAmount,tvWorth;
		public ImageView ivType,ivOrderStatus;
		public RelativeLayout rlBtn;
		public Button btnOK;
		public LinearLayout llGoods;
		
	}
	
	/**
	 * View cache for groupon rows, kept apart from OrderHolder because the two layouts differ.
	 */
	private class GrouponHolder {
		public TextView tvNeedCount,tvHasTime;
		public Button btnShare;
		public ImageView ivStatus;
		public LinearLayout llGoods;
	}
	
	private void share(final MqGrouponTeam mqGrouponTeam)
	{
		// Requests a share URL for this team using its groupon id and team id. On success, the
		// title combines the groupon title with the team price, and the content combines the unit
		// name with its address formatted by CommonUIUtils. result.string is passed as the link,
		// together with the small picture URL of the groupon goods.
		MqGrouponService.getGrouponShareUrl("groupon_utod", mqGrouponTeam.grouponId, mqGrouponTeam.getId(), new QnServiceHandler<MqGrouponTeam>()
		{
			@Override
			public void onComplete(QnServiceResult<MqGrouponTeam> result) {
				if (result.errCode.equals("")) {
					MqUnit mqUnit = mqGrouponTeam.mqGroupon.mqUnit;
					String shareTitle = "快参团，"+mqGrouponTeam.mqGroupon.title+"拼团价"+mqGrouponTeam.price+"元，拼成后一年有效！";
					String shareContent = "团购、外卖太贵，"+mqUnit.name+"推魅都拼团，拼成后一年有效，" + CommonUIUtils.initUnitAddress(mqUnit.address, mqUnit.areaId);
					
					ShareUtils.share(context, shareTitle, shareContent, result.string, null, 
							ImageManager.getSmallPicUrl(mqGrouponTeam.mqGroupon.mqGoods.picInfo), "", new byte[]{2, 1});
				}else{
					// Any other result is left to the base handler's default completion.
					super.onComplete(result);
				}
			}
		});
	}
}
