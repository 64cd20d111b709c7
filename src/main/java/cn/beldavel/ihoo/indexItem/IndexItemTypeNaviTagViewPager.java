/*
 * Renders a list row that shows an item's tags as swipeable pages of tag chips, with a row of dots
 * marking the current page. When a new row is built, getView takes the MoTag list from the item
 * and marks one tag selected. It then measures every tag name to split the tags into lines that
 * fit the screen width and groups two lines per page. Each group becomes one TagFlowLayout page,
 * and the pager opens on the page holding the selected tag. Selection, page counts, page views and
 * indicator dots live in instance fields shared by these helpers, so they must run in the order
 * getView calls them.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.TagAdapter;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.flowlayout.TagFlowLayout;
import cn.beldavel.ihquan.entity.MqCustomUi;

import java.util.ArrayList;
import java.util.List;

public class IndexItemTypeNaviTagViewPager extends BaseIndexItemType {

	private Context context;
	private MqCustomUi mqCustomUi;
	/**
	 * One inflated tag page per pager page, rebuilt by initViewPage.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Tags of the current item; each page holds these same MoTag objects, so an isSelected change
	 * is seen on every page.
	 */
	private List<MoTag> list = new ArrayList<MoTag>(); 
	/**
	 * Indicator dots, one per page, in page order.
	 */
	private List<ImageView> imgList = new ArrayList<ImageView>();
	/**
	 * Page whose dot is highlighted; refreshPageIndexImage reverts this dot before highlighting
	 * another.
	 */
	private int currentPageIndex = 0;
	/**
	 * Number of pages, taken by computedPager from the size of pagerViewSize.
	 */
	private int pageSize = 0;
	/**
	 * Position in list of the selected tag; getCurrentPageIndex maps it to a page.
	 */
	private int currentSelectedIndex = 0;
	/**
	 * Tag count of each page in order, so page i starts at the sum of the counts before it.
	 */
	private List<Integer> pagerViewSize = new ArrayList<Integer>();
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem indexItem, Context context, MqCustomUi mqCustomUi) {
		this.context = context;
		this.mqCustomUi = mqCustomUi;
		NaviPage2L5Holder holder = null;
		View rootView = null;
		// Data is bound only when a new row is built; a recycled row is returned as it was, with
		// the tags and page it showed before.
		if(convertView == null){
			rootView = ViewUtils.buildView(R.layout.index_type_navi_page_2l5, parent);
			holder = initLayout(rootView);
			if(list == null)list = new ArrayList<MoTag>();
			list = (List<MoTag>) indexItem.object;
			/**
			 * 重新进来的时候，当前索引恢复至0
			 */
			currentSelectedIndex = 0;
			// Order matters: initData picks the selected index, initViewPage computes pageSize and
			// the pages, initPageInfo needs pageSize to make the dots, and the page lookup needs
			// pagerViewSize.
			this.initData();
			this.initViewPage(holder, indexItem);
			initPageInfo(holder);
			// currentPageIndex is set first, so the call below reverts and then highlights the
			// same dot within the freshly built dot list.
			currentPageIndex = this.getCurrentPageIndex();
			refreshPageIndexImage(currentPageIndex);
			holder.viewPager.setCurrentItem(currentPageIndex);
			rootView.setTag(holder);
		}else{
			rootView = convertView;
			holder = (NaviPage2L5Holder) rootView.getTag();
		}
			
		if(holder == null)
			return rootView;
		
		return rootView;
	}
	
	/**
	 * With a tagId from the custom UI, the first tag whose id equals it is flagged and its
	 * position kept; if none matches, nothing is flagged and the index stays 0. Without a tagId,
	 * the tag at index 0 (reset in getView) is flagged, and an empty list flags nothing.
	 */
	private void initData(){
		if(mqCustomUi.tagId != null){
			int size = list.size();
			for(int i= 0; i < size; i ++){
				MoTag moTag = list.get(i);
				if(moTag.getId().equals(mqCustomUi.tagId.longValue())){
					moTag.isSelected = true;
					currentSelectedIndex = i;
					break;
				}
			}
		}else if(!list.isEmpty()){
			list.get(currentSelectedIndex).isSelected = true;
		}
	}
	
	/**
	 * Each page takes the next run of tags, walked by currentIndex: counts [7, 2] give page 0 the
	 * tags 0 to 6 and page 1 the tags 7 and 8.
	 */
	private void initViewPage(final NaviPage2L5Holder holder, final IndexItem indexItem){
		if(views == null)views = new ArrayList<View>();
		views.clear();
		this.computedPager();
		int currentIndex = 0;//当前数据索引
		for(int i = 0; i < pageSize; i ++){
			View tagView = ViewUtils.buildView(R.layout.index_type_tag_page);
			List<MoTag> tagList = getTagList(new ArrayList<MoTag>(), currentIndex, pagerViewSize.get(i));
            TagFlowLayout flowLayout = (TagFlowLayout)tagView.findViewById(R.id.tfLayout);
            TagAdapter adapter = new TagAdapter(tagList, context, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicks change the selection only when the item has a refresh callback.
					if(indexItem.refreshInterface != null){
						//设置当前选中对象
						MoTag currentMoTag = (MoTag) v.getTag(R.id.tag_object);
						// Flags the clicked tag, clears the old one unless it is the same object,
						// and stores the new position so the next click clears the right tag.
						currentMoTag.isSelected = true;
						
						//取消之前的选中
						MoTag oldSelectedTag = list.get(currentSelectedIndex);
						if(oldSelectedTag != currentMoTag) oldSelectedTag.isSelected = false;
						int clickedIndex = list.indexOf(currentMoTag);
						if(clickedIndex >= 0) currentSelectedIndex = clickedIndex;
						
						indexItem.refreshInterface.onRefresh(v);
					}
				}
			}, false, null);
			adapter.setBackground(R.drawable.bg_tag_not_selected, R.drawable.bg_tag_select);
			adapter.setTextColor(R.color.tag_text_color, R.color.tag_text_select_color);
            flowLayout.setAdapter(adapter);
            views.add(tagView);
            currentIndex += pagerViewSize.get(i); //更新当前索引 
        }
		//设置缓存页数
		holder.viewPager.setOffscreenPageLimit(3);
		// Touches on the surrounding container are passed to the pager, so swipes outside the
		// pager area also turn pages.
		holder.container.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return holder.viewPager.dispatchTouchEvent(event);
			}
		});
		// The pager's adapter copies the views field, so views must be filled before this call.
		holder.viewPager.setAdapter(newPagerAdapter(new ArrayList<View>(views)));
		/**
		 * 回调函数
		 */
		holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Keeps the dot row in step with the page the user swipes to.
				refreshPageIndexImage(index);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if(holder.viewPager != null){
					holder.viewPager.invalidate();
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	
	/**
	 * 计算页面大小
	 * @param list ：元数数据
	 */
	private void initPagerViewSize(List<List<View>> list){
		// Pairs consecutive lines into pages and stores each page's tag count; an odd last line
		// forms a page alone. Example: line sizes [3, 4, 2] give 3 / 2 = 1 plus 1 for the
		// remainder, so two pages with counts 3 + 4 = 7 and 2.
		if(list == null || list.size() == 0)return;
		pagerViewSize.clear();
		int size = list.size();
		int pagerIndex = size / 2;
		if(size % 2 != 0)pagerIndex ++;
		for(int i = 0; i < pagerIndex; i++){
			int pagerCount = 0;
			if(i * 2 + 1 < size){
				pagerCount = list.get(i * 2 + 1).size()
						+ list.get(i * 2).size();
				
			}else{
				pagerCount = list.get(i * 2).size();
			}
			pagerViewSize.add(pagerCount);
		}
	}
	
	/**
	 * 采用拷贝，不用跟随list内容改变而改变
	 * @param list
	 * @param nowStart
	 * @param size
	 */
	private List<MoTag> getTagList(List<MoTag> list, int nowStart,int size){
		// Appends the field list's tags from nowStart up to nowStart + size - 1 to the given list;
		// that range must lie inside the field list.
		int count = nowStart + size;
		for(int i = nowStart; i < count; i++){
			list.add(this.list.get(i));
		}
		return list;
	}
	
	private int getCurrentPageIndex(){
		// Sums page counts until the running total passes the selected index. Example: counts [7,
		// 2] and index 8: 7 is not above 8 but 9 is, so page 1. Returns 0 when no pages were
		// built.
		if(views == null || views.size() == 0)return 0;
		int pagerIndex = 0;
		int size = pagerViewSize.size();
		int tagCount = 0;
		for(int i = 0;i < size; i++){
			tagCount += pagerViewSize.get(i);
			if(currentSelectedIndex < tagCount){
				pagerIndex = i;
				break;
			}
		}
		return pagerIndex;
	}
	
	/**
	 * 初始化分页标识
	 * @param holder
	 */
	private void initPageInfo(NaviPage2L5Holder holder){
		// Rebuilds one 4.66dp dot per page with 2.66dp margins on each side, first removing dots
		// left from an earlier build.
		if(imgList == null)imgList = new ArrayList<ImageView>();
		imgList.clear();
		holder.llPageInfo.removeAllViews();
		ImageView imageView = null;
		LinearLayout.LayoutParams layoutParams = null;
		for(int i = 0; i < pageSize; i++){
			imageView = new ImageView(context);
			layoutParams = new LinearLayout.LayoutParams(ViewUtils.dip2px(4.66f), ViewUtils.dip2px(4.66f));
			layoutParams.leftMargin = ViewUtils.dip2px(2.66f);
			layoutParams.rightMargin = ViewUtils.dip2px(2.66f);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(R.drawable.ic_page_index);
			imgList.add(imageView);
			holder.llPageInfo.addView(imageView);
		}
	}
	
	/**
	 * 刷新页面跳转标识
	 * @param index
	 */
	private void refreshPageIndexImage(int index){
		// Reverts the previous page's dot, highlights the dot at index and records index as the
		// current page; a negative index is ignored.
		if(index < 0)return;
		if(index > pageSize)return;
		imgList.get(this.currentPageIndex).setImageResource(R.drawable.ic_page_index);
		imgList.get(index).setImageResource(R.drawable.ic_page_index_selected);
		currentPageIndex = index;
	}
	
	
	/**
	 * 关联view和Holder
	 * @param view
	 * @return
	 */
	private NaviPage2L5Holder initLayout(View view){
		// Looks up the container, pager and dot row once, so a recycled row can reach them again
		// through its view tag.
		NaviPage2L5Holder holder = new NaviPage2L5Holder();
		holder.container = (LinearLayout) view.findViewById(R.id.container);
		holder.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		holder.llPageInfo = (LinearLayout) view.findViewById(R.id.llPageInfo);
		return holder;
	}
	
	private class NaviPage2L5Holder{
		public LinearLayout container;
		public ViewPager viewPager;
		public LinearLayout llPageInfo;
	}
	
	/******************Viewpager 设置 *****************************/
	private PagerAdapter newPagerAdapter(final List<View> views){
		// Serves a fixed list of page views: a page view is added to the container when the pager
		// asks for it and removed when it is dropped. The page object is the view itself, so
		// isViewFromObject compares identity.
		return new PagerAdapter() {
		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	};
	}
	/**
	 * 计算viewpaiger里页数大小
	 */
	private void computedPager(){
		// Splits the tags into lines the way they would wrap on screen. Each name is measured in a
		// TextView at the tag text size, then widened by 17dp of side padding and a 7dp margin. A
		// new line starts when the next tag would push the running width past the window width
		// minus 11.33dp. Example: with a 1000px limit and tag widths 400, 400 and 300, the first
		// two share a line (800) and the third starts another, since 1100 exceeds 1000.
		List<List<View>> viewList = new ArrayList<List<View>>();
		List<View> viewItemList = new ArrayList<View>();
		int maxTextWidth = CommonUIUtils.getWindowWidth(context) - ViewUtils.dip2px(11.33f);
		int size = this.list.size();
		int currentTextWidth = 0;
		//获取左右间距和
		int reduceWidth = ViewUtils.dip2px(17);
		int rightMargin = ViewUtils.dip2px(7);
		for(int i = 0; i < size; i++){
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_eq_36px));
			textView.setText(list.get(i).name);
			textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int spaceWidth = textView.getMeasuredWidth() + reduceWidth + rightMargin;
			if(spaceWidth + currentTextWidth > maxTextWidth){
				viewList.add(viewItemList);
				viewItemList = new ArrayList<View>();
				currentTextWidth = 0;
			}
			currentTextWidth += spaceWidth;
			viewItemList.add(textView);
		}
		// The last line is added even when empty, so an empty tag list still yields one page with
		// a count of 0.
		viewList.add(viewItemList);
		//计算页面大小
		this.initPagerViewSize(viewList);
		pageSize = pagerViewSize.size();
	}
	
}
