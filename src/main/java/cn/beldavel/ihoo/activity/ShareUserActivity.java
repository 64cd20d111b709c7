/*
 * Shows a user's card (face, name, clerk level and unit) with a QR code for a tracked promotional
 * link, and shares that link through the share dialog. onCreate reads the intent extras, then
 * initView wires the views and fills the header, user info and QR code in that order, since the QR
 * step reads moUser and fromType set earlier. fromType is the tracking value that every URL built
 * here carries. When the user has a face image, the QR is drawn at once with a placeholder logo
 * and drawn again by a polling loop once the face finishes loading into an off-screen ImageView.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import com.google.zxing.WriterException;

/**
 * 分享用户（经理/主管或普通用户）
 * */
public class ShareUserActivity extends IHooActivity implements View.OnClickListener{
	
	private MoUser moUser;
	private String mainTitle;
	private String subTitle;
	/**
	 * Tracking value passed into every generated URL; onCreate switches it to "clerk_card" when
	 * the user has a clerk record.
	 */
	private String fromType="user_card";
	/**
	 * Read with a default of false, so it is never null when initHeaderBar unboxes it.
	 */
	private Boolean isShareMyself;
	
	private RoundImageView rivFace;
	private TextView tvName;
	private TextView tvLevel;
	private TextView tvUnitName;
	private ImageView ivQR;
	
