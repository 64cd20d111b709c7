/*
 * Lists MqIntroContent entries as title-and-content rows. Tapping a row opens
 * UnitIntroDetailActivity for that entry and passes along the adapter's title and unitName, which
 * are the same for every row.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitIntroDetailActivity;
import cn.beldavel.ihquan.entity.MqIntroContent;

import java.util.List;

public class UnitIntroAdapter extends BaseAdapter{

	private List<MqIntroContent> list;
	private Context context;
	private String title;
	private String unitName;
	
	public UnitIntroAdapter(Context context, List<MqIntroContent> list, String title, String unitName)
	{
		this.list = list;
		this.context = context;
		this.title = title;
		this.unitName = unitName;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before the view work so the click listener below can capture it as a final local.
		final MqIntroContent mqIntroContent = list.get(position);
		View v = convertView;
		ShopIntroHolder holder = null;
		if (v == null) {
			v = ViewUtils.buildView(R.layout.unit_intro_item);
			holder = new ShopIntroHolder();
			holder.tvIntroTitle = (TextView)v.findViewById(R.id.tvIntroTitle);
			holder.tvIntroContent = (TextView)v.findViewById(R.id.tvIntroContent);
			v.setTag(holder);
		} else {
			holder = (ShopIntroHolder)v.getTag();
		}
		if (holder == null) return v;
		
		// Rebound on each call so a recycled row opens the entry it now shows, not the one it was
		// built for.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, UnitIntroDetailActivity.class);
				intent.putExtra("contentId", mqIntroContent.getId());
				intent.putExtra("title", title);
				intent.putExtra("unitName", unitName);
				context.startActivity(intent);
			}
		});
		holder.tvIntroTitle.setText(mqIntroContent.title);
		// Content goes through StringUtils.trimToEmpty before display, while the title is set as
		// is.
		holder.tvIntroContent.setText(StringUtils.trimToEmpty(mqIntroContent.content));
		return v;
	}
	
	/**
	 * Row view cache kept in the view's tag, one per inflated row.
	 */
	class ShopIntroHolder
	{
		public TextView tvIntroContent;
		public TextView tvIntroTitle;
	}

}
