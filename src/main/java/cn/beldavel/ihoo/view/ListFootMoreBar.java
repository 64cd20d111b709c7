/*
 * Provides the footer bar that ends a ListView and triggers loading of more rows. A tap, or the
 * scroll listener when auto loading is on, calls the registered OnGetMoreListener. showLoading and
 * hideLoading swap the hint text for the loading view, while show and hide switch between full
 * height and a collapsed, gone state. The isShow and isLoading flags gate both these switches and
 * auto loading.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihoo.R;

/**
 * ListView - 底部的 更多 控件
 * 加载更多时，显示加载中状态
 */
public class ListFootMoreBar extends RelativeLayout {
	public interface OnGetMoreListener{
		public void onGetMore();
	}
	
	private LinearLayout llLoading;
	private TextView tvMore;
	private boolean isLoading = false;
	/**
	 * Starts true, so show does nothing until hide has run once.
	 */
	private boolean isShow = true;
	private OnGetMoreListener listener = null;
	/**
	 * 每次获取更多的数据数量
	 */
	private int getMoreAmount = 10; 
	
	/**
	 * Height in dp, converted to pixels each time the layout params are set.
	 */
	private float mFooterViewHeight = 50; // 底部的高度
	
	public ListFootMoreBar(Context context) {
		super(context);
		initView();
	}
	
    public ListFootMoreBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
    
	public ListFootMoreBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void resetHeight() {
		// Uses AbsListView params because IndexView adds the bar as a ListView footer.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(mFooterViewHeight));
		setLayoutParams(lp);
	}
	
	private void initView() {
		resetHeight();
		bindOnClickListener();
	}
	
	/**
	 * 绑定点击监听
	 */
	private void bindOnClickListener(){
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onGetMore();
				}
			}
		});
	}
	
	/** 是否已滚动到最后一条且可自动加载 */
    boolean isAtLastPosition = false;
	
	/**
	 * 定义滚动事件,实现自动加载数据
	 */
	public AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
		// Loading starts only when scrolling comes to rest after onScroll has flagged the last
		// row, so a fling to the end loads once it stops.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//将要滚动到最后一条Item
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isAtLastPosition){
		        //加载数据 
				listener.onGetMore();
			}
			if(isAtLastPosition && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				Log.e("ScrollState: "+scrollState);
		}
		
		/**
		 * 第一个可见item的位置，可见的item数量，总共的item数量
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount	) {
			// A hidden or already loading bar never arms auto loading, so a second request cannot
			// start while one is in progress.
			if(!isShow || isLoading){
				isAtLastPosition = false;
				return;
			}
			//如果滚动的最后一行等于结点的item个数，即滚到最后那一行
			if(firstVisibleItem + visibleItemCount == totalItemCount){
				// Auto loading also needs the user setting; with it off, only taps load more.
				if(!SettingService.getBooleanSetting(SettingItem.AUTO_LOAD_MORE)){
					isAtLastPosition = false;
					return;
				}
				if(listener!=null){
					isAtLastPosition = true;
				}
			}else{
				isAtLastPosition = false;
			}
		}
	};

	public boolean isShow() {
		return isShow;
	}
	
	/**
	 * 显示底部
	 * @return 状态是否改变
	 */
	public boolean show(){
		// Returns false with no change when already shown; the return value reports whether the
		// state changed.
		if(isShow) {
			return false;
		}
		this.setVisibility(View.VISIBLE);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(mFooterViewHeight)));
		isShow = true;
		return true;
	}
	
	/**
	 * 显示底部
	 * @param resetLayout 是否重新包装布局，在没有数据时会影藏该布局
	 * @return 状态是否改变
	 */
	public boolean show(boolean resetLayout){
		if(isShow) {
			return false;
		}
		this.setVisibility(View.VISIBLE);
		
		if(resetLayout) {
			// This variant sets FrameLayout params, and only when asked to.
			this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(mFooterViewHeight)));
		}
		isShow = true;
		return true;
	}
	
	/**
	 * 隐藏底部
	 * @return 状态是否改变
	 */
	public boolean hide(){
		if(!isShow) {
			return false;
		}
		// Collapses to a height of 1 pixel as well as going gone.
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		this.setVisibility(View.GONE);
		isShow = false;
		return true;
	}
	
	/**
	 * 隐藏底部
	 * @param resetLayout 是否重新包装布局，在没有数据时会影藏该布局
	 * @return 状态是否改变
	 */
	public boolean hide(boolean resetLayout){
		if(!isShow) {
			return false;
		}
		
		if(resetLayout) {
			this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));
		}
		this.setVisibility(View.GONE);
		
		isShow = false;
		return true;
	}
	
	public boolean showLoading(){
		// Returns false and changes nothing when already loading; otherwise it hides the hint and
		// shows the loading view.
		if(isLoading){
			return false;
		}
		
		isLoading = true;
		getTvHint().setVisibility(View.GONE);
		getPbFooter().setVisibility(View.VISIBLE);
		return true;
	}
	
	public void hideLoading(){
		isLoading = false;
		// Always resets the hint to the standard more string, overwriting any custom hint text.
		getTvHint().setText(R.string.system_more);
		getTvHint().setVisibility(View.VISIBLE);
		getPbFooter().setVisibility(View.GONE);
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public OnGetMoreListener getListener() {
		return listener;
	}

	public void setListener(OnGetMoreListener listener) {
		this.listener = listener;
	}
	
	public LinearLayout getPbFooter() {
		// Children are looked up once and then cached; the bar's content must contain llLoading
		// and tvMore.
		if(llLoading == null) {
			llLoading = (LinearLayout) this.findViewById(R.id.llLoading);
		}
		return llLoading;
	}

	public TextView getTvHint() {
		if(tvMore == null) {
			tvMore = (TextView) this.findViewById(R.id.tvMore);
		}
		return tvMore;
	}
}
