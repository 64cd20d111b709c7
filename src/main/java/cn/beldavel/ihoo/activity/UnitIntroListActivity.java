/*
 * Lists intro contents for the "itemId" extra in pages of LIMIT, appending each page to the list
 * behind a CommonSimpleAdapter. Tapping a row opens the detail screen with the content id, list
 * title and unit name. A footer row loads the next page from offset list.size(), and the loading
 * flag blocks repeat taps while a request is in flight. The first page uses the full-screen
 * loading indicator, while later pages use the footer spinner.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CommonSimpleAdapter;
import cn.beldavel.ihoo.adapter.CommonSimpleHolder;
import cn.beldavel.ihoo.dialogItem.DialogItemChat;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqIntroContent;
import cn.beldavel.ihquan.service.MqIntroService;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家介绍列表
 */
public class UnitIntroListActivity extends IHooActivity implements View.OnClickListener {
	/**
	 * Page size; a page shorter than this marks the end of the list and removes the footer.
	 */
	public static final int LIMIT = 20;
	private long itemId;
	private String title, unitName;
	private Long unitId;
	
	private ListView listView;
	private RelativeLayout footerView;
	private LinearLayout llLoading;
	private TextView noListHint, tvMore;
	private RelativeLayout rlBack;
	
	private List<MqIntroContent> list ;
	private boolean loading;
	private CommonSimpleAdapter<MqIntroContent> adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_intro_list);
		itemId = getIntent().getLongExtra("itemId", 0L);
		title = getIntent().getStringExtra("title");
		unitId = getIntent().getLongExtra("unitId", 0L);
		if(getIntent().hasExtra("unitName"))
			unitName = getIntent().getStringExtra("unitName");
		initView();
	}
	
	private void initView(){
		listView = (ListView)findViewById(R.id.listView);
		noListHint = (TextView)findViewById(R.id.noListHint);
		rlBack = (RelativeLayout)findViewById(R.id.rlBack);

		initHeaderBar();
		// The empty-state hint uses the list title, or a fixed label when no title extra was
		// passed.
		noListHint.setText(new StringBuilder().append("暂无").append(title == null ? "介绍项目": title).toString());
		rlBack.setOnClickListener(this);
		
		footerView = (RelativeLayout)LayoutInflater.from(UnitIntroListActivity.this).inflate(R.layout.list_footer_more, null);
		// The footer lives inside a ListView, so it needs AbsListView.LayoutParams; 46.66dp is
		// converted to pixels here.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(lp);
		llLoading = (LinearLayout)footerView.findViewById(R.id.llLoading);
		tvMore = (TextView)footerView.findViewById(R.id.tvMore);
		footerView.setOnClickListener(this);
		
		list = new ArrayList<MqIntroContent>();
		// Each row's click listener captures its own item, so the detail screen gets that row's
		// content id.
		adapter = new CommonSimpleAdapter<MqIntroContent>(UnitIntroListActivity.this, list, R.layout.unit_intro_item){
			@Override
			public void convert(CommonSimpleHolder holder, final MqIntroContent item) {
				holder.setText(R.id.tvIntroTitle, item.title);
				// trimToEmpty keeps a null body from showing as text.
				holder.setText(R.id.tvIntroContent, StringUtils.trimToEmpty(item.content));
				holder.getConvertView().setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UnitIntroListActivity.this, UnitIntroDetailActivity.class);
						intent.putExtra("contentId", item.getId());
						intent.putExtra("title", title);
						intent.putExtra("unitName", unitName);
						startActivity(intent);
					}
				});
			}
		};
		listView.setAdapter(adapter);
		
		// The first page starts at offset 0, which also selects the full-screen loading indicator
		// in getData.
		getData(0, LIMIT);
	}
	
	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, unitName, null, null, true);
		headerBar.bindMoreBtnClick(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog();
			}
		}); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void getData(final int start, final int limit){
		loading = true;
		// Only the first page blocks the screen; later pages swap the footer's "more" text for its
		// spinner.
		if(start == 0){
			showLoading(R.string.system_loading);
		}else{
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		noListHint.setVisibility(View.GONE);
		
		MqIntroService.getIntroContentList(itemId, start, limit, new QnServiceHandler<MqIntroContent>(){
			@Override
			public void onComplete(QnServiceResult<MqIntroContent> res) {
				// Loading state is reset before the result is checked, so the footer stays usable
				// after a failure.
				hideLoading();
				loading = false;
				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				if(res.errCode.equals("")){
					if(res.list != null && res.list.size() > 0){
						list.addAll(res.list);
						// Example: with LIMIT 20, a first page of 20 adds the footer; if the next
						// page returns 7, the footer is removed and 27 rows remain.
						if(res.list.size() < limit){
							listView.removeFooterView(footerView);
						}else{
							if(listView.getFooterViewsCount() == 0){
								listView.addFooterView(footerView);
								// The adapter is set again after the footer is added so that the
								// list picks up the new footer.
								listView.setAdapter(adapter);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						// An empty first page shows the hint. An empty later page means the last
						// full page was the end (for example, 40 items in total), so only the
						// footer goes.
						if(start == 0)
							noListHint.setVisibility(View.VISIBLE);
						listView.removeFooterView(footerView);
					}
				}else{
					super.onComplete(res);
				}
			}
		});
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialog(){
		DialogUtils.showMoreDialog(
				this, 
				new IDialogItem[]{
					new DialogItemChat(this,  unitId)
				}
        );
	}
	
	@Override
	public void onClick(View v) {
		if(v == rlBack){
			finish();
		}else if(v == footerView && !loading){
			getData(list.size(), LIMIT);
		}
	}
}
