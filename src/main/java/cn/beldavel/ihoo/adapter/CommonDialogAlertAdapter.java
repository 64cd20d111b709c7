/*
 * Fills a dialog list from rows of two strings, with element 0 as the title and element 1 as the
 * subtitle, each row 64 dp high. Titles that equal one of three share-related strings are drawn in
 * the share color; other titles get the layout's original colors back. A listener set through
 * setOnClickListener receives the tapped row view, whose tag_first tag holds the row position.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

/**
 * 弹框适配器(通用)-TextView+TextView
 * 
 */
public class CommonDialogAlertAdapter extends BaseAdapter
{

	/**
	 * Each inner array needs at least two elements; a null row is left unbound.
	 */
	private String[][]	list;
	private Context		context;
	/**
	 * Must be set before rows are bound, because rows bound while it is null get no click handler.
	 */
	private onClickListener listener;

	public CommonDialogAlertAdapter(String[][] list, Context context)
	{
		this.list = list;
		this.context = context;
	}
	public void setOnClickListener(onClickListener listener)
	{
		this.listener=listener;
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
			convertView = ViewUtils.buildView(R.layout.common_list_alert_row, context);
			CommoDialognAlertAdapterHolder mHolder = new CommoDialognAlertAdapterHolder();
			// Gives every row a fixed height of 64 dp, converted to pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(64f)));
			mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			// Kept so non-share titles can return to their default colors after a recycled row
			// showed the share color.
			mHolder.titleColors = mHolder.tvTitle.getTextColors();
			mHolder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
			convertView.setTag(mHolder);
		}

		CommoDialognAlertAdapterHolder holder = (CommoDialognAlertAdapterHolder) convertView.getTag();

		if (holder == null || list[position] ==null) return convertView;

		holder.tvTitle.setText(list[position][0]);
		holder.tvSubTitle.setText(list[position][1]);

		// 分享相关的选项使用分享文字颜色
		if (list[position][0].equals(context.getResources().getString(R.string.dialog_select_share_reply)) || list[position][0].equals(convertView.getResources().getString(R.string.dialog_select_share))
				|| list[position][0].equals(convertView.getResources().getString(R.string.unit_home_share_unit)))
		{
			holder.tvTitle.setTextColor(convertView.getResources().getColor(R.color.share_item_color));
		}
		else
		{
			holder.tvTitle.setTextColor(holder.titleColors);
		}
		// Stored under tag_first, separate from the holder in the default tag, so the listener can
		// read from the view which row was tapped.
		convertView.setTag(R.id.tag_first, position);
		if(listener!=null)
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClickListener(v);
				
			}

		});
		return convertView;
	}

	private class CommoDialognAlertAdapterHolder
	{
		public TextView tvTitle;
		public TextView tvSubTitle;
		public ColorStateList titleColors;
	}
	/**
	 * Callback for row taps; the view argument carries the row position in its tag_first tag.
	 */
	public  interface onClickListener
	{
		public void  onClickListener(View v);
	}
}
