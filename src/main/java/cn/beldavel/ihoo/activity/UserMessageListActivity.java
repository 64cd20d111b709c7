/*
 * Shows the current user's messages with pull-to-refresh and pages of LIMIT items. The adapter
 * shares the list field. A trailing null entry is a "load more" placeholder: it is added when a
 * page comes back full, and it is removed before the next page is appended. onResume either starts
 * an automatic refresh when the cache is stale or just redraws, and it rebuilds the header bar
 * each time. A refresh reloads from offset 0 through onRefreshBegin. The header offers writing,
 * the cart and a more menu.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoMessage;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoMessageService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.DividerItemDecoration;
import cn.beldavel.ihoo.adapter.UserMessageListAdatper;
import cn.beldavel.ihoo.dialogItem.DialogItemAbout;
import cn.beldavel.ihoo.dialogItem.DialogItemAddFriend;
import cn.beldavel.ihoo.dialogItem.DialogItemFeedback;
import cn.beldavel.ihoo.dialogItem.DialogItemLogout;
import cn.beldavel.ihoo.dialogItem.DialogItemMoreUnit;
import cn.beldavel.ihoo.dialogItem.DialogItemQrcode;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

public class UserMessageListActivity extends IHooActivity implements View.OnClickListener{

	private List<MoMessage> list = new ArrayList<MoMessage>();
	/**
	 * Page size. A page with exactly this many items is taken to mean more may follow.
	 */
	private static final int LIMIT = 10;
	
	private PtrFrameLayout pfLayout;
	private RecyclerView ryView;
	private UserMessageListAdatper adapter;
	private TextView tvNoContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_prt_recyclerview);
		// Registers the cache items this screen depends on; isCacheExpired is checked in onResume,
		// and a successful load calls notifyCacheDataUpdated.
		setCacheInfo(new CacheItem[]{CacheItem.USER_MESSAGE_LIST, CacheItem.USER_FAV_TOPIC_LIST, CacheItem.USER_FAV_FORUM_LIST});
		setSwipeBackEnable(false);
		initView();
	}
	
	private void initView() {

		pfLayout = (PtrFrameLayout)findViewById(R.id.pfLayout);
		ryView = (RecyclerView)findViewById(R.id.ryView);
		tvNoContent = (TextView)findViewById(R.id.tvNoContent);
		
		adapter = new UserMessageListAdatper(this, list, new UserMessageListAdatper.GetMoreListener() {
			@Override
			public void getMoreListener(View view) {
				view.findViewById(R.id.llLoading).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tvMore).setVisibility(View.GONE);
				// The next offset leaves out the trailing placeholder: 10 messages plus the null
				// give size 11, so loading continues from start 10.
				getUserMessageList(!list.isEmpty() && list.get(list.size()-1)==null ? list.size()-1 : list.size());
			}
		});
		ryView.setAdapter(adapter);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		ryView.setLayoutManager(manager);
		ryView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.bg_divider)));
		ryView.setItemAnimator(new FadeInLeftAnimator());
		
		initPullToRefresh();
	}
	
	private void initPullToRefresh() {
		PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
		// The pull header takes 500 ms to close.
		pfLayout.setDurationToCloseHeader(500);
		pfLayout.setHeaderView(header);
		pfLayout.addPtrUIHandler(header);
		
		pfLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when the content can be pulled down, as
				// PtrDefaultHandler decides.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getUserMessageList(0);
			}
		});
	}
	
	private void initHeaderBar() {
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLLAI_BB_M);
		
		headerBar.rlBack.setVisibility(View.GONE);
		headerBar.rlBackGap.setVisibility(View.GONE);
		headerBar.tvHeaderTitle.setText("信息");
		headerBar.tvHeaderTitle.setTextColor(getResources().getColor(R.color.black));
		
		headerBar.btnHeaderRight3.setBackgroundResource(R.drawable.ic_write_white);
		headerBar.btnHeaderRight3.setOnClickListener(this);
		
		headerBar.showUserCart(headerBar.btnHeaderRight2);
		headerBar.btnHeaderRight2.setOnClickListener(this);
		
		headerBar.ivMore.setImageResource(R.drawable.ic_more_white);
		headerBar.hideArrow();
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IDialogItem [] dialogItems = new IDialogItem[6];
				dialogItems[0] = new DialogItemMoreUnit(UserMessageListActivity.this);
				dialogItems[1] = new DialogItemAddFriend(UserMessageListActivity.this);
				dialogItems[2] = new DialogItemQrcode(UserMessageListActivity.this);
				dialogItems[3] = new DialogItemFeedback(UserMessageListActivity.this);
				dialogItems[4] = new DialogItemAbout(UserMessageListActivity.this);
				dialogItems[5] = new DialogItemLogout(UserMessageListActivity.this);
				
				DialogUtils.showMoreDialog(UserMessageListActivity.this, dialogItems);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		headerBar.refreshUserCartSize();
		// A stale cache triggers a full reload; otherwise the adapter just redraws the list it
		// already holds.
		if(isCacheExpired()){
			refresh();
		}else{
			adapter.notifyDataSetChanged();
		}
		initHeaderBar();
	}
	
	@Override
	public void refreshMenuBadgeRemind() {
		super.refreshMenuBadgeRemind();
		// Besides the base badge refresh, this reloads the first page of messages.
		getUserMessageList(0);
	}
	
	@Override
	public void refresh() {
		// Posting defers autoRefresh to a later turn of the UI thread's message queue instead of
		// running it inside the current call.
		pfLayout.post(new Runnable() {
			@Override
			public void run() {
				pfLayout.autoRefresh();
			}
		});
	}
	
	private void getUserMessageList(final int start ){
		MoMessageService.getUserMessageList(start, LIMIT, new QnServiceHandler<MoMessage>() {
			@Override
			public void onComplete(QnServiceResult<MoMessage> result) {
				// The pull indicator is stopped whatever the outcome; success here is judged by an
				// empty errMsg.
				pfLayout.refreshComplete();
				if(result.errMsg.equals("")){
					notifyCacheDataUpdated();
					
					// Offset 0 replaces the whole list. A later page first drops the trailing
					// placeholder so that new items join the real messages.
					if(start==0){
						list.clear();
					}else if(start !=0 && list.get(list.size()-1)==null){
						// 去掉末尾的“加载更多”占位项
						list.remove(list.size()-1);
					}
					
					if(result.list != null && result.list.size() > 0){
						tvNoContent.setVisibility(View.GONE);
						pfLayout.setVisibility(View.VISIBLE);
						list.addAll(list.size(), result.list);
						// Example: 10 returned items get a placeholder appended; 7 do not, which
						// marks the last page.
						if(result.list.size() == LIMIT){
							list.add(null);
						}
					}else{
						// Only an empty first page with an empty list shows the no-content text
						// and hides the list. An empty later page just leaves the list without a
						// placeholder.
						if(start == 0 && list.size() ==0){
							tvNoContent.setVisibility(View.VISIBLE);
							pfLayout.setVisibility(View.GONE);
						}
					}
					adapter.notifyDataSetChanged();
				}else{
					super.onComplete(result);
				}
			}
		});
	}
	
	//将“关注的话题”加到list里 type = 2
	private void addTopicTitle(){
		// Inserts a synthetic "关注的话题" header message before the first message of the topic type
		// and then stops; if no message has that type, the list is unchanged.
		for(int i=0; i<list.size();i++){
			if(list.get(i).type.equals(MoMessageService.TYPE_TOPIC)){
				MoMessage moMessage = new MoMessage();
				moMessage.type = MoMessageService.TYPE_TOPIC;
				moMessage.mqTopic = null;
				moMessage.relateText = "关注的话题";
				list.add(i,moMessage);
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The write button opens status posting for clerks and diary writing for everyone else.
		if(v==headerBar.btnHeaderRight3){
			
			if(CommonUIUtils.isClerk(MoUserService.getCurrentUser())){
				DialogUtils.sendStatus(this , null, null);
			}else{
				DialogUtils.writeDiary(this , null, null);
			}
			
		}else if(v == headerBar.btnHeaderRight2){
			
			// The cart is only for customers. The admin check comes first, so admin clerks are
			// told to switch identity, while any other clerk is told to register a customer
			// account.
			if(MoUserService.getCurrentUser().mqClerk!=null && MoUserService.getCurrentUser().mqClerk.level.equals(MqClerkService.LEVEL_ADMIN)){
				ViewUtils.showToast("请切换顾客身份查看！");
				return;
			}
			
			if(MoUserService.getCurrentUser().mqClerk!=null){
				ViewUtils.showToast("请注册顾客账号查看！");
				return ;
			}
			
			DialogUtils.showUserCart(UserMessageListActivity.this);
		}
	}
}
