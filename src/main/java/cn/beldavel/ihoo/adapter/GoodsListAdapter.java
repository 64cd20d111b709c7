/*
 * Lists goods, where a null entry in the list stands for an "add goods" row instead of an item.
 * getItemViewType maps null to TYPE_ADD_GOODS and everything else to TYPE_GOODS. getViewTypeCount
 * tells the ListView there are two kinds, so recycled views are only handed back to rows of the
 * same kind. Both kinds share one click listener.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.commonView.GoodsItemView;
import cn.beldavel.ihquan.entity.MqGoods;

import java.util.List;

/**货品列表适配器
 */
public class GoodsListAdapter extends BaseAdapter {
	
	public final static int TYPE_ADD_GOODS = 0;
	
	public final static int TYPE_GOODS = 1;
	
	private Context context;

	private List<MqGoods> list;

	private View.OnClickListener listener;
	
	private String unitName;
	
	/**
	 * Passed to every GoodsItemView together with unitName before that view's data is set.
	 */
	private Boolean isShowAdd;

	/**
	 * 带有五个参数的构造方法
	 * 
	 * @param context
	 * @param list
	 * @param listener
	 */
	public GoodsListAdapter(Context context, List<MqGoods> list,
			View.OnClickListener listener,String unitName,Boolean isShowAdd) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		this.unitName = unitName;
		this.isShowAdd = isShowAdd;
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
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(list.get(position) == null)
			return TYPE_ADD_GOODS;
		return TYPE_GOODS;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {// 重写adapter的getview方法
		// The add row is inflated anew on each call and ignores convertView.
		if (this.getItemViewType(position) == TYPE_ADD_GOODS) {
			View vi = ViewUtils.buildView(R.layout.add_goods_item,context,parent);
			TextView tvAddGoods = (TextView) vi.findViewById(R.id.tvAddGoods);
			SpannableStringBuilder span = new SpannableStringBuilder("添加魅店商品\n有商品才可以选择");
			String colorStr = "添加魅店商品\n有商品才可以选择";
			// indexOf returns 0 here, so the span covers characters 0 to 2, the first two
			// characters of the prompt.
			int startIndex = colorStr.indexOf("添加");
			int endIndex = colorStr.indexOf("添加") + 2;
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#02aea0")), startIndex,
					endIndex, android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tvAddGoods.setText(span);
			if(listener != null)
				vi.setOnClickListener(listener);
			return vi;
		}else{
			GoodsHolder holder = null;
			if (convertView == null) {
				convertView = ViewUtils .buildView(R.layout.goods_list_item, context, parent);
				holder = new GoodsHolder();
				holder.goodsItemView = (GoodsItemView) convertView.findViewById(R.id.goodsItemView);
				convertView.setTag(holder);
			} else {
				holder = (GoodsHolder) convertView.getTag();
			}
			// A recycled view without a GoodsHolder tag is returned without binding.
			if (holder == null) {
				return convertView;
			}
			MqGoods goods = list.get(position);
			holder.goodsItemView.setIsShowAdd(this.isShowAdd);
			holder.goodsItemView.setUnitName(unitName);
			holder.goodsItemView.initData(goods);
			
			// Goods rows carry their MqGoods under tag_object only when a listener exists; the add
			// row never gets that tag.
			if(listener != null){
				convertView.setTag(R.id.tag_object, goods);
				convertView.setOnClickListener(listener);
			}
			return convertView;
		}
	}

	/**货品信息InnerHolder
	 */
	private class GoodsHolder {
		
		/**货品列表item
		 */
		public GoodsItemView goodsItemView;

	}

}
