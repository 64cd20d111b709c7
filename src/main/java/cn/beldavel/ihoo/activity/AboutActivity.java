/*
 * Shows the about screen: a version label, two rows titled in code for rating the app and checking
 * for a new version, and a picture row whose tap shows the numeric version code in a toast.
 * onCreate inflates the layout, then initVIew looks up the views before initData fills and wires
 * them.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.UpgradeManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;

public class AboutActivity extends IHooActivity implements View.OnClickListener {

	private TextView tvVersion;

	private RelativeLayout rlGrade, rlChangeVersion,rlPic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// initVIew must run before initData, because initData dereferences the fields initVIew
		// assigns.
		initVIew();
		initData();
		getSwipeBackLayout().setEnableGesture(false); // 禁用滑动关闭该activity功能
	}

	private void initVIew() {
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		rlGrade = (RelativeLayout) findViewById(R.id.rlGrade);
		rlChangeVersion = (RelativeLayout) findViewById(R.id.rlChangeVersion);
		rlPic = (RelativeLayout) findViewById(R.id.rlPic);
		rlPic.setOnClickListener(this);
	}

	private void initData() {
		tvVersion.setText("魅都MCity " + SettingService.getAppVersionName(QnApplication.appContext));

		// Both rows use the same row layout, so each title is found by the same tvTitle id inside
		// its own row.
		TextView tvGrade = (TextView) rlGrade.findViewById(R.id.tvTitle);
		tvGrade.setText("去鼓励魅都");

		TextView tvChangeVersion = (TextView) rlChangeVersion.findViewById(R.id.tvTitle);
		tvChangeVersion.setText("检查新版本");

		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "关于魅都", null, null, null, false);
		
		rlGrade.setVisibility(View.VISIBLE);
		rlChangeVersion.setVisibility(View.VISIBLE);
		rlGrade.setOnClickListener(this);
		rlChangeVersion.setOnClickListener(this);
	}

	/**
	 * Compares the clicked view by identity against the three stored rows; any other view is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == rlGrade) {
			DialogUtils.toGrade(AboutActivity.this);
		} else if (v == rlChangeVersion) {
			UpgradeManager.checkNewVersion(false, true, null);
		}else if(v==rlPic){
			ViewUtils.showToast("code:"+SettingService.getAppVersionCode(QnApplication.appContext));
		}
	}

}
