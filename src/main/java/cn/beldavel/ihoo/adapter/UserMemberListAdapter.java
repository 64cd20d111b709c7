/*
 * Lists MqMember entries, showing each entry's unitName in a row built from user_member_list_row.
 * Child views are cached in a MemberHolder kept as the view tag. Tapping a row opens
 * UserMemberPreviewActivity with the whole MqMember passed as a Serializable under "data".
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UserMemberPreviewActivity;
import cn.beldavel.ihquan.entity.MqMember;

import java.util.List;

public class UserMemberListAdapter extends BaseAdapter {
	private List<MqMember> memberList;

	private Context context;

	public UserMemberListAdapter(List<MqMember> memberList, Context context) {
		this.memberList = memberList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MemberHolder holder = null;
		View view = convertView;

		if (view == null) {
			view = ViewUtils.buildView(R.layout.user_member_list_row, context);

			holder = new MemberHolder();
			holder.rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
			holder.ivSign = (ImageView) view.findViewById(R.id.ivSign);
			holder.tvUnitName = (TextView) view.findViewById(R.id.tvUnitName);

			view.setTag(holder);
		} else {
			holder = (MemberHolder) view.getTag();
		}

		if (holder == null) {
			return view;
		}

		// No null check comes before member.unitName is read, so the list must not hold null
		// entries.
		final MqMember member = memberList.get(position);

		holder.tvUnitName.setText(member.unitName);
		
		// The listener is replaced on every bind and captures the final member, so a recycled row
		// opens the member it currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserMemberPreviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", member);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return view;
	}

	private class MemberHolder {
		public RelativeLayout rlContent;
		public ImageView ivSign;
		public TextView tvUnitName;
	}
}
