/*
 * Shows the unit's forums in a grid and lets the user add or rename them through a text-entry
 * activity whose result comes back in onActivityResult. getForumList rebuilds forumList from the
 * server and always appends a trailing null, which the adapter receives as the grid's last cell.
 * After an add the whole list is fetched again, while a rename patches only the matching entry's
 * name in place. The public forumId field names the forum being renamed and must be set before the
 * rename result arrives.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtForumListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqForum;
import cn.beldavel.ihquan.service.MqForumService;

import java.util.ArrayList;

/**
 * 分类列表
 */
public class UnitMgtForumListActivity extends IHooActivity
{
    private GridView gvMenu;

    private Long unitId;

    /**
     * Target of a rename; read when the REQUEST_CODE_MGT_FORUM_NAME result returns.
     */
    public Long       forumId;

    /**
     * Shared with the adapter and changed in place; its last element is always null after a
     * successful load.
     */
    private ArrayList<MqForum> forumList = new ArrayList<MqForum>();

    private UnitMgtForumListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_mgt_forum_list);

        // The registered cache item drives the isCacheExpired check in onResume.
        setCacheInfo(new CacheItem[]
                { CacheItem.SHOP_ALBUM_LIST });

        initView();
        // A missing extra yields 0, which falls back to the current clerk's unit; onResume's fetch
        // runs after this, so unitId is set by then.
        unitId = this.getIntent().getLongExtra("unitId", 0);
        if (unitId.equals(0L))
        {
            unitId = MoUserService.getCurrentClerk().unitId;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (isCacheExpired())
        {
            getForumList();
        }
    }

    private void initView()
    {
        gvMenu = (GridView) findViewById(R.id.gvMenu);
        
        initHeaderBar();
        
        int[][] stringId =
            {
                    { R.string.unit_mgt_forum_list_text_2_1, R.string.unit_mgt_forum_list_text_2_2 },
                    { R.string.unit_mgt_forum_list_text_3_1, R.string.unit_mgt_forum_list_text_3_2 }, };
        bottomCloudBar.setStringId(stringId);
        bottomCloudBar.initView();
        
        // The adapter also receives the "name" extra from the intent.
        adapter = new UnitMgtForumListAdapter(forumList, this, getIntent().getStringExtra("name"));
        gvMenu.setAdapter(adapter);
        
    }
    
    private void initHeaderBar(){
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(R.string.unit_mgt_forum_list_title),  MoUserService.getCurrentUser().mqClerk != null ? MoUserService.getCurrentUser().mqClerk.unitName : "", null, null,false);
    }

    private void getForumList()
    {
        showLoading(R.string.system_loading);
        MqForumService.getForumList(unitId, null, new QnServiceHandler<MqForum>()
        {

            @Override
            public void onComplete(QnServiceResult<MqForum> result)
            {
                hideLoading();
                if (result.errCode.equals(""))
                {
                    notifyCacheDataUpdated();
                    
                    // Cleared even when the server returns no forums, so a reload never keeps old
                    // entries.
                    forumList.clear();
                    if (result.list != null && result.list.size() > 0)
                    {
                        forumList.addAll(result.list);
                    }
                    // The null is appended on every successful load, so the grid always has at
                    // least this one cell.
                    forumList.add(null);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    super.onComplete(result);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both request codes ignore an empty value, so nothing is sent to the server for blank
        // input.
        if (requestCode == DialogEditTextActivity.REQUEST_CODE_MGT_NEW_FORUM && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String info = bundle.getString("value");
            if (info.equals(""))
            {
                return;
            }
            addForum(bundle.getString("value"));
        }
        else if (requestCode == DialogEditTextActivity.REQUEST_CODE_MGT_FORUM_NAME && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String info = bundle.getString("value");
            if (info.equals(""))
            {
                return;
            }
            // Uses the forumId field, not a value from the result data.
            updateForum(forumId, "name", bundle.getString("value"));
        }
    }

    private void addForum(String forumName)
    {
        showLoading(R.string.system_loading);
        MqForumService.addForum(forumName, new QnServiceHandler<MqForum>()
        {

            @Override
            public void onComplete(QnServiceResult<MqForum> result)
            {
                hideLoading();
                if (result.errCode.equals(""))
                {
                    // After an add the list is refetched rather than updated locally, so the new
                    // forum appears in the server's order.
                    getForumList();
                }
                else
                {
                    super.onComplete(result);
                }
            }
        });
    }

    private void updateForum(final Long forumId, String fieldName, String fieldValue)
    {
        showLoading(R.string.system_loading);
        MqForumService.updateForum(forumId, fieldName, fieldValue, new QnServiceHandler<MqForum>()
        {

            @Override
            public void onComplete(QnServiceResult<MqForum> result)
            {
                hideLoading();
                if (result.errCode.equals(""))
                {
                    // The name comes from the server's returned entity; the loop skips the
                    // trailing null and stops at the first id match.
                    for (MqForum forum : forumList)
                    {
                        // the list ends with a null placeholder item
                        if (forum != null && forum.getId() != null && forum.getId().equals(forumId))
                        {
                            forum.name = result.entity.name;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    super.onComplete(result);
                }
            }
        });
    }



}
