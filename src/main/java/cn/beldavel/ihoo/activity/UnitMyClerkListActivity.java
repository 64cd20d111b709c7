/*
 * Shows the colleagues of a unit, leaving out the signed-in clerk. onCreate builds the views and
 * adapter, resolves the unit id from the intent or the current clerk, and then asks MqUnitService
 * once for the unit with its clerks. The answer's mqClerkList is copied into clerkList, which the
 * adapter reads, and initList removes the current clerk from it. An empty result shows a hint
 * instead of the list, and the header's right button opens a team member picker.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMyClerkListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事列表
 * 
 */
public class UnitMyClerkListActivity extends IHooActivity implements View.OnClickListener {

    private MqUnit unit;
    private ListView lvClerkList;
    private UnitMyClerkListAdapter adapter;
    /**
     * Shared with the adapter from initView; it is cleared and refilled in place so the adapter
     * always reads the same list object.
     */
    private List<MqClerk> clerkList = new ArrayList<MqClerk>();
    /**
     * Boxed Long, so the zero check uses equals(0L); a missing or zero extra falls back to the
     * current clerk's unit.
     */
    private Long unitId;
    private TextView noListHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_my_clerk_list);
        // initView runs before the fetch so the adapter and hint exist when the reply arrives.
        initView();

        unitId = getIntent().getLongExtra("unitId", 0);
        if (unitId.equals(0L)) {
            unitId = MoUserService.getCurrentClerk().unitId;
        }
        // Loaded once with offset 0 and limit 20; onResume does not reload, so the list stays as
        // first fetched.
        getUnitClerkList(0, 20);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        lvClerkList = (ListView) findViewById(R.id.lvClerkList);
        noListHint = (TextView) findViewById(R.id.noListHint);
        initHeaderBar();
        adapter = new UnitMyClerkListAdapter(this, clerkList);
        lvClerkList.setAdapter(adapter);
        // Both the list and the hint start hidden until the reply decides which one shows.
        lvClerkList.setVisibility(View.GONE);
        noListHint.setVisibility(View.GONE);
        noListHint.setText(R.string.unit_my_clerk_list_no_content);
    }

    private void initHeaderBar() {

        headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_group_sent_s);
        headerBar.btnHeaderRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnitMyClerkListActivity.this, DialogSelectTeamMemberActivity.class);
                Bundle b = new Bundle();
                // The picker gets an empty serializable list under data and the title 选择同事.
                ArrayList<Object> data = new ArrayList<Object>();

                b.putSerializable("data", data);
                intent.putExtras(b);
                intent.putExtra("title", "选择同事");
                startActivity(intent);
            }
        });
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的同事",
                (MoUserService.getCurrentUser().mqClerk != null ? MoUserService.getCurrentUser().mqClerk.unitName : ""), R.drawable.btn_group_sent_s, null, false);
    }

    private void getUnitClerkList(int lastId, int limit) {
        showLoading(R.string.system_loading);
        MqUnitService.getUnitClerkList(unitId, lastId, limit,
                new QnServiceHandler<MqUnit>() {
                    @Override
                    public void onComplete(QnServiceResult<MqUnit> result) {
                        hideLoading();
                        if (result.errCode.equals("")) {
                            // The reply carries an MqUnit whose mqClerkList holds the colleagues.
                            unit = result.entity;
                            clerkList.clear();
                            if (unit.mqClerkList != null && unit.mqClerkList.size() > 0) {
                                lvClerkList.setVisibility(View.VISIBLE);
                                clerkList.addAll(clerkList.size(), unit.mqClerkList);
                                // Removes the signed-in clerk from the copied list.
                                initList();
                            }
                            else
                            {
                                lvClerkList.setVisibility(View.GONE);
                                noListHint.setVisibility(View.VISIBLE);
                            }
                            // Checked again after initList: a unit whose only clerk is the current
                            // one ends up empty. Example: one clerk whose id matches the current
                            // clerk is removed, size becomes 0, and the hint shows.
                            if(clerkList.size()==0)
                            {
                                lvClerkList.setVisibility(View.GONE);
                                noListHint.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Errors go to the base handler, and the views keep their previous
                            // state.
                            super.onComplete(result);
                        }
                    }

                });
    }

    private void initList() {
        for (MqClerk clerk : clerkList) {
            // Ids are compared as long values, because == on two Long objects compares references.
            if (clerk.getId().longValue() == MoUserService.getCurrentClerk().getId().longValue()) {
                clerkList.remove(clerk);
                // The break right after remove is required: going on with the for-each over the
                // modified ArrayList would throw ConcurrentModificationException. Only the first
                // match is removed.
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // btnHeaderRight1 leads to ClerkPerformanceListActivity here, and btnHeaderRight2 leads to
        // the team member picker without a title extra.
        if (v == headerBar.btnHeaderRight1) {
            startActivity(new Intent(UnitMyClerkListActivity.this, ClerkPerformanceListActivity.class));
        } else if (v == headerBar.btnHeaderRight2) {
            Intent intent = new Intent(UnitMyClerkListActivity.this, DialogSelectTeamMemberActivity.class);
            Bundle b = new Bundle();
            ArrayList<Object> data = new ArrayList<Object>();
            b.putSerializable("data", data);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

}
