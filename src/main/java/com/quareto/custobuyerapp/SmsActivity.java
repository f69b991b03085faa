/*
 * Scans the SMS inbox for order messages from a fixed set of sender addresses and lists them.
 * onCreate walks each inbox row once and keeps messages whose lower-cased sender and body match.
 * For each kept message it extracts a product name with a regex, formats the date and adds a
 * SmsBean to the static arrayListSMS. The list is shown through SmsAdapter only when it is
 * non-empty; otherwise a toast appears.
 */
package com.quareto.custobuyerapp;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.quareto.custobuyerapp.adapter.SmsAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsActivity extends AppCompatActivity {
   
	ListView listViewSms;
	/**
	 * Replaced with a new list each time onCreate runs, so it holds only the latest scan.
	 */
	public static ArrayList<SmsBean> arrayListSMS=null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar); 
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Online Purchase SMS's");
	  
		arrayListSMS=new ArrayList<SmsBean>();
		listViewSms=(ListView)findViewById(R.id.listViewSmsId);
		listViewSms.setDividerHeight(0);
		
		Uri uriSMSURI = Uri.parse("content://sms/inbox");
		Cursor cursor = getContentResolver().query(uriSMSURI, null, null, null,null);

		SmsBean objSms;
		// The loop runs getCount() times and advances with moveToNext at the end of each pass, so
		// each row is visited once.
		int totalSMS=cursor.getCount();
		if (cursor.moveToFirst())
		{   for (int i = 0; i < totalSMS; i++)
			{
				String address=cursor.getString(cursor.getColumnIndexOrThrow("address"));
				// Lower-casing makes the sender and keyword checks case-insensitive; the stored
				// body is read again, so it keeps its original case.
				address=address.toLowerCase();
				
				if(address.equals("51466")||address.equals("dm-amazon"))
				{
					String body=cursor.getString(cursor.getColumnIndexOrThrow("body"));
					body=body.toLowerCase();
					
					
					if(body.contains("confirmed"))
					{
						objSms = new SmsBean();
						objSms.address=address;
						 
						objSms.smsId  = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
						objSms.body  = cursor.getString(cursor.getColumnIndexOrThrow("body"));
						objSms.read  = cursor.getString(cursor.getColumnIndex("read"));
						// The date column holds epoch milliseconds; it is formatted as dd/MM/yyyy
						// in the device's time zone.
						long timeStampinMillis  = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("date")));

						
						 
						DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(timeStampinMillis);
 					 	objSms.date = formatter.format(calendar.getTime());
					 	objSms.type  = cursor.getString(cursor.getColumnIndexOrThrow("type"));
					 	
					 	// Lazy capture between "for" and "is successfully"; if there are several
					 	// matches, the last one wins. E.g. "order for phone is successfully
					 	// placed" gives " phone ", stored as " PHONE " with its spaces. No match
					 	// leaves an empty name.
					 	Pattern p = Pattern.compile("for(.*?)is successfully"); 
						Matcher m = p.matcher(body);
						String productName="";
						while (m.find()) 
						{
  							productName=m.group(1); 				
 						}
						objSms.productName=productName.toUpperCase();
					 	
					 	arrayListSMS.add(objSms);
						  
					}
				  
				}
				  
				
				else if(address.equals("flipkart")||address.equals("am-ekartl")||address.equals("+918512086222")||address.equals("dm-flpktm"))
				{
					String body=cursor.getString(cursor.getColumnIndexOrThrow("body"));
					body=body.toLowerCase();
					
					
					// contains("received") already covers "order received", so any body containing
					// "confirmed" or "received" is kept.
					if(body.contains("confirmed")||body.contains("order received")||body.contains("received"))
					{
						objSms = new SmsBean();
						objSms.address=address;
						 
						objSms.smsId  = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
						objSms.body  = cursor.getString(cursor.getColumnIndexOrThrow("body"));
						objSms.read  = cursor.getString(cursor.getColumnIndex("read"));
						long timeStampinMillis  = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("date")));

						
						 
						DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(timeStampinMillis);
 					 	objSms.date = formatter.format(calendar.getTime());
					 	objSms.type  = cursor.getString(cursor.getColumnIndexOrThrow("type"));
					 	
					 	Matcher m = null;
					 	// The first address in this group takes the text between ":" and "with";
					 	// the other addresses take the text between "for" and "with".
					 	if(address.equals("flipkart"))
					 	     m = Pattern.compile(":(.*?)with").matcher(body);
					 	else  
					 		m = Pattern.compile("for(.*?)with").matcher(body);
					 	
						String productName="";
						while (m.find()) 
						{
  							productName=m.group(1); 				
 						}
						objSms.productName=productName.toUpperCase();
					 	
					 	arrayListSMS.add(objSms);
						  
					}
				  
				}
				  
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		// An empty scan shows a toast and sets no adapter, so the list view stays blank.
		if(arrayListSMS.size()!=0){
			
			SmsAdapter smsAdapter=new SmsAdapter(SmsActivity.this);
			listViewSms.setAdapter(smsAdapter);
		}
		else 
		{
			Toast.makeText(this,"No Message Found  !",Toast.LENGTH_SHORT).show();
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
		// The Home/Up button closes this screen.
		if(item.getItemId()==android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * Holder for one matched message. Most fields are copied from the cursor; date and productName
	 * are derived in onCreate.
	 */
	public class SmsBean
	{
		
		public String address; // sender address
		public String smsId;
		public String body;
		public String read;
		public String type;  //message type
		public String date;
		public String productName;
		
		 
	}
 

}
