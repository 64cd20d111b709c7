/*
 * AppCompat activity that hands its swipe-back behaviour to a SwipeBackActivityHelper. The helper
 * is created in onCreate and told of onPostCreate after super runs. getSwipeBackLayout and
 * setSwipeBackEnable therefore only work after onCreate. View lookups fall back to the helper when
 * the normal search finds nothing. scrollToFinishActivity first makes the activity translucent and
 * then scrolls its content out.
 */
package cn.beldavel.android.view.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.beldavel.android.view.swipebacklayout.lib.SwipeBackLayout;
import cn.beldavel.android.view.swipebacklayout.lib.Utils;

/**
 * Activity with swipe back enabled. Using {@link SwipeBackActivityHelper}
 */
public class SwipeBackActivity extends AppCompatActivity implements SwipeBackActivityBase {

	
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
        // mHelper is null for any lookup made before onCreate has created it, so the fallback is
        // skipped in that case.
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
        // The translucent conversion is done before the scroll starts.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
