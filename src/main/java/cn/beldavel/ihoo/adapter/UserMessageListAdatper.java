package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.SquareLayout;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoMessage;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoMessageService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.MoreGeoUnitListActivity;
import cn.beldavel.ihoo.activity.MoreHotUnitListActivity;
import cn.beldavel.ihoo.activity.UnitTopicDetailActivity;
import cn.beldavel.ihoo.activity.UserChatListActivity;
import cn.beldavel.ihoo.activity.UserFavForumListActivity;
import cn.beldavel.ihoo.activity.UserFusPromoListActivity;
import cn.beldavel.ihoo.activity.UserFusStatusListActivity;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.geo.IHooLocationService;
import cn.beldavel.ihoo.manager.FaceManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.EllipsizeText;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqTopic;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户消息列表Adapter
 */
public class UserMessageListAdatper extends RecyclerView.Adapter<UserMessageListAdatper.MessageViewHolder> implements View.OnClickListener {

    private Context context;
    private List<MoMessage> messageList;
    private GetMoreListener getMoreListener;

    public static final int TYPE_SIZE = 3;
    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_OTHER = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_FOOTER = 3;

    public UserMessageListAdatper(Context context, List<MoMessage> messageList,GetMoreListener getMoreListener) {
        this.context = context;
        this.messageList = messageList;
        this.getMoreListener =getMoreListener;
        //先清除未知类型的消息
        initData();
        this.context = context;
    }

    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rlTitleView = ViewUtils.buildView(R.layout.user_message_list_title, parent);
        View rlTopicView = ViewUtils.buildView(R.layout.user_message_list_topic_item, parent);
        View rlOtherView = ViewUtils.buildView(R.layout.user_message_list_item, parent);
        View rlFootBar = ViewUtils.buildView(R.layout.list_footer_more, parent);
        if (viewType == TYPE_TITLE) {
            return new MessageViewHolder(rlTitleView, viewType);
        }else if (viewType == TYPE_TOPIC) {
            return new MessageViewHolder(rlTopicView, viewType);
        }else if(viewType == TYPE_FOOTER){
    		return new MessageViewHolder(rlFootBar, viewType);
    	}
        return new MessageViewHolder(rlOtherView, viewType);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

    	RelativeLayout rlTitleView,rlTopicView,rlMessageView,rlFootBar;

