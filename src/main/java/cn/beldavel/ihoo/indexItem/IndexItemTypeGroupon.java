/*
 * Binds a group-buy offer (MqGroupon) into an index row. The row shows the unit logo and name, the
 * view count, a goods picture scaled to the screen width, the title, the minimum group size, the
 * group price next to the goods price, and total sales when known. Tapping either the ripple area
 * or the group button marks the item read, greys its title and opens the group-buy detail dialog.
 * The context from the latest getView is kept in a field because onClickItem reads it to open the
 * dialog.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RippleView;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqGroupon;
import cn.beldavel.ihquan.entity.MqUnit;

/**
 * 首页活动首页视图适配类
 *
 */
public class IndexItemTypeGroupon extends BaseIndexItemType {
	/**
	 * Set on each getView and read by onClickBtn and onClickItem when a tap arrives.
	 */
	private Context context;

	/**
	 * 活动视图管理类
	 */
	private static class GrouponHolder{
		public RippleView rvContent;
		public RoundImageView ivFace;
		public TextView tvName;
		public TextView tvViewCount;
		public TextView tvLikeCount;
		public ImageView ivPic;
		public TextView tvText;
		public TextView tvMinSize;
		public TextView tvPrice;
		public TextView tvGoodsPrice;
		public Button btnGroupon;
		public TextView tvOrderAll;
	}

	/**
	 * 初始化布局
	 */
	private GrouponHolder initLayout(View contentView){
		GrouponHolder holder = new GrouponHolder();
		holder.rvContent = (RippleView) contentView.findViewById(R.id.rvContent);
		holder.ivFace = (RoundImageView) contentView.findViewById(R.id.ivFace);
		holder.tvName = (TextView) contentView.findViewById(R.id.tvName);
		holder.tvViewCount = (TextView) contentView.findViewById(R.id.tvViewCount);
		holder.tvLikeCount = (TextView) contentView.findViewById(R.id.tvLikeCount);
		holder.ivPic = (ImageView) contentView.findViewById(R.id.ivPic);
		holder.tvText = (TextView) contentView.findViewById(R.id.tvText);
		holder.tvMinSize = (TextView) contentView.findViewById(R.id.tvMinSize);
		holder.tvPrice = (TextView) contentView.findViewById(R.id.tvPrice);
		holder.tvGoodsPrice = (TextView) contentView.findViewById(R.id.tvGoodsPrice);
		holder.btnGroupon = (Button)contentView. findViewById(R.id.btnGroupon);
		holder.tvOrderAll = (TextView)contentView.findViewById(R.id.tvOrderAll);
		return holder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent, final IndexItem item, Context context, MqCustomUi customUi) {
		this.context = context;
		GrouponHolder holder;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.index_type_groupon_item, parent);
			holder = initLayout(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GrouponHolder)convertView.getTag();
		}
		
		if (holder == null) {
			return convertView;
		}
		
		final MqGroupon mqGroupon = (MqGroupon)item.object;
		
		MqUnit mqUnit = mqGroupon.mqUnit;
		// With no unit, the logo and name are cleared, so a reused row does not keep the values from
		// its earlier item.
		if (mqUnit!=null) {
			CommonUIUtils.refreshLogo(mqUnit.logo, holder.ivFace, context);
			holder.tvName.setText(mqUnit.name);
		} else {
			holder.ivFace.setImageDrawable(null);
			holder.tvName.setText("");
		}

		// A null view count is shown as "0", so the text becomes "0阅读".
		holder.tvViewCount.setText(new StringBuilder().append((mqGroupon.viewCount==null?"0":mqGroupon.viewCount.toString())).append("阅读").toString());

		final MqGoods mqGoods = mqGroupon.mqGoods;
		holder.ivPic.setVisibility(View.VISIBLE);

		// The picture spans the window width minus 26.66dp of margin, and its height keeps a
		// 333.33 : 153.33 ratio. For a content width of 1000 px, the height is 1000 / 333.33 ×
		// 153.33 ≈ 459.99, truncated to 459.
		int contnetWidth = CommonUIUtils.getWindowWidth(context) - ViewUtils.dip2px(26.66f);

		int contentHeight = (int)(contnetWidth*1.0/333.33d*153.33d);

		holder.ivPic.getLayoutParams().height =contentHeight;
		holder.ivPic.getLayoutParams().width =contnetWidth;
		ImageManager.loadImage(PicInfoManager.getPicUrl(mqGoods.picInfo, PicInfoManager.IMAGE_SIZE_MEDIUM), holder.ivPic, ((IHooActivity) context).getWindowManager(), null, null);
		holder.tvText.setText(mqGroupon.title);
		// The colour is reset to the unread colour first, so a recycled row does not keep the read
		// colour of its earlier item.
		holder.tvText.setTextColor(context. getResources().getColor(R.color.list_item_text_color));
		if (item.isRead) {
			holder.tvText.setTextColor(context.getResources().getColor(R.color.list_item_text_color_isread));
		}
		// A null minimum size is shown as 1, giving "1人团".
		holder.tvMinSize.setText((mqGroupon.minSize==null?"1":mqGroupon.minSize.toString())+"人团");

		// When the leader rebate is more than half the price, the row shows price minus rebate;
		// otherwise it shows the full price. For example, price 100 with rebate 60 shows 40, and
		// price 100 with rebate 30 shows 100.
		holder.tvPrice.setText(mqGroupon.leaderRebate.doubleValue() > mqGroupon.price.doubleValue()/2?StringUtils.initDouble(mqGroupon.price.doubleValue()-mqGroupon.leaderRebate.doubleValue()):StringUtils.initDouble(mqGroupon.price));
		holder.tvGoodsPrice.setText(StringUtils.initDouble(mqGoods.price));

		// Hidden by default, so a reused row shows sales only when this offer has an orderAll
		// value.
		holder.tvOrderAll.setVisibility(View.GONE);
		if (mqGroupon.orderAll!=null) {
			holder.tvOrderAll.setVisibility(View.VISIBLE);
			holder.tvOrderAll.setText("销量 " + mqGroupon.orderAll.toString());
		}

		// Both listeners call the same handler, so a completed ripple and a button press behave
		// the same.
		final GrouponHolder finalHolder = holder;
		holder.rvContent.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {
				onClickBtn(finalHolder, item, mqGroupon);
			}
		});
		holder.btnGroupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickBtn(finalHolder, item, mqGroupon);
			}
		});
		return convertView;
	}

	/**
	 * Marks the shared IndexItem read so later binds keep the grey title, and changes the colour
	 * at once. It then passes item.code as a string to onClickItem.
	 */
	private void onClickBtn(GrouponHolder holder,IndexItem item,MqGroupon mqGroupon) {
		item.isRead = true;
		holder.tvText.setTextColor(context.getResources().getColor(R.color.list_item_text_color_isread));
		onClickItem(mqGroupon, String.valueOf(item.code));
	}

	@Override
	public void onClickItem(BaseDomain baseDomain, String id) {
		// The base handling runs first; then the detail dialog opens for this offer's id with the
		// title "拼团详情".
		super.onClickItem(baseDomain, id);
		MqGroupon mqGroupon = (MqGroupon)baseDomain;
		DialogUtils.showGrouponDetail(context,mqGroupon.getId(),"拼团详情");
	}
}
