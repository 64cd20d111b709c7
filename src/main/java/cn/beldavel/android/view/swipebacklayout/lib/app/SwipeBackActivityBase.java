package cn.beldavel.android.view.swipebacklayout.lib.app;

import cn.beldavel.android.view.swipebacklayout.lib.SwipeBackLayout;

public interface SwipeBackActivityBase {

    /**
     * @return the SwipeBackLayout associated with this activity.
     */
     SwipeBackLayout getSwipeBackLayout();

    /**
     * Implementations toggle only the swipe gesture. The layout itself stays attached.
     */
    void setSwipeBackEnable(boolean enable);

    /**
     * Scroll out contentView and finish the activity
     */
    void scrollToFinishActivity();

}
