/*
 * Shows the favourite items saved as AmazonBean objects in TinyDB under "fav_list". onCreate reads
 * that list once: when it has entries, it builds an AmazonListAdapter in mode 2 and shows the
 * list; when it is empty, it shows the sticky placeholder instead. The home menu is inflated, and
 * the up arrow closes the screen.
 */
package com.quareto.custobuyerapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quareto.custobuyerapp.adapter.AmazonListAdapter;
import com.quareto.custobuyerapp.bean.AmazonBean;
import com.quareto.custobuyerapp.internal.TinyDB;

import java.util.ArrayList;

public class BuyItemFavList extends AppCompatActivity {

	ListView listComprasion;
	/**
	 * Static, and assigned only when favourites exist, so an empty list leaves any earlier
	 * instance's adapter in place.
	 */
	public static AmazonListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_fav_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Favourite Items");

		listComprasion	=(ListView)findViewById(R.id.trans_list);
		RelativeLayout sticky			=(RelativeLayout)findViewById(R.id.sticky);
		TinyDB tdb = new TinyDB(this);
		ArrayList<Object> savedFavourites = tdb.getListObject("fav_list", AmazonBean.class);
		ArrayList favoriteList = (ArrayList) savedFavourites;
		// The list and the placeholder are toggled together, so exactly one of them is visible.
		if (favoriteList.size() > 0) {
			listComprasion.setVisibility(View.VISIBLE);
			sticky.setVisibility(View.GONE);
			listAdapter = new AmazonListAdapter(this,favoriteList,2);
			listComprasion.setAdapter(listAdapter);

		} else {
			listComprasion.setVisibility(View.GONE);
			sticky.setVisibility(View.VISIBLE);

		}


	}

	@Override

	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.home_menu, menu);

		return true;

	}

	@Override

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		switch (item.getItemId()) {

			// The up arrow ends the activity, and other items go to the default handling.
			case android.R.id.home:

				finish();
				break;

			default:

				ret = super.onOptionsItemSelected(item);

				break;

		}



		return ret;

	}


}
