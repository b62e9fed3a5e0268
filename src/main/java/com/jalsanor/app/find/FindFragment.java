/*
 * Shows a web page whose address comes from the server. onCreateView sets up the WebView and shows
 * the activity's loading dialog, then posts a request for the address. A successful reply with
 * data loads that URL, and the dialog closes when the page finishes. Every other outcome shows a
 * toast and closes the dialog at once. Network images stay blocked until a page finishes, so the
 * text can render first.
 */
package com.jalsanor.app.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.model.CFind;
import com.jalsanor.app.model.FindResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

/**发现Fragment
 */

public class FindFragment extends Fragment {
    public WebView webView;
    public String  findUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.w_find, null);
        // initViews must run before initEvent, because the request callback loads into webView and
        // closes the dialog that initViews opened.
        initViews(view);
        initDatas();
        initEvent();
        return view;
    }

    private void initEvent() {
        ConcurrentHashMap<String, String> map = new SetWlxRequestParams().getHeader(true, null);
        HttpUtils.post(false, "http://api.example/GetWebViewUrl", map, "", null, new RequestCallBack<FindResult>() {
            @Override
            public void onSuccess(FindResult findResult) {
                // Only a success reply with data leaves the dialog open; onPageFinished closes it
                // later.
                if (findResult.getRes() == WlxStatusCode.CodeSuccess) {
                    CFind cFind = findResult.getData();
                    // A success code with no data is treated as a failure, so the user is not left
                    // with an endless loading dialog.
                    if (cFind ==null){
                        ToastUtil.showLongMessage("获取登录数据失败");
                        dismissDialog();
                    }else {
                        findUrl = cFind.getUrl();
                        webView.loadUrl(findUrl);
                    }

                } else if(findResult.getRes() == WlxStatusCode.CodeFailed){
                    ToastUtil.showLongMessage("服务器错误");
                    dismissDialog();
                }else {
                    ToastUtil.showLongMessage(findResult.getMsg());
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.showLongMessage(errorMsg);
                dismissDialog();
            }
        });
    }

    private void initDatas() {

    }

    /** 关闭加载框；已离开界面时没有Activity，什么都不做 */
    private void dismissDialog() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        // Images are blocked while the page loads and are unblocked in onPageFinished.
        webSettings.setBlockNetworkImage(true);
        webSettings.setJavaScriptEnabled(true);
        ((BaseActivity) getActivity()).showDialog();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps all navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every page that finishes, including later in-page navigations, so
                // images are enabled again after each load.
                webView.getSettings().setBlockNetworkImage(false);
                dismissDialog();
            }
        });
    }
}
