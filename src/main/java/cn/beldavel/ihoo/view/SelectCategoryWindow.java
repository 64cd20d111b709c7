/*
 * Shows a drop-down popup for picking a category from a cascade of two or three ListViews, filled
 * from MqCategoryService's local data. showAsDropDown resets the state and builds the set of ids
 * to offer, which is the given ids plus up to two ancestor levels. It also builds the chain of ids
 * that leads to a default category. refreshRootCategoryList then fills list 1, which cascades into
 * list 2 and, in the three-list layout, into list 3, preselecting the matching or first row at
 * each level. All list taps go through one shared adapter listener, which either opens the next
 * level or reports the choice and dismisses.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectCategoryWindow extends PopupWindow {

	/**
	 * Values for windowListSize: they choose the inflated layout and whether lvList3 exists at
	 * all.
	 */
	public static final byte WINDOW_LIST_SIZE_2LIST = 1;
	public static final byte WINDOW_LIST_SIZE_3LIST = 2;

	private Context mContext;
	private ListView lvList1;
	private ListView lvList2;
	private ListView lvList3;
	private RelativeLayout rlContent;
	
	private Dialog3ListSelectAdapter adapter1;
	private Dialog3ListSelectAdapter adapter2;
	private Dialog3ListSelectAdapter adapter3;
	
	private int align;
	private OnCategorySelectedListener resultListener;
	private Dialog3ListSelectAdapter.OnListSelectedListener listener;
	/**
	 * When true, the matching level gets a leading null row meaning "all of the parent" (see
	 * initCategoryList).
	 */
	private Boolean canSelectCategory1 = false;
	private Boolean canSelectCategory2 = false;
	private Boolean canSelectCategory3 = false;

	private MqCategory defaultCategory = null;
	/**
	 * Holds the default category's id and up to two ancestor ids; getSelectCategory preselects any
	 * row whose id is in this set.
	 */
	private Set<Long> defaultCategoryParents = new HashSet<Long>();
	/**
	 * Category whose children fill list 2; it is reported with isAll true when list 2's "all" row
	 * is tapped. parentCategory2 plays the same role for list 3.
	 */
	private MqCategory parentCategory = null;
	private MqCategory parentCategory2 = null;

	private Set<Long> selectableIds = null;//类目选项
	private Set<Long> allSelectableIds = null;//所有能选择的类目，包括父类目，自己，和父类目上一级
	
	/**
	 * Passed to every MqCategoryService lookup, so all levels come from the same category type.
	 */
	private byte categoryType = 1;
	private byte windowListSize = WINDOW_LIST_SIZE_2LIST;
	
	/**
	 * 选择类别回调接口
	 * 
	 */
	public interface OnCategorySelectedListener {
		public void onCategorySelected(MqCategory category, boolean isAll);
	}

	/**
	 * 根据传入windowListSize决定是展示二层list，还是展示三次list
	 * @param context
	 * @param listener
	 * @param itemHeight
	 * @param align
	 * @param windowListSize 1：2层互动  2：3层互动
	 */
	public SelectCategoryWindow(Context context,
			OnCategorySelectedListener listener, final int itemHeight, int align, byte categoryType, byte windowListSize) {
		// The popup is created non-focusable, with full width and height itemHeight, using the
		// layout that matches windowListSize.
		super(
				((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(windowListSize == WINDOW_LIST_SIZE_2LIST ? R.layout.view_select_window_2list : R.layout.view_select_window_3list, null),
				ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, false
		);

		mContext = context;
		resultListener = listener;
		this.windowListSize = windowListSize;
		this.categoryType = categoryType;

		lvList1 = (ListView) getContentView().findViewById(R.id.lvList1);
		lvList2 = (ListView) getContentView().findViewById(R.id.lvList2);
		rlContent = (RelativeLayout) getContentView().findViewById(R.id.rlContent);
		if (windowListSize == WINDOW_LIST_SIZE_3LIST) {//只有3层list才初始化lvlist3指针
			lvList3 = (ListView) getContentView().findViewById(R.id.lvList3);
		}
		
		// align 1 shows the left arrow, 2 the middle one, and any other value the right one.
		if(align == 1)           //根据位置选择显示小箭头
			getContentView().findViewById(R.id.ivArrowLeft).setVisibility(View.VISIBLE);
		else if(align == 2)
			getContentView().findViewById(R.id.ivArrowMiddle).setVisibility(View.VISIBLE);
		else
			getContentView().findViewById(R.id.ivArrowRight).setVisibility(View.VISIBLE);
		
		// The lists area is fixed to itemHeight, so touches below that height land on the dimmed
		// part of rlContent.
		getContentView().findViewById(R.id.llLists).getLayoutParams().height = itemHeight;
		getContentView().findViewById(R.id.llLine).setBackgroundColor(0xFFFF9900);
				
		setBackgroundDrawable(new ColorDrawable(0xB0000000));

		// Releasing a touch below itemHeight (outside the lists) dismisses the popup; returning
		// true consumes every touch on rlContent.
		rlContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > itemHeight) {
						dismiss();
					}
				}
				
				return true;
			}
		});
		
		// listNumber is the level (1 to 3) that was tapped, and a null object means that level's
		// "all" row was tapped.
		this.listener = new Dialog3ListSelectAdapter.OnListSelectedListener() {
			@Override
			public void onSelectet(int listNumber, Object object, String text,
					byte executeFunction) {
				// Cleared so that a later cascade falls back to the first row unless this tap sets
				// a new default below.
				defaultCategory = null;
				
				if (listNumber == 1) {
					if (object != null) {
						adapter1.setSelectedName(text);
						adapter1.refreshListViewCurrentSelected(lvList1);

						// With the tapped root as default and only its own id in the chain, no
						// child matches, so list 2 preselects its first row.
						defaultCategory = (MqCategory) object;
						defaultCategoryParents.clear();
						defaultCategoryParents.add(defaultCategory.getId());
						refreshSubCategoryList2(defaultCategory);
					} else {
						adapter1.setSelectedName(getAllTitleByCategory(null));
						adapter1.refreshListViewCurrentSelected(lvList1);
						// The "all" row of the root list reports no category with isAll true.
						resultListener.onCategorySelected(null, true);
						dismiss();
					}
				} else if (listNumber == 2) {
					if (object != null) {
						adapter2.setSelectedName(text);
						adapter2.refreshListViewCurrentSelected(lvList2);
						// executeFunction 2 makes the list-2 row open list 3; any other value
						// reports the row as the final choice.
						if (executeFunction == 2) {
							defaultCategory = (MqCategory) object;
							defaultCategoryParents.clear();
							defaultCategoryParents.add(defaultCategory.getId());
							refreshSubCategoryList3(defaultCategory);
						} else {
							resultListener.onCategorySelected((MqCategory) object, false);
							dismiss();
						}
					} else if(parentCategory!=null) {
						adapter2.setSelectedName(getAllTitleByCategory(parentCategory));
						adapter2.refreshListViewCurrentSelected(lvList2);
						resultListener.onCategorySelected(parentCategory, true);
						dismiss();
					}
				} else if (listNumber == 3) {
					if (object != null) {
						adapter3.setSelectedName(text);
						adapter3.refreshListViewCurrentSelected(lvList3);
						resultListener.onCategorySelected((MqCategory) object, false);
						dismiss();
					} else if(parentCategory2!=null) {
						adapter3.setSelectedName(getAllTitleByCategory(parentCategory2));
						adapter3.refreshListViewCurrentSelected(lvList3);
						resultListener.onCategorySelected(parentCategory2, true);
						dismiss();
					}
				}
			}
			
		};
	}
	
	/**
	 * 显示弹出窗口
	 * @param parent
	 */
	public void showAsDropDown(View parent, Long defaultCategoryId) {
		showAsDropDown(parent, defaultCategoryId, null);
	}

	/**
	 * Reuses the flags stored by the previous full call, or false if none was made yet.
	 */
	public void showAsDropDown(View parent, Long defaultCategoryId, Set<Long> categoryIds) {
		showAsDropDown(parent, defaultCategoryId, categoryIds, canSelectCategory1, canSelectCategory2, canSelectCategory3);
	}
	
	public void showAsDropDown(View parent, Long defaultCategoryId, Set<Long> categoryIds, 
			Boolean canSelectCategory1, Boolean canSelectCategory2, Boolean canSelectCategory3) {
		super.showAsDropDown(parent);

		// Resets all selection state so that nothing from an earlier showing leaks into this one.
		defaultCategory = null;
		defaultCategoryParents = new HashSet<>();
		parentCategory = null;
		parentCategory2 = null;
		selectableIds = categoryIds;
		this.canSelectCategory1 = canSelectCategory1;
		this.canSelectCategory2 = canSelectCategory2;
		this.canSelectCategory3 = canSelectCategory3;
		// For example, id 30 with parent 20 and grandparent 10 gives {30, 20, 10}, so the upper
		// levels still offer the rows that lead to 30.
		if(categoryIds != null && categoryIds.size() > 0) {
			allSelectableIds = new HashSet<Long>();
			for(Long id : categoryIds) {
				allSelectableIds.add(id);
				MqCategory categories = MqCategoryService.getCategoryByNameId(categoryType, id, null);
				if(categories != null && categories.parentId != null) {
					allSelectableIds.add(categories.parentId);
					MqCategory categoriesParent = MqCategoryService.getCategoryByNameId(categoryType, categories.parentId, null);
					if(categoriesParent != null && categoriesParent.parentId != null) {
						allSelectableIds.add(categoriesParent.parentId);
					}
				}
			}
		}
		else {
			// An empty or null id set stores null, which is passed to the service in place of a
			// filter.
			allSelectableIds = null;
		}

		// Builds the default chain: the default id 30 with ancestors 20 and 10 makes list 1
		// preselect 10, list 2 preselect 20 and list 3 preselect 30.
		if (defaultCategoryId != null) {
			defaultCategory = MqCategoryService.getCategoryByNameId(categoryType, defaultCategoryId, null);
			if (defaultCategory != null) {
				defaultCategoryParents.add(defaultCategory.getId());
			}
			if (defaultCategory != null && defaultCategory.parentId != null) {
				defaultCategoryParents.add(defaultCategory.parentId);
				MqCategory parentCategory = MqCategoryService.getCategoryByNameId(categoryType, defaultCategory.parentId, null);
				if(parentCategory != null && parentCategory.parentId != null) {
					defaultCategoryParents.add(parentCategory.parentId);
				}
			}
		}
		// The lower lists stay hidden until the cascade fills them, and they are never shown if
		// the root preselects nothing.
		lvList2.setVisibility(View.GONE);
		if (lvList3 != null) {
			lvList3.setVisibility(View.GONE);
		}

		refreshRootCategoryList();
	}
	
	/**
	 * 从本地数据库读取对应根list的数据并显示在lvList1上，默认选中第一项，点击事件调用listener
	 */
	private void refreshRootCategoryList() {
		// A null parent id asks the service for root-level categories.
		List<MqCategory> categorys = MqCategoryService.getCategoryListFromLocal(categoryType, null, false, allSelectableIds);
		String[] categoryNames = initCategoryList(null, categorys, canSelectCategory1);

		adapter1 = new Dialog3ListSelectAdapter(mContext, 1, lvList1,
				categorys, categoryNames, listener, false, 
				0xFFFF6600, R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1, true, windowListSize);

		// A null result, from an empty list or a preselected "all" row, stops the cascade at list
		// 1.
		MqCategory selectedCategory = getSelectCategory(null, categorys, lvList1, adapter1, canSelectCategory1);
		if(selectedCategory != null) {
			refreshSubCategoryList2(selectedCategory);
		}
	}

	
	/**
	 * 从本地数据库读取对应根list下的子节点数据并显示在lvList2上，一级二级菜单
	 * @param rootCategory
	 */
	private void refreshSubCategoryList2(MqCategory rootCategory) {
		// Set before filling the list, so list 2's "all" row reports this root.
		parentCategory = rootCategory;
		List<MqCategory> categorys = MqCategoryService.getCategoryListFromLocal(categoryType, rootCategory.getId(), false, allSelectableIds);
		String[] categoryNames = initCategoryList(rootCategory, categorys, canSelectCategory2);

		adapter2 = new Dialog3ListSelectAdapter(mContext, 2, lvList2,
				categorys, categoryNames, listener, false, 
				0xFFFF6600, R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1, true, windowListSize);
		
		MqCategory selectedCategory = getSelectCategory(rootCategory, categorys, lvList2, adapter2, canSelectCategory2);
		lvList2.setVisibility(View.VISIBLE);
		
		// List 3 is only filled in the three-list layout, and only when list 2 preselected a real
		// category.
		if(windowListSize == WINDOW_LIST_SIZE_3LIST && selectedCategory != null) {
			refreshSubCategoryList3(selectedCategory);
		}
	}

	/**
	 * 从本地数据库读取对应根list下的子节点数据并显示在lvList3上，一级二级三级菜单
	 * @param rootCategory
	 */
	private void refreshSubCategoryList3(MqCategory rootCategory) {
		String allTitle = ViewUtils.getStringByResID(R.string.common_all) + rootCategory.name;
		// Stored so that list 3's "all" row reports this category.
		parentCategory2 = rootCategory;
		List<MqCategory> categorys = MqCategoryService.getCategoryListFromLocal(categoryType, rootCategory.getId(), false, allSelectableIds);
		String[] categoryNames = initCategoryList(parentCategory2, categorys, canSelectCategory3);

		adapter3 = new Dialog3ListSelectAdapter(mContext, 3, lvList3,
				categorys, categoryNames, listener, false, 
				0xFFFF6600, R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1, true, windowListSize);
		
		getSelectCategory(parentCategory2, categorys, lvList3, adapter3, canSelectCategory3);
		lvList3.setVisibility(View.VISIBLE);
	}

	/**
	 * 将数据库读取到的MqCategory的list转换为String[]，这样才能正常被listview展示
	 * @param parentCategory
	 * @param categorys
	 * @param canSelectCategory
	 * @return
	 */
	private String[] initCategoryList(MqCategory parentCategory, List<MqCategory> categorys, Boolean canSelectCategory) {
		// Prepends the null "all" row when the level allows it and one of these holds: no id
		// filter was given, this is the root level, or the parent is itself one of selectableIds.
		// The list is changed in place and handed to the adapter, so names and rows line up by
		// index.
		if(canSelectCategory && (selectableIds == null || selectableIds.size() == 0 || parentCategory == null || selectableIds.contains(parentCategory.getId())))
			categorys.add(0, null);
		String[] categoryNames = new String[categorys.size()];
		int i = 0;
		for(MqCategory category : categorys){
			if(category == null)
				categoryNames[i] = getAllTitleByCategory(parentCategory);
			else
				categoryNames[i] = category.name;
			i++;
		}
		return categoryNames;
	}

	/**
	 * 二级或者二级以上菜单，被选对象判断显示方法，根据默认选择categoryId判断
	 * @param categorys
	 * @param list
	 * @param adapter
	 */
	private MqCategory getSelectCategory(MqCategory parentCategory, List<MqCategory> categorys, ListView list, Dialog3ListSelectAdapter adapter, boolean canSelectCategory) {
		MqCategory selectedCategory = null;
		if (defaultCategory != null) {
			// Keeps the last row whose id is in the default chain; with a chain of {30, 20, 10}, a
			// level holds at most one of these ids.
			for (MqCategory category : categorys) {
				if (category != null && defaultCategoryParents.contains(category.getId())) {
					selectedCategory = category;
				}
			}
		}
		if (selectedCategory == null) {
			if(categorys.size() > 0){
				// The fallback is the first row, which may be the null "all" row and leaves
				// selectedCategory null.
				selectedCategory = categorys.get(0);
			}
		}
		if (selectedCategory != null) {
			adapter.setSelectedName(selectedCategory.name);
		} else if(canSelectCategory) {
			// A null selection shows the "all" title only when this level allows selecting "all".
			adapter.setSelectedName(getAllTitleByCategory(parentCategory));
		}
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		return selectedCategory;
	}

	/**
	 * The root level uses a fixed title, while the other levels prefix the common_all string to
	 * the parent's name.
	 */
	private String getAllTitleByCategory(MqCategory parentCategory) {
		if(parentCategory == null)
			return "全部类目";
		else{
			return ViewUtils.getStringByResID(R.string.common_all) + parentCategory.name;
		}
	}
}
