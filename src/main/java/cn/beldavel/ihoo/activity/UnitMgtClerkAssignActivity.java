/*
 * Shows a new clerk's login serial and password, passed in as the sn and password extras, next to
 * a QR code of the promotion URL built for the current user. The QR and SMS paths build that URL
 * with different track sources, both tagged clerk_assign. The bottom button opens an SMS composer
 * with the credentials and the URL, and tapping the QR shows a larger copy in the image viewer.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import com.google.zxing.WriterException;

/**
 * 员工入驻
 */
public class UnitMgtClerkAssignActivity extends IHooActivity implements View.OnClickListener {
    private CommonBottomBar bottomBar;

    private ImageView ivQR;
    private TextView tvSn, tvPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_mgt_clerk_assign);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        ivQR = (ImageView) findViewById(R.id.ivQR);
        tvSn = (TextView) findViewById(R.id.tvSn);
        tvPassword = (TextView) findViewById(R.id.tvPassword);
        bottomBar = (CommonBottomBar) findViewById(R.id.bottomBar);

        initHeaderBar();
        initBottomBar();

        tvSn.setText(getIntent().getStringExtra("sn"));
        tvPassword.setText(getIntent().getStringExtra("password"));

        ivQR.setOnClickListener(this);

        // The inline code is 180dp wide; if encoding throws WriterException it is logged and the
        // image stays empty.
        int qrWidth = ViewUtils.dip2px(180);
        try {
            Bitmap bm = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "clerk_assign", null, null), qrWidth, true);
            ivQR.setImageBitmap(bm);
        } catch (WriterException e) {
            Log.e(e);
        }
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(R.string.unit_mgt_clerk_assign_title), "", null, null, false);
    }

    private void initBottomBar() {
        bottomBar.initBottomBar(null, "短信发送", R.drawable.ic_sms_m, null, null, null, null, null, null, null);
        bottomBar.rlBtn1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == bottomBar.rlBtn1) {
            // No recipient is filled in; the message body repeats the sn and password extras and
            // the SMS-sourced URL.
            QnContactService.showSendSms("", "我们的应用，请登录使用。账号: " + getIntent().getStringExtra("sn") + " 密码: " + getIntent().getStringExtra("password") + " 下载地址: " + IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_SMS, "clerk_assign", null, null), this);
        } else if (v == ivQR) {
            try {
                // Regenerates the code at 360dp and caches it under a fixed local key first,
                // because the viewer opened next loads the image by that same key.
                AsyncImageLoader.setCacheByLocal("http://localhost/android_qrcode", QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "clerk_assign", null, null), ViewUtils.dip2px(360), true));
                showImgViewerDialog(UnitMgtClerkAssignActivity.this, "http://localhost/android_qrcode");
            } catch (WriterException e) {
                Log.e(e);
            }
        }
    }
}
