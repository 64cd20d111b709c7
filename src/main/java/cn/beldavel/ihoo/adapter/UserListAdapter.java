/*
 * Lists users, showing each one's avatar, nickname, unit badge, worth and description, and gives
 * every row two tap targets. getView inflates user_list_row once, caches its child views in a
 * UserHolder kept as the view tag, then binds them again for each position. Tapping the avatar
 * opens that user's home page. Tapping anywhere else in the row opens a chat with that user.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UserChatDetailActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;

import java.util.List;

/**
 * 用户列表
 */
public class UserListAdapter extends BaseAdapter {
	private Context context;
	private List<MoUser> userList;

	public UserListAdapter(Context context, List<MoUser> userList) {
		this.context = context;
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder holder = null;
		View view = convertView;

		if (view == null) {
			view = ViewUtils.buildView(R.layout.user_list_row, context, parent);

			holder = new UserHolder();
			holder.rivFace = (RoundImageView) view.findViewById(R.id.rivFace);
			holder.ivUnit = (ImageView) view.findViewById(R.id.ivUnit);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);
			holder.tvWorth = (TextView) view.findViewById(R.id.tvWorth);
			holder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);

			view.setTag(holder);
		} else {
			holder = (UserHolder) view.getTag();
		}

		// For a null entry, a reused row keeps showing its previous user, along with that user's
		// click listeners.
		if (holder == null || userList.get(position) == null) {
			return view;
		}

		// moUser is final so that both listeners created below capture this position's user. Since
		// they are replaced on every bind, a recycled row acts on the user it currently shows.
		final MoUser moUser = userList.get(position);

		// 用户头像
		if (StringUtils.stringIsNotEmpty(moUser.face)) {
			ImageManager.loadImageS(moUser.face, holder.rivFace, ((IHooActivity) context).getWindowManager(), null, null);
		} else {
			// Only the value "M" gives the male placeholder; null or any other gender gives the
			// female one.
			if ("M".equals(moUser.gender)) {
				holder.rivFace.setImageResource(R.drawable.ic_face_male);
			} else {
				holder.rivFace.setImageResource(R.drawable.ic_face_female);
			}
		}

		// 昵称显示处理
		CommonUIUtils.refreshNickName(moUser, holder.tvName);

		// 所属单位显示认证图标标记
		holder.ivUnit.setVisibility(View.GONE);
		// The badge is hidden just above and shown again only when mqClerk is set, so a recycled
		// row never keeps another user's badge.
		if (moUser.mqClerk != null) {
			holder.ivUnit.setVisibility(View.VISIBLE);
		}

		// A null worth reads as 0. Otherwise the value formatted by StringUtils.initDouble sits
		// between the same prefix and suffix.
		holder.tvWorth.setText(moUser.worth != null ? "身价 " + StringUtils.initDouble(moUser.worth) + "元" : "身价 0元");
		holder.tvDescription.setText(CommonUIUtils.getDescription(moUser.description));

		/**
		 * 用户头像点击事件
		 */
		holder.rivFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入过其它用户的首页
				DialogUtils.enterUserHome(context, moUser.getId(), false);
			}
		});

		/**
		 * 列表元素行的点击事件
		 */
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 聊天
				if (moUser.getId() == null || moUser.getId().equals(MoUserService.getCurrentUserId())) {
					// Both a null id and the current user's own id end here with
					// social_chat_to_self, so neither opens the chat screen.
					ViewUtils.showToast(R.string.social_chat_to_self);
					return;
				}
				Intent intent = new Intent(context, UserChatDetailActivity.class);
				intent.putExtra("targetUserId", moUser.getId());
				context.startActivity(intent);
			}
		});

		return view;
	}

	private class UserHolder {
		public RoundImageView rivFace;
		public ImageView ivUnit;
		public TextView tvName;
		public TextView tvWorth;
		public TextView tvDescription;
	}
}
