/*
 * Shows the user's shopping cart as one flat list of shops (MqUnit), each followed by its goods
 * (MqGoods), loaded through pull-to-refresh. The rows are kept in list for the adapter, and the
 * same objects sit in unitList for per-shop checks. A header button switches between checkout mode
 * and edit mode. In checkout mode, taps select goods from only one shop and keep running totals in
 * amount and selectGoodsSize. In edit mode, taps only mark goods for deletion. Selection flags
 * live on the entity objects, so the adapter, the totals and the select-all icon all read the same
 * objects. Quantity changes and deletions go to MqUnitService, and the local state is then patched
 * instead of reloaded.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserCartAdapter;
import cn.beldavel.ihoo.util.ArithUtil;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.AddAndSubView;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserCartActivity extends IHooActivity implements View.OnClickListener {

	private ListView lvList;
	private UserCartAdapter adapter;
	private RelativeLayout rlNoContent;
	private RelativeLayout rlSelectAll;
	private ImageView ivSelectedAll;
	private RelativeLayout rlBottom;
	private RelativeLayout rlAmount;
	private TextView tvAmount;
	private RelativeLayout rlOk;
	private TextView tvAmountAll;

	/**
	 * The unit whose goods are being selected for checkout. It is null when no unit is current,
	 * and buy sets it back to null once no goods remain selected.
	 */
	private Long currentUnitId;

	/**
	 * Rows handed to the adapter, built by initData with each unit directly followed by its goods;
	 * the delete callback relies on this order to find the unit that owns each goods row.
	 */
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Units as returned by the service; selection checks and deletion walk this list and the goods
	 * lists inside it, which hold the same objects as list.
	 */
	private List<MqUnit> unitList = new ArrayList<MqUnit>();

	/**
	 * True in edit (delete) mode, false in checkout mode; the row click listener, initBottomBar
	 * and refreshViewValue branch on it.
	 */
	private Boolean isEdit = false;

	/**
	 * Changed only through refreshAmountAll; initData and leaving edit mode in initBottomBar reset
	 * it to 0.
	 */
	private double amount = 0; // 总金额
	private int selectGoodsSize = 0; // 选中的商品总数
	private int goodsAmount = 0; // 购物车商品总数

	/**
	 * Mirrors the select-all icon; checkGoodsAllSelected recomputes it, and a tap on rlSelectAll
	 * flips it directly.
	 */
	private boolean isSelectedAll = false;

	/**
	 * Set before a quantity request is sent and cleared in its callback, or when isCanDo refuses,
	 * so quantity taps that arrive in between are dropped.
	 */
	private boolean isLoading = false;//是否正在读取

	public PtrFrameLayout pfLayout;

	/**
	 * Formats amounts with two decimals, e.g. 12.5 is shown as 12.50.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_cart);

		setCacheInfo(new CacheItem[]{CacheItem.USER_CART});

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Otherwise the rows from the last load stay on screen.
		if (isCacheExpired()) {
			refresh();
		}
	}

	@Override
	public void refresh() {
	    // Posted rather than called directly, so autoRefresh runs after the current UI-thread
	    // work; the pull-to-refresh handler then calls getCartList.
	    pfLayout.post(new Runnable() {
            @Override
            public void run() {
                pfLayout.autoRefresh();
            }
        });
	}

	private void initView() {
	    pfLayout = (PtrFrameLayout) findViewById(R.id.pfLayout);
		lvList = (ListView) findViewById(R.id.lvList);
		rlSelectAll = (RelativeLayout) findViewById(R.id.rlSelectAll);
		ivSelectedAll = (ImageView) findViewById(R.id.ivSelectedAll);
		rlAmount = (RelativeLayout) findViewById(R.id.rlAmount);
		rlNoContent = (RelativeLayout) findViewById(R.id.rlNoContent);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		rlOk = (RelativeLayout) findViewById(R.id.rlOk);
		tvAmountAll = (TextView) findViewById(R.id.tvAmountAll);
		rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);

		initHeaderBar();

		//设置 结算 按钮的宽度，为屏幕宽度的 1/3.375
        double rlOkWidth = CommonUIUtils.getWindowWidth(UserCartActivity.this) / 3.375;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlOk.getLayoutParams();
        // For a window 1080 pixels wide this gives 320 pixels; the int cast truncates any
        // fraction.
        params.width = (int) rlOkWidth;

		// Each row passes its entity in tag_object: in edit mode the click flips that entity's
		// selection through edit, otherwise buy applies checkout selection under the one-shop
		// rule.
		adapter = new UserCartAdapter(list, UserCartActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object object = view.getTag(R.id.tag_object);
				if (isEdit) {
					boolean selected = false;
					if (object instanceof MqUnit) {
						MqUnit unit = (MqUnit) object;
						selected = !unit.isSelected;
					} else if (object instanceof MqGoods) {
						MqGoods goods = (MqGoods) object;
						selected = !goods.isSelected;
					}
					edit(object, selected);
				} else {
					buy(object);
				}
			}
		}, new AddAndSubView.OnAmountChangeListener() {
			@Override
			public void onAmountChange(View view, boolean isAdd) {
				if (!isLoading) {
					isLoading = true;
					addOrCutGoodsSize(view, isAdd);
				}
			}

			@Override
			public void onAmountChange(View view, int amount) {
			}
		});
		lvList.setAdapter(adapter);

		initPullToRefresh();
		
		pfLayout.setVisibility(View.VISIBLE);

		rlSelectAll.setOnClickListener(this);
		rlOk.setOnClickListener(this);
	}

	/**
     * 添加下拉刷新
     */
    private void initPullToRefresh() {
        PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
        pfLayout.setDurationToCloseHeader(200);
        pfLayout.setHeaderView(header);
        pfLayout.addPtrUIHandler(header);
        pfLayout.disableWhenHorizontalMove(true);
        // onRefreshBegin is the only place getCartList is called, so refresh and autoRefresh load
        // data only by triggering this layout.
        pfLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 默认实现，根据实际情况做改动
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
            
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getCartList();
            }
        });
    }

	public void refreshComplete() {
        pfLayout.refreshComplete();
	}

    public void autoRefresh() {
        // The scroll to the top is posted, while the refresh itself starts at once.
        pfLayout.post(new Runnable() {
            @Override
            public void run() {
                lvList.smoothScrollToPosition(0);
            }
        });
        pfLayout.autoRefresh();
    }

    //获取用户购物车列表
	private void getCartList() {
		MqUnitService.getUserShoppingCartInfo(new QnServiceHandler<MqUnit>() {
			@Override
			public void onComplete(QnServiceResult<MqUnit> result) {
			    // The header closes and the cache is marked updated before the result is read, so
			    // both also happen when the call fails.
			    pfLayout.refreshComplete();
				notifyCacheDataUpdated();
				// Rows and the goods count are cleared first, so a failed or empty result leaves
				// the list empty.
				list.clear();
				unitList.clear();
				goodsAmount = 0;
				adapter.notifyDataSetChanged();
				if (result.errCode.equals("")) {
					if (result.list != null && result.list.size() > 0) {
						unitList.addAll(result.list);
						lvList.setVisibility(View.VISIBLE);
						rlNoContent.setVisibility(View.GONE);
						rlBottom.setVisibility(View.VISIBLE);
						headerBar.btnHeaderRight1.setVisibility(View.VISIBLE);
						// initData rebuilds list from unitList and resets both checkout totals.
						initData(unitList);
						adapter.notifyDataSetChanged();
					} else {
						initNoContent();
					}
				} else {
					// After the base handler deals with the failure, the code following this
					// branch still runs and recomputes the counts and the bottom bar from the now
					// empty lists.
					super.onComplete(result);
				}

				//设置商品数量
				refreshGoodsSizeAll(unitList);

				//设置当前商品的单价和总价格
				refreshViewValue();

				//初始化底部
				initBottomBar();
			}
		});
	}

	//初始化标题
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "购物车", null, null, null, false);
		// This button is the edit/done toggle handled in onClick; initNoContent hides it, and a
		// load that returns goods shows it again.
		headerBar.btnHeaderRight1.setText("编辑");
		headerBar.btnHeaderRight1.setTextColor(getResources().getColor(R.color.black));
		headerBar.btnHeaderRight1.setVisibility(View.VISIBLE);
		headerBar.btnHeaderRight1.setBackgroundResource(0);
		headerBar.btnHeaderRight1.setOnClickListener(UserCartActivity.this);
	}

	//初始化底部
	private void initBottomBar() {
		// Entering edit mode hides the amount and turns the action into delete; leaving it zeroes
		// the checkout totals and releases the shop lock.
		if (isEdit) {   //编辑状态
			rlSelectAll.setVisibility(View.VISIBLE);
			ivSelectedAll.setImageResource(R.drawable.ic_not_selected_m);
			rlAmount.setVisibility(View.GONE);
			tvAmountAll.setText("删除");
		} else {
			selectGoodsSize = 0;
			amount = 0;
			currentUnitId = null;

			rlSelectAll.setVisibility(View.GONE);
			rlAmount.setVisibility(View.VISIBLE);
			tvAmount.setText("¥ 0.00");
			tvAmountAll.setText("结算(" + 0 + ")");
		}

		// Every goods item receives the current mode and loses its selection, as does every unit,
		// so a mode switch always starts with nothing selected.
		if (list == null || list.size() == 0) return;

		for (Object obj : list) {
			if (obj instanceof MqGoods) {
				MqGoods goods = (MqGoods) obj;
				goods.isEdit = isEdit;
				goods.isSelected = false;
			} else if (obj instanceof MqUnit) {
				MqUnit unit = (MqUnit) obj;
				unit.isSelected = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	//为空
	private void initNoContent() {
		// Replaces the list and bottom bar with the empty-cart placeholder and hides the edit
		// button, since nothing is left to select.
		lvList.setVisibility(View.GONE);
		rlBottom.setVisibility(View.GONE);

		rlNoContent.setVisibility(View.VISIBLE);
		ImageView ivPic = (ImageView) rlNoContent.findViewById(R.id.ivPic);
		ivPic.setImageResource(R.drawable.ic_cart_l);
		TextView tvText = (TextView) rlNoContent.findViewById(R.id.tvText);
		tvText.setText("购物车已空，快去购物吧！");

		headerBar.setMainTitleText("购物车");
		headerBar.btnHeaderRight1.setVisibility(View.GONE);
	}

	//提供数据
	private void initData(List<MqUnit> unitList) {
		// Shops A with two goods and B with one become A, a1, a2, B, b1; adding at list.size()
		// appends.
		list.clear();
		selectGoodsSize = 0;
		amount = 0;

		for (MqUnit unit : unitList) {
			list.add(list.size(), unit);
			list.addAll(list.size(), unit.mqGoodsList);
		}
	}

	//立即购买
	private void buy(Object object) {
		// A unit toggle is checked against the one-shop rule before any flag changes, so a refused
		// tap leaves selections and totals as they were.
		if (object instanceof MqUnit) {
			MqUnit unit = (MqUnit) object;
			if (!isCanDo(unit.getId(), !unit.isSelected)){
				return;
			}

			boolean selected = !unit.isSelected;
			unit.isSelected = selected;

			for (MqGoods goods : unit.mqGoodsList) {
				// When selecting, goods already selected are skipped so they are not counted
				// twice; when deselecting, every goods item is subtracted. A missing qty counts as
				// 1, e.g. one item of qty 2 at 3.00 adds 6.00 and 2.
				if (!selected || !goods.isSelected) {
					goods.isSelected = selected;
					refreshAmountAll(goods,(goods.qty!=null?goods.qty:1),selected);
					refreshSelectGoodsSize((goods.qty!=null?goods.qty:1),selected);
				}
			}
		} else if (object instanceof MqGoods) {
			MqGoods goods = (MqGoods) object;
			if (!isCanDo(goods.unitId, !goods.isSelected)){
				return;
			}

			boolean selected = !goods.isSelected;
			goods.isSelected = selected;
			refreshAmountAll(goods,(goods.qty!=null?goods.qty:1),selected);
			refreshSelectGoodsSize((goods.qty!=null?goods.qty:1),selected);

			// The unit's own flag is recomputed, so it shows as selected only when all of its
			// goods are.
			checkGoodsAllSelectedUnit(goods.unitId);
		}

		checkGoodsAllSelected();
		// Once nothing remains selected the shop lock is dropped, so the next selection may come
		// from any shop.
		if (getGoodsIds().length() == 0) {
			currentUnitId = null;
		}

		//设置当前商品的单价和总价格
		refreshViewValue();
		adapter.notifyDataSetChanged();
	}

	//是否可以执行
	private boolean isCanDo(Long unitId, boolean b) {
		if (!b) { //如果是false
			// The current unit stays while other goods of it remain selected; buy clears it.
		} else {
			if (currentUnitId == null) {
				currentUnitId = unitId;
			} else if (currentUnitId.longValue() == unitId.longValue()) {

			} else {
				ViewUtils.showToast("只能选择同一魅店的商品！");
				return false;
			}
		}
		return true;
	}

	//编辑
	private void edit(Object object, boolean selected) {
		// Edit mode changes only flags, because delete reads the flags directly; the checkout
		// totals are left alone. A unit click gives all its goods the same flag, and a unit
		// without goods returns before the select-all check.
		if (object instanceof MqUnit) {
			MqUnit unit = (MqUnit) object;
			unit.isSelected = selected;
			List<MqGoods> goodsList = unit.mqGoodsList;
			if (goodsList == null || goodsList.size() == 0) return;
			for (MqGoods goods : goodsList) {
				goods.isSelected = selected;
			}
		} else if (object instanceof MqGoods) {
			MqGoods goods = (MqGoods) object;
			goods.isSelected = selected;
			checkGoodsAllSelectedUnit(goods.unitId);
		}

		checkGoodsAllSelected();
		adapter.notifyDataSetChanged();
	}

	//全选全不选
	private void selectAll(boolean isSelectAll) {
		// Goes through edit for each unit, which also re-runs checkGoodsAllSelected after each
		// one.
		if (unitList == null || unitList.size() == 0) return;
		for (MqUnit unit : unitList) {
			edit(unit, isSelectAll);
		}
	}

	//检查当前店铺的所有商品是否选中
	private boolean checkGoodsAllSelectedUnit(Long unitId) {
		// Finds the unit by id, sets its isSelected to whether every goods item is selected, and
		// returns that. An unknown id, or a unit with no goods, returns false; in the no-goods
		// case the flag is left unchanged.
		if (unitList == null || unitList.size() == 0) return false;
		for (MqUnit unit : unitList) {
			if (unit.getId().longValue() == unitId.longValue()) {
				List<MqGoods> goodsList = unit.mqGoodsList;
				if (goodsList == null || goodsList.size() == 0) {
					return false;
				}
				int goodsAllSelectedIndex = 0;
				for (MqGoods goods : goodsList) {
					goodsAllSelectedIndex += goods.isSelected ? 1 : 0;
				}
				if (goodsAllSelectedIndex == goodsList.size()) {
					unit.isSelected = true;
					return true;
				}
				unit.isSelected = false;
				return false;
			}
		}
		return false;
	}

	//检查商品是否都选中
	private void checkGoodsAllSelected() {
		// Select-all holds only when every unit is fully selected; because
		// checkGoodsAllSelectedUnit writes unit flags, this call also refreshes each unit's flag.
		// The empty case also zeroes goodsAmount.
		if (list == null || list.size() == 0 || unitList == null || unitList.size() == 0) {
			goodsAmount = 0;
			isSelectedAll = false;
			ivSelectedAll.setImageResource(R.drawable.ic_not_selected_m);
			return;
		}

		int unitAllSelectedIndex = 0;
		for (MqUnit unit : unitList) {
			unitAllSelectedIndex += checkGoodsAllSelectedUnit(unit.getId()) ? 1 : 0;
		}

		if (unitAllSelectedIndex == unitList.size()) {
			isSelectedAll = true;
			ivSelectedAll.setImageResource(R.drawable.ic_selected_m);
		} else {
			isSelectedAll = false;
			ivSelectedAll.setImageResource(R.drawable.ic_not_selected_m);
		}
	}

	//增减单个商品的个数
	private void addOrCutGoodsSize(final View view, final boolean isAdd) {
		final MqGoods mqGoods = (MqGoods) view.getTag(R.id.tag_object);

		// Changing the quantity of an unselected item also selects it, so it must pass the
		// one-shop rule first; on refusal no request is sent, so isLoading is released here.
		if (!mqGoods.isSelected) {
		    if (!isCanDo(mqGoods.unitId, true)) {
		        isLoading = false;
		        return;
		    }
		}

		// The service receives a change of +1 or -1; the local qty and goodsAmount change only
		// after it succeeds.
		MqUnitService.updateUserShoppingCartInfo(mqGoods.getId().toString(), isAdd ? 1 : -1, new QnServiceHandler<MqUnit>() {
			@Override
			public void onComplete(QnServiceResult<MqUnit> result) {
				// Cleared before anything else, so the next tap is accepted whatever the outcome.
				isLoading = false;
				if (result.errCode.equals("")) {
					if (isAdd) {
						mqGoods.qty++;
						goodsAmount++;
					} else {
						mqGoods.qty--;
						goodsAmount--;
					}

					// An item that was unselected joins the totals with its whole new quantity,
					// while a selected one moves by a single unit. E.g. a selected item at 5.00
					// raised from 2 to 3 adds 5.00 and 1, but an unselected one adds 15.00 and 3.
					if (!mqGoods.isSelected) {
						refreshAmountAll(mqGoods,mqGoods.qty,true);
						refreshSelectGoodsSize(mqGoods.qty,true);

					} else {
						refreshAmountAll(mqGoods,1,isAdd);
						refreshSelectGoodsSize(1,isAdd);
					}
					mqGoods.isSelected = true;

					if (view instanceof AddAndSubView) {
						((AddAndSubView) view).setAmount(mqGoods.qty);
					}

					checkGoodsAllSelectedUnit(mqGoods.unitId);
					checkGoodsAllSelected();

					CommonUIUtils.updateLocalUserCartSize(goodsAmount);
					refreshViewValue();
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	//删除购物车内商品
	private void delete() {
		// Joins the ids of selected goods from every unit with commas, e.g. 12,15, and sends them
		// with quantity 0.
		if (unitList == null || unitList.size() == 0) return;
		StringBuffer buffer = new StringBuffer();
		for (MqUnit unit : unitList) {
			if (unit.mqGoodsList == null || unit.mqGoodsList.size() == 0) continue;
			for (MqGoods goods : unit.mqGoodsList) {
				if (goods.isSelected) {
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(goods.getId().toString());
				}
			}
		}

		if (buffer.length() == 0) {
			ViewUtils.showToast("请选择需删除的商品");
			return;
		}

		updateUserShoppingCartInfo(buffer.toString(), 0);
	}

	//更新购物车商品信息
	private void updateUserShoppingCartInfo(final String productId, final Integer qty) {
		// Called only from delete, so a successful result is reported as a deletion.
		showLoading(R.string.system_loading);
		MqUnitService.updateUserShoppingCartInfo(productId, qty, new QnServiceHandler<MqUnit>() {
			@Override
			public void onComplete(QnServiceResult<MqUnit> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					ViewUtils.showToast("删除成功！");
					// Removes selected rows in place through the iterator. Since each unit comes
					// before its goods in list, lastUnit owns every goods row that follows it, and
					// its mqGoodsList is pruned as well. A selected unit is also removed from
					// unitList.
					Iterator<Object> i = list.iterator();
					MqUnit lastUnit = null;
					while (i.hasNext()) {
						Object obj = i.next();
						if (obj instanceof MqUnit) {
							MqUnit unit = (MqUnit) obj;
							lastUnit = unit;
							if (unit.isSelected) {
								i.remove();
								unitList.remove(obj);
							}
						} else if (obj instanceof MqGoods) {
							MqGoods goods = (MqGoods) obj;
							if (goods.isSelected) {
								i.remove();
								if (lastUnit != null && lastUnit.mqGoodsList != null) {
									lastUnit.mqGoodsList.remove(goods);
								}
								// goodsAmount drops by each removed quantity, so the title and the
								// stored cart size follow.
								goodsAmount -= goods.qty;
							}
						}
					}

					CommonUIUtils.updateLocalUserCartSize(goodsAmount);
					checkGoodsAllSelected();
					refreshViewValue();
					// When no rows remain, the empty placeholder takes over.
					if (list.size() == 0) {
						initNoContent();
					}

					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	//商品的数量
	private void refreshGoodsSizeAll(List<MqUnit> allList) {
		// A missing or zero qty counts as 1, e.g. quantities 2, null and 0 total 4. The sum
		// becomes goodsAmount and is also stored through updateLocalUserCartSize.
		int number = 0;
		if (allList != null && allList.size() > 0) {
			for (MqUnit unit : allList) {
				if (unit.mqGoodsList == null || unit.mqGoodsList.size() == 0) continue;
				for (MqGoods goods : unit.mqGoodsList) {
					int g_num = (goods.qty != null ? goods.qty :1);
					number += (g_num == 0 ? 1 : g_num);
				}
			}
		}
		goodsAmount = number;
		CommonUIUtils.updateLocalUserCartSize(number);
	}

	//更新选中商品的总金额
	private void refreshAmountAll(MqGoods mgood, int num, boolean type) {
        Log.i("amount:" + amount);
		// Adds or subtracts price times num through ArithUtil, with num 0 counted as 1; e.g. price
		// 2.5 with num 3 moves amount by 7.5.
		if (type) {
			amount = ArithUtil.add(amount,mgood.price * (num==0?1:num));
		}else{
			amount = ArithUtil.sub(amount,mgood.price * (num==0?1:num));
		}
	}

	//当前选中的商品数量
	private void refreshSelectGoodsSize(int num, boolean type) {
        Log.i("selectGoodsSize:" + selectGoodsSize);
		// Follows the same rule as refreshAmountAll: 0 counts as 1, and type chooses between
		// adding and subtracting.
		if (type) {
			selectGoodsSize += (num==0?1:num);
		} else{
			selectGoodsSize -= (num==0?1:num);
		}
	}

	//刷新总金额、结算数量和标题
	private void refreshViewValue() {
		tvAmount.setText("¥ " + df.format(amount));
		// In edit mode the action label reads delete, so the checkout count is not written there.
		// The title adds goodsAmount in brackets only when it is nonzero.
		if (!isEdit) {
			tvAmountAll.setText("结算(" + selectGoodsSize + ")");
		}
		headerBar.setMainTitleText(goodsAmount == 0 ? "购物车" : "购物车" + "(" + goodsAmount + ")");
	}

	//当前选中商品的id
	private String getGoodsIds() {
		// Gives the ids of selected goods, comma-separated in row order. buy checks its length to
		// see whether any selection remains, and checkout passes it to the order dialog.
		if (list == null || list.size() == 0) return "";

		StringBuffer buffer = new StringBuffer();
		for (Object obj : list) {
			if (obj instanceof MqGoods) {
				MqGoods goods = (MqGoods) obj;
				if (goods.isSelected) {
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(goods.getId().toString());
				}
			}
		}
		return buffer.toString();
	}

	@Override
	public void onClick(View v) {
		if (v == headerBar.btnHeaderRight1) {
			// Toggles the mode and relabels the button; initBottomBar then clears every selection.
			isEdit = !isEdit;
			headerBar.btnHeaderRight1.setText(isEdit ? "完成" : "编辑");
			initBottomBar();
		} else if (v == rlSelectAll) {
			// The flag and icon change first, then selectAll writes the flags and recomputes the
			// icon through edit.
			isSelectedAll = !isSelectedAll;
			if (isSelectedAll) {
				ivSelectedAll.setImageResource(R.drawable.ic_selected_m);
			} else {
				ivSelectedAll.setImageResource(R.drawable.ic_not_selected_m);
			}
			selectAll(isSelectedAll);
		} else if (v == rlOk) {
			// In edit mode the action deletes; in checkout mode it refuses an empty selection and
			// otherwise opens the order dialog with the selected ids.
			if (isEdit) {
				delete();
			} else {
			    if (selectGoodsSize == 0) {
	                ViewUtils.showToast("请选择需购买的商品");
	                return;
	            }
			    DialogUtils.showAddOrder(UserCartActivity.this, getGoodsIds(), null, null, null, null, true, null);
			}
		}
	}

}
