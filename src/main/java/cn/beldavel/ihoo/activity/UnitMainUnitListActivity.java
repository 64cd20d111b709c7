/*
 * Shows a paged list of units that MqUnitService.getUnitList returns for the unit id passed in the
 * launching intent, filterable by area and category through drop-down windows. onCreate reads the
 * id and name, builds the views and an empty list shared with the adapter, then loads the first
 * page. getData fetches pages of limit rows, clearing the list when start is 0 and appending
 * otherwise, and adds or removes a "more" footer. Each filter window first fetches and caches its
 * selectable id set, then reopens itself; a selection stores the filter, relabels the menu and
 * reloads from offset 0. The empty-list hint and a header menu item send an invitation chat to the
 * unit's admin clerk.
 */
package cn.beldavel.ihoo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemChat;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.SelectAreaWindow;
import cn.beldavel.ihoo.view.SelectCategoryWindow;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnitMainUnitListActivity extends IHooActivity implements View.OnClickListener,SelectAreaWindow.OnAreaSelectedListener, SelectCategoryWindow.OnCategorySelectedListener{
	// 列表及界面属性
	private TextView tvArea;
	private TextView tvCategory;
	private RelativeLayout rlArea;
	private RelativeLayout rlCategory;
	private LinearLayout llMenu;
	private ImageView ivArrowArea;
	private ImageView ivArrowCategory;
	private TextView noListHint;
	private ListView lvList;
	private List<MqUnit> list;
	private UnitListAdapter unitListAdapter;
	private RelativeLayout footerView;
	private LinearLayout llLoading;
	private TextView tvMore;
	private MoArea moArea = null;
	private MqCategory mqCategory = null;
	/**
	 * Both sets stay null until their first successful fetch; null is what triggers the fetch in
	 * the show methods.
	 */
	private Set<Long> selectableCategoryIds = null;
	private Set<Long> selectableAreaIds = null;
	private SelectAreaWindow selectAreaWindow;	
	private SelectCategoryWindow selectCategoryWindow;
	private Long unitId;
	private String name;
	
	/**
	 * Page size for getData; a page shorter than this is taken as the last page.
	 */
	private int limit=10;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_slave_unit_list);
		Intent intent = getIntent();
		if(intent!=null){
			// A missing extra yields 0, which the check below treats as no unit.
			unitId = intent.getLongExtra("unitId",0L);
			name = intent.getStringExtra("name");
		}
		if(unitId==0L){
			finish();
		}
		initView();
		// The adapter holds this same list instance, and getData mutates it in place, so it must
		// not be reassigned after this point.
		list=new ArrayList<MqUnit>();
		unitListAdapter = new UnitListAdapter(this, list, null);
		lvList.setAdapter(unitListAdapter);
		
		refreshUnitList();
	}

	private void initView(){
		lvList=(ListView) findViewById(R.id.lvList);
		tvArea=(TextView) findViewById(R.id.tvArea);
		tvCategory=(TextView) findViewById(R.id.tvCategory);

		noListHint=(TextView) findViewById(R.id.noListHint);
		rlArea = (RelativeLayout) findViewById(R.id.rlArea);
		rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
		llMenu = (LinearLayout)findViewById(R.id.llMenu);
		ivArrowArea = (ImageView) findViewById(R.id.ivArrowArea);
		ivArrowCategory = (ImageView) findViewById(R.id.ivArrowCategory);
		
		initHeaderBar();
		
		// 加载更多视图
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		// The footer is given full width and 46.66dp of height, converted to pixels, because a
		// view inflated with a null parent carries no list layout params.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);
		llLoading = (LinearLayout)footerView.findViewById(R.id.llLoading);
		tvMore = (TextView)footerView.findViewById(R.id.tvMore);
		// Clicking the footer reaches onClick, which loads the next page starting at the current
		// list size.
		footerView.setOnClickListener(this);
		
		// When the current user's clerk belongs to the unit being shown, the hint gets its own
		// text and the non-clickable colour; otherwise it gets the clickable colour, since
		// clicking it starts an invitation chat.
		if(MoUserService.getCurrentUser().mqClerk!=null && MoUserService.getCurrentUser().mqClerk.unitId.equals(unitId)){	// 当前用户已加入该鱼店
			noListHint.setText(R.string.unit_main_unit_list_no_list_hint_my_unit);
			noListHint.setTextColor(this.getResources().getColor(R.color.list_no_content));
		}else{
			noListHint.setText(R.string.unit_main_unit_list_no_list_hint);
			noListHint.setTextColor(this.getResources().getColor(R.color.list_no_content_can_click));
		}
		
		rlArea.setOnClickListener(this);
		rlCategory.setOnClickListener(this);
		
		headerBar.btnHeaderRight1.setOnClickListener(this);
		headerBar.btnHeaderRight2.setOnClickListener(this);
		
		noListHint.setOnClickListener(this);
	}
	
	/**
	 * 加载头部导航栏
	 */
	private void initHeaderBar(){
		// The title comes from the "title" extra when present, otherwise from a fixed default; the
		// subtitle is the unit name followed by fixed text.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getIntent().hasExtra("title")?getIntent().getStringExtra("title"):"加盟圈", name+"加盟到了如下魅店", null, null, false); 
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
	}
	
	private void refreshMenu(){
		// A null filter means no restriction, so each label falls back to a default text.
		if(moArea==null){
			tvArea.setText("中国");
		}else{
			tvArea.setText(moArea.name);
		}
		if(mqCategory==null){
			tvCategory.setText("全部");
		}else{
			tvCategory.setText(mqCategory.name);
		}
	}

	/**
	 * 
	 * @Description 刷新鱼店信息
	 *
	 */
	private void refreshUnitList(){
		refreshMenu();
		getData(0);
	}
	
	@Override
	public void onClick(View v) {
		if(v==rlArea){
			showSelectAreaWindow();
		}else if(v==rlCategory){
			showSelectCategoryWindow();
		}else if(v==footerView){	// 显示更多
			// Offset equals rows already loaded; for example, after two full pages of 10, the next
			// request starts at 20.
			getData(list.size());
		}else if(v==noListHint){
			chatToUnitHost();
		}else if(v==headerBar.btnHeaderRight2){
			DialogUtils.requestJoinUnit(this,unitId);
		}
	}
	
	private void showSelectAreaWindow(){
		// On success the handler builds the set and calls this method again, which now passes the
		// null check and opens the window; on error the set stays null, so the next tap fetches
		// again.
		if(selectableAreaIds==null){
			showLoading(R.string.system_waiting);
			MoAreaService.getUnitAreaList(null, null, null, unitId, false, null, new QnServiceHandler<MoArea>(){
				@Override
				public void onComplete(QnServiceResult<MoArea> qnResult) {
					hideLoading();
					if(qnResult.errCode.equals("")){
						selectableAreaIds = new HashSet<Long>();
						if(qnResult.list!=null && qnResult.list.size()>0){
							// This fixed id is added whenever the result has at least one area,
							// alongside the returned areas.
							selectableAreaIds.add(3524L);
							// Each returned area adds its own id, its parent's and its
							// grandparent's, so the window can also offer the ancestors: an area
							// with parent P whose parent is G adds the area, P and G.
							for(MoArea moArea:qnResult.list){
								moArea = MoAreaService.getAreaById(moArea.getId());
								selectableAreaIds.add(moArea.getId());
								if(moArea.parentId!=null){
									moArea = MoAreaService.getAreaById(moArea.parentId);
									selectableAreaIds.add(moArea.getId());
									if(moArea.parentId!=null){
										selectableAreaIds.add(moArea.parentId);
									}
								}
							}
						}
						showSelectAreaWindow();
					}else{
						super.onComplete(qnResult);
					}
				}
			});
			return;
		}
		
		if(selectAreaWindow==null){
			// Created once and reused; its height comes from the list's measured height at first
			// open.
			selectAreaWindow = new SelectAreaWindow(this, this, lvList.getMeasuredHeight(),1);
			selectAreaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_up_14);
				}
			});
		}
		// A second tap on the same menu closes the window; opening it first closes the category
		// window so only one drop-down is shown.
		if(selectAreaWindow.isShowing()){
			selectAreaWindow.dismiss();
		}else{
			if(selectCategoryWindow!=null && selectCategoryWindow.isShowing()){
				selectCategoryWindow.dismiss();
			}
			selectAreaWindow.showAsDropDown(llMenu, moArea, selectableAreaIds,true,true,true); 
			ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_down_14);
		}
	}
	
	private void showSelectCategoryWindow(){
		if(selectableCategoryIds==null){
			showLoading(R.string.system_waiting);
			MqCategoryService.getUnitCategoryList(null, null, null, unitId , false, null, new QnServiceHandler<MqCategory>(){
				@Override
				public void onComplete(QnServiceResult<MqCategory> qnResult) {
					hideLoading();
					if(qnResult.errCode.equals("")){
						selectableCategoryIds = new HashSet<Long>();
						if(qnResult.list!=null && qnResult.list.size()>0){
							for(MqCategory mqCategory:qnResult.list){
								// Each returned category is looked up again by id, and both it and
								// its parent id are made selectable.
								mqCategory = MqCategoryService.getUnitCategoryByNameId(mqCategory.getId(), null);
								selectableCategoryIds.add(mqCategory.getId());
								if(mqCategory.parentId!=null){
									selectableCategoryIds.add(mqCategory.parentId);
								}
							}
						}
						showSelectCategoryWindow();
					}else{
						super.onComplete(qnResult);
					}
				}
			});
			return;
		}
		
		if(selectCategoryWindow==null){
			selectCategoryWindow = new SelectCategoryWindow(this, this, lvList.getMeasuredHeight(),3,(byte) 1,(byte) 1);
			selectCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					ivArrowCategory.setImageResource(R.drawable.ic_arrow_orange_up_14);
				}
			});
		}
		if(selectCategoryWindow.isShowing()){
			selectCategoryWindow.dismiss();
		}else{
			if(selectAreaWindow!=null && selectAreaWindow.isShowing()){
				selectAreaWindow.dismiss();
			}
			// The current selection is passed as an id, or null when no category is chosen.
			selectCategoryWindow.showAsDropDown(llMenu, mqCategory!=null?mqCategory.getId():null, selectableCategoryIds,true,true,false);
			ivArrowCategory.setImageResource(R.drawable.ic_arrow_orange_down_14);
		}
	}
	
	private void chatToUnitHost(){
		// A user with no clerk has no unit to invite from, so an alert offers to open unit
		// creation instead.
		if(MoUserService.getCurrentClerk()==null){
			ViewUtils.alert("邀请该站加盟", "一步免费开通魅店后就能邀请该站加盟。", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(UnitMainUnitListActivity.this, UserCreateUnitActivity.class);
					startActivity(intent);
				}
			});
		}else{
			MqClerkService.getUnitAdminClerk(unitId, new QnServiceHandler<MqClerk>(){
				@Override
				public void onComplete(QnServiceResult<MqClerk> qnResult) {
					if(qnResult.errCode.equals("")){
						if(qnResult.entity!=null){
							MqClerk clerk = qnResult.entity;
							// The admin clerk of the shown unit is compared with the current user:
							// the same person gets a toast, anyone else gets a greeting naming the
							// current clerk's unit.
							if(clerk.userId.equals(MoUserService.getCurrentUserId())){
								ViewUtils.showToast("亲，这是自己的魅店哦！");
							}else{
								sendChat("您好，我们是"+MoUserService.getCurrentClerk().unitName+"，欢迎加盟到我们魅店。", clerk.userId);
							}
						}
					}else{
						super.onComplete(qnResult);
					}
				}
			});
		}
	}
	
	/**
	 * 
	 * @Description 发送聊天消息
	 * @param content 消息内容
	 * @param targetUserId 对应的鱼友ID
	 *
	 */
	public void sendChat(String content,final Long targetUserId){
		StringBuffer sb = new StringBuffer();
		if(content!=null){
			showLoading(R.string.system_waiting);
			MoChatService.sendText(targetUserId, null, sb.toString(), null, content, "iquan://requestJoinUnit?unitId="+MoUserService.getCurrentUser().mqClerk.unitId.toString(), null, new QnServiceHandler<MoChat>(){
				@Override
				public void onComplete(QnServiceResult<MoChat> qnResult) {
					hideLoading();
					if(qnResult.errCode.equals("")){
						DialogUtils.chatTo(UnitMainUnitListActivity.this, targetUserId);
					}else{
						super.onComplete(qnResult);
					}
				}
			});
		}
	}
	
	/**
	 * 显示更多的弹出框
	 */
	private void showMoreDialog(){
		// The menu offers two items: a chat item for this unit and an invite item that runs the
		// same flow as tapping the empty-list hint.
		DialogUtils.showMoreDialog(this,new IDialogItem[]{
				new DialogItemChat(this,unitId),
				new IDialogItem() {
					@Override
					public void getTitleSize() {
					}
					
					@Override
					public String getTitle() {
						return getString(R.string.dialog_invite_other_join_me);
					}
					
					@Override
					public void onClick(DialogInterface dialog) {
						chatToUnitHost();
					}
				},
				});
	}
	/**
	 * 
	 * @Description 获取鱼店列表信息
	 * @param start 起始条数
	 *
	 */
	private void getData(final int start){
		// The first page uses the blocking loading indicator; later pages show the spinner inside
		// the footer and hide its "more" text.
		if(start==0){
			showLoading(R.string.system_loading);
		}else{
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		Long categoryId=null;
		if(mqCategory!=null){
			categoryId = mqCategory.getId();
		}
		// The hint is hidden before each request and shown again only when a first page comes back
		// empty.
		noListHint.setVisibility(View.GONE);
		MqUnitService.getUnitList(null, moArea!=null?moArea.getId():null, categoryId, null, unitId, false,null, Integer.valueOf(start), Integer.valueOf(limit), null, null, new QnServiceHandler<MqUnit>(){
			@Override
			public void onComplete(QnServiceResult<MqUnit> qnResult) {
				hideLoading();
				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				if(qnResult.errCode.equals("")){
					// The list is cleared only after a successful reply, so a failed refresh keeps
					// the rows already shown.
					if(start==0){
						list.clear();
						unitListAdapter.notifyDataSetChanged();
					}
					if(qnResult.list!=null && qnResult.list.size()>0){
						list.addAll(qnResult.list);
						// With limit 10, a reply of 7 rows removes the footer, while a reply of 10
						// adds it if it is absent; the adapter is set again after adding the
						// footer.
						if(qnResult.list.size()<limit){ // 没有更多了
							lvList.removeFooterView(footerView);
						}else if(lvList.getFooterViewsCount()==0){ // 有更多可查
							lvList.addFooterView(footerView);
							lvList.setAdapter(unitListAdapter);
						}
						unitListAdapter.notifyDataSetChanged();
					}else{
						// An empty first page shows the hint; if no area or category filter is
						// set, the menu and list are hidden too, leaving only the hint. A later
						// empty page only removes the footer.
						if(start==0){
							noListHint.setVisibility(View.VISIBLE);
							if(mqCategory==null && moArea==null){
								llMenu.setVisibility(View.GONE);
								lvList.setVisibility(View.GONE);
							}
						}
						// 没有更多了
						lvList.removeFooterView(footerView);
					}
				}else{
					super.onComplete(qnResult);
				}
			}
		});
	}

	@Override
	public void onCategorySelected(MqCategory mqCategory, boolean onlyFunctionCategory) {
		this.mqCategory = mqCategory;
		refreshMenu();
		getData(0);
	}

	@Override
	public void onAreaSelected(MoArea moArea) {
		this.moArea = moArea;
		refreshMenu();
		getData(0);
	}
}
