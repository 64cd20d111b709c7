/*
 * Shows a clerk's goods to a customer in a two-column grid that loads in pages. onCreate reads the
 * clerk from the "clerk" intent extra and closes the screen if it is absent. Otherwise initView
 * builds the grid and header, and getClerkGoodsList(0) loads the first page. Asking for more
 * passes the current list size as the offset, and each response either replaces or extends the
 * shared list that the adapter draws. Tapping a cell opens that goods' detail dialog, and the
 * header cart button opens the cart only for users without a clerk profile.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.GoodsListAdapter;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreGridView;
import cn.beldavel.ihoo.view.SelectMenuWindow;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqMenu;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqGoodsService;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾客查看服务商的商品列表页
 */
public class ClerkGoodsListActivity extends IHooActivity implements View.OnClickListener {
	/**
	 * Page size: a response of exactly this many items keeps the footer visible so another page
	 * can be requested.
	 */
	private static final int LIMIT = 10;
	private PullToRefreshAndMoreGridView gvList;
	private TextView tvNoDataHint;
	private Button btnToTop;
	private GoodsListAdapter adapter;
	private MqClerk mqClerk;
	/**
	 * The same instance is handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<MqGoods> list = new ArrayList<MqGoods>();
	private MqMenu menu;
	private ImageView ivArrow;
	private SelectMenuWindow window;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.clerk_goods_list);
		mqClerk = (MqClerk) getIntent().getSerializableExtra("clerk");

		// The adapter and every request dereference mqClerk, so without it the screen closes
		// before initView runs.
		if (this.mqClerk == null) {
			this.finish();
			return;
		}

		initView();
		getClerkGoodsList(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the cart count whenever the screen returns to the foreground, so changes made
		// elsewhere are shown.
		this.headerBar.refreshUserCartSize();
	}

	private void initView() {
		gvList = (PullToRefreshAndMoreGridView) findViewById(R.id.gvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		btnToTop = (Button) findViewById(R.id.btnToTop);
		ivArrow = (ImageView) findViewById(R.id.ivArrow);

		initHeaderBar();
		btnToTop.setVisibility(View.GONE);
		btnToTop.setOnClickListener(this);

		// Built after mqClerk is known because it needs the clerk's unitName; it shares the list
		// with the load callback.
		adapter = new GoodsListAdapter(this, list, listener, mqClerk.unitName, true);

		// Each column is half the window minus 1.66dp, so two columns plus one 3dp gap take W -
		// 3.32dp + 3dp and fit within the window width W.
		int width = (CommonUIUtils.getWindowWidth(this) / 2 - ViewUtils.dip2px(1.66f));

		gvList.setColumnWidth(width);
		gvList.setVerticalSpacing(ViewUtils.dip2px(3));
		gvList.setHorizontalSpacing(ViewUtils.dip2px(3));

		gvList.setVisibility(View.VISIBLE);
		gvList.setAdapter(adapter);

		gvList.setOnGetMoreListener(new PullToRefreshAndMoreGridView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// The offset is the number of items already loaded: with 20 items shown, the
				// request asks for offset 20 and limit 10.
				getClerkGoodsList(list.size());
			}

			@Override
			public void onScrollShowTopButton(boolean isShow, GridView gv) {
			}
		});
	}

	public void refreshUserCartSize() {
		headerBar.refreshUserCartSize();
	}

	private void initHeaderBar() {
		// Uses the optional "title" extra when present, otherwise a default title.
		String title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "ta的服务商品";
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, null, null, null,
				false);
		// Turns the right header button into a 37.33dp square, 13.33dp from the right edge and
		// vertically centred, then uses it as the cart icon.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtils.dip2px(37.33f), ViewUtils.dip2px(37.33f));
		lp.rightMargin = ViewUtils.dip2px(13.33f);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		headerBar.btnHeaderRight1.setLayoutParams(lp);
		headerBar.showUserCart(headerBar.btnHeaderRight1);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	/**
	 * Maps both a missing menu and a menu id of 0 to null.
	 */
	private Long getMenuId() {
		return this.menu == null ? null : this.menu.getId() == 0 ? null : this.menu.getId();
	}

	private void getClerkGoodsList(final int offset) {
		getMenuId();

		// Shown for every request and hidden at the start of the callback, on success and failure
		// alike.
		showLoading(R.string.system_loading);
		MqGoodsService.getClerkGoodsList(this.mqClerk.getId(), offset, LIMIT, new QnServiceHandler<MqGoods>() {

			@Override
			public void onComplete(QnServiceResult<MqGoods> result) {
				hideLoading();

				// Ends the grid's pull or load-more state so it can start another request.
				gvList.LoadCompleted();

				// On the failure branch the result goes to the base handler, and the list and view
				// visibility stay unchanged.
				if (result.errCode.equals("")) {
					// 加载成功
					if (result.list != null && result.list.size() > 0) {

						// Offset 0 means a first load, so old items are cleared before the new
						// page is appended.
						if (offset == 0) {
							list.clear();
						}

						list.addAll(list.size(), result.list);
						gvList.setVisibility(View.VISIBLE);
						tvNoDataHint.setVisibility(View.GONE);

						// A full page shows the footer for more; a short page, for example 7
						// items, hides it.
						if (result.list.size() == LIMIT) {
							gvList.showFootView();
						} else {
							gvList.hideFootView();
						}

					} else {
						// An empty first page swaps the grid for the no-data hint. An empty later
						// page only shows a toast and hides the footer, so the loaded items stay.
						if (offset == 0) {
							// 内容为空
							gvList.setVisibility(View.GONE);
							tvNoDataHint.setVisibility(View.VISIBLE);
							tvNoDataHint.setText("暂无商品");
						} else {
							// 加载数据为空
							ViewUtils.showToast("暂无更多商品");

							gvList.hideFootView();
						}
					}

					// Runs on every success branch, including empty ones, so the grid redraws
					// after a clear or an append.
					adapter.notifyDataSetChanged();
				} else {
					// 加载失败
					super.onComplete(result);
				}
			}
		});
	}



	/**
	 * Per-cell listener: reads the goods from the view's R.id.tag_object tag and opens its detail
	 * for this clerk.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MqGoods mqGoods = (MqGoods) v.getTag(R.id.tag_object);
			DialogUtils.showGoodsDetail(ClerkGoodsListActivity.this, mqGoods.getId(), mqClerk.getId(), "ta的商品详情");
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btnToTop) {
			gvList.setSelection(0);
		} else if (v == headerBar.btnHeaderRight1) {
			// Admin-level clerks are told to switch to their customer identity, and other clerks
			// are told to register a customer account. Only users with no clerk profile reach
			// showUserCart.
			if (MoUserService.getCurrentUser().mqClerk != null &&
					MoUserService.getCurrentUser().mqClerk.level.equals(MqClerkService.LEVEL_ADMIN)) {
				ViewUtils.showToast("请切换顾客身份查看购物车！");
				return;
			} else if (MoUserService.getCurrentUser().mqClerk != null) {
				ViewUtils.showToast("请注册顾客账号查看购物车！");
				return;
			}

			DialogUtils.showUserCart(ClerkGoodsListActivity.this);
		}
	}

}
