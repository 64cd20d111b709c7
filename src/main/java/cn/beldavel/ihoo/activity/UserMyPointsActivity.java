/*
 * Shows the current user's points, read once from MoUserService.getCurrentUser. Two buttons lead
 * on: one opens UserGetPointsActivity, the other closes this screen, switches the shared main
 * activity to its "more home" tab and starts MainActivity. bottomCloudBar receives three pairs of
 * string resources before it builds itself.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

/***
 * 用户个人中心-我的积分
 * 
 */
public class UserMyPointsActivity extends IHooActivity implements View.OnClickListener {

	/* 视图组件 */
	private TextView tvPoint;
	private Button btnEarn;
	private Button btnAward;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_points);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		/* 视图组件 */
		tvPoint = (TextView) this.findViewById(R.id.tvPoint);
		btnEarn = (Button) this.findViewById(R.id.btnEarn);
		btnAward = (Button) this.findViewById(R.id.btnAward);

		// 初始化HeaderBar
		initHeaderBar();

		// 初始化bottomCloudBar
		int stringId[][] = { { R.string.user_my_points_text, R.string.my_point_text },
				{ R.string.user_my_points_text_2_1, R.string.user_my_points_text_2_2 },
				{ R.string.user_my_points_text_3_1, R.string.user_my_points_text_3_2 }
		};
		// The string ids must be set before initView, which builds the bar from them.
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();

		// The value is read only here, so points earned elsewhere are not reflected until the
		// screen is created again.
		tvPoint.setText(MoUserService.getCurrentUser().moUserLevel.point.toString());

		btnEarn.setOnClickListener(this);
		btnAward.setOnClickListener(this);
	}

	/**
	 * 初始化HeaderBar
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的积分", null, null, null, false);
	}

	@Override
	public void onClick(View v) {
		if (v == btnEarn) {
			Intent intent = new Intent(this, UserGetPointsActivity.class);
			startActivity(intent);
		} else if (v == btnAward) {
			// This screen finishes first, then the tab is switched on the static mainActivity
			// before MainActivity is started.
			finish();
			IHooActivity.mainActivity.changeMainTab("menu_tabs_more_home", R.id.main_radio_more_home);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}
}
