/*
 * Shows a mixed list of units and categories in one list using two row layouts, choosing the
 * layout from the item's class: MqUnit items get unit rows and every other item is treated as an
 * MqCategory. Each bind stores the item under R.id.tag_object on its row. The adapter itself is
 * the click listener for every row and routes a tap to onUnitClick or onCategoryClick of the
 * supplied listener according to that tag.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.List;

public class UnitCategoryListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * These values index the list's recycled-view pools, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public static final int TYPE_UNIT = 0;
	public static final int TYPE_CATEGORY = 1;

	private List<BaseDomain<?>> list;
	private Context context;
	private OnUnitCategoryClickListener listener;

	public UnitCategoryListAdapter(Context context, List<BaseDomain<?>> list, OnUnitCategoryClickListener listener) {
		super();
		this.list = list;
		this.context = context;
		this.listener = listener;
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
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, the list hands getView only a convertView built for the same type, so
		// the holder cast below matches the layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is not an MqUnit counts as a category and is later cast to MqCategory, so
		// the list may hold only these two kinds.
		BaseDomain<?> item = list.get(position);
		if (item instanceof MqUnit) {
			return TYPE_UNIT;
		} else {
			return TYPE_CATEGORY;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		if (type == TYPE_CATEGORY) {
			CategoryListHolder categoryHolder = null;
			if (convertView == null) {
				convertView = ViewUtils.buildView(R.layout.category_list_item);
				categoryHolder = new CategoryListHolder();
				categoryHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				categoryHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);

				convertView.setTag(categoryHolder);
				// Set once at inflation; the clicked item comes from the tag refreshed on each
				// bind, so recycled rows report the right item.
				convertView.setOnClickListener(this);

			} else {
				categoryHolder = (CategoryListHolder) convertView.getTag();
			}
			if (categoryHolder == null) {
				return convertView;
			}

			MqCategory category = (MqCategory) list.get(position);
			// Overwritten on every bind so that onClick sees the item now shown in this row.
			convertView.setTag(R.id.tag_object, category);
			categoryHolder.tvName.setText(category.name);
			// unitCount must not be null here, because toString is called on it directly.
			categoryHolder.tvCount.setText(category.unitCount.toString());

		} else {
			UnitListHolder holder = null;
			if (convertView == null) {
				convertView = ViewUtils.buildView(R.layout.unit_list_item);
				holder = new UnitListHolder();
				holder.init(convertView);

				convertView.setTag(holder);
				convertView.setOnClickListener(this);

			} else {
				holder = (UnitListHolder) convertView.getTag();
			}
			if (holder == null) {
				return convertView;
			}
			MqUnit unit = (MqUnit) list.get(position);
			convertView.setTag(R.id.tag_object, unit);

			// 合人名称
			holder.tvName.setText(unit.name);
			// 简介
			holder.tvIntro.setText(CommonUIUtils.initUnitAddress(unit.address, unit.areaId));

			// 合买收藏数
			holder.tvUnitCollectedCount.setText(unit.favorite != null ? unit.favorite.toString() : "0");
			// 合买访问数
			holder.tvUnitVisitorCount.setText(unit.viewAll != null ? unit.viewAll.toString() : "0");
			// 分享数
			holder.tvUnitShareCount.setText(unit.shareCount != null ? unit.shareCount.toString() : "0");
			// logo
			if (StringUtils.stringIsNotEmpty(unit.logo)) {
				// The context must be an IHooActivity for the image load.
				ImageManager.loadImageM(unit.logo, holder.ivLogo, ((IHooActivity) context).getWindowManager(), null, null);
			} else {
				holder.ivLogo.setImageResource(R.drawable.ic_default_unit);
			}
			// Only units whose level equals LEVEL_RESERVE show the verified badge; level must not
			// be null.
			if (unit.level.equals(MqUnitService.LEVEL_RESERVE)) {
				holder.ivVerified.setVisibility(View.VISIBLE);
			} else {
				holder.ivVerified.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class CategoryListHolder {
		public TextView tvName;
		public TextView tvCount;
	}

	@Override
	public void onClick(View v) {
		// A tag of neither type does nothing. The listener is called without a null check, so one
		// must be supplied.
		Object obj = v.getTag(R.id.tag_object);
		if (obj instanceof MqCategory) {
			listener.onCategoryClick((MqCategory) obj);

		} else if (obj instanceof MqUnit) {
			listener.onUnitClick((MqUnit) obj);
		}
	}

	/**
	 * Implemented by the caller to react to a tapped category or unit.
	 */
	public interface OnUnitCategoryClickListener {
		void onCategoryClick(MqCategory category);
		void onUnitClick(MqUnit unit);
	}

}
