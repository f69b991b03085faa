/*
 * Shows a web page inside a WebView under a custom title bar. It loads the URL passed as the "url"
 * extra, or a bundled terms page when there is none, and an optional "page" extra picks the title.
 * MyWebViewClient1 dismisses the loading dialog, swaps failed loads for a bundled retry page, and
 * reacts to marker substrings in navigated URLs. The WebChromeClient sends page file inputs to a
 * system picker and keeps the pending callback in uploadMessage or mUploadMessage until
 * onActivityResult hands back the chosen file.
 */
package com.quareto.custobuyerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.custobuyerapp.internal.TinyDB;

public class TermConditionWebview extends Activity {
	/**
	 * Static, so every instance shares it. The client's shouldOverrideUrlLoading parameter shadows
	 * it, which is why that method uses TermConditionWebview.url. Null means the bundled terms
	 * page was shown.
	 */
	public static String url = null;
	private ImageView _backButton;
	WebView web;
	public MyWebViewClient1 mwvc = null;
	ProgressDialog pd = null;
	int mybookingCheck = 0;
	String checkFormobile = "";
	/**
	 * Request code for the single-Uri picker opened by the pre-Lollipop openFileChooser overloads;
	 * REQUEST_SELECT_FILE is the Lollipop+ counterpart.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Pending pre-Lollipop upload callback, answered and cleared in onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;
	TinyDB tdb;

	/**
	 * Pending Lollipop+ upload callback set by onShowFileChooser, answered and cleared in
	 * onActivityResult.
	 */
	public ValueCallback<Uri[]> uploadMessage;
	public static final int REQUEST_SELECT_FILE = 100;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.notification_webview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_actionbar_list);

		TextView customTitle = (TextView) findViewById(R.id.textView1);
		customTitle.setText("Terms & Conditions");

		_backButton = (ImageView) findViewById(R.id.imageView1);
		ImageView history = (ImageView) findViewById(R.id.history);
		history.setVisibility(View.GONE);
		_backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If getUrl() returns null, equals throws and the catch closes the screen.
				// Otherwise this matches onBackPressed: close at the start URL, else step back
				// while history remains.
				try {
					String currentUrl = web.getUrl();
					if (currentUrl.equals(url)) {
						finish();
					} else {
						if (web.canGoBack()) {
							web.goBack();
						} else {
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		});

		web = (WebView) findViewById(R.id.notificationWebView);
		tdb = new TinyDB(this);
		mwvc = new MyWebViewClient1();
		web.setWebViewClient(mwvc);

		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);

		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Cached copies are used whenever present, even if expired; the network is only used on a
		// cache miss.
		web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		web.getSettings().setAppCacheEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setEnableSmoothTransition(true);

		webSettings.setDomStorageEnabled(true);
		web.setWebChromeClient(new WebChromeClient() {

			// This and the other openFileChooser overloads are the pre-Lollipop entry points. Each
			// one stores the single-Uri callback and opens an image-only picker answered under
			// FILECHOOSER_RESULTCODE.
			protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				startActivityForResult(Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			// For Lollipop 5.0+ Devices
			@SuppressLint("NewApi")
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Only one Lollipop+ request is kept. An older pending callback is answered with
				// null before it is replaced.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;

				// createIntent builds the picker from the page input's parameters. If no activity
				// can handle it, the callback is dropped and false tells WebView it will not be
				// invoked.
				Intent intent = fileChooserParams.createIntent();
				try {
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					uploadMessage = null;
					Toast.makeText(getApplicationContext(), "Cannot Open File Chooser",
							Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
					String capture) {

				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "File Browser"),
						FILECHOOSER_RESULTCODE);

			}

			protected void openFileChooser(ValueCallback uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

		});
		// Hardware layer on KitKat and later, software layer below it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else
			web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// A missing extras bundle makes getExtras() return null and throw. The catch then leaves
		// url null, so the bundled terms asset loads.
		try {
			url = this.getIntent().getExtras().getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			url = null;
		}

		if (url != null) {
			String page = this.getIntent().getExtras().getString("page");

			// Known page keys map to fixed titles: for example "clubrules" gives "Club Rules",
			// while any other value such as "Offers" becomes the title as is. Only "my_booking"
			// also sets mybookingCheck to 1.
			if (page != null) {
				if (page.equals("claim")) {
					customTitle.setText("Claim");
				} else if (page.equals("amcactivity")) {
					customTitle.setText("Visit History");
				} else if (page.equals("brousemember")) {
					customTitle.setText("Browse Members");
				} else if (page.equals("service_center")) {
					customTitle.setText("Service Center");
				} else if (page.equals("group_member")) {
					customTitle.setText("Group Members");
				} else if (page.equals("my_booking")) {
					customTitle.setText("My Bookings");
					mybookingCheck = 1;
				} else if (page.equals("book_now")) {
					customTitle.setText("Book Now");
				} else if (page.equals("Create Service Request")) {
					customTitle.setText("Create Service Request");
				} else if (page.equals("my_bill")) {
					customTitle.setText("My Bills");
				} else if (page.equals("partner")) {
					customTitle.setText("Search Companies");
				} else if (page.equals("view_feedback")) {
					customTitle.setText("View Feedback");
				} else if (page.equals("clubrules")) {
					customTitle.setText("Club Rules");
				} else {
					customTitle.setText(page);
				}
			}
			web.loadUrl(url);
		} else {
			web.loadUrl("file:///android_asset/custo_terms.html");
		}
		// Loading has already begun; the dialog stays up until onPageFinished dismisses it.
		pd = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		pd.setMessage("Loading...");
		pd.show();

	}

	@Override
	public void onBackPressed() {
		// getUrl() is null before the first page loads; back then closes the screen.
		String currentUrl = TermConditionWebview.this.web.getUrl();
		// At the start URL the screen closes instead of stepping back to pages before it.
		if (currentUrl == null || currentUrl.equals(url)) {
			finish();
		} else {
			if (web.canGoBack()) {
				web.goBack();
			} else {
				finish();
			}
		}
	}

	private class MyWebViewClient1 extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCod, String description, String failingUrl) {

			// Any reported load error replaces the page with the bundled retry asset.
			web.loadUrl("file:///android_asset/tryagain.html#dashbaord_page");

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Markers are matched as substrings anywhere in the URL and checked in this order, so
			// a URL holding both "reload" and "bookingsuccess" only reloads.
			if (url.contains("reload")) {
				web.loadUrl(TermConditionWebview.url);
				// The saved URL is loaded instead of the tapped link.
				return true;
			} else if (url.contains("surveydone")) {
				// The activity finishes first, and then 5 is stored under "wallet" in TinyDB.
				finish();
				tdb.putInt("wallet", 5);
			} else if (url.contains("bookingsuccess")) {
				// Result code 2 with MESSAGE "success" goes back to the activity that started this
				// one for a result.
				Intent i = new Intent();
				i.putExtra("MESSAGE", "success");
				setResult(2, i);
				finish();


			} else if (url.contains("cancelledbooking")) {

			}
			// Returning false lets WebView go on loading the URL, including the other marker URLs.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String finishedUrl) {
			pd.dismiss();
			Log.e("", "");
		}

	}

	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// On Lollipop+ only REQUEST_SELECT_FILE is handled. For a cancelled pick parseResult
		// yields null, and that null still answers the page's callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (requestCode == REQUEST_SELECT_FILE && uploadMessage != null) {
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
						resultCode, intent));
				uploadMessage = null;
			}
		} else {
			// Below Lollipop a cancelled pick or a null result Intent passes null. Any other
			// request code only shows the failure toast.
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage)
					return;
				Uri result = null;
				if (resultCode != RESULT_OK) {
					result = null;
				} else {
					result = intent == null ? null : intent.getData();
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else {
				Toast.makeText(getApplicationContext(), "Failed to Upload Image",
						Toast.LENGTH_LONG).show();
			}
		}
		return;
	}

}
