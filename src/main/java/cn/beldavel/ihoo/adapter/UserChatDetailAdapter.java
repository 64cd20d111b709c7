/*
 * Turns a list of chat messages into rows for a conversation list view, choosing a right-hand
 * layout for the current user's messages and a left-hand one for the other party's. getView
 * rebuilds each recycled row: it sets the avatar, then either text (with emoticon replacement or
 * wording chosen by the message's relate type) or a loaded picture, then the timestamp and a click
 * handler. Clicking a related message acts only when the current user is the message's target: it
 * opens a management screen, shows an approve dialog, or follows a link. Approvals go to the
 * member or clerk services, and on success the hosting UserChatDetailActivity reloads content,
 * sometimes after sending a reply through sendChat.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.detector.QnGestureDetector;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitMgtMainUnitListActivitry;
import cn.beldavel.ihoo.activity.UnitMgtSlaveUnitListActivitry;
import cn.beldavel.ihoo.activity.UserChatDetailActivity;
import cn.beldavel.ihoo.activity.UserMemberListActivity;
import cn.beldavel.ihoo.manager.FaceManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqMemberService;

import java.util.List;

public class UserChatDetailAdapter extends BaseAdapter
{
	/**
	 * Must equal the number of distinct values getItemViewType returns (0, 1 and 2), because the
	 * list view keeps one recycle pool per type.
	 */
	final int VIEW_TYPE_COUNT = 3;
	final int TYPE_SELF = 0;
	final int TYPE_FEMALE = 1;
	final int TYPE_MALE = 2;

	/**
	 * Used for system services and resources, and cast to IHooActivity or UserChatDetailActivity
	 * where those activities' methods are needed.
	 */
	private Context context;


	private List<MoChatContent> chatContentList;
	/**
	 * Set only through setTargetUser, not the constructor; it decides the male or female row type,
	 * the avatar click target and the sendChat recipient.
	 */
	private MoUser targetUser;
	private MoChat chat;
	public UserChatDetailAdapter(Context context, QnGestureDetector listener,
			List<MoChatContent> chatContentList, MoChat chat )
	{
		this.chatContentList = chatContentList;
		this.context = context;
		this.chat = chat;
	}

	@Override
	public int getCount()
	{
		return chatContentList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return chatContentList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPE_COUNT;
	}
	
	/**
	 * A row is TYPE_SELF when a current user exists and wrote the message. Otherwise every row
	 * gets the same type from targetUser's gender: "M" gives TYPE_MALE, and anything else,
	 * including a null user or gender, gives TYPE_FEMALE.
	 */
	@Override
	public int getItemViewType(int position)
	{
		MoChatContent content = chatContentList.get(position);
		boolean isSelf = MoUserService.getCurrentUser()!=null 
				&& content.userId.equals(MoUserService.getCurrentUserId());	
		if(isSelf)
		{
			return TYPE_SELF;
		}
		if(targetUser != null && targetUser.gender != null && targetUser.gender.equals("M") )
		{
			return TYPE_MALE;
		}
		return TYPE_FEMALE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MoChatContent chatContent = chatContentList.get(position);
		final int type = getItemViewType(position);
		
		ChatContentListHolder holder;
		// Views are inflated and their children looked up only for a new row; recycled rows reuse
		// the holder stored in the tag.
		if (convertView == null)
		{			
			if(type == 0)
			{
				convertView = ViewUtils.buildView(R.layout.user_chat_detail_row_right);
			}
			else
			{
				convertView = ViewUtils.buildView(R.layout.user_chat_detail_row_left);
			}
			holder = new ChatContentListHolder();

			holder.rivFace = (RoundImageView) convertView
					.findViewById(R.id.rivFace);
			holder.tvChatContentText = (TextView) convertView
					.findViewById(R.id.tvChatContentText);
			holder.ivChatContentImage = (ImageView) convertView
					.findViewById(R.id.ivChatContentImage);
			holder.tvChatContentTime = (TextView) convertView
					.findViewById(R.id.tvChatContentTime);
			holder.rlChatBubble = (RelativeLayout) convertView
					.findViewById(R.id.rlChatBubble);
			holder.rlChatImage = (RelativeLayout) convertView
					.findViewById(R.id.rlChatImage);

			holder.tvChatImageHint = (TextView) convertView
					.findViewById(R.id.tvChatImageHint);
			
			// The male bubble background is set only when the row is inflated. This holds across
			// recycling because a convertView always comes from the pool of its own view type.
			if(type == 2)
			{
				holder.rlChatBubble.setBackgroundResource(R.drawable.bg_message_male);
			}	
			

			convertView.setTag(holder);

		}
		else
		{
			holder = (ChatContentListHolder) convertView.getTag();
		}
		// A recycled view with no holder tag is returned as it is, unpopulated.
		if (holder == null)
		{
			return convertView;
		}
		
		boolean isSelf = MoUserService.getCurrentUserId().equals(
				chatContent.userId);			
		// Caps the text width at the screen width minus 90dp in pixels; for example, a 1080px
		// screen at density 3 gives 1080 - 270 = 810px.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
		holder.tvChatContentText.setMaxWidth(width - ViewUtils.dip2px(90));
		// Clears the text and colour left by the row's previous use; several branches below append
		// to the TextView, so without this the old message would stay in front.
		holder.tvChatContentText.setText(null);
		holder.tvChatContentText.setTextColor(Color.BLACK);
		
		// The current user's own avatar for self messages; otherwise chat.user, falling back to
		// chat.targetUser when that is null.
		MoUser user = isSelf ? MoUserService.getCurrentUser():chat.user!=null?chat.user:chat.targetUser;	
		CommonUIUtils.refreshFaceS(user, holder.rivFace, context);	
		holder.rivFace.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only left-side rows open a profile, and it is targetUser's profile, not the
				// row's own author.
				if (type!= 0)
				{
					DialogUtils.enterUserHome(context, targetUser.getId(), false);
				}				
			}
		});
		if(chatContent.type.equals(MoChatService.CHAT_CONTENT_TYPE_TEXT))
		{
			holder.rlChatImage.setVisibility(View.GONE);
			holder.rlChatBubble.setVisibility(View.VISIBLE);
			// Related messages other than redirects get fixed wording from string resources. The
			// plain-text branch below handles both unrelated messages and redirects.
			if(chatContent.relateType!=null 
					&& !chatContent.relateType.equals(MoChatService.RELATE_TYPE_REDIRECT))
			{
				if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_REQUEST_ADD_MEMBER))
				{
					if(!isSelf)
					{
						// relateInfo is HTML-escaped before it goes into the coloured font markup,
						// so its characters are shown literally and not parsed as tags.
						holder.tvChatContentText.setText(Html.fromHtml("<font color=\"#268C3A\">"+ViewUtils.getStringByResID(R.string.clerk_message_detail_apply_member_message, htmlText(chatContent.relateInfo))+"</font>"));
					}
					else
					{
						holder.tvChatContentText.setText(ViewUtils.getStringByResID(R.string.message_detail_apply_member_message, chatContent.relateInfo));
					}
					
				}
				else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_AGREE_ADD_MEMBER))
				{
					if(!isSelf)
					{
						holder.tvChatContentText.setText(Html.fromHtml("<font color=\"#268C3A\">"+ViewUtils.getStringByResID(R.string.message_detail_agree_member_message, htmlText(chatContent.relateInfo))+"</font>"));
					}
					else
					{
						holder.tvChatContentText.setText(ViewUtils.getStringByResID(R.string.clerk_message_detail_agree_member_message, chatContent.relateInfo));
					}
				}
				else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_REQUEST_ADD_CLERK))
				{

					// The unit name defaults to the chat's clerk record, or to an empty string
					// when that is null; for a message from the other party the current clerk's
					// unit name takes priority.
					String unitName = "";
					if(chat.mqClerk != null){
						unitName = chat.mqClerk.unitName;
					}
					if(!isSelf)
					{
						unitName = MoUserService.getCurrentClerk()!=null ? MoUserService.getCurrentClerk().unitName : unitName;
						
						holder.tvChatContentText.setText(Html.fromHtml("<font color=\"#268C3A\">"+ViewUtils.getStringByResID(R.string.message_request_add_clerk_message, htmlText(unitName))+"</font>"));
					}
					else
					{
						holder.tvChatContentText.setText(ViewUtils.getStringByResID(R.string.message_add_clerk, unitName));
					}
				}
				else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_AGREE_ADD_CLERK))
				{
					// relateInfo must hold at least two '|' separators, or substring throws. It
					// splits into the text before the first '|', the text between the first and
					// last '|', and the text after the last one; "a|b|c" gives "a", "b", "c".
					String text = chatContent.relateInfo;	
					if(!isSelf)
					{		
						text = ViewUtils.getStringByResID(R.string.message_add_clerk_message, text.substring(0, text.indexOf("|")), 
								text.substring(text.indexOf("|")+1, text.lastIndexOf("|")), 
								text.substring(text.lastIndexOf("|")+1));
						
						holder.tvChatContentText.setTextColor(Color.parseColor("#268C3A"));
						SpannableString styled = new SpannableString(text);
						// Highlights two spans in the formatted text, each starting three
						// characters after a literal label and ending at the next label or full
						// stop. The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. If a label is
						// missing, indexOf returns -1 and setSpan gets invalid bounds.
						styled.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")),
								text.indexOf("账号: ")+3, text.indexOf("，密码: "),33);  
						styled.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")),
								text.indexOf("密码: ")+3, text.indexOf("。"),33);  
			            holder.tvChatContentText.append(styled);
						
					}
					else
					{		
						text = ViewUtils.getStringByResID(R.string.message_agree_add_clerk_message, text.substring(0, text.indexOf("|")), 
								text.substring(text.indexOf("|")+1, text.lastIndexOf("|")), 
								text.substring(text.lastIndexOf("|")+1));

						SpannableString styled = new SpannableString(text);
						styled.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")),
								text.indexOf("账号: ")+3, text.indexOf("，密码: "),33);  
						styled.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")),
								text.indexOf("密码: ")+3, text.indexOf("。"),33);  
			            holder.tvChatContentText.append(styled);  
			            holder.tvChatContentText.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
				else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_REQUEST_JOIN_UNIT))
				{
					// relateInfo splits at the first '|', and the two parts are passed to the
					// format in reverse order: "x|y" gives the arguments "y", "x". Without a '|',
					// substring(0, -1) throws.
					String text = chatContent.relateInfo;	
					if(!isSelf){		
						text = ViewUtils.getStringByResID(R.string.request_join_request_text_m, 
								text.substring(text.indexOf("|")+1, text.length()),		
								text.substring(0, text.indexOf("|")));
						SpannableString styled = new SpannableString(text); 
			            holder.tvChatContentText.append(styled);
			            holder.tvChatContentText.setTextColor(context.getResources().getColor(R.color.message_item_can_click));
					}
					else
					{							
						text = ViewUtils.getStringByResID(R.string.request_join_request_text_s, 
								text.substring(text.indexOf("|")+1, text.length()),		
								text.substring(0, text.indexOf("|")));
			            holder.tvChatContentText.setText(text);
					}
				}
				else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_REJECT_JOIN_UNIT))
				{
					holder.tvChatContentText.setText(R.string.request_join_fail_text);
				}
				else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_AGREE_JOIN_UNIT))
				{
					String text = chatContent.relateInfo;	
					if(!isSelf){	
						text = ViewUtils.getStringByResID(R.string.request_join_success_text_s);
						SpannableString styled = new SpannableString(text); 
			            holder.tvChatContentText.append(styled);
			            holder.tvChatContentText.setTextColor(context.getResources().getColor(R.color.message_item_can_click));
					}
					else
					{			
						text = ViewUtils.getStringByResID(R.string.request_join_success_text_m);
			            holder.tvChatContentText.setText(text);
					}
				}
				else
				{
					holder.tvChatContentText.setText(chatContent.text);
				}
				
			}
			else
			{				
				// Emoticon codes in the text become images at size 21; whether the text contains
				// codes, as StringUtils reports, decides the last argument.
				SpannableStringBuilder builder = null;
				if(StringUtils.stringHasCode(chatContent.text))
				{
					builder = FaceManager.replaceTextToImage(chatContent.text, 21, false);	
				}
				else
				{
					builder =  FaceManager.replaceTextToImage(chatContent.text, 21, true);
				}
				// A redirect from the other party is coloured over its whole length in the
				// clickable colour. A join-unit link first gets a fixed call-to-action suffix
				// added to its text.
				if(chatContent.relateType!=null 
						&& chatContent.relateType.equals(MoChatService.RELATE_TYPE_REDIRECT) && !isSelf)
				{
					if(chatContent.relateInfo.startsWith("iquan://requestJoinUnit"))
					{						
						builder = FaceManager.replaceTextToImage(chatContent.text+"点击加盟。", 21, true);						
					}
					builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_item_can_click)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
				}
				holder.tvChatContentText.setText(builder);
			}
		}
		else if(chatContent.type.equals(MoChatService.CHAT_CONTENT_TYPE_IMG))
		{
			holder.rlChatBubble.setVisibility(View.GONE);
			holder.rlChatImage.setVisibility(View.VISIBLE);
			// Requires the context to be an IHooActivity for the window-manager cast; the picture
			// is loaded at the medium size from the message's picture info.
			ImageManager.loadImage(PicInfoManager.getPicUrl(
					chatContent.picInfo.toString(), PicInfoManager.IMAGE_SIZE_MEDIUM),
					holder.ivChatContentImage, null,
					((IHooActivity)context).getWindowManager(),
					null,
					null
				);
			holder.tvChatImageHint.setVisibility(View.GONE);
		}
		holder.tvChatContentTime.setText(DateTimeUtils.initDate(chatContent.chatTime));
		
		// A new listener is set on every bind, so it always captures this row's message and not a
		// recycled one.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// Each related action runs only when the current user is the message's
				// targetUserId, so the sender clicking their own request does nothing. Unrelated
				// picture messages open a viewer, and other messages just hide the keyboard.
				if(chatContent.relateType != null)
				{
					if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_REQUEST_ADD_MEMBER))
					{
						boolean bl = MoUserService.getCurrentUserId().equals(chatContent.targetUserId);
						if(bl)
						{
							showDialog(chatContent.getId());
							
						}
					}
					else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_AGREE_ADD_MEMBER))
					{
						boolean bl = MoUserService.getCurrentUserId().equals(chatContent.targetUserId);
						if(bl)
						{

							Intent intent = new Intent(context, UserMemberListActivity.class);					
							context.startActivity(intent);	
						}
					}
					else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_REQUEST_JOIN_UNIT))
					{
						boolean bl = MoUserService.getCurrentUserId().equals(chatContent.targetUserId);
						if(bl)
						{						
							Intent intent = new Intent(context, UnitMgtSlaveUnitListActivitry.class);					
							context.startActivity(intent);	
						}
					}
					else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_AGREE_JOIN_UNIT))
					{
						boolean bl = MoUserService.getCurrentUserId().equals(chatContent.targetUserId);
						if(bl)
						{						
							Intent intent = new Intent(context, UnitMgtMainUnitListActivitry.class);					
							context.startActivity(intent);	
						}
					}
					
					else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_REQUEST_ADD_CLERK))
					{
						boolean bl = MoUserService.getCurrentUserId().equals(chatContent.targetUserId);
						if(bl)
						{						
							showAddClerkDialog(chatContent.getId());
						}
					}
			
					else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_AGREE_ADD_CLERK))
					{
						boolean bl = MoUserService.getCurrentUserId().equals(chatContent.targetUserId);
						if(bl)
						{
							// Accepting a clerk invitation logs the current user out through the
							// hosting chat activity.
							if(context instanceof UserChatDetailActivity)
							{
								((UserChatDetailActivity)context).logout();
							}						
						}
					}
					else if(chatContent.relateType.equals(MoChatService.RELATE_TYPE_REDIRECT))
					{
						boolean bl = MoUserService.getCurrentUserId().equals(chatContent.targetUserId);
						if(bl)
						{
							UriManage.goTo(context, chatContent.relateInfo);	
						}
					}
				}
				else if(chatContent.type.equals(MoChatService.CHAT_CONTENT_TYPE_IMG))
				{			
					String url = chatContent.getPicUrl();
					IHooActivity.showImgViewerDialog(context, url);
				}
				else
				{	
					if(context instanceof UserChatDetailActivity)
					{
						((UserChatDetailActivity)context).hideKeyBoard();
					}				
				}
			}
		});
		return convertView;
	}
	/**
	 * Returns null for null input, so the format call receives null rather than crashing here.
	 */
	private static String htmlText(String s)
	{
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	/**
	 * Only the first button is given a listener, and it runs the approval; the second button gets
	 * null.
	 */
	private void showAddClerkDialog(final Long chatContentId)
	{
        ViewUtils.alert(context.getResources().getString(R.string.message_add_clerk_agree_title), context.getResources().getString(R.string.message_add_clerk_text),
                            new AlertDialog.OnClickListener(){
    				public void onClick(DialogInterface dialog, int which) 
    				{					
    					agreeAddClerkWithChat(chatContentId);
    				}
    			}, "批准", null, "拒绝", true);
	}
	/**
	 * No loading indicator is shown here, but completion still hides any indicator. An empty
	 * errCode means success and triggers a reload of the chat; any other code goes to the base
	 * handler's default handling.
	 */
	private void agreeAddClerkWithChat(Long chatContentId)
	{
		MqClerkService.agreeAddClerkWithChat(chatContentId, new QnServiceHandler<MoChatContent>()
		{
			@Override
			public void onComplete(QnServiceResult<MoChatContent> result)
			{
				if(BaseActivity.currentActivity!=null)
					BaseActivity.currentActivity.hideLoading();
				if(result.errCode.equals(""))
				{
					if(context instanceof UserChatDetailActivity)
					{
						((UserChatDetailActivity)context).getNewContent();
					}
				}
				
				else
				{
					super.onComplete(result);
				}
			}
		});
	}
		/**
		 * Offers two choices: index 0 approves the member request, and index 1 sends a fixed "come
		 * to the store" reply. The reply is sent only when hosted in UserChatDetailActivity,
		 * because sendChat casts the context to that type.
		 */
		private void showDialog(final Long chatContentId)
		{

			CharSequence[] chooseString = {context.getResources().getString(R.string.clerk_message_detail_choose_agree), 
					context.getResources().getString(R.string.clerk_message_detail_choose_handle_to_unit)};
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("选择")
					.setItems(chooseString, new AlertDialog.OnClickListener(){
						public void onClick(DialogInterface di, int which) {
							if(which == 0){
								agreeAddMemberWithChat(chatContentId);
							}
							else if(which == 1)
							{							
								if(context instanceof UserChatDetailActivity)
								{
									sendChat("请来店办理");
								}
							}
						}
					})
					.create();
			dialog.show();
			// Applied after show(); tapping outside the dialog then dismisses it without choosing
			// either option.
			dialog.setCanceledOnTouchOutside(true);
		}
		/**
		 * Shows a waiting indicator on the current activity before the request and hides it on
		 * completion. On success it sends a confirmation reply, which in turn reloads the chat; on
		 * failure the base handler deals with the error.
		 */
		private void agreeAddMemberWithChat(Long chatContentId)
		{
			if(BaseActivity.currentActivity!=null)
				BaseActivity.currentActivity.showLoading(R.string.system_waiting);
			MqMemberService.agreeAddMemberWithChat(chatContentId, new QnServiceHandler<MoChatContent>()
			{
				@Override
				public void onComplete(QnServiceResult<MoChatContent> result)
				{
					if(BaseActivity.currentActivity!=null)
						BaseActivity.currentActivity.hideLoading();
					if(result.errCode.equals(""))
					{
						if(context instanceof UserChatDetailActivity)
						{
							sendChat(context.getResources().getString(R.string.clerk_message_detail_agree_member_message2));
						}
					}
					
					else
					{
						super.onComplete(result);
					}
				}
			});
		}
		/**
		 * Sends plain text to targetUser, so setTargetUser must have been called first. On an
		 * empty errCode the context is cast to UserChatDetailActivity to load new content; errors
		 * go to the base handler.
		 */
		public void sendChat(String content)
		{

			MoChatService.sendText(targetUser.getId(), null, null,null,  content, null, new QnServiceHandler<MoChat>(){
				public void onComplete(QnServiceResult<MoChat> result) {
					
					 if(result.errCode.equals("")){
						((UserChatDetailActivity)context).getNewContent();
					}
					else
					{
			            super.onComplete(result);           
					}
				}
			});
		}
	public List<MoChatContent> getChatContentList()
	{
		return this.chatContentList;
	}

	/**
	 * Keeps the caller's list by reference; getCount and getView read it directly, so the list
	 * view must be told to refresh after it changes.
	 */
	public void setChatContentList(List<MoChatContent> chatContentList)
	{
		this.chatContentList = chatContentList;
	}

	public MoUser getTargetUser()
	{
		return targetUser;
	}

	public void setTargetUser(MoUser targetUser)
	{
		this.targetUser = targetUser;
	}

	/**
	 * Caches one row's child views after a single lookup, and is stored as the row's tag for
	 * reuse. The image hint is always hidden for picture messages.
	 */
	public class ChatContentListHolder
	{
		public RoundImageView rivFace;
		public TextView tvChatContentText;
		public ImageView ivChatContentImage;
		public RelativeLayout rlChatBubble;
		public RelativeLayout rlChatImage;
		public TextView tvChatContentTime;
		public TextView tvChatImageHint;
	}
}
