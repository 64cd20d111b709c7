/*
 * Builds a member-card sharing screen for the current clerk, using the member type passed in the
 * serializable "type" extra. The card shows the clerk's unit name, the type name and a QR code for
 * the member link. Every share icon goes through onClick. onClick first snapshots the card to a
 * temporary PNG, which happens at most once per activity, and then calls share with a tracking
 * source and a target platform. SMS opens a compose screen with the text and link. Every other
 * target builds a fresh QR bitmap tagged with its source and hands it to ShareUtils.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqMemberType;

import java.io.File;
import java.io.FileOutputStream;

public class ClerkShareMemberWaysActivity extends IHooActivity implements
		View.OnClickListener {


	private RelativeLayout rlCard;
	private TextView tvUnitName, tvTypeName;
	private ImageView ivQr;
	private MqMemberType type;
	/**
	 * Chosen once when the activity is constructed, so every snapshot written by save overwrites
	 * this same file.
	 */
	private final File file = ImageUtils.getTempImageFile();
	
	private ImageView ivSms, ivWeiXinGoodFriends, ivWeiXinFriends,
			ivSina, ivTencent, ivShareMore;
	/**
	 * Lets image() capture the card only while this is true. It is cleared on the first capture
	 * and not set back anywhere here, so later clicks skip the snapshot.
	 */
	private boolean isSave = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_share_member_ways);

		// Without the extra, initView never runs, so no views are bound and no click listeners are
		// attached.
		if (getIntent().hasExtra("type")) {
			type = (MqMemberType) getIntent().getSerializableExtra("type");
			initView();
		} else {
			return;
		}
	}

	private void initView() {
		rlCard = (RelativeLayout) findViewById(R.id.rlCard);
		tvUnitName = (TextView) findViewById(R.id.tvUnitName);
		tvTypeName = (TextView) findViewById(R.id.tvTypeName);
		ivQr = (ImageView) findViewById(R.id.ivQr);
		ivSms = (ImageView) findViewById(R.id.ivSms);
		ivWeiXinGoodFriends = (ImageView) findViewById(R.id.ivWeiXinGoodFriends);
		ivWeiXinFriends = (ImageView) findViewById(R.id.ivWeiXinFriends);
		ivSina = (ImageView) findViewById(R.id.ivSina);
		ivTencent = (ImageView) findViewById(R.id.ivTencent);
		ivShareMore = (ImageView) findViewById(R.id.ivShareMore);

		// Reads the logged-in clerk on each call, so a current clerk must exist before this screen
		// opens.
		tvUnitName.setText(MoUserService.getCurrentClerk().unitName);
		tvTypeName.setText(type.name);

		initHeaderBar();
		ivSms.setOnClickListener(this);
		ivWeiXinGoodFriends.setOnClickListener(this);
		ivWeiXinFriends.setOnClickListener(this);
		ivSina.setOnClickListener(this);
		ivTencent.setOnClickListener(this);
		ivShareMore.setOnClickListener(this);

		// Runs last because it needs ivQr bound and type already read from the intent.
		initQR();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				"分享" + type.name, null, null, null, false);
	}

	//渲染二维码图片
	private void initQR() {
		// Side length of the QR bitmap: 180 dp converted to pixels.
		int qrWidth = ViewUtils.dip2px(180);
		try {
			// The link carries the unit, member type, clerk and user ids, the QR-code tracking
			// source and the "member_preview" tag. Any failure is only logged and leaves the image
			// empty.
			Bitmap bitmap = QRCodeUtils.createQRCode(IHooManager.getMemberUrl(MoUserService.getCurrentClerk().unitId, type.getId(), null, MoUserService.getCurrentClerk().getId(), MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "member_preview"), qrWidth, true);
			ivQr.setImageBitmap(bitmap);// 生成二维码
		} catch (Exception e) {
			Log.e(e);
		}
	}
	//预览
	private void image() {
		if(!isSave){
			return;
		}
		// Cleared before drawing, so a second click arriving during the capture does not start
		// another snapshot.
		isSave=false;
		rlCard.buildDrawingCache();// 是否截取所有控件，无法截取surface
		Bitmap bitmap1 = rlCard.getDrawingCache();

		rlCard.setDrawingCacheEnabled(false);
		// Copies the card onto a bitmap of the same size that is filled white first, so
		// transparent parts of the card come out white in the PNG.
		Bitmap conformBitmap = Bitmap.createBitmap(bitmap1.getWidth(),
				bitmap1.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(conformBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		canvas.drawBitmap(bitmap1, 0, 0, null);
		canvas.restore();
		save(conformBitmap);

	}
	//把截取后的图片存入本地  缓存
	private void save(Bitmap conformBitmap) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			conformBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the SMS body as "<unit name>的<type name>，优惠多多…" followed by a space and the member
	 * link. The link is tagged with the QR-code source whatever sourceType is passed.
	 */
	private String initContent(Byte sourceType) {
		MqClerk currentClerk = MoUserService.getCurrentClerk();
		String content = currentClerk.unitName + "的" + type.name
				+ "，优惠多多，申请后出示即可使用。";
		content = content
				+ " "
				+ IHooManager.getMemberUrl(currentClerk.unitId, type.getId(), null,
						currentClerk.getId(),
						MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_QRCODE,
						"member_preview");
		return content;
	}

	/**
	 * The SMS source goes to the phone's message composer with an empty recipient. Any other
	 * source builds a QR thumbnail and calls ShareUtils with the given platform, where null stands
	 * for the generic "more" target.
	 */
	private void share(Byte sourceType, Byte platform) {
		MqClerk currentClerk = MoUserService.getCurrentClerk();

		int qrWidth = ViewUtils.dip2px(180);
		try {

			if (sourceType.equals(MoUserService.PROMO_TRACK_SOURCE_SMS)) {
				QnContactService.showSendSms("", initContent(MoUserService.PROMO_TRACK_SOURCE_SMS), this);

			} else {

				// The QR and the shared link both carry the caller's sourceType, so app shares are
				// tracked separately from the on-screen QR.
				Bitmap bitmap = QRCodeUtils
						.createQRCode(IHooManager.getMemberUrl(currentClerk.unitId, type.getId(), null, currentClerk.getId(), MoUserService.getCurrentUserId(), null, sourceType, "member_preview"), qrWidth, true);
				// Arguments are the title "<unit name>的会员卡", the same description used for SMS,
				// the link, the QR bitmap and the platform.
				ShareUtils
						.share(this, currentClerk.unitName + "的会员卡", currentClerk.unitName
								+ "的" + type.name + "，优惠多多，申请后出示即可使用。", IHooManager
								.getMemberUrl(currentClerk.unitId, type.getId(), null, currentClerk.getId(), MoUserService.getCurrentUserId(), null, sourceType, "member_preview"), bitmap, null, platform);
			}
		} catch (Exception e) {
			Log.e(e);
		}

	}

	@Override
	public void onClick(View v) {
		
		// Runs before every share branch, but it only does work on the first click because of
		// isSave.
		image();// 渲染图片
		if (v == ivWeiXinGoodFriends) {
			share(MoUserService.PROMO_TRACK_SOURCE_APP,
					ShareUtils.SHARE_TO_WEIXIN_SESSION);
		} else if (v == ivWeiXinFriends) {
			share(MoUserService.PROMO_TRACK_SOURCE_APP,
					ShareUtils.SHARE_TO_WEIXIN_TIMELINE);
		} else if (v == ivSina) {
			share(MoUserService.PROMO_TRACK_SOURCE_APP,
					ShareUtils.SHARE_TO_SINA_WEIBO);
		} else if (v == ivTencent) {
			share(MoUserService.PROMO_TRACK_SOURCE_APP,
					ShareUtils.SHARE_TO_TENCENT_WEIBO);
		} else if (v == ivShareMore) {
			share(MoUserService.PROMO_TRACK_SOURCE_APP, null);
		} else if (v == ivSms) {
			share(MoUserService.PROMO_TRACK_SOURCE_SMS, null);
		}

	}

}
