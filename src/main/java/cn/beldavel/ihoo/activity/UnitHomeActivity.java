/*
 * Shows a unit's home page, whose layout comes from a server-side custom UI record that IndexView
 * loads through its pull-to-refresh callback. onCreate needs a non-zero "unitId" extra, and
 * onResume schedules a delayed refresh until the first successful load has filled mqCustomUi. That
 * field gates every click handler. The header button follows or unfollows the unit, updates the
 * local favorited flag and tells the favourite-units cache to reload. The phone bar merges the
 * unit's own tel with its server contact list into a dialer picker, and the share bar builds a
 * tracked link.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.IndexView;
import cn.beldavel.ihquan.entity.MqContactInfo;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqContactInfoService;
import cn.beldavel.ihquan.service.MqCustomUiService;
import cn.beldavel.ihquan.service.MqOperateLogService;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌-首页
 */
public class UnitHomeActivity extends IHooActivity implements View.OnClickListener {
	/**
	 * Read from the intent in onCreate; a missing extra gives 0, and the activity closes before
	 * any view is bound.
	 */
	private Long unitId;
	private TextView etComment;
	private RelativeLayout rlPhone, rlShare;
	private IndexView indexView;
	/**
	 * Stays null until getUnitHomeCustomUi succeeds; onResume uses this to decide whether to load,
	 * and onClick ignores every tap while it is null.
	 */
	private MqCustomUi mqCustomUi;

