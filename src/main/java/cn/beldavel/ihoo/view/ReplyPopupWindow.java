/*
 * Shows a bottom sheet with a title and a text box for writing a reply, then posts the text as a
 * status comment or an activity comment depending on type. The constructor stores its arguments
 * and builds the view only for a nonzero id. On OK, the text is checked and sent through the
 * matching service; on success the popup shows a toast, marks the status-comment cache item for id
 * as changed, broadcasts the new comment and dismisses. The host Activity must be an IHooActivity,
 * because the loading, keyboard and hide calls cast it.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoComment;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoCommentService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihquan.entity.MqActivityComment;
import cn.beldavel.ihquan.service.MqActivityService;

public class ReplyPopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Values for type; with any other value, OK does nothing after the empty-text check.
	 */
	public static final int TYPE_STATUS = 1;
	public static final int TYPE_ACTIVITY = 2;

	private Activity context;
	/**
	 * Target status or activity id, also used as the cache key and broadcast extra.
	 */
	private Long id;
	private Long replyId;
	private String title;
	private String hint;
	private String text;
	/**
	 * Decides whether the broadcast also carries the new comment as JSON.
	 */
	private Boolean isWeb;

	private int type;

	private View mMenuView;
	private RelativeLayout rlContent;
	private TextView tvTitle;
	private Button btnCancel;
	private Button btnOk;
	private EditText etInput;

	/**
	 * 回复（讨论）弹出窗口
	 * 
	 * @param context
	 * @param id
	 *            要回复的id
	 * @param type
	 */
	public ReplyPopupWindow(Activity context, String title, Long id, int type,
			String hint, String text, Boolean isWeb, Long replyId) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.reply_popup_window, null);
		this.context = context;
		this.id = id;
		this.title = title;
		this.type = type;
		this.hint = hint;
		this.text = text;
		this.isWeb = isWeb;
		this.replyId = replyId;

		// A null or zero id skips initView, so no content view or listeners are set up and the
		// widget fields stay null.
		if (id == null || id == 0) {
			dismiss();
			return;
		}

		initView();
	}

	private void initView() {

		rlContent = (RelativeLayout) mMenuView.findViewById(R.id.rlContent);
		tvTitle = (TextView) mMenuView.findViewById(R.id.tvTitle);
		btnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);
		btnOk = (Button) mMenuView.findViewById(R.id.btnOk);
		etInput = (EditText) mMenuView.findViewById(R.id.etInput);

		// Without a title a fixed default is used; text pre-fills the input and hint is set only
		// when nonempty.
		if (StringUtils.stringIsNotEmpty(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setText("讨论");
		}
		if (StringUtils.stringIsNotEmpty(text)) {
			etInput.setText(text);
		}
		if (StringUtils.stringIsNotEmpty(hint)) {
			etInput.setHint(hint);
		}

		// 设置按钮监听
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		// 取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 覆盖StateHidden
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Releasing a touch above the top of rlContent dismisses the window; e.g. with
				// rlContent's top at 400, an ACTION_UP at y 250 closes it. Returning true consumes
				// every touch on the root view.
				int height = mMenuView.findViewById(R.id.rlContent).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	public void showKeyboard() {

		// Posting runs the host's showKeyboard on a later UI-thread pass instead of during this
		// call.
		etInput.post(new Runnable() {

			@Override
			public void run() {
				((IHooActivity) context).showKeyboard(etInput);
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			this.dismiss();
		} else if (v == btnOk) {

			// Empty input only shows a toast and leaves the window open.
			if (StringUtils.stringIsEmpty(etInput.getText().toString())) {
				ViewUtils.showToast("请输入内容");
				return;
			}

			if (type == TYPE_STATUS) {
				sendComment(id, replyId, etInput.getText().toString(), null,
						false);
			} else if (type == TYPE_ACTIVITY) {
				sendActivityComment(id, replyId, etInput.getText().toString());
			}
		}
	}

	private void sendComment(Long toStatusId, Long reply, String info,
			String imageId, boolean opensource) {

		((IHooActivity) context).showLoading(R.string.system_loading);

		// The loading indicator shown above is hidden first thing in the callback, whatever the
		// result.
		MoCommentService.sendComment(toStatusId, reply, info, imageId,
				opensource, new QnServiceHandler<MoComment>() {
					@Override
					public void onComplete(QnServiceResult<MoComment> result) {
						((IHooActivity) context).hideLoading();
						// Only an empty errCode counts as success; any other code goes to the base
						// handler and the popup stays open with its text.
						if (result.errCode.equals("")) {
							ViewUtils.showToast("讨论成功！");

							// The cache key is the popup's id, not the new comment's id.
							CacheService.notifyCacheItemChanged(
									CacheItem.UNIT_STATUS_COMMENT,
									id.toString());

							sendBroadcast(result.entity, null);
							dismiss();
						} else
							super.onComplete(result);
					}
				});

	}

	private void sendActivityComment(Long toId, Long reply, String info) {
		// Same success path as sendComment, but it goes through the activity service and the
		// broadcast carries the activity comment.
		MqActivityService.addComment(toId, reply, info,
				new QnServiceHandler<MqActivityComment>() {

					@Override
					public void onComplete(
							QnServiceResult<MqActivityComment> result) {
						((IHooActivity) context).hideLoading();
						if (result.errCode.equals("")) {
							ViewUtils.showToast("讨论成功！");

							CacheService.notifyCacheItemChanged(
									CacheItem.UNIT_STATUS_COMMENT,
									id.toString());

							sendBroadcast(null, result.entity);

							dismiss();

						} else
							super.onComplete(result);
					}

				});
	}

	private void sendBroadcast(MoComment comment,
			MqActivityComment activityComment) {
		// 发送广播
		Intent intent = new Intent();

		// Status replies carry statusId and the comment; activity replies carry only activityId.
		if (type == TYPE_STATUS) {
			intent.setAction("quan.bc.has_new_comment");
			intent.putExtra("statusId", id);
			intent.putExtra("comment", comment);
		} else if (type == TYPE_ACTIVITY) {
			intent.setAction("quan.bc.has_new_activity_comment");
			intent.putExtra("activityId", id);
		}

		// JSON is attached only when isWeb is set and the entity matching type is non-null.
		if (isWeb) {
			if (type == TYPE_STATUS && comment != null) {
				intent.putExtra("webNotificationData", comment.toJSON()
						.toString());
			} else if (type == TYPE_ACTIVITY && activityComment != null) {
				intent.putExtra("webNotificationData",
						activityComment.toJSON().toString());
			}
		}

		context.sendBroadcast(intent);

	}
}
