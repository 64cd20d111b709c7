/*
 * ViewPager adapter over a fixed list of views built in advance. The page object is the view
 * itself, so isViewFromObject compares identity. destroyItem only detaches the view, so the same
 * view can be added again later.
 */
package cn.beldavel.ihoo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 图片浏览的ViewPager Adapter: 每页就是传入的一个视图(由SlideImageLayout生成)。
 */
public class SlideImageAdapter extends PagerAdapter {
	private ArrayList<View> pageViews;

	public SlideImageAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		// A view can have only one parent, so each page is added here and removed in destroyItem.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