	private CommonBottomBar bottomBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_home);
		// Ties this screen to the UNIT_HOME cache item; each successful load calls
		// notifyCacheDataUpdated for it.
		setCacheInfo(new CacheItem[] {CacheItem.UNIT_HOME});
		unitId = getIntent().getLongExtra("unitId", 0L);
		// Return right after finish so that initView never runs and no request is made with id 0.
		if(unitId == 0L){
			finish();
			return;
		}
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume loads; once data is present, later resumes keep it until the user
		// pulls to refresh.
		if(mqCustomUi == null){
			//首次显示时延迟加载数据
			indexView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			}, 200);
		}
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// In initView, indexView was given getUnitHomeCustomUi as its pull-to-refresh callback.
		indexView.autoRefresh();
	}
	
	private void initView(){
		indexView = (IndexView)findViewById(R.id.ivLayout);
		etComment = (TextView)findViewById(R.id.etComment);
		rlPhone = (RelativeLayout)findViewById(R.id.rlPhone);
		rlShare = (RelativeLayout)findViewById(R.id.rlShare);
		
		indexView.setContext(this);
		indexView.setPullToRefreshInterface(() -> getUnitHomeCustomUi());
		etComment.setOnClickListener(this);
		rlPhone.setOnClickListener(this);
		rlShare.setOnClickListener(this);
	}
	
	private void initHeaderBar(){
		// Built only after data arrives, because it reads the unit name and favorited flag; the
		// follow handlers call it again to flip the button label.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mqCustomUi.mqUnit.name, null, null, null, false);
		headerBar.btnHeaderRight1.setText(mqCustomUi.mqUnit.favorited ? "已关注" : "关注");
		headerBar.btnHeaderRight1.setOnClickListener(this);
		headerBar.bindMoreBtnClick(this); 
	}
	

	/** 获取品牌首页装修UI数据 */
	private void getUnitHomeCustomUi() {
		MqCustomUiService.getUnitHomeCustomUi(unitId, new QnServiceHandler<MqCustomUi>(){
			@Override
			public void onComplete(QnServiceResult<MqCustomUi> res) {
				// Stop the refresh indicator before checking the result, so that it also ends on
				// failure.
				indexView.refreshComplete();
				// An empty errCode means success; any other value goes to the default handler and
				// leaves mqCustomUi as it was.
				if(res.errCode.equals("")){
					notifyCacheDataUpdated();
					mqCustomUi = res.entity ;
					indexView.newLayout(null, null, mqCustomUi, res.pageCount, "unithome", "-1", "-1");
					initHeaderBar();
				}else{
					super.onComplete(res);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(mqCustomUi == null){
			return;
		}
		if(v == headerBar.btnHeaderRight1){
			final MqUnit mqUnit = mqCustomUi.mqUnit ;
			Log.i("adminUserId:"+mqUnit.adminUserId.longValue());
			// A user cannot follow their own unit: this applies when they are its admin (for
			// example, current user id 7 and adminUserId 7) or a clerk whose unitId matches it.
			if(MoUserService.getCurrentUser().getId().longValue() == mqUnit.adminUserId.longValue() || (MoUserService.getCurrentClerk() != null && MoUserService.getCurrentClerk().unitId.longValue() == mqUnit.getId().longValue())){
				ViewUtils.showToast("自家魅店不能关注！");
				return;
			}
			if(mqUnit.favorited)
				removeFavorite(this);
			else
				addFavorite(this);
		}else if(v == etComment){
			DialogUtils.chatTo(this, mqCustomUi.mqUnit.adminUserId);
		}else if (v == rlPhone) {//进行电话联系
			// Passes a fresh empty list, which the service callback fills before the picker is
			// shown.
			getContactInfoList(UnitHomeActivity.this,new ArrayList<MqContactInfo>(), mqCustomUi.mqUnit.getId(), mqCustomUi.mqUnit != null ? mqCustomUi.mqUnit.tel : "");
		} else if(v == rlShare){
			this.share();
		}
	}

	private void share(){
		MqUnit mqUnit = mqCustomUi.mqUnit ;
		ShareUtils.share(this, "欢迎光临"+mqUnit.name+"，分享领券，还有多种折扣信息！", CommonUIUtils.initUnitAddress(mqUnit.address, mqUnit.areaId), IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "unit_home", "ut", mqUnit.getId()), null,
				StringUtils.stringIsNotEmpty(mqUnit.logo) ? ImageManager.getPicUrl(mqUnit.logo) : null, null);
	}

    /**
     * 获取电话
     * @param context
     * @param contactInfoList
     * @param unitId
     * @param tel 品牌电话
     */
	private void getContactInfoList(final Context context,final List<MqContactInfo> contactInfoList, final Long unitId, final String tel) {
		((BaseActivity)context).showLoading(R.string.system_loading);
		// On success, the unit's own tel goes in first, then the server contacts; the picker opens
		// if anything was collected, and otherwise a toast says no phone is available.
		MqContactInfoService.getContactInfoList(unitId, MqContactInfoService.TYPE_TEL, new QnServiceHandler<MqContactInfo>(){
			@Override
			public void onComplete(QnServiceResult<MqContactInfo> res) {
				((BaseActivity)context).hideLoading();
				if(res.errCode.equals("")){
					// The unit tel entry has no name, so clicking it in the picker logs a
					// call-unit operation instead of a per-contact count.
					if(StringUtils.stringIsNotEmpty(tel)) {
						MqContactInfo info = new MqContactInfo ();
						info.content = tel ;
						contactInfoList.add(info);
					}
					if(res.list != null && res.list.size() >0 ){
						contactInfoList.addAll(res.list);
						initPhoneList(context,contactInfoList,unitId);
					}else{
						// Example: the server returns no contacts but tel is "123", so the list
						// holds one entry and the picker shows it alone.
						if(contactInfoList != null && contactInfoList.size() != 0){
							initPhoneList(context,contactInfoList,unitId);
						}else{
							ViewUtils.showToast("亲，电话不方便");
						}
					}
				}else{
					super.onComplete(res);
				}
			}
		});
	}
	
	
	/**
	 * 显示电话列表
	 * @param context
	 * @param contactInfoList
	 * @param unitId
	 */
	private void initPhoneList(final Context context,final List<MqContactInfo> contactInfoList, final Long unitId){		
		// Labels are built in the same order as contactInfoList, so the dialog's "which" index
		// selects the matching entry.
		CharSequence[] phones = initPhone(contactInfoList,context);
		AlertDialog ad = new AlertDialog.Builder(context)
    	.setTitle("亲，联络谁？")
    	.setItems(phones, new DialogInterface.OnClickListener() {
    		
    		public void onClick(DialogInterface dialog, int which) {
    			// An entry with empty content cannot be dialled, so only a toast is shown.
    			if(StringUtils.stringIsNotEmpty(contactInfoList.get(which).content)){
    				// Named entries are server contact records whose click count is stored by id;
    				// unnamed entries (the unit tel) are logged against unitId. Both callbacks are
    				// empty because the result is not used.
    				if(StringUtils.stringIsNotEmpty(contactInfoList.get(which).name)){
    					MqContactInfoService.addTelCount(contactInfoList.get(which).getId(), new QnServiceHandler<MqContactInfo>(){
    						@Override
    						public void onComplete(QnServiceResult<MqContactInfo> res) {}; 
    					});
    				}else{
    					MqOperateLogService.add(MqOperateLogService.TYPE_CALL_UNIT, unitId, null, new QnServiceHandler<MqCustomUi>(){
    						@Override
    						public void onComplete(QnServiceResult<MqCustomUi> res) {}
    					});
    				}
	    			Uri uri = Uri.parse("tel:" + contactInfoList.get(which).content);
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    context.startActivity(intent);  
    			}else{
    				ViewUtils.showToast("亲，电话不方便");
    			}
    		}
    	}).create();
		ad.show();
		ad.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 初始化显示部分
	 * @param list
	 */
	private CharSequence[] initPhone(List<MqContactInfo> list,Context context){
		// Named contacts get a styled "name  number" label; unnamed ones show the raw number.
		CharSequence[] phone = new CharSequence[list.size()];
		for (int i = 0; i < list.size(); i++){
			MqContactInfo info = list.get(i);
			if(StringUtils.stringIsNotEmpty(info.name)) {
				phone[i] = initText(info.name + "  " + info.content,context);
			} else {
				phone[i] = info.content;
			} 
		}
		return phone;
	}
	
	/**
	 * 重要信息文本字符串处理
	 * @param text
	 * @return
	 */
	private SpannableString initText(String text,Context context){
		SpannableString spanText = new SpannableString(text);
		// Splits at the first space. Example: for "Li  138" the space is at index 2, so "Li" (0–2)
		// gets the 24px size, and " 138" (2–end) gets grey and the 20px size. A name that contains
		// a space splits inside the name.
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),text.indexOf(" "),text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);				//设置字体颜色
		spanText.setSpan(new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.text_size_eq_20px)),text.indexOf(" "),text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spanText.setSpan(new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.text_size_eq_24px)),0,text.indexOf(" "), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanText;
	}

	/**
	 * 加入关注
	 * @param context
	 */
	private void addFavorite(final Context context) {
		if(context instanceof BaseActivity)
			((BaseActivity)context).showLoading(R.string.system_loading);
		// Uses the unit id from the loaded UI record. On success it sets favorited, notifies the
		// favourite-units cache so that lists elsewhere reload, and redraws the header label.
		MoUserFavoriteService.addFavorite(4, mqCustomUi.unitId, new QnServiceHandler<MoUserFavorite>(){
			@Override
			public void onComplete(QnServiceResult<MoUserFavorite> res) {
				if(context instanceof BaseActivity)
					((BaseActivity)context).hideLoading();
				if(res.errCode.equals("")){
					mqCustomUi.mqUnit.favorited = true ;
					ViewUtils.showToast(R.string.unit_home_add_favorite_success);
					CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_UNIT_LIST);
					initHeaderBar();
				}else{
					super.onComplete(res);
				}
			}
		});
	}
	
	/**
	 * 取消关注
	 * @param context
	 */
	private void removeFavorite(final Context context) {
		if(context instanceof BaseActivity)
			((BaseActivity)context).showLoading(R.string.system_loading);
		// Mirrors addFavorite: on success it clears favorited, notifies the same cache item and
		// redraws the header.
		MoUserFavoriteService.removeFavorite(4, mqCustomUi.unitId, new QnServiceHandler<MoUserFavorite>(){
			@Override
			public void onComplete(QnServiceResult<MoUserFavorite> res) {
				if(context instanceof BaseActivity)
					((BaseActivity)context).hideLoading();
				if(res.errCode.equals("")){
					mqCustomUi.mqUnit.favorited = false ;
					ViewUtils.showToast(R.string.unit_home_remove_favorite_success);
					CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_UNIT_LIST);
					initHeaderBar();
				}else{
					super.onComplete(res);
				}
			}
		});
	}
}
