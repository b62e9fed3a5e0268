/*
 * Shows a web page after a failed login. The back control closes the screen. The back key first
 * steps through the page's history. The WebView is paused with the activity and torn down once it
 * finishes.
 */
package com.jalsanor.app.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;

/**
 * 
 * 登陆失败的界面
 * 
 */
public class LoginFailActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout back;
	private WebView ad_webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.w_loginfail);
	}

	@Override
	protected void initViews() {
		back=(RelativeLayout) findViewById(R.id.back);
		ad_webview = (WebView) findViewById(R.id.ad_webview);
		WebSettings webSettings = ad_webview.getSettings();
		// Image loading stays off until onPageFinished turns it back on, so text renders first.
		webSettings.setBlockNetworkImage(true);// 先阻止网络图片加载，页面加载完成后再放开
		webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
		webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本

		ad_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps every link inside this WebView instead of
				// passing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ad_webview.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void initEvents() {
		back.setOnClickListener(this);
		// This relies on initViews having run first, since both back and the configured WebView
		// come from there.
		ad_webview.loadUrl("http://www.sample.example/app/login_failed.html");
	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			acManager.finishActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 控制网页返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when the page has no history left does the key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && ad_webview.canGoBack()) {
			ad_webview.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers pauses timers for every WebView in the app, not just this one; onResume
		// resumes them.
		ad_webview.pauseTimers(); // 小心这个！！！暂停整个 WebView 所有布局、解析、JS。
		if (isFinishing()) { // Activity正在关闭
			// When finishing, the page is blanked and the view detached before destroy, so it is
			// no longer shown while it is destroyed.
			ad_webview.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
			ad_webview.destroy();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		ad_webview.resumeTimers();
	}
}
