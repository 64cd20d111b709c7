/*
 * Pages a ViewPager over a fixed list of prebuilt views, adding a view to the container when its
 * page is created and removing it when destroyed. Page titles come from index 1 of the matching
 * tabsList entry.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.beldavel.android.log.Log;

import java.util.List;

public class IndexPageAdapter extends PagerAdapter {
	private Context context;
	private List<View> mListViews;
	private List<String[]> tabsList;

	public IndexPageAdapter(List<View> mListViews, List<String[]> tabsList,
			Context context) {
		this.mListViews = mListViews;
		this.tabsList = tabsList;
		this.context = context;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabsList.get(position)[1];
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i("index", "destroyItem " + position);
		// A position past the end of the views list is skipped, so nothing is removed for it.
		if (mListViews.size() > position) {
			container.removeView(mListViews.get(position));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mListViews.get(position));
		return mListViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so an identity comparison matches a page
		// to its key.
		return view == object;
	}
}
