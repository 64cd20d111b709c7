/*
 * Shows the current clerk's unit goods in a two-column paged grid. Each resume reloads from the
 * first page, and scrolling for more appends pages of LIMIT items. The field list is the same
 * object the adapter renders, so every change edits list in place and then calls
 * notifyDataSetChanged. Tapping an item opens a menu to edit it or toggle its shelf status. A
 * status change is sent to MqGoodsService and, on success, copied into the matching list entry.
 * Results from the edit screen either reload the list or replace one entry at its position.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.GoodsListAdapter;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreGridView;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.service.MqGoodsService;

import java.util.ArrayList;
import java.util.List;

public class UnitMgtGoodsListActivity extends IHooActivity implements View.OnClickListener{
	
	private static final int REQUEST_CODE_ADD = 1;
	private static final int REQUEST_CODE_EDIT = 2;
	
	/**
	 * Page size; a page holding exactly this many items is taken to mean more may follow.
	 */
	private static final int LIMIT = 10;

	
	private PullToRefreshAndMoreGridView gvList;
	private RelativeLayout rlNoContent;
	private Button btnToTop;
	
	private GoodsListAdapter adapter;
	private List<MqGoods> list=new ArrayList<MqGoods>();
	
	private ImageView ivArrow;
	private List<String[]> goodsBpSuits;
	private String title;
	private Long unitId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.unit_goods_list);
		
		// A clerk-less user yields a null unit id, which is then handled like a zero id.
		unitId=MoUserService.getCurrentUser().mqClerk != null ? MoUserService.getCurrentUser().mqClerk.unitId : null;
		// Returning right after finish keeps initView from running for a user who has no unit to
		// query.
		if (unitId==null || unitId==0) {
			finish();
			return;
		}
		
		initView();
		initGoodsBpSuit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen always starts over from offset 0.
		getGoodsList(0);
	}
	
	private void initView()
	{
		gvList=(PullToRefreshAndMoreGridView) findViewById(R.id.gvList);
		rlNoContent=(RelativeLayout) findViewById(R.id.rlNoContent);
		btnToTop=(Button) findViewById(R.id.btnToTop);
		
		initHeaderBar();
		btnToTop.setVisibility(View.GONE);
		
		btnToTop.setOnClickListener(this);
		rlNoContent.setOnClickListener(this);
		
		// The adapter gets the list reference itself, not a copy; the item handler reads the
		// tapped MqGoods from the tag_object view tag.
		adapter=new GoodsListAdapter(this, list,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog((MqGoods) v.getTag(R.id.tag_object));
				
			}
		}, MoUserService.getCurrentClerk().unitName,null);
		
		
		gvList.setVisibility(View.GONE);
		gvList.setAdapter(adapter);
		// Half the window width less about half of the 3dp horizontal spacing, so two columns fit
		// side by side.
		gvList.setColumnWidth(CommonUIUtils.getWindowWidth(this)/2-ViewUtils.dip2px(1.66f));
		gvList.setVerticalSpacing(ViewUtils.dip2px(3));
		gvList.setHorizontalSpacing(ViewUtils.dip2px(3));
		
		gvList.setOnGetMoreListener(new PullToRefreshAndMoreGridView.OnGetMoreListener() {
			
			@Override
			public void onScrollShowTopButton(boolean showBtn, GridView v) {
			
			}
			
			@Override
			public void onGetMore() {
				// Offset is the number of items already loaded: after two full pages it requests
				// from 20.
				getGoodsList(list.size());
				
			}
		});
		
	}
	
	private void initHeaderBar() {
		title="商品管理";
		// A caller-supplied title overrides the default header text.
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, null, R.drawable.bg_btn_blue, null, false);
		headerBar.btnHeaderRight1.setText("添加");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	

	
	private void showDialog(final MqGoods goods)
	{
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("修改");
		// status 3 means the goods is on sale
		strList.add(goods.status.byteValue()==3 ? "下架":"上架");
		strList.add("取消");
		// The tapped label comes back as the view's tag_object, so dispatch compares against the
		// same strings added above; the cancel label matches no branch and does nothing.
		DialogUtils.showDialogPopupWindow(this, null, null, strList, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = (String) v.getTag(R.id.tag_object);
				if (str.equals("修改")) {
					DialogUtils.showUnitMgtGoodsEdit(UnitMgtGoodsListActivity.this, "商品编辑",goods.getId());
				} else if (str.equals("下架")) {
					changeGoodsStatus(goods, "下架成功", MqGoodsService.STATUS_UNSHELVE);
				} else if (str.equals("上架")) {
					changeGoodsStatus(goods, "上架成功", MqGoodsService.STATUS_NOMAL);
				}
			}
		});
	}
	
	/**
	 * An empty errCode counts as success; only then is the local copy updated, and failures go to
	 * the handler's default handling.
	 */
	private void changeGoodsStatus(final MqGoods goods,final String message,final Byte status) {
		showLoading(R.string.system_loading);
		MqGoodsService.changeGoodsStatus(goods.getId(), status, new QnServiceHandler<MqGoods>() {
			@Override
			public void onComplete(QnServiceResult<MqGoods> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					for (MqGoods g : list) {
						// Ids are compared as long values because == on two Long objects compares
						// references.
						if (g.getId().longValue() == goods.getId().longValue()) {
							g.status = status;
							break;
						}
					}
					ViewUtils.showToast(message);
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Parses the goodsBpSuit setting once: '#' separates rows and '|' separates fields, so "a|b#c"
	 * gives [["a","b"],["c"]].
	 */
	private void initGoodsBpSuit() {
		if (goodsBpSuits == null) {
			goodsBpSuits = new ArrayList<>();
			String str = SettingService.getAppParamSetting("goodsBpSuit");
			String[] strArray = str.split("#");
			for (int i = 0;i <strArray.length;i++) {
				// split takes a regex, and a bare "|" there means alternation; the class "[|]"
				// matches the literal bar.
				String[] strArray2 = strArray[i].split("[|]");
				goodsBpSuits.add(strArray2);
			}
		}
	}
	public void showGoodsSuitDialog(){
		
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("商品");
		strList.add("服务商品");
		strList.add("取消");
		
		DialogUtils.showDialogPopupWindow(this, null, null, strList, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String broginStr=(String) v.getTag(R.id.tag_object);
				if(broginStr.equals("商品")){
					showMgtGoodsEdit(broginStr, MqGoodsService.TYPE_ENTITY);
					
				}else if(broginStr.equals("服务商品")){
					showMgtGoodsEdit(broginStr, MqGoodsService.TYPE_SERVICE);
				}
			}
		});
	}
	private void showMgtGoodsEdit(String title,Byte goodsType){
		Intent intent = new Intent(UnitMgtGoodsListActivity.this, UnitMgtGoodsEditActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("goodsType", goodsType);
		// Uses the add request code, so a RESULT_OK return reloads the list from the start.
		startActivityForResult(intent, REQUEST_CODE_ADD);
	}
	
	private void getGoodsList(final int start)
	{
		// Only a first-page load shows the blocking spinner; paging relies on the grid's own
		// footer.
		if (start == 0) 
		{
			showLoading(R.string.system_loading);
		}
		MqGoodsService.getGoodsList(unitId, true, null, false, null,
		                            null, null, start, LIMIT, null,
		                            null, null, null, null, new QnServiceHandler<MqGoods>() {



										@Override
										public void onComplete(QnServiceResult<MqGoods> result) {
											hideLoading();
											// Called on both success and failure so the grid
											// always leaves its loading state.
											gvList.LoadCompleted();
											if (result.errCode.equals("")) 
											{
												if (start==0) {
													// A first-page load replaces the list; later pages
													// append to it.
													list.clear();
												}
												if (result.list!=null && result.list.size()>0) {
													list.addAll(list.size(), result.list);
													gvList.setVisibility(View.VISIBLE);
													rlNoContent.setVisibility(View.GONE);
													// A full page of 10 shows the footer for more, and a
													// page of 7 hides it; with exactly 20 goods the
													// third request comes back empty and shows the
													// no-more toast.
													if (result.list.size()==LIMIT) {
														gvList.showFootView();
													}else {
														gvList.hideFootView();
													}
												} else {
													// An empty first page swaps the grid for the
													// no-content view; an empty later page keeps the
													// grid.
													if (start == 0) {
														gvList.setVisibility(View.GONE);
														rlNoContent.setVisibility(View.VISIBLE);
														ImageView iv = (ImageView) rlNoContent.findViewById(R.id.ivPic);
														iv.setImageResource(R.drawable.ic_goods_l);
														TextView tv = (TextView) rlNoContent.findViewById(R.id.tvText);
														tv.setText(R.string.unit_mgt_goods_list_no_content);
													} else {
														ViewUtils.showToast("暂无更多商品");
														gvList.hideFootView();
													}
												}
											    adapter.notifyDataSetChanged();
											}else {
												super.onComplete(result);
												
											}
											
										}
		
		                            });
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new item may land anywhere in the order, so adding reloads from offset 0.
		if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK) {
			getGoodsList(0);
		} else if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
			// An edit returns the updated goods, which replaces the entry with the same id at the
			// same index; if no id matches, the list is left unchanged.
			MqGoods goods = (MqGoods) data.getSerializableExtra("goods");
			for (int i = 0;i < list.size();i++) {
				MqGoods g = list.get(i);
				if (g.getId().longValue() == goods.getId().longValue()) {
					list.remove(g);
					list.add(i, goods);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	 
	
	@Override
	public void onClick(View v) {
		if (v == btnToTop) {
			gvList.setSelection(0);
		}else if (v == headerBar.btnHeaderRight1 || v == rlNoContent) {
			// A null goods id asks the edit screen for a new item; tapping the empty-list view
			// does the same.
			DialogUtils.showUnitMgtGoodsEdit(this,"商品编辑",null);
			
		}else if (v == headerBar.btnHeaderRight2) {
			DialogUtils.editMyUnit(this);
		}
	}

}
