/*
 * Chat session list. Each row reuses the message-centre item layout with the picture, shadow and
 * new-message views hidden. getView finds the other person in the MoChat and shows their avatar,
 * nickname, worth and shop name. It then works out the unread count from sequence numbers and
 * renders a preview of the last message and its time. The MoChat is stored in the row's tag, so
 * onClick can open a chat with whichever user id is not the current user's.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.FaceManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;

import java.util.List;

/**
 * 聊天会话列表Adapter: 每行一个会话, 显示对方头像、昵称、身价、最后一条消息、时间和未读数,
 * 行样式与消息中心(UserMessageListAdatper)里的单个聊天行相同。点击进入与对方的聊天。
 */
public class UserChatListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<MoChat> chatList;

	public UserChatListAdapter(Context context, List<MoChat> chatList) {
		this.context = context;
		this.chatList = chatList;
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Setup that runs only for new rows; recycled rows keep the listener and the hidden
			// views.
			convertView = ViewUtils.buildView(R.layout.user_message_list_item, parent);
			// 会话行不用的控件
			convertView.findViewById(R.id.ivPic).setVisibility(View.GONE);
			convertView.findViewById(R.id.ivShadow).setVisibility(View.GONE);
			convertView.findViewById(R.id.ivNewMessageCue).setVisibility(View.GONE);
			convertView.setOnClickListener(this);
		}
		MoChat moChat = chatList.get(position);
		// The tag is reset on every bind, so a recycled row opens the chat it currently shows.
		convertView.setTag(R.id.tag_object, moChat);

		RoundImageView rivFace = (RoundImageView) convertView.findViewById(R.id.rivFace);
		TextView tvNickName = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView tvNumHint = (TextView) convertView.findViewById(R.id.tvNumHint);
		ImageView ivNumHint = (ImageView) convertView.findViewById(R.id.ivNumHint);
		TextView tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
		ImageView ivSharePic = (ImageView) convertView.findViewById(R.id.ivSharePic);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		ImageView ivUnit = (ImageView) convertView.findViewById(R.id.ivUnit);
		TextView tvWorth = (TextView) convertView.findViewById(R.id.tvWorth);
		TextView tvUnitName = (TextView) convertView.findViewById(R.id.tvUnitName);

		// 对方的user
		MoUser friendUser = moChat.user == null ? moChat.targetUser : moChat.user;
		rivFace.setVisibility(View.VISIBLE);
		CommonUIUtils.refreshFaceS(friendUser, rivFace, context);
		CommonUIUtils.refreshNickName(friendUser, tvNickName);
		// 显示身价
		tvWorth.setVisibility(View.VISIBLE);
		// A missing worth shows as zero; otherwise the value is formatted by
		// StringUtils.initDouble.
		tvWorth.setText(friendUser.worth != null ? "身价 " + StringUtils.initDouble(friendUser.worth) + "元" : "身价 0元");

		// 未读数 = 最后一条的序号 - 自己已读到的序号
		Integer readChatSn = moChat.userId.equals(MoUserService.getCurrentUserId()) ? moChat.userChatSn : moChat.targetChatSn;
		// For example, lastChatSn 12 with a read position of 9 gives 3 unread.
		int unread = moChat.lastChatSn - readChatSn;
		if (unread > 0) {
			ivNumHint.setVisibility(View.VISIBLE);
			tvNumHint.setVisibility(View.VISIBLE);
			// Counts over 99 show "n"; the badge is hidden when unread is 0 or negative.
			tvNumHint.setText(unread > 99 ? "n" : String.valueOf(unread));
		} else {
			ivNumHint.setVisibility(View.GONE);
			tvNumHint.setVisibility(View.GONE);
		}

		// 最后一条消息: 图片只显示图标, 关联内容(15)可点击色, 自己发的为黑色
		if (StringUtils.stringIsEmpty(moChat.lastChatContent.picInfo)) {
			tvInfo.setVisibility(View.VISIBLE);
			ivSharePic.setVisibility(View.GONE);
			// The result of stringHasCode is passed inverted as the third argument to
			// replaceTextToImage.
			boolean hasCode = StringUtils.stringHasCode(moChat.lastChatContent.text);
			// Redirect messages get the clickable colour over the whole text, with a face size of
			// 4 + 17 = 21 instead of 16.
			if (moChat.lastChatContent.relateType != null && moChat.lastChatContent.relateType.equals(MoChatService.RELATE_TYPE_REDIRECT)) {
				SpannableStringBuilder builder = FaceManager.replaceTextToImage(moChat.lastChatContent.text, 4 + 17, !hasCode);
				builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_item_can_click)), 0, builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvInfo.setText(builder);
			} else {
				tvInfo.setText(FaceManager.replaceTextToImage(moChat.lastChatContent.text, 16, !hasCode));
				boolean send = moChat.lastChatContent.userId.equals(MoUserService.getCurrentUserId());
				// Text sent by the current user is black; text from the other side is grey.
				tvInfo.setTextColor(Color.parseColor(send ? "#000000" : "#999999"));
			}
		} else {
			tvInfo.setVisibility(View.GONE);
			ivSharePic.setVisibility(View.VISIBLE);
			ivSharePic.setImageResource(R.drawable.ic_pic);
		}

		// 显示时间
		if (moChat.lastChatTime == null) {
			tvTime.setVisibility(View.GONE);
		} else {
			// Shows a relative time through getTimeAgo, with "MM-dd HH:mm" as the pattern.
			tvTime.setText(DateTimeUtils.getTimeAgo(moChat.lastChatTime, "MM-dd HH:mm"));
			tvTime.setVisibility(View.VISIBLE);
		}

		// 认证店员显示店名
		if (friendUser.mqClerk != null) {
			ivUnit.setVisibility(View.VISIBLE);
			tvUnitName.setVisibility(View.VISIBLE);
			tvUnitName.setText(friendUser.mqClerk.unitName);
		} else {
			ivUnit.setVisibility(View.GONE);
			tvUnitName.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		MoChat moChat = (MoChat) v.getTag(R.id.tag_object);
		// 聊天对象是会话中不是自己的一方
		Long chatUserId = moChat.userId.equals(MoUserService.getCurrentUserId()) ? moChat.targetUserId : moChat.userId;
		DialogUtils.chatTo(context, chatUserId);
	}
}
