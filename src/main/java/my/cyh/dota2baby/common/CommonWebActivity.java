/*
 * Opens the page given in the "url" extra in a full-screen WebView with JavaScript enabled,
 * keeping any link the user follows inside the same view.
 */
package my.cyh.dota2baby.common;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import my.cyh.dota2baby.R;

/**
 * 网页界面: 打开 extra "url"
 */
public class CommonWebActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web);
		WebView webView = (WebView) findViewById(R.id.web_common);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
