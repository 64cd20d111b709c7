/*
 * Lists followed shops, either the signed-in user's own or those of another user whose id arrives
 * in the "userId" extra, 20 entries per page. onResume loads the first page when the cache is
 * expired. A scroll listener requests the next page, starting at the current list size, once the
 * last data row is visible and scrolling stops. getFavoriteList's callback resets or appends to
 * favoriteList, shows the no-content panel for an empty first page, and adds or removes the
 * ListFootMoreBar footer depending on whether another page may exist. The header's more button
 * opens a dialog of related list screens.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserMyFavoriteAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;

import java.util.ArrayList;
import java.util.List;

/** 关注的魅店列表 */
public class UserFavUnitListActivity extends IHooActivity implements
		View.OnClickListener {

	private ListView lvList;
	private RelativeLayout rlNoContent;
	private ListFootMoreBar footerView;
	private UserMyFavoriteAdapter favoriteAdapter;

	/**
	 * Page size, used both as the request limit and to detect the last page.
	 */
	private final int LIMIT = 20;
	private List<MoUserFavorite> favoriteList = new ArrayList<MoUserFavorite>();

	/**
	 * 0 means no user was passed; the header then reads "我关注的魅店" and the service is sent null.
	 */
	private Long userId = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);

		setCacheInfo(new CacheItem[] { CacheItem.USER_FAV_UNIT_LIST });

		// 获取数据
		if (getIntent().hasExtra("userId"))
			userId = getIntent().getLongExtra("userId", 0);

		// 初始化界面
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCacheExpired()) {
			getFavoriteList(0, LIMIT);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		rlNoContent = (RelativeLayout) findViewById(R.id.rlNoContent);

		// 初始化标题栏
		headerBar.setVisibility(View.VISIBLE);
		initHeaderBar();

		// 初始化分页栏
		footerView = (ListFootMoreBar) ViewUtils.buildView(
				R.layout.view_list_foot_more, lvList);
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& this.lastItemIndex == favoriteAdapter.getCount() - 1) {
					// The isLoading guard stops a second request for the same page when another
					// idle event arrives while one is still in flight.
					if (footerView.isShow() && !footerView.isLoading())
						getFavoriteList(favoriteList.size(), LIMIT);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer occupies the last visible row, so one more is subtracted to reach the
				// last data row. E.g. with 20 items plus footer, first=12 and visible=9 cover
				// positions 12..20, giving 19, which equals getCount()-1, so the next page is
				// loaded from offset 20.
				this.lastItemIndex = firstVisibleItem + visibleItemCount - 1
						- 1;
			}
		});

		// 初始化列表
		favoriteAdapter = new UserMyFavoriteAdapter(this, favoriteList);
		lvList.setAdapter(favoriteAdapter);
		lvList.setDividerHeight(ViewUtils.dip2px(9.33f));
		lvList.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				(userId != null && userId != 0L) ? "ta关注的魅店" : "我关注的魅店", null, null, null,
				false);
		headerBar.bindMoreBtnClick(this);
	}

	private void initNoContent() {
		rlNoContent.setVisibility(View.VISIBLE);
		ImageView ivPic = (ImageView) rlNoContent.findViewById(R.id.ivPic);
		ivPic.setImageResource(R.drawable.ic_fav_unit_l);

		TextView tvText = (TextView) rlNoContent.findViewById(R.id.tvText);
		tvText.setText("暂无关注的魅店");
	}

	/**
	 * 我的收藏
	 * 
	 * @param start 起始位置
	 * @param limit 每页条数
	 */
	private void getFavoriteList(final int start, final int limit) {
		// Hides the empty panel before every request so it only reappears if this response is
		// empty.
		rlNoContent.setVisibility(View.GONE);

		String favType = Byte.toString((byte) 4);
		if (start != 0) {
			// Only later pages show the footer spinner; the first page loads without it.
			footerView.showLoading();
		}
		// A userId of 0 is sent as null rather than 0.
		MoUserFavoriteService.getFavoriteList(
				(userId == 0L) ? null : userId, favType, start, limit,
				new QnServiceHandler<MoUserFavorite>() {
					public void onComplete(QnServiceResult<MoUserFavorite> result) {
						footerView.hideLoading();
						if (result.errCode.equals("")) {
							notifyCacheDataUpdated();
							if (result.list != null && result.list.size() > 0) {
								if (favoriteList == null)
									favoriteList = new ArrayList<MoUserFavorite>();
								// A load from offset 0 is a full reload: the list is cleared and a
								// fresh adapter is attached so no old rows remain.
								if (start == 0) {
									favoriteList.clear();
									favoriteAdapter = new UserMyFavoriteAdapter(
											UserFavUnitListActivity.this,
											favoriteList);
									lvList.setAdapter(favoriteAdapter);
								}
								// Appends at the end, so pages accumulate in request order and
								// favoriteList.size() becomes the next start offset.
								favoriteList.addAll(favoriteList.size(),
										result.list);
								favoriteAdapter.notifyDataSetChanged();
								lvList.setVisibility(View.VISIBLE);
							} else if (start == 0) {
								initNoContent();
								lvList.setVisibility(View.GONE);
							}
							// The footer is attached once after the first successful response, and
							// setAdapter is called again so the list takes the new footer into
							// account.
							if (lvList.getFooterViewsCount() == 0) {
								lvList.addFooterView(footerView);
								lvList.setAdapter(favoriteAdapter);
							}
							// A page shorter than LIMIT, e.g. 7 of 20, is taken as the last one
							// and the footer is removed; a later reload from 0 adds it back
							// through the check above.
							if (result.list == null
									|| result.list.size() < LIMIT)
								lvList.removeFooterView(footerView);
						} else {
							// On an error the default handling runs and the screen is closed.
							super.onComplete(result);
							finish();
						}
					}
				});
	}

	public void onClick(View view) {
		if (view == headerBar.rlMore) {
			showMoreDialog();
		}
	}

	/**
	 * 弹出更多对话框
	 */
	private void showMoreDialog() {
		// The dialog positions 0, 1 and 2 map, in order, to the promotion, status and clerk list
		// activities below.
		String[] items = { getResources().getString(R.string.dialog_select_promo),
				getResources().getString(R.string.dialog_select_status),
				getResources().getString(R.string.dialog_select_clerk_all) };
		new AlertDialog.Builder(this).setTitle("选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(
									UserFavUnitListActivity.this,
									UserFusPromoListActivity.class);
							startActivity(intent);
						} else if(which == 1) {
							Intent intent = new Intent(
									UserFavUnitListActivity.this,
									UserFusStatusListActivity.class);
							startActivity(intent);
						} else if (which == 2) {
							Intent intent = new Intent(
									UserFavUnitListActivity.this,
									UserFusClerkListActivity.class);
							startActivity(intent);
						} else if (which == 3) {
							finish();
							mainActivity.changeMainTab(
									"menu_tabs_more_home",
									R.id.main_radio_more_home);
							Intent intent = new Intent(
									UserFavUnitListActivity.this,
									MainActivity.class);
							startActivity(intent);
						}
					}
				}).show().setCanceledOnTouchOutside(true);
	}

}
