/*
 * Collects a feedback text of up to 1000 characters and submits it through MoFeedbackService.
 * Optional intent extras "text", "title" and "hintText" replace the input hint, the header title
 * and the empty-input toast. The header's right button, labelled "确定", triggers onClick, which
 * rejects empty input locally and otherwise sends the text, closing the screen only on success.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoFeedback;
import cn.beldavel.ihold.service.MoFeedbackService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

/**
 * 意见反馈
 */
public class UserFeedBackActivity extends IHooActivity implements
		View.OnClickListener {

	private EditText etvFeedBack;
	private TextView tvFeedBackCount;
	private MaxLengthTextWatcher tvFeedBackSN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so they already hold false when the base class's onCreate
		// runs.
		autoLogin = false;
		mustLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feed_back);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示键盘
		showKeyboard(etvFeedBack);
	}

	private void initView() {
		etvFeedBack = (EditText) findViewById(R.id.etvFeedBack);
		tvFeedBackCount = (TextView) findViewById(R.id.tvFeedBackCount);

		if (getIntent().hasExtra("text")) {
			etvFeedBack.setHint(getIntent().getStringExtra("text"));
		}

		// 初始化标题栏
		initHeaderBar();

		// 添加文字限制
		tvFeedBackSN = new MaxLengthTextWatcher(1000, tvFeedBackCount,
				(byte) 3);
		etvFeedBack.addTextChangedListener(tvFeedBackSN);
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				getIntent().hasExtra("title") ? getIntent().getStringExtra(
						"title") : "意见反馈", null, R.drawable.bg_btn_blue, null,
				false);
		headerBar.btnHeaderRight1.setText("确定");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == headerBar.btnHeaderRight1) {
			// Empty input ends here with a toast and no network call; the "hintText" extra
			// overrides the default message.
			if (!StringUtils.stringIsNotEmpty(etvFeedBack.getText().toString())) {
				if (getIntent().hasExtra("hintText")) {
					ViewUtils
							.showToast(getIntent().getStringExtra("hintText"));
				} else {
					ViewUtils.showToast("您还没有输入自己的意见");
				}
				return;
			}
			// The loading indicator stays up until the callback's hideLoading, whatever the
			// outcome.
			showLoading(R.string.system_waiting);
			MoFeedbackService.addFeedBack(etvFeedBack.getText().toString(),
					new QnServiceHandler<MoFeedback>() {
						public void onComplete(QnServiceResult<MoFeedback> result) {
							hideLoading();
							if (result.errCode.equals("")) {
								ViewUtils.showToast("谢谢亲的意见，我们会加油的。");
								finish();
							} else {
								// On failure the default handling runs and the screen stays open,
								// so the typed text is kept for another try.
								super.onComplete(result);
							}
						}
					});
		}
	}

}
