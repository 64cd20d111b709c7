/*
 * Renders a clerk row of four fixed avatar slots in a 90dp horizontal layout, filled from the
 * List<MqClerk> in item.object. Slots beyond the list are made invisible, so the filled avatars
 * keep their positions. Tapping an avatar calls DialogUtils.enterUserHome with that clerk's user
 * id.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCustomUi;

import java.util.List;

public class IndexItemTypeClerk extends BaseIndexItemType {

	@Override
	public View getView(int position, View view, ViewGroup parent,
			IndexItem item, final Context context,MqCustomUi mqCustomUi) {
		ClerkHolder holder = null;

		if (view == null) {
			view = new LinearLayout(context);
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewUtils.dip2px(90)));
			holder = initLayout(view);
			view.setTag(holder);
		} else {
			holder = (ClerkHolder) view.getTag();
		}

		// A reused view whose tag is null is returned without binding.
		if (holder == null) {
			return view;
		}

		List<MqClerk> clerkList = (List<MqClerk>) item.object;

		// A null or empty list returns before any slot is changed, so a reused row keeps what it
		// last showed.
		if (clerkList == null || clerkList.size() == 0) {
			return view;
		}

		// Each clerk needs a slot. getChildAt returns null past the fourth child, so at most
		// four clerks are shown.
		for (int i = 0; i < clerkList.size() && i < holder.llClerk.getChildCount(); i++) {
			final MqClerk clerk = clerkList.get(i);
			
			final RelativeLayout rLayout = (RelativeLayout) holder.llClerk
					.getChildAt(i);
			// Made visible again because an earlier bind with fewer clerks may have hidden this
			// slot.
			rLayout.setVisibility(View.VISIBLE);
			ImageView ivPic = (ImageView) rLayout.findViewById(R.id.ivPic);
			CommonUIUtils.refreshFaceS(clerk.moUser, ivPic, context);
			rLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.enterUserHome(context,clerk.userId,false);
				}
			});
		}
		
		// Hides the trailing slots from the end backwards. With 2 clerks and 4 slots, i runs over
		// 0 and 1 and hides children 3 and 2. INVISIBLE rather than GONE keeps their space, so the
		// shown avatars keep their width and place.
		if (clerkList.size() < holder.llClerk.getChildCount()) {
			for (int i = 0; i < holder.llClerk.getChildCount()
					- clerkList.size(); i++) {
				holder.llClerk.getChildAt(
						holder.llClerk.getChildCount() - i - 1).setVisibility(
						View.INVISIBLE);
			}
		}

		return view;
	}

	private ClerkHolder initLayout(View view) {
		ClerkHolder holder = new ClerkHolder();
		holder.llClerk = (LinearLayout) view;

		// Each slot is 75dp square with a 5dp left margin, a 7.33dp right margin and weight 1, so
		// spare width is shared equally among the four.
		for (int index = 0; index < 4; index++) {
			RelativeLayout rlView = (RelativeLayout) ViewUtils
					.buildView(R.layout.index_type_clerk_item);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewUtils.dip2px(75), ViewUtils.dip2px(75));
			params.leftMargin = ViewUtils.dip2px(5);
			params.rightMargin = ViewUtils.dip2px(7.33f);
			params.weight = 1;
			rlView.setLayoutParams(params);
			holder.llClerk.addView(rlView);

		}
		holder.llClerk.setGravity(Gravity.CENTER_VERTICAL);

		return holder;
	}

	private class ClerkHolder {
		public LinearLayout llClerk;
	}

}
