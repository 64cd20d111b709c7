/*
 * Shows a paged list of the current clerk's unit colleagues and lets the user tick members, filter
 * them by nickname, select or clear all, then confirm. Pages of LIMIT clerks are fetched through
 * MqUnitService and appended to clerkList, which the adapter renders. Scrolling to the end while
 * the footer bar is shown requests the next page at offset clerkList.size(). Selection lives on
 * each clerk's isSelected flag, and selectMemberSize keeps a running count shown on the header's
 * right button. Typing swaps in an adapter over the filtered resultList, and clearing the text
 * swaps back; confirming collects the ticked clerks and either returns them or opens
 * ClerkSendMessageTeamActivity.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.DialogSelectTeamMemberAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择团队成员
 */
public class DialogSelectTeamMemberActivity extends IHooActivity implements
		OnClickListener {

	/**
	 * Page size for each request; a page shorter than this ends paging by removing the footer.
	 */
	private final static int LIMIT = 10;
	
	private EditText etInput;
	private RelativeLayout rlAllSelect;
	public TextView tvAllSelect;
	private ListView lvList;
	private List<MqClerk> clerkList = new ArrayList<MqClerk>();
	public ArrayList<MqClerk> selectClerkList = new ArrayList<MqClerk>();
	private List<MqClerk> resultList = new ArrayList<MqClerk>();
	private DialogSelectTeamMemberAdapter adapter;
	public Boolean isSelectMemberAll = false;
	/**
	 * Starts at 0 because selectClerkList is empty here; it is reset to the number of preselected
	 * clerks when the first page arrives.
	 */
	public Integer selectMemberSize = selectClerkList.size();
	private ListFootMoreBar footerView;
	private TextView noListHint;
	/**
	 * True while a search filter is active, which makes select-all act on resultList instead of
	 * clerkList.
	 */
	private boolean isFind = false;
	private boolean isShowSelf ;

	/**
	 * Row click handler shared by every adapter built here; each row view carries its clerk under
	 * R.id.tag_object. Example: with 3 of 10 loaded clerks selected, tapping an unselected row
	 * makes the count 4, and the label stays 全选 because 4 differs from 10.
	 */
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MqClerk clerk = (MqClerk) v.getTag(R.id.tag_object);
			if (clerk.isSelected) {
				clerk.isSelected = false;
				selectClerkList.remove(clerk);
				selectMemberSize--;
			} else {
				clerk.isSelected = true;
				selectClerkList.add(clerk);
				selectMemberSize++;
			}
			setSelectText(selectMemberSize.toString());
			initSelectAllBtn(selectMemberSize, clerkList.size(), true);
			headerBar.btnHeaderRight1.setText(selectMemberSize + " 确定");
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_team_member);
		initView();
		// Read before the first page's callback runs, since initClerkList uses it to decide
		// whether to drop the current user.
		isShowSelf = getIntent().getBooleanExtra("isShowSelf", false);
		getUnitClerkList(0, LIMIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initView() {
		etInput = (EditText) findViewById(R.id.etInput);
		rlAllSelect = (RelativeLayout) findViewById(R.id.rlAllSelect);
		tvAllSelect = (TextView) findViewById(R.id.tvAllSelect);
		lvList = (ListView) findViewById(R.id.lvClerkList);
		noListHint = (TextView) findViewById(R.id.noListHint);

		initHeaderBar();

		footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more,
				lvList);
		
		// Load-more trigger: when scrolling stops on the last row while the footer is shown and
		// not already loading, the next page is fetched from the current list size.
		lvList.setOnScrollListener(new OnScrollListener() {
			private int lastItemIndex ;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE &&
					 lastItemIndex == adapter.getCount() - 1 ){
					if(footerView.isShow()){
						if(!footerView.isLoading()){
							getUnitClerkList(clerkList.size(), LIMIT);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Subtracts one more than the last visible position, so with the footer attached
				// it points at the last data row. Example: first 5 and 6 visible gives 9, which
				// equals adapter.getCount() - 1 when 10 clerks are loaded.
				lastItemIndex = firstVisibleItem+visibleItemCount-1-1;
			}
		});
		
		adapter = new DialogSelectTeamMemberAdapter(this, clerkList, listener);
		lvList.setAdapter(adapter);
		rlAllSelect.setOnClickListener(this);
		noListHint.setTextColor(getResources().getColor(
				R.color.list_no_content));
		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text restores the full list with a fresh adapter and re-shows the footer,
				// so paging works again.
				if(s== null || s.length() == 0){
					footerView.show();
					adapter = new DialogSelectTeamMemberAdapter(
							DialogSelectTeamMemberActivity.this, clerkList,
							listener);
					lvList.setAdapter(adapter);
					isFind = false;
					initSelectAllBtn(selectMemberSize, clerkList.size(), true);
					if(clerkList.size() >0){
						lvList.setVisibility(View.VISIBLE);
						noListHint.setVisibility(View.GONE);
					} else{
						lvList.setVisibility(View.GONE);
						noListHint.setVisibility(View.VISIBLE);
						noListHint.setText("没有找到此人");
					}
				} else {
					// The footer is hidden so the filtered list cannot trigger another page load.
					isFind = true ;
					footerView.hide();
					find();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	private void initHeaderBar() {
		// Title comes from the "title" extra when present, otherwise from the default string.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, 
				getIntent().hasExtra("title")?getIntent().getStringExtra("title") : getResources().getString(
				R.string.dialog_select_member_title), null, R.drawable.bg_btn_blue, null, false);
		// Fixed dp sizes for the confirm button, converted to pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dip2px(55.33f), ViewUtils.dip2px(27.33f));
		params.rightMargin = ViewUtils.dip2px(13.33f);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		headerBar.btnHeaderRight1.setLayoutParams(params);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	public void setSelectedMember(SpannableString text){
		headerBar.btnHeaderRight1.setText(text);
	}

	/**
	 * 点击全选按钮，将所有列表项选择或者不选择
	 * 
	 * @param b
	 *            true 将所有 false取消选择所有已选项
	 */
	private void selectMemberAllOrNot(Boolean b) {
		// Works on a copy of whichever list is shown and skips null entries. Only clerks whose
		// flag actually changes adjust the count, so select-all never counts anyone twice: 10
		// shown with 4 selected adds 6. selectClerkList is not touched here; it is rebuilt from
		// the flags on confirm.
		List<MqClerk> mqClerkList = new ArrayList<MqClerk>();
		if(isFind){
			mqClerkList.addAll(resultList);
		} else {
			mqClerkList.addAll(clerkList);
		}
		for (MqClerk clerk : mqClerkList) {
			if(clerk == null)continue ;
			if (b && !clerk.isSelected) {
				clerk.isSelected = true;
				selectMemberSize++;
			} else if (!b && clerk.isSelected) {
				clerk.isSelected = false;
				selectMemberSize--;
			}
		}
		// Passing the list size twice makes the label read 取消 exactly when b is true.
		initSelectAllBtn(mqClerkList.size(), mqClerkList.size(), b);
		setSelectText(selectMemberSize.toString());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 分页加载本单位成员列表
	 */
	private void getUnitClerkList(final int start, int limit) {
		showLoading(R.string.system_loading);
		footerView.showLoading();
		noListHint.setVisibility(View.GONE);
		MqUnitService.getUnitClerkList(MoUserService.getCurrentClerk().unitId,
				start, limit, new QnServiceHandler<MqUnit>() {
					@Override
					public void onComplete(QnServiceResult<MqUnit> result) {
						hideLoading();
						footerView.hideLoading();
						// An empty errCode means success; any other result goes to the base
						// handler.
						if (result.errCode.equals("")) {
							// Offset 0 is a fresh load, so earlier entries are discarded.
							if(start == 0){
								clerkList.clear();
							}
							if (result.list != null && result.list.size() > 0) {
								// 先剔除自己再加入列表
								initClerkList(result.entity.mqClerkList, start);
								// Appends after initClerkList has marked preselected clerks and
								// possibly removed the current user.
								clerkList.addAll(clerkList.size(),result.entity.mqClerkList);
								// The footer is added once, on the first non-empty page, and the
								// adapter is set again so the list shows it.
								if(lvList.getFooterViewsCount() == 0){
									lvList.addFooterView(footerView);
									lvList.setAdapter(adapter);
								}
								// A short page means the server has no more entries.
								if(result.entity.mqClerkList.size() < LIMIT){
									lvList.removeFooterView(footerView);
								}
							}
							// An empty list shows the no-colleagues hint and resets the header
							// count to the current selection.
							if(clerkList.isEmpty()){
								setSelectText(selectClerkList == null ? "0"
										: String.valueOf(selectClerkList.size()));
								noListHint.setText("暂无同事");
								noListHint.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} else {
							super.onComplete(result);
						}
					}

				});
	}

	/**
	 * 初始化成员列表 ,判断服务人员是否已被选择
	 */
	private void initClerkList(List<MqClerk> result, int start) {
		// Reloads the preselected clerks from the "data" extra on every page and marks matching
		// ids in this page as selected. The count is reset only on the first page, so later pages
		// do not undo taps.
		selectClerkList = (ArrayList<MqClerk>) getIntent().getSerializableExtra("data");
		if (selectClerkList == null) {
			selectClerkList = new ArrayList<MqClerk>();
		}
		if(start == 0){
			selectMemberSize = selectClerkList.size();
		}
		if (selectClerkList != null && selectClerkList.size() > 0) {
			for (MqClerk clerk1 : selectClerkList) {
				for (MqClerk clerk2 : result) {
					if (clerk1.getId().equals(clerk2.getId())) {
						clerk2.isSelected = true;
						break;
					}
				}
			}
		}
		// Unless isShowSelf is set, the entry for the current user is removed; breaking right
		// after the removal stops iterating over the changed list.
		if(!isShowSelf){
			for (MqClerk clerk2 : result) {
				if(MoUserService.getCurrentUserId().equals(clerk2.moUser.getId())){
					result.remove(clerk2);
					break;
				}
			}
		}
		// The total adds this page's size because it has not yet been appended to clerkList.
		initSelectAllBtn(selectMemberSize, clerkList.size() + result.size(), true);
		setSelectText(selectMemberSize.toString());
		
	}


	private void setSelectText(String size) {
		headerBar.btnHeaderRight1.setText(size + " 确定");
	}

	/**
	 * The label reads 取消 only when every counted item is selected and isAll is true;
	 * isSelectMemberAll mirrors the label and is flipped by the select-all row.
	 */
	public void initSelectAllBtn(int selectedSize, int size, boolean isAll) {
		if (selectedSize == size && isAll) {
			tvAllSelect.setText("取消");
			isSelectMemberAll = true;
		} else {
			tvAllSelect.setText("全选");
			isSelectMemberAll = false;
		}

	}

	/**
	 * Rebuilds the selection from the flags on loaded clerks only, so it reflects taps made in
	 * both the full and the filtered views.
	 */
	private void initSelectMember() {
		selectClerkList.clear();
		for (MqClerk clerk : clerkList) {
			if (clerk.isSelected) {
				selectClerkList.add(clerk);
			}
		}
	}

	/**
	 * 查找
	 */
	private void find() {
		// Shows the "hint" extra if given, otherwise a default prompt.
		if (etInput.getText() == null
				|| etInput.getText().toString().equals("")) {
			if(getIntent().hasExtra("hint")){
				ViewUtils.showToast(getIntent().getStringExtra("hint"));
			} else {
				ViewUtils.showToast("请先输入名称");
			}
		}
		String str = etInput.getText().toString();
		resultList.clear();
		// Plain substring match on nickname over loaded pages only; clerks without a nickname
		// never match.
		for (MqClerk clerk : clerkList) {
			if (clerk.moUser.nickName!= null && clerk.moUser.nickName.contains(str)) {
				resultList.add(clerk);
			}
		}
		if (resultList.isEmpty()) {
			lvList.setVisibility(View.GONE);
			noListHint.setVisibility(View.VISIBLE);
			noListHint.setText("没有找到此人");
		} else {
			lvList.setVisibility(View.VISIBLE);
			noListHint.setVisibility(View.GONE);
		}
		// The new adapter shares the same clerk objects, so ticks made while filtering persist in
		// the full list.
		adapter = new DialogSelectTeamMemberAdapter(DialogSelectTeamMemberActivity.this,
				resultList, listener);
		lvList.setAdapter(adapter);
	}


	@Override
	public void onClick(View v) {
		// Confirm stays on screen with a toast when nothing is selected.
		if (v == headerBar.btnHeaderRight1) {
			initSelectMember();
			if (selectClerkList == null || selectClerkList.size() == 0) {
				if(getIntent().hasExtra("hint")){
					ViewUtils.showToast(getIntent().getStringExtra("hint"));
				} else {
					ViewUtils.showToast("请选择服务人");
				}
				return;
			}
			// The "isReturn" extra chooses between returning the selection to the caller and
			// opening the message screen.
			if(getIntent().getBooleanExtra("isReturn", false)){
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", selectClerkList);
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				finish();
			} else {
				Intent it = new Intent(this,ClerkSendMessageTeamActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", selectClerkList);
				it.putExtras(bundle);
				startActivity(it);
			}
		} else if(v == rlAllSelect){
			// Flips the state first, then applies it, so one click toggles between selecting and
			// clearing all.
			isSelectMemberAll = !isSelectMemberAll ;
			selectMemberAllOrNot(isSelectMemberAll);
		}
	}
}
