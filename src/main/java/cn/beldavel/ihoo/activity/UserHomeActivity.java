/*
 * Shows another user's home page for the userId extra and offers call, chat, post and share
 * actions from it. initView registers getUserHomeCustomUi as the IndexView pull-to-refresh
 * callback, and refresh() drives indexView.autoRefresh, so loading goes through the IndexView. A
 * completed load stores mqCustomUi. refreshView uses it to fill the header, choose the visible
 * action rows and lay out the IndexView. onClick and share read the same field, so they depend on
 * a finished load.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.IndexView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.service.MqCustomUiService;

public class UserHomeActivity extends IHooActivity implements View.OnClickListener {

	private IndexView indexView;

	private TextView etComment;

	private RelativeLayout rlPhoneClerk;

	private RelativeLayout rlShareClerk;

	private RelativeLayout rlShareUser;

	private MqCustomUi mqCustomUi;

	private Long userId;

	/**
	 * Passed with userId to the custom-UI request; it stays false unless the intent carries a
	 * forceUser extra.
	 */
	private boolean forceUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home);
		initView();
		userId = getIntent().getLongExtra("userId", 0l);
		if (getIntent().hasExtra("forceUser")) {
			forceUser = getIntent().getBooleanExtra("forceUser", false);
		}
		// getLongExtra falls back to 0 when no userId extra is present, so the page closes instead
		// of requesting a home page for user 0.
		if (userId == 0) {
			finish();
			return;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// A load is scheduled only while nothing has been loaded yet, so returning after a
		// successful load does not refetch. The 200 ms post runs the refresh from indexView's
		// queue rather than inside onResume.
		if (mqCustomUi == null) {
			indexView.postDelayed(new Runnable() {
				public void run() {
					refresh();
				}
			}, 200);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		indexView.autoRefresh();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		indexView = (IndexView) findViewById(R.id.ivLayout);
		etComment = (TextView) findViewById(R.id.etComment);
		rlPhoneClerk = (RelativeLayout) findViewById(R.id.rlPhoneClerk);
		rlShareClerk = (RelativeLayout) findViewById(R.id.rlShareClerk);
		rlShareUser = (RelativeLayout) findViewById(R.id.rlShareUser);
		indexView.setContext(this);
		indexView.setPullToRefreshInterface(() -> getUserHomeCustomUi());
		etComment.setOnClickListener(this);
		rlPhoneClerk.setOnClickListener(this);
		rlShareClerk.setOnClickListener(this);
		rlShareUser.setOnClickListener(this);
	}

	/**
	 * 获取个人定制主页
	 */
	private void getUserHomeCustomUi() {
		MqCustomUiService.getUserHomeCustomUi(userId,forceUser, new QnServiceHandler<MqCustomUi>() {
			@Override
			public void onComplete(QnServiceResult<MqCustomUi> result) {
				// The pull-to-refresh indicator stops on every completion; any other outcome is
				// passed to the base handler's onComplete.
				indexView.refreshComplete();
				if (result.errCode.equals("")) {
					mqCustomUi = result.entity;
					refreshView(result.pageCount, result.rowCount);
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	private void refreshView(Integer pageCount, Integer rowCount) {
		// A result with no custom UI or no user leaves nothing to show, so the activity closes.
		if (mqCustomUi == null || mqCustomUi.moUser == null) {
			finish();
			return;
		}
		initHeaderBar();
		// Rows are only made visible here, never hidden. A user with a clerk record gets the call
		// and clerk-share rows, and any other user gets the plain share row.
		if (mqCustomUi.moUser.mqClerk == null) {
			rlShareUser.setVisibility(View.VISIBLE);
		} else {
			rlPhoneClerk.setVisibility(View.VISIBLE);
			rlShareClerk.setVisibility(View.VISIBLE);
		}
		indexView.newLayout(null, null, mqCustomUi, pageCount, "userhome", "-1", "-1");
	}

	/**
	 * NavigationBar初始化
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mqCustomUi.moUser.nickName, null, R.drawable.ic_write_white, null, false);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	/**
	 * 分享主页信息
	 */
	private void share() {
		MoUser moUser = mqCustomUi.moUser;
		MqClerk mqClerk = moUser.mqClerk;
		String nickName = moUser.nickName;
		String content;
		String onlyContent;
		// The clerk text names the clerk's unit when one is set and otherwise leaves the unit name
		// empty. The share image is the face URL only when face is non-empty.
		if (mqClerk != null) {
			content = "我是" + (mqClerk.mqUnit != null ? mqClerk.mqUnit.name : "") + "的" + nickName + "，很高兴为你服务！";
			onlyContent = "下载魅都，看更多拼团、更多优惠、还能和ta私信互动！";
		} else {
			content = "我是" + nickName + "，关注我，可看我更多美照哦！";
			onlyContent = "下载魅都，看ta更多信息、更多美照、还能和ta私信互动！";
		}
		ShareUtils.share(this, content, onlyContent,
				IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "user_home", null, null),
				null, StringUtils.stringIsNotEmpty(moUser.face) ? ImageManager.getPicUrl(moUser.face) : null);

	}

	@Override
	public void onClick(View v) {
		// Every branch reads mqCustomUi, so clicks are ignored until a successful load has happened.
		if (mqCustomUi == null) {
			return;
		}
		MoUser moUser = mqCustomUi.moUser;
		if (v == rlPhoneClerk && moUser.mqClerk != null) {
			DialogUtils.call(this, moUser.phoneNum);
		} else if (v == etComment) {
			DialogUtils.chatTo(this, moUser.getId());
		} else if (v == headerBar.btnHeaderRight1) {
			// This branch checks the signed-in user, not the viewed one: non-clerks get the diary
			// writer and clerks get the status sender.
			MoUser currentUser = MoUserService.getCurrentUser();
			if (currentUser.mqClerk == null) {
				DialogUtils.writeDiary(this, null, null);
			} else {
				DialogUtils.sendStatus(this, null, null);
			}
		} else if (v == rlShareClerk || v == rlShareUser) {
			share();
		}
	}

}
