/*
 * Shows one coupon type, passed as a serializable extra, and offers ways to spread it: social
 * shares, SMS, saving the coupon card as an image, and opening the QR poster screen. On creation
 * the card fields and a 180 dp QR of the coupon URL are filled in. image() then encodes the QR
 * again at 106 dp, draws it with a caption onto a fixed-size white bitmap and writes that bitmap
 * to a temp image file. Each share builds the coupon URL from the current clerk and a channel
 * byte, with a message counting the coupons left. Without a couponType extra the activity finishes
 * at once.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCouponType;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 商家向消费者分享优惠劵的页面
 * <p class="detail">
 * 功能：分享、保存优惠劵
 * </p>
 */
public class ClerkShareCouponWaysActivity extends IHooActivity implements View.OnClickListener {
	
	//constant
	public static final String QR_FILE_NAME = "youhuiquan.png";
	public static final String FILE_NAME = "xuanchuantu.png";
	/**
	 * Destination of saveFile(Bitmap). image() rewrites it each time initView runs.
	 */
	private final File file = ImageUtils.getTempImageFile();
	/**
	 * Drawing target of 227 x 133 dp in pixels, allocated together with the activity.
	 */
	private Bitmap output = Bitmap.createBitmap(ViewUtils.dip2px(227), ViewUtils.dip2px(133), Bitmap.Config.ARGB_8888);
	
	// UI references.
	private TextView tvTitle;
	private TextView tvFaceValue;
	private TextView tvOrderAmount;
	private TextView tvBeginTime;
	private TextView tvEndTime;
	private TextView tvContent;
	private ImageView ivQr;
	private TextView tvLimitAmount;
	private ImageView ivSms;
	private ImageView ivSave;
	private ImageView ivSaveXCT;
	private ImageView ivWeiXinGoodFriends;
	private ImageView ivWeiXinFriends;
	private ImageView ivSina;
	private ImageView ivTencent;
	private ImageView ivShareMore;
	private ImageView ivQQ;
	private ImageView ivQQZone;
	private LinearLayout llCoupon;
	private LinearLayout llCouponAll;
	
