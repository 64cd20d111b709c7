/*
 * Personal-center record screen with two tabs sharing one content area: recent calls, loaded whole
 * from MqLastCallLogService, and favorites, paged from MoUserFavoriteService through a "more"
 * footer. refreshList switches tabs by hiding both lists, starting the matching fetch, restyling
 * the menu and showing the chosen list; the call-log tab opens first. Tapping a call-log row loads
 * that album's photos. When at least one photo comes back, the call is counted through
 * MqAlbumService.addTelCount and PhoneWindowDialog receives the photos and name and dials the
 * album's number.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserMyCallLogAdapter;
import cn.beldavel.ihoo.adapter.UserMyFavoriteAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PhoneWindowDialog;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqAlbumService;
import cn.beldavel.ihquan.service.MqLastCallLogService;
import cn.beldavel.ihquan.service.MqPhotoService;

import java.util.ArrayList;
import java.util.List;

/***
 * 个人中心-我的记录界面入口
 * 
 */
public class UserMyLogActivity extends IHooActivity implements View.OnClickListener {

	/**
	 * Tab selectors for refreshList; any other value closes the activity.
	 */
	public static final int TYPE_FAVORITE = 1;
	public static final int TYPE_CALL_LOG = 2;

	/* 视图组件 */
	private LinearLayout llMenu;
	private ListView lvCallLog;
	private ListView lvFavorite;
	public TextView noListHint;

	private TextView tvMyCallLog;
	private TextView tvMyFavorite;

	private RelativeLayout footerView; // 脚部更多布局
	private LinearLayout llLoading;
	private TextView tvMore;

	/* 呼叫记录适配器 */
	private UserMyCallLogAdapter callLogAdapter;
	/* 我的收藏适配器 */
	private UserMyFavoriteAdapter favoriteAdapter;

	/* 我的收藏 */
	private List<MoUserFavorite> favoriteList = new ArrayList<MoUserFavorite>();
	/* 呼叫记录返回结果 */
	private List<MqAlbum> callLogList = new ArrayList<MqAlbum>();

	private final int LIMIT = 20;
	private Long userId;

	private PhoneWindowDialog dialog;

