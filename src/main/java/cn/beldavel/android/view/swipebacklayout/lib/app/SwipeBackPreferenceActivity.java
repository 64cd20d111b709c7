/*
 * PreferenceActivity form of the swipe-back activity, with the same lifecycle forwarding to a
 * SwipeBackActivityHelper created in onCreate. findViewById falls back to the helper once it
 * exists. Unlike the AppCompat form, scrollToFinishActivity only scrolls the layout and does not
 * convert the activity to translucent.
 */
package cn.beldavel.android.view.swipebacklayout.lib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import cn.beldavel.android.view.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements SwipeBackActivityBase {
	
private SwipeBackActivityHelper mHelper;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();   
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }
	
	@Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
        	return mHelper.findViewById(id);        
        return v;
    }
	
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