	private Button btnPublish;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_user);
		
		// Without a user the screen has nothing to show, so it closes before any view is touched.
		if (getIntent().hasExtra("user"))
			moUser = (MoUser) getIntent().getSerializableExtra("user");
		
		if (moUser == null) {
			finish();
			return;
		}
		
		if (getIntent().hasExtra("mainTitle"))
			mainTitle = getIntent().getStringExtra("mainTitle");
		if (getIntent().hasExtra("subTitle"))
			subTitle = getIntent().getStringExtra("subTitle");
		if (moUser.mqClerk != null)
			fromType = "clerk_card";
		
		isShareMyself = getIntent().getBooleanExtra("isShareMyself", false);
		initView();
	}
	
	private void initView() {
		rivFace = (RoundImageView) findViewById(R.id.rivFace);
		tvName = (TextView) findViewById(R.id.tvName);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		tvUnitName = (TextView) findViewById(R.id.tvUnitName);
		ivQR = (ImageView) findViewById(R.id.ivQR);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		
		ivQR.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		
		initHeaderBar();
		initUserInfo();
		initQR();
	}
	
	private void initHeaderBar(){
		// A non-empty mainTitle extra wins; otherwise the default depends on whether the user is
		// promoting themselves.
		String defaultTitle = isShareMyself?"推广我自己":"分享推荐ta";
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, StringUtils.stringIsNotEmpty(mainTitle)?mainTitle:defaultTitle,
				subTitle, null, null, false);
	}
	
	private void initUserInfo() {
		tvName.setText(moUser.nickName);
		CommonUIUtils.refreshFaceM(moUser, rivFace, this);
		
		MqClerk clerk = moUser.mqClerk;
		if (clerk != null) {
			// Levels other than the two matched here leave tvLevel unchanged.
			if (clerk.level.equals(MqClerkService.LEVEL_ADMIN))
				tvLevel.setText("经理");
			else if (clerk.level.equals(MqClerkService.LEVEL_MANAGER))
				tvLevel.setText("主管");
			
			tvUnitName.setText(clerk.mqUnit!=null?clerk.mqUnit.name:"");
		} else {
			// Plain users get no level or unit text, so the name is pushed down by 25dp instead.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
			params.topMargin = ViewUtils.dip2px(25);
		}
	}
	
	private void initQR() {
		// QR edge length, 110dp converted to pixels, used for every redraw.
		final int size = ViewUtils.dip2px(110);
		
		// Off-screen ImageView used only as the target of the face download; its bitmap later
		// becomes the QR logo.
		final ImageView iv = new ImageView(this);
		if (StringUtils.stringIsNotEmpty(moUser.face)) {
			ImageManager.loadImageM(moUser.face, iv, getWindowManager(), null, null);
			// Draws the QR immediately with the male placeholder logo so a code is shown while the
			// face is still loading.
			setImageView(size, BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_male));
			initImageView(iv, size);
		} else {
			// With no face, the logo follows gender: only "M" selects the male icon, and any other
			// value, including null, selects the female one.
			setImageView(size, "M".equals(moUser.gender)?BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_male):
				BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_female));
			
		}
	}
	
	// Waits until the face image has finished loading, then uses it as the QR code logo
	private void initImageView(final ImageView iv, final int size) {
		// An empty loading tag means the download into iv has finished, so its drawable holds the
		// face bitmap.
		if (StringUtils.stringIsEmpty((String)iv.getTag(R.id.tag_imageUrlLoading))) {
			final Bitmap bitmap = ((BitmapDrawable)iv.getDrawable()).getBitmap();
			// Posting through ivQR moves the redraw back to the UI thread, because later rounds of
			// this check run on a worker thread.
			ivQR.post(new Runnable() {
				@Override
				public void run() {
					setImageView(size, bitmap);
				}
			});
		} else {
			// Still loading: checks again after one second on a new thread, repeating until the
			// tag clears; an interrupt ends the loop and leaves the placeholder logo in place.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						
						initImageView(iv, size);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Encodes a promo URL into a size-by-size QR bitmap with the given logo. Clerks get a link
	 * built from their clerk id and user id, other users one for the current user; both carry the
	 * QR-code source and fromType. On a WriterException ivQR keeps its previous image and null is
	 * returned.
	 */
	private Bitmap setImageView(int size, Bitmap logo) {
		MqClerk clerk = moUser.mqClerk;
		Bitmap bitmap = null;
		try {
			if (clerk != null) {
				bitmap = QRCodeUtils.createQRCode(IHooManager.getQuanUrl(null, clerk.getId(), clerk.userId, null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, fromType, null, null)
						, size, false, this , logo);
				ivQR.setImageBitmap(bitmap);
			} else {
				bitmap = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null,MoUserService.PROMO_TRACK_SOURCE_QRCODE,fromType,null,null), 
						size, false, this, logo);
				ivQR.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the QR opens whatever drawable ivQR currently shows in the image viewer dialog.
		if (v == ivQR) {
			showImgViewerDialog(this, ivQR.getDrawable());
		} else if (v == btnPublish) {
			share();
		}
	}
	
	private void share() {
		String shareTitle;
		String shareContent;
		String shareUrl;
		String shareImageUrl;
		
		MqClerk clerk = moUser.mqClerk;
		String name = moUser.nickName;
		// Clerks introduce themselves with their unit name, which is empty when the unit is
		// missing; other users get a follow-me message.
		if (clerk != null) {
			String unit = clerk.mqUnit != null?clerk.mqUnit.name:"";
			shareTitle = "我是" + unit + "的" + name + "，很高兴为你服务！";
			shareContent = "下载魅都，看更多拼团、更多优惠、还能和ta私信互动！";
		} else {
			shareTitle = "我是" + name +"，关注我，可看我更多美照哦！";
			shareContent = "下载魅都，看ta更多信息、更多美照、还能和ta私信互动！";
		}
		
		// Unlike the QR code, the shared link is always built for the current user and tagged with
		// the app source instead of the QR-code source.
		shareUrl = IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP,fromType,null,null);
		// Shares the full picture URL of the face, or no image when the user has none.
		shareImageUrl = StringUtils.stringIsNotEmpty(moUser.face)?
				ImageManager.getPicUrl(moUser.face):null;
		ShareUtils.share(this, shareTitle, shareContent, shareUrl, null, shareImageUrl);
	}
	
	/**
	 * Appends a space and the current user's QR-sourced promo URL to the given text.
	 */
	private String initContent(String content) {
		return content + " " + IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, fromType,null,null);
	}
}
