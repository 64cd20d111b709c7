/*
 * Shows the customers of the current clerk's unit in a list: onCreate sets the layout, initView
 * wires the list and header bar, and getCustomerList fills the list from one asynchronous request.
 * The adapter receives the set of customer ids that was stored before this load. After a non-empty
 * load that stored set is replaced with the ids just fetched. The header's right button opens the
 * customer-selection activity.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitCustomerListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqClientService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnitCustomerListActivity extends IHooActivity implements View.OnClickListener {
    private ListView lvList;
    private TextView tvNoDataHint;
    private UnitCustomerListAdapter adapter;
    private List<MoUser> customerList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.common_simple_list);
        initView();
        getCustomerList();
    }
    private void initView(){
        lvList = (ListView) findViewById(R.id.lvList);
        tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
        initHeaderBar();

        // The adapter gets the viewed-id set saved by the previous successful load, so it can
        // compare it against the customers this load brings in.
        Set<String> customerSet = SettingService.getHashSetSetting(IHooSettingItem.UNIT_VIEWED_CLIENT_USER_ID_SET);
        adapter = new UnitCustomerListAdapter(this, customerList, customerSet);
        lvList.setAdapter(adapter);
        lvList.setVisibility(View.VISIBLE);
        lvList.setDividerHeight(ViewUtils.dip2px(0.66f));
    }
    private void initHeaderBar(){
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "魅店客户", null, R.drawable.btn_group_sent_s, null, false);
        headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_group_sent_s);
        headerBar.btnHeaderRight1.setOnClickListener(this);
    }
    /**
     * Runs once, from onCreate, which is why results are appended to customerList without clearing
     * it first.
     */
    private void getCustomerList() {
        showLoading(R.string.system_loading);
        MqClientService.getCustomerList(MoUserService.getCurrentUser().mqClerk.unitId, null, new QnServiceHandler<MoUser>(){

            @Override
            public void onComplete(QnServiceResult<MoUser> result) {
                hideLoading();
                // An empty error code means success; any other code goes to the base handler.
                if(result.errCode.equals("")) {
                    if (result.list != null && result.list.size()>0) {
                        tvNoDataHint.setVisibility(View.GONE);
                        lvList.setVisibility(View.VISIBLE);
                        // Once customers are on screen, a pending reminder of type 34 is cleared,
                        // if one exists.
                        RemindManager.clearNotificationIfExist((byte) 34, null);
                        // The stored set is overwritten, not merged, with exactly the ids from
                        // this response, so the next visit treats only these customers as already
                        // viewed.
                        Set<String> idSet = new HashSet<>();
                        for(MoUser u : result.list){
                            idSet.add(u.getId().toString());
                        }
                        SettingService.setHashSetSetting(IHooSettingItem.UNIT_VIEWED_CLIENT_USER_ID_SET, idSet);
                        customerList.addAll(result.list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or null list swaps the list view for the no-content hint.
                        tvNoDataHint.setVisibility(View.VISIBLE);
                        lvList.setVisibility(View.GONE);
                        tvNoDataHint.setText(R.string.unit_customer_list_no_content);
                        tvNoDataHint.setTextColor(getResources().getColor(R.color.list_no_content));
                    }
                }else{
                    // The base QnServiceHandler handles the error result.
                    super.onComplete(result);
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        if(view == headerBar.btnHeaderRight1){
            startActivity(new Intent(this, DialogSelectCustomerActivity.class));
        }
    }
}