	// data
	private MqCouponType type;
	/**
	 * Holds the last QR that encoded successfully. Each initQR call also sets ivQr, so after
	 * image() the view shows the 106 dp bitmap.
	 */
	private Bitmap qrCodeBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_share_coupon_ways);
		type = (MqCouponType) getIntent().getSerializableExtra("couponType");
		// Every later step reads type, so without it the screen closes before any view is bound.
		if (type == null) {
			finish();
			return;
		}
		// 初始化数据
		initView();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvFaceValue = (TextView) findViewById(R.id.tvFaceValue);
		tvOrderAmount = (TextView) findViewById(R.id.tvOrderAmount);
		tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		ivQr = (ImageView) findViewById(R.id.ivQr);
		tvLimitAmount = (TextView) findViewById(R.id.tvLimitAmount);
		ivSms = (ImageView) findViewById(R.id.ivSms);
		ivSave = (ImageView) findViewById(R.id.ivSave);
		ivSaveXCT = (ImageView) findViewById(R.id.ivSaveXCT);
		llCouponAll = (LinearLayout) findViewById(R.id.llCouponAll);
		llCoupon = (LinearLayout) findViewById(R.id.llCoupon);
		ivWeiXinGoodFriends = (ImageView) findViewById(R.id.ivWeiXinGoodFriends);
		ivWeiXinFriends = (ImageView) findViewById(R.id.ivWeiXinFriends);
		ivSina = (ImageView) findViewById(R.id.ivSina);
		ivTencent = (ImageView) findViewById(R.id.ivTencent);
		ivShareMore = (ImageView) findViewById(R.id.ivShareMore);
		ivQQ = (ImageView) findViewById(R.id.ivQQ);
		ivQQZone = (ImageView) findViewById(R.id.ivQQZone);
		
		// 初始化标题栏
		initHeaderBar();

		tvTitle.setText(type.name);
		tvFaceValue.setText(StringUtils.initDouble(type.faceValue));
		// The minimum-spend line is made visible only when orderAmount is set; otherwise it keeps
		// the layout's visibility.
		if(type.orderAmount != null){
			tvOrderAmount.setVisibility(View.VISIBLE);
			tvOrderAmount.setText("满"+StringUtils.initDouble(type.orderAmount)+"可用");
		}
		// The start time includes the year and the end time omits it.
		tvBeginTime.setText(DateTimeUtils.formatDateByPattern(type.startTime,
				"yyyy-MM-dd HH:mm"));
		tvEndTime.setText(DateTimeUtils.formatDateByPattern(type.endTime,
				"MM-dd HH:mm"));
		tvContent.setText(type.detail);
		// limitAmount is dereferenced, so a coupon type without it throws NullPointerException
		// here.
		tvLimitAmount.setText(type.limitAmount.toString());

		ivSms.setOnClickListener(this);
		
		ivSms.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivSaveXCT.setOnClickListener(this);
		ivWeiXinGoodFriends.setOnClickListener(this);
		ivWeiXinFriends.setOnClickListener(this);
		ivSina.setOnClickListener(this);
		ivTencent.setOnClickListener(this);
		ivShareMore.setOnClickListener(this);
		ivQQ.setOnClickListener(this);
		ivQQZone.setOnClickListener(this);
		
		// One row of two string ids is handed to bottomCloudBar, which is then hidden.
		int[][] id = {
				{ R.string.clerk_share_coupon_way_text_1_1,
						R.string.clerk_share_coupon_way_text_1_2 } };
		bottomCloudBar.setStringId(id);
		bottomCloudBar.initView();
		bottomCloudBar.setVisibility(View.GONE);
		initQR(ViewUtils.dip2px(180));
		
		//初始化分享图片
		image();
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar() {
		// 标题栏
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				"分享" + type.name, null,null,null
				, false);
	}

	/**
	 * Encodes the coupon URL into a square bitmap of the given pixel width. The URL is built from
	 * the clerk's unit, this coupon type, the QR tracking source and the coupon_show tag. If
	 * encoding throws, the exception is only logged and qrCodeBitmap keeps its previous value.
	 */
	private void initQR(int qrcodeWidth) {
		try {
			qrCodeBitmap = QRCodeUtils.createQRCode(IHooManager.getCouponUrl(MoUserService.getCurrentUser().mqClerk.unitId,
					type.getId(), null, MoUserService.getCurrentUser().mqClerk.getId(),
					MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_QRCODE,
					"coupon_show"), qrcodeWidth,true);
			ivQr.setImageBitmap(qrCodeBitmap);
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	private void image(){
			initQR(ViewUtils.dip2px(106));
			// Null only if both encodings failed. If the 106 dp call fails, the surviving 180 dp
			// bitmap is drawn instead.
			if (qrCodeBitmap == null) {
				return;
			}
			Canvas canvas=new Canvas(output);
			canvas.drawColor(Color.WHITE);
			canvas.save();
			// The QR goes at x = 60 dp and y = 10 raw pixels. With a QR 106 dp tall, the caption
			// baseline lands at 106 + 20 = 126 dp, inside the 133 dp height.
			canvas.drawBitmap(qrCodeBitmap, ViewUtils.dip2px(60), 10,null);
			Paint paint=new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setTextSize(getResources().getDimension(R.dimen.text_size_eq_22px));
			canvas.drawText("扫一扫", ViewUtils.dip2px(88), qrCodeBitmap.getHeight()+ViewUtils.dip2px(20), paint);
			canvas.restore();
			saveFile(output);
	}
	
	/**
	 * Writes silently to the temp file; a failure is only printed.
	 */
	private void saveFile(Bitmap bitmap){
		try {
			FileOutputStream output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves into the external storage root under filePath and shows a toast with the outcome. The
	 * finally block closes the stream when an exception interrupts the write before close.
	 */
	private void saveFile(String filePath,Bitmap bitmap){
		FileOutputStream output = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), filePath);
			output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
			output.close();
			ViewUtils.showToast("保存成功！文件在/sdcard/" + filePath);
		} catch (Exception e) {
			e.printStackTrace();
			ViewUtils.showToast("保存失败！");
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Channel 9 sends the coupon text and link by SMS. Any other channel goes through ShareUtils,
	 * where shareWay picks the target and null is used for the generic "more" share. The remaining
	 * count is limitAmount minus offerCount, e.g. 100 - 37 = 63.
	 */
	private void share(Byte channel, Byte shareWay) {
		// If no clerk is logged in, the resulting exception is caught and logged, and nothing is
		// sent.
		MqClerk clerk = MoUserService.getCurrentClerk();
		try{
			if(channel.equals(MoUserService.PROMO_TRACK_SOURCE_SMS)){
				QnContactService.showSendSms("", type.unitName+"价值"+type.faceValue+"元优惠券，仅剩"+(type.limitAmount.intValue()-type.offerCount.intValue())+"，亲们赶快动手抢起来，领取后出示即可使用。" +IHooManager.getCouponUrl(clerk.unitId, 
						type.getId(), null, clerk.getId(),
						MoUserService.getCurrentUserId(), null, channel, "coupon_app"), this);
			}else{
				int qrcodeWidth = ViewUtils.dip2px(180);
				// This bundled drawable is the image passed to ShareUtils.
				Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ic_coupon_share_m);
				// The channel byte also becomes the link's tracking source. The coupon_app tag
				// separates these links from the QR's coupon_show links.
				ShareUtils.share(this, "魅都优惠季百店同优惠", type.unitName+"价值"+type.faceValue+"元优惠券，仅剩"+(type.limitAmount.intValue()-type.offerCount.intValue())+"张，亲们赶快动手抢起来，领取后出示即可使用。"
																, IHooManager.getCouponUrl(clerk.unitId, 
																		type.getId(), null, clerk.getId(),
																		MoUserService.getCurrentUserId(), null, channel, "coupon_app")
																, img, null, shareWay);
			}
		}catch(Exception e){
			Log.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Every social share button passes channel 1 and differs only in shareWay. Only ivSms
		// passes 9.
		if (v == ivWeiXinGoodFriends)
			share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_WEIXIN_SESSION);
		else if (v == ivWeiXinFriends)
			share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_WEIXIN_TIMELINE);
		else if (v == ivSina)
			share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_SINA_WEIBO);
		else if (v == ivTencent)
			share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_TENCENT_WEIBO);
		else if (v == ivShareMore)
			{
			System.out.println("ivshare");
				share(MoUserService.PROMO_TRACK_SOURCE_APP, null);
			}else if (v == ivQQ){
				share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_QQ_FRIEND);
			}else if (v == ivQQZone){
				share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_QQ_SPACE);
			}
		else if (v == ivSms)
			share(MoUserService.PROMO_TRACK_SOURCE_SMS, null);
		else if(v == ivSave){
			// Captures llCoupon as laid out, so the saved PNG matches the card on screen.
			llCoupon.buildDrawingCache();
			Bitmap bitmap = llCoupon.getDrawingCache();
			llCoupon.setDrawingCacheEnabled(false);
			saveFile(QR_FILE_NAME, bitmap);
		}else if(v == ivSaveXCT){
			Intent intent1 = new Intent(this, ClerkShareCouponSaveQRActivity.class);
			// A clerk passes its unit id and name; a user without a clerk passes their own id and
			// nickname.
			if(MoUserService.getCurrentClerk() != null){
				intent1.putExtra("id", MoUserService.getCurrentClerk().unitId);
				intent1.putExtra("name", MoUserService.getCurrentClerk().unitName);
			}else{
				intent1.putExtra("id", MoUserService.getCurrentUserId());
				intent1.putExtra("name", MoUserService.getCurrentUser().nickName);
			}
			// Passing text makes the poster screen show this caption instead of its default.
			// typeName is used there only when text is empty.
			intent1.putExtra("text", type.unitName+"价值"+type.faceValue+"元优惠券，仅剩"+(type.limitAmount.intValue()-type.offerCount.intValue())+"，亲们赶快动手抢起来，领取后出示即可使用。");
			intent1.putExtra("typeName", type.name);
			// Type 1 equals TYPE_COUPON on the poster screen, so it gets the coupon QR and coupon
			// title.
			intent1.putExtra("type", 1);
			startActivity(intent1);
		}
	}
	
}
