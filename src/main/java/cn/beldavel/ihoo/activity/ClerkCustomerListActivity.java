/*
 * Lists a clerk's customers: the signed-in clerk's own list when clerkId is 0, another clerk's
 * when an "id" extra is given. getCustomerList runs from onResume only when the cached list has
 * expired, and from refresh every time. On success it replaces the list, stores the returned ids
 * in a setting and, for the own list, updates the current clerk's toutAmount. The header's more
 * button opens a two-item dialog, and the right header button and the hint texts start other
 * screens or a chat.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitCustomerListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClerkCustomerListActivity extends IHooActivity implements View.OnClickListener {

    /**
     * Owned by this activity and shared with the adapter, which shows whatever it holds after
     * notifyDataSetChanged.
     */
    private List<MoUser> customerList = new ArrayList<MoUser>();
    private UnitCustomerListAdapter adapter;
    private ListView lvCustomerList;
    public LinearLayout llNoListHint;
    private TextView tvSpread;
    private TextView tvStatus;
    private TextView tvNoDataHint;
    private String mainTitle;
    private String subTitle;

    /**
     * 0 is the sentinel for "my own customers". It is mapped to null before the service call and
     * chooses titles, texts and click actions throughout.
     */
    private Long clerkId = 0L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clerk_customer_list);

        // Registers CLERK_CUSTOMER_LIST with the inherited cache helpers, which isCacheExpired and
        // notifyCacheDataUpdated then use.
        setCacheInfo(new CacheItem[]{CacheItem.CLERK_CUSTOMER_LIST});

        // Without the extra, clerkId stays 0 and the own list is shown.
        if(getIntent().hasExtra("id"))
            clerkId = getIntent().getLongExtra("id", 0l);

        if(getIntent().hasExtra("mainTitle")){
            mainTitle = getIntent().getStringExtra("mainTitle");
        }
        if(getIntent().hasExtra("subTitle")){
            subTitle = getIntent().getStringExtra("subTitle");
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isCacheExpired())
            getCustomerList(clerkId);

        //修改提示内容
        tvSpread.setText(MqCategoryService.getUISchemeString(R.string.class,"no_customer_text1"));
        // Re-read on every resume, not only in initView, so the hint texts follow the current
        // value from getUISchemeString.
        tvStatus.setText(MqCategoryService.getUISchemeString(R.string.class,"no_customer_text2"));
    }

    @Override
    public void refresh() {
        super.refresh();

        getCustomerList(clerkId);
    }

    private void initView(){
        lvCustomerList = (ListView) findViewById(R.id.lvCustomerList);
        llNoListHint = (LinearLayout) findViewById(R.id.llNoListHint);
        tvSpread = (TextView) findViewById(R.id.tvSpread);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);

        // The default title differs: a string resource for the own list, "客户" for another clerk's.
        // The last header argument is true only for the own list.
        if(clerkId == 0l){
            if(StringUtils.stringIsEmpty(mainTitle)){
                mainTitle = getResources().getString(R.string.clerk_customer_list_title);
            }
            headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,mainTitle,subTitle,null,null,true);
        }
        else{
            if(StringUtils.stringIsEmpty(mainTitle)){
                mainTitle = "客户";
            }
            headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,mainTitle,subTitle,null,null,false);
        }
        headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_group_sent_s);
        headerBar.btnHeaderRight1.setOnClickListener(this);
        headerBar.bindMoreBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        tvSpread.setText(MqCategoryService.getUISchemeString(R.string.class,"no_customer_text1"));
        tvStatus.setText(MqCategoryService.getUISchemeString(R.string.class,"no_customer_text2"));
        tvSpread.setTextColor(getResources().getColor(R.color.list_no_content_can_click));
        tvStatus.setTextColor(getResources().getColor(R.color.list_no_content_can_click));
        llNoListHint.setOnClickListener(this);
        tvSpread.setOnClickListener(this);
        tvStatus.setOnClickListener(this);

        tvStatus.setVisibility(View.GONE);
        tvNoDataHint.setVisibility(View.GONE);
        Set viewedClientIdList = null;
        // The viewed-id set is passed to the adapter only for the own list; another clerk's list
        // gets null.
        if(clerkId == 0l){
            viewedClientIdList = SettingService.getHashSetSetting(IHooSettingItem.CLERK_VIEWED_CLIENT_USER_ID_SET);
        }

        adapter = new UnitCustomerListAdapter(this, customerList,viewedClientIdList);
        lvCustomerList.setAdapter(adapter);
    }

    private void getCustomerList(final Long clerkId) {
        showLoading(R.string.system_loading);
        tvNoDataHint.setVisibility(View.GONE);
        MqClerkService.getCustomerList(clerkId==0l?null:clerkId,new QnServiceHandler<MoUser>(){
            @Override
            public void onComplete(QnServiceResult<MoUser> result) {
                hideLoading();
                // An empty errCode means success; anything else goes to the handler's default
                // onComplete, and the current list stays untouched.
                if (result.errCode.equals("")) {
                    notifyCacheDataUpdated();
                    if(clerkId==null || clerkId==0l){
                        RemindManager.clearNotificationIfExist((byte)31,null);
                    }

                    // Cleared only after a successful reply, so a failed reload keeps the old
                    // rows.
                    customerList.clear();

                    if(result.list==null || result.list.size()==0){
                        tvNoDataHint.setVisibility(View.VISIBLE);
                        tvNoDataHint.setTextColor(getResources().getColor(R.color.list_no_content));

                        if(clerkId==null || clerkId==0l){
                            tvNoDataHint.setText(R.string.clerk_customer_list_no_content);
                        }
                        else{
                            tvNoDataHint.setText("ta还没客户");
                        }
                    }
                    else{
                        // Ids are stored as strings, and the saved set is replaced with only the
                        // ids from this reply. It is written for any clerkId, including another
                        // clerk's list.
                        Set clientSet = new HashSet<String>();
                        for(MoUser c : result.list){
                            clientSet.add(c.getId().toString());
                        }
                        SettingService.setHashSetSetting(IHooSettingItem.CLERK_VIEWED_CLIENT_USER_ID_SET,clientSet);
                        customerList.addAll(result.list);

                        // The current clerk's toutAmount is set to the new count only when no
                        // clerk id was given. This happens only for a non-empty result, so an empty
                        // one keeps the previous count.
                        if(MoUserService.getCurrentClerk()!=null && (clerkId==null || clerkId==0l)){
                            MoUserService.getCurrentClerk().toutAmount = customerList.size();
                            MoUserService.saveCurrentUser();
                        }

                        tvNoDataHint.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                else{
                    super.onComplete(result);
                }
            }
        });
    }

    private void showDialog(){
        // Item order matches which: 0 opens performance and 1 opens group messaging.
        final String[] items ={getResources().getString(R.string.dialog_select_clerk_performance),getResources().getString(R.string.dialog_select_send_message_group)};
        new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {   //查看业绩
                    Intent showIntent = new Intent(ClerkCustomerListActivity.this,ClerkPerformanceListActivity.class);
                    startActivity(showIntent);
                }
                else if (which == 1) {    //客户群发
                    Intent i = new Intent(ClerkCustomerListActivity.this, DialogSelectCustomerActivity.class);

                    //无需传入选择的人，由接收者选择
                    Bundle bundle = new Bundle();
                    // This path sets the title from a resource and passes no clerkId, unlike the
                    // header button in onClick.
                    bundle.putSerializable("data", new ArrayList<>());
                    i.putExtra("title",getResources().getString(R.string.clerk_customer_list_title));
                    i.putExtras(bundle);
                    startActivity(i);
                }
            }
        }).show().setCanceledOnTouchOutside(true);

    }

    /**
     * 发起聊天
     * @param text
     */
    public void sendChat(String text, final Long targetId) {
        // sb is never appended to, so the third argument is always the empty string.
        StringBuffer sb=new StringBuffer();
        // With null text nothing happens: no loading indicator and no request. On success the chat
        // with targetId opens.
        if(text!=null){
            showLoading(R.string.system_waiting);
            MoChatService.sendText(targetId, null, sb.toString(), null, text, "iquan://toStatus", null, new QnServiceHandler<MoChat>() {
                @Override
                public void onComplete(QnServiceResult<MoChat> result) {
                    hideLoading();
                    if (result.errCode.equals("")) {
                        DialogUtils.chatTo(ClerkCustomerListActivity.this, targetId);
                    } else {
                        super.onComplete(result);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // For the own list the spread hint opens UserGetPointsActivity; for another clerk it sends
        // that clerk a fixed chat text and then opens the chat.
        if(v==tvSpread){
            if(clerkId==0l){
                startActivity(new Intent(this,UserGetPointsActivity.class));
            }else{
                sendChat("请发布风采吸引客户",clerkId);
            }
        }
        else if(v==tvStatus){
            startActivity(new Intent(this,ClerkStatusWriteActivity.class));
        }
        else if(v==headerBar.btnHeaderRight1){
            Intent i = new Intent(this,DialogSelectCustomerActivity.class);
            //无需传入选择的人，由接收者选择
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", new ArrayList<>());
            // The title is set only when a "name" extra was passed; otherwise the target activity
            // gets no title.
            if(getIntent().hasExtra("name"))
                i.putExtra("title",getIntent().getStringExtra("name")+"的客户群发");
            i.putExtras(bundle);
            // Passes 0 for the own list, unchanged, whereas getCustomerList turns 0 into null.
            i.putExtra("clerkId",clerkId);
            startActivity(i);
        }
    }
}
