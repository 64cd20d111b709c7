/*
 * Renders a coupon preview from values passed as string extras, using fixed placeholder texts for
 * any that are missing or empty. The unit comes from the "unit" extra when given; otherwise
 * getUnitInfo fetches the current clerk's unit profile and calls refreshView when it arrives.
 * refreshView fills every text, sizes the face value by whether one was passed, and puts the unit
 * logo or a default icon into the image view named for a QR code. initQR draws a QR code for the
 * coupon link into that same view, using couponTypeId.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.AndroidSystemUtils;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

/**
 * 微优惠券预览
 */
public class UnitMgtCouponTypePreviewActivity extends IHooActivity
{
    private TextView     tvFaceValue, tvLimitAmount, tvContent;
    private TextView tvOrderAmount, tvTitle, tvTime,tvUnitName, tvUnitAddress;

    private ImageView ivQr;

    private MqUnit unit;
    
    /**
     * Set only when the "couponTypeId" extra is present; otherwise it stays null.
     */
    private Long couponTypeId;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_mgt_coupon_type_preview);
        
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("couponTypeId"))
        {
            couponTypeId = intent.getLongExtra("couponTypeId", 0);
        }
        
        // Views must be bound before refreshView runs, whether it is called here or from the
        // network callback.
        initView();
        
        if(getIntent().hasExtra("unit")){
        	unit = (MqUnit) getIntent().getSerializableExtra("unit");
        }
        // Without a unit extra, every text stays unfilled until the profile request succeeds.
        if(unit != null){
        	refreshView();
        } else {
        	getUnitInfo();
        }
    }
    
    private void initView()
    {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvFaceValue = (TextView) findViewById(R.id.tvFaceValue);
        tvOrderAmount = (TextView) findViewById(R.id.tvOrderAmount);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ivQr = (ImageView) findViewById(R.id.ivQr);
        tvLimitAmount = (TextView) findViewById(R.id.tvLimitAmount);
        tvUnitName = (TextView) findViewById(R.id.tvUnitName);
        tvUnitAddress = (TextView) findViewById(R.id.tvUnitAddress);
        
        initHeaderBar();
        
        int[][] stringId =
            { { R.string.unit_mgt_coupon_preview_text_1_1, R.string.unit_mgt_coupon_preview_text_1_2 } };
        bottomCloudBar.setStringId(stringId);
        bottomCloudBar.initView();
    }
    
    private void initHeaderBar()
    {
        // The subtitle starts as the current clerk's unit name; refreshView replaces it with the
        // loaded unit's name.
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "微优惠券", MoUserService.getCurrentUser().mqClerk.unitName, null, null, false);
    }
    
    private void refreshView() {
    	if (unit != null) {
    		headerBar.setSubTitleText(unit.name);
    		tvUnitName.setText(unit.name);
    		CommonUIUtils.initUnitAddress(unit.address, unit.areaId);
    		tvUnitAddress.setText(CommonUIUtils.initUnitAddress(unit.address, unit.areaId));
    	}
    	
    	RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) tvFaceValue.getLayoutParams();
    	
    	// A passed face value gets larger text and a 16.66dp top margin; the placeholder gets
    	// smaller text and a 10dp margin.
    	if(getIntent().hasExtra("faceValue") && StringUtils.stringIsNotEmpty(getIntent().getStringExtra("faceValue"))){
    		tvFaceValue.setText(getIntent().getStringExtra("faceValue"));
    		tvFaceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_eq_120px));
    		params.topMargin = ViewUtils.dip2px(16.66f);
    	}else {
    		tvFaceValue.setText("面额");
    		tvFaceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_eq_110px));
    		params.topMargin = ViewUtils.dip2px(10f);
    	}
    	
    	// The presence of the extra decides this branch, not whether its text is empty.
    	if(getIntent().hasExtra("orderAmount")){
    		tvOrderAmount.setVisibility(View.VISIBLE);
    		tvOrderAmount.setText("满"+getIntent().getStringExtra("orderAmount")+"可用");
    	}else {
    		tvOrderAmount.setText("无使用门槛");
    	}
    	
    	if(StringUtils.stringIsNotEmpty(getIntent().getStringExtra("title"))){
    		tvTitle.setText(getIntent().getStringExtra("title"));
    	}else {
    		tvTitle.setText("微优惠标题");
    	}
    	
    	// The placeholder start text is replaced only by a non-empty startTime.
    	StringBuffer timeBuffer = new StringBuffer("开始日期");
    	if(StringUtils.stringIsNotEmpty(getIntent().getStringExtra("startTime"))){
    		timeBuffer = new StringBuffer(getIntent().getStringExtra("startTime"));
    	}
    	
    	String endTime = null;
    	if(getIntent().hasExtra("endTime")){
    		endTime = getIntent().getStringExtra("endTime");
    	}
    	// A non-empty end is joined with "-", so start A and end B show as "A-B"; single-day
    	// coupons from the list screen carry no endTime and show only A.
    	if(StringUtils.stringIsNotEmpty(endTime)){
    		timeBuffer.append("-");
    		timeBuffer.append(getIntent().getStringExtra("endTime"));
    	}
    	tvTime.setText(timeBuffer);
    	
    	if(StringUtils.stringIsNotEmpty(getIntent().getStringExtra("content"))){
    		tvContent.setText(getIntent().getStringExtra("content"));
    	}else {
    		tvContent.setText("微优惠券内容");
    	}
    	
    	// An empty or missing limit is shown as "0".
    	if(StringUtils.stringIsNotEmpty(getIntent().getStringExtra("limitAmount"))){
    		tvLimitAmount.setText(getIntent().getStringExtra("limitAmount"));
    	}else {
    		tvLimitAmount.setText("0");
    	}
    	
    	// A unit logo fills a 66.66dp square with padding removed; otherwise the default icon is
    	// shown.
    	if ((unit != null) && StringUtils.stringIsNotEmpty(unit.logo)) {
    		ivQr.setScaleType(ImageView.ScaleType.FIT_XY);
    		ivQr.setPadding(0, 0, 0, 0);
    		ImageManager.loadImageM(
    				unit.logo, 
    				ivQr, 
    				getWindowManager(), 
    				ViewUtils.dip2px(66.66f), 
    				ViewUtils.dip2px(66.66f)
    		);
    	} else {
    		ivQr.setImageResource(R.drawable.ic_logo_m);
    	}
		
		// Before Lollipop or on Flyme the content text gets an extra 5dp bottom margin.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				|| AndroidSystemUtils.isFlyme()) {
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tvContent
					.getLayoutParams();
			params2.bottomMargin = ViewUtils.dip2px(5f);
		}

    }
    
    private void getUnitInfo() {
    	// Always asks for the current clerk's unit, not a unit taken from the intent.
    	MqUnitService.getUnitProfile(MoUserService.getCurrentClerk().unitId, new QnServiceHandler<MqUnit>() {

    		@Override
    		public void onComplete(QnServiceResult<MqUnit> result) {
    			// On success the unit is stored and the view filled; on error the base handler
    			// runs and the texts stay unfilled.
    			if (result.errCode.equals("")) {
    				unit = result.entity;
    				refreshView();
    			} else {
    				super.onComplete(result);
    			}
    		}
    	});
    }

    
    /**
     * 初始化二维码
     */
    private void initQR()
    {
        // The QR bitmap is 110dp wide.
        final int widCode = ViewUtils.dip2px(110);
        try
        {
            // The link is built from the clerk's unit id, couponTypeId, the clerk and user ids and
            // the app source tag; any exception is only logged and the image is left unchanged.
            Bitmap imgcof = QRCodeUtils.createQRCode(IHooManager.getCouponUrl(MoUserService.getCurrentUser().mqClerk.unitId, couponTypeId, null, MoUserService
                    .getCurrentUser().mqClerk.getId(), MoUserService.getCurrentUserId(), null,
                    MoUserService.PROMO_TRACK_SOURCE_APP, "coupon_show"), widCode, true);
            ivQr.setImageBitmap(imgcof);
        }
        catch (Exception e)
        {
            Log.e(e);
        }
    }
}
