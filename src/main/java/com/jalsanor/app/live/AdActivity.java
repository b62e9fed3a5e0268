/*
 * Shows a web page named by the launching intent, with a back button and a share button in the
 * title bar. The intent supplies desc for the title and share text, url for the page and shareurl
 * for the shared link. Network images stay blocked until a page finishes loading. A share tap
 * hands desc and shareurl to ShareSdkTools and sets a flag that makes the next onStart show a
 * message; WebView timers follow the activity's pause and resume.
 */
package com.jalsanor.app.live;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.utils.ShareSdkTools;
import com.jalsanor.app.utils.ToastUtil;

public class AdActivity extends BaseActivity implements View.OnClickListener{
	private WebView ad_webview;
	private ShareSdkTools tools;
	private RelativeLayout title_iv_back;
	private TextView title_tv_title;
	private RelativeLayout rl_submit;
	private ImageView iv_submit;
	/**
	 * Set when share is tapped and cleared in onStart once the message has been shown.
	 */
	private Boolean shareState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.w_live_ad);
	}
	@Override
	protected void initViews() {
		title_iv_back = (RelativeLayout) findViewById(R.id.title_iv_back);
		title_tv_title = (TextView) findViewById(R.id.title_tv_title);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		iv_submit = (ImageView) findViewById(R.id.iv_submit);
		ad_webview=(WebView) findViewById(R.id.ad_webview);
		WebSettings webSettings = ad_webview.getSettings();
		webSettings.setBlockNetworkImage(true);
		webSettings.setAllowFileAccess(false);

		webSettings.setJavaScriptEnabled(true);
		ad_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link inside this WebView; returning true means the system does not
				// hand the URL elsewhere.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Unblocks images after the first page finishes, and they stay unblocked for later
				// pages.
				ad_webview.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});
	}
	@Override
	protected void initEvents() {
		title_iv_back.setOnClickListener(this);
		String title = getIntent().getStringExtra("desc");
		// desc must be present; anything longer than 8 characters is cut to 8 followed by "...",
		// so a 12-character title shows its first 8 plus the ellipsis.
		if (title.length()>8) {
			title = title.substring(0, 8);
			title+="...";
		}
		title_tv_title.setText(title);
		rl_submit.setOnClickListener(this);
		iv_submit.setImageDrawable(getResources().getDrawable(R.drawable.w_banner_url_share));
		ad_webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void init() {
		tools = new ShareSdkTools(this);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Only a start that follows a share tap shows the message, and only once.
		if (shareState) {
			ToastUtil.showShortMessage("分享结束");
			shareState = false;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_iv_back:
				acManager.finishActivity();
				break;
			case R.id.rl_submit:
				tools.shareMyData(getIntent().getStringExtra("desc"), getIntent().getStringExtra("shareurl"));
				shareState = true;
				break;
			default:
				break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the
		// process, not just this one, which is why onResume resumes them.
		ad_webview.pauseTimers();
		if (isFinishing()){
			// When the activity is finishing, the page is replaced with a blank one and the
			// WebView is taken out of the view tree.
			ad_webview.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		ad_webview.resumeTimers();
	}
}
