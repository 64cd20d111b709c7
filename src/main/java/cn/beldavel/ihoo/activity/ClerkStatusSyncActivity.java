/*
 * Lets a clerk choose whether a status is also shared to two partner weibo sites, site id 2
 * driving the Sina flags and site id 3 the Tencent flags, with a "bound" flag and a "send" flag
 * for each site. Bound flags come from the current user's passport list, and send flags start from
 * the launching intent's extras. Tapping an unbound site's row starts partner authorization. Its
 * result comes back through onActivityResult, which fetches the weibo user and binds it, then
 * marks that site bound and selected. Tapping a bound row toggles its send flag, and the back row
 * returns both send flags with RESULT_OK.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.partner.domain.WeiboUser;
import cn.beldavel.android.thread.QnSimpleTaskHandler;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoUserPassportService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihold.service.PartnerService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 店员分享到新浪微博、腾讯微博页面
 */
public class ClerkStatusSyncActivity extends IHooActivity implements View.OnClickListener {
	
	/** 新浪是否已经绑定 */
	private Boolean isSynSina = false;
	/** 腾讯是否已经绑定 */
	private Boolean isSynTencent = false;
	/** 是否需要分享新浪 */
	private Boolean isSendSina = false;
	/** 是否需要分享腾讯 */
	private Boolean isSendTencent = false;
	
	/**
	 * Row views act as click targets; onClick tells them apart by comparing the clicked view by
	 * identity.
	 */
	private RelativeLayout rlSina;
	private ImageView ivSina;
	private RelativeLayout rlTencent;
	private ImageView ivTencent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_status_sync);
		
		initView();
	}

	private void initView() {
		rlSina = (RelativeLayout)findViewById(R.id.rlSina);
		ivSina = (ImageView)findViewById(R.id.ivSina);
		rlTencent = (RelativeLayout)findViewById(R.id.rlTencent);
		ivTencent = (ImageView)findViewById(R.id.ivTencent);
		
		// Both icons start unselected; the intent extras below may switch either one to selected.
		ivSina.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_selected_s));
		ivTencent.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_selected_s));
		
		// A null list leaves both sites unbound, and passports with any other site id are ignored.
		List<MoUserPassport> moUserPassportList = MoUserService.getCurrentUser().moUserPassportList;
		if (moUserPassportList != null) {
			for (MoUserPassport moUserPassport : moUserPassportList) {
				if (moUserPassport.siteId.equals(2L)) {
					isSynSina = true;
				} else if (moUserPassport.siteId.equals(3L)) {
					isSynTencent = true;
				}
			}
		}
		
		// Send flags are only ever set to true from the extras, so a missing extra means the site
		// starts unselected. A site can arrive selected while unbound; tapping it then falls into
		// the deselect branch.
		if (getIntent().getBooleanExtra("isSendSina", false)) {
			isSendSina = true;
			ivSina.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_s));
		}
		
		if (getIntent().getBooleanExtra("isSendTencent", false)) {
			isSendTencent = true;
			ivTencent.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_s));
		}
		
		initHeaderBar();
		
		int[][] is = {{R.string.clerk_status_sync_text1,R.string.clerk_status_sync_text2}};
		bottomCloudBar.setStringId(is);
		bottomCloudBar.initView();
		
		
		rlSina.setOnClickListener(this);
		rlTencent.setOnClickListener(this);
		
		// The back row is routed through onClick so the send flags are put into the result before
		// finish.
		headerBar.rlBack.setOnClickListener(this);
		
	}

	private void initHeaderBar() {
		String title = getResources().getString(R.string.clerk_status_sync_title);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, null, null, null, false);
	}

	@Override
	public void onClick(View v) {
		if (v == rlSina) {
			// Three cases: not selected and unbound starts authorization; not selected and bound
			// selects the site; already selected deselects it whether or not it is bound.
			if (!isSendSina && !isSynSina) {
				PartnerService.toAuthorize(2L, ClerkStatusSyncActivity.this, AppPartnerLoginActivity.class);
			} else if (!isSendSina && isSynSina) {			
				isSendSina = true;
				ivSina.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_s));
			} else {
				isSendSina = false;
				ivSina.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_selected_s));
			}
		} else if (v == rlTencent) {
			if(!isSendTencent && !isSynTencent) {
				PartnerService.toAuthorize(3L, ClerkStatusSyncActivity.this, AppPartnerLoginActivity.class);
			} else if(!isSendTencent && isSynTencent) {
				isSendTencent = true;
				ivTencent.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_s));
			} else {
				isSendTencent = false;
				ivTencent.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_selected_s));
			}
		} else if (v == headerBar.rlBack) {
			// Only this path sets a result, carrying both send flags back to the caller.
			Intent intent = new Intent();
			intent.putExtra("isSendSina", isSendSina);
			intent.putExtra("isSendTencent", isSendTencent);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent returns at once, so super.onActivityResult is not called in that case
		// either.
		if (data == null) return;
		if (requestCode == REQUEST_CODE_PARTNER_AUTHORIZE && resultCode == RESULT_OK) {
			String url = data.getStringExtra("url");
			// If the extra is missing, siteId defaults to 1, which matches neither site in
			// bindPartnerFromMobile. The passport is still appended and saved, but no flag or icon
			// changes.
			final Long siteId = data.getLongExtra("siteId", 1L);
			PartnerService.getWeiboUser(siteId, url, new QnSimpleTaskHandler(){

				@Override
				public void onSuccess(Object result) {
					WeiboUser weiboUser = (WeiboUser)result;
					if (weiboUser == null) return;
					bindPartnerFromMobile(siteId, weiboUser.getUserId(), weiboUser.getToken(), 
							weiboUser.getTokenSecret(), weiboUser.getExpiresTime());
				}
			});
		}else  {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * An empty errCode means success: the new passport is appended to the current user's list
	 * (created if null) and saved, then that site becomes both bound and selected. Any other
	 * errCode is passed to the handler's default onComplete. hideLoading runs in both cases.
	 */
	private void bindPartnerFromMobile(final Long siteId, String userId, String token, String tokenSecret,
			Long timeSpan) {
		MoUserPassportService.bindPartnerFromMobile(siteId, userId, token, tokenSecret, timeSpan, new QnServiceHandler<MoUserPassport>() {
			@Override
			public void onComplete(QnServiceResult<MoUserPassport> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					if (MoUserService.getCurrentUser().moUserPassportList == null) {
						MoUserService.getCurrentUser().moUserPassportList = new ArrayList<MoUserPassport>();
					}
					MoUserService.getCurrentUser().moUserPassportList.add(result.entity);
					MoUserService.saveCurrentUser();
					
					if (siteId.equals(2L)) {
						isSynSina = true;
						
						isSendSina = true;
						ivSina.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_s));
					} else if (siteId.equals(3L)) {
						isSynTencent = true;
						
						isSendTencent = true;
						ivTencent.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_s));
					}
					
					ViewUtils.showToast("绑定成功！");
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
}
