/*
 * Shows one shop topic: the author's face, name, text, time and picture, followed by its numbered
 * replies. It lets the user post a new reply. onCreate takes the MqTopic from the "data" extra and
 * closes the screen if it is missing, then refreshView fills the header and body and adds one row
 * per reply through addView. The header's right button starts UnitTopicReplyActivity for a result;
 * onActivityResult passes the returned text and picture URL to addTopicReply. On success, that
 * method inserts the new reply at the front of topic.mqTopicReplyList and at the top of
 * llChatContent, and flags the cached topic lists as changed.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.entity.MqTopicReply;
import cn.beldavel.ihquan.service.MqTopicService;

import java.util.ArrayList;

/**
 * 功能说明	: 店铺动态主题详情
 */
public class UnitAlbumTopicDetailActivity extends IHooActivity implements android.view.View.OnClickListener{
	private ImageView ivFace;
	private TextView tvName;
	private TextView tvText;
	private TextView tvTime;
	private ImageView ivPic;
	private LinearLayout llChatContent;
	/**
	 * Topic taken from the launching Intent. Its reply list is also updated here as replies are
	 * added.
	 */
	private MqTopic topic;
	private TextView tvCount;
	private LinearLayout llPic;
	private Button btnComplaints;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_album_topic_detail);
		initView();
		topic = (MqTopic)this.getIntent().getExtras().getSerializable("data");
		// Without a topic there is nothing to render, so the activity finishes and returns before
		// refreshView can dereference it.
		if (topic == null) {
			finish();
			return;
		}
		refreshView();
	}
	
	private void initView() {
		btnComplaints = (Button) findViewById(R.id.btnComplaints);
		ivFace = (ImageView) findViewById(R.id.ivFace);
		tvName = (TextView) findViewById(R.id.tvName);
		tvText = (TextView) findViewById(R.id.tvText);
		tvTime = (TextView) findViewById(R.id.tvTime);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		tvCount = (TextView) findViewById(R.id.tvCount);
		llPic = (LinearLayout) findViewById(R.id.llPic);
		llChatContent = (LinearLayout) findViewById(R.id.llChatContent);
		
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLDBB);
		
		headerBar.btnHeaderRight1.setOnClickListener(this);
		btnComplaints.setOnClickListener(this);
	}
	
	private void refreshView() {
		// Main and sub titles come straight from the "name" and "title" extras.
		headerBar.setMainTitleText(getIntent().getStringExtra("name"));
		headerBar.setSubTitleText(getIntent().getStringExtra("title"));
		headerBar.btnHeaderRight1.setText(R.string.btn_reply);
		
		MoUser user = topic.moUser;
		// The current user's own record replaces the attached author when the topic has no user or
		// the author is the current user.
		if (user == null || user.getId().equals(MoUserService.getCurrentUserId())) {
			user = MoUserService.getCurrentUser();
		}
		
		// 头像
		if (StringUtils.stringIsNotEmpty(user.face)) {
			// Without a face URL, a gender icon is shown instead: "M" gets the male icon and any
			// other value, null included, gets the female one.
			ImageManager.loadImageS(user.face, ivFace, getWindowManager(), null, null);
		} else {
			if ("M".equals(user.gender)) {
				ivFace.setImageResource(R.drawable.ic_face_male);
			} else {
				ivFace.setImageResource(R.drawable.ic_face_female);
			}
		}
		
		CommonUIUtils.refreshNickName(user, tvName);
		// With text, the picture row keeps default gravity and 3.66dp top padding. Without text,
		// the text view is hidden and the picture is centred with 10dp padding.
		if(StringUtils.stringIsNotEmpty(topic.content)) {
			tvText.setText(topic.content);
			llPic.setGravity(Gravity.NO_GRAVITY);
			tvText.setVisibility(View.VISIBLE);
			llPic.setPadding(0, ViewUtils.dip2px(3.66F), 0, 0);
		} else {
			llPic.setGravity(Gravity.CENTER_HORIZONTAL);
			tvText.setVisibility(View.GONE);
			llPic.setPadding(0, ViewUtils.dip2px(10), 0, 0);
		}
		tvTime.setText(DateTimeUtils.formatDateByPattern(topic.createTime, "MM-dd HH:mm"));
		if (StringUtils.stringIsNotEmpty(topic.picInfo)) {
			llPic.setVisibility(View.VISIBLE);
			ImageManager.loadImageM(topic.picInfo, ivPic, getWindowManager(), null, null);
		} else {
			llPic.setVisibility(View.GONE);
		}
	    
		// Starts from a zero count and a hidden reply area, and reveals both only when replies
		// exist.
		tvCount.setText("0");
		llChatContent.setVisibility(View.GONE);
		if (topic.mqTopicReplyList != null && topic.mqTopicReplyList.size() > 0) {
			tvCount.setText(String.valueOf(topic.mqTopicReplyList.size()));
			llChatContent.setVisibility(View.VISIBLE);
		} else {
			// An empty list is put in place so later code can add to it without a null check.
			topic.mqTopicReplyList = new ArrayList<MqTopicReply>();
		}
		
		if (topic.mqTopicReplyList != null && topic.mqTopicReplyList.size() > 0) {
			for (int i = 0; i < topic.mqTopicReplyList.size(); i++) {
				// Replies are numbered downward: with 3 replies they show as 3#, 2#, 1#. Only the
				// last row is flagged last, so it alone gets no bottom padding. first is false, so
				// rows are appended in list order.
				addView(topic.mqTopicReplyList.get(i), topic.mqTopicReplyList.size() - i, false, i == topic.mqTopicReplyList.size() - 1);
			}
		}
	}
	
	/**
	 * Builds one reply row and puts it in llChatContent. number is the label shown before "#".
	 * first selects insertion at the top, used for a newly posted reply. last suppresses the 23dp
	 * bottom gap.
	 */
	private void addView(MqTopicReply chatMsg, int number, boolean first, boolean last) {
		View view = ViewUtils.buildView(R.layout.unit_album_topic_detail_item, this);
		TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		ImageView replyPic = (ImageView)view.findViewById(R.id.ivReplyPic);
		TextView replyText = (TextView)view.findViewById(R.id.tvText);
		
		tvNumber.setText(String.valueOf(number) + "# ");
		tvNumber.setTextColor(Color.parseColor("#999999"));
		
		MoUser user = chatMsg.moUser;
		// Uses the same author fallback as the topic header, so a reply with no user is shown as
		// the current user's.
		if (user == null || user.getId().equals(MoUserService.getCurrentUserId())) {
			user = MoUserService.getCurrentUser();
		}
		
		tvName.setText(user.nickName);
		if ("M".equals(user.gender)){
			tvName.setTextColor(getResources().getColor(R.color.user_sex_male));
		} else {
			tvName.setTextColor(getResources().getColor(R.color.user_sex_female));
		}
		
		replyPic.setVisibility(View.GONE);
		initReplyText(chatMsg, replyText, llChatContent, user);
		
		if (first) {
			// A new first row goes at index 0 with a bottom gap to separate it from the older rows
			// below. Into an empty container it is simply added, with no gap.
			if (llChatContent.getChildCount() == 0) {
				llChatContent.addView(view);
			} else { 
				llChatContent.addView(view, 0);
				view.setPadding(0, 0, 0, ViewUtils.dip2px(23F));
			}
		} else {
			llChatContent.addView(view);
			if (!last) {
				view.setPadding(0, 0, 0, ViewUtils.dip2px(23F));
			}
		}
	}
	
	private void initReplyText(MqTopicReply chatMsg, TextView replyText, LinearLayout container, final MoUser user) {
		
		// A newline is added only if the view already holds text, so a new line is never preceded
		// by a blank line.
		if (replyText.getText() != null && !replyText.getText().toString().equals("")) {
			replyText.append("\n");
		}
		
		StringBuffer sb = new StringBuffer();
		if(chatMsg.moUser != null){
			sb.append(chatMsg.moUser.nickName);
		}
		else{
			sb.append(MoUserService.getCurrentUser().nickName);
		}
		// The line reads "nickname: content". The nickname is the reply's user or, if absent, the
		// current user.
		String text = sb.append(": " + chatMsg.content).toString();
		
		replyText.append(refreshNickName(new SpannableString(text),
				chatMsg.moUser != null ? chatMsg.moUser : MoUserService.getCurrentUser(), text));			
		
		// Tapping the reply opens a chat with its author. A toast is shown instead when the author
		// has no id or is the current user.
		replyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user == null || user.getId() == null || user.getId().equals(MoUserService.getCurrentUserId())){
					ViewUtils.showToast(R.string.social_chat_to_self);
				} else {
					DialogUtils.chatTo(UnitAlbumTopicDetailActivity.this, user.getId(), false, false);
				}
			}
		});
	}
	
	/**
	 * Colors the span from the start of text up to its first ": ", which is the nickname part,
	 * blue-side or female color by gender. It then returns the same SpannableString it was given.
	 */
	private SpannableString refreshNickName(SpannableString sb, MoUser user, String text) {
		if("M".equals(user.gender)){
			sb.setSpan(new ForegroundColorSpan(QnApplication.appContext.getResources()
		    		                                  .getColor(R.color.user_sex_male)), 0, text.indexOf(": "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			sb.setSpan(new ForegroundColorSpan(QnApplication.appContext.getResources()
				                                  .getColor(R.color.user_sex_female)), 0, text.indexOf(": "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
	
	@SuppressWarnings("unused")
	private void addTextView(LinearLayout parent, SpannableString chat, MoUser user, String text) {
		TextView textView = new TextView(this);		
		textView.append(refreshNickName(chat, user, text));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_eq_20px));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, ViewUtils.dip2px(2), 0, ViewUtils.dip2px(3F));
		textView.setLayoutParams(params);
		parent.addView(textView);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only a successful return from the reply screen posts anything. Its "value" extra is the
		// reply text and "url" is the picture.
		case REQUEST_CODE_TOPIC_REPLY:
			if (resultCode == Activity.RESULT_OK) {
				String replyText = data.getStringExtra("value");
				String replyPic = data.getStringExtra("url");
				addTopicReply(replyText, replyPic);
			}
			break;
		}
	}
	
	private void addTopicReply(String replyText, String replyPic) {
		showLoading(R.string.system_loading);
		
		// The second argument is passed as null. Text and picture go as given, either of them
		// possibly null.
		MqTopicService.addTopicReply(topic.getId(), null, replyText, replyPic, new QnServiceHandler<MqTopicReply>() {

			@Override
			public void onComplete(QnServiceResult<MqTopicReply> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					
					// Recreates the list if it was cleared elsewhere, so the insert below cannot
					// fail.
					if(topic.mqTopicReplyList == null){
						topic.mqTopicReplyList = new ArrayList<MqTopicReply>();
					}
					llChatContent.setVisibility(View.VISIBLE);
					// The new reply goes to index 0 of the list, matching its top position on
					// screen. Its number is the new size: with 2 older replies it is labeled 3#.
					topic.mqTopicReplyList.add(0, result.entity);
					addView(result.entity, topic.mqTopicReplyList.size(), true, false);
					tvCount.setText(String.valueOf(topic.mqTopicReplyList.size()));
					// Both cached topic lists are marked changed because they now hold stale reply
					// data.
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_TOPIC_LIST);
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_TOPIC_LIST);
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v == headerBar.btnHeaderRight1) {
			// The header's right button, labeled as reply, opens the reply editor. Its result
			// comes back under REQUEST_CODE_TOPIC_REPLY.
			startActivityForResult(new Intent(UnitAlbumTopicDetailActivity.this, UnitTopicReplyActivity.class), REQUEST_CODE_TOPIC_REPLY);
		} else if (v == btnComplaints) {
			ViewUtils.showToast("功能开发中...");
		}
	}
}
