package com.brabevo.activities;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the intent's data URL.
 */
public class ViewHtmlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getData().toString());
	}
}
