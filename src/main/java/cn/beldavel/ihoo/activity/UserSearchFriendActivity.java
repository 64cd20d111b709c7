/*
 * Searches users by keyword and shows the results as a paged list. The search button or the Enter
 * key calls getData(0) for a fresh search. Scrolling to the end while the footer is shown calls
 * getData(list.size()) for the next page. Results accumulate in list, which is shared with
 * UserListAdapter. The "load more" footer is attached after the first non-empty page and removed
 * once a page comes back short or empty. An empty first page replaces the list with noListHint.
 */
package cn.beldavel.ihoo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserListAdapter;
import cn.beldavel.ihoo.view.ListFootMoreBar;

import java.util.ArrayList;
import java.util.List;

public class UserSearchFriendActivity extends IHooActivity implements View.OnClickListener {
	private RelativeLayout rlBack;
	private Button btnSearch;
	private ListView lvList;
	private TextView noListHint;
	private EditText etInput;
	private List<MoUser> list = new ArrayList<MoUser>();
	private LinearLayout llLoading;
	private TextView tvMore;
	private ListFootMoreBar footerView;		//列表底部加载更多
	private UserListAdapter adapter;
	/**
	 * A page shorter than this means there are no further results.
	 */
	private int limit = 10;	//每页显示条目数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_search_friend);
		initView();
		// The footer is built here but attached only when the first results arrive.
		footerView = (ListFootMoreBar)ViewUtils.buildView(R.layout.view_list_foot_more, lvList);
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;	//当前屏幕中可见列表中的index值最大的项  
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
								lastItemIndex == adapter.getCount()-1 && footerView.isShow()) {
					if(!footerView.isLoading()){
						getData(list.size());
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The extra -1 discounts the footer row: with first index 0 and 11 visible rows
				// (10 items plus footer), this gives 9, which matches adapter.getCount()-1 when
				// the adapter holds 10 items.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;	
			}
		});
		adapter = new UserListAdapter(this, list);
		lvList.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	
	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		lvList = (ListView) findViewById(R.id.lvList);
		noListHint = (TextView) findViewById(R.id.noListHint);
		etInput = (EditText) findViewById(R.id.etInput);
		btnSearch.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		noListHint.setOnClickListener(this);
		etInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					if(StringUtils.stringIsEmpty(etInput.getText().toString())){
						ViewUtils.showToast("请输入关键字");
						return false;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before a fresh search.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					getData(0);
				}
				// Always returns false, so the EditText still receives its default key handling.
				return false;
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		if(v == btnSearch){
			getData(0);
		} else if(v == rlBack){
			this.finish();
		}
		
	}
	
	//搜索用户列表
	private void getData(final int start){
		final String keyword = etInput.getText().toString();
		// The keyword is checked on every call, paging included, because a page request reuses the
		// current input text.
		if(StringUtils.stringIsEmpty(keyword)){
			ViewUtils.showToast("请输入关键字");
			return;
		}
		// Only a fresh search shows the full-screen loader; paging relies on the footer's loading
		// state.
		if(start == 0)
			showLoading(R.string.system_loading);
		footerView.showLoading();
		noListHint.setVisibility(View.GONE);
		MoUserService.searchUserList(keyword, start, limit, new QnServiceHandler<MoUser>(){
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				footerView.hideLoading();
				if(result.errCode.equals("")){
					if(start == 0)		//刷新按钮或者第一次加载。清空列表
						list.clear();
					if(result.list != null && result.list.size() > 0){
						lvList.setVisibility(View.VISIBLE);
						list.addAll(list.size(), result.list);
						// The footer is added once, on the first non-empty page, and the adapter
						// is set again so the ListView shows the footer.
						if(lvList.getFooterViewsCount() == 0){
							lvList.addFooterView(footerView);
							lvList.setAdapter(adapter);
						}
						// A short page, for example 7 rows with a limit of 10, means the last page
						// was reached, so the footer is removed.
						if(result.list.size() < limit){	//获取数据少于limit，移除footerView
							lvList.removeFooterView(footerView);
						}
					} else {
						// An empty first page hides the list; an empty later page only removes the
						// footer.
						if(start == 0){			//第一次加载就无数据，隐藏列表
							lvList.setVisibility(View.GONE);
							noListHint.setVisibility(View.VISIBLE);
						} else if(lvList.getFooterViewsCount() > 0){
							lvList.removeFooterView(footerView);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
}
