/*
 * Lists units near a given unit, filtered by distance and category, and loads more pages as the
 * user scrolls. onCreate needs an "mqUnit" extra and closes the screen without one. It then sets a
 * 200 km radius, derives the area from the unit and loads the first page. Choosing a distance or
 * category in the drop-down popups updates the menu labels and reloads from offset 0, while
 * scrolling to the bottom requests the next page. When a category filter is active, getData keeps
 * a null placeholder entry at the end of the list and accounts for it when computing offsets.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.geo.IHooLocationService;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.SelectCategoryWindow;
import cn.beldavel.ihoo.view.SelectGeoDistanceWindow;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitGeoActivity extends IHooActivity implements View.OnClickListener, SelectCategoryWindow.OnCategorySelectedListener, SelectGeoDistanceWindow.OnGeoDistanceSelectedListener {
    private LinearLayout llMenu;
    private RelativeLayout rlCategory;
    private RelativeLayout rlDistance;
    private TextView tvDistance;
    private TextView tvCategory;
    private ImageView ivArrowCategory;
    private ImageView ivArrowDistance;
    private ListView lvList;
    private TextView noListHint;

    private List<MqUnit> list;
    private UnitListAdapter adapter;
    private SelectCategoryWindow selectCategoryWindow;
    private SelectGeoDistanceWindow selectGeoDistanceWindow;
    /**
     * Search radius in meters. It is converted to kilometers for the request and formatted by
     * refreshMenu.
     */
    private Integer distance;

    private MoArea moArea;                //当前区域
    /**
     * The unit the search is centered on. It supplies the id, the coordinates and the area id, and
     * must be non-null before getData runs.
     */
    private MqUnit mqUnit;                //位置
    private RelativeLayout footerView;
    private LinearLayout llLoading;
    private TextView tvMore;

    /**
     * Page size. A page shorter than this means no more data, and the footer is removed.
     */
    private int limit = 10;
    /**
     * Set while a request is in flight, so the scroll listener does not start a second request for
     * the same page.
     */
    private boolean loadingPage = false;

    /**
     * A null value means all categories: no category id is sent and the menu shows the "all"
     * label.
     */
    private MqCategory mqCategory = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_geo_unit_list);

        initView();
        Intent intent = getIntent();
        if(intent!=null){
            if(intent.hasExtra("moArea"))
                moArea = (MoArea) intent.getSerializableExtra("moArea");
            if(intent.hasExtra("mqUnit"))
                mqUnit = (MqUnit) intent.getSerializableExtra("mqUnit");
        }
        // Without a unit there is nothing to center the search on, so the activity closes.
        if(mqUnit == null) {
            finish();
            return;
        }

        distance = 200*1000;
        headerBar.setSubTitleText(mqUnit.address);
        // Any "moArea" extra is overwritten here by the area looked up from the unit's areaId.
        moArea = MoAreaService.getAreaById(mqUnit.areaId);
        list = new ArrayList<MqUnit>();
        adapter = new UnitListAdapter(this, list, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showCreateUnitDialog(UnitGeoActivity.this, null);
            }
        });
        lvList.setAdapter(adapter);
        refreshMenu();
        getData(0);
    }
    private void initView(){
        lvList = (ListView) findViewById(R.id.lvList);
        noListHint = (TextView) findViewById(R.id.noListHint);

        llMenu = (LinearLayout) findViewById(R.id.llMenu);
        rlDistance = (RelativeLayout) findViewById(R.id.rlDistance);
        rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        ivArrowDistance = (ImageView) findViewById(R.id.ivArrowDistance);
        ivArrowCategory = (ImageView) findViewById(R.id.ivArrowCategory);

        // The footer is only inflated here. getData attaches it once a full page arrives.
        footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
        footerView.setLayoutParams(layoutParams);
        llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
        tvMore = (TextView) footerView.findViewById(R.id.tvMore);

        initHeaderBar();

        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops on the last adapter item and no request
                // is running.
                if (!loadingPage && scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1) {
                    // The trailing null placeholder is not a real unit. With 10 units plus the
                    // null entry, size is 11, so the next offset is 10.
                    getData(list.contains(null) ? list.size() - 1 : list.size());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The extra minus one leaves the footer row out, so the index lines up with
                // adapter positions.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1 -1;
            }
        });
        rlDistance.setOnClickListener(this);
        rlCategory.setOnClickListener(this);
    }
    private void initHeaderBar(){
        headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_PCD_TLD);
        headerBar.setMainTitleText(R.string.unit_home_unit_nearby);
        headerBar.tvHeaderTitleLD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_eq_16px));
        headerBar.ivPicBar.setImageResource(R.drawable.ic_location_small);

        headerBar.bindMoreBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
    }
    @Override
    public void onClick(View view) {
        if(view == footerView){
            getData(list.size());
        } else if(view == rlDistance){
            // The popup is created once, sized to the list height. Its dismiss listener resets the
            // arrow icon.
            if (selectGeoDistanceWindow == null) {
                selectGeoDistanceWindow = new SelectGeoDistanceWindow(this, UnitGeoActivity.this, lvList.getMeasuredHeight(), 2);
                selectGeoDistanceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ivArrowDistance.setImageResource(R.drawable.ic_arrow_blue_up);
                    }
                });
            }
            if (selectGeoDistanceWindow.isShowing()) {
                selectGeoDistanceWindow.dismiss();
            } else {
                // Only one popup is shown at a time: opening one dismisses the other.
                if (selectCategoryWindow != null && selectCategoryWindow.isShowing()) {
                    selectCategoryWindow.dismiss();
                }
                // The current distance is passed in when the popup is shown.
                selectGeoDistanceWindow.showAsDropDown(llMenu, distance);
                ivArrowDistance.setImageResource(R.drawable.ic_arrow_blue_down);
            }
        } else if(view == rlCategory){
            if (selectCategoryWindow == null) {
                // The category popup follows the same lazy-creation and toggle pattern, receiving
                // the selected category's id, or null for all.
                selectCategoryWindow = new SelectCategoryWindow(this, UnitGeoActivity.this, lvList.getMeasuredHeight(), 3, (byte) 1, (byte) 1);
                selectCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ivArrowCategory.setImageResource(R.drawable.ic_arrow_blue_up);
                    }
                });
            }
            if (selectCategoryWindow.isShowing()) {
                selectCategoryWindow.dismiss();
            } else {
                if (selectGeoDistanceWindow != null && selectGeoDistanceWindow.isShowing()) {
                    selectGeoDistanceWindow.dismiss();
                }
                selectCategoryWindow.showAsDropDown(llMenu, mqCategory == null ? null : mqCategory.getId());
                ivArrowCategory.setImageResource(R.drawable.ic_arrow_blue_down);
            }
        }
    }
    private void refreshMenu() {
        // Values above 10000 m share one label. For example, the initial 200000 shows "大于10公里",
        // while 5000 shows "5000米".
        if (distance > 10000) {
            tvDistance.setText("大于10公里");
        } else {
            tvDistance.setText((distance) + "米");
        }
        if (mqCategory == null) {
            tvCategory.setText("全部");
        } else {
            tvCategory.setText(mqCategory.name);
        }
    }

    @Override
    public void onGeoDistanceSelected(String name, int distance) {
        // A new radius discards the loaded pages and starts again at offset 0.
        this.distance = distance;
        refreshMenu();
        getData(0);
    }

    @Override
    public void onCategorySelected(MqCategory category, boolean isAll) {
        mqCategory = category;
        refreshMenu();
        getData(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Open popups are dismissed when the activity pauses.
        if (selectGeoDistanceWindow != null && selectGeoDistanceWindow.isShowing()) {
            selectGeoDistanceWindow.dismiss();
        }
        if (selectCategoryWindow != null && selectCategoryWindow.isShowing()) {
            selectCategoryWindow.dismiss();
        }
    }

    /**
     * An offset of 0 shows the full-screen loading indicator and replaces the list. A larger
     * offset shows the footer spinner and appends. Every success path leaves at most one null
     * entry, at the end, and only when a category filter is set.
     */
    private void getData(int offset){
        if(offset == 0)
            showLoading(R.string.system_loading);
        else{
            llLoading.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.GONE);
        }
        Long mqCategoryId = mqCategory==null?null:mqCategory.getId();
        noListHint.setVisibility(View.GONE);
        loadingPage = true;
        // Meters are converted to kilometers, so 200000 becomes 200.0. If the unit has no
        // coordinates, fixed default longitude and latitude values are sent instead.
        MqUnitService.getNearUnitList(mqUnit.getId() ,((double)distance)/1000.0, moArea.getId(), mqCategoryId,
                mqUnit.lon== null ? 121.489122 : mqUnit.lon,
                mqUnit.lat== null ? 31.292193 : mqUnit.lat,
                offset, limit, new QnServiceHandler<MqUnit>() {
            @Override
            public void onComplete(QnServiceResult<MqUnit> result) {
                hideLoading();
                loadingPage = false;
                llLoading.setVisibility(View.GONE);
                tvMore.setVisibility(View.VISIBLE);
                if(result.errCode.equals("")){
                    // A first page clears everything. A later page first removes the single
                    // trailing null so the new units follow the real ones.
                    if(offset == 0)
                        list.clear();
                    else if(list.size() > 0)
                        list.remove(null);
                    if(result.list != null && result.list.size()>0){
                        list.addAll(result.list);
                        //判断是否还有数据
                        if(result.list.size() < limit){
                            lvList.removeFooterView(footerView);
                        } else {
                            if(lvList.getFooterViewsCount() == 0){
                                lvList.addFooterView(footerView);
                                // The adapter is set again after adding the footer so the ListView
                                // includes the footer row.
                                lvList.setAdapter(adapter);
                            }
                        }
                        // With a category filter, a null placeholder is appended after the real
                        // units.
                        if(mqCategoryId != null)
                            list.add(null);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows the no-data hint only when no category is
                        // selected. With a category, the null placeholder is shown instead.
                        if(offset == 0){
                            if(mqCategoryId != null)
                                list.add(null);
                            else
                                noListHint.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            if(mqCategoryId != null)
                                list.add(null);
                            adapter.notifyDataSetChanged();
                        }
                        // An empty page always ends paging.
                        lvList.removeFooterView(footerView);
                    }
                } else {
                    super.onComplete(result);
                }
            }
        });
    }
    /**
     * Shows a one-item chooser whose only action restarts location updates.
     */
    public void showMoreDialog() {
        final String[] strArray = {getResources().getString(R.string.dialog_select_refresh_location)};
        List<Map<String, String>> list = new ArrayList<>();
        for(int i=0; i<strArray.length; i++){
            Map<String, String> m = new HashMap<>();
            m.put("title", strArray[i]);
            m.put("subTitle", "");
            list.add(m);
        }
        // Each row maps "title" and "subTitle" onto the custom row layout, with the subtitle left
        // empty.
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.common_list_alert_row, new String[]{"title", "subTitle"}, new int[]{R.id.tvTitle, R.id.tvSubTitle});

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("选择")
                .setItems(strArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            IHooLocationService.start();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

        // The builder's item listener still dispatches by row position, so row 0 of this
        // replacement adapter keeps triggering which == 0.
        dialog.getListView().setAdapter(adapter);
        dialog.setCanceledOnTouchOutside(true);
    }
}
