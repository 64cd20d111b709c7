/*
 * Shows a list of hot statuses and topics from MqHomeItemService under a custom header. The list
 * is registered with the cache item MORE_TOPIC_LIST. onResume loads data only when the list is
 * empty or that cache has expired, while refresh always reloads. A successful response replaces
 * the contents of the list the adapter holds and marks the cache as updated.
 */
package cn.beldavel.ihoo.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.MoreHotStatusAndTopicAdatper;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.service.MqHomeItemService;

import java.util.ArrayList;
import java.util.List;

/**
 * 微商风云专有首页，显示推荐朋友圈和热门话题
 */
public class MoreHotStatusAndTopicActivity extends IHooActivity implements View.OnClickListener {
	
	private ListView lvList;
	private MoreHotStatusAndTopicAdatper adapter;
	
	/**
	 * The adapter holds this same instance, so updates must change it in place rather than assign
	 * a new list.
	 */
	private List<MqHomeItem> homeItemList = new ArrayList<MqHomeItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.more_hot_status_and_topic);
		
		// Registers the cache item that isCacheExpired and notifyCacheDataUpdated work with.
		this.setCacheInfo(new CacheItem[]{ CacheItem.MORE_TOPIC_LIST });
		
		initView();
		
		// 初始化适配器
		adapter = new MoreHotStatusAndTopicAdatper(this, homeItemList);
		// 绑定适配器
		lvList.setAdapter(adapter);
	}
	
	/**
	 * 初始化UI元素
	 */
	private void initView() {
		// 初始化UI元素
		lvList = (ListView) this.findViewById(R.id.lvList);
		
		// 头部显示
		// 方案B-TLL-B-M
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLL_B_M);
		headerBar.setMainTitleText(R.string.main_tabs_index);
		headerBar.rlBack.setVisibility(View.GONE);
		headerBar.rlBackGap.setVisibility(View.GONE);
		headerBar.rlTitleGap.setVisibility(View.VISIBLE);
		// The title block is moved 21 dp to the left, but only when it sits in a LinearLayout.
		ViewGroup.LayoutParams tvHeaderTitleLLParams = headerBar.tvHeaderTitleLL.getLayoutParams();
		if(tvHeaderTitleLLParams != null && tvHeaderTitleLLParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvHeaderTitleLLParams;
			params.leftMargin = ViewUtils.dip2px(-21);
			headerBar.tvHeaderTitleLL.setLayoutParams(params);
		}
		ViewGroup.LayoutParams btnHeaderRight2Params = headerBar.btnHeaderRight2.getLayoutParams();
		if(btnHeaderRight2Params !=null && btnHeaderRight2Params instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnHeaderRight2Params;
			// The search button's right margin is set to 64.66 dp, but only when its parent is a
			// RelativeLayout.
			params.rightMargin = ViewUtils.dip2px(64.66f);
			headerBar.btnHeaderRight2.setLayoutParams(params);
		}
		headerBar.btnHeaderRight2.setBackgroundResource(R.drawable.ic_search);
		headerBar.btnHeaderRight2.setOnClickListener(this);
		headerBar.bindMoreBtnClick(this);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Avoids a network call on every resume: it loads on first display or when the cache has
		// expired.
		if (homeItemList.size() == 0 || isCacheExpired()) {
			getHomeItem();
		}
	}
	
	/**
	 * 获取主页内容
	 */
	@Override
	public void refresh() {
		super.refresh();
		this.getHomeItem();
	}
	
	/**
	 * 获取列表的初始化数据
	 */
	private void getHomeItem() {
		MqHomeItemService.getHotStatusAndTopic(new QnServiceHandler<MqHomeItem>() {
			
			@Override
			public void onComplete(QnServiceResult<MqHomeItem> result) {
				//根据返回码作出相应操作
				if (result.errCode.equals("")) {
					// 通知缓存更新
					notifyCacheDataUpdated();
					// 赋值
					homeItemList.clear();
					// Clearing and then adding all items keeps the adapter's reference valid; any
					// earlier items are dropped.
					homeItemList.addAll(result.list);
					// 刷新
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == headerBar.rlMore) {
			this.showMoreDialog();
		} else if (v == headerBar.btnHeaderRight2){
			// The second right button, shown with the search icon, opens the unit dialog.
			DialogUtils.showMoreUnit(this);
		} 
	}
	
	
	public void showMoreDialog() {
		Resources res = this.getResources();
		
		// The choices are passed as plain strings in this fixed order.
		DialogUtils.showMoreDialog(this, new String[]{ res.getString(R.string.dialog_select_write_status), res.getString(R.string.dialog_select_add_friend), res.getString(R.string.dialog_select_qrcode), res.getString(R.string.dialog_select_change_account), res.getString(R.string.dialog_select_feedback) });
		
	}
}
