/*
 * Shows a grid of the user's favourite forums loaded from MoUserFavoriteService. onCreate
 * registers the cache item and builds the views. onResume reloads only when isCacheExpired reports
 * so, while refresh reloads unconditionally. Both paths go through getFavoriteList, whose callback
 * clears and refills the favoriteList shared with the adapter, or shows a no-content hint. The
 * header's more button opens a one-item dialog that hands off to DialogUtils.showMoreUnit.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserFavForumListAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的论坛列表
 */
public class UserFavForumListActivity extends IHooActivity {

	public static final int TYPE_FAVORITE = 1;
	private GridView gvList;
	public TextView tvNoDataHint;
	private UserFavForumListAdapter favoriteAdapter;
	/**
	 * Passed to the adapter in initView and afterwards only cleared and refilled, never
	 * reassigned, so the adapter keeps the same list instance.
	 */
	private List<MoUserFavorite> favoriteList = new ArrayList<MoUserFavorite>();
	private Long userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fav_forum_list);

		// Registers the cache item that isCacheExpired in onResume checks and that
		// notifyCacheDataUpdated marks fresh after a successful load; onCreate runs before
		// onResume, so it is set in time.
		setCacheInfo(new CacheItem[] { CacheItem.USER_FAV_FORUM_LIST });
		// 初始化界面
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检测缓存
		if (isCacheExpired()) {
			getFavoriteList();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		gvList = (GridView) findViewById(R.id.gvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);

		initHeaderBar();

		favoriteAdapter = new UserFavForumListAdapter(this, favoriteList);
		gvList.setAdapter(favoriteAdapter);
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "关注的论坛", null, null, null,
				false);
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/**
	 * 刷新界面
	 */
	public void refresh() {
		super.refresh();
		getFavoriteList();
	}

	/**
	 * 收藏列表
	 */
	private void getFavoriteList() {
		showLoading(R.string.system_loading);
		// Hides any empty-state hint left from an earlier load while the new request is pending.
		tvNoDataHint.setVisibility(View.GONE);

		// Byte.toString turns the byte 5 into the type string "5" that the service expects.
		String favType = Byte.toString((byte) 5);
		// Requests a single page from offset 0 of at most 200 entries; there is no paging on this
		// screen.
		MoUserFavoriteService.getFavoriteList(userId, favType, 0, 200,
				new QnServiceHandler<MoUserFavorite>() {
					public void onComplete(QnServiceResult<MoUserFavorite> result) {
						hideLoading();
						// An empty errCode means success; any other code goes to the handler's
						// default onComplete.
						if (result.errCode.equals("")) {
							notifyCacheDataUpdated();
							favoriteList.clear();
							if (result.list != null && result.list.size() > 0) {
								favoriteList.addAll(result.list);
								favoriteAdapter.notifyDataSetChanged();
							} else {
								// Notifies even when nothing came back, so the grid drops the
								// entries cleared above.
								favoriteAdapter.notifyDataSetChanged();
								tvNoDataHint.setVisibility(View.VISIBLE);
								tvNoDataHint
										.setText(R.string.user_my_favorite_forum_no_content);
								tvNoDataHint.setTextColor(getResources()
										.getColor(R.color.list_no_content));
							}
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * 弹出对话框
	 */
	private void showDialog() {
		String[] items = new String[] { getString(R.string.dialog_select_follow_unit_more) };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						DialogUtils.showMoreUnit(UserFavForumListActivity.this);
					}
				}).create();
		dlg.show();
		// Called on the dialog after show, letting a tap outside it dismiss it.
		dlg.setCanceledOnTouchOutside(true);
	}

}
