/*
 * Shows a static points explanation page that only sets up its header. The title comes from the
 * intent's "title" extra when present, and falls back to "积分说明" otherwise.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

/**
 * 用户获取积分页面
 * 
 */
public class UserGetPointsActivity extends IHooActivity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_get_points);
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		initHeaderBar();
	}
	
	/**
	 * 初始化HeaderBar
	 */
	private void initHeaderBar(){
		
		// The subtitle is fixed, and the header has no more button or handler bound, unlike the
		// other pages.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				 getIntent().hasExtra("title")?getIntent().getStringExtra("title"):"积分说明", "积分抢加V，魅力好排名", null, null, false);
	}

	
	/*------------------------------------------------------------------------------------------
	// listener method
	------------------------------------------------------------------------------------------*/

	/**
	 * 按钮点击
	 */
	@Override
	public void onClick(View v) {
	}
}
