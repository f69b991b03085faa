/*
 * Lists the warranty records held in MainActivity.warrantyManager through MyProductAdapter, and
 * the floating button opens CreateWarranty. When the static refreshList is 1, each onResume clears
 * that shared list and runs the DatabaseAdapter read before binding a new adapter. An interstitial
 * ad is requested in onCreate and shown once it loads. A banner container stays hidden until its
 * own ad loads.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quareto.custobuyerapp.adapter.MyProductAdapter;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;

public class WarrantyTabsActivity extends AppCompatActivity {
	ListView myProList;
	private Toolbar toolbar;
	private DatabaseAdapter dabase;
	/**
	 * Static, so it refers to the most recently created instance of this screen.
	 */
	public static Activity mActivity = null;
	TinyDB tDb;
	private InterstitialAd mInterstitialAd;
	AdView mAdView;
	public static FloatingActionButton fab;
	/**
	 * Set to 1 to make onResume rebuild the list. This class never sets it back, so every later
	 * resume rebuilds too.
	 */
	public static int refreshList = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warranty_tabs);
		tDb = new TinyDB(this);
		dabase = new DatabaseAdapter(this);
		mActivity = this;

		toolbar = (Toolbar) findViewById(R.id.toolbarWarranty);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Appliances");

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.fullscreen_ad_id));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		myProList = (ListView) findViewById(R.id.myProduct11);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		View rootView = fab.getRootView();
		// The button is found again through the root view by the same id and given the plus icon.
		FloatingActionButton rootFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		rootFab.setImageDrawable(ContextCompat.getDrawable(WarrantyTabsActivity.this, R.drawable.plus));
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WarrantyTabsActivity.this, CreateWarranty.class));
			}
		});

		// Binds the shared warranty list owned by MainActivity.warrantyManager.
		MyProductAdapter adapter = new MyProductAdapter(MainActivity.warrantyManager.myWarrantyList, this, dabase);
		myProList.setAdapter(adapter);
		setAd();

		// The listener shows the interstitial as soon as it finishes loading; a failed load shows
		// nothing.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdClosed() {

			}
		});

	}

	public void setAd() {
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.adsRl);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The container is hidden right after the request. Only onAdLoaded makes it visible, so a
		// failed load keeps it hidden.
		rl.setVisibility(View.GONE);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLoaded() {
				rl.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that
				// covers the screen.
			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when when the user is about to return
				// to the app after tapping on an ad.
			}

			private void showToast(String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshList == 1) {
			// The shared list is emptied, then filled by the read through dQuery with tDb. A new
			// adapter is bound so the ListView shows the refilled list.
			MainActivity.warrantyManager.myWarrantyList.clear();
			dQuery.readWarrantyFromSqliteAndManipulateLocally(tDb);
			MyProductAdapter adapter = new MyProductAdapter(MainActivity.warrantyManager.myWarrantyList, this, dabase);

			myProList.setAdapter(adapter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * As a field initializer, this runs when the activity object is constructed, before onCreate.
	 * onResume reads through it, while the adapters get dabase.
	 */
	DatabaseAdapter dQuery = new DatabaseAdapter(this);
}
