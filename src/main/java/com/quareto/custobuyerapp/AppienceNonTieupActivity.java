/*
 * Shows the details of one saved warranty, picked from MainActivity.warrantyManager.myWarrantyList
 * by the 1-based "position" extra, and offers actions on it. onCreate sets up the toolbar, then
 * init fills the views and the listPosition, companyId, compName and warrantyId fields, then setAd
 * loads a banner. The click handlers that take a View read those fields, so they depend on init
 * having run first. A missing or zero position makes init finish the activity before any entry is
 * shown.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.RoundedImageView;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.utils.CommonFunctions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppienceNonTieupActivity extends AppCompatActivity {

	/**
	 * 1-based index into myWarrantyList; stays 0 unless a "page" extra came with the intent.
	 */
	int listPosition;
	ImageView companyLogo;
	RoundedImageView proImage;
	TextView companyName,proName,catName,type;
	DatabaseAdapter dQuery;
	/**
	 * Compared with exactly 1.5, 2 and 3 in init to pick the logo resize size.
	 */
	float density = 0;
	/**
	 * Set in init from the selected entry; "0" or empty means the entry has no linked company,
	 * which hides the logo and gates several handlers.
	 */
	private String companyId ="";
	private String compLogo ="";
	private String compWebsite ="";
	private String compName ="";
	public Activity mActivity;
	RelativeLayout companyDetRl;
	AdView mAdView;
	int width = 0;
	ArrayList<String> clubImagesArray = new ArrayList<>();
	/**
	 * Server id of the selected warranty, passed as a string to the transfer and review calls.
	 */
	int warrantyId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applience_non_tieup_layout);
		mActivity = AppienceNonTieupActivity.this;
		dQuery = new DatabaseAdapter(this);
		density = CommonFunctions.getDensity(mActivity);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// If init calls finish and returns, onCreate still continues on to setAd.
		init();


		setAd();

	}


	public void setAd(){

		final RelativeLayout rl = (RelativeLayout)findViewById(R.id.adsRltieUp);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The container is hidden right after the request starts, and only onAdLoaded shows it, so
		// a failed load leaves no empty ad space.
		rl.setVisibility(View.GONE);

		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				rl.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) { }

			@Override
			public void onAdOpened() { }

			@Override
			public void onAdClosed() { }

			@Override
			public void onAdLeftApplication() { }

			private void showToast(String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}


	public void init(){

		proImage=(RoundedImageView)findViewById(R.id.proImage);
		companyLogo=(ImageView)findViewById(R.id.companyLogo);
		companyName		=(TextView)findViewById(R.id.companyName);
		proName     	= (TextView)findViewById(R.id.proName);
		catName     	= (TextView)findViewById(R.id.catName);
		type     	= (TextView)findViewById(R.id.type);
		companyDetRl= (RelativeLayout)findViewById(R.id.companyDetRl);

		try{

			// The position is read only when a "page" extra exists, as editRl sends.
			String page =	getIntent().getStringExtra("page");
			if(page != null){
				listPosition = getIntent().getIntExtra("position", 0);
			}

			// listPosition is 1-based: entry N of myWarrantyList is read at index N-1. Without a
			// "page" extra it stays 0 and the screen closes below.
			compName =  MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).companyName;
			companyId=MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).companyId;
			warrantyId=MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).WarrantyServerId;
			if(companyId.equals("0")){
				// INVISIBLE rather than GONE, so the row keeps its space in the layout.
				companyDetRl.setVisibility(View.INVISIBLE);
			}
		}catch (Exception e) {
			// With listPosition 0, get(-1) throws and ends up here; the check below then closes
			// the screen.
			e.printStackTrace();
		}
		if(listPosition < 1){
			finish();
			return;
		}

		// Fall back through the name fields until one holds a value
		String pName = "";
		// This runs outside the try, so a listPosition one past the list throws here and ends
		// onCreate.
		pName = 	MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).UserFilledProductName;
		// A literal "null" string counts as missing, so an entry whose user product name is "null"
		// shows its subCatName instead.
		if(pName == null || pName.equals("") || pName.equals("null")){
			pName  = 	MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).subCatName;
		}
		if(pName == null || pName.equals("") || pName.equals("null")){
			pName  = 	MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).categoryName;
		}
		if(pName == null || pName.equals("") || pName.equals("null")){
			pName  = 	MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).productName;
		}

		proName.setText(pName);

		String catId = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).categoryId;

		// Linear search on dbid; the first match sets both the braced label and the toolbar title,
		// and no match leaves both unchanged.
		for(int i=0;i<MainActivity.productCategoryList.size();i++){
			if(catId.equals(MainActivity.productCategoryList.get(i).dbid)){
				catName.setText("{"+MainActivity.productCategoryList.get(i).categoryName+"}");
				getSupportActionBar().setTitle(MainActivity.productCategoryList.get(i).categoryName);
				break;
			}
		}

		try{

			if(!catId.equals("")){
				// The category id is 1-based: catId "3" uses catImageArray[2]. A non-numeric id
				// such as "x" falls to catImageArray[1], and an out-of-range index is caught by
				// the second handler.
				proImage.setBackgroundResource(MainActivity.catImageArray[Integer.parseInt(catId)-1]);
			}else{
				proImage.setBackgroundResource(R.drawable.cat_3);
			}

		}catch(NumberFormatException e){
			proImage.setBackgroundResource(MainActivity.catImageArray[1]);
			e.printStackTrace();
		}
		catch(Exception e){
			proImage.setBackgroundResource(MainActivity.catImageArray[1]);
			e.printStackTrace();
		}


		final String userFilledCompany	= MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).UserFilledCompanyName;

		// Without a linked company, the typed company name is shown in place of the logo.
		if(companyId==null || companyId.equals("") || companyId.equals("0")){
			companyLogo.setVisibility(View.GONE);
			companyName.setVisibility(View.VISIBLE);
			companyName.setText(userFilledCompany);
		}else{
			companyLogo.setVisibility(View.VISIBLE);
			companyName.setVisibility(View.GONE);
		}

		String companyLogoString = dQuery.getCompanyLogo(companyId,"2");
		// The logo URL is loaded only when it holds a real value; otherwise companyLogo keeps what
		// the layout gives it.
		if(companyLogoString != null && !companyLogoString.equals("null") && !companyLogoString.equals("")){

			// Densities 2, 3 and 1.5 have their own logo sizes; any other density uses 80x35.
			if(density == 2){
				Picasso.with(mActivity).load(companyLogoString).resize(160,60).centerInside().into(companyLogo);
			}
			else if(density == 3){
				Picasso.with(mActivity).load(companyLogoString).resize(150, 75).centerInside().into(companyLogo);
			} else if(density == 1.5){
				Picasso.with(mActivity).load(companyLogoString).resize(80,35).centerInside().into(companyLogo);
			} else {
				Picasso.with(mActivity).load(companyLogoString).resize(80,35).centerInside().into(companyLogo);
			}

		}

		// Only createdBy "2" is labelled company created; every other value reads as self created.
		if(MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).createdBy.equals("2")){
			type.setText("Company Created");
		}else{
			type.setText("Self Created");
		}

	}

	/**
	 * Sends the same "page" and "position" extras that init reads, so the editor gets the same
	 * 1-based position.
	 */
	public void editRl(View v){
		Intent intent = new Intent(this,CreateWarranty.class);
		intent.putExtra("page", "product_fragment");
		intent.putExtra("position", listPosition);
		startActivity(intent);

	}


	public void serviceCenterRl(View v){
		// The connection is checked first, then companyId, then the stored service_center value; a
		// gap at any step, or an exception, shows the same toast.
		if(ConnectionDetector.isConnectingToInternet(mActivity)){
			if(companyId != null && !companyId.equals("null") && ! companyId.equals("")){
				try{
					String serviceCenter =dQuery.companyById(companyId,"service_center");
					if(serviceCenter != null && !serviceCenter.equals("null") && !serviceCenter.equals("")){

						Intent i = new Intent(this, TermConditionWebview.class);
						i.putExtra("url", serviceCenter);
						i.putExtra("page", "service_center");
						startActivity(i);
					}else{
						Toast.makeText(this, "No Service Center", Toast.LENGTH_LONG).show();
					}
				}catch (Exception e){
					Toast.makeText(this, "No Service Center", Toast.LENGTH_LONG).show();
				}

			}else{
				Toast.makeText(this, "No Service Center", Toast.LENGTH_LONG).show();
			}
		}else{
			CustomPopup popup=new CustomPopup(mActivity);
			popup.internetPopup(getResources().getString(R.string.internet_message));
		}

	}

	/**
	 * Prefers the catalogue product and company names and falls back to the user-typed ones; the
	 * referral link carries MainActivity.userId.
	 */
	public void referRl(View v){

		String referProduct = "";
		if(referProduct.equals("")){
			referProduct = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).productName;

		}
		if(referProduct == null || referProduct.equals("")){
			referProduct = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).UserFilledProductName;

		}

		String compName = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).companyName;
		if(compName == null || compName.equals("") ){
			compName = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).UserFilledCompanyName;
		}
		String message="Hi, I am pleased to share this wonderful product "+referProduct+" of "+compName+". You may want to check it out. Download Custo from "+AppConfigSettings.HttpPrefix+AppConfigSettings.WartyDomain+"companyadmin/api/refer.php?id="+MainActivity.userId;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Custo - Your Friend Referred");
		startActivity(Intent.createChooser(shareIntent,"Share Your Code"));

	}

	/**
	 * Hands the warranty's server id to CommonFunctions, which runs the transfer flow.
	 */
	public void tranceferRl(View v){

		CommonFunctions c=new CommonFunctions();
		c.trancefer(String.valueOf(warrantyId), this,dQuery);
	}

	public void reveiewRl(View v){

		if(ConnectionDetector.isConnectingToInternet(mActivity)){
			if(companyId != null && !companyId.equals("")){
				CustomPopup rateNow = new CustomPopup(AppienceNonTieupActivity.this);
				rateNow.rateNow(String.valueOf(warrantyId), companyId,dQuery);

			}else{

				Toast.makeText(this, "Can not review the company", Toast.LENGTH_LONG).show();
			}
		}else{
			CustomPopup popup=new CustomPopup(mActivity);
			popup.internetPopup(getResources().getString(R.string.internet_message));
		}

	}

	public void companyDetRl(View v){
		try{
			// Company details are stored as "email@@mobile@@website@@logo@@type"
			String CompDetail=dQuery.companyLogo(companyId, "comp_detil");
			// A null detail string, or one with fewer than five parts, throws; the catch below
			// then shows the no-details popup.
			String[] CompDetailArray = CompDetail.split("@@");

			String email= CompDetailArray[0];
			String mobile=CompDetailArray[1];
			String website=CompDetailArray[2];
			String logo=CompDetailArray[3];
			String type=CompDetailArray[4];
			CommonFunctions cc = new CommonFunctions();
			cc.showPopUp(this, mobile, email, website, compName, companyId, type);
		}catch (Exception e){
			e.printStackTrace();
			CustomPopup popup = new CustomPopup(AppienceNonTieupActivity.this);
			popup.internetPopup("There are no details available for this company at the moment.");
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the toolbar shows only the up arrow.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;
		switch (item.getItemId()) {

			// The toolbar up arrow closes this screen.
			case android.R.id.home:
				finish();
				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


}
