/*
 * Feeds the menu on a signed-in clerk's own performance page, one cell per key string in items,
 * and handles each cell's click itself. getView gives each known key a label and icon and stores
 * the key on the cell under R.id.tag_object. onClick reads the key back and starts the matching
 * activity; for the forum key it instead switches the default unit to the current user's clerk
 * unit through IHooManager.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkCustomerListActivity;
import cn.beldavel.ihoo.activity.ClerkPerformanceListActivity;
import cn.beldavel.ihoo.activity.ClerkStatusWriteActivity;
import cn.beldavel.ihoo.activity.UserGetPointsActivity;
import cn.beldavel.ihoo.activity.UserMyProfileActivity;
import cn.beldavel.ihoo.manager.IHooManager;

public class ClerkMyPerformanceMenuAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private String[] items;

	public ClerkMyPerformanceMenuAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = items[position];
		UnitHomeMenuHolder holder = null;
		// Cells are built once and then reused: the holder and this click listener are set only
		// when convertView is null.
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_home_menu_item);
			holder = new UnitHomeMenuHolder();
			holder.init(convertView);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (UnitHomeMenuHolder) convertView.getTag();
		}
		if (holder == null)
			return convertView;
		// The shadow overlay stays hidden on every cell of this menu.
		holder.ivShadow.setVisibility(holder.ivShadow.GONE);
		convertView.setTag(R.id.tag_object, item);
		// A key that matches no branch leaves the label and icon as the view already had them.
		if (item.equals("write_status")) {
			holder.tvName.setText(R.string.clerk_my_performance_item_write_status);
			holder.ivPic.setImageResource(R.drawable.btn_write_status_90);
		} else if (item.equals("my_qr")) {
			holder.tvName.setText(R.string.clerk_my_performance_item_my_qr);
			holder.ivPic.setImageResource(R.drawable.btn_invite_customer_90);
		} else if (item.equals("my_customer")) {
			holder.tvName.setText(R.string.clerk_my_performance_item_my_customer);
			holder.ivPic.setImageResource(R.drawable.btn_customer_90);
		} else if (item.equals("synchronize")) {
			holder.tvName.setText(R.string.clerk_my_performance_item_synchronize);
			holder.ivPic.setImageResource(R.drawable.btn_share_status_90);
		} else if (item.equals("clerk_performance")) {
			holder.tvName
					.setText(R.string.clerk_my_performance_item_clerk_performance);
			holder.ivPic.setImageResource(R.drawable.btn_my_qr_90);
		} else if(item.equals("forum")){
			holder.tvName.setText(R.string.clerk_my_performance_forum);
			holder.ivPic.setImageResource(R.drawable.ic_forum_90);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Reads the key stored by getView; a key with no branch does nothing.
		String tag = (String) v.getTag(R.id.tag_object);
		if (tag.equals("write_status")) {
			Intent intent = new Intent(context, ClerkStatusWriteActivity.class);
			context.startActivity(intent);
		} else if (tag.equals("my_qr")) {
			Intent intent = new Intent(context, UserGetPointsActivity.class);
			context.startActivity(intent);
		} else if (tag.equals("my_customer")) {
			Intent intent = new Intent(context, ClerkCustomerListActivity.class);
			context.startActivity(intent);
		} else if (tag.equals("synchronize")) {
			// The synchronize item opens the profile screen with isBottom set to true; its effect
			// is decided by that activity.
			Intent intent = new Intent(context, UserMyProfileActivity.class);
			intent.putExtra("isBottom", true);
			context.startActivity(intent);
		} else if (tag.equals("clerk_performance")) {
			Intent intent = new Intent(context,
					ClerkPerformanceListActivity.class);
			context.startActivity(intent);
		} else if(tag.equals("forum")){
			// The forum item needs a current user with an mqClerk and passes that clerk's unitId,
			// unitName and true to changeDefaultUnit.
			IHooManager.changeDefaultUnit(context, MoUserService.getCurrentUser().mqClerk.unitId, MoUserService.getCurrentUser().mqClerk.unitName,true);
		}
	}
}
