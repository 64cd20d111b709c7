/*
 * Admin console screen that shows a server page in a JavaScript-enabled WebView. refreshWeb
 * fetches a system login token from MoUserService and loads the service's BCIN_LWFT page with it
 * as frontToken; the header's right button repeats this. Links with the same scheme, host and port
 * as the service stay in the WebView, and all other links open in an external ACTION_VIEW
 * activity. Page scripts can call back through the QuanApp object to close the screen, open a URL
 * or open a unit's home page.
 */
package cn.beldavel.ihoo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

public class AppMgtAdminWebActivity extends IHooActivity implements View.OnClickListener{
	
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_mgt_admin_web);
		
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "管理后台", null, R.drawable.btn_blue_60, null, false);
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_blue_60);
		headerBar.btnHeaderRight1.setText("刷新");
		headerBar.btnHeaderRight1.setOnClickListener(this);
		
		getSwipeBackLayout().setEnableGesture(false);
		
		mWebView = (WebView) findViewById(R.id.web);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		mWebView.setWebViewClient(new AdminWebViewClient());
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
				
				return super.onJsAlert(webView, url, message, result);
			}
		});
		
		// Page scripts see this object as QuanApp; only its @JavascriptInterface methods can be
		// called from them.
		mWebView.addJavascriptInterface(new WebAppInterface(this), "QuanApp");
		
		refreshWeb();
	}
	
	@Override
	public void onClick(View v) {
		if (v == headerBar.btnHeaderRight1) {
			refreshWeb();
		}
	}
	
	private void refreshWeb() {
		showLoading(R.string.system_waiting);
		
		MoUserService.getSysUserLoginToken(new QnServiceHandler<MoUser>() {
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					mWebView.requestFocus();
					Log.e(BaseService.serviceUrl + "BCIN_LWFT");
					// The token arrives in result.string, not in the MoUser entity.
					mWebView.loadUrl(BaseService.serviceUrl + "BCIN_LWFT?frontToken=" + result.string);
				}else {
					super.onComplete(result);
				}
			}
		});	
	}
	
	private class AdminWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("shouldOverrideUrlLoading: " + url);
			if (isServiceUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Log.e(e);
				}
			}
			return true;
		}
	}
	
	/**
	 * Origin test: scheme and host compare case-insensitively and ports must match exactly. So a
	 * URL with an explicit :443 differs from the same URL without a port, where getPort gives -1.
	 */
	private boolean isServiceUrl(String url) {
		if (url == null) return false;
		Uri base = Uri.parse(BaseService.serviceUrl);
		Uri target = Uri.parse(url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}
	
	public class WebAppInterface {
	    Context mContext;

	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    
	    @JavascriptInterface
	    public void close() {
	    	AppMgtAdminWebActivity.this.finish();
	    }
	    
	    @JavascriptInterface
	    public void openUrl(String string) {
	    	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(string));
			mContext.startActivity(it);
	    }
	    
	    @JavascriptInterface
	    public void unitHome(String string) {
			Intent intent = new Intent(mContext, UnitHomeActivity.class);
			Log.e("unitId:" + string);
			// A non-numeric id makes Long.valueOf throw NumberFormatException.
			intent.putExtra("unitId", Long.valueOf(string));
			mContext.startActivity(intent);
	    }
	}
	
}
