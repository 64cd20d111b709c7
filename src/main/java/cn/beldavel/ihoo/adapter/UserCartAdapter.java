/*
 * Feeds a ListView with a shopping cart whose single List<Object> mixes shop entries (MqUnit) and
 * goods entries (MqGoods). getView picks a layout by each entry's view type and fills a cached
 * holder. Shop rows show the selection mark, the name and a divider. Goods rows show the selection
 * mark, picture, prices and an amount stepper. Selection clicks and amount changes go to listeners
 * passed in by the caller, which find the entry through the tag_object tag, and a tap on the whole
 * row opens the shop home or goods detail dialog.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.AddAndSubView;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqUnit;

import java.util.List;

/**
 * @ClassName: UserCartAdapter
 * @Description: 购物车列表
 */
public class UserCartAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and read on every call. MqUnit entries become shop rows and anything else
	 * becomes a goods row.
	 */
	private List<Object> list;

	/*
	 * 列表项类型：店铺和商品
	 */
	private static final byte ITEM_TYPE_UNIT = 0;
	private static final byte ITEM_TYPE_GOODS = 1;

	/**
	 * May be null, in which case selection areas are given no click listener by this adapter.
	 */
	private View.OnClickListener selectListener;
	private AddAndSubView.OnAmountChangeListener onAmountChangeListener;
	public UserCartAdapter(List<Object> list, Context context,
			View.OnClickListener selectListener,
			AddAndSubView.OnAmountChangeListener onAmountChangeListener) {
		this.list = list;
		this.context = context;
		this.selectListener = selectListener;
		this.onAmountChangeListener = onAmountChangeListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the distinct values returned by getItemViewType, which are 0 and 1. ListView
		// then recycles views only within the same type, so the holder casts in initUnit and
		// initGoods match the reused view.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Null entries and any non-MqUnit object fall to the goods type. initGoods then returns
		// the view without filling it.
		if (list.get(position) instanceof MqUnit) {
			return ITEM_TYPE_UNIT;
		}
		return ITEM_TYPE_GOODS;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an entry's id changes when entries before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int type = getItemViewType(position);

		if (type == ITEM_TYPE_UNIT) {
			view = initUnit(position, convertView, parent);
		} else {
			view = initGoods(position, convertView, parent);
		}
		return view;
	}

	private View initUnit(int position, View convertView, ViewGroup parent) {
		final HolderUnit holder;
		// A new view is inflated and its holder stored as the tag only on first use. Recycled
		// views reuse that holder and skip the findViewById lookups.
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.user_cart_unit_item,
					parent);

			holder = new HolderUnit();
			holder.rlSelected = (RelativeLayout) convertView
					.findViewById(R.id.rlSelected);
			holder.ivSelected = (ImageView) convertView
					.findViewById(R.id.ivSelected);
			holder.tvUnitName = (TextView) convertView
					.findViewById(R.id.tvUnitName);
			holder.tvLine = (TextView) convertView.findViewById(R.id.tvLine);
		
			convertView.setTag(holder);
		} else {
			holder = (HolderUnit) convertView.getTag();
		}
		// 填充内容
		if (list.get(position) != null && list.get(position) instanceof MqUnit) {
			MqUnit unit = (MqUnit) list.get(position);
			if (unit.isSelected) {
				holder.ivSelected.setImageResource(R.drawable.ic_selected_m);
			} else {
				holder.ivSelected.setImageResource(R.drawable.ic_not_selected_m);
			}
			holder.tvUnitName.setText(unit.name);
			if (selectListener != null) {
				// The shared listener has no other link to this row, so it reads the unit back
				// from this tag.
				holder.rlSelected.setTag(R.id.tag_object, unit);
				holder.rlSelected.setOnClickListener(selectListener);
			}
			// Reset to visible first because a recycled view may come from position 0, where the
			// divider was hidden. Only the first row lacks the divider.
			holder.tvLine.setVisibility(View.VISIBLE);
			if(position==0){
				holder.tvLine.setVisibility(View.GONE);
			}

			final MqUnit mqUnit = unit;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getId() is unboxed here, so it must be non-null when the row is tapped.
					DialogUtils.showUnitHome(context, mqUnit.getId().longValue());
				}
			});
		}
		return convertView;

	}

	private View initGoods(int position, View convertView, ViewGroup parent) {
		final HolderGoods holder;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.user_cart_goods_item,
					parent);

			holder = new HolderGoods();
			holder.rlSelected = (RelativeLayout) convertView
					.findViewById(R.id.rlSelected);
			holder.ivSelected = (ImageView) convertView
					.findViewById(R.id.ivSelected);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.rlOriPrice = (RelativeLayout) convertView
					.findViewById(R.id.rlOriPrice);
			holder.tvOriPrice = (TextView) convertView
					.findViewById(R.id.tvOriPrice);

			holder.addAndSubView = (AddAndSubView) convertView
					.findViewById(R.id.addAndSubView);
			holder.rlAddAndSub = (RelativeLayout) convertView
					.findViewById(R.id.rlAddAndSub);

			convertView.setTag(holder);
		} else {
			holder = (HolderGoods) convertView.getTag();
		}

		// 填充内容
		if (list.get(position) != null && list.get(position) instanceof MqGoods) {
			final MqGoods goods = (MqGoods) list.get(position);
			if (goods.isSelected) {
				holder.ivSelected.setImageResource(R.drawable.ic_selected_m);
			} else {
				holder.ivSelected.setImageResource(R.drawable.ic_not_selected_m);
			}
			ImageManager.loadImageM(goods.picInfo, holder.ivPic,
					((IHooActivity) context).getWindowManager(), null, null);
			holder.tvGoodsName.setText(goods.name);
			holder.tvPrice.setText(StringUtils.initDouble(goods.price)); // 商品价格

			// Hidden first so a recycled row from discounted goods does not keep the old original
			// price.
			holder.rlOriPrice.setVisibility(View.GONE);
			// The prices are compared with their fractional parts, so 9.5 against 9.9 shows the
			// original price. The price must be non-null here.
			if (goods.oriPrice != null && goods.oriPrice.doubleValue() != 0.0
					&& goods.price.doubleValue() != goods.oriPrice.doubleValue()) {
				holder.rlOriPrice.setVisibility(View.VISIBLE);
				holder.tvOriPrice.setText(StringUtils.initDouble(goods.oriPrice));
			}
			
			// 数量处理
			Integer amount = 1;
			if (goods.qty != null) {
				amount = goods.qty.intValue();
			}
			holder.addAndSubView.setAmount(amount > 0 ? amount: 1);
			if (onAmountChangeListener != null) {
				// Same tag mechanism as the selection area, so the amount listener knows which
				// goods changed.
				holder.addAndSubView.setTag(R.id.tag_object, goods);
				holder.addAndSubView.setOnAmountChangeListener(onAmountChangeListener);
			}
			// While the goods are in edit mode, the stepper buttons are made unclickable.
			if (goods.isEdit) {
				holder.addAndSubView.setBtnClickable(false);
			} else {
				holder.addAndSubView.setBtnClickable(true);
			}
			// Runs after setBtnClickable, so this call has the last word on the minus button. Any
			// amount of 1 or less, including 0 and negatives, leaves it disabled.
			if (amount <= 1) {
				holder.addAndSubView.setSubBtnClickable(false);
			}

			if (selectListener != null) {
				holder.rlSelected.setTag(R.id.tag_object, goods);
				holder.rlSelected.setOnClickListener(selectListener);
			}
			// </End> 数量处理

			holder.rlAddAndSub.setOnClickListener(null);

			// 整行点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showGoodsDetail(context, goods.getId(), null,
							null);
				}
			});
		}
		return convertView;
	}

	// view holder 管理类
	private class HolderGoods {
		public RelativeLayout rlSelected;
		public ImageView ivSelected; // 选中
		public ImageView ivPic; // 商品图片
		public TextView tvGoodsName; // 商品名称
		public TextView tvPrice; // 商品价格
		public RelativeLayout rlOriPrice;
		public TextView tvOriPrice;

		public AddAndSubView addAndSubView;
		public RelativeLayout rlAddAndSub;
	}

	private class HolderUnit {
		public RelativeLayout rlSelected;
		public ImageView ivSelected; // 选中
		public TextView tvUnitName;
		public TextView tvLine;
	}

}