	/**
	 * Given to the call-log adapter; each clicked row view must carry its MqAlbum under the
	 * R.id.tag_object tag.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MqAlbum album = (MqAlbum) v.getTag(R.id.tag_object);
			getPhotoList(album);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_log);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate, which builds the dialog in initView, always runs before onResume, so the
		// dialog exists here; its float view is hidden each time the screen returns.
		dialog.hideFloatView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		lvFavorite = (ListView) this.findViewById(R.id.lvFavorite);
		noListHint = (TextView) this.findViewById(R.id.noListHint);

		tvMyCallLog = (TextView) this.findViewById(R.id.tvMyCallLog);
		tvMyFavorite = (TextView) this.findViewById(R.id.tvMyFavorite);

		llMenu = (LinearLayout) findViewById(R.id.llMenu);

		lvCallLog = (ListView) this.findViewById(R.id.lvCallLog);

		// 初始化HeaderBar
		initHeaderBar();

		tvMyCallLog.setOnClickListener(this);
		tvMyFavorite.setOnClickListener(this);

		// The footer is only ever attached to the favorites list.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		footerView.setOnClickListener(this);

		// 我的收藏
		favoriteAdapter = new UserMyFavoriteAdapter(this, favoriteList);
		lvFavorite.setAdapter(favoriteAdapter);

		// 最近呼叫
		callLogAdapter = new UserMyCallLogAdapter(this, callLogList, listener);
		lvCallLog.setAdapter(callLogAdapter);

		refreshList(TYPE_CALL_LOG);

		// The dialog is used only after a call-log row tap and by onResume.
		dialog = new PhoneWindowDialog(this, null, 0, null);
	}

	/**
	 * 初始化HeaderBar
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, this.getResources()
				.getString(R.string.user_my_log_title), null, null, null, false);
	}

	/**
	 * 获取收藏列表
	 * 
	 * @param start
	 * @param limit
	 */
	private void getFavoriteList(final int start, final int limit) {
		// A first-page request clears favoriteList, so reopening the tab reloads from scratch;
		// later pages append.
		if (start == 0) {
			favoriteList.clear();
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}

		noListHint.setVisibility(View.GONE);
		String favoriteType = Byte.toString((byte) 4);
		MoUserFavoriteService.getFavoriteList(userId, favoriteType, start, limit,
				new QnServiceHandler<MoUserFavorite>() {

					@Override
					public void onComplete(QnServiceResult<MoUserFavorite> object) {
						hideLoading();

						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);

						if (object.errCode.equals("")) {
							if (object.list != null && object.list.size() > 0) {
								favoriteList.addAll(object.list);
								// A short page removes the footer; a full page of 20 adds it if
								// missing, so the next tap asks for the following offset.
								if (object.list.size() < limit) {
									lvFavorite.removeFooterView(footerView);
								} else {
									if (lvFavorite.getFooterViewsCount() == 0) {
										lvFavorite.addFooterView(footerView);
										lvFavorite.setAdapter(favoriteAdapter);
									}
								}
								favoriteAdapter.notifyDataSetChanged();
							} else {
								if (start == 0) {
									noListHint.setVisibility(View.VISIBLE);
									// The hint text is set here because the same hint view also
									// serves the call-log tab with different text.
									noListHint.setText(R.string.user_my_favorite_no_content);
								}
								lvFavorite.removeFooterView(footerView);
							}
						} else {
							super.onComplete(object);
						}
					}
				});
	}

	/**
	 * 刷新列表
	 */
	private void refreshList(int type) {
		// Both lists are hidden first so only the chosen one ends up visible.
		lvCallLog.setVisibility(View.GONE);
		lvFavorite.setVisibility(View.GONE);

		if (type == TYPE_FAVORITE) {
			getFavoriteList(0, LIMIT);
			// The menu background marks the selected side, and the selected label turns #FF6600
			// while the other turns #629DB7.
			llMenu.setBackgroundResource(R.drawable.bar_selected_left);
			tvMyFavorite.setTextColor(Color.parseColor("#FF6600"));
			tvMyCallLog.setTextColor(Color.parseColor("#629DB7"));
			lvFavorite.setVisibility(View.VISIBLE);
			lvCallLog.setVisibility(View.GONE);
		} else if (type == TYPE_CALL_LOG) {
			getCallLog();
			llMenu.setBackgroundResource(R.drawable.bar_selected_right);
			tvMyCallLog.setTextColor(Color.parseColor("#FF6600"));
			tvMyFavorite.setTextColor(Color.parseColor("#629DB7"));
			lvCallLog.setVisibility(View.VISIBLE);
			lvFavorite.setVisibility(View.GONE);
		} else {
			// An unknown tab type closes the screen.
			finish();
		}
	}

	/**
	 * 获取最近呼叫
	 */
	private void getCallLog() {
		showLoading(R.string.system_loading);
		noListHint.setVisibility(View.GONE);
		MqLastCallLogService.getLastCallAlbumList(new QnServiceHandler<MqAlbum>() {

			@Override
			public void onComplete(QnServiceResult<MqAlbum> object) {
				hideLoading();

				// The list is cleared before the result is checked, so an empty or failed reply
				// leaves no stale rows.
				callLogList.clear();
				callLogAdapter.notifyDataSetChanged();

				if (object.errCode.equals("")) {
					if (object.list != null && object.list.size() > 0) {
						callLogList.addAll(object.list);
						callLogAdapter.notifyDataSetChanged();
					} else {
						noListHint.setVisibility(View.VISIBLE);
						noListHint.setText(R.string.user_my_call_log_no_content);
					}
				} else {
					super.onComplete(object);
				}
			}
		});
	}
	
	
	/**
	 * 添加电话次数
	 * @param album
	 */
	private void addTelCount(MqAlbum album){
		
		// Success needs no action; only an error reply is forwarded to the base handler.
		MqAlbumService.addTelCount(album.getId(), new QnServiceHandler<MqAlbum>(){
			@Override
			public void onComplete(QnServiceResult<MqAlbum> object) {
				if(!object.errCode.equals("")){
					super.onComplete(object);
				}
			}
		});
	}

	/**
	 * 获取相片
	 * 
	 * @param album
	 */
	private void getPhotoList(final MqAlbum album) {
		showLoading(R.string.system_loading);
		MqPhotoService.getPhotoList(album.getId(), (byte) 3, album.relateId, new QnServiceHandler<MqPhoto>() {

			@Override
			public void onComplete(QnServiceResult<MqPhoto> object) {
				hideLoading();

				if (object.errCode.equals("")) {
					// An album whose photo list comes back empty is neither counted nor dialed.
					if (object.list != null && object.list.size() > 0) {
						//添加电话次数
						addTelCount(album);
						// 设置弹窗内容并拨打电话
						dialog.setPosition(0);
						dialog.setPhotoList(object.list);
						dialog.setName(album.name);
						dialog.callPhone(album.tel);
					}
				} else {
					super.onComplete(object);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			// Load more favorites, starting after the rows already shown.
			getFavoriteList(favoriteList.size(), LIMIT);
		} else if (v == tvMyCallLog) {
			// Tapping the tab that is already shown does nothing, avoiding a reload.
			if (lvCallLog.getVisibility() == View.VISIBLE) {
				return;
			}
			refreshList(TYPE_CALL_LOG);
		} else if (v == tvMyFavorite) {
			if (lvFavorite.getVisibility() == View.VISIBLE) {
				return;
			}
			refreshList(TYPE_FAVORITE);
		}
	}
}
