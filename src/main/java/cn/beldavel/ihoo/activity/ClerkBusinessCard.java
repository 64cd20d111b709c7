/*
 * Shows a user's business card: name, a spaced serial number, optional clerk details, a QR code
 * built around the user's avatar, and a row of share buttons. onCreate reads the "user" and
 * optional "clerk" extras, and initView, initUserInfo and initQR then run in that order. Every QR
 * image goes through setImageView, whose link points at the clerk when one is set and at the
 * current user otherwise. When the avatar is still loading, initImageView polls on a background
 * thread every second and redraws the code once loading ends. Clicks go through onClick to share,
 * which picks SMS or ShareUtils and writes a fallback name for users whose nickname is just their
 * serial number.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.phone.QnContactService;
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

import com.google.zxing.WriterException;

/**
 * desc：显示微名片 <br>
 */
public class ClerkBusinessCard extends IHooActivity implements View.OnClickListener{
    private TextView tvUnitName,tvSn,tvName,tvPS,tvClerkInfo;
    /**
     * ivSave, ivSaveXCT and ivInviteOther are found in the layout only to be hidden; they get no
     * click listener.
     */
    private ImageView ivSms,ivWeiXinGoodFriends,ivWeiXinFriends,ivSina,ivTencent,ivShareMore,ivInviteOther,ivSave,ivSaveXCT;
    private RelativeLayout rlQR,rlBusinessCard,rlapp;
    private ImageView ivQR,ivQQ,ivQQZone;//手机二维码
    /**
     * Required: initView and initUserInfo read it without a null check.
     */
    private MoUser user;//名片所属用户
    /**
     * Optional: null means a plain user card, with the unit name and clerk info hidden and the QR
     * link built for the current user.
     */
    private MqClerk clerk;//名片所属业务员信息

