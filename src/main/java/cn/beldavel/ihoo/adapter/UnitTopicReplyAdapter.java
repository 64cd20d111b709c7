/*
 * Binds the replies of one topic to list rows on the topic detail screen. The current user's
 * replies use a right-aligned layout, and everyone else's use a left-aligned one tinted by gender.
 * getView builds or reuses a holder, then calls initReplyTitle, initText and initPic in turn to
 * fill in the reply number and quoted reply, the text or removed placeholder, and a two-column
 * grid of pictures. Picture taps go to the adapter's own onClick, which opens an image viewer. Row
 * taps go to listener, which offers share, reply, copy, report and, for qualifying clerks, delete.
 * The constructor requires the Context to be a UnitTopicDetailActivity, because dialogs, loading
 * and replying all go through it.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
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
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.SquareLayout;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitTopicDetailActivity;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihoo.view.TextViewFixTouchConsume;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.entity.MqTopicReply;
import cn.beldavel.ihquan.service.MqTopicService;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class UnitTopicReplyAdapter extends BaseAdapter implements OnClickListener {

	private UnitTopicDetailActivity context;
	private List<MqTopicReply> replyList;
	private MqTopic topic;
	/**
	 * The unit the topic belongs to. It is compared with the current clerk's unit to decide
	 * whether delete is offered; when it is null, delete is never offered.
	 */
	private Long unitId;

	/**
	 * Three types are needed because the built view differs by type. Self uses the right layout.
	 * Male and female share the left layout, but a male row gets its background only at creation,
	 * so recycled views must not cross types.
	 */
	final int VIEW_TYPE_COUNT = 3;
	final int TYPE_SELF = 0;
	final int TYPE_FEMALE = 1;
	final int TYPE_MALE = 2;

	public UnitTopicReplyAdapter(Context context, List<MqTopicReply> replyList, MqTopic topic, Long unitId) {
		this.context = (UnitTopicDetailActivity) context;
		this.replyList = replyList;
		this.topic = topic;
		this.unitId = unitId;
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		MqTopicReply reply = replyList.get(position);

		// Self is checked first, so the current user's replies use TYPE_SELF whatever their
		// gender. A missing user or gender falls through to TYPE_FEMALE.
		boolean isSelf = MoUserService.getCurrentUser() != null && reply.userId.equals(MoUserService.getCurrentUserId());
		if (isSelf) {
			return TYPE_SELF;
		} else if (reply.moUser != null && reply.moUser.gender != null && reply.moUser.gender.equals("M")) {
			return TYPE_MALE;
		} else {
			return TYPE_FEMALE;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicReplyHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {

			if (type == TYPE_SELF) {
				convertView = ViewUtils.buildView(R.layout.unit_topic_detail_item_right, context);
			} else {
				convertView = ViewUtils.buildView(R.layout.unit_topic_detail_item_left, context);
			}

			holder = new TopicReplyHolder();
			holder.rivFace = (RoundImageView) convertView.findViewById(R.id.rivFace);
			holder.tvText = (TextViewFixTouchConsume) convertView.findViewById(R.id.tvText);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
			holder.rlReply = (RelativeLayout) convertView.findViewById(R.id.rlReply);
			holder.tvReplyNumber = (TextView) convertView.findViewById(R.id.tvReplyNumber);
			holder.tvReplyName = (TextView) convertView.findViewById(R.id.tvReplyName);
			holder.ivOwner = (ImageView) convertView.findViewById(R.id.ivOwner);
			holder.rlText = (RelativeLayout) convertView.findViewById(R.id.rlText);
			holder.tvTextColors = holder.tvText.getTextColors();

			holder.llPic = (LinearLayout) convertView.findViewById(R.id.llPic);
			holder.llPicWidth = holder.llPic.getLayoutParams().width;
			// Each child of llPic is a row of two squares. Square j of row i is stored at index
			// 2*i+j (row 1, column 0 is index 2), and that index is tagged on the image for the
			// viewer. Rows start hidden, and initPic shows them as needed.
			for (int i = 0; i < holder.llPic.getChildCount(); i++) {
				LinearLayout ll = (LinearLayout) holder.llPic.getChildAt(i);
				ll.setVisibility(View.GONE);
				for (int j = 0; j < ll.getChildCount(); j++) {
					holder.slPicArr[2 * i + j] = (SquareLayout) ll.getChildAt(j);
					holder.ivPicArr[2 * i + j] = (ImageView) holder.slPicArr[2 * i + j].getChildAt(0);
					holder.ivGifArr[2 * i + j] = (ImageView) holder.slPicArr[2 * i + j].getChildAt(1);
					holder.ivPicArr[2 * i + j].setOnClickListener(this);
					holder.ivPicArr[2 * i + j].setTag(R.id.tag_sn, 2 * i + j);
				}
			}

			// Set only here, because male rows are never recycled into other types. Female and
			// self rows keep the layout's own background.
			if (type == TYPE_MALE) {
				holder.rlContent.setBackgroundResource(R.drawable.bg_message_male);
			}

			convertView.setTag(holder);
		} else {
			// 获取holder
			holder = (TopicReplyHolder) convertView.getTag();
		}
		MqTopicReply reply = replyList.get(position);
		if (reply == null || holder == null)
			return convertView;

		// Rebinding the tag on every reuse keeps picture taps pointing at the reply now shown, not
		// the one the view was first built for.
		for (ImageView iv : holder.ivPicArr) {
			iv.setTag(R.id.tag_object, reply);
		}

		MoUser user = null;
		boolean isSelf = MoUserService.getCurrentUser() != null && reply.userId.equals(MoUserService.getCurrentUserId());

		// Shows the reply's own user unless it is absent or is the current user, in which case the
		// signed-in user's profile is used. If neither exists, the row is returned without being
		// filled.
		if (reply.moUser != null && !reply.moUser.getId().equals(MoUserService.getCurrentUserId())) {
			user = reply.moUser;
		} else {
			user = MoUserService.getCurrentUser();
		}
		if (user == null)
			return convertView;

		CommonUIUtils.refreshFaceS(user, holder.rivFace, this.context);

		// 显示楼主
		if (user.getId().equals(topic.userId)) {
			holder.ivOwner.setVisibility(View.VISIBLE);
		} else {
			holder.ivOwner.setVisibility(View.GONE);
		}

		if (!isSelf) {
			holder.tvName.setText(user.nickName);
		} else {
			holder.tvName.setText("我");
		}

		if ("M".equals(user.gender)) {
			holder.tvName.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_sex_male));
		} else {
			holder.tvName.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_sex_female));
		}

		// 显示回复标题
		initReplyTitle(reply, holder);

		// Set on each bind so web addresses and phone numbers in the text become tappable links,
		// with taps handled by the custom movement method.
		holder.tvText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
		holder.tvText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

		// 显示文字
		initText(reply, holder);

		// 显示图片
		initPic(reply, holder);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Caps the text width at the screen width minus 120dp.
		holder.tvText.setMaxWidth(width - ViewUtils.dip2px(120));

		// A final copy so both click listeners below open the profile of the user shown in this
		// row.
		final MoUser u = user;
		holder.tvName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.enterUserHome(context, u.getId(), false);
			}
		});
		holder.rivFace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.enterUserHome(context, u.getId(), false);
			}
		});

		// The reply is stored on the row so the shared listener can tell which reply was tapped.
		convertView.setTag(R.id.tag_mqTopicReply, reply);
		convertView.setOnClickListener(listener);

		return convertView;
	}

	// 显示回复标题
	private void initReplyTitle(final MqTopicReply reply, TopicReplyHolder holder) {
		// Hidden first because a recycled row may still show the quote from a previous reply.
		holder.rlReply.setVisibility(View.GONE);// 隐藏标题，后面按需显示

		// A reply to another reply shows its own number without a colon, then the quoted number
		// with one. For example, sn 5 replying to 3 gives " #5" and " #3 :". A reply to the topic
		// itself shows only " #5 :".
		if (reply.toReply != null) {
			// 不是回复楼主,显示标题
			holder.tvNumber.setText(" #" + reply.sn);
			holder.tvNumber.setTextColor(Color.parseColor("#777777"));
			holder.rlReply.setVisibility(View.VISIBLE);
			holder.tvReplyNumber.setText(" #" + reply.toReply.sn + " :");
			holder.tvReplyNumber.setTextColor(Color.parseColor("#999999"));
			holder.tvReplyName.setText(reply.toReply.moUser.nickName);
			if ("M".equals(reply.toReply.moUser.gender)) {
				holder.tvReplyName.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_sex_male));
			} else {
				holder.tvReplyName.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_sex_female));
			}
			// 点击引用标题进入用户详情页
			holder.tvReplyName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the quoted name opens that user's page, except when it is the
					// current user, who gets a toast instead.
					if (reply.toReply.moUser.getId().equals(MoUserService.getCurrentUserId())) {
						ViewUtils.showToast("亲，不能自言自语哦！");
					} else {
						DialogUtils.enterUserHome(context, reply.toReply.moUser.getId(), false);
					}
				}
			});
		} else {
			holder.tvNumber.setText(" #" + reply.sn + " :");
			holder.tvNumber.setTextColor(Color.parseColor("#777777"));
		}
	}

	// 显示文字
	private void initText(MqTopicReply reply, final TopicReplyHolder holder) {
		// Text is shown when the reply is removed or has content. Removal takes precedence,
		// replacing the content with a gray placeholder.
		if (reply.status.equals(MqTopicService.STATUS_REPLY_REMOVED) || StringUtils.stringIsNotEmpty(reply.content)) {
			holder.tvText.setVisibility(View.VISIBLE);
			if (reply.status.equals(MqTopicService.STATUS_REPLY_REMOVED)) {
				holder.tvText.setText(R.string.unit_topic_reply_removed);
				holder.tvText.setTextColor(context.getResources().getColor(R.color.gray));
			} else {
				holder.tvText.setText(reply.content);
				// Restores the colors saved when the holder was built, since a recycled row may
				// still be gray from a removed reply.
				holder.tvText.setTextColor(holder.tvTextColors);
			}
		} else {
			// 没有文字信息，隐藏文字控件
			holder.tvText.setVisibility(View.GONE);
			final RelativeLayout.LayoutParams layoutParams =
					new RelativeLayout.LayoutParams(ViewUtils.dip2px(146.66f), ViewUtils.dip2px(146.66f));
			layoutParams.addRule(RelativeLayout.BELOW, R.id.tvName);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.tvName);
			layoutParams.topMargin = ViewUtils.dip2px(10);
		}
	}

	// 显示图片
	private void initPic(MqTopicReply reply, TopicReplyHolder holder) {
		// Removed replies never show pictures, matching their placeholder text. Without pictures
		// the text block gets 4dp of bottom padding; with pictures it gets none.
		if (reply.status.equals(MqTopicService.STATUS_REPLY_REMOVED) || !StringUtils.stringIsNotEmpty(reply.picInfo)) {
			// 没有图片，隐藏图片控件
			holder.llPic.setVisibility(View.GONE);
			holder.rlText.setPadding(0, ViewUtils.dip2px(7.33f), ViewUtils.dip2px(10), ViewUtils.dip2px(4));
		} else {
			holder.llPic.setVisibility(View.VISIBLE);
			// 隐藏所有正方形
			for (SquareLayout s : holder.slPicArr) {
				s.setVisibility(View.GONE);
			}

			// 显示图片
			if (ImageManager.hasMultiPic(reply.picInfo)) {
				// Restores the grid width captured from the layout, since an earlier
				// single-picture bind may have narrowed it to 125dp.
				holder.llPic.getLayoutParams().width = holder.llPicWidth;
				try {
					JSONArray ja = new JSONArray(reply.picInfo);
					// Squares fill two per row in order. On even i the row is shown and its second
					// square is made INVISIBLE, so a lone last picture keeps its left position and
					// half width; the next odd i makes that square VISIBLE. For example, three
					// pictures show squares 0, 1 and 2, with square 3 invisible.
					for (int i = 0; i < ja.length() && i < 18; i++) {
						JSONObject jo = ja.getJSONObject(i);
						String url = PicInfoManager.getPicUrl(jo.toString(), PicInfoManager.IMAGE_SIZE_MEDIUM);
						ImageManager.loadImage(url, holder.ivPicArr[i], context.getWindowManager(), null, null);
						holder.slPicArr[i].setVisibility(View.VISIBLE);
						// 显示奇数号排
						if (i % 2 == 0)
							holder.llPic.getChildAt(i / 2).setVisibility(View.VISIBLE);
						// 隐藏奇数排第二个空框
						if (i % 2 == 0)
							holder.slPicArr[i + 1].setVisibility(View.INVISIBLE);

						// initGIF receives the entry's raw url field, while the image above is
						// loaded from the medium-size URL.
						ImageUtils.initGIF(jo.getString("url"), holder.ivGifArr[i]);
					}
				} catch (Exception e) {
					// A malformed picInfo is only logged, and squares shown before the failure
					// stay visible.
					Log.e(e);
				}
			} else {
				// Single-picture replies use only the first square and narrow the grid to 125dp.
				ImageManager.loadImageM(reply.picInfo, holder.ivPicArr[0], context.getWindowManager(), null, null);
				holder.llPic.getChildAt(0).setVisibility(View.VISIBLE);
				holder.slPicArr[0].setVisibility(View.VISIBLE);
				holder.slPicArr[1].setVisibility(View.GONE);
				holder.llPic.getLayoutParams().width = ViewUtils.dip2px(125.0f);
				ImageUtils.initGIF(reply.picInfo, holder.ivGifArr[0]);
			}

			holder.rlText.setPadding(0, ViewUtils.dip2px(7.33f), ViewUtils.dip2px(10), ViewUtils.dip2px(0));
		}
	}

	/**
	 * Caches one row's views so reuse skips findViewById. The three arrays share indexes, one
	 * entry per picture square.
	 */
	private class TopicReplyHolder {

		public RoundImageView rivFace;

		public TextViewFixTouchConsume tvText;

		public TextView tvNumber;

		public TextView tvName;

		public RelativeLayout rlContent;

		public RelativeLayout rlReply;

		public TextView tvReplyNumber;

		public TextView tvReplyName;
		public ImageView ivOwner;
		public RelativeLayout rlText;
		private LinearLayout llPic;
		/**
		 * Grid width as inflated, captured at creation so initPic can restore it after a
		 * single-picture row narrows it.
		 */
		private int llPicWidth;
		/**
		 * Text colors as inflated, used to undo the gray set for removed replies.
		 */
		private ColorStateList tvTextColors;

		private ImageView[] ivPicArr = new ImageView[10];
		private SquareLayout[] slPicArr = new SquareLayout[10];

		private ImageView[] ivGifArr = new ImageView[10];
	}

	private SpannableString findPhoneNum(String content) {
		String expression = "(?<!\\d)(\\d{8,11})";
		Pattern pattern = Pattern.compile(expression);
		Matcher m = pattern.matcher(content);
		SpannableString spannableString = new SpannableString(content);
		while (m.find()) {
			System.out.println(content + ":" + m.group());
			Pattern p = Pattern.compile(expression);
			Matcher pM = p.matcher(m.group());
			if (pM.find()) {
				spannableString.setSpan(new URLSpan("tel:" + m.group()), content.indexOf(m.group()),
						content.indexOf(m.group()) + m.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * Handles taps on picture squares. The reply tag and the square index set in getView open the
	 * image viewer at that picture.
	 */
	@Override
	public void onClick(View v) {
		MqTopicReply reply = (MqTopicReply) v.getTag(R.id.tag_object);
		int num = (Integer) v.getTag(R.id.tag_sn);
		if (reply != null) {
			IHooActivity.showImgViewerDialog(this.context, reply.picInfo, num);
		}
	}

	/**
	 * Row tap menu. A removed reply offers only the at-reply item. Other replies add share, copy
	 * and report, and delete is added only when the current clerk belongs to this adapter's unit
	 * with a level of 2 or below.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			final MqTopicReply mqTopicReply = (MqTopicReply) v.getTag(R.id.tag_mqTopicReply);
			final android.content.res.Resources resources = context.getResources();
			MqClerk mqClerk = MoUserService.getCurrentClerk();
			String[] items = null;
			if (mqTopicReply.status.byteValue() == 9) {// 已删除
				items = new String[] { resources.getString(R.string.dialog_select_reply_at_ta), };
			} else {
				if (unitId == null || mqClerk == null || !mqClerk.unitId.equals(unitId) || mqClerk.level.byteValue() > 2) {
					items = new String[] { resources.getString(R.string.dialog_select_share_reply), resources.getString(R.string.dialog_select_reply_at_ta),
							resources.getString(R.string.dialog_select_copy_reply), resources.getString(R.string.dialog_report_illegal), };
				} else {
					items = new String[] { resources.getString(R.string.dialog_select_share_reply), resources.getString(R.string.dialog_select_reply_at_ta),
							resources.getString(R.string.dialog_select_copy_reply), resources.getString(R.string.dialog_report_illegal),
							resources.getString(R.string.btn_delete), };
				}
			}
			final String[] choices = items;
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choices are matched by their text, not their position, so each array above
					// can list any subset in any order.
					if (choices[which].equals(context.getResources().getString(R.string.dialog_select_reply_at_ta))) {
						context.reply(true, topic.mqForum.name, topic.getId(), mqTopicReply.getId());
					} else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_share_reply))) {
						// 分享
						String shareUrl = null;
						// Shares the reply's medium picture, falling back to a default image and
						// caption when the reply has none. The link always points to the topic,
						// not to the reply.
						shareUrl = ImageManager.getMediumPicUrl(mqTopicReply.picInfo);
						String content = mqTopicReply.content;

						// 如果分享的图片为空，则使用默认图片
						if (StringUtils.stringIsEmpty(shareUrl)) {
							shareUrl = "https://img.example/web/img/pic_status_share_default.png";
						}

						// 如果分享的文字为空，则使用默认文字
						if (StringUtils.stringIsEmpty(content)) {
							content = "发布了一张内涵图参与讨论";
						}

						ShareUtils.share(context, topic.content, "网友: " + content, IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "topic_share", "tp", topic.getId()),
								null, shareUrl);
					} else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_copy_reply))) {
						// 复制
						DialogUtils.copyContent(mqTopicReply.content, context);
					} else if (choices[which].equals(context.getResources().getString(R.string.dialog_report_illegal))) {// 指出违规内容
						DialogUtils.addFeedBack("reportIllegal: TopicReplyId: " + mqTopicReply.getId());
					} else if (choices[which].equals(context.getResources().getString(R.string.btn_delete))) {// 删除回复
						ViewUtils.alert("删除", "删除后将不可恢复，确认删除吗？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								context.showLoading(R.string.system_loading);
								// Runs after confirmation. On success the reply is marked removed
								// locally and the list is redrawn, so initText shows the
								// placeholder and initPic hides pictures without a reload. Other
								// results go to the handler's default handling.
								MqTopicService.removeTopicReply(mqTopicReply.getId(), new QnServiceHandler<MqTopicReply>() {
									@Override
									public void onComplete(QnServiceResult<MqTopicReply> qnServiceResult) {
										context.hideLoading();
										if (qnServiceResult.errCode.equals("")) {
											mqTopicReply.status = MqTopicService.STATUS_REPLY_REMOVED;
											notifyDataSetChanged();
										} else {
											super.onComplete(qnServiceResult);
										}
									}
								});
							}
						});
					}
				}
			}).create();
			dialog.show();
			// Replaces the dialog's list with the app's styled adapter built from the same items,
			// so positions still line up with choices.
			dialog.getListView().setAdapter(new CommonDialogAlertAdapter(context.initDialogItem(items), context));
			dialog.setCanceledOnTouchOutside(true);
		}
	};

}
