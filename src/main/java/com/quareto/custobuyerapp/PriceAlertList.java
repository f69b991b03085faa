/*
 * Lists the price-alert items saved in TinyDB under "price_alert" as AmazonBean objects. The
 * toolbar serves as the action bar with an up arrow that closes the screen. When the saved list is
 * empty, the list is hidden and the sticky layout is shown in its place.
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

public class PriceAlertList extends AppCompatActivity {
    ListView listComprasion;
    public static AmazonListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_alert_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Price Alert Items");
        listComprasion = (ListView) findViewById(R.id.trans_list);
        RelativeLayout sticky = (RelativeLayout) findViewById(R.id.sticky);
        TinyDB tdb = new TinyDB(PriceAlertList.this);
        ArrayList<Object> alertData = tdb.getListObject("price_alert", AmazonBean.class);
        // The raw cast lets the Object list go straight to AmazonListAdapter.
        ArrayList alertList = (ArrayList) alertData;
        if (alertList.size() > 0) {
            listComprasion.setVisibility(View.VISIBLE);
            sticky.setVisibility(View.GONE);
            // Kept in a public static field, so it refers to the adapter of the most recently
            // created screen that had items.
            listAdapter = new AmazonListAdapter(PriceAlertList.this, alertList, 3);
            listComprasion.setAdapter(listAdapter);
        } else {
            listComprasion.setVisibility(View.GONE);
            sticky.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity and returns true so the event counts as handled.
        // Other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
