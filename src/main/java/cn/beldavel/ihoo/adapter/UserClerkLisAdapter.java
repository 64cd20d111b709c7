/*
 * Binds a list of MqClerk into rows of a shared layout, where each row is either a fixed menu
 * entry or a clerk card. Entries with negative ids show an icon, a label and a badge count from
 * RemindManager. All other entries show the clerk's face, nickname, worth, unit name and
 * description. Clicking a row either starts a chat with that clerk's user or opens the list or
 * screen for that menu entry. Long-pressing a clerk card offers a delete that calls
 * MqClientService.removeClient and, on success, removes the clerk from the list. The context is
 * cast to IHooActivity and UserMyCsListActivity, so it must be one of those activities.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitMgtMemberListActivity;
import cn.beldavel.ihoo.activity.UnitMyClerkListActivity;
import cn.beldavel.ihoo.activity.UserMyCsListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClientService;

import java.util.List;

public class UserClerkLisAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnLongClickListener {

	private Context context;
	
	/**
	 * Held by reference, not copied: getCount, getItem and getView read it live, and a successful
	 * delete in onLongClick removes from it, so the caller's list sees that change.
	 */
	private List<MqClerk> clerkList;

	public UserClerkLisAdapter(Context context,
			List<MqClerk> clerkList) {
		this.context = context;
		this.clerkList = clerkList;
	}

	@Override
	public int getCount() {
		return clerkList.size();
	}

	@Override
	public Object getItem(int position) {
		return clerkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after an entry is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitClerkHolder holder;
		// Views are looked up only when a fresh row is built; a recycled row gets its cached
		// holder back from the plain tag.
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.user_my_cs_item, parent);
			holder = new UnitClerkHolder();
			holder.ivFace = (ImageView) convertView.findViewById(R.id.ivFace);
			holder.rivFace = (RoundImageView) convertView.findViewById(R.id.rivFace);
			holder.tvClerkName = (TextView) convertView
					.findViewById(R.id.tvClerkName);
			holder.tvWorth = (TextView) convertView.findViewById(R.id.tvWorth);
			holder.tvUnitName = (TextView) convertView.findViewById(R.id.tvUnitName);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tvDescription);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivNumHint = (ImageView) convertView
					.findViewById(R.id.ivNumHint);
			holder.tvNumHint = (TextView) convertView
					.findViewById(R.id.tvNumHint);
			convertView.setTag(holder);
		} else {
			holder = (UnitClerkHolder) convertView.getTag();
		}

		if (holder == null || clerkList.get(position) == null) {
			return convertView;
		}

		final MqClerk clerk = clerkList.get(position);
		
		// The keyed tag carries the clerk for onClick and onLongClick, while the plain tag keeps
		// holding the view holder.
		convertView.setTag(R.id.tag_mqClerk, clerk);
		convertView.setOnClickListener(this);
		
		// Both badge views are hidden on every bind so a recycled row does not keep an old badge;
		// only cases -1 to -3 show them again, through refreshNumHint.
		holder.ivNumHint.setVisibility(View.GONE);
		holder.tvNumHint.setVisibility(View.GONE);
		// Negative ids stand for fixed menu entries rather than real clerks
		if (clerk.getId() < 0) {
			holder.tvName.setVisibility(View.VISIBLE);
			holder.ivFace.setVisibility(View.VISIBLE);
			holder.rivFace.setVisibility(View.GONE);
			holder.tvClerkName.setVisibility(View.GONE);
			holder.tvUnitName.setVisibility(View.GONE);
			holder.tvWorth.setVisibility(View.GONE);
			holder.tvDescription.setVisibility(View.GONE);

			switch (clerk.getId().intValue()) {
			case -1:
				holder.tvName.setText("魅店客户");
				holder.ivFace.setImageResource(R.drawable.ic_unit_customer);
				refreshNumHint(
						RemindManager
								.countBadgeRemindNumByBadgeRemind(RemindManager.MenuBadgeRemind.OO_UNIT_CLIENT),
						holder.tvNumHint, holder.ivNumHint);
				break;
			case -2:
				holder.tvName.setText("魅店会员");
				holder.ivFace.setImageResource(R.drawable.ic_unit_member);
				refreshNumHint(
						RemindManager
								.countBadgeRemindNumByBadgeRemind(RemindManager.MenuBadgeRemind.OO_UNIT_MEMBER),
						holder.tvNumHint, holder.ivNumHint);				
				break;
			case -3:
				holder.tvName.setText("我的客户");
				holder.ivFace.setImageResource(R.drawable.ic_my_customer);
				refreshNumHint(
						RemindManager
								.countBadgeRemindNumByBadgeRemind(RemindManager.MenuBadgeRemind.OO_CLIENT),
						holder.tvNumHint, holder.ivNumHint);
				break; 
			case -4:
				holder.tvName.setText("我的同事");
				holder.ivFace.setImageResource(R.drawable.ic_my_clerk);
				// The -4 entry has no badge, so its hint views stay hidden from the reset above.
				break;
			}
		} else {
			// The reverse of the menu-entry layout: the clerk-card views are shown and the plain
			// label and icon are hidden.
			holder.tvName.setVisibility(View.GONE);
			holder.ivFace.setVisibility(View.GONE);
			holder.rivFace.setVisibility(View.VISIBLE);
			holder.tvClerkName.setVisibility(View.VISIBLE);
			holder.tvWorth.setVisibility(View.VISIBLE);
			holder.tvUnitName.setVisibility(View.VISIBLE);
			holder.tvDescription.setVisibility(View.VISIBLE);

			// Face priority is a remote image when moUser has a non-empty face, then the male
			// placeholder for gender "M", and otherwise the female placeholder, which also covers
			// a null moUser.
			if (clerk.moUser != null && StringUtils.stringIsNotEmpty(clerk.moUser.face)) {
				ImageManager.loadImageS(clerk.moUser.face,
						holder.rivFace,
						((IHooActivity) context).getWindowManager(),
						null, null);
			} else if (clerk.moUser != null && "M".equals(clerk.moUser.gender)) {
				holder.rivFace.setImageResource(R.drawable.ic_face_male);
			} else {
				holder.rivFace.setImageResource(R.drawable.ic_face_female);
			}

			if (clerk.moUser != null) {
				CommonUIUtils.refreshNickName(clerk.moUser, holder.tvClerkName);
			} else {
				holder.tvClerkName.setText("");
			}
			if (clerk.moUser != null && clerk.moUser.worth != null) {
				holder.tvWorth.setText("身价 "
						+ StringUtils.initDouble(clerk.moUser.worth) + "元");
			} else {
				holder.tvWorth.setText("身价 0元");
			}
			holder.tvUnitName.setText(clerk.unitName == null ? "" : clerk.unitName);
			holder.tvDescription.setText(clerk.moUser == null ? ""
					: CommonUIUtils.getDescription(clerk.moUser.description));

			// A new listener is made on each bind; it opens the home page for clerk.userId, not
			// for moUser's id.
			holder.rivFace.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.enterUserHome(context, clerk.userId, false);
				}
			});
			// Only clerk cards attach this here, but a recycled row that later shows a menu entry
			// still carries it; the null checks in onLongClick then decide the outcome.
			convertView.setOnLongClickListener(this);
		}
		return convertView;
	}

	/**
	 * Any count above zero shows both badge views, and counts above 99 are shown as "n". For
	 * example, 7 shows "7" and 150 shows "n", while 0 or a negative count hides both views.
	 */
	private void refreshNumHint(int num, TextView tvHint, ImageView ivHint) {
		if (num > 0) {
			ivHint.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.VISIBLE);
			if (num > 99) {
				tvHint.setText("n");
			} else {
				tvHint.setText(String.valueOf(num));
			}
		} else {
			ivHint.setVisibility(View.GONE);
			tvHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		MqClerk mqClerk = (MqClerk) v.getTag(R.id.tag_mqClerk);
		// Only ids above zero are treated as real clerks. Nothing happens if moUser or its id is
		// missing, or if the id is the current user's, so a user cannot chat with themselves.
		if (mqClerk.getId() > 0) {
			if (mqClerk.moUser == null || mqClerk.moUser.getId() == null
					|| mqClerk.moUser.getId().equals(MoUserService.getCurrentUserId())) {
				return;
			}
			DialogUtils.chatTo(context, mqClerk.moUser.getId());
		} else {
			// Menu ids -1 and -3 open their lists through DialogUtils, while -2 and -4 start their
			// activities directly.
			switch (mqClerk.getId().intValue()) {
			case -1:
				DialogUtils.showUnitCustomerList(context);
				break;
			case -2:
				Intent memberListIntent = new Intent(context, UnitMgtMemberListActivity.class);
				context.startActivity(memberListIntent);
				break;
			case -3:
				DialogUtils.showClerkCustomerList(context);
				break;
			case -4:
				Intent myClerkListIntent = new Intent(context, UnitMyClerkListActivity.class);
				context.startActivity(myClerkListIntent);
				break;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true even when nothing is done consumes the long press, so Android does not
		// also fire the row's click.
		final MqClerk clerk = (MqClerk) v.getTag(R.id.tag_mqClerk);
		if (clerk == null || clerk.moUser == null || clerk.moUser.getId() == null
				|| clerk.moUser.getId().equals(MoUserService.getCurrentUserId()))
			return true;
		// Delete is the only option; the item handler compares the picked label against the same
		// string resource.
		final String[] ss = {context.getResources().getString(R.string.btn_delete)};
		AlertDialog dialog = new AlertDialog
				.Builder(context)
				.setTitle("选择")// 设置对话框的标题
				.setItems(
						ss,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (ss[which]
										.equals(context
												.getResources()
												.getString(
														R.string.btn_delete))) {
									((IHooActivity) context)
											.showLoading(R.string.system_waiting);
									// The request uses the MqClerk's own id, not its user id. The
									// loading indicator shown before the call is hidden first
									// thing on completion, whatever the result.
									MqClientService.removeClient(
											clerk.getId(),
											null,
											new QnServiceHandler<MqClerk>() {
												@Override
												public void onComplete(QnServiceResult<MqClerk> result) {
													((IHooActivity) context).hideLoading();
													// An empty errCode means success; any other result
													// is passed to the base handler.
													if (result.errCode.equals("")) {
														ViewUtils
																.showToast(R.string.user_clerk_delete_success);
														// The clerk is removed by object from the shared
														// list. When the list becomes empty, the activity's
														// noListHint is shown, which needs the context to be
														// UserMyCsListActivity. notifyDataSetChanged then
														// redraws the rows.
														clerkList.remove(clerk);
														if (clerkList.isEmpty()) {
															((UserMyCsListActivity) context).noListHint.setVisibility(View.VISIBLE);
														}
														notifyDataSetChanged();
													} else {
														super.onComplete(result);
													}
												}
											});
								}
							}
						}).show();
		dialog.setCanceledOnTouchOutside(true);
		return true;
	}
	
	/**
	 * Caches the row's child views in the plain tag so rebinding a recycled row avoids repeated
	 * findViewById calls.
	 */
	private class UnitClerkHolder {

		public ImageView ivFace;
		public RoundImageView rivFace;
		public TextView tvClerkName;
		public TextView tvWorth;
		public TextView tvUnitName;
		public TextView tvDescription;
		public TextView tvName;
		public ImageView ivNumHint;
		public TextView tvNumHint;
	}
}
