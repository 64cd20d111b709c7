/*
 * Shows a unit's intro columns in a grid and lets the user create or rename them. onCreate takes
 * unitId from the intent or falls back to the current clerk's unit, and finishes when there is no
 * clerk. initView sets up the header, the bottom bar and the adapter, then getData loads the list.
 * Name entries from DialogEditTextActivity come back in onActivityResult and go through
 * updateIntroItem, which reloads the list on success.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtIntroItemListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqIntroItem;
import cn.beldavel.ihquan.service.MqIntroService;

import java.util.ArrayList;

/**
 * <p>
 * 单位创建活动文字列表列表程序
 */

public class UnitMgtIntroItemListActivity extends  IHooActivity{
	private GridView gvMenu;
	private ArrayList<MqIntroItem> list;
	/**
	 * Must hold the column being renamed when the REQUEST_CODE_NAME result arrives, since
	 * onActivityResult passes it on.
	 */
	public Long itemId;
	private Long unitId;
	private UnitMgtIntroItemListAdapter adapter;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_mgt_intro_item_list);
        // The long 0 default is boxed, so equals(0L) below detects a missing extra.
        unitId = getIntent().getLongExtra("unitId", 0);
        if(unitId.equals(0L)){
        	// 检测一下身份
    		MqClerk clerk = MoUserService.getCurrentClerk();
    		if (clerk == null) {				
    			finish();
    			return;
    		}
    		unitId = clerk.unitId;
        }
        initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		gvMenu = (GridView) findViewById(R.id.gvMenu);
       	initHeaderBar();
		// Two rows of string resource ids for the bottom bar.
		int[][] strVals = new int[][]{
				{R.string.unit_mgt_intro_item_list_text5,
					R.string.unit_mgt_intro_item_list_text6},
				{R.string.unit_mgt_intro_item_list_text3,
					R.string.unit_mgt_intro_item_list_text4}
		};
		bottomCloudBar.setStringId(strVals);
		bottomCloudBar.initView();
		list = new ArrayList<MqIntroItem>();
		adapter = new UnitMgtIntroItemListAdapter(list,this);
		gvMenu.setAdapter(adapter);
		getData();
	}
	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar(){
    	headerBar.initHeaderBar(
    			CommonHeaderBar.SHOW_TYPE_CENTER,
    			"文字栏目",
    			MoUserService.getCurrentUser().mqClerk != null ? MoUserService
    					.getCurrentUser().mqClerk.unitName : "",
    			null,
    			null,
    			false);
	}
	private void getData(){
		showLoading(R.string.system_loading);
		MqIntroService.getIntroItemList(unitId,new QnServiceHandler<MqIntroItem>() {
			@Override
			public void onComplete(QnServiceResult<MqIntroItem> result) {
				hideLoading();				
				if(result.errCode.equals("")) {
					// Clearing first means each reload replaces the list instead of adding to it.
					list.clear();
					if(result.list!=null&&result.list.size()>0){
						list.addAll(result.list);
					}
					// A null placeholder goes after the real items, so 3 columns from the server
					// give 4 adapter entries, and an empty result still gives one.
					list.add(list.size(), null);
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 标题回调
		if (requestCode == DialogEditTextActivity.REQUEST_CODE_NEW_INTRO_ITEM && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// An empty name is ignored and no service call is made.
			if (bundle.getString("value").equals(""))
				return;
			// A null id creates a new column; the REQUEST_CODE_NAME branch passes the itemId field
			// to rename an existing one.
			updateIntroItem(null, bundle.getString("value"));
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_NAME && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals(""))
				return;
			updateIntroItem(itemId, bundle.getString("value"));
		} 
	}
	/**
	 * 创建还是更改栏目
	 * @param itemId
	 * @param enterStr
	 */
	private void updateIntroItem(Long itemId,String enterStr){
		showLoading(R.string.system_waiting);
		MqIntroService.updateIntroItem(itemId, enterStr,new QnServiceHandler<MqIntroItem>() {
			@Override
			public void onComplete(QnServiceResult<MqIntroItem> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					ViewUtils.showToast("处理成功");
					// 拉取列表
					getData();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
}
