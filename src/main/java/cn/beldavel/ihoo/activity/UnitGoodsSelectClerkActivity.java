/*
 * Lists the clerks linked to one goods item so a service person can be chosen. onCreate requires a
 * non-zero goodsId, builds the list with an adapter given the preselected clerk id, then fetches
 * the clerks once. The header title comes from the "title" extra or a default. Any choice made
 * here is left to the adapter.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitGoodsSelectClerkAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqGoodsService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务人 界面
 */
public class UnitGoodsSelectClerkActivity extends IHooActivity
{
	private ListView							lvList;

	private List<MqClerk>	list	= new ArrayList<MqClerk>();
	private UnitGoodsSelectClerkAdapter			adapter;

	/** 商品id **/
	private Long								goodsId;

	/** 选中的员工id **/
	private Long								selectClerkId;

	private String								unitName;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);

		unitName = getIntent().getStringExtra("unitName");
		goodsId = getIntent().getLongExtra("goodsId", 0L);
		// 0 when the extra is absent; it is passed to the adapter as the preselected clerk id.
		selectClerkId = getIntent().getLongExtra("selectClerkId", 0L);
		if (goodsId == 0)
		{
			finish();
			return;
		}

		initView();
		getGoodsClerkList();
	}

	private void initView()
	{
		lvList = (ListView) findViewById(R.id.lvList);
		initHeaderBar();

		adapter = new UnitGoodsSelectClerkAdapter(this, list,selectClerkId);
		lvList.setVisibility(View.VISIBLE);
		lvList.setAdapter(adapter);
		lvList.setBackgroundColor(getResources().getColor(R.color.white));
		lvList.setDividerHeight(ViewUtils.dip2px(0.66f));
	}

	/**
	 * Header栏
	 */
	private void initHeaderBar()
	{
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getIntent().hasExtra("title")? getIntent().getStringExtra("title"):"选择服务人", null, null, null,false);
	}

	/**
	 * 获取商品相关员工列表
	 */
	private void getGoodsClerkList()
	{
		showLoading(R.string.system_loading);
		MqGoodsService.getGoodsClerkList(goodsId, new QnServiceHandler<MqClerk>()
		{
			@Override
			public void onComplete(QnServiceResult<MqClerk> result)
			{
				hideLoading();
				if (result.errCode.equals(""))
				{
					// A successful empty result leaves the list blank, with no separate no-content
					// view.
					if (result.list != null && result.list.size() > 0)
					{
						list.addAll(result.list);
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					super.onComplete(result);
				}
			}
		});
	}
}
