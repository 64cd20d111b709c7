/*
 * Opens the URL passed in the intent in a JavaScript-enabled WebView and watches each navigation.
 * When a redirect carries token fields, it returns that URL and the siteId to the calling activity
 * and closes.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.beldavel.ihoo.R;

public class AppPartnerLoginActivity extends IHooActivity{
	WebView mWebView;
	
	private String oriUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags and the menu are set before super.onCreate so they are already in place when
		// the base onCreate runs.
		autoLogin = false;
		mustLogin = false;
		
		currentPopMenu = new PoPMenuItem[]{
				PoPMenuItem.UPDATING
				,PoPMenuItem.ABOUT
				};
		super.onCreate(savedInstanceState);
		oriUrl = getIntent().getStringExtra("url");
		
		setContentView(R.layout.app_login_partner);
		
		mWebView = (WebView) findViewById(R.id.web);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();
		mWebView.loadUrl(oriUrl);
		mWebView.setWebViewClient(new HelloWebViewClient());
	}
	

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String s = url.toLowerCase();
			/* 跳转地址带有授权信息时，将其返回给调用方 */
			if(!oriUrl.equals(url) && (s.contains("access_token") || s.contains("expires_in"))){
				Intent intent = new Intent();
				intent.putExtra("url", url);
				// siteId defaults to 1 when the caller passed none.
				intent.putExtra("siteId", getIntent().getLongExtra("siteId", 1));
				setResult(RESULT_OK,intent);
				finish();
				return false;
			}
			// Other URLs load in this same WebView, and returning true marks the navigation as
			// handled here.
			view.loadUrl(url);
			return true;
		}
	}
}
