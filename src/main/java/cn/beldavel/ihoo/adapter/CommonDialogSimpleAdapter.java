/*
 * Fills a dialog list from a plain string array, one 64 dp row per string. Each row is reset to
 * black and switches to the share color only when its text equals one of two share-related
 * strings.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

/**
 * 弹框适配器公共类-TextView
 * 
 */
public class CommonDialogSimpleAdapter extends BaseAdapter
{

	/**
	 * A null entry leaves its row unbound.
	 */
	private String[]	list;
	private Context		context;

	public CommonDialogSimpleAdapter(String[] list, Context context)
	{
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return list.length;
	}

	@Override
	public Object getItem(int position)
	{
		return list[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = ViewUtils.buildView(R.layout.common_dialogn_alert_item, context);
			CommoDialognAlertAdapterHolder mHolder = new CommoDialognAlertAdapterHolder();
			// Gives every row a fixed height of 64 dp, converted to pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(64f)));
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(mHolder);
		}

		CommoDialognAlertAdapterHolder holder = (CommoDialognAlertAdapterHolder) convertView.getTag();

		if (holder == null || list[position] ==null) return convertView;
		holder.tvName.setText(list[position]);
		// Black is set on every bind, so a recycled row that showed a share item does not keep the
		// share color.
		holder.tvName.setTextColor(convertView.getResources().getColor(R.color.black));
		// 分享相关的选项使用分享文字颜色
		if (list[position].equals(convertView.getResources().getString(R.string.dialog_select_share)) || list[position].equals(convertView.getResources().getString(R.string.unit_home_share_unit)))
			holder.tvName.setTextColor(convertView.getResources().getColor(R.color.share_item_color));
		return convertView;
	}

	private class CommoDialognAlertAdapterHolder
	{
		public TextView tvName;
	}
}