        public MessageViewHolder(View view,int viewType) {
            super(view);
            if (viewType == TYPE_TITLE) {
            	this.rlTitleView = (RelativeLayout) view.findViewById(R.id.rlTitleView);
            }else if (viewType == TYPE_TOPIC) {
            	this.rlTopicView = (RelativeLayout) view.findViewById(R.id.rlTopicView);
            }else if(viewType == TYPE_FOOTER){
            	this.rlFootBar = (RelativeLayout) view.findViewById(R.id.rlFootBar);
            }else{
            	this.rlMessageView = (RelativeLayout) view.findViewById(R.id.rlMessageView);
            }

        }

    }

    public int getItemCount() {
        return messageList.size();
    }

    public void onBindViewHolder(MessageViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TITLE) {
            initTitleView(holder, messageList.get(position));
        }else if (getItemViewType(position) == TYPE_TOPIC) {
        	initTopicView(holder, messageList.get(position));
        }else if(getItemViewType(position) == TYPE_FOOTER){
        	holder.rlFootBar.setVisibility(View.VISIBLE);
            if (getMoreListener != null) {
                getMoreListener.getMoreListener(holder.itemView);
            }
        }else{
        	initItemView(holder, messageList.get(position));
        }
    }

	public int getItemViewType(int position) {
        if(messageList.get(position) == null){
        	return TYPE_FOOTER;
        }
        if (messageList.get(position).type.equals(MoMessageService.TYPE_TOPIC)) {
            if (messageList.get(position).mqTopic == null) {
                return TYPE_TITLE;
            }
            return TYPE_TOPIC;
        }
        return TYPE_OTHER;
    }

    private void initTitleView(MessageViewHolder viewHolder, MoMessage moMessage) {
        TextView tvTitleView = (TextView) viewHolder.rlTitleView.findViewById(R.id.tvTitle);
        tvTitleView.setText(moMessage.relateText);
    }

    private void initTopicView(MessageViewHolder viewHolder, MoMessage moMessage) {
    	EllipsizeText tvText = (EllipsizeText) viewHolder.rlTopicView.findViewById(R.id.tvText);
    	TextView tvTime = (TextView) viewHolder.rlTopicView.findViewById(R.id.tvTime);
    	ImageView ivMask = (ImageView) viewHolder.rlTopicView.findViewById(R.id.ivMask);
    	LinearLayout llPic = (LinearLayout) viewHolder.rlTopicView.findViewById(R.id.llPic);
        TextView tvCount = (TextView) viewHolder.rlTopicView.findViewById(R.id.tvCount);
        RelativeLayout rlBottom = (RelativeLayout) viewHolder.rlTopicView.findViewById(R.id.rlBottom);
        ImageView[] ivPics = new ImageView[4];
        ImageView[] ivGifs = new ImageView[4];
        for(int i = 0;i<llPic.getChildCount();i++){
        	SquareLayout child = (SquareLayout) llPic.getChildAt(i);
        	ivPics[i] = (ImageView) child.getChildAt(0);
        	ivGifs[i] = (ImageView) child.getChildAt(1);
        	ivPics[i].setTag(R.id.tag_sn,i);
        }
        TextView tvLikeCount = (TextView) viewHolder.rlTopicView.findViewById(R.id.tvLikeCount);
        TextView tvShareCount = (TextView) viewHolder.rlTopicView.findViewById(R.id.tvShareCount);
        ImageView ivNumHint = (ImageView) viewHolder.rlTopicView.findViewById(R.id.ivNumHint);
        TextView tvNumHint = (TextView) viewHolder.rlTopicView.findViewById(R.id.tvNumHint);

        MqTopic mqTopic = moMessage.mqTopic;
        if(mqTopic == null || viewHolder == null){
        	return;
        }
        if (StringUtils.stringIsNotEmpty(mqTopic.content)) {
        	tvText.setText(initText(mqTopic));
        	tvText.setVisibility(View.VISIBLE);
        } else {
            mqTopic.content = "分享图片";
        	tvText.setText(initText(mqTopic));
        }
        tvText.setMaxLines(8);
        tvTime.setText(DateTimeUtils.getTimeAgo(mqTopic.lastReplyTime, "MM-dd"));

        if (StringUtils.stringIsNotEmpty(mqTopic.picInfo)) {
            llPic.setVisibility(View.VISIBLE);
            rlBottom.setPadding(0, ViewUtils.dip2px(18.33f), 0, ViewUtils.dip2px(19.66f));
            for(ImageView iv : ivPics){
            	iv.setVisibility(View.GONE);
            }
            for(ImageView iv : ivGifs){
            	iv.setVisibility(View.GONE);
            }
            ivMask.setVisibility(View.GONE);
            if (ImageManager.hasMultiPic(mqTopic.picInfo)) {
                try {
                    JSONArray array = new JSONArray(mqTopic.picInfo);
                    for (int i=0;i<array.length() && i<4;i++) {
                        JSONObject object = array.getJSONObject(i);
                        ImageManager.loadImage(PicInfoManager.getPicUrl(object.toString(),PicInfoManager.IMAGE_SIZE_MEDIUM), ivPics[i],
                                ((IHooActivity) context).getWindowManager(), null, null);
                        ivPics[i].setVisibility(View.VISIBLE);
                        ImageUtils.initGIF(object.getString("url"),ivGifs[i]);
                    }
                    if(array.length()>4){
                    	ivMask.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                	Log.e(e);
                }
            } else {
                ImageManager.loadImageM(mqTopic.picInfo, ivPics[0],
                        ((IHooActivity) context).getWindowManager(), null, null);
                ivPics[0].setVisibility(View.VISIBLE);
                ivPics[1].setVisibility(View.INVISIBLE);
                ImageUtils.initGIF(mqTopic.picInfo,ivGifs[0]);
            }
        } else {
            llPic.setVisibility(View.GONE);
            rlBottom.setPadding(0, ViewUtils.dip2px(5.0f), 0, ViewUtils.dip2px(19.66f));
        }
        tvCount.setText(mqTopic.replyCount.toString());
        tvLikeCount.setText(mqTopic.likeCount.toString());
        tvShareCount.setText(mqTopic.shareCount.toString());
        
        viewHolder.itemView.setTag(R.id.tag_object,moMessage);
		viewHolder.itemView.setOnClickListener(this);
		try {
			JSONObject badgeObj = SettingService.getJSONObjSetting(IHooSettingItem.TOPIC_BADGE_JSON_OBJ);
			int replyCount = mqTopic.replyCount;
			if(badgeObj.has(mqTopic.getId().toString())){
				int readReplyCount = badgeObj.getInt((mqTopic.getId().toString()));
				replyCount = mqTopic.replyCount>readReplyCount ? mqTopic.replyCount - readReplyCount : 0 ;
			}
			refreshNumHint(replyCount,tvNumHint,ivNumHint);
		} catch (JSONException e) {
			Log.e(e);
		}
    }

    /**
     * 聊天，关注的论坛，热门单位
     * @param viewHolder
     * @param moMessage
     */
    private void initItemView(MessageViewHolder viewHolder, MoMessage moMessage) {
    	TextView tvTime = (TextView) viewHolder.itemView.findViewById(R.id.tvTime);
    	ImageView ivPic = (ImageView) viewHolder.itemView.findViewById(R.id.ivPic);
        TextView tvTitle = (TextView) viewHolder.itemView.findViewById(R.id.tvTitle);
        TextView tvInfo = (TextView) viewHolder.itemView.findViewById(R.id.tvInfo);
        ImageView ivNumHint = (ImageView) viewHolder.itemView.findViewById(R.id.ivNumHint);
        TextView tvNumHint = (TextView) viewHolder.itemView.findViewById(R.id.tvNumHint);
        ImageView ivSharePic = (ImageView) viewHolder.itemView.findViewById(R.id.ivSharePic);
        ImageView ivShadow = (ImageView) viewHolder.itemView.findViewById(R.id.ivShadow);//聊天页面
        ImageView ivNewMessageCue = (ImageView) viewHolder.itemView.findViewById(R.id.ivNewMessageCue);//有新状态
        ImageView ivUnit = (ImageView) viewHolder.itemView.findViewById(R.id.ivUnit);//认证
        TextView tvUnitName = (TextView) viewHolder.itemView.findViewById(R.id.tvUnitName);//店名
        RoundImageView rivFace = (RoundImageView) viewHolder.itemView.findViewById(R.id.rivFace);
        viewHolder.itemView.setTag(R.id.tag_object,moMessage);
		viewHolder.itemView.setOnClickListener(this);
		
		//默认
    	ivNumHint.setVisibility(View.GONE);
    	tvNumHint.setVisibility(View.GONE);
    	ivSharePic.setVisibility(View.GONE);
        ivShadow.setVisibility(View.GONE);
        ivNewMessageCue.setVisibility(View.GONE);
        ivPic.setVisibility(View.VISIBLE);
        rivFace.setVisibility(View.GONE);
        tvUnitName.setVisibility(View.GONE);
        tvInfo.setText("暂无信息");
        ivUnit.setVisibility(View.GONE);

        //单个聊天
        if (moMessage.type == MoMessageService.TYPE_CHAT) {
        	ivPic.setVisibility(View.GONE);
        	viewHolder.itemView.findViewById(R.id.tvWorth).setVisibility(View.VISIBLE);
        	initChatView(viewHolder, moMessage.moChat);
        	return;
        }
        
        switch (moMessage.type) {
		case MoMessageService.TYPE_CHAT_LIST:
			ivPic.setImageResource(R.drawable.ic_msg_chat);
			tvTitle.setText("消息");
			ivShadow.setVisibility(View.VISIBLE);
			int chatCount = RemindManager.countBadgeRemindNumByBadgeRemind(RemindManager.MenuBadgeRemind.SOCIAL_CHAT);
			refreshNumHint(chatCount, tvNumHint, ivNumHint);
			break;
		case MoMessageService.TYPE_FUS_STATUS_LIST://关注魅店风采
			ivPic.setImageResource(R.drawable.ic_msg_status);
			tvTitle.setText("关注的魅店风采");
			tvInfo.setText("暂无风采");
			//未读红点
			if(DateTimeUtils.compareTime(moMessage.updateTime, SettingService.getLongSetting(IHooSettingItem.FUS_STATUS_LAST_ITEM_UPDATE_TIME))){
				ivNewMessageCue.setVisibility(View.VISIBLE);
			}
			break;
		case MoMessageService.TYPE_FUS_PROMO_LIST://关注魅店的消息
			ivPic.setImageResource(R.drawable.ic_msg_promo);
			tvTitle.setText("关注的魅店活动");
			//未读红点
			if(DateTimeUtils.compareTime(moMessage.updateTime, SettingService.getLongSetting(IHooSettingItem.FUS_PROMO_LAST_ITEM_UPDATE_TIME))){
				ivNewMessageCue.setVisibility(View.VISIBLE);
			}
			break;
		case MoMessageService.TYPE_FAV_FORUM_LIST://关注论坛
			ivPic.setImageResource(R.drawable.ic_msg_forum);
			tvTitle.setText("关注的论坛");
			break;
		case MoMessageService.TYPE_HOT://热点单位
			ivPic.setImageResource(R.drawable.ic_msg_hot);
			tvTitle.setText("热门");
			break;
		case MoMessageService.TYPE_NEARBY://附近单位
            ivPic.setImageResource(R.drawable.ic_msg_nearby);
            tvTitle.setText("附近");
            QnLocation location = IHooLocationService.getLastPositionLocation();
            if(location !=null){
            	moMessage.relateText = "我在"+location.location;
            }
			break;
		case MoMessageService.TYPE_USER_NOTICE://通知
    		ivPic.setImageResource(R.drawable.ic_notice_m);
    		viewHolder.itemView.findViewById(R.id.tvWorth).setVisibility(View.GONE);
        	tvTitle.setText("通知");
        	refreshNumHint(RemindManager.countBadgeRemindNumByBadgeRemind(RemindManager.MenuBadgeRemind.MEMBER_USER_NOTICE), tvNumHint, ivNumHint);
			break;
		case MoMessageService.TYPE_UNIT_NOTICE://通知
    		ivPic.setImageResource(R.drawable.ic_notice_m);
    		viewHolder.itemView.findViewById(R.id.tvWorth).setVisibility(View.GONE);
        	tvTitle.setText("通知");
        	refreshNumHint(RemindManager.countBadgeRemindNumByBadgeRemind(RemindManager.MenuBadgeRemind.MEMBER_UNIT_NOTICE), tvNumHint, ivNumHint);
			break;
		default:
			break;
		}
        if(StringUtils.stringIsNotEmpty(moMessage.relateText)){
        	StringBuffer info = new StringBuffer(moMessage.relateText);
        	if(info.indexOf("：")>0){
        		info.replace(info.indexOf("："), info.indexOf("：")+1, ": ");
        	}
            tvInfo.setText(info);
        }
        if (moMessage.updateTime == null) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setText(DateTimeUtils.getTimeAgo(moMessage.updateTime, "MM-dd HH:mm"));
            tvTime.setVisibility(View.VISIBLE);
        }
    }

    private SpannableString initText(MqTopic topic) {
        StringBuffer sb = new StringBuffer();
        if(topic.moUser != null){
        	sb.append(topic.moUser.nickName);
        }else{
        	sb.append(MoUserService.getCurrentUser().nickName);
        }
        String string = sb.append(": "+topic.content).toString();
        SpannableString builder = new SpannableString(string);
        return refreshNickName(builder, (topic.moUser != null ? topic.moUser : MoUserService.getCurrentUser()), string);
    }

    private SpannableString refreshNickName(SpannableString builder, MoUser user, String string) {
        builder.setSpan(new AbsoluteSizeSpan((int) QnApplication.appContext.getResources().getDimension(R.dimen.text_size_eq_40px)), 0, string.indexOf(": ") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if ("M".equals(user.gender)) {
            builder.setSpan(new ForegroundColorSpan(QnApplication.appContext.getResources().getColor(R.color.user_sex_male)), 0, string.indexOf(": ") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new ForegroundColorSpan(QnApplication.appContext.getResources().getColor(R.color.user_sex_female)), 0, string.indexOf(": ") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
    
    /**
     * 刷新消息，进入消息刷新数字
     * @param count
     * @param tvNumHint
     * @param ivNumHint
     */
    private void refreshNumHint(int count, TextView tvNumHint,ImageView ivNumHint) {
		if(count>0){
			ivNumHint.setVisibility(View.VISIBLE);
			tvNumHint.setVisibility(View.VISIBLE);
			if(count>99){
				tvNumHint.setText("n");
			}else{
				tvNumHint.setText(String.valueOf(count));
			}
		}else{
			ivNumHint.setVisibility(View.GONE);
			tvNumHint.setVisibility(View.GONE);
		}
	}


	/**
	 * 初始用户聊天页面
	 * @param holder
	 * @param moChat
	 */
	private void initChatView(MessageViewHolder holder, MoChat moChat) {
		RoundImageView rivFace = (RoundImageView) holder.itemView.findViewById(R.id.rivFace);
        TextView tvNickName = (TextView) holder.itemView.findViewById(R.id.tvTitle);
        TextView tvNumHint = (TextView) holder.itemView.findViewById(R.id.tvNumHint);
        ImageView ivNumHint = (ImageView) holder.itemView.findViewById(R.id.ivNumHint);
        TextView tvInfo = (TextView) holder.itemView.findViewById(R.id.tvInfo);
        ImageView ivSharePic = (ImageView) holder.itemView.findViewById(R.id.ivSharePic);
        TextView tvTime = (TextView) holder.itemView.findViewById(R.id.tvTime);
        ImageView ivUnit = (ImageView) holder.itemView.findViewById(R.id.ivUnit);
        TextView tvWorth = (TextView) holder.itemView.findViewById(R.id.tvWorth);
        TextView tvUnitName = (TextView) holder.itemView.findViewById(R.id.tvUnitName);
        
        Integer unchatSn = null;
        MoUser friendUser = moChat.user == null ? moChat.targetUser : moChat.user;//对方的user
        if(friendUser != null){
        	rivFace.setVisibility(View.VISIBLE);
        	CommonUIUtils.refreshFaceS(friendUser, rivFace, context);
        	CommonUIUtils.refreshNickName(friendUser, tvNickName);
        }
        //显示身价
        tvWorth.setText( friendUser.worth != null ? "身价 "+StringUtils.initDouble(friendUser.worth)+"元": "身价 0元");
        //计算未读消息
        if(moChat.userId.equals(MoUserService.getCurrentUserId())){
        	unchatSn = moChat.userChatSn;
        }else{
        	unchatSn = moChat.targetChatSn;

        }
        int unread = moChat.lastChatSn - unchatSn;
        refreshNumHint(unread,tvNumHint,ivNumHint);
        //显示聊天内容
        boolean send = false;
        if(MoUserService.getCurrentUser() != null && moChat.lastChatContent.userId.equals(MoUserService.getCurrentUserId())){
        	send = true;
        }
        tvInfo.setVisibility(View.VISIBLE);
        if(moChat.lastChatContent.picInfo == null || moChat.lastChatContent.picInfo.equals("") ){
        	if(moChat.lastChatContent.relateType != null && moChat.lastChatContent.relateType.equals(MoChatService.RELATE_TYPE_REDIRECT)){
        		//可点击的关联内容
            	 SpannableStringBuilder builder ;
                if(StringUtils.stringHasCode(moChat.lastChatContent.text)){
                	builder = FaceManager.replaceTextToImage(moChat.lastChatContent.text, 4+17, false);
                }else{
                	builder = FaceManager.replaceTextToImage(moChat.lastChatContent.text, 4+17, true);
                }
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_item_can_click)), 0, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvInfo.setText(builder);
        	}else{
        		//正常聊天
            	if(StringUtils.stringHasCode(moChat.lastChatContent.text)){
            		tvInfo.setText(FaceManager.replaceTextToImage(moChat.lastChatContent.text, 16, false));
            	}else{
            		tvInfo.setText(FaceManager.replaceTextToImage(moChat.lastChatContent.text, 16, true));
            	}
            	tvInfo.setTextColor(Color.parseColor("#999999"));
            	if(send){
            		tvInfo.setTextColor(Color.parseColor("#000000"));
            	}
        	}
        }else{
        	tvInfo.setVisibility(View.GONE);
        	ivSharePic.setVisibility(View.VISIBLE);
        	ivSharePic.setImageResource(R.drawable.ic_pic);
        }
        //显示时间
        if(moChat.lastChatTime == null){
            tvTime.setVisibility(View.GONE);
        }else{
            tvTime.setText(DateTimeUtils.getTimeAgo(moChat.lastChatTime, "MM-dd HH:mm"));
            tvTime.setVisibility(View.VISIBLE);
        }
        //是否认证
        if(friendUser.mqClerk != null){
        	ivUnit.setVisibility(View.VISIBLE);
        	tvUnitName.setVisibility(View.VISIBLE);
        	tvUnitName.setText(friendUser.mqClerk.unitName);
        }
	}

	private void initData() {
		if(messageList == null || messageList.size() == 0){
			return;
		}
		int size = messageList.size();
		for(int i = 0;i<size;i++){
			MoMessage moMessage = messageList.get(i);
			 if (moMessage.type.byteValue() == 2
	                    || moMessage.type.byteValue() == 3
	                    || moMessage.type.byteValue() == 6
	                    || moMessage.type.byteValue() == 5
	                    || moMessage.type.byteValue() == 4
	                    || moMessage.type.byteValue() == 7
	                    || moMessage.type.byteValue() == 8
	                    ||moMessage.type.byteValue() == 1
	                    || moMessage.type.byteValue() == 10
	                    || moMessage.type.byteValue() == 9) {
	            } else {
	                messageList.remove(i);
	                i--;
	                size--;
	                continue;
	            }
		}		
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 总是显示可以加载更多
	 */
    public interface GetMoreListener{
    	void getMoreListener(View v);
    }

	@Override
	public void onClick(View v) {
		Long chatUserId = null;
		MoMessage moMessage = (MoMessage) v.getTag(R.id.tag_object);
		if(moMessage !=null){
			Intent intent;
			switch (moMessage.type) {
			case MoMessageService.TYPE_FAV_FORUM_LIST:
				intent = new Intent(context, UserFavForumListActivity.class);
				context.startActivity(intent);
				break;
			case MoMessageService.TYPE_FUS_PROMO_LIST:
				if(DateTimeUtils.compareTime(moMessage.updateTime, SettingService.getLongSetting(IHooSettingItem.FUS_PROMO_LAST_ITEM_UPDATE_TIME))){
					SettingService.setLongSetting(IHooSettingItem.FUS_PROMO_LAST_ITEM_UPDATE_TIME, DateTimeUtils.getTime(moMessage.updateTime));
				}
				intent = new Intent(context, UserFusPromoListActivity.class);
				context.startActivity(intent);
				break;
			case MoMessageService.TYPE_FUS_STATUS_LIST:
				if(DateTimeUtils.compareTime(moMessage.updateTime, SettingService.getLongSetting(IHooSettingItem.FUS_STATUS_LAST_ITEM_UPDATE_TIME))){
					SettingService.setLongSetting(IHooSettingItem.FUS_STATUS_LAST_ITEM_UPDATE_TIME, DateTimeUtils.getTime(moMessage.updateTime));
				}
				intent = new Intent(context, UserFusStatusListActivity.class);
				context.startActivity(intent);
				break;
			case MoMessageService.TYPE_CHAT_LIST:
				intent = new Intent(context, UserChatListActivity.class);
				context.startActivity(intent);
				break;
			case MoMessageService.TYPE_HOT:
				intent = new Intent(context, MoreHotUnitListActivity.class);
				context.startActivity(intent);
				break;
			case MoMessageService.TYPE_NEARBY:
				intent = new Intent(context, MoreGeoUnitListActivity.class);
				context.startActivity(intent);
				break;
			case MoMessageService.TYPE_TOPIC://话题
                MqTopic mqTopic = moMessage.mqTopic;
                if(mqTopic != null){
                	intent = new Intent(context, UnitTopicDetailActivity.class);
                	intent.putExtra("topicId", mqTopic.getId());
                	intent.putExtra("unitName", mqTopic.mqForum.unitName);
                	intent.putExtra("forumName", mqTopic.mqForum.name);
					intent.putExtra("unitId", mqTopic.mqForum.unitId);
					intent.putExtra("forumId", mqTopic.forumId);
					context.startActivity(intent);
                }	
				break;
			case MoMessageService.TYPE_CHAT:
				//聊天对象
				if(MoUserService.getCurrentUserId().longValue() == moMessage.moChat.userId.longValue()){
					chatUserId = moMessage.moChat.targetUserId;
				}else{
					chatUserId = moMessage.moChat.userId;
				}
				DialogUtils.chatTo(context, chatUserId);
				break;
			case MoMessageService.TYPE_USER_NOTICE:
				 DialogUtils.showUserNoticeList(context);
				break;
			case MoMessageService.TYPE_UNIT_NOTICE:
				 DialogUtils.showUserNoticeList(context);
				break;
			default:
				break;
			}


		}
	}
	
}
