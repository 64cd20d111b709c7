/*
 * Builds a share card once in onCreate: a white bitmap holding a QR for the current user's link
 * and a caption, written as PNG to a temporary file. Tapping an app icon hands the shown text plus
 * the user's link to ShareUtils along with that file. The Weixin icon passes no image URI, and the
 * SMS entry sends the text through QnContactService. The header button or the text itself opens
 * the editor with request code 1, and onActivityResult puts the returned text back, so later
 * shares use the edited text.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.io.File;
import java.io.FileOutputStream;

public class UserShareToAppActivity extends IHooActivity implements View.OnClickListener{

	public static final int TYPE_USER = 1;
	public static final int TYPE_UNIT = 2;
	public static final int TYPE_CLERK = 3;
	
	private TextView tvText;
	private ImageView ivSina;
	private ImageView ivTencent;
	private ImageView ivWeixin;
	private ImageView ivSohu;
	private LinearLayout llSms;
	/**
	 * One temporary file is fixed for the life of this screen. It is overwritten by saveFile and
	 * given to every image share.
	 */
	private final File file = ImageUtils.getTempImageFile();//分享用的临时图片文件
	/**
	 * The card canvas is 227 by 133 dp, converted to pixels when the field is initialised, and
	 * image() draws onto it.
	 */
	private Bitmap output = Bitmap.createBitmap(ViewUtils.dip2px(227), ViewUtils.dip2px(133), Bitmap.Config.ARGB_8888);
	/**
	 * Stays null until initQR succeeds, and image() checks it before drawing.
	 */
	private Bitmap qrCodeBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_share_to_app);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		tvText = (TextView) findViewById(R.id.tvText);
		ivSina = (ImageView) findViewById(R.id.ivSina);
		ivTencent = (ImageView) findViewById(R.id.ivTencent);
		ivWeixin = (ImageView) findViewById(R.id.ivWeixin);
		ivSohu = (ImageView) findViewById(R.id.ivSohu);
		llSms = (LinearLayout) findViewById(R.id.llSms);
		
		refreshText(getIntent().getStringExtra("text"));

		initHeaderBar();
		
		tvText.setOnClickListener(this);
		ivSina.setOnClickListener(this);
		ivSohu.setOnClickListener(this);
		ivTencent.setOnClickListener(this);
		ivWeixin.setOnClickListener(this);
		llSms.setOnClickListener(this);
		
		// The card is drawn and written once here, not again on resume.
		image();
	}
	
	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(R.string.user_share_to_app_title), null, 
				R.drawable.btn_green_s, null, false);
		
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_green_s);
		headerBar.btnHeaderRight1.setText(R.string.user_share_modify_text);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	/** 刷新分享内容，为空时显示默认提示
	 */
	private void refreshText(String text){
		if(text == null || text.equals("")){
			tvText.setText(MqCategoryService.getUISchemeString(R.string.class, "user_share_to_app_quan_hint"));
		}
		else{
			tvText.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		// Both the header button and a tap on the text open the editor. Request code 1 matches
		// onActivityResult.
		if(v == headerBar.btnHeaderRight1 || v == tvText){
			Intent editIntent =  new Intent(UserShareToAppActivity.this, UserShareEditContentActivity.class);
			editIntent.putExtra("text", tvText.getText().toString());
			editIntent.putExtra("type", 1);
			startActivityForResult(editIntent, 1);
		}
		else if(v == ivSina){
			// The shared image is whatever image() last wrote to the file. If image() returned
			// early, this screen did not write the file.
			ShareUtils.shareImg(this, initContent(Byte.valueOf((byte) 5)), Uri.fromFile(file), ShareUtils.APP_PACKAGE_NAMES_SINA);
		}
		else if(v == ivSohu){
			ShareUtils.shareImg(this, initContent(Byte.valueOf((byte) 5)), Uri.fromFile(file), ShareUtils.APP_PACKAGE_NAMES_SOHU);
		}
		else if(v == ivTencent){
			ShareUtils.shareImg(this, initContent(Byte.valueOf((byte) 5)), Uri.fromFile(file), ShareUtils.APP_PACKAGE_NAMES_TENCENT);
		}
		else if(v == ivWeixin){
			ShareUtils.shareImg(this, initContent(Byte.valueOf((byte) 5)), null, ShareUtils.APP_PACKAGE_NAMES_WEIXIN);
		}
		else if(v == llSms){
			// The recipient is left empty, so only the message body is filled in.
			QnContactService.showSendSms("", initContent((byte) 9), this);
		}
	}
	
	private String initContent(Byte type){
		// The shown text, which may be the hint, and the link are joined with no separator between
		// them.
		return this.tvText.getText().toString() + IHooManager.getQuanUrlByCurrentUser(null, type, "spread_app", null, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == RESULT_OK){
			ViewUtils.showToast(R.string.user_share_edit_success);
			// An empty returned text switches the display back to the hint.
			refreshText(data.getStringExtra("text"));
		}
	}
	private void initQR(){
		// At 106dp the QR fits inside the 133dp card height, with room for the caption below it.
		int size = ViewUtils.dip2px(106);
		try {
			// On failure qrCodeBitmap stays null, which makes image() skip the card.
			qrCodeBitmap = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "spread_app", null, null), size, true);
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	private void image(){
		// Must run before drawing, because drawBitmap and getHeight use qrCodeBitmap. With a null
		// bitmap the card is not drawn.
		initQR();
		if (qrCodeBitmap == null) {
			return;
		}
		Canvas canvas = new Canvas(output);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		// The x offset is in dp but the y offset of 10 is raw pixels. A QR 106dp wide at x=60dp
		// spans 60 to 166dp of the 227dp card, if the bitmap comes back at the requested size.
		canvas.drawBitmap(qrCodeBitmap,ViewUtils.dip2px(60),10,null);  
	    Paint p = new Paint();  
	    p.setAntiAlias(true);//抗锯齿  
	    p.setColor(Color.BLACK);  
	    p.setTextSize(getResources().getDimension(R.dimen.text_size_eq_22px));
	    String text = "扫一扫";  
	    // The caption baseline sits 20dp below the QR's bottom edge, so the text appears under the
	    // code.
	    canvas.drawText(text,ViewUtils.dip2px(88) , qrCodeBitmap.getHeight() + ViewUtils.dip2px(20) , p);
	    canvas.restore();
	    // The finished card is written to the shared temp file before any share button can be
	    // used.
	    saveFile(output);
	}
	
	private void saveFile(Bitmap data) {
        // Starts as null so the finally block closes the stream only if it was opened.
        FileOutputStream b = null;
        try {
			b = new FileOutputStream(file);
			data.compress(Bitmap.CompressFormat.PNG, 100, b);// 把数据写入文件
			b.flush();
        } catch (Exception e) {
        	// Errors are only printed, which can leave the file missing or partly written.
        	e.printStackTrace();
        } finally {
			if (b != null) {
				try {
					b.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
	}
}
