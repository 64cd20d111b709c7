/*
 * Pages through the ratings of the clerk passed in the "clerk" extra, ten at a time, and shows
 * each as a row with goods, rater and comment. getRankList appends each page to list, which backs
 * the adapter, and shows the footer "more" bar only when a page comes back full. The footer's
 * onGetMore requests the next page starting at list.size(). initCommont fills each row's comment
 * block and calls itself for a follow-up rating to fill the second block. Without a clerk extra
 * the screen closes at once.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CommonSimpleAdapter;
import cn.beldavel.ihoo.adapter.CommonSimpleHolder;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqRank;
import cn.beldavel.ihquan.service.MqRankService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 某服务人员评价列表
 */
public class ClerkRankListActivity extends IHooActivity {
	private static final int LIMIT = 10;
	/**
	 * These are the view ids of the five star icons, in order. Index i is paired with the
	 * threshold (i + 1) * 20 when its star image is chosen.
	 */
	private static final int stars[] = { R.id.ivStar1, R.id.ivStar2,
			R.id.ivStar3, R.id.ivStar4, R.id.ivStar5 };
	private MqClerk clerk;
	private ListFootMoreBar view;
	private TextView tvNoDataHint;
	private ListView lvList;
	private List<MqRank> list = new ArrayList<MqRank>();
	private CommonSimpleAdapter<MqRank> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);

		// The header and every request read clerk, so nothing is built when it is missing.
		clerk = (MqClerk) getIntent().getSerializableExtra("clerk");
		if (clerk == null) {
			finish();
			return;
		}
		initView();
		getRankList(0);
	}

	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		lvList.setVisibility(View.VISIBLE);
		tvNoDataHint.setVisibility(View.GONE);
		initHeaderBar();

		if (view == null) {
			// 初始化加载更多按钮
			view = (ListFootMoreBar) ViewUtils
					.buildView(R.layout.view_list_foot_more);
			view.setListener(new ListFootMoreBar.OnGetMoreListener() {
				@Override
				public void onGetMore() {
					// Only one page request runs at a time: the bar must be visible and not
					// already loading, and getRankList marks it loading before the request goes
					// out.
					if (view.isShow() && !view.isLoading()) {
						view.showLoading();
						getRankList(list.size());
					}
				}
			});
		}
		view.hide();

		lvList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ClerkRankListActivity.this.view.listScrollListener
						.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ClerkRankListActivity.this.view.listScrollListener.onScroll(
						view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		initAdapter();
		lvList.setAdapter(adapter);
		lvList.setDivider(null);
		lvList.setDividerHeight(ViewUtils.dip2px(10));
	}

	private void initHeaderBar() {
		headerBar.setMainTitleText("服务人评价");
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD_B);
		headerBar
				.setSubTitleText(clerk.moUser == null ? "" : clerk.moUser.nickName);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "服务人评价",
				clerk.moUser == null ? "" : clerk.moUser.nickName,
				R.drawable.btn_ta_home_green_s, null, false);
		headerBar.btnHeaderRight1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.enterUserHome(ClerkRankListActivity.this,
						clerk.userId, false);
			}
		});
	}

	private void initAdapter() {
		adapter = new CommonSimpleAdapter<MqRank>(this, list,
				R.layout.clerk_rank_list_item) {
			@Override
			public void convert(CommonSimpleHolder helper, MqRank item) {
				initGoods(helper, item.mqGoods);
				initUser(helper, item.moUser);
				// A null date marks this as the main rating rather than a follow-up.
				initCommont(helper, item, null, R.id.rlRank,
						R.id.tvRankComment, R.id.ivRankPic, R.id.tvRankTime);
			}
		};
	}

	private void initGoods(CommonSimpleHolder helper, final MqGoods goods) {
		helper.setImage(R.id.ivGoodsPic, goods.picInfo);
		helper.setText(R.id.tvGoodsName, goods.name);
		helper.setText(R.id.tvPrice,
				"¥ " + StringUtils.initDouble(goods.price));

		helper.setViewOnClickListen(R.id.rlGoods, new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showGoodsDetail(ClerkRankListActivity.this,
						goods.getId(), null, null);
			}
		});
	}

	/** 初始化某个人的信息 **/
	private void initUser(CommonSimpleHolder helper, MoUser user) {
		CommonUIUtils.refreshFaceS(user, (ImageView) helper.getView(R.id.ivFace),
				this);
		CommonUIUtils
				.refreshNickName(user, (TextView) helper.getView(R.id.tvName),
						true);
	}

	/** 评论内容 **/
	private void initCommont(CommonSimpleHolder helper, MqRank rank, Date date,
			int rlView, int tvComment, int ivPic, int tvTime) {
		helper.setViewVisibility(rlView, View.VISIBLE);
		// For the main rating, the five stars come from rank.rank with thresholds 20, 40, 60, 80
		// and 100, and the time shown is its own creation time. For a follow-up, the text shows
		// the days since the first rating, with 0 days shown as 1.
		if (date == null) {
			for (int i = 0; i < stars.length; i++) {
				helper.setImage(stars[i], CommonUIUtils.getStarImage(this,
						rank.rank, (i + 1) * 20, null));
			}
			helper.setText(tvTime,
					DateTimeUtils.formatDateByPattern(rank.createTime,
							"MM-dd HH:mm"));
		} else {
			int days = DateTimeUtils.getNaturalDiffDaysActual(date, new Date());
			helper.setText(tvTime, "首评后"
					+ (days > 0 ? String.valueOf(days) : "1") + "天");
		}

		// The comment and picture views are hidden first and shown only when there is content, so
		// a reused row view does not keep values from an earlier item.
		helper.setViewVisibility(tvComment, View.GONE);
		if (StringUtils.stringIsNotEmpty(rank.comment)) {
			helper.setViewVisibility(tvComment, View.VISIBLE);
			helper.setText(tvComment, rank.comment);
		} else if (date != null) {
			helper.getView(R.id.rlARankContent).setPadding(
					ViewUtils.dip2px(20), ViewUtils.dip2px(3), 0, 0);
		}

		helper.setViewVisibility(ivPic, View.GONE);
		if (StringUtils.stringIsNotEmpty(rank.picInfo)) {
			helper.setViewVisibility(ivPic, View.VISIBLE);
			helper.setImage(ivPic, rank.picInfo);
			// The comment's bottom padding is 6dp when a picture follows it and 9dp otherwise.
			helper.getView(tvComment).setPadding(0, ViewUtils.dip2px(-3.33f),
					0, ViewUtils.dip2px(6));
		} else {
			helper.getView(tvComment).setPadding(0, ViewUtils.dip2px(-3.33f),
					0, ViewUtils.dip2px(9));
		}

		// The follow-up is drawn into the second set of views, with this rating's createTime as
		// its reference date. That block is hidden only at the top level, when the main rating has
		// no follow-up.
		if (rank.addRank != null) {
			initCommont(helper, rank.addRank, rank.createTime, R.id.rlAddRank,
					R.id.tvARankComment, R.id.ivARankPic, R.id.tvARankTime);
		} else {
			if (date == null)
				helper.setViewVisibility(R.id.rlAddRank, View.GONE);
		}
	}

	/** 获取评论列表 */
	private void getRankList(final int start) {
		showLoading(R.string.system_loading);
		view.showLoading();
		MqRankService.getRankList(clerk.getId(), null, null, start, LIMIT,
				new QnServiceHandler<MqRank>() {
					@Override
					public void onComplete(QnServiceResult<MqRank> result) {
						hideLoading();
						view.hideLoading();
						if (result.errCode.equals("")) {
							if (result.list != null && result.list.size() > 0) {
								// A first page replaces the list, so reloading from start 0 does
								// not duplicate rows; later pages are appended.
								if (start == 0)
									list.clear();
								list.addAll(list.size(), result.list);
								// A page of exactly LIMIT (10) rows keeps the footer, while 7 rows
								// ends paging. A full last page leads to one more request, which
								// returns empty and hides the bar.
								if (result.list.size() == LIMIT)
									view.show();
								else
									view.hide();
								adapter.notifyDataSetChanged();
							} else {
								// An empty first page replaces the list with the "no ratings"
								// hint; an empty later page only hides the footer.
								if (start == 0){
									lvList.setVisibility(View.GONE);
									tvNoDataHint.setVisibility(View.VISIBLE);
									tvNoDataHint.setText("暂无评价");
									ViewUtils.showToast("暂无评价");
								}
								else {
									view.hide();
									ViewUtils.showToast("无更多评价");
								}
							}
						} else
							super.onComplete(result);
					}
				});
	}
}
