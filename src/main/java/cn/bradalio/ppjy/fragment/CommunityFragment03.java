/*
 * Shows the server's community page in a WebView that is created when the view is built.
 * getWebView hands that WebView to the host, and it is null before onCreateView runs.
 */
package cn.bradalio.ppjy.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.utils.GlobalConst;

/**
 * 社区Tab:网页显示服务器的社区页
 */
public class CommunityFragment03 extends Fragment {
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the layout parameters of its XML root are
		// not applied.
		View view = inflater.inflate(R.layout.fragment_community03, null);
		webView = (WebView) view.findViewById(R.id.myWebView);
		// 页面内的链接在本WebView中打开,返回键先在页面内后退
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(GlobalConst.URI_BASE);
		return view;
	}

	public WebView getWebView() {
		return webView;
	}
}
