/*
 * Renders the comments on one status as chat-bubble list rows, where a null entry in the list
 * stands for the "no comments yet" placeholder row. getItemViewType sorts each entry into the
 * current user's own comment, a male author, any other author, or the placeholder, and getView
 * uses that type to choose the layout and to build a cached commentHolder. Each bind then runs
 * initReplyTitle, initText and initPic on the holder. Picture taps come back to this adapter's
 * onClick through view tags that getView sets. A tap on a row opens the action menu from
 * showMoreDialog, which works against the status given to the constructor.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import cn.beldavel.ihold.entity.MoComment;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusCommentAdapter extends BaseAdapter implements OnClickListener {
	private List<MoComment> list;
	private MoStatus status;
	private Context context;
	/**
	 * ListView uses each type as a recycle-bin index, so every value returned by getItemViewType
	 * must stay in 0..3, below this count.
	 */
	final int VIEW_TYPE_COUNT = 4;
	final int TYPE_SELF = 0;// 自己
	final int TYPE_FEMALE = 1;// 女
	final int TYPE_MALE = 2;// 男
	final int TYPE_NO_COMMENT = 3;// 没有内容

	public StatusCommentAdapter(Context context, List<MoComment> list, MoStatus status) {
		this.context = context;
		this.list = list;
		this.status = status;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		MoComment comment = this.list.get(position);
		if (comment == null) {
			return TYPE_NO_COMMENT;
		}
		// The own-comment check comes before the gender check, so the user's own comment always
		// gets the right-hand layout. The check calls equals on comment.userId, so a non-null
		// comment needs a userId whenever someone is logged in.
		boolean currentUser = MoUserService.getCurrentUser() != null && comment.userId.equals(MoUserService.getCurrentUserId());
		if (currentUser)
			return TYPE_SELF;
		// 说话的是男的
		if (comment.moUser != null && comment.moUser.gender != null
				&& comment.moUser.gender.equals("M")) {
			// Only the exact string "M" counts as male; a null author, a null gender or any other
			// value falls through to TYPE_FEMALE.
			return TYPE_MALE;
		}
		// 女的
		return TYPE_FEMALE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView hands back only a convertView of the same type, so a recycled view already has
		// the right layout and holder.
		final int itemViewtype = getItemViewType(position);
		commentHolder holder = null;
		if (convertView == null) {
			// The placeholder row gets no holder tag. When it is reused, getTag yields null and
			// the list entry is null, so the binding below is skipped.
			if (itemViewtype == TYPE_NO_COMMENT) {
				convertView = ViewUtils.buildView(R.layout.unit_status_detail_no_comment, this.context, parent);
				TextView tvNoDataHint = (TextView) convertView.findViewById(R.id.tvNoDataHint);
				tvNoDataHint.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the hint opens the discussion reply popup for this status with
						// no target comment, since the last argument is null.
						DialogUtils.showRelyPopupWindow(context, "讨论", status.getId(), 1, null, null, false, null);
					}
				});
				return convertView;
			}else{
				if (itemViewtype == TYPE_SELF) {
					convertView = ViewUtils.buildView(R.layout.unit_status_detail_comment_right, this.context, parent);
				}else{
					convertView = ViewUtils.buildView(R.layout.unit_status_detail_comment_left, this.context, parent);
				}
			}
			holder = new commentHolder();
			holder.rivFace = (RoundImageView) convertView.findViewById(R.id.rivFace);
			holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
			holder.rlReply = (RelativeLayout) convertView.findViewById(R.id.rlReply);
			holder.tvReplyNumber = (TextView) convertView.findViewById(R.id.tvReplyNumber);
			holder.tvReplyName = (TextView) convertView.findViewById(R.id.tvReplyName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.ivOwner = (ImageView) convertView.findViewById(R.id.ivOwner);
			holder.rlText = (RelativeLayout) convertView.findViewById(R.id.rlText);
			// Saves the layout's default text colours so initText can restore them on a recycled
			// row that an earlier removed comment turned gray.
			holder.textColors = holder.tvText.getTextColors();

			holder.llPic = (LinearLayout) convertView.findViewById(R.id.llPic);
			// Keeps the grid width from the layout XML so a multi-picture bind can restore it
			// after a single-picture bind shrank it to 125dp.
			holder.picWidth = holder.llPic.getLayoutParams().width;
			// Each child of llPic is a row of two cells, flattened to the index i*2+j; for
			// example, row 2, column 1 becomes 5. The holder's arrays have ten slots, so the grid
			// may hold at most ten cells.
			for (int i = 0; i < holder.llPic.getChildCount(); i++) {
				LinearLayout linearLayout = (LinearLayout) holder.llPic.getChildAt(i);
				for (int j = 0; j < linearLayout.getChildCount(); j++) {
					holder.slPicArr[i * 2 + j] = (SquareLayout) linearLayout.getChildAt(j);
					
					//添加控件与数据
					holder.ivPicArr[i * 2 + j] = (ImageView)holder.slPicArr[i*2+j].getChildAt(0);
					holder.ivGifArr[i * 2 + j] = (ImageView)holder.slPicArr[i*2+j].getChildAt(1);
					
					holder.ivPicArr[i * 2 + j].setOnClickListener(this);
					// The flat index is stored here once, and onClick passes it to the viewer as
					// the picture to start from.
					holder.ivPicArr[i * 2 + j].setTag(R.id.tag_sn, i * 2 + j);
					
				}
			}

			// The bubble background is set once at creation, because a recycled view keeps its
			// type.
			if (itemViewtype == TYPE_MALE) {
				holder.rlContent.setBackgroundResource(R.drawable.bg_message_male);
			}
			convertView.setTag(holder);
		} else {
			holder = (commentHolder) convertView.getTag();
		}
		final MoComment comment = this.list.get(position);
		if (comment != null && holder != null) {
			// The comment tag is refreshed on every bind so that onClick sees the comment shown
			// now, not the one from the row this view last showed.
			for(ImageView iv:holder.ivPicArr){
				iv.setTag(R.id.tag_object, comment);
			}
			//刷新头像
			boolean selfUser = MoUserService.getCurrentUser() != null && comment.userId.equals(MoUserService.getCurrentUserId());
			MoUser user = null;
			// Shows the comment's author, or the current user object when the comment is the
			// current user's own.
			if(!selfUser){
				user = comment.moUser;
			}else{
				user = MoUserService.getCurrentUser();
			}
			// INVISIBLE rather than GONE keeps the avatar's space, so the bubble does not shift
			// when the author is missing.
			if (user != null) {
				holder.rivFace.setVisibility(View.VISIBLE);
				CommonUIUtils.refreshFaceS(user, holder.rivFace, this.context);
			} else {
				holder.rivFace.setVisibility(View.INVISIBLE);
			}
			if(selfUser==false){
				holder.tvName.setText(user != null ? user.nickName : "");
			}else{
				holder.tvName.setText("我");
			}
			
			// With no user the name takes the female colour. initPic may overwrite this colour
			// later.
			if (user != null && "M".equals(user.gender)) {
				holder.tvName.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_sex_male));
			}else{
				holder.tvName.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_sex_female));
			}

			initReplyTitle(comment, holder);
			initText(comment, holder);
			initPic(comment, holder);
			//初始化最大文字显示长度
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// For example, on a 1080-pixel-wide screen where 120dp is 360 pixels, the text may be
			// at most 720 pixels wide.
			int width = wm.getDefaultDisplay().getWidth();
			holder.tvText.setMaxWidth(width - ViewUtils.dip2px(120));
			// 最后的时间
			holder.tvTime.setText(DateTimeUtils.initDate(comment.createTime));
			
			// A final copy lets the listeners capture it. They run only while the views are
			// clickable, which is set below.
			final MoUser user2 = user;
			holder.tvName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtils.enterUserHome(context, user2.getId(), false);
				}
			});
			holder.rivFace.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtils.enterUserHome(context, user2.getId(), false);
				}
			});
			
			// This must come after the setOnClickListener calls, because setting a listener makes
			// a view clickable again.
			holder.tvName.setClickable(user2 != null);
			holder.rivFace.setClickable(user2 != null);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showMoreDialog(comment);
				}
			});
		}
		return convertView;
	}

	/**
	 * 显示回复相关信息，如楼层
	 * 
	 * @param comment
	 * @param holder
	 */
	private void initReplyTitle(MoComment comment, commentHolder holder) {
		holder.rlReply.setVisibility(View.GONE);
		// For example, sn 12 shows as " #12 :". The reply header is always hidden.
		holder.tvNumber.setText(" #" + comment.sn + " :");
		holder.tvNumber.setTextColor(Color.parseColor("#777777"));
	}

	private void initText(MoComment comment, commentHolder holder) {
		holder.tvText.setVisibility(View.VISIBLE);
		// Restores the saved default colours first, so a gray set for an earlier removed comment
		// does not carry over.
		holder.tvText.setTextColor(holder.textColors);
		// A status of 9 replaces the text with the removed-reply string in gray. initPic uses the
		// same test to hide the pictures.
		if (comment.status.equals((byte) 9)) {
			holder.tvText.setText(R.string.unit_topic_reply_removed);
			holder.tvText.setTextColor(context.getResources().getColor(R.color.gray));
		} else if (StringUtils.stringIsNotEmpty(comment.text)) {
			if (comment.replyComment != null && comment.replyComment.moUser != null) {
				String textStr = "";
				MoComment reply = comment.replyComment;
				// The nickname of the replied-to author is put in front, for example "@Ann hi".
				// The span runs from index 1 to the first space (1..4 here), which colours only
				// the nickname. A nickname that contains a space is coloured only up to that
				// space.
				textStr = "@" + reply.moUser.nickName + " " + comment.text;
				SpannableStringBuilder builder = new SpannableStringBuilder(textStr);
				int color = R.color.user_sex_female;
				if (reply.moUser != null && reply.moUser.gender != null
						&& reply.moUser.gender.equals("M")) {
					color = R.color.user_sex_male;
				}
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						context.getResources().getColor(color));
				// 给@后的昵称着色
				int start = 1;
				int end = textStr.indexOf(" ");
				builder.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tvText.setText(builder);
			} else {
				holder.tvText.setText(comment.text);
			}
		} else {
			// 没有文字
			holder.tvText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					ViewUtils.dip2px(146.66f), ViewUtils.dip2px(146.66f));
			rlp.addRule(RelativeLayout.BELOW, R.id.tvName);
			rlp.addRule(RelativeLayout.ALIGN_LEFT, R.id.tvName);
			rlp.topMargin = ViewUtils.dip2px(10);
		}
	}

	private void initPic(MoComment comment, commentHolder holder) {
		// 如果有图片多图显示
		if (!comment.status.equals((byte) 9)
				&& StringUtils.stringIsNotEmpty(comment.picInfo)) {
			//1.初始化布局
			holder.llPic.setVisibility(View.VISIBLE);
			//让所有图片都不显示
			for(SquareLayout pic:holder.slPicArr){
				// Every cell is hidden first, so pictures from the row this view showed before do
				// not stay visible.
				pic.setVisibility(View.GONE);
			}
			// The multi-picture picInfo is parsed as a JSON array. Each element's JSON text goes
			// to PicInfoManager for its medium-size URL.
			if (ImageManager.hasMultiPic(comment.picInfo)) {
				// 多图
				holder.llPic.getLayoutParams().width = holder.picWidth;
				try {
					JSONArray jsonArray = new JSONArray(comment.picInfo);
					for (int i = 0; i < jsonArray.length() && i<18; i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String str = object.toString();
						String picurl = PicInfoManager.getPicUrl(str, PicInfoManager.IMAGE_SIZE_MEDIUM);
						ImageManager.loadImage(picurl, holder.ivPicArr[i],
								((IHooActivity)context).getWindowManager(), null, null);
						holder.slPicArr[i].setVisibility(View.VISIBLE);
						// For an even index, the partner cell in the same row becomes INVISIBLE so
						// a lone last picture keeps half width. An odd index later makes that cell
						// VISIBLE again. With three pictures, cells 0–2 show, 3 is an empty slot
						// and the rest stay GONE.
						if(i%2==0){
							holder.slPicArr[i+1].setVisibility(View.INVISIBLE);
						}
						ImageUtils.initGIF(object.getString("url"), holder.ivGifArr[i]);
					}
					
				} catch (Exception e) {
					Log.e(e);
				}

			} else {
				// 单图

				ImageManager.loadImageM(comment.picInfo, holder.ivPicArr[0],
						((IHooActivity)context).getWindowManager(), null, null);
				holder.slPicArr[0].setVisibility(View.VISIBLE); //第一个图片显示
				holder.slPicArr[1].setVisibility(View.GONE); //第二个图片不显示
				holder.llPic.getLayoutParams().width = ViewUtils.dip2px(125); //把线性布局控件宽度设为125dp
				ImageUtils.initGIF(comment.picInfo, holder.ivGifArr[0]);
			}
			// This reapplies the male name colour from the comment's own author, which can differ
			// from the current-user object that getView used for the user's own comments.
			if (comment.moUser != null && "M".equals(comment.moUser.gender)) {
				holder.tvName.setTextColor(QnApplication.appContext.getResources()
						.getColor(R.color.user_sex_male));
			}

			// The bottom padding is 0.33dp when pictures follow the text and 9.33dp when they do
			// not.
			holder.rlText.setPadding(0, ViewUtils.dip2px(7.33f), ViewUtils.dip2px(10),
					ViewUtils.dip2px(0.33f));
		} else {
			holder.llPic.setVisibility(View.GONE);

			holder.rlText.setPadding(0, ViewUtils.dip2px(7.33f), ViewUtils.dip2px(10),
					ViewUtils.dip2px(9.33f));
		}
	}

	/**
	 * Caches the views of one inflated comment row so binding skips findViewById. The three arrays
	 * run in parallel by the flat cell index.
	 */
	private class commentHolder {
		// 头像
		public RoundImageView rivFace;
		// 内容
		public TextView tvText;
		// 楼层号
		public TextView tvNumber;
		// 昵称
		public TextView tvName;
		// 说话内容
		public RelativeLayout rlContent;
		// 回复和id
		public RelativeLayout rlReply;
		// id
		public TextView tvReplyNumber;
		// 回复的昵称
		public TextView tvReplyName;
		// 时间
		public TextView tvTime;
		// 小人
		public ImageView ivOwner;

		public RelativeLayout rlText;

		public ColorStateList textColors;

		public int picWidth;
		
		private LinearLayout llPic;
		
		private ImageView[] ivPicArr= new ImageView[10];
		
		private SquareLayout[] slPicArr= new SquareLayout[10];
		
		private ImageView[] ivGifArr= new ImageView[10];

	}

	/**
	 * 图片点击查看大图
	 */
	@Override
	public void onClick(View v) {
		// Only picture views carry tag_sn; the unboxing cast needs it to be set.
		MoComment comment = (MoComment)v.getTag(R.id.tag_object);	
		int position = (Integer)v.getTag(R.id.tag_sn);
		if(comment!=null){
			IHooActivity.showImgViewerDialog(context, comment.picInfo, position);
		}
	}
	/**
	 * 评论中多出来的功能
	 * @param moComment
	 */
	private void showMoreDialog(final MoComment moComment) {
		// The click listener matches the tapped entry by its label text, so these strings must
		// match the ones tested below. "取消" has no branch of its own.
		ArrayList<String> list = new ArrayList<>();
		list.add("回复ta");
		list.add("私信");
		list.add("复制文字");
		list.add("举报");
		list.add("取消");
		
		DialogUtils.showDialogPopupWindow(context, null, null, list, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((String)v.getTag(R.id.tag_object)).equals("回复ta")){
					// The reply is refused when the author is unknown or is the current user. The
					// ids are compared as long values, not as Long objects.
					if (moComment.moUser == null || (MoUserService.getCurrentUser() != null && moComment.moUser.getId().longValue() == MoUserService.getCurrentUser().getId().longValue())) {
						ViewUtils.showToast("不能@自己");
						return;
					}
					// The comment's id is passed as the reply target, unlike the placeholder's
					// reply popup.
					DialogUtils.showRelyPopupWindow(context, "回复ta", status.getId(), 1, "回复ta...", null, false, moComment.getId());
				}else if(((String)v.getTag(R.id.tag_object)).equals("举报")){
					// A report is sent as feedback text that carries the comment's id.
					DialogUtils.addFeedBack("reportIllegal: TopicReplyId: " + moComment.getId());
				}else if(((String)v.getTag(R.id.tag_object)).equals("复制文字")){
					DialogUtils.copyContent(moComment.text,context);
				}else if(((String)v.getTag(R.id.tag_object)).equals("私信")){
					DialogUtils.chatTo(context, moComment.userId);
				}
			}
		});

	}
}
