/*
 * Entry screen for posting an experience note. Accounts with a clerk attached leave at once. Other
 * users tap the picture to open an order-picking dialog, filtered by the completed-status and
 * no-rank constants, which receives the optional "content" and "tags" extras. The screen then
 * finishes.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqOrderService;

public class UserOderStatusSelectOrderActivity extends IHooActivity implements View.OnClickListener {

    private ImageView ivPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_order_status_select_order);
        // The return keeps initView from running on an activity that is already finishing.
        if (MoUserService.getCurrentUser().mqClerk != null) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        ivPic = (ImageView) findViewById(R.id.ivPic);

        initHeaderBar();

        ivPic.setOnClickListener(this);
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "发布体验笔记", null, null, null, false);
    }


    @Override
    public void onClick(View v) {
        if (v == ivPic) {
            // Each extra is forwarded only when the intent has it; otherwise null is passed.
            DialogUtils.showUserOrderList(this, "选择笔记订单", true, MqOrderService.STATUS_COMPLETED, MqOrderService.RANK_STATUS_NONE, getIntent().hasExtra("content") ? getIntent().getStringExtra("content") : null, getIntent().hasExtra("tags") ? getIntent().getStringExtra("tags") : null, null);
            finish();
        }
    }
}
