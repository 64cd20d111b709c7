/*
 * Displays the service agreement by parsing the agreement_content string resource as HTML into one
 * TextView under a centred header, with login not required and swipe-back disabled.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

public class AppAgreementActiviy extends IHooActivity {

	private TextView tvAgreementContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so they already hold these values when the base class's
		// onCreate runs.
		autoLogin = false;
		mustLogin = false;
		currentPopMenu = new PoPMenuItem[] { PoPMenuItem.UPDATING, PoPMenuItem.ABOUT };
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_agreement);
		initView();

		getSwipeBackLayout().setEnableGesture(false); // 禁用滑动关闭该activity功能
	}

	private void initView() {
		tvAgreementContent = (TextView) findViewById(R.id.tvAgreementContent);
		tvAgreementContent.setText(Html.fromHtml(getString(R.string.agreement_content)));
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "星河服务协议", null, null, null, false);
	}
}
