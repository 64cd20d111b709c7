/*
 * Pages through a list of picture references, one full-width square image per page. Each page's
 * ImageView is built fresh in instantiateItem and loaded at big size. That view is itself the key
 * that isViewFromObject compares and destroyItem removes. The context must be a BaseActivity,
 * since loading casts it to reach the window manager.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;

import java.util.List;

public class PicViewPageAdapter extends PagerAdapter {
	private Context context;
	private List<String> imageUrls;
	
	public PicViewPageAdapter(List<String> imageUrls, Context context){
		this.imageUrls = imageUrls;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero pages.
		return imageUrls != null ? imageUrls.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(CommonUIUtils.getWindowWidth(context),CommonUIUtils.getWindowWidth(context)));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageManager.loadImage(PicInfoManager.getPicUrl(imageUrls.get(position), PicInfoManager.IMAGE_SIZE_BIG), imageView,
				ImageManager.DB_BITMAP_TYPE_GOODS_DETATL, ((BaseActivity)context).getWindowManager(),CommonUIUtils.getWindowWidth(context),null);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all pages
		// from the current list.
		return POSITION_NONE;
	}
}
