/*
 * Binds a list of MqTopic posts into reusable list rows, each showing the poster's face and
 * nickname, the post text, an optional picture, the post time and a reply count. getView inflates
 * a row once and caches its child views in a TopicHolder kept as the row tag. On every bind it
 * first resets the visibility and views left over from whatever topic the recycled row showed,
 * then fills them from the current topic. Posts by the current user, or with no user, show invite
 * and phone buttons when a phone listener was supplied. A tap opens the topic detail screen, the
 * picture viewer or a chat with the poster, and a long press goes to the caller's listener.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitAlbumTopicDetailActivity;
import cn.beldavel.ihoo.activity.UserShareToQRActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.TextViewMultilineEllipse;
import cn.beldavel.ihquan.entity.MqTopic;

import java.util.List;

public class UnitAlbumTopicListAdapter extends BaseAdapter {

	/**
	 * Held by reference and read directly by getCount and getView, so it must not be null.
	 */
	private List<MqTopic> topicList;
	private Context context;
	/**
	 * Attached to every row; it can read the row's topic from the view tag R.id.tag_first.
	 */
	private View.OnLongClickListener listener;
	/**
	 * When null, the invite and phone buttons stay hidden; when set, it handles phone taps and
	 * finds the topic in the button's R.id.tag_first tag.
	 */
	private View.OnClickListener callPhoneListener;

	/**
	 * Passed unchanged to the detail screen as the "name" and "title" extras.
	 */
	private String name;
	private String title;

	public UnitAlbumTopicListAdapter(Context c, List<MqTopic> l,
			View.OnLongClickListener listener, View.OnClickListener callPhoneListener,
			String name, String title) {
		this.context = c;
		this.topicList = l;
		this.listener = listener;
		this.callPhoneListener = callPhoneListener;
		this.name = name;
		this.title = title;
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow a topic when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_album_topic_list_item);
			holder = new TopicHolder();
			holder.ivFace = (ImageView) convertView.findViewById(R.id.ivFace);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.btnInvite = (Button) convertView.findViewById(R.id.btnInvite);
			holder.btnPhone = (Button) convertView.findViewById(R.id.btnPhone);

			holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.rlChatContent = (LinearLayout) convertView
					.findViewById(R.id.rlChatContent);
			holder.tvChatContentText = (TextView) convertView
					.findViewById(R.id.tvChatContentText);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.llPic = (LinearLayout) convertView.findViewById(R.id.llPic);
			holder.rlText = (RelativeLayout) convertView.findViewById(R.id.rlText);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was first inflated.
			holder = (TopicHolder) convertView.getTag();
		}
		final MqTopic topic = topicList.get(position);
		// A null topic returns the row untouched, so a recycled row keeps the previous topic's
		// content.
		if (topic == null) {
			return convertView;
		}

		// Reset first because a recycled row may have shown these for another topic.
		holder.rlChatContent.setVisibility(View.GONE);
		holder.btnInvite.setVisibility(View.GONE);
		holder.btnPhone.setVisibility(View.GONE);

		MoUser user = topic.moUser;
		// A post with no user is treated as the current user's, whose profile then supplies the
		// face and nickname.
		if (user == null
				|| user.getId().equals(MoUserService.getCurrentUserId())) {
			user = MoUserService.getCurrentUser();
			if (callPhoneListener != null) {
				holder.btnInvite.setVisibility(View.VISIBLE);
				holder.btnPhone.setVisibility(View.VISIBLE);
			}
		}

		// Cleared first so a recycled row does not keep the previous poster's face.
		holder.ivFace.setImageBitmap(null);
		if (StringUtils.stringIsNotEmpty(user.face)) {
			// The context must be an IHooActivity, since it is cast here to reach its window
			// manager.
			ImageManager.loadImageS(user.face, holder.ivFace,
					((IHooActivity) context).getWindowManager(), null, null);
		} else {
			// Only "M" gets the male placeholder; any other value, including null, gets the female
			// one.
			if ("M".equals(user.gender)) {
				holder.ivFace.setImageResource(R.drawable.ic_face_male);
			} else {
				holder.ivFace.setImageResource(R.drawable.ic_face_female);
			}
		}
		
		CommonUIUtils.refreshNickName(user, holder.tvName);
		
		// The ellipsizing text view is created fresh on each bind, so the previous one is removed
		// first; otherwise a recycled row would stack several copies.
		if (holder.tvEllipse != null) {
			holder.rlText.removeView(holder.tvEllipse);
			holder.tvEllipse = null;
		}
		// With text, the ellipsizing view (at most 5 lines, ending in "...") is added and the
		// picture keeps its default gravity with a 3.66dp top gap; without text, the picture is
		// centred with a 10dp top gap.
		if (StringUtils.stringIsNotEmpty(topic.content)) {
			holder.tvText.setText(topic.content);
			TextViewMultilineEllipse textViewReplied = new TextViewMultilineEllipse(context);
			textViewReplied.setEllipsis("...");
			textViewReplied.setMaxLines(5);
			textViewReplied.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_eq_22px));
			textViewReplied.setTextColor(Color.BLACK);
			textViewReplied.setText(topic.content);
			holder.rlText.addView(textViewReplied);
			holder.tvEllipse = textViewReplied;
			
			holder.llPic.setGravity(Gravity.NO_GRAVITY);
			holder.tvText.setVisibility(View.VISIBLE);
			holder.llPic.setPadding(0, ViewUtils.dip2px(3.66f), 0, 0);
		}else{
			holder.llPic.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.tvText.setVisibility(View.GONE);
			holder.llPic.setPadding(0, ViewUtils.dip2px(10f), 0, 0);
			
		}
		
		// Shows month, day and 24-hour time, with no year.
		holder.tvTime.setText(DateTimeUtils.formatDateByPattern(
				topic.createTime, "MM-dd HH:mm"));

		if (StringUtils.stringIsNotEmpty(topic.picInfo)) {
			holder.llPic.setVisibility(View.VISIBLE);
			ImageManager.loadImageM(topic.picInfo, holder.ivPic,
					((IHooActivity) context).getWindowManager(), null, null);

		} else {
			holder.llPic.setVisibility(View.GONE);
		}
		// Emptied on every bind; this adapter never fills the chat-content area.
		holder.tvChatContentText.setText(null);
		holder.rlChatContent.removeAllViews();

		// Starts at "0" for a null or empty reply list; with three replies it shows "3".
		holder.tvCount.setText("0");
		if (topic.mqTopicReplyList != null && topic.mqTopicReplyList.size() > 0) {
			holder.tvCount.setText(String.valueOf(topic.mqTopicReplyList.size()));
		}

		// Set on every bind even though the button is visible only on the current user's posts; it
		// opens the share screen with type 1.
		holder.btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, UserShareToQRActivity.class);
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		});

		// The long-press and phone listeners read the topic from this tag, so it is refreshed on
		// each bind.
		convertView.setTag(R.id.tag_first, topic);
		if (callPhoneListener != null) {
			holder.btnPhone.setTag(R.id.tag_first, topic);
			holder.btnPhone.setOnClickListener(callPhoneListener);
		}
		convertView.setOnLongClickListener(listener);
		// Captures this bind's topic and sends it to the detail screen serialized under "data".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入合记档案留言页面
				Intent intent = new Intent(context, UnitAlbumTopicDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", topic);
				intent.putExtras(bundle);
				intent.putExtra("name", name);
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		});
		holder.ivPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IHooActivity.showImgViewerDialog(context, topic.picInfo);
			}
		});
		// Opens a chat only when the post has a poster with an id who is not the current user;
		// otherwise a toast says you cannot chat with yourself.
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topic.moUser != null && topic.moUser.getId() != null
						&& !topic.moUser.getId().equals(MoUserService.getCurrentUserId())) {
					DialogUtils.chatTo(context, topic.moUser.getId(), false, false);
				} else {
					ViewUtils.showToast(R.string.social_chat_to_self);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when the row is inflated.
	 */
	private class TopicHolder {
		public ImageView ivFace;
		public TextView tvName;
		public Button btnInvite;
		public Button btnPhone;

		public TextView tvText;
		public TextView tvTime;
		// 合记档案的留言
		public LinearLayout rlChatContent;
		public TextView tvChatContentText;

		public ImageView ivPic;
		public LinearLayout llPic;
		public TextView tvCount;
		public RelativeLayout rlText;
		/**
		 * The ellipsizing view currently inside rlText, or null; kept so the next bind can remove
		 * it.
		 */
		public TextViewMultilineEllipse tvEllipse;
	}

}
