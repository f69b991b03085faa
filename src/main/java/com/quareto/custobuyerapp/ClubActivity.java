/*
 * Reads the company id, name and logo from the start intent in onCreate. Each of the three click
 * handlers then passes a server link and a page tag to openClubPage, which adds that id and
 * MainActivity.userId to build the page address. Without a connection no page opens, and a popup
 * shows the stored internet message instead.
 */
package com.quareto.custobuyerapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.squareup.picasso.Picasso;

/**
 * A company's club screen, started by NotificationActivity with "company_id", "company_name" and
 * "company_logo". It shows the club's name and logo and opens the club's member, booking and bill
 * pages in TermConditionWebview.
 */
public class ClubActivity extends AppCompatActivity {

	/**
	 * Set once in onCreate from the intent extras. companyId is null when the extra is absent, and
	 * string concatenation then puts the text "null" into the URL.
	 */
	private String companyId, compName, compLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Club");

		companyId = getIntent().getStringExtra("company_id");
		compName = getIntent().getStringExtra("company_name");
		compLogo = getIntent().getStringExtra("company_logo");

		TextView clubName = (TextView) findViewById(R.id.clubName);
		ImageView clubLogo = (ImageView) findViewById(R.id.clubLogo);
		clubName.setText(compName);
		// Picasso loads only a real address. A missing logo, the text "null" or an empty string
		// leave the ImageView as the layout sets it.
		if (compLogo != null && !compLogo.equals("null") && !compLogo.equals("")) {
			Picasso.with(this).load(compLogo).into(clubLogo);
		}
	}

	public void browseMembers(View v) {
		// The second argument becomes the "page" extra that TermConditionWebview receives with the
		// URL.
		openClubPage(AppConfigSettings.browsClubMember, "brousemember");
	}

	public void myBookings(View v) {
		openClubPage(AppConfigSettings.myBookings, "my_booking");
	}

	public void myBills(View v) {
		openClubPage(AppConfigSettings.myBills, "my_bill");
	}

	/**
	 * The club links end in "index/"; the club (company) id and the user id follow as path
	 * segments.
	 */
	private void openClubPage(String link, String page) {
		if (ConnectionDetector.isConnectingToInternet(this)) {
			Intent i = new Intent(this, TermConditionWebview.class);
			// Example: a link ending in "index/", company "12" and user 5 give HttpPrefix + link +
			// "12/5".
			i.putExtra("url", AppConfigSettings.HttpPrefix + link + companyId + "/" + MainActivity.userId);
			i.putExtra("page", page);
			startActivity(i);
		} else {
			CustomPopup popup = new CustomPopup(this);
			popup.internetPopup(getResources().getString(R.string.internet_message));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow, enabled in onCreate, just finishes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
