/*
 * Shows locally stored notifications, filtered by a company picked in a spinner, and opens a
 * matching screen when a row is tapped. onCreate loads the rows and the company choices through a
 * DatabaseAdapter and writes counts to TinyDB. When the launching intent names a page, it can
 * preselect a company and show that page's rows. The spinner listener then reloads
 * notificationList for each chosen company name. The click listener reads that same field, so a
 * tapped position indexes the rows the current adapter was built from. compValue turns a packed
 * id/name string into company beans.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quareto.custobuyerapp.adapter.NotificationAdapter;
import com.quareto.custobuyerapp.bean.ClubNotificationDetail;
import com.quareto.custobuyerapp.bean.NotifictionBean;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;

import java.util.ArrayList;

public class NotificationActivity extends Activity {
	ListView _notificationList;
	ImageView notificationIV;
	TinyDB tDb;
    /**
     * Static and reassigned by every onCreate, so it holds the adapter of the most recently
     * created instance.
     */
    public static DatabaseAdapter dQuery;
	ArrayList<NotifictionBean> notificationList;
	int notificationListSize;
	DatabaseAdapter dbAdapter;
	 Button save;
	
    TextView datepicker;
    DatePickerDialog fromDatePickerDialog = null;
	private Spinner selectNotification;
    private ArrayList<com.quareto.custobuyerapp.bean.CompanyBean> arList;
    CustomArrayAdapter<com.quareto.custobuyerapp.bean.CompanyBean> dataAdapter;
    /**
     * Holds the intent's "page" extra; an empty value skips the company preselection and the
     * initial list load.
     */
    String page="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt only after it,
		// which is why the title layout is applied further down.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE );
		setContentView(R.layout.notification_list);
		tDb = new TinyDB(NotificationActivity.this);
		dQuery = new DatabaseAdapter(NotificationActivity.this);
		notificationList = dQuery.getUshaLocalNotificationData();
		notificationListSize = dQuery.getLocalUshaNotification();
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_actionbar_list);
			ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
			ImageView history = (ImageView) findViewById(R.id.history);
			history.setVisibility(View.GONE);
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NotificationActivity.this.finish();
				}
			});
		}
		// Stores the count query's result and the full list size in TinyDB under separate keys
		// before any filtering replaces notificationList.
		tDb.putInt("notification_count", notificationListSize);
		_notificationList = (ListView) findViewById(R.id.notificationList);
		selectNotification=(Spinner)findViewById(R.id.selectNotification);
		notificationIV = (ImageView) findViewById(R.id.notificationIV);
		tDb.putInt("notific_size", notificationList.size());
		arList = dQuery.GetAllCompanyForNotification();
		
		// ArrayAdapter shows each CompanyBean through its toString in the spinnertext3 layout.
		dataAdapter = new CustomArrayAdapter<com.quareto.custobuyerapp.bean.CompanyBean>(this, arList);
		selectNotification.setAdapter(dataAdapter);
		// The launching intent must carry extras with a "page" string; with no extras, or no
		// "page" key, this line or the equals check below throws NullPointerException.
		page=getIntent().getExtras().getString("page");
		
		if(!page.equals(""))
		{
			
			String compId = getIntent().getExtras().getString("compId");
			
			if((compId!=null)&&(!compId.equals("")))
			{
				// The list is queried again, so the spinner adapter keeps the earlier list while
				// the loop and the listener read this one.
				arList = dQuery.GetAllCompanyForNotification();
				
					boolean found=false;
					int i=0;int index = 0;
					// Linear search for the first company whose id equals compId; for example,
					// compId "7" against ids "0", "3", "7" gives index 2. Without a match the
					// spinner stays at its default first entry.
					for(com.quareto.custobuyerapp.bean.CompanyBean company: arList)
					{
						if(company.id.equals(compId))
						{
							found=true;
							index=i;
							break;
						}
						i++;
					}
					if(found)
					{
						try
						{
							// If setSelection throws, the spinner falls back to the first entry.
							selectNotification.setSelection(index);
						}
						catch(Exception e)
						{
							selectNotification.setSelection(0);
						e.printStackTrace();
						}
						
						
					}
			}
		
		// Rows for the page value; an empty result shows the notificationIV placeholder instead of
		// the list.
		notificationList = dQuery.getUshaLocalNotificationData(page);
		if (notificationList.size() == 0) {
			notificationIV.setVisibility(View.VISIBLE);
			_notificationList.setVisibility(View.GONE);
		} else {
			_notificationList.setVisibility(View.VISIBLE);
			notificationIV.setVisibility(View.GONE);
			NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, notificationList);
			_notificationList.setAdapter(adapter);
		}
		}
		// A Spinner reports its current selection once laid out, so this also runs for the initial
		// or preselected company and replaces the rows loaded by page.
		selectNotification.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                //Get selected item
            	String name=arList.get(position).name;
            	if(notificationList.size()>0)
            		
            	{
                	// Clearing empties the list object held by the adapter currently on screen
                	// before the field is pointed at the new result.
                	notificationList.clear();	
            	}
                	notificationList = dQuery.getUshaLocalNotificationData(name);
            		if (notificationList.size() == 0) {
            			notificationIV.setVisibility(View.VISIBLE);
            			_notificationList.setVisibility(View.GONE);
            		} else {
            			_notificationList.setVisibility(View.VISIBLE);
            			notificationIV.setVisibility(View.GONE);
            			NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, notificationList);
            			_notificationList.setAdapter(adapter);
            		

            	
            }
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
		_notificationList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// rootType selects the target screen; survey, deal and broadcast rows open url in
				// NotificationWebview under "web_link".
				String rootType = notificationList.get(position).rootType;
				String url = notificationList.get(position).url;
				if (rootType.equals("survey")) {
					Intent i = new Intent(NotificationActivity.this, NotificationWebview.class);
					i.putExtra("web_link", url);
					startActivity(i);
				} else if (rootType.equals("deal")) {
					Intent i = new Intent(NotificationActivity.this, NotificationWebview.class);
					i.putExtra("web_link", url);
					startActivity(i);
				} else if (rootType.equals("scratch")) {
					// For scratch and coupen rows, compId carries the card's id rather than a
					// company id.
					String scrId = notificationList.get(position).compId;
					Intent i = new Intent(NotificationActivity.this, ScratchCards.class);
					i.putExtra("url", url);
					i.putExtra("scr_id", scrId);
					startActivity(i);
				} else if (rootType.equals("coupen")) 
				{
					String coupenId = notificationList.get(position).compId;
					Intent i = new Intent(NotificationActivity.this, CoupenCard.class);
					i.putExtra("coupen_id", coupenId);
					startActivity(i);
				} else if (rootType.equals("club")) {
					// Without connectivity a popup with the internet message is shown instead.
					if(ConnectionDetector.isConnectingToInternet(NotificationActivity.this)){
						String clubId = notificationList.get(position).compId;
					 // Club entries need the network; only the first clubDetail row is used, and
					 // without one the tap opens nothing.
					 ArrayList<ClubNotificationDetail> list=dQuery.clubDetail(clubId);
					 if(list.isEmpty()) return;
					 if(url!=null && !url.equals(""))
					 {
					 // With a non-empty url, the first detail row's type picks the web page: bill,
					 // event or booking. Any other type opens nothing.
					 if(list.get(0).notifiactionType.equalsIgnoreCase("bill"))
					 {
						 Intent pageIntent = new Intent(NotificationActivity.this, TermConditionWebview.class);
							pageIntent.putExtra("url", url);
							pageIntent.putExtra("page", "my_bill");
							startActivity(pageIntent);
					 }else if(list.get(0).notifiactionType.equalsIgnoreCase("event"))
					 {
						 Intent pageIntent = new Intent(NotificationActivity.this, TermConditionWebview.class);
							pageIntent.putExtra("url", url);
							pageIntent.putExtra("page", "Event");
							startActivity(pageIntent); 
					 } 
					   else if(list.get(0).notifiactionType.equalsIgnoreCase("booking"))
					 {
						 Intent pageIntent = new Intent(NotificationActivity.this, TermConditionWebview.class);
							pageIntent.putExtra("url", url);
							pageIntent.putExtra("page", "my_booking");
							startActivity(pageIntent); 
					 }
					 }else
					 {
						  // An empty or null url opens the club screen for the company in the
						  // first detail row.
						  Intent i = new Intent(NotificationActivity.this, ClubActivity.class);	
							i.putExtra("company_id", list.get(0).companyId);
							i.putExtra("company_name", list.get(0).companyNmae);
							i.putExtra("company_logo", list.get(0).companyLogo);
							startActivity(i);
						 
					 }
					}
					else{
						 CustomPopup cp=new CustomPopup(NotificationActivity.this);
						 cp.internetPopup(getResources().getString(R.string.internet_message));
					}
				} else if (rootType.equals("broadcast")) {
					try {
						if((url!=null)&&(!url.equals("")))
						{
							Intent i = new Intent(NotificationActivity.this, NotificationWebview.class);
							i.putExtra("web_link", url);
							startActivity(i);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(rootType.equals("car"))
				{
					
					try {
						// Car rows open the feedback page only for a non-null, non-empty url.
						if(url!=null)
						{
							if(!url.equals("")){
							Intent pageIntent = new Intent(NotificationActivity.this, TermConditionWebview.class);
							pageIntent.putExtra("url", url);
							pageIntent.putExtra("page", "Feedback");
							startActivity(pageIntent);
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { // Press Back Icon
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	 static class CustomArrayAdapter<T> extends ArrayAdapter<T> {
	        public CustomArrayAdapter(Context ctx, ArrayList<T> objects) {
	            super(ctx, R.layout.spinnertext3, objects);
	        }
	 @Override
	 public View getDropDownView(int position, View convertView, ViewGroup parent) {
		    // getView is reused so dropdown rows share the closed spinner's layout, with their
		    // text forced to black.
		    View v = super.getView(position, convertView, parent);
		    TextView tv=(TextView) v.findViewById(R.id.spinnertext);
		    tv.setTextColor(Color.BLACK);
		    return v;
	 }
	
	 }
/**
 * Parses "ids@names", two comma lists that each start with a comma. For example, ",3,7@,Acme,Beta"
 * splits to ids 3 and 7 and names Acme and Beta, giving All Notifications (0), Acme (3) and Beta
 * (7). Any exception, such as a missing "@" part, is swallowed and returns what was added so far.
 */
public ArrayList<com.quareto.custobuyerapp.bean.CompanyBean> compValue(String list)
{
	ArrayList<com.quareto.custobuyerapp.bean.CompanyBean> companyList =  new ArrayList<com.quareto.custobuyerapp.bean.CompanyBean>();
	
	
	try
	{
		String[] parts = list.split("@");
		String idList = parts[0];
		String nameList = parts[1];
		String[] idsSplit = idList.split(",");
		String[] namesSplit = nameList.split(",");
		String[] ids = new String[idsSplit.length - 1];
		String[] names = new String[namesSplit.length - 1];
		// The "All Notifications" entry takes id "0"; parsed ids equal to "0" are skipped below,
		// so it appears once.
		if(!list.equals("")){
		companyList.add(new com.quareto.custobuyerapp.bean.CompanyBean("0", "All Notifications"));
		}
		
		// Entries are copied only when the id list starts with a comma. Otherwise ids stays full
		// of nulls, and the first equals call below throws into the catch.
		if (idsSplit[0].equalsIgnoreCase("")) {

			for (int j = 0; j < idsSplit.length - 1; j++) {
				ids[j] = idsSplit[j + 1];
			}

			for (int k = 0; k < idsSplit.length - 1; k++) {
				names[k] = namesSplit[k + 1];
			}
		}
		
		for (int i = 0; i < names.length; i++) {

			if (!ids[i].equals("0")) {
				companyList.add(new com.quareto.custobuyerapp.bean.CompanyBean(ids[i], names[i]));
			}
		}
	}catch(Exception e)
	{
		
	}
	
	
	return companyList;
	
}
}
