/*
 * Lists the user's chat conversations, loaded from MoChatService whenever onResume finds the
 * USER_CHAT_LIST cache expired. A hint text appears when no chats come back. The adapter is
 * created on the first non-empty result and reused after that, with chatList refilled in place.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserChatListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.util.ArrayList;
import java.util.List;

public class UserChatListActivity extends IHooActivity {

	public TextView noListHint;
	private ListView lvMessageList;

	private UserChatListAdapter adapter;

	private List<MoChat> chatList = new ArrayList<MoChat>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_chat_list);

		setCacheInfo(new CacheItem[]{CacheItem.USER_CHAT_LIST});

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isCacheExpired()) {
			getMessageList();
		}
	}

	private void initView() {
		lvMessageList = (ListView) findViewById(R.id.lvMessageList);
		noListHint = (TextView) findViewById(R.id.noListHint);

		initHeaderBar();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "聊天消息", null, null, null, false);
	}

	/** 获取消息列表 */
	public void getMessageList() {
		showLoading(R.string.system_loading);
		// The hint is hidden before the request and shown again only for an empty result; the
		// cache is marked updated only when chats arrive.
		noListHint.setVisibility(View.GONE);
		MoChatService.listUserChatWithClerk(new QnServiceHandler<MoChat>() {	
			@Override
			public void onComplete(QnServiceResult<MoChat> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					if(result.list!=null && result.list.size()>0){
						// The adapter is bound to chatList itself, so later loads only clear and
						// refill that list and notify it.
						if (adapter == null) {
							adapter = new UserChatListAdapter(UserChatListActivity.this, chatList);
							lvMessageList.setAdapter(adapter);
						}
						chatList.clear();
						chatList.addAll(result.list);
						adapter.notifyDataSetChanged();
						notifyCacheDataUpdated();
					} else{
						noListHint.setVisibility(View.VISIBLE);
					}				
				} else {
					super.onComplete(result);
				}
			}
		});			
	}

}
