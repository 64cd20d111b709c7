/*
 * Guide screen that leads into MainActivity either from the enter button or from the Back key,
 * with no login required.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.beldavel.ihoo.R;

public class AppGuideActivity extends IHooActivity implements View.OnClickListener {
	
	private TextView tvEnter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		autoLogin = false;
		mustLogin = false;
		currentPopMenu = new PoPMenuItem[] { PoPMenuItem.UPDATING, PoPMenuItem.ABOUT };
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_guide);
		initView();
	}

	private void initView() {
		tvEnter = (TextView) findViewById(R.id.tvEnter);
		tvEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==tvEnter){
			startActivity(new Intent(this, MainActivity.class));
		}
		
	}
	
    // 重写KEY事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Back on key-down is consumed by returning true, so the default Back handling never runs;
    	// MainActivity is started instead and this activity is not finished here. Other keys, and
    	// the key-up of Back, go to the base class.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            	startActivity(new Intent(this, MainActivity.class));
                return true;
            } 
        }
        return super.dispatchKeyEvent(event);
    }

}
