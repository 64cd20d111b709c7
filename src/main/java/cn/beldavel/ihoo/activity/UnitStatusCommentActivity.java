/*
 * Lets the user post a comment on a status passed in as the serializable "status" extra. onCreate
 * closes the screen if that extra is missing; initView wires a length-limiting text watcher and
 * the OK button. A click checks that the text is not empty and calls sendComment. When the result
 * has no error code, sendComment signals a cache change for this status and closes the screen.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoComment;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoCommentService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

public class UnitStatusCommentActivity extends IHooActivity implements
		View.OnClickListener {
	/**
	 * The character limit handed to MaxLengthTextWatcher, which also drives the tvCount counter.
	 */
	private static final int MAXLENGTH = 200;
	private MoStatus status;
	private EditText etInput;
	private TextView tvCount;
	private Button btnOk;
	private MaxLengthTextWatcher maxLengthWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.unit_status_comment);

		status = (MoStatus) getIntent().getSerializableExtra("status");
		// The activity finishes and returns before initView, because initHeaderBar reads
		// status.text.
		if (status == null) {
			finish();
			return;
		}

		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		etInput = (EditText) findViewById(R.id.etInput);
		tvCount = (TextView) findViewById(R.id.tvCount);
		btnOk = (Button) findViewById(R.id.btnOk);

		initHeaderBar();

		btnOk.setText("评论");

		maxLengthWatcher = new MaxLengthTextWatcher(MAXLENGTH, tvCount,
				(byte) 3);
		etInput.addTextChangedListener(maxLengthWatcher);

		btnOk.setOnClickListener(UnitStatusCommentActivity.this);
	}

	/**
	 * 初始化HeaderBar
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "评论",
				status.text, null, null, false);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			// Empty input stops here with a toast, so no request is sent.
			if (StringUtils.stringIsEmpty(etInput.getText().toString())) {
				ViewUtils.showToast("请输入内容");
				return;
			}

			// Posts a top-level comment: no parent comment, no @ target, and sync false.
			sendComment(status.getId(), null, etInput.getText().toString(),
					null, false);
		}
	}

	/**
	 * 发表评论
	 * 
	 * @param statusId
	 */
	private void sendComment(Long statusId, Long parentId, String content,
			String atWho, boolean sync) {
		showLoading(R.string.system_loading);
		MoCommentService.sendComment(statusId, parentId, content, atWho, sync,
				new QnServiceHandler<MoComment>() {
					@Override
					public void onComplete(QnServiceResult<MoComment> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							ViewUtils.showToast("讨论成功！");
							// Signals a change to UNIT_STATUS_COMMENT keyed by the status id, so
							// any cached comments for that status can refresh, before the screen
							// closes.
							CacheService.notifyCacheItemChanged(
									CacheItem.UNIT_STATUS_COMMENT, status
											.getId().toString());
							finish();
							return;
						}
						// Only an error code reaches the base handler; a success has already
						// returned.
						super.onComplete(result);
					}
				});
	}
}
