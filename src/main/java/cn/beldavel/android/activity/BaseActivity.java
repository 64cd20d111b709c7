/*
 * Base screen for the app's activities. It shows at most one progress dialog at a time and binds
 * itself to CacheService through a cache code (its simple class name), an item list and an id
 * string. On resume it records itself as the current activity. Weibo SSO results and share intents
 * are routed to handler fields that subclasses set. By default it locks orientation and turns the
 * swipe-back gesture off.
 */
package cn.beldavel.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.swipebacklayout.lib.SwipeBackLayout;
import cn.beldavel.android.view.swipebacklayout.lib.app.SwipeBackActivity;
import cn.beldavel.ihold.enums.CacheItem;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class BaseActivity extends SwipeBackActivity implements CacheService.QnCacheData, WbShareCallback {
	public static final int REQUEST_CODE_PARTNER_AUTHORIZE = 1001;
	
	/**
	 * Set in onResume and never cleared here, so it can still point to an activity that has paused
	 * or finished.
	 */
	public static BaseActivity currentActivity;

	/**
	 * Applied in onCreate, so a subclass must change it before calling super.onCreate.
	 */
	protected int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

	/**
	 * Both set only through setCacheInfo; CacheService reads the items through getCacheItems.
	 */
	protected CacheService.QnCacheItem[] cacheItems = null;
	protected String cacheIdString = null;
	
	/**
	 * When non-null it receives every activity result, even unrelated requests, instead of the
	 * default handling.
	 */
	public SsoHandler ssoHandler = null;
	public WbShareHandler shareHandler = null;

	private SwipeBackLayout mSwipeBackLayout;
	
	/**
	 * 进度提示框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 显示进度提示框，默认可以取消
	 * 
	 * @param resId
	 *            进度提示框显示文字资源ID
	 * @return 提示框是否显示
	 */
	public boolean showLoading(int resId) {
		return showLoading(resId, true);
	}

	/**
	 * 显示进度提示框
	 * 
	 * @param resId
	 *            进度提示框显示文字资源ID
	 * @param cancelable
	 *            进度提示框能否被返回键取消
	 * @return 提示框是否显示
	 */
	public boolean showLoading(int resId, boolean cancelable) {
		return showLoading(resId, cancelable, this);
	}
	
	/**
	 * 显示进度提示框
	 * @param resId 显示message的id
	 * @param cancelable 是否可以点击返回键取消
	 * @param context mContext
	 * @return 提示框是否显示
	 */
	public boolean showLoading(int resId, boolean cancelable, Context context){
		// A dialog that exists but is not showing is replaced; one that is showing is kept and
		// false returned.
		if (progressDialog != null && progressDialog.isShowing()) {
			return false;
		}
		progressDialog = ViewUtils.showProdgressDialog(context, resId);
		progressDialog.setCancelable(cancelable);
		// Cancelling with the back key routes through hideLoading so the field is cleared too.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				BaseActivity.this.hideLoading();
			}
		});

		return true;
	}

	/**
	 * 提示框是否显示
	 * 
	 * @return
	 */
	public boolean isLoading() {
		return progressDialog != null && progressDialog.isShowing();
	}

	/**
	 * 隐藏进度提示框
	 */
	public void hideLoading() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				// Cleared only if dismiss succeeds; after an exception the old reference stays.
				progressDialog = null;
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/**
	 * 更改progressDialog的提示信息
	 * 
	 * @param Message
	 *            提示信息
	 * @return true:更改成功 false:更改失败
	 */ 
	public boolean changeLoadingMessage(String Message) {
		if (progressDialog != null) {
			try {
				// Returns true whenever a dialog exists, even if it is not currently showing.
				progressDialog.setMessage(Message);
				return true;
			} catch (Exception e) {
				Log.e(e);
			}
		}

		return false;
	}
	
	public boolean isCacheExpired(CacheService.QnCacheData qnCacheData, String cacheId) {
		return CacheService.isCacheExpired(qnCacheData, cacheId);
	}

	public boolean isCacheExpired() {
		return CacheService.isCacheExpired(this, cacheIdString);
	}
	
	public void notifyCacheDataUpdated(CacheService.QnCacheData qnCacheData, String cacheId) {
		CacheService.notifyCacheDataUpdated(qnCacheData, cacheId);
	}
	
	public void notifyCacheDataUpdated() {
		CacheService.notifyCacheDataUpdated(this, cacheIdString);
	}
	
	public void setCacheInfo(Object id, CacheItem... items) {
		if (id == null) {
			cacheIdString = null;
		} else if (id instanceof String) {
			// Any non-string id becomes its toString form, e.g. a Long 42 becomes "42"; null
			// clears the id.
			cacheIdString = (String)id;
		} else {
			cacheIdString = id.toString();
		}
		
		cacheItems = items;
		// Runs after the id is stored so the reset timestamp is keyed by the new id.
		CacheService.resetCacheDataTime(this, cacheIdString);
	}
	
	public void setCacheInfo(CacheItem... items) {
		setCacheInfo(null, items);
	}

	/**
	 * back键隐藏加载对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hides the dialog but still passes the key on, so back keeps its normal effect.
			hideLoading();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(defaultOrientation);
		
		// The gesture is off; the edge mode and tracking value are still set so they apply if a
		// subclass enables it.
		getSwipeBackLayout().setEnableGesture(false);
		getSwipeBackLayout().setSwipeMode(SwipeBackLayout.SWIPE_MODE_EDGE);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		BaseActivity.currentActivity = this;
	}

    public void refresh(String msg) {
    	// The message is ignored and the no-argument refresh runs.
    	refresh();
    }
    
    public void refresh() {

    }

	@Override
	public String getCacheDataCode() {
        // The simple class name serves as cache code, so classes with the same simple name in
        // different packages share one code.
        return getClass().getSimpleName();
	}

	@Override
	public CacheService.QnCacheItem[] getCacheItems() {
		return cacheItems;
	}
	
	public String getCacheIdString() {
		return cacheIdString;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void onAuthorizeReturn(Intent data) {
        // Feeds an authorize result through onActivityResult with code 1001 and RESULT_OK, so it
        // reaches ssoHandler when one is set.
        onActivityResult(REQUEST_CODE_PARTNER_AUTHORIZE, Activity.RESULT_OK, data);
    }

	@Override
	public void onWbShareSuccess() {
        ViewUtils.showToast("分享成功");
	}

	@Override
	public void onWbShareCancel() {
        ViewUtils.showToast("取消分享");
	}

	@Override
	public void onWbShareFail() {
        ViewUtils.showToast("分享失败");
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareHandler != null) {
        	// Share results arrive as a new intent and are passed with this activity as callback,
        	// which leads to the onWbShare methods above.
        	shareHandler.doResultIntent(intent, this);
        }
    }
	
	public void onShareCompleted(boolean success) {

	}
}
