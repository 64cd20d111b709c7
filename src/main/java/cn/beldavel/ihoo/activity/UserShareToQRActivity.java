/*
 * Shows a large QR code for the current user's link, tagged with the source "spread_show".
 * onResume rebuilds it each time the screen returns, so the code reflects the user at that moment.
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

public class UserShareToQRActivity extends IHooActivity {

	private ImageView ivQR;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_share_to_qr);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initQR();
	}
	
	private void initView(){
		ivQR = (ImageView) findViewById(R.id.ivQR);
		
		
		initHeaderBar();
	}
	
	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "扫扫二维码", null, 
				null, null, false);
	}
	
	
	private void initQR(){
		// 280dp is converted to pixels so the code keeps the same physical size on any density.
		int size = ViewUtils.dip2px(280);
		try {
			// The last argument is false here, while the other two share screens pass true.
			Bitmap qrcodeBitmap = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "spread_show", null, null), size, false);
			ivQR.setImageBitmap(qrcodeBitmap);
		} catch (Exception e) {
			// On failure the error is logged and ivQR keeps its previous image.
			Log.e(e);
		}
	}
	
}
