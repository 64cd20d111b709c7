/*
 * Shows the signed-in user's contact list. onResume reloads it through refresh when the cached
 * user-idols data has expired, and otherwise only redraws the adapter. refresh fetches the list
 * from MqClerkService and rebuilds the shared list in place: it puts placeholder entries with
 * negative ids first when a current clerk exists, then appends the fetched clerks. The adapter
 * holds that same list object, so each rebuild ends with notifyDataSetChanged.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserClerkLisAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心——我的通讯录
 *
 */
public class UserContacterActivity extends IHooActivity implements View.OnClickListener{
	private ListView lvList;
	private RelativeLayout rlNoContent;
	/**
	 * Backing list owned by the adapter; it is cleared and refilled, never replaced, so the
	 * adapter keeps seeing the current entries.
	 */
	private List<MqClerk> list;
	private UserClerkLisAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);
		// Ties this screen to the USER_IDOLS_LIST cache entry, which isCacheExpired in onResume
		// and notifyCacheDataUpdated in refresh rely on.
		setCacheInfo(new CacheItem[]{CacheItem.USER_IDOLS_LIST});
		initView();
	}
	
	private void initView(){
		lvList = (ListView)findViewById(R.id.lvList);
		rlNoContent = (RelativeLayout)findViewById(R.id.rlNoContent);
		initHeaderBar();
		list = new ArrayList<MqClerk>();
		adapter = new UserClerkLisAdapter(this, list);
		lvList.setAdapter(adapter);
		lvList.setVisibility(View.VISIBLE);
		lvList.setDividerHeight(ViewUtils.dip2px(0.66f));
	}
	
	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的通讯录", null, null, null, false);
	}

	private void initNoContent(){
		rlNoContent.setVisibility(View.VISIBLE);
		ImageView ivPic = (ImageView)rlNoContent.findViewById(R.id.ivPic);
		TextView tvText = (TextView)rlNoContent.findViewById(R.id.tvText);
		ivPic.setImageResource(R.drawable.ic_contacter_l);
		tvText.setText(R.string.user_contacter_list_no_content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An expired cache triggers a network reload; otherwise the existing list is only redrawn.
		if (isCacheExpired()) {
			refresh();
		}else {
			adapter.notifyDataSetChanged();
		}
		initHeaderBar();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		showLoading(R.string.system_loading);
		MqClerkService.getUserCsList(null, null, new QnServiceHandler<MqClerk>() {
			
			@Override
			public void onComplete(QnServiceResult<MqClerk> result) {
				hideLoading();
				// Only an empty error message counts as success; on failure the list, views and
				// cache state are left unchanged.
				if (result.errMsg.equals("")) {
					notifyCacheDataUpdated();
					list.clear();
					// The placeholder loop counts down while id is above -5. Level 1 gives ids -1,
					// -2, -3 and -4, four entries; any other level gives -3 and -4, two entries.
					if (MoUserService.getCurrentClerk()!=null) {
						// placeholder entries with negative ids, fewer for level-1 clerks
						long id ;
						if (MoUserService.getCurrentClerk().level.byteValue() == 1) {
							id = -1;
						}else {
							id = -3;
						}
						while (id > -5) {
							MqClerk mqClerk = new MqClerk();
							mqClerk.setId(id);
							list.add(mqClerk);
							id--;
						}
					}
					if (result.list!=null && result.list.size() > 0) {
						lvList.setVisibility(View.VISIBLE);
						rlNoContent.setVisibility(View.GONE);
						list.addAll(result.list);
					}else {
						// With no fetched clerks and no placeholders (no current clerk), the list
						// is hidden and the empty-state view is filled in. When placeholders
						// exist, visibility is left as it was.
						if (list.size() == 0) {
							lvList.setVisibility(View.GONE);
							initNoContent();
						}
					}
					adapter.notifyDataSetChanged();
				}
				// Runs after any success handling, whether or not the request succeeded.
				super.onComplete(result);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the header's second right button opens the status dialog; other clicks are ignored.
		if (v == headerBar.btnHeaderRight2) {
			DialogUtils.sendStatus(this, null, null);
		}
	}
}
