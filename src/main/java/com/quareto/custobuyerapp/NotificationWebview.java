/*
 * Loads an http or https link from the "web_link" extra in a JavaScript-enabled WebView that
 * bypasses the cache. Any other value closes the activity at once. The client lets every link load
 * inside the view and closes the screen when a URL contains "surveydone".
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quareto.custobuyerapp.internal.TinyDB;

public class NotificationWebview extends Activity {

	TinyDB tdb;
	public MyWebViewClient1 mwvc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_webview);
		WebView web = (WebView) findViewById(R.id.notificationWebView);
		tdb = new TinyDB(NotificationWebview.this);
		mwvc = new MyWebViewClient1();
		web.setWebViewClient(mwvc);
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		String url = getIntent().getExtras().getString("web_link");
		// A value is accepted only when its scheme is http or https and it has a non-empty host. A
		// null value or another scheme finishes the activity before anything loads.
		if (!isWebUrl(url)) {
			finish();
			return;
		}
		web.loadUrl(url);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url.trim());
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& uri.getHost() != null && uri.getHost().length() > 0;
	}
	private class MyWebViewClient1 extends
	WebViewClient
{
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		runOnUiThread(new Runnable() {
			public void run() {
				Log.e("", "");
			}
		});
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView webView,
			String url) {
		
			Log.e("", "");
		
		// Besides finishing, it stores 5 under "wallet" in TinyDB. Returning false lets the
		// WebView load the URL itself.
		if(url.contains("surveydone"))
		{
			finish();
			tdb.putInt("wallet", 5);
		}
		return false;
	}

	@Override
	public void onPageFinished(final WebView webView, String url) {
		Log.e("", "");
	}
}
}
