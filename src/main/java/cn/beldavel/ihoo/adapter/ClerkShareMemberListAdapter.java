/*
 * Shows each MqMemberType by name in a list. Tapping a row opens ClerkShareMemberWaysActivity with
 * the tapped type as the "type" extra, and row views are recycled through a holder kept in the
 * view's tag.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkShareMemberWaysActivity;
import cn.beldavel.ihquan.entity.MqMemberType;

import java.util.List;

/**
 * 店员管理界面- 会员一览
 * 
 */
public class ClerkShareMemberListAdapter extends BaseAdapter
{
	private List<MqMemberType>	typeList;
	private Context				context;

	public ClerkShareMemberListAdapter(List<MqMemberType> typeList, Context context)
	{
		this.typeList = typeList;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return typeList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return typeList.get(position);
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
			convertView = ViewUtils.buildView(R.layout.clerk_share_member_list_item, context);
			TypeHolder hoder = new TypeHolder();
			hoder.tvUnitName = (TextView) convertView.findViewById(R.id.tvUnitName);

			convertView.setTag(hoder);
		}
		TypeHolder mHolder = (TypeHolder) convertView.getTag();
		// A view without a holder is returned without binding.
		if (mHolder == null)
		{
			return convertView;
		}
		// Captured as final so the click listener opens this row's type; a recycled row gets a new
		// listener each time it is bound.
		final MqMemberType type = typeList.get(position);
		if (type.sn != null && !type.sn.equals(Byte.valueOf("1")))
		{}
		mHolder.tvUnitName.setText(type.name);
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ClerkShareMemberWaysActivity.class);
				// The type object travels inside the intent, so MqMemberType must be Serializable
				// or Parcelable for this putExtra call to compile.
				intent.putExtra("type", type);
				context.startActivity(intent);
			}

		});
		return convertView;
	}

	private class TypeHolder
	{
		public TextView	tvUnitName;

	}

}
