/*
 * Shows a large QR code for the current user's promotion link. onCreate reads the "type" extra and
 * binds the image view, and each onResume draws the code again.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;

public class ClerkSpreadToQRActivity extends IHooActivity {

    private ImageView ivQR;

    private int type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clerk_spread_to_qr);

        type = getIntent().getIntExtra("type", 1);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate has bound ivQR.
        initQR();
    }

    private void initView() {
        ivQR = (ImageView) findViewById(R.id.ivQR);

        initHeaderBar();

    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources()
                .getString(R.string.clerk_spread_to_qr_title), null, null, null, false);
    }

    private void initQR() {
        int qrSize = ViewUtils.dip2px(280);
        Bitmap qrCodeBitmap = null;
        try {
            // Both branches encode the same "spread_show" link at 280 dp; any other type leaves
            // the bitmap null, and setImageBitmap(null) clears the view.
            if (type == 2) {
                qrCodeBitmap = QRCodeUtils.createQRCode(IHooManager
                        .getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE,
                                "spread_show", null, null), qrSize, false);
            }else if (type==1) {
                qrCodeBitmap = QRCodeUtils.createQRCode(IHooManager
                        .getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE,
                                "spread_show", null, null), qrSize, false);
            }
            
            ivQR.setImageBitmap(qrCodeBitmap);
        } catch (Exception e) {
            // If encoding throws, setImageBitmap is skipped, so the view keeps whatever it showed
            // before.
            Log.e(e);
        }

    }

}
