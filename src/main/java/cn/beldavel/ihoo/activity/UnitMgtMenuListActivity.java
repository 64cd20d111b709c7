/*
 * Lists the menu categories of the current clerk's unit, and lets the user add, rename or delete
 * them through server calls. onCreate builds the views and loads the list. Tapping a row opens a
 * rename/delete chooser, and the header's add button opens a text-entry dialog. Add and rename
 * share one request code, so the field menu carries the target category from the dialog launch to
 * onActivityResult, which sends it to updateMenu. A successful update or delete reloads the whole
 * list and tells the cache center the menu-list item changed.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CommonSimpleAdapter;
import cn.beldavel.ihoo.adapter.CommonSimpleHolder;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqMenu;
import cn.beldavel.ihquan.service.MqMenuService;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位商品分类管理
 * @className：UnitMgtMenuListActivity
 */
public class UnitMgtMenuListActivity extends IHooActivity implements View.OnClickListener {
	private TextView tvNoDataHint;		// 没数据时显示的提示
	private ListView lvList;
	private CommonSimpleAdapter<MqMenu> adapter;
	private List<MqMenu> list = new ArrayList<MqMenu>();
	/**
	 * Set just before the edit dialog opens: a new MqMenu for add, or the tapped row's object for
	 * rename. onActivityResult writes the returned name into it. It is not cleared afterwards.
	 */
	private MqMenu menu;		// 被编辑的分类。

    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.common_simple_list);
        setCacheInfo(new CacheItem[]{ CacheItem.UNIT_MGT_MENU_LIST });		// 设置Activity需要缓存的内容
        
        // Must run before getMenuList, because its callback uses lvList, tvNoDataHint and adapter.
        initView();
        
        // 调用逻辑
        getMenuList(null);
    }
    
    private void initView(){
    	lvList = (ListView) findViewById(R.id.lvList);
    	tvNoDataHint = (TextView)findViewById(R.id.tvNoDataHint);
    	
    	initHeaderBar();
        initAdapter();
        
        lvList.setAdapter(adapter);
    }
    
    /**初始化标题*/
    private void initHeaderBar(){
    	headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "编辑分类", null, R.drawable.btn_add_menu, null, false);
    	headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_add_menu);
    	// The activity is the listener; onClick tells this button apart by comparing the view with
    	// it.
    	headerBar.btnHeaderRight1.setOnClickListener(this);
    }
    
    private void initAdapter(){
    	// The adapter wraps the same list instance that getMenuList clears and refills, so
    	// notifyDataSetChanged alone redraws it.
    	adapter = new CommonSimpleAdapter<MqMenu>(this, list, R.layout.unit_mgt_menu_list_item){
			@Override
			public void convert(CommonSimpleHolder holder, final MqMenu item) {
				// An empty name marks the uncategorised bucket. It gets a fixed label, and its
				// click handler refuses to rename or delete it.
				if(StringUtils.stringIsEmpty(item.name))
					holder.setText(R.id.tvTitle, "末分类");
				else
					holder.setText(R.id.tvTitle, item.name);
				
				// A count of 5 shows as "(5)". A null count shows as "(0)".
				holder.setText(R.id.tvSubTitle, item.objCount != null ? "(" + item.objCount.toString() + ")" : "(0)");
				
				// The listener is set again on every convert, so a reused row view always acts on
				// the item it now shows.
				holder.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(StringUtils.stringIsEmpty(item.name)){
							ViewUtils.showToast("末分类不能重命名或删除");
							return ;
						}
						
						showDailog(item);
					}
				});
				
			}
    	};
    }
    
    /** 弹出重命名和删除选择框   */
	private void showDailog(final MqMenu menu) {
		final String[] choices = new String[] {
				getResources().getString(R.string.btn_rename),
				getResources().getString(R.string.btn_delete) };

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is found by comparing the tapped text with the string
						// resources, not by the index.
						if (choices[which].equals(getResources().getString(R.string.btn_rename))) {
							// 重命名
							UnitMgtMenuListActivity.this.menu = menu;
							// The dialog is pre-filled with the category's current name.
							DialogUtils.showEditTextDialog(UnitMgtMenuListActivity.this,
									DialogEditTextActivity.REQUEST_CODE_MENU,
									DialogEditTextActivity.TYPE_MULTI_TEXT,
									"重命名",
									"",
									getResources().getString(R.string.unit_mgt_goods_new_menu_hint),
									menu.name,
									true,
									"", 20,
									getResources().getString(R.string.btn_ok));
						} else if (choices[which].equals(getResources().getString(R.string.btn_delete))) {
							// 删除
							ViewUtils.alert(menu.name, "删除后，该分类下商品将移至未分类。确定要删除吗？", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteMenu(menu);
								}
							}, "确定", null, "取消", true);
						}
					}
				}).create();

		dialog.show();
		// Tapping outside the chooser closes it without any action.
		dialog.setCanceledOnTouchOutside(true);
	}
    
    
	
	
    //------------------------------访问网络--------------------------------------
    /**  获取分类列表 */
    private void getMenuList(Long lastId){
    	showLoading(R.string.system_loading);
    	// Every caller passes null for lastId, so the list is always fetched from the start.
    	MqMenuService.getMenuList(lastId, MoUserService.getCurrentClerk().unitId, true, new QnServiceHandler<MqMenu>(){
			@Override
			public void onComplete(QnServiceResult<MqMenu> result) {
				hideLoading();
				// An empty errCode means success. Any other code goes to the handler's default
				// error handling.
				if(result.errCode.equals("")){
					// With no results, the list view is hidden but the backing list is left
					// unchanged, so earlier items stay in the adapter.
					if(result.list == null || result.list.size() <= 0){
						lvList.setVisibility(View.GONE);
		        		tvNoDataHint.setVisibility(View.VISIBLE);
		        		tvNoDataHint.setText("暂无分类");
					}else{
						lvList.setVisibility(View.VISIBLE);
		        		tvNoDataHint.setVisibility(View.GONE);
						// Clearing first makes a reload replace the rows instead of appending to
						// them.
						list.clear();
						list.addAll(result.list);
						adapter.notifyDataSetChanged();
					}
				}else{
					super.onComplete(result);
				}
			}
		});
    }
    
    
	/** 系统回调方法。
	 * @param requestCode	调用子窗口标识
	 * @param resultCode	子窗口关闭返回码。
	 * @param data				子窗体返回的参数。  */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DialogEditTextActivity.REQUEST_CODE_MENU:	// 重命名或新建
			if(resultCode == RESULT_OK) {
				// If no category was set, a new one is created, so the name is saved as a new
				// category.
				if(menu == null)
					menu = new MqMenu();
				// Assumes data is non-null whenever RESULT_OK is returned.
				menu.name= data.getStringExtra("value");
				updateMenu(menu);
			}
			break;
		default:
			break;
		}
	}

    /** 更新或创建分类 */
    private void updateMenu(final MqMenu mqMenu){
    	showLoading(R.string.system_loading);
    	MqMenuService.updateMenu(mqMenu, new QnServiceHandler<MqMenu>(){
			@Override
			public void onComplete(QnServiceResult<MqMenu> result) {
				hideLoading();
				if(result.errCode.equals("")){
					getMenuList(null);
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_MENU_LIST);		// 通知缓存管理中心
					// A null id means the category had no id when sent, so the toast reports a
					// creation. Otherwise it reports an edit.
					if(mqMenu.getId() == null){
						ViewUtils.showToast("新建分类成功");
					}else{
						ViewUtils.showToast("修改分类成功");
					}
				}else{
					super.onComplete(result);
				}
			}
		});
    }
    
    /** 根据ID删除分类 */
    private void deleteMenu(final MqMenu menu){
    	showLoading(R.string.system_loading);
    	// Only the id is sent; the rest of the object is not used by the delete call.
    	MqMenuService.deleteMenu(menu.getId(), new QnServiceHandler<MqMenu>(){
			@Override
			public void onComplete(QnServiceResult<MqMenu> result) {
				hideLoading();
				if(result.errCode.equals("")){
					getMenuList(null);
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_MENU_LIST);		// 通知缓存管理中心
					ViewUtils.showToast("删除成功");		
				}else{
					super.onComplete(result);
				}
			}
		});
    }
    

	@Override
	public void onClick(View v) {
		if(v == headerBar.btnHeaderRight1){		// 添加分类按钮，弹出对话框
			// A fresh object with no id, so updateMenu reports a creation once the dialog returns.
			menu = new MqMenu();
			DialogUtils.showEditTextDialog(this,
					DialogEditTextActivity.REQUEST_CODE_MENU,
					DialogEditTextActivity.TYPE_MULTI_TEXT,
					"新建分类",
					"",
					getResources ().getString(R.string.unit_mgt_goods_new_menu_hint),
					"",
					true,
					"",
					20,
					getResources ().getString(R.string.btn_ok));
		}
	}
}
