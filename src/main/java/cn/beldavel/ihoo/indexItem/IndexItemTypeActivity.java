/*
 * Renders an activity row with a full-width picture, an optional title overlay, type icons, intro
 * text, and the author's face, name and discussion count. getView inflates the layout once, caches
 * the children in a StatusHolder kept as the view tag, and binds the MqActivity from item.object
 * on every call. A completed ripple tap marks the item read, greys the intro and calls
 * onClickItem. onClickItem records the read entry through the base class and passes the id and a
 * kind label to DialogUtils.showActivity.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RippleView;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.service.MqActivityService;

public class IndexItemTypeActivity extends BaseIndexItemType {
	
	/**
	 * Set on each getView call and read by onClickItem and initActivityContent, so getView must
	 * run before either of them.
	 */
	private Context context;

	@Override
	public View getView(final int position, View view, ViewGroup parent,
			final IndexItem item, final Context context,MqCustomUi mqCustomUi) {
		this.context = context;

		StatusHolder viewHolder = null;

		// A null view means there is nothing to reuse, so the layout is inflated and its children
		// are cached in a holder kept as the tag. Otherwise the holder in the tag is reused.
		if (view == null) {
			view = ViewUtils.buildView(R.layout.index_type_activity_item,
					parent);
			viewHolder = initLayout(view, context, mqCustomUi);
			view.setTag(viewHolder);
		} else {
			viewHolder = (StatusHolder) view.getTag();
		}

		final StatusHolder holder = viewHolder;
		// A reused view whose tag is null is returned as it is, without binding.
		if (holder == null) {
			return view;
		}

		
		final MqActivity mqActivity = (MqActivity) item.object;
		
		holder.rlActivityContent.setVisibility(View.VISIBLE);
		initActivityContent(holder, item);

		// The listener is replaced on every bind, so it captures the current item and activity
		// rather than those of an earlier row shown in this recycled view.
		holder.rvContent
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

					@Override
					public void onComplete(RippleView rippleView) {
						// Setting isRead keeps the grey text when this row is bound again, because
						// initActivityContent reads the flag.
						item.isRead = true;
						TextView tvText = (TextView) holder.rlActivityContent
								.findViewById(R.id.tvText);
						tvText.setTextColor(context.getResources().getColor(
								R.color.list_item_text_color_isread));
						onClickItem(mqActivity, String.valueOf(item.code));
					}
				});
		return view;
	}
	
	@Override
	public void onClickItem(BaseDomain mobj, String code) {
		super.onClickItem(mobj, code);
		MqActivity mqActivity = (MqActivity)mobj ;
		
		String typeStr = "活动" ;
		if(mqActivity.type == MqActivityService.TYPE_GUIDE){
			typeStr = "攻略" ;
		}else if(mqActivity.type == MqActivityService.TYPE_TRIAL){
			typeStr = "试用" ;  
		}else if(mqActivity.type == MqActivityService.TYPE_VOTE){
			typeStr = "评选" ;
		}
		DialogUtils.showActivity(context,typeStr,mqActivity.getId()) ;
	}

	/** 初始化view视图 */
	private StatusHolder initLayout(View view, Context context,MqCustomUi mqCustomUi) {
		StatusHolder holder = new StatusHolder();
		holder.rvContent = (RippleView) view.findViewById(R.id.rvContent);
		holder.ivPicArr = new ImageView[3];
		holder.ivGifArr = new ImageView[3];

		holder.ivMask = (ImageView) view.findViewById(R.id.ivMask);
		holder.tvLineBottom = (TextView) view.findViewById(R.id.tvLineBottom);

		holder.rlActivityContent = (RelativeLayout) view
				.findViewById(R.id.rlActivityContent);
		holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.rlTitle = (RelativeLayout) view.findViewById(R.id.rlTitle);

		// 用户节点初始化 和 动态content定义
		
		holder.tvName = (TextView) view.findViewById(R.id.tvName);
		holder.tvText = (TextView) view.findViewById(R.id.tvText);
		holder.ivFace = (RoundImageView) view.findViewById(R.id.ivFace);
		holder.ivTypeM = (ImageView) view.findViewById(R.id.ivTypeM);
		holder.tvCommentCount = (TextView) view
				.findViewById(R.id.tvCommentCount);
		// 活动内容定义
		holder.ivType = (ImageView) view.findViewById(R.id.ivType);

		return holder;
	}
	
	/** 活动内容 */
	private void initActivityContent(final StatusHolder holder,
			IndexItem item) {

		holder.ivPic.setVisibility(View.VISIBLE);

		MqActivity activity = ((MqActivity) item.object);
		// initImageViewWH sizes ivPic from the picture info and the window width. Its boolean
		// result decides how the title overlay height is set below.
		boolean initW = ImageUtils.initImageViewWH(activity.picInfo,
				CommonUIUtils.getWindowWidth(context), holder.ivPic);
		ImageManager.loadImage(
				PicInfoManager.getPicUrl(activity.picInfo,
						PicInfoManager.IMAGE_SIZE_BIG), holder.ivPic,
				((IHooActivity) context).getWindowManager(),null,null);
		// The title area is hidden first and shown only when the activity has a non-empty title,
		// so a recycled view does not keep an old title.
		holder.rlTitle.setVisibility(View.GONE);
		if (activity != null
				&& StringUtils.stringIsNotEmpty(activity.title)) {

			holder.rlTitle.setVisibility(View.VISIBLE);
			// When the helper sized the picture, the title area copies ivPic's height and ivPic
			// gets an 18dp top margin. Otherwise both take the height that
			// ImageUtils.getImageHeight derives for the window width.
			if (initW) {
				holder.rlTitle.getLayoutParams().height = holder.ivPic
						.getLayoutParams().height;
				((RelativeLayout.LayoutParams)holder.ivPic.getLayoutParams()).topMargin =ViewUtils.dip2px(18.0f);
				
			} else {
				int imageHeight = ImageUtils.getImageHeight(
						activity.picInfo,
						CommonUIUtils.getWindowWidth(context));
				holder.rlTitle.getLayoutParams().height = imageHeight;
				holder.ivPic.getLayoutParams().height = imageHeight;
			}
			holder.tvTitle.setText(activity.title);
		}

		holder.rlActivityContent.findViewById(R.id.ivType).setVisibility(
				View.VISIBLE);
		// Guide, activity and vote types get matching large and small icons. Any other type hides
		// ivType and clears ivTypeM.
		if (activity.type.equals(MqActivityService.TYPE_GUIDE)) {
			holder.ivType.setImageResource(R.drawable.ic_guide_s);
			holder.ivTypeM.setImageResource(R.drawable.ic_guide_ss);
		} else if (activity.type.equals(MqActivityService.TYPE_ACTIVITY)) {
			holder.ivType.setImageResource(R.drawable.ic_activity_s);
			holder.ivTypeM.setImageResource(R.drawable.ic_activity_ss);
		} else if (activity.type.equals(MqActivityService.TYPE_VOTE)) {
			holder.ivType.setImageResource(R.drawable.ic_vote_s);
			holder.ivTypeM.setImageResource(R.drawable.ic_vote_ss);
		} else {
			holder.rlActivityContent.findViewById(R.id.ivType)
					.setVisibility(View.GONE);
			holder.ivTypeM.setImageDrawable(null);
		}
		
		holder.tvText.setText(activity.intro);
		// The normal colour is set first and then replaced for read items, because a recycled view
		// may still carry the read colour.
		holder.tvText.setTextColor(context.getResources().getColor(
				R.color.list_item_text_color));
		if (item.isRead) {
			holder.tvText.setTextColor(context.getResources().getColor(
					R.color.list_item_text_color_isread));
		}

		// With an author, the face, the nickname and a tap-through to the user's home are shown.
		// The count label appears only for a positive comment count. The flag passed to
		// enterUserHome is true when the user has no clerk record.
		if(activity.moUser != null){
			final MoUser moUser = activity.moUser ;
			holder.ivFace.setVisibility(View.VISIBLE);
			CommonUIUtils.refreshFaceS(moUser, holder.ivFace,context);
			holder.tvName.setText(moUser.nickName);
			holder.tvCommentCount.setVisibility(View.GONE) ;
			if(activity.commentCount !=null && activity.commentCount > 0){
				holder.tvCommentCount.setVisibility(View.VISIBLE) ;
				holder.tvCommentCount.setText(activity.commentCount.toString()+"讨论");
			}
			holder.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.enterUserHome(context,moUser.getId(),moUser.mqClerk == null);
				}
			});
		} else {
			// Without an author, the face keeps its space but is hidden, and the name and its
			// listener are cleared so a recycled view shows nothing stale.
			holder.ivFace.setVisibility(View.INVISIBLE);
			holder.tvName.setText("");
			holder.tvName.setOnClickListener(null);
		}
		
		CommonUIUtils.setLayoutParams(holder.tvText, null,
				ViewUtils.dip2px(5.0f));
	}

	private static class StatusHolder {
		public RippleView rvContent;
		// ==========
		// 动态信息
		// ==========
		// 选中状态
		public ImageView ivMask;

		// 线条
		public TextView tvLineBottom;

		public RoundImageView ivFace;

		public ImageView ivTypeM;

		public TextView tvName;

		public TextView tvText;

		public ImageView[] ivPicArr;

		public ImageView[] ivGifArr;

		public TextView tvCommentCount;

		// 特殊信息节点 鼓掌活动 和 活动种 通用的 图片和 title
		public ImageView ivPic;

		public TextView tvTitle;

		public RelativeLayout rlTitle;

		// 活动节点
		public RelativeLayout rlActivityContent;

		public ImageView ivType;

	}

}
