/*
 * Shows a paged category picker in which each page holds ten categories in two rows of five, with
 * a dot indicator below. initCategoryViewPage copies item.object into mqCategoryList and prepends
 * a synthetic category with id 0. It builds one page view per ten entries, wires the pager, and
 * sets pageSize. Only then can initPageInfo create one dot per page, and refreshSelectedCategory
 * and refreshPageImage mark the starting cell and page. The lists, indices and pageSize are
 * instance fields shared by the adapter, the listeners and these helpers. The whole build happens
 * only when getView creates the view; a recycled view is returned without rebinding.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.util.ArrayList;
import java.util.List;

public class IndexItemTypeNaviPage2L5 extends BaseIndexItemType{
	/**
	 * Caches the container, the pager and the dot strip of one inflated view.
	 */
	private class NaviPage2L5Holder{
		public LinearLayout container;
		public ViewPager viewPager;
		public LinearLayout llPageInfo;
		
	}
	private Context context;
	private MqCustomUi mqCustomUi;
	/**
	 * Holds one prebuilt page layout per ten categories, served to the pager by pagerAdapter.
	 */
	private List<View> views = new ArrayList<View>();
	private List<MqCategory> mqCategoryList = new ArrayList<MqCategory>();
	private List<ImageView> imgList = new ArrayList<ImageView>();
	/**
	 * The page whose dot is currently orange; refreshPageImage greys this dot before marking the
	 * new one.
	 */
	private int currentPageIndex = 0;
	private int pageSize = 0;
	private boolean fristLoad = true;
	/**
	 * The index in mqCategoryList of the highlighted cell, where 0 is the prepended category.
	 */
	private int currentSelectedCategoryIndex = 0;
	
	/**
	 * 初始化变量
	 * @param convertView
	 * @return NaviPage2L5Holder
	 */
	private NaviPage2L5Holder initLayout(View convertView){
		NaviPage2L5Holder naviPage2L5Holder = new NaviPage2L5Holder();
		naviPage2L5Holder.container = (LinearLayout) convertView.findViewById(R.id.container);
		naviPage2L5Holder.viewPager = (ViewPager) convertView.findViewById(R.id.viewPager);
		naviPage2L5Holder.llPageInfo = (LinearLayout) convertView.findViewById(R.id.llPageInfo);
		return naviPage2L5Holder;
	}
	@Override
	public View getView(int idx, View convertView, ViewGroup parent, IndexItem indexItem, Context context,MqCustomUi customUi) {
		this.context = context;
		this.mqCustomUi = customUi;
		NaviPage2L5Holder naviPage2L5Holder = null;
		if(convertView == null){
			// All setup happens only on first creation, so a recycled view keeps the categories it
			// was first built with.
			convertView = ViewUtils.buildView(R.layout.index_type_navi_page_2l5, parent);
			naviPage2L5Holder = initLayout(convertView);
			initCategoryViewPage(naviPage2L5Holder,indexItem,convertView);
			initPageInfo(naviPage2L5Holder);
			
			currentSelectedCategoryIndex = 0;
			// Entry 0 is the category prepended in initCategoryViewPage, so the list is never
			// empty at this point.
			MqCategory selectedCategory = mqCategoryList.get(0);
			if(mqCustomUi.categoryId!=null){
				MqCategory foundCategory = MqCategoryService.getUnitCategoryByNameId(mqCustomUi.categoryId,null);
				// The preset category replaces the default only when it is found and has an id.
				// Its position comes from getCategoryIndex, which returns 0 when it is not in the
				// list.
				if(foundCategory != null && foundCategory.getId()!= null){
					selectedCategory = foundCategory;
					currentSelectedCategoryIndex = getCategoryIndex(selectedCategory);
				}
			}
			refreshSelectedCategory(currentSelectedCategoryIndex,selectedCategory);
			
			// The page holding the selection, e.g. index 23 lies on page 2.
			currentPageIndex = currentSelectedCategoryIndex / 10; 
			refreshPageImage(currentPageIndex);
			// The adapter was already set in initCategoryViewPage, so the pager can jump straight
			// to that page.
			naviPage2L5Holder.viewPager.setCurrentItem(currentPageIndex);
			convertView.setTag(naviPage2L5Holder);
		}else{
			naviPage2L5Holder = (NaviPage2L5Holder) convertView.getTag();
		}
		if(naviPage2L5Holder == null)
			return convertView;
		
		return convertView;
	}


	/**
	 * 初始化ViewPager
	 * @param  holder
	 * @return void
	 */
	private void initCategoryViewPage(final NaviPage2L5Holder holder, final IndexItem item,View convertView) {
		//重置
		views = new ArrayList<View>();
		views.clear();
		//重置
		if ( mqCategoryList == null) {
			mqCategoryList = new ArrayList<MqCategory>();
		}
		mqCategoryList.clear();
		
		// item.object must be a List of MqCategory. Inserting at size() appends, and the list was
		// just cleared.
		mqCategoryList.addAll(mqCategoryList.size(),(List<MqCategory>) item.object);
		MqCategory mqCategory = new MqCategory();
		mqCategory.name = "推荐";
		mqCategory.setId(0L);
		// Putting the synthetic category at position 0 shifts every real category up by one
		// position.
		mqCategoryList.add(0, mqCategory);
		
		// The page count rounds up: 24 entries give 2 + 1 = 3 pages.
		pageSize = (mqCategoryList.size() / 10) + (mqCategoryList.size() % 10 == 0 ? 0 : 1);
	
		for (int index = 0; index < pageSize; index++) {
			View pageItemLayout = ViewUtils.buildView(R.layout.index_type_category_page);
			views.add(pageItemLayout);
		}
		
		for (int i = 0; i < mqCategoryList.size(); i++) {
			// Only the cells that hold a category are made visible here; the remaining cells on
			// the last page keep the visibility from the inflated layout.
			RelativeLayout navi6btnItemLayout = getPageItemLayout(i);
			navi6btnItemLayout.setVisibility(View.VISIBLE);
			MqCategory category = mqCategoryList.get(i);
			((TextView)navi6btnItemLayout.findViewById(R.id.tvText)).setText(category.name);
			((ImageView)navi6btnItemLayout.findViewById(R.id.ivPic)).setImageResource(
					CommonUIUtils.getResId(context,
							"ic_category_type_" + category.getId(),
							"ic_category_type_default"));
			// The category is stored as a tag so that the refresh callback can read it from the
			// clicked view.
			navi6btnItemLayout.setTag(R.id.tag_object, category);
			// A click only forwards the view to item.refreshInterface; the highlight is not moved
			// here.
			navi6btnItemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(item.refreshInterface != null){
						item.refreshInterface.onRefresh(v);
					}
				}
			});
		}
		// Keeps up to three pages on each side of the current one attached instead of recreating
		// them.
		holder.viewPager.setOffscreenPageLimit(3);
		
		// Touches anywhere on the container are forwarded to the pager, so swiping beside it still
		// turns pages.
		holder.container.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return holder.viewPager.dispatchTouchEvent(event);
			}
		});

		// The adapter reads the views field, which must already hold the pages built above.
		holder.viewPager.setAdapter(pagerAdapter);
		holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Moves the orange dot to the newly selected page.
			public void onPageSelected(int index) {
				refreshPageImage(index);
			}

			public void onPageScrolled(int i, float f, int j) {
				if (holder.viewPager != null) {
					holder.viewPager.invalidate();
				}

			}

			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	private RelativeLayout getPageItemLayout(int i) {
		// Maps a list index to its cell, e.g. 23 goes to page 2, local index 3, row 0, column 3.
		LinearLayout pageLayout = (LinearLayout) views.get(i / 10);
		i = i % 10;
		int defaultRow = i / 5;
		LinearLayout navi6BtnLayout = (LinearLayout) pageLayout.getChildAt(defaultRow);
		return (RelativeLayout)navi6BtnLayout.getChildAt(i % 5);
	}

	/**
	 * Every page is a prebuilt view: instantiateItem attaches it and returns the view itself as
	 * the key, and isViewFromObject compares by identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		public int getCount() {
			return views.size();
		}
		
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
		
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
		
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	};
	
	private void refreshSelectedCategory(int selectedIndex,MqCategory selectedCategory) {
		// The cell at currentSelectedCategoryIndex is reset first, so that field must still name
		// the previous selection when this method is called.
		RelativeLayout itemLayout = getPageItemLayout(currentSelectedCategoryIndex);
		((ImageView)itemLayout.findViewById(R.id.ivPic)).setImageResource(
				CommonUIUtils.getResId(context,
						"ic_category_type_" + selectedCategory.getId(),
						"ic_category_type_default"));
		itemLayout.findViewById(R.id.tvSelect).setVisibility(View.GONE);
		((TextView)itemLayout.findViewById(R.id.tvText)).setTextColor(context.getResources().getColor(R.color.category_name_color));
		
		// The selected icon name appends _selected to the id-based name, and falls back to the
		// default selected icon when no resource is found.
		RelativeLayout selectedItemLayout = getPageItemLayout(selectedIndex);
		((ImageView)itemLayout.findViewById(R.id.ivPic)).setImageResource(
				CommonUIUtils.getResId(context,
						"ic_category_type_" + selectedCategory.getId()
						+ "_selected",
						"ic_category_type_default_selected"));
		selectedItemLayout.findViewById(R.id.tvSelect).setVisibility(View.VISIBLE);
		((TextView)selectedItemLayout.findViewById(R.id.tvText)).setTextColor(context.getResources().getColor(R.color.category_name_color_select));
		// The field is updated last, so the next call resets this cell.
		currentSelectedCategoryIndex = selectedIndex;
	}

	/**
	 * 初始化页面信息
	 * @param  holder
	 * @return void
	 */
	private void initPageInfo(NaviPage2L5Holder holder) {
		// 页面焦点重置
		if (imgList == null) {
			imgList = new ArrayList<ImageView>();
		}
		imgList.clear();
		
		holder.llPageInfo.removeAllViews();
		// Adds one grey dot per page, 4.66 dp square with 2.66 dp margins, and keeps them in
		// imgList in page order.
		for (int i = 0; i < pageSize; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewUtils.dip2px(4.66f), ViewUtils.dip2px(4.66f));
			params.leftMargin = ViewUtils.dip2px(2.66f);
			params.rightMargin = ViewUtils.dip2px(2.66f);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.ic_page_gray);
			imgList.add(imageView);
			holder.llPageInfo.addView(imageView);
		}
	
	}
	
	/**
	 * 获取分类在列表中的位置
	 * @param  category
	 * @return 位置,找不到时为0
	 */
	private int getCategoryIndex(MqCategory category) {
		// Returns 0 for a null category, a missing id or no match, which selects the prepended
		// category. Every entry in the list must have a non-null id.
		if(category ==null || category.getId()==null)
			return 0;
		if(mqCategoryList!=null && mqCategoryList.size()>0){
			for (int i = 0; i < mqCategoryList.size(); i++) {
				if(mqCategoryList.get(i).getId().equals(category.getId()))
					return i;	
			}
		}

		return 0;
	}

	/**
	 * 设置选中页面
	 * @param newCurrentPageIndex
	 * @return void
	 */
	private void refreshPageImage(int newCurrentPageIndex) {
		// The old dot turns grey before the new one turns orange, so exactly one page is marked
		// afterwards.
		if(newCurrentPageIndex<0 || newCurrentPageIndex>pageSize)
			return ;
		imgList.get(currentPageIndex).setImageResource(
				R.drawable.ic_page_gray);
		imgList.get(newCurrentPageIndex).setImageResource(
				R.drawable.ic_page_orange);
		currentPageIndex = newCurrentPageIndex;
	
	}
}
