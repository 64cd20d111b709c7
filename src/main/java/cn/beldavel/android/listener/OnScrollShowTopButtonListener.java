/*
 * Single callback telling whether a top button should show for the given ListView.
 */
package cn.beldavel.android.listener;

import android.widget.ListView;

public interface OnScrollShowTopButtonListener {

	public void onScrollShowTopButton(boolean show, ListView list);
}
