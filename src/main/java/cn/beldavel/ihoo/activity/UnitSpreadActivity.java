/*
 * Shows a fixed explanatory page: onCreate sets the layout, and initView only sets up the header
 * bar with a constant title and subtitle. The declared layout fields and the click listener are
 * not wired to any view here.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

public class UnitSpreadActivity extends IHooActivity implements
	View.OnClickListener {

	private RelativeLayout rlInviteClerkByApp;
	private RelativeLayout rlInviteUserByApp;
	private RelativeLayout rlInviteUserByQR;
	private RelativeLayout rlForum;
	private RelativeLayout rlTopic;
	private RelativeLayout rlTopicSaidGood;
	private RelativeLayout rlJoinOther;
	private RelativeLayout rlInviteUnitByQR;
	private RelativeLayout rlInviteUnitByApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.unit_spread);

		initView();

	};

	private void initView() {
		
		initHeaderBar();
		
	
	}

	private void initHeaderBar() {

		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "积分魅力说明",
				"积分抢加V，魅力好排名", null, null, false);
	}

	@Override
	public void onClick(View v) {

	}

}