    /**
     * Passed as the source category to every link builder in this class, both for the QR code and
     * for shares.
     */
    private String fromType = "clerk_card"; //二维码来源分类
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_business_card);

        // The "user" extra must be present, because initView dereferences user straight away.
        user = (MoUser) getIntent().getSerializableExtra("user");
        if(getIntent().hasExtra("clerk")){
            clerk = (MqClerk) getIntent().getSerializableExtra("clerk");
        }
        initView();
    }

    /**
     * 载入控件
     */
    private void initView(){
        tvUnitName = (TextView) findViewById(R.id.tvUnitName);
        tvName = (TextView) findViewById(R.id.tvName);
        tvClerkInfo = (TextView) findViewById(R.id.tvClerkInfo);
        tvSn = (TextView) findViewById(R.id.tvSn);
        ivQR = (ImageView) findViewById(R.id.ivQR);
        ivSms = (ImageView) findViewById(R.id.ivSms);
        rlQR = (RelativeLayout) findViewById(R.id.rlQR);
        rlBusinessCard = (RelativeLayout) findViewById(R.id.rlBusinessCard);
        ivWeiXinGoodFriends = (ImageView) findViewById(R.id.ivWeiXinGoodFriends);
        ivWeiXinFriends = (ImageView) findViewById(R.id.ivWeiXinFriends);
        ivSina = (ImageView) findViewById(R.id.ivSina);
        ivTencent = (ImageView) findViewById(R.id.ivTencent);
        ivShareMore = (ImageView) findViewById(R.id.ivShareMore);
        rlapp = (RelativeLayout) findViewById(R.id.rlapp);
        ivSave = (ImageView) findViewById(R.id.ivSave);
        ivSaveXCT = (ImageView) findViewById(R.id.ivSaveXCT);
        ivInviteOther = (ImageView) findViewById(R.id.ivInviteOther);
        ivQQ = (ImageView) findViewById(R.id.ivQQ);
        ivQQZone = (ImageView) findViewById(R.id.ivQQZone);
        tvPS = (TextView) findViewById(R.id.tvPS);

        // headerBar and bottomCloudBar are inherited and not assigned here.
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,user.nickName+"的微名片",null,null,null,false);
        ivSms.setOnClickListener(this);
        ivWeiXinGoodFriends.setOnClickListener(this);
        ivWeiXinFriends.setOnClickListener(this);
        ivSina.setOnClickListener(this);
        ivTencent.setOnClickListener(this);
        ivShareMore.setOnClickListener(this);
        ivQQ.setOnClickListener(this);
        ivQQZone.setOnClickListener(this);
        ivSave.setVisibility(View.GONE);
        ivSaveXCT.setVisibility(View.GONE);
        ivInviteOther.setVisibility(View.GONE);
        bottomCloudBar.setVisibility(View.GONE);
        tvPS.setText("（帮ta推广一下）");

        initUserInfo();
    }

    /**
     * 初始化用户详细信息和图片
     */
    private void initUserInfo(){
        tvName.setText(user.nickName);

        // user.sn must have at least six characters, or the second insert throws
        // StringIndexOutOfBoundsException. The offsets are read after the first insert, so
        // "12345678901" becomes "123 45678901" and then "123 456 78901".
        StringBuffer sn = new StringBuffer(user.sn.toString());
        sn.insert(3," ");
        sn.insert(7," ");
        tvSn.setText(sn.toString());

        // Clerk-only views are hidden first and shown again only when a clerk is present, so one
        // layout serves both card kinds.
        tvUnitName.setVisibility(View.GONE);
        tvClerkInfo.setVisibility(View.GONE);
        ivInviteOther.setVisibility(View.GONE);
        ivSaveXCT.setVisibility(View.GONE);

        if(clerk!=null){
            tvUnitName.setVisibility(View.VISIBLE);
            tvClerkInfo.setVisibility(View.VISIBLE);

            tvUnitName.setText(clerk.unitName);

            CommonUIUtils.refreshClerkPosition(clerk, tvClerkInfo);
         }

        initQR();
    }

    /**
     * 初始化二维码
     */
    private void initQR(){
        // Used as the edge length of every QR bitmap drawn for this screen, including the redraw
        // after the avatar loads.
        int size = ViewUtils.dip2px(110f);

        // The ImageView is off screen and never added to the layout; it only receives the avatar
        // so its drawable can be merged into the QR code.
        final ImageView ivPic = new ImageView(ClerkBusinessCard.this);

        if(StringUtils.stringIsNotEmpty(user.face)){//有头像
            // The drawable is read and cast to BitmapDrawable right after this call, so the view
            // must already hold a bitmap drawable. initImageView then redraws the code once the
            // view's loading tag clears.
            ImageManager.loadImageS(user.face, ivPic, getWindowManager(),null,null);

            //将头像与二维码合并
            setImageView(size, ((BitmapDrawable)ivPic.getDrawable()).getBitmap());
            initImageView(ivPic,size);
        }
        else{//没有头像
            Bitmap pic =null;
            // "M".equals also handles a null gender: anything other than "M", null included, gets
            // the female default face.
            if("M".equals(user.gender)){
                pic = BitmapFactory.decodeResource(ClerkBusinessCard.this.getResources(), R.drawable.ic_face_male);
            }else{
                pic = BitmapFactory.decodeResource(ClerkBusinessCard.this.getResources(), R.drawable.ic_face_female);
            }

            setImageView(size, pic);
        }
    }

    /**
     * 等头像加载完成后用它重新生成二维码
     */
    private void initImageView(final ImageView iv, final int size){
        // An empty tag_imageUrlLoading tag counts as "finished". The bitmap is then applied
        // through ivQR.post so setImageView runs on the UI thread.
        if(StringUtils.stringIsEmpty((String) iv.getTag(R.id.tag_imageUrlLoading))){
            final BitmapDrawable bd = (BitmapDrawable)iv.getDrawable();

            ivQR.post(new Runnable() {
                @Override
                public void run() {
                    setImageView(size,bd.getBitmap());
                }
            });
        }else{
            Handler myHander  = new Handler(Looper.getMainLooper());
            // While the tag is still set, a new thread sleeps 1000 ms and calls this method again.
            // Polling repeats once a second until the tag is empty; an interrupt stops it after
            // the stack trace is printed.
            Thread myThread =new Thread(new Runnable() {
                @Override
                public void run() {
                    try {// 如果系统还没加载完,等待它
                        Thread.sleep(1000);
                        initImageView(iv,size);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });

            myThread.start();
        }
    }

    /**
     * 设置图片
     * @param size 图片大小
     * @param bitmap 头像
     */
    private void setImageView(int size,Bitmap bitmap){
        // If QR encoding throws WriterException, the trace is printed and ivQR keeps whatever
        // image it showed before.
        try{
            Bitmap bitmapFinal;
            if(clerk!=null) {
                // Clerk cards encode a link carrying both the clerk id and the user id. The track
                // source is always PROMO_TRACK_SOURCE_QRCODE, whichever button is pressed.
                bitmapFinal = QRCodeUtils.createQRCode(IHooManager.getQuanUrl(null, clerk.getId(), user.getId(),null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, fromType,null,null), size, false, ClerkBusinessCard.this, bitmap);
            }else{
                bitmapFinal = QRCodeUtils.createQRCode(IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE,fromType,null,null), size, false, ClerkBusinessCard.this, bitmap);
            }

            ivQR.setImageBitmap(bitmapFinal);
        }catch (WriterException e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化分享的内容
     */
    private String initContent(String content,Byte platformType){
        String title = content;
        // The SMS text is the message, one space, and the current user's link with the QR track
        // source.
        title += " "+ IHooManager.getQuanUrlByCurrentUser(null,MoUserService.PROMO_TRACK_SOURCE_QRCODE,fromType,null,null);
        return title;
    }

    /**
     * 分享微名片
     * @param shareType 分享方式
     */
    private void share(Byte shareType,Byte platformType){
        String title ;
        String content ;

        String userName = user.nickName;
        String userImg = user.face;
        // A nickname equal to the serial number is replaced: with "业务员" for clerk cards, otherwise
        // by gender. This path calls equalsIgnoreCase on user.gender, so gender must not be null
        // here.
        if(userName.equals(user.sn.toString())){
            if(clerk!=null){
                userName = "业务员";
            }else{
                if(user.gender.equalsIgnoreCase("F")){
                    userName = "魅都女神";
                }else{
                    userName = "魅都男神";
                }
            }
        }

        // An empty avatar URL is replaced with a fixed default share image.
        if(StringUtils.stringIsEmpty(userImg)){
            userImg = "https://cdn.example/web/img/pic_status_share_default.png";
        }

        // A shareType of 9 opens the SMS composer with an empty recipient and the initContent
        // text. Any other value goes through ShareUtils.share with a title and a separate link.
        if(shareType.equals((byte) 9)){
            if(clerk!=null){
                content = clerk.unitName+"的"+userName+"服务赞，值得信赖。有需要可联系他，和我一起乐享互联网+时代的魅都O2O生活。";
                QnContactService.showSendSms("",initContent(content,shareType),ClerkBusinessCard.this);
            }else{
                content = "这是"+userName+"，我把ta介绍给你，和我们一起乐享互联网+时代的魅都O2O生活。";
                QnContactService.showSendSms("",initContent(content,shareType),ClerkBusinessCard.this);
            }
        }
        else{
            //分享

            if(clerk!=null){
                title = "乐享魅都O2O生活";
                content = clerk.unitName+"的"+userName+"服务赞，值得信赖。有需要可联系他，和我一起乐享互联网+时代的魅都O2O生活。";
                // Here the link's track source is shareType itself and points at the current user,
                // even on a clerk card.
                ShareUtils.share(this,title,content, IHooManager.getQuanUrlByCurrentUser(null,shareType,fromType,null,null),null,userImg,platformType);
            }else{
                title = "乐享魅都O2O生活";
                content = "这是"+userName+"，我把ta介绍给你，和我们一起乐享互联网+时代的魅都O2O生活。";
                ShareUtils.share(this,title,content, IHooManager.getQuanUrlByCurrentUser(null,shareType,fromType,null,null),null,userImg,platformType);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v==ivWeiXinGoodFriends){
            share(MoUserService.PROMO_TRACK_SOURCE_APP,ShareUtils.SHARE_TO_WEIXIN_SESSION);
        }
        else if(v==ivWeiXinFriends){
            share(MoUserService.PROMO_TRACK_SOURCE_APP,ShareUtils.SHARE_TO_WEIXIN_TIMELINE);
        }
        else if(v==ivSina){
            share(MoUserService.PROMO_TRACK_SOURCE_APP,ShareUtils.SHARE_TO_SINA_WEIBO);
        }
        else if(v==ivTencent){
            share(MoUserService.PROMO_TRACK_SOURCE_APP,ShareUtils.SHARE_TO_TENCENT_WEIBO);
        }
        else if(v==ivShareMore){
            share(MoUserService.PROMO_TRACK_SOURCE_APP,null);
        }
        else if(v==ivQQ){
            share(MoUserService.PROMO_TRACK_SOURCE_APP,ShareUtils.SHARE_TO_QQ_FRIEND);
        }
        else if(v==ivQQZone){
            share(MoUserService.PROMO_TRACK_SOURCE_APP,ShareUtils.SHARE_TO_QQ_SPACE);
        }
        else if(v==ivSms){
            share(MoUserService.PROMO_TRACK_SOURCE_SMS,null);
        }
    }
}
