/*
 * Main clerk promotion menu. Its four rows each open a sharing screen with a "type" extra: the two
 * rows named Quan send 1 and the two named OO send 2. Row and label texts come from UI scheme
 * strings looked up by resource name, and the header title can be replaced by a "title" extra. No
 * state is kept beyond the bound views, and nothing reloads on resume.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

/**
 * 
 * 店员推广主界面
 * 
 */
public class ClerkSpreadWaysActivity extends IHooActivity implements
        View.OnClickListener {

    private TextView tvSpreadWaysCustomer;
    private RelativeLayout llQuanByApp;
    private RelativeLayout llQuanByQR;
    private RelativeLayout llOOByApp;
    private RelativeLayout llOOByQR;
    private TextView tvText11;
    private TextView tvText12;
    private TextView tvText22;
    private TextView tvText32;
    private TextView tvText52;
    private TextView tvText62;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clerk_spread_ways);

        initView();
    }

    private void initView() {
        tvSpreadWaysCustomer = (TextView) findViewById(R.id.tvSpreadWaysCustomer);
        
        initHeaderBar();
        
        // Looked up by resource name through the scheme service, so the shown wording depends on
        // the current scheme rather than only on the layout.
        tvSpreadWaysCustomer.setText(MqCategoryService.getUISchemeString(R.string.class,
                "clerk_spread_ways_customer"));
        
        llQuanByApp = (RelativeLayout) findViewById(R.id.llQuanByApp);
        llQuanByQR = (RelativeLayout) findViewById(R.id.llQuanByQR);
        llOOByApp = (RelativeLayout) findViewById(R.id.llOOByApp);
        llOOByQR = (RelativeLayout) findViewById(R.id.llOOByQR);
        tvText11 = (TextView) findViewById(R.id.tvText11);
        tvText12 = (TextView) findViewById(R.id.tvText12);
        tvText22 = (TextView) findViewById(R.id.tvText22);
        tvText32 = (TextView) findViewById(R.id.tvText32);
        tvText52 = (TextView) findViewById(R.id.tvText52);
        tvText62 = (TextView) findViewById(R.id.tvText62);

        // Only the four rows are clickable; the text views below show labels only.
        llQuanByApp.setOnClickListener(this);
        llQuanByQR.setOnClickListener(this);
        llOOByApp.setOnClickListener(this);
        llOOByQR.setOnClickListener(this);

        // 设置文本内容
        tvText11.setText(MqCategoryService.getUISchemeString(R.string.class,
                "clerk_spread_ways_01_01"));
        // Only six label views are filled here, each from its matching "clerk_spread_ways_XX_YY"
        // scheme string.
        tvText12.setText(MqCategoryService.getUISchemeString(R.string.class,
                "clerk_spread_ways_01_02"));
        tvText22.setText(MqCategoryService.getUISchemeString(R.string.class,
                "clerk_spread_ways_02_02"));
        tvText32.setText(MqCategoryService.getUISchemeString(R.string.class,
                "clerk_spread_ways_03_02"));
        tvText52.setText(MqCategoryService.getUISchemeString(R.string.class,
                "clerk_spread_ways_05_02"));
        tvText62.setText(MqCategoryService.getUISchemeString(R.string.class,
                "clerk_spread_ways_06_02"));
    }

    private void initHeaderBar() {
        String title = getResources().getString(
                R.string.clerk_spread_ways_title);
        // The extra replaces the resource title only when it is present and non-empty; an empty
        // string keeps the default.
        if(getIntent().hasExtra("title")&&StringUtils.stringIsNotEmpty(getIntent().getStringExtra("title"))){
            title = getIntent().getStringExtra("title");
        }
        
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, null,
                null, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // App rows open ClerkSpreadToAppActivity and QR rows open ClerkSpreadSaveQRActivity; the
        // type extra picks the content, 1 for Quan rows and 2 for OO rows.
        if (v == llQuanByApp) {
            Intent i = new Intent(ClerkSpreadWaysActivity.this,
                    ClerkSpreadToAppActivity.class);
            i.putExtra("type", 1);
            startActivity(i);
        } else if (v == llQuanByQR) {
            Intent i = new Intent(ClerkSpreadWaysActivity.this,
                    ClerkSpreadSaveQRActivity.class);
            i.putExtra("type", 1);
            startActivity(i);
        } else if (v == llOOByApp) {
            Intent i = new Intent(ClerkSpreadWaysActivity.this,
                    ClerkSpreadToAppActivity.class);
            i.putExtra("type", 2);
            startActivity(i);
        } else if (v == llOOByQR) {
            Intent i = new Intent(ClerkSpreadWaysActivity.this,
                    ClerkSpreadSaveQRActivity.class);
            i.putExtra("type", 2);
            startActivity(i);
        }
        
    }
}
