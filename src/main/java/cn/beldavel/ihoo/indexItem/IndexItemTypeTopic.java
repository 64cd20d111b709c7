/*
 * Binds one feed row for a topic post: it inflates or reuses the row layout, caches child views in
 * a TopicHolder kept as the view's tag, then fills a "nickname: content" caption, a time label, up
 * to four picture thumbnails and the reply, like and share counts. initText builds the caption,
 * and refreshNickName styles the nickname both there and in the text the EllipsizeText hands back
 * through its callback. Tapping the row opens the topic detail for the forum unit in the
 * MqCustomUi. Image loading casts the context to IHooActivity, so the context must be one.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.SquareLayout;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.EllipsizeText;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqTopic;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexItemTypeTopic extends BaseIndexItemType {

	/**
	 * Uses a view holder: a new row is inflated and gets its holder once, and a recycled row
	 * reuses the holder from its tag. For that reason every visibility and padding below is set on
	 * each call, or the previous topic's values would show.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final IndexItem indexItem, final Context context,MqCustomUi mqCustomUi) {

		TopicHolder topicHolder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.index_type_topic_item,
					parent);
			topicHolder = initLayout(convertView);
			convertView.setTag(topicHolder);
		} else {
			topicHolder = (TopicHolder) convertView.getTag();
		}
		
		if(topicHolder == null){
			return convertView;
		}

		// indexItem.object is expected to be an MqTopic. When it is null, the row is returned
		// without being bound.
		final MqTopic topic = (MqTopic) indexItem.object;

		if (topic != null && topicHolder != null) {
			// The callback restyles whatever text the EllipsizeText passes in, so the nickname
			// keeps its size and colour. A topic without moUser falls back to the current user, as
			// initText does.
			topicHolder.tvText.setSpannableText(new EllipsizeText.SpannableText() {
				@Override
				public SpannableString setSpannable(String text) {
					SpannableString spString = new SpannableString(text);
					
					return refreshNickName(spString,topic.moUser!=null?topic.moUser:MoUserService.getCurrentUser(), text);
				}
			});

			if (StringUtils.stringIsNotEmpty(topic.content)) {
				topicHolder.tvText.setText(initText(topic));
				topicHolder.tvText.setVisibility(View.VISIBLE);
			} else {
				// An empty content is overwritten in the topic object itself with a fixed
				// placeholder. The caption still reads "nickname: placeholder", and later binds of
				// the same topic see it as content.
				topic.content = "分享图片";
				topicHolder.tvText.setText(initText(topic));
			}
			
			topicHolder.tvText.setMaxLines(8);

			String time = DateTimeUtils.getTimeAgo(topic.lastReplyTime,
					"MM-dd");
			topicHolder.tvTime.setText(time);

			if (StringUtils.stringIsNotEmpty(topic.picInfo)) {
				topicHolder.llPic.setVisibility(View.VISIBLE);
				topicHolder.rlBottom.setPadding(0, ViewUtils.dip2px(18.33f), 0,
						ViewUtils.dip2px(19.66f));

				// Hides every thumbnail, GIF overlay and the mask first, because a recycled row
				// may still show a previous topic's images.
				for (ImageView iv : topicHolder.ivPicArr) {
					iv.setVisibility(View.GONE);
				}

				for (ImageView iv : topicHolder.ivGifArr) {
					iv.setVisibility(View.GONE);
				}

				topicHolder.ivMask.setVisibility(View.GONE);

				if (ImageManager.hasMultiPic(topic.picInfo)) {

					try {
						JSONArray arr = new JSONArray(topic.picInfo);
						// Stops at four because ivPicArr and ivGifArr have four slots. With 6
						// pictures, slots 0–3 are loaded and the mask below marks the extra two.
						for (int i = 0; i < arr.length() && i <4; i++) {
							JSONObject picInfo = arr.getJSONObject(i);
							String smallPicture = PicInfoManager.getPicUrl(picInfo.toString(), PicInfoManager.IMAGE_SIZE_MEDIUM);
							ImageManager.loadImage(smallPicture,topicHolder.ivPicArr[i], ((IHooActivity) context).getWindowManager(), null, null);
							topicHolder.ivPicArr[i].setVisibility(View.VISIBLE);
							ImageUtils.initGIF(picInfo.getString("url"), topicHolder.ivGifArr[i]);
						}

						if(arr.length()>4){
							topicHolder.ivMask.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						// A parse or lookup failure is only logged, and slots filled before it
						// stay as they are.
						Log.e(e);
					}

				} else {
					// With one picture, picInfo goes straight to loadImageM and the GIF check.
					// Slot 1 is INVISIBLE rather than GONE, so it keeps its space, and slots 2 and
					// 3 stay GONE.
					ImageManager.loadImageM(topic.picInfo, topicHolder.ivPicArr[0], ((IHooActivity) context).getWindowManager(), null, null);
					topicHolder.ivPicArr[0].setVisibility(View.VISIBLE);

					topicHolder.ivPicArr[1].setVisibility(View.INVISIBLE);
					ImageUtils.initGIF(topic.picInfo, topicHolder.ivGifArr[0]);

				}
			} else {
				// Without pictures the grid collapses and the top padding drops from 18.33dp to
				// 5.33dp.
				topicHolder.llPic.setVisibility(View.GONE);
				topicHolder.rlBottom.setPadding(0, ViewUtils.dip2px(5.33f), 0,
						ViewUtils.dip2px(19.66f));
			}

			// Each count is an object converted with toString, so all three must be non-null here.
			topicHolder.tvCount.setText(topic.replyCount.toString());
			topicHolder.tvLikeCount.setText(topic.likeCount.toString());
			topicHolder.tvShareCount.setText(topic.shareCount.toString());

			convertView.setTag(R.id.tag_mqTopic, topic);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtils.showTopicDetail(context,topic.getId(),mqCustomUi.quanForum.unitId);
				}
			});

			return convertView;
		}

		return convertView;
	}

	/**
	 * Builds the caption from the author's nickname, or the current user's when moUser is null,
	 * plus ": " and the content; "Ann" and "hi" give "Ann: hi", which is then styled.
	 */
	private SpannableString initText(MqTopic topic){
		StringBuffer sbnm = new StringBuffer();
		if(topic.moUser!=null){
			sbnm.append(topic.moUser.nickName);
		}else{
			sbnm.append(MoUserService.getCurrentUser().nickName);
		}
		sbnm.append(": " + topic.content);
		String timeStr = sbnm.toString();
		SpannableString spString = new SpannableString(timeStr);
		
		return refreshNickName(spString,topic.moUser!=null?topic.moUser:MoUserService.getCurrentUser(), timeStr);
	}
	
	/**
	 * Styles the range from 0 to indexOf(": ") + 1, which is the nickname plus its colon: 0–4 for
	 * "Ann: hi". Only "M" gets the male colour, and any other value (null included) gets the
	 * female one.
	 */
	private SpannableString refreshNickName(SpannableString spString,
			MoUser moUser, String text) {

		/** 昵称字号 */
		spString.setSpan(new AbsoluteSizeSpan((int) QnApplication.appContext
				.getResources().getDimension(R.dimen.text_size_eq_40px)), 0,
				text.indexOf(": ") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		/** 昵称颜色 */
		if ("M".equals(moUser.gender)) {
			spString.setSpan(new ForegroundColorSpan(QnApplication.appContext
					.getResources().getColor(R.color.user_sex_male)), 0,
					text.indexOf(": ") + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spString.setSpan(new ForegroundColorSpan(QnApplication.appContext
					.getResources().getColor(R.color.user_sex_female)), 0,
					text.indexOf(": ") + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spString;
	}

	/**
	 * Each child of llPic is expected to be a SquareLayout with the thumbnail at index 0 and the
	 * GIF overlay at index 1. The arrays hold four slots, so llPic can have at most four children.
	 */
	private TopicHolder initLayout(View convertView) {
		TopicHolder topicHolder = new TopicHolder();

		topicHolder.tvText = (EllipsizeText) convertView
				.findViewById(R.id.tvText);
		topicHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		topicHolder.ivMask = (ImageView) convertView.findViewById(R.id.ivMask);
		topicHolder.llPic = (LinearLayout) convertView
				.findViewById(R.id.llPic);
		topicHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
		topicHolder.rlBottom = (RelativeLayout) convertView
				.findViewById(R.id.rlBottom);

		topicHolder.ivPicArr = new ImageView[4];
		topicHolder.ivGifArr = new ImageView[4];
		View view;
		int i = 0;
		for (int itemLength = topicHolder.llPic.getChildCount(); i < itemLength; i++) {
			view = topicHolder.llPic.getChildAt(i);
			topicHolder.ivPicArr[i] = (ImageView) ((SquareLayout) view).getChildAt(0);
			topicHolder.ivGifArr[i] = (ImageView) ((SquareLayout) view).getChildAt(1);
			// Tags each thumbnail with its slot index under tag_sn.
			topicHolder.ivPicArr[i].setTag(R.id.tag_sn, i);
		}

		topicHolder.tvLikeCount = (TextView) convertView
				.findViewById(R.id.tvLikeCount);
		topicHolder.tvShareCount = (TextView) convertView
				.findViewById(R.id.tvShareCount);

		return topicHolder;
	}

	/**
	 * View cache for one topic row, stored as the row view's tag between binds.
	 */
	private class TopicHolder {
		public EllipsizeText tvText;
		public TextView tvTime;
		public LinearLayout llPic;
		public ImageView[] ivPicArr,ivGifArr;
		public ImageView ivMask;
		public TextView tvCount;
		public RelativeLayout rlBottom;
		public TextView tvLikeCount;
		public TextView tvShareCount;
	}

}
