/*
 * Shows a drop-down popup that lists a unit's root menus and reports the one the user taps to an
 * OnMenuSelectedListener, then closes. The menu list is fetched through MqMenuService and cached
 * in allList, so later showings reuse it. showAsDropDown records which menu to preselect, then
 * either rebuilds the first list from the cache or starts a load whose callback rebuilds it once
 * data arrives. Every tap comes back through the inner OnListSelectedListener, which reports the
 * result and dismisses the window.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter.OnListSelectedListener;
import cn.beldavel.ihquan.entity.MqMenu;
import cn.beldavel.ihquan.service.MqMenuService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectMenuWindow extends PopupWindow {

	private Context mContext;
	// 组件们
	private ListView lvList1, lvList2;
	private ProgressBar pb1;

	// 外部结果接收者
	private OnMenuSelectedListener resultListener;
	/**
	 * Unit id passed to MqMenuService.getMenuList when the menu list is loaded.
	 */
	private Long unitId;

	// 选择监听
	private OnListSelectedListener listener;

	// 适配器
	private Dialog3ListSelectAdapter adapter1, adapter2;

	// 默认选中项目
	private MqMenu defaultMenu = null;
	/**
	 * Ids used to pick the row to highlight: the default menu's own id plus its parent id. A child
	 * menu given as the default therefore highlights its parent's row in the root list.
	 */
	private Set<Long> defaultParents = new HashSet<Long>();
	private MqMenu parentMenu = null;
	private Set<Long> selectableIds = null;
	/**
	 * Kept so the load callback can repeat the default lookup once allList has been filled.
	 */
	private Long defaultId = null;

	// 全部数据
	private List<MqMenu> allList = new ArrayList<MqMenu>();

	/**
	 * 下拉弹出选择框构造函数
	 * 
	 * @param context
	 *            当前activity
	 * @param unitId
	 *            用于获取菜单列表
	 * @param resultListener
	 *            选择后执行
	 * @param height
	 *            高度
	 * @param align
	 *            1靠左，2居中，其他靠右
	 */
	public SelectMenuWindow(Context context, Long unitId, OnMenuSelectedListener resultListener, int height, int align) {

		// A width of -1 is MATCH_PARENT, and the last argument leaves the popup unfocusable.
		super(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_select_window_2list, null), -1, height, false);

		this.mContext = context;
		this.resultListener = resultListener;
		this.unitId = unitId;

		// 找到并设置内容
		lvList1 = (ListView) getContentView().findViewById(R.id.lvList1);
		lvList2 = (ListView) getContentView().findViewById(R.id.lvList2);
		((RelativeLayout) getContentView().findViewById(R.id.rlList2)).setVisibility(View.GONE);
		((TextView) getContentView().findViewById(R.id.tvLine)).setBackgroundColor(Color.parseColor("#E13981"));
		pb1 = (ProgressBar) getContentView().findViewById(R.id.pb1);

		// 三种箭头的显示
		if (align == 1) {
			getContentView().findViewById(R.id.ivArrowLeft).setVisibility(View.VISIBLE);
			((ImageView) getContentView().findViewById(R.id.ivArrowLeft)).setImageResource(R.drawable.ic_arrow_down_red_s);
		} else if (align == 2) {
			getContentView().findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
			((ImageView) getContentView().findViewById(R.id.ivArrow)).setImageResource(R.drawable.ic_arrow_down_red_s);
		} else {
			getContentView().findViewById(R.id.ivArrowRight).setVisibility(View.VISIBLE);
			((ImageView) getContentView().findViewById(R.id.ivArrowRight)).setImageResource(R.drawable.ic_arrow_down_red_s);
		}

		// 默认本窗口内部的选择监听回调
		listener = new OnListSelectedListener() {
			@Override
			public void onSelectet(int listNo, Object object, String name, byte radioType) {
				defaultMenu = null;
				// 如果一级列表被选择
				if (listNo == 1) {
					// 如果取出的不是“全部”项（含id为0的“全部分类”项）
					if (object != null && !Long.valueOf(0L).equals(((MqMenu) object).getId())) {
						adapter1.setSelectedName(name);
						adapter1.refreshListViewCurrentSelected(lvList1);

						defaultMenu = (MqMenu) object;
						defaultParents.clear();
						defaultParents.add(defaultMenu.getId());

						// 返回选择窗口结果
						resultListener.onMenuSelected(defaultMenu);
						dismiss();
					} else {
						// A null object or the synthetic id-0 menu stands for the "all" row. List 1
						// then reports null to the result listener.
						adapter1.setSelectedName(ViewUtils.getStringByResID(R.string.common_all));
						adapter1.refreshListViewCurrentSelected(lvList1);

						// 返回选择窗口结果
						resultListener.onMenuSelected(null);
						dismiss();
					}
				} else if (listNo == 2) {
					// 如果取出的不是“全部”项
					if (object != null) {
						adapter2.setSelectedName(name);
						adapter2.refreshListViewCurrentSelected(lvList2);

						// 返回选择窗口结果
						resultListener.onMenuSelected((MqMenu) object);
						dismiss();
					} else {
						if (parentMenu != null) {
							adapter2.setSelectedName(ViewUtils.getStringByResID(R.string.common_all));
							adapter2.refreshListViewCurrentSelected(lvList2);

							// 返回选择窗口结果
							resultListener.onMenuSelected(parentMenu);
							dismiss();
						}
					}
				}
			}
		};

	}

	public void showAsDropDown(View anchor, Long defaultId) {
		showAsDropDown(anchor, defaultId, null);
	}

	/**
	 * 显示列表，并按默认菜单ID设置选中项
	 * 
	 * @param anchor
	 * @param defaultId
	 * @param selectableIds
	 */
	public void showAsDropDown(View anchor, Long defaultId, Set<Long> selectableIds) {
		// The window is shown before its list is filled; the first list appears only when
		// refreshRootCategoryList sets its adapter.
		super.showAsDropDown(anchor);

		// Each showing starts from fresh default state, so a choice made in an earlier showing
		// carries over only if it is passed again as defaultId.
		defaultMenu = null;
		defaultParents = new HashSet<Long>();
		parentMenu = null;
		this.selectableIds = selectableIds;
		this.defaultId = defaultId;

		// 如果默认菜单活动ID存在
		if (defaultId != null) {
			// getMenuByNameId never returns null. On an empty cache it returns a blank MqMenu, so
			// defaultMenu is already non-null before the first load, and that is what lets the
			// load callback repeat the lookup. For example, a first showing with defaultId 7 finds
			// nothing here; after the load, the callback finds menu 7 and adds both 7 and its
			// parent id.
			defaultMenu = getMenuByNameId(defaultId, null);
			defaultParents.add(defaultMenu.getId());
			if (defaultMenu.parentId != null) {
				defaultParents.add(defaultMenu.parentId);
			}
		}

		// A non-empty cache means an earlier load reached the success branch, so its first entry
		// is the synthetic "all" menu.
		if (allList != null && allList.size() > 0) {
			refreshRootCategoryList(allList);
		} else {
			initMenuList();
		}
	}

	/**
	 * 刷新一级类别列表
	 * 
	 * @param list
	 *            全部菜单，取其中无父菜单的项
	 */
	private void refreshRootCategoryList(List<MqMenu> list) {
		// Root menus are those with no parentId, kept in allList order.
		List<MqMenu> rootList = new ArrayList<MqMenu>();
		for (MqMenu menu : list) {
			if (menu.parentId == null) {
				rootList.add(menu);
			}
		}
		String[] names = new String[rootList.size()];
		int i = 0;
		for (MqMenu menu : rootList) {
			names[i] = menu.name;
			i++;
		}

		// 建立并初始化适配器
		adapter1 = new Dialog3ListSelectAdapter(mContext, 1, lvList1, rootList, names, listener, false, 0xFFE13981, R.drawable.bg_select_list_red_1, R.drawable.bg_select_list_red_1, false);

		// 找到默认菜单在列表中的位置
		MqMenu curMenu = null;
		if (defaultMenu != null) {
			// There is no break, so when several roots match, the last one in list order wins. For
			// example, default id 7 with parent 3 gives defaultParents {7, 3}, and root 3 is
			// selected.
			for (MqMenu menu : rootList) {
				if (defaultParents.contains(menu.getId())) {
					curMenu = menu;
				}
			}
		}
		// 未找到，取默认
		if (curMenu == null && rootList.size() > 0) {
			curMenu = rootList.get(0);
		}

		if (curMenu != null) {
			// 设置当前选中选项
			adapter1.setSelectedName(curMenu.name);
		}

		// 列表出现
		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
	}

	private void initMenuList() {
		// The progress bar stays visible until the callback runs, whatever the result.
		pb1.setVisibility(View.VISIBLE);
		MqMenuService.getMenuList(null, unitId, new QnServiceHandler<MqMenu>() {
			@Override
			public void onComplete(QnServiceResult<MqMenu> result) {
				pb1.setVisibility(View.GONE);
				// An empty errCode takes this branch; any other result is passed to the base
				// handler's onComplete.
				if (result.errCode.equals("")) {
					// The cache is rebuilt from scratch with the synthetic id-0 entry first. The
					// selection listener's id-0 check turns a tap on that entry into a null
					// result.
					allList.clear();
					// 初始化“全部”子项
					MqMenu allMenu = new MqMenu();
					allMenu.name = "全部分类";
					allMenu.setId(0L);
					allList.add(allMenu);

					if (result.list != null && result.list.size() > 0) {
						// Inserting at allList.size() appends the fetched menus after the "all"
						// entry.
						allList.addAll(allList.size(), result.list);
					}
					// 列表加载后重新查找默认菜单
					if (defaultId != null && defaultMenu != null) {
						defaultMenu = getMenuByNameId(defaultId, null);
						defaultParents.add(defaultMenu.getId());
						if (defaultMenu.parentId != null) {
							defaultParents.add(defaultMenu.parentId);
						}
					}
					refreshRootCategoryList(allList);
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * 刷新子类别列表
	 * 
	 * @param menu
	 *            父菜单
	 */
	private void refreshSubCategoryList2(MqMenu menu) {
		parentMenu = menu;
		List<MqMenu> list = new ArrayList<MqMenu>();

		// 生成包含所有名字的数组
		String[] names = new String[list.size()];
		int i = 0;
		for (MqMenu theMenu : list) {
			if (theMenu == null) {
				names[i] = ViewUtils.getStringByResID(R.string.common_all);
			} else {
				names[i] = theMenu.name;
			}
			i++;
		}

		// 建立并初始化适配器
		adapter2 = new Dialog3ListSelectAdapter(mContext, 2, lvList2, list, names, listener, 0xFFFF6600, R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1);

		// 找到默认菜单在列表中的位置
		MqMenu curMenu = null;
		if (defaultMenu != null) {
			for (MqMenu m : list) {
				if (m != null) {
					if (defaultParents.contains(m.getId())) {
						curMenu = m;
					}
				}
			}
		}
		// 未找到，取默认
		if (curMenu == null && list.size() > 0) {
			curMenu = list.get(0);
		}

		if (curMenu != null) {
			// 设置当前选中选项
			adapter2.setSelectedName(curMenu.name);
		}

		lvList2.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		lvList2.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据menuId或菜单名查询menu，未找到时返回一个新的空menu
	 * 
	 * @param menuId
	 *            菜单ID
	 * @param menuName
	 *            菜单名
	 * @return 找到的菜单
	 */
	private MqMenu getMenuByNameId(Long menuId, String menuName) {
		// Starts as a blank menu so callers always get a non-null result. When menuName is null
		// only the id can match, because String.equals(null) is false; the first match in allList
		// wins.
		MqMenu menu = new MqMenu();
		for (MqMenu m : allList) {
			if (m.name.equals(menuName) || m.getId().equals(menuId)) {
				menu = m;
				break;
			}
		}
		return menu;
	}

	/**
	 * 外部结果接收者
	 * 
	 */
	public interface OnMenuSelectedListener {
		/**
		 * 选择对话窗口被选择后的动作
		 * 
		 * @param menu
		 *            选中的菜单，选“全部”时为null
		 */
		void onMenuSelected(MqMenu menu);
	}
}
