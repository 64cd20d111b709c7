/*
 * Shows the current user's business card: nickname and a spaced serial number, plus unit name,
 * position, an invite button and a poster button when the user has a clerk record. onCreate calls
 * initView, which binds the views, sets up the header and the bottom cloud bar, and registers this
 * activity as the click listener. initView then calls initUserInfo, which fills in the text and
 * calls initQR to draw a QR code of the user's promo link with the avatar in its centre. onClick
 * sends each button to a share target, the invite link, a PNG save to external storage, the poster
 * screen, or a share-choice dialog.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ImageUtils;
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
import cn.beldavel.ihquan.entity.MqClerk;

import java.io.File;
import java.io.FileOutputStream;

public class UserBusinessCardActivity extends IHooActivity implements
		View.OnClickListener {
	/**
	 * Passed as the source-type argument when initQR, initContent and share build the promo URL,
	 * so links from this screen are tagged "user_card"; the invite link passes "apply_join_unit"
	 * instead.
	 */
	private String fromType = "user_card";// 默认是用户表过来的
	
	private RelativeLayout rlBusinessCard;// 名片信息
	private TextView tvUnitName;// 企业名字
	private TextView tvName;// 个人名字
	private TextView tvClerkInfo;// 部门职位
	private TextView tvSn;

	private ImageView ivSms;// 短信分享
	private ImageView ivSave;// 保存名片
	private ImageView ivInviteOther;// 邀请他人加入
	private	ImageView ivSaveXCT;// 保存宣传图

	private RelativeLayout rlQR;// 二维码
	private ImageView ivQR;

	//以下sns分享
	private ImageView ivWeiXinGoodFriends;
	private ImageView ivWeiXinFriends;
	private ImageView ivSina;
	private ImageView ivTencent;
	private ImageView ivShareMore;// 分享更多
	private ImageView ivQQ;
	private ImageView ivQQZone;
	
	
	
	private final File file = ImageUtils.getTempImageFile();
	private boolean isSave = true;// 是否有存储卡
	
	/**
	 * Name of the PNG that the ivSave branch writes under the external storage root; a file with
	 * this name is overwritten, because FileOutputStream truncates it.
	 */
	public static final String FILE_NAME = "erweima_businesscard.png";// 存储的二维码文件保存的名字
	public static final String FILE_NAME_XCT = "xuanchuantu_businesscard.png";// 存储的宣传图文件保存的名字

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView runs, because findViewById returns null when no
		// content view is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_business_card);
		initView();
	}

	/**
	 * 基本布局的初始化
	 */
	private void initView() {
		tvUnitName = (TextView) findViewById(R.id.tvUnitName);
		tvName = (TextView) findViewById(R.id.tvName);
		tvClerkInfo = (TextView) findViewById(R.id.tvClerkInfo);
		tvSn=(TextView)findViewById(R.id.tvSn);
		
		ivQR = (ImageView) findViewById(R.id.ivQR);
		ivSms = (ImageView) findViewById(R.id.ivSms);
		ivSave = (ImageView) findViewById(R.id.ivSave);
		ivSaveXCT = (ImageView) findViewById(R.id.ivSaveXCT);
		ivInviteOther = (ImageView) findViewById(R.id.ivInviteOther);

		rlQR = (RelativeLayout) findViewById(R.id.rlQR);
		rlBusinessCard = (RelativeLayout) findViewById(R.id.rlBusinessCard);

		ivWeiXinGoodFriends = (ImageView) findViewById(R.id.ivWeiXinGoodFriends);
		ivWeiXinFriends = (ImageView) findViewById(R.id.ivWeiXinFriends);
		ivSina = (ImageView) findViewById(R.id.ivSina);
		ivTencent = (ImageView) findViewById(R.id.ivTencent);
		ivShareMore = (ImageView) findViewById(R.id.ivShareMore);
		ivQQ = (ImageView) findViewById(R.id.ivQQ);
		ivQQZone = (ImageView) findViewById(R.id.ivQQZone);
		initHeaderBar();
		//底部小云朵info 标签
		int[][] stringId = new int[][] { { R.string.user_business_card_text1,
				R.string.user_business_card_text2 } };

		// stringId holds one row of two string resources, which the cloud bar receives before
		// initView builds it; the bar is then hidden at once.
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();
		// 默认为关闭浮动cloudbar
		bottomCloudBar.setVisibility(View.GONE);

		ivSms.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivSaveXCT.setOnClickListener(this);
		ivInviteOther.setOnClickListener(this);
		ivWeiXinGoodFriends.setOnClickListener(this);
		ivWeiXinFriends.setOnClickListener(this);
		ivSina.setOnClickListener(this);
		ivTencent.setOnClickListener(this);
		ivShareMore.setOnClickListener(this);
		ivQQ.setOnClickListener(this);
		ivQQZone.setOnClickListener(this);
		
		//加载个人信息
		initUserInfo();

	}

	/**
	 * 初始化顶部导航条
	 */
	private void initHeaderBar() {
		headerBar.setMainTitleText("我的微名片");
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLL);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的微名片", null,
				null, null, false);
	}
	/**
	 * 用户信息同步获取
	 */
	private void initUserInfo() {
		// 通过用户登录信息获取业务员信息
		MoUser entity = MoUserService.getCurrentUser();
		// This assumes getCurrentUser returns a logged-in user; a null entity throws here.
		tvName.setText(entity.nickName);
		
		// Inserting at 3 and then 7 gives groups of 3, 3 and the rest, as on the other profile
		// screens: "100001" becomes "100 001 ". An sn shorter than 6 characters throws
		// StringIndexOutOfBoundsException on the second insert.
		StringBuffer sb=new StringBuffer(entity.sn.toString());
		sb.insert(3, " ");
		sb.insert(7, " ");
		tvSn.setText(sb.toString());
		// The clerk-only widgets are hidden first and shown only when mqClerk is non-null, so a
		// user without a clerk record sees just the name and the serial number.
		tvUnitName.setVisibility(View.GONE);
		tvClerkInfo.setVisibility(View.GONE);
		ivInviteOther.setVisibility(View.GONE);
		ivSaveXCT.setVisibility(View.GONE);

		if (entity.mqClerk != null) {
			tvUnitName.setVisibility(View.VISIBLE);
			tvClerkInfo.setVisibility(View.VISIBLE);
			ivInviteOther.setVisibility(View.VISIBLE);
			ivSaveXCT.setVisibility(View.VISIBLE);
			tvUnitName.setText(entity.mqClerk.unitName);
			CommonUIUtils.refreshClerkPosition(entity.mqClerk, tvClerkInfo);
		}
		// initQR reads the current user again itself rather than taking this entity as an
		// argument.
		initQR();
	}

	/**
	 * 初始化二维码
	 */
	private void initQR() {
		MoUser entity = MoUserService.getCurrentUser();
		// The logo size is 110dp converted to pixels for the device density and passed to
		// createQRCode as its size argument.
		int logoImageSize = ViewUtils.dip2px(110);
        //配置二维码中的中心的logo
        ImageView openperson_View = new ImageView(this);
        Bitmap logo;
        //若有头像则显示用户头像，否则为默认头像
        if(StringUtils.stringIsNotEmpty(entity.face)){
        	 ImageManager.loadImageS(entity.face, openperson_View,this.getWindowManager(),
 					null, null);
        	 // The bitmap is read back right after loadImageS returns, so this cast needs
        	 // loadImageS to have already set a BitmapDrawable on the throwaway view; this line
        	 // sits outside the try below.
        	 logo = ((BitmapDrawable) openperson_View.getDrawable()).getBitmap();
        }else{
        	// Only the exact string "M" picks the male icon; any other value, including null, gets
        	// the female one, and calling equals on the literal avoids a null check.
        	if ("M".equals(entity.gender)) {
				logo=BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_face_male);
			} else {
				logo=BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_face_female);
			}
        }
		// If building the URL or the QR bitmap fails, the error is logged and ivQR keeps whatever
		// it showed before.
		try {
			Bitmap qrBitmap = QRCodeUtils.createQRCode(IHooManager
					.getQuanUrlByCurrentUser(
							null,
							MoUserService.PROMO_TRACK_SOURCE_QRCODE,
							fromType, null, null), logoImageSize,false,this,logo);
			ivQR.setImageBitmap(qrBitmap);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * 文件保存到sdcard的某个路径下 /sdcard/filename
	 */
	private void saveFile(Bitmap bm, String filename) {
		// The bitmap is written as PNG, which is lossless, so the quality value 100 has no effect.
		// A toast appears only on success; on failure the stack trace is printed and the user sees
		// nothing.
		try {
			File sdFile = new File(Environment.getExternalStorageDirectory(),
					filename);
			FileOutputStream fos = new FileOutputStream(sdFile);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			ViewUtils.showToast("保存成功！文件在/sdcard/" + filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取白底的二维码bitmap对象
	 */
	private Bitmap getBitmap() {
		// The view's drawing cache is copied onto a white ARGB_8888 bitmap of the same size, so
		// transparent pixels in the QR image come out white.
		ivQR.buildDrawingCache();
		Bitmap bm = ivQR.getDrawingCache();
		ivQR.setDrawingCacheEnabled(false);
		Bitmap rBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		canvas.drawBitmap(bm, 0, 0, null);
		return rBitmap;
	}

	/**
	 * 分享的内容
	 * 
	 * @param shareContent
	 * @param fromType
	 */
	private String initContent(String shareContent, Byte fromType) {
		// The share text is the given content, a space, then the promo URL; the URL is built with
		// the field this.fromType, not the Byte parameter of the same name.
		return shareContent
				+ " "
				+ IHooManager.getQuanUrlByCurrentUser(null,
						MoUserService.PROMO_TRACK_SOURCE_QRCODE, this.fromType,
						null, null);
	}

	/**
	 * 分享到社交平台
	 * @param type
	 * @param appType
	 */
	private void share(Byte type,Byte appType) {
		// Without a clerk record, the message speaks as a person inviting follows; with one, it
		// names the clerk's unit. In both cases the image URL comes from the user's face, or is
		// null when face is empty.
		MqClerk entity = MoUserService.getCurrentClerk();
		MoUser user = MoUserService.getCurrentUser();
		String name = user.nickName;
		String image = null;
		if (entity == null) {
			ShareUtils
					.share(this,
							"我是" + name + "，关注我，可看我更多美照哦！",
							"下载魅都，看ta更多信息、更多美照、还能和ta私信互动！",
							IHooManager.getQuanUrlByCurrentUser(null, type,
									this.fromType, null, null), null,
							StringUtils.stringIsNotEmpty(user.face) ? ImageManager
									.getPicUrl(user.face) : image, appType);
		}else{
			ShareUtils
			.share(this,
					"我是" + entity.unitName + "的" + name + "，很高兴为你服务！",
					"下载魅都，看更多拼团、更多优惠、还能和ta私信互动！",
					IHooManager.getQuanUrlByCurrentUser(null, type,
							this.fromType, null, null), null,
					StringUtils.stringIsNotEmpty(user.face) ? ImageManager
							.getPicUrl(user.face) : image, appType);
		}
	}

	@Override
	public void onClick(View v) {
		//微信好友shareType=2
		if (v == ivWeiXinGoodFriends) {
			// Each social button passes PROMO_TRACK_SOURCE_APP as the tracking source along with
			// its own ShareUtils target constant. Only the SMS button below uses a different
			// source, and it passes a null target.
			share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_WEIXIN_SESSION);
		//微信朋友圈shareType=1
		}else if(v==ivWeiXinFriends){
			share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_WEIXIN_TIMELINE);
		}else if(v==ivSina){
		//新浪微博 shareType=3
			share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_SINA_WEIBO);
		}else if(v==ivTencent){
			//腾讯微博 shareType=4
			share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_TENCENT_WEIBO);
		}else if(v==ivShareMore){
				//更多shareType=9
				share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_OTHER);
		}else if(v==ivQQ){
				//QQ好友shareType=6
				share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_QQ_FRIEND);
		}else if(v==ivQQZone){
				//QQ空间shareType=5
				share(MoUserService.PROMO_TRACK_SOURCE_APP, ShareUtils.SHARE_TO_QQ_SPACE);
		}else if (v == ivSms) {
			share(MoUserService.PROMO_TRACK_SOURCE_SMS, null);
		} else if (v == ivInviteOther) {
			// 邀请他人加入

			int logoImageSize = ViewUtils.dip2px(180);
			try {
				MoUser currentUser = MoUserService.getCurrentUser();
				String clerkName = null;
				// When the nickname is the serial number as text, the generic title "业务员" is used
				// in the message instead of the nickname.
				if (currentUser.nickName.equals(currentUser.sn.toString()))
					clerkName = "业务员";
				else
					clerkName = currentUser.nickName;
				String url = IHooManager.getQuanUrlByCurrentUser(null,
						MoUserService.PROMO_TRACK_SOURCE_QRCODE, "apply_join_unit",
						null, null);
				// This call reads mqClerk.unitName without a null check; a NullPointerException
				// would be caught and logged below. The invite button is only made visible when
				// mqClerk is non-null.
				ShareUtils.share(
						UserBusinessCardActivity.this,
						"欢迎加盟"+ MoUserService.getCurrentUser().mqClerk.unitName,
						"您好，我是"+ MoUserService.getCurrentUser().mqClerk.unitName+"的"+clerkName+"，欢迎申请加盟我们。加盟后，我站用户会看到你站的活动、优惠、团队和风采。",
						url,null,
						"https://cdn.example/web/img/pic_status_share_default.png");
			} catch (Exception e) {
				Log.e(e);
			}
		} else if (v == ivSave) {
			// 保存到SD卡
			rlQR.buildDrawingCache();
			// This captures the whole rlQR panel rather than only ivQR, so anything laid out
			// around the code inside that panel is saved with it.
			Bitmap bm = rlQR.getDrawingCache();
			rlQR.setDrawingCacheEnabled(false);
			saveFile(bm, FILE_NAME);
		}else if(v==ivSaveXCT){
			// 保存到宣传图
			Intent shareCouponListIntent = new Intent(UserBusinessCardActivity.this, ClerkShareCouponSaveQRActivity.class); 
			// For a clerk, the poster screen gets the unit id and unit name; otherwise it gets the
			// user id and nickname. type is 2 in both cases.
			if(MoUserService.getCurrentClerk()!=null){
				shareCouponListIntent.putExtra("id", MoUserService.getCurrentClerk().unitId);
				shareCouponListIntent.putExtra("name", MoUserService.getCurrentClerk().unitName);
			}else{
				shareCouponListIntent.putExtra("id", MoUserService.getCurrentUserId());
				shareCouponListIntent.putExtra("name", MoUserService.getCurrentUser().nickName);
				
			}
			shareCouponListIntent.putExtra("type", 2);
			startActivity(shareCouponListIntent); 
		}else if(v==headerBar.btnHeaderRight1){
			//分享选择的弹出对话框
			showApply();
		}
	}
	/**
	 * 展示分享选择的对话框
	 */
	private void showApply(){
		//分享选项
		final String choices[] = {
				getResources().getString(R.string.dialog_select_apply_qr_coupon),
				getResources().getString(R.string.dialog_select_apply_qr_card)
				};
		// The chosen item is matched by comparing its text with the string resources, so the two
		// resource strings must stay different.
		AlertDialog alertDialog = new AlertDialog.Builder(this)

				// 对话框标头
				.setTitle("我要分享")

				// 对话框内容
				.setItems(choices, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(choices[which].equals(getResources().getString(R.string.dialog_select_apply_qr_coupon))){
							Intent shareCouponListIntent = new Intent(UserBusinessCardActivity.this, ClerkShareCouponListActivity.class); 
							// The coupon option reads mqClerk.unitId with no null check, so it
							// needs the current user to have a clerk record.
							shareCouponListIntent.putExtra("unitId", MoUserService.getCurrentUser().mqClerk.unitId);
							startActivity(shareCouponListIntent);
						}else if(choices[which].equals(getResources().getString(R.string.dialog_select_apply_qr_card))){
							Intent shareCouponListIntent = new Intent(UserBusinessCardActivity.this, ClerkShareMemberListActivity.class); 
							startActivity(shareCouponListIntent);
						}
						
					}

				}).create();
		// setCanceledOnTouchOutside still takes effect when called after show.
		alertDialog.show();

		// 按空白处取消显示
		alertDialog.setCanceledOnTouchOutside(true);
	}
}
