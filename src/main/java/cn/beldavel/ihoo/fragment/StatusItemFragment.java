/*
 * Renders one status as a list row. onCreateView inflates the row layout into the shared view
 * field, and initStatus must be called after that to fill it. initStatus hides the activity,
 * status and order sections, then setOrderContent shows the order section again with the status
 * text, an optional picture, the author, and the counts and time. Tapping the row opens the detail
 * dialog for that status id.
 */
package cn.beldavel.ihoo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.flowlayout.TagFlowLayout;

public class StatusItemFragment extends IFragment {
	public TagFlowLayout tfLayout;
	public ImageView[] ivPicArr;
	public ImageView[] ivGifArr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.status_list_row, container, false);
		return view;
	}

	/**
	 * Needs the view from onCreateView. Each call sets a new click listener, so the row opens the
	 * detail of the status passed in last.
	 */
	public void initStatus(final MoStatus moStatus) {
		view.findViewById(R.id.rlActivityContent).setVisibility(View.GONE);
		view.findViewById(R.id.llStatusContent).setVisibility(View.GONE);
		view.findViewById(R.id.rlOrderContent).setVisibility(View.GONE);
		setOrderContent(moStatus);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showStatusDetail(mActivity, moStatus.getId(), false, false);
			}

		});
	}

	/**
	 * With a picture, imageWidth is a third of the screen less two margins. For example, a 1080 px
	 * screen with margins of 80 and 20 px gives (1080-80-20)/3 = 326 px wide and (int)(326*0.65) =
	 * 211 px high. The text then gets the width left after the image and a 26 dp margin.
	 */
	private void setOrderContent(MoStatus moStatus) {
		RelativeLayout rlOrderContent = (RelativeLayout) view
				.findViewById(R.id.rlOrderContent);
		LinearLayout rlBottom = (LinearLayout) rlOrderContent.findViewById(R.id.rlBottom);
		rlOrderContent.setVisibility(View.VISIBLE);
		int picWidth = CommonUIUtils.getWindowWidth(getActivity()) / 3;
		TextView tvText = (TextView) rlOrderContent.findViewById(R.id.tvText);
		ImageView ivPic = (ImageView) rlOrderContent.findViewById(R.id.ivPic);
		int screenWidth = CommonUIUtils.getWindowWidth(getActivity());
		// These params are changed in place, and addRule replaces the BELOW anchor. A reused row
		// therefore puts its bottom bar under the picture or under the text, whichever fits this
		// status.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlBottom.getLayoutParams();
		if (moStatus.picInfo != null) {
			int imageWidth = (screenWidth - ViewUtils.dip2px(26.66f) - ViewUtils.dip2px(6.66f)) / 3;
			ImageManager.loadImageM(moStatus.picInfo, ivPic, getActivity().getWindowManager(),imageWidth,(int)(imageWidth*0.65));
			tvText.getLayoutParams().width = screenWidth - imageWidth
					- ViewUtils.dip2px(26);
			ivPic.setVisibility(View.VISIBLE);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.ivPic);
			layoutParams.topMargin = ViewUtils.dip2px(3);
		} else {
			tvText.getLayoutParams().width = screenWidth
					- ViewUtils.dip2px(26);
			ivPic.setVisibility(View.GONE);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.tvText);
			layoutParams.topMargin = ViewUtils.dip2px(8);
		}
		
		tvText.setText(moStatus.text);
		// moUser and commentCount are dereferenced without checks, so both must be non-null.
		MoUser moUser = moStatus.moUser;
		CommonUIUtils.refreshFaceS(moUser,
				(ImageView) rlOrderContent.findViewById(R.id.ivFace),
				getActivity());
		((TextView) rlOrderContent.findViewById(R.id.tvName))
				.setText(moUser.nickName);
		((TextView) rlOrderContent.findViewById(R.id.tvCommentCount))
				.setText(moStatus.commentCount.toString() + "评论");
		((TextView) rlOrderContent.findViewById(R.id.tvPostTime))
				.setText(DateTimeUtils.initDate(moStatus.postTime));
		// A null or zero like count leaves tvLikeCount holding whatever text it already had.
		if (moStatus.likeCount != null && moStatus.likeCount != 0) {
			((TextView) rlOrderContent.findViewById(R.id.tvLikeCount))
					.setText(moStatus.likeCount.toString() + "赞");
		}

	}
}
