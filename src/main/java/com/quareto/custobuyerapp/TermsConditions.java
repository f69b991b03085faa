/*
 * Shows a bundled terms page, choosing the white-label asset when SplshScreen.isWhiteLabeled is
 * set; both the Accept handler and the back key close the screen.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class TermsConditions extends Activity {
	// flag for Internet connection status
	private boolean internetBoolean;
	ConnectionDetector _internetDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);
		WebView web = (WebView) findViewById(R.id.webViewtermsandcodition);
		if(SplshScreen.isWhiteLabeled){
		web.loadUrl("file:///android_asset/yuho_terms.html");
		}else{
			web.loadUrl("file:///android_asset/custo_terms.html");
		}
		// Check if Internet present
		if (_internetDetector == null) {
			_internetDetector = new ConnectionDetector(this);
		}

		internetBoolean = ConnectionDetector.isConnectingToInternet(this);
	}

	/**
	 * Has the one-View signature of a click handler, so a layout onClick attribute can bind it.
	 */
	public void Accept(View v) {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
