/*
 * Binds each warranty record to a card row in a list: product name, category, days of warranty
 * left, deal badge, company logo and buttons for service requests, referrals and opening the
 * product's detail screen. getView reads each row's data from
 * MainActivity.warrantyManager.myWarrantyList by position, not from the array passed to the
 * constructor. That array only sets getCount, so both lists must stay the same length and order.
 * Company-created products on an unverified account lead into a mobile check: varifyMobNum, then
 * varifyProceedDialog, then VarifyNo, which sends an OTP SMS and polls the inbox through
 * getSmsDetails. The fields otpnumber and mobileNoo carry that check's state between these steps.
 */
package com.quareto.custobuyerapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.custobuyerapp.AppienceNonTieupActivity;
import com.quareto.custobuyerapp.AppienceTieupActivity;
import com.quareto.custobuyerapp.ConnectionDetector;
import com.quareto.custobuyerapp.CustomPopup;
import com.quareto.custobuyerapp.MainActivity;
import com.quareto.custobuyerapp.ProfilePage;
import com.quareto.custobuyerapp.R;
import com.quareto.custobuyerapp.TermConditionWebview;
import com.quareto.custobuyerapp.UserCompalinPage;
import com.quareto.custobuyerapp.WarrantyTabsActivity;
import com.quareto.custobuyerapp.bean.Warranty;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.RoundedImageView;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.quareto.custobuyerapp.utils.CommonFunctions;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProductAdapter extends BaseAdapter {
	/**
	 * Sets the row count only; the row contents come from the static warranty list in
	 * MainActivity.
	 */
	ArrayList<Warranty> array = new ArrayList<Warranty>();
	Activity 		mActivity;
	/**
	 * One holder field is reused by every getView call, so it always points at the holder of the
	 * row being bound at that moment.
	 */
	AlbumHolder		holder;
	/**
	 * Stays 0 if the display metrics cannot be read, and then logos take the default 80x35 size.
	 */
	float density=0;
	/**
	 * Source of company settings (complaint URL, tie-up flag, complaint status), company logos and
	 * deal data for each row.
	 */
	DatabaseAdapter db;
	
	public MyProductAdapter(ArrayList<Warranty> array, Activity mActivity,
			DatabaseAdapter db) {
		super();
		this.array = array;
		this.mActivity = mActivity;
		this.db=db;

	 	try {
			density = mActivity.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	/**
	 * indexOf gives back the position itself when the items are distinct. If two entries are
	 * equal, both rows get the index of the first.
	 */
	@Override
	public long getItemId(int position) {
		return array.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A recycled view brings back its holder from the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appliance_adapter, null);
			holder = new AlbumHolder();
			holder.proName = (TextView) convertView.findViewById(R.id.proName);
			holder.catName = (TextView) convertView.findViewById(R.id.catName);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.warrantyDays = (TextView) convertView.findViewById(R.id.warrantyDays);
			holder.serviceRequest = (Button) convertView.findViewById(R.id.serviceRequest);
			holder.referFriend = (Button) convertView.findViewById(R.id.referFriend);
			holder.logo	  = (RoundedImageView) convertView.findViewById(R.id.logo);
			holder.dealLogo	  = (ImageView) convertView.findViewById(R.id.dealLogo);
			holder.companyLogo = (ImageView) convertView.findViewById(R.id.companyLogo);
			holder.companyName= (TextView) convertView.findViewById(R.id.companyName);
			holder.card_view = (CardView) convertView.findViewById(R.id.card_view);
			holder.arrowRl = (RelativeLayout) convertView.findViewById(R.id.arrowRl);
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolder) convertView.getTag();
		}
		
		// The company id and complaint URL are read when the button is clicked, not when the row
		// is bound. Company "11" opens the in-app complaint page; any other company opens its
		// complaint URL in a web view with the user id added as a query parameter. A null, "null"
		// or empty URL makes the click do nothing.
		holder.serviceRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String companyId = MainActivity.warrantyManager.myWarrantyList.get(position).companyId;
				String complainPageUrl = db.companyById(companyId, "complaint_page_url");
				if(complainPageUrl != null && !complainPageUrl.equals("null") && !complainPageUrl.equals("")){
					if(companyId.equals("11")){
						Intent i = new Intent(mActivity, UserCompalinPage.class);
						i.putExtra("page", 1);
						i.putExtra("company_id", companyId);
						i.putExtra("company_name", MainActivity.warrantyManager.myWarrantyList.get(position).companyName);
						i.putExtra("company_logo", db.getCompanyLogo(companyId, "2"));
						mActivity.startActivity(i);
					}else{
						Intent i = new Intent(mActivity, TermConditionWebview.class);
				        i.putExtra("url", complainPageUrl+"?userid="+MainActivity.userId);
						i.putExtra("page", "Create Service Request");
					    mActivity.startActivity(i);
					}
				}
			}
		});
		
		String pName = MainActivity.warrantyManager.myWarrantyList.get(position).UserFilledProductName;
		
		final String cName = MainActivity.warrantyManager.myWarrantyList.get(position).companyName;
		
		final String catId = MainActivity.warrantyManager.myWarrantyList.get(position).categoryId;
		
		final String createdBy = MainActivity.warrantyManager.myWarrantyList.get(position).createdBy;
		
		String imageUrl = MainActivity.warrantyManager.myWarrantyList.get(position).imageUrl;
		
		String companyTieip = MainActivity.warrantyManager.myWarrantyList.get(position).companyTieip;
		final String companyId = MainActivity.warrantyManager.myWarrantyList.get(position).companyId;
		final String dop = MainActivity.warrantyManager.myWarrantyList.get(position).dateOfPurchase;
		final String wMonth = MainActivity.warrantyManager.myWarrantyList.get(position).warrantyMonths;
		final int warrantyServerId = MainActivity.warrantyManager.myWarrantyList.get(position).WarrantyServerId;
		String userFilledCompany = MainActivity.warrantyManager.myWarrantyList.get(position).UserFilledCompanyName;
		
		// A known company id (not null, empty or "0") shows the logo image; otherwise the name the
		// user typed is shown as text.
		if(companyId != null && !companyId.equals("") && !companyId.equals("0")){
			holder.companyLogo.setVisibility(View.VISIBLE);
			holder.companyName.setVisibility(View.GONE);
		}else{
			holder.companyLogo.setVisibility(View.GONE);
			holder.companyName.setVisibility(View.VISIBLE);
			holder.companyName.setText(userFilledCompany);
		}
		
		// Cleared first so a recycled row keeps no old category when catId matches nothing in
		// productCategoryList.
		holder.catName.setText("");
		for (int k = 0; k < MainActivity.productCategoryList.size(); k++) {
			if(catId.equals(MainActivity.productCategoryList.get(k).dbid)){
				holder.catName.setText("{"+MainActivity.productCategoryList.get(k).categoryName+"}");
				break;
			}
		}
		
		// warrantyLeft returns "" both when the warranty has passed and when the date cannot be
		// parsed. The else branch then shows "Expired" only if a warranty period over zero months
		// was recorded. A product with 0 months hides the label.
		String daysLeft = warrantyLeft(dop, wMonth);
		if(!daysLeft.equals("")){
			holder.warrantyDays.setVisibility(View.VISIBLE);
			holder.warrantyDays.setText("Warranty Days Left - "+daysLeft);
			if(Integer.parseInt(daysLeft) < 0){
				holder.warrantyDays.setText("Warranty Expired");
			}
		}else{
			if(Integer.parseInt(wMonth) > 0){
				holder.warrantyDays.setVisibility(View.VISIBLE);
				holder.warrantyDays.setText("Warranty Expired");
			}else{
				holder.warrantyDays.setVisibility(View.GONE);
			}
		}
		
		// Deal data is stored as "url@@dd-MM-yyyy". The badge shows only when getDealBoolean finds
		// today strictly before that date.
		String data = db.getDeal(companyId, catId);
		String url = "";
		if(!data.equals("")){
			String[] dealArray = data.split("@@");
			url = dealArray[0];
			String date = dealArray[1];
			boolean checkDeal = getDealBoolean(date);
			
			if(checkDeal){
				holder.dealLogo.setVisibility(View.VISIBLE);
			}else{
				holder.dealLogo.setVisibility(View.GONE);
			}
		}else{
			holder.dealLogo.setVisibility(View.GONE);
		}
		
		// Company-created products ("2") open details only when varify_mobile is "1"
		// (server-confirmed) or "2" (OTP seen in the inbox). Otherwise this starts the mobile
		// check, which needs an internet connection, a detected SIM and a saved mobile number.
		// Without a number the profile page opens instead. The tie-up flag "1" picks the tie-up
		// detail activity.
		holder.arrowRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if(createdBy.equals("2")){
					if(MainActivity.tDb.getString("varify_mobile").equals("1") || MainActivity.tDb.getString("varify_mobile").equals("2")){
						Intent intent;
						String tieuId = db.companyById(MainActivity.warrantyManager.myWarrantyList.get(position).companyId, "tieup");
						if(tieuId.equals("1")){
							intent = new Intent(mActivity, AppienceTieupActivity.class);
						}else{
							intent = new Intent(mActivity, AppienceNonTieupActivity.class);
						}
						intent.putExtra("page", "product_fragment");
						// For example, the third row (position 2) is sent as position 3.
						intent.putExtra("position", (position + 1)); // position is zero based
						mActivity.startActivity(intent);
					}else{
						String mobileNumber = MainActivity.tDb.getString("mobile_no");
						if(ConnectionDetector.isConnectingToInternet(mActivity)){
							
							if(CommonFunctions.isSimSupport(mActivity)){
								if(!mobileNumber.equals("")){
									varifyMobNum(mobileNumber);
								}else{
									Intent i = new Intent(mActivity, ProfilePage.class);
									mActivity.startActivity(i);
								}
							}else{
								new CustomPopup(mActivity).internetPopup("Your sim card is not detected");
							}
						}else{
							new CustomPopup(mActivity).internetPopup(mActivity.getResources().getString(R.string.internet_message));
						}
					}
				}else{
					Intent intent;
					String tieuId = db.companyById(MainActivity.warrantyManager.myWarrantyList.get(position).companyId, "tieup");
					if(tieuId.equals("1")){
						intent = new Intent(mActivity, AppienceTieupActivity.class);
					}else{
						intent = new Intent(mActivity, AppienceNonTieupActivity.class);
					}
					intent.putExtra("page", "product_fragment");
					intent.putExtra("position", (position + 1)); // position is zero based
					mActivity.startActivity(intent);
				}
			}
		});
		
		
		// Copied into a final local so the click listener can capture the URL found for this row.
		final String url2=url;
		holder.dealLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if(!url2.contains("http")){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+url2));
					mActivity.startActivity(browserIntent);
					}else{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
						mActivity.startActivity(browserIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Falls back through UserFilledProductName, subCatName, categoryName and finally
		// productName. Each step is taken only when the value so far is null, "null" or empty.
		if (pName != null && !pName.equals("null") && !pName.equals("")) {
		} else {
			pName = MainActivity.warrantyManager.myWarrantyList.get(position).UserFilledProductName;
		}
		if (pName != null && !pName.equals("null") && !pName.equals("")) {
		} else {
			pName = MainActivity.warrantyManager.myWarrantyList.get(position).subCatName;
		}
		if (pName != null && !pName.equals("null") && !pName.equals("")) {
		} else {
			pName = MainActivity.warrantyManager.myWarrantyList.get(position).categoryName;
		}
		if (pName != null && !pName.equals("null") && !pName.equals("")) {
		} else {
			pName = MainActivity.warrantyManager.myWarrantyList.get(position).productName;
		}		
		
		// Company-created cards on an account whose mobile is not yet verified get a yellow
		// background to mark that they are locked. All other cards stay white.
		if(createdBy.equals("2")){
			holder.type.setText("Company Created");
			if(MainActivity.tDb.getString("varify_mobile").equals("1") || MainActivity.tDb.getString("varify_mobile").equals("2")){
				holder.card_view.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}else{
				holder.card_view.setBackgroundColor(Color.parseColor("#FFFF99"));
			}
		}else{
			holder.type.setText("Self Created");
			holder.card_view.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		// The service request button appears only when the company's complaint status is "1".
		String complaintStatus = db.companyById(companyId, "compalain_status");
		if(complaintStatus.equals("1")){
			holder.serviceRequest.setVisibility(View.VISIBLE);
		}else{
			holder.serviceRequest.setVisibility(View.GONE);
		}
		
		// The logo here is looked up by company name with "1", while the service request click
		// looks it up by company id with "2".
		String companyLogoString = db.getCompanyLogo(cName,"1");
		/* setting company logo */
		if(companyLogoString != null && !companyLogoString.equals("null") && !companyLogoString.equals("")){
			// Exact float matches pick the size: density 2.0 gives 160x60, 3.0 gives 150x75, and
			// 1.5 or any other value gives 80x35.
			if(density == 2.0){
		        Picasso.with(mActivity).load(companyLogoString).resize(160, 60).centerInside().into(holder.companyLogo);
			}else if(density == 3.0){
		        Picasso.with(mActivity).load(companyLogoString).resize(150, 75).centerInside().into(holder.companyLogo);
			}else if(density == 1.5){
		        Picasso.with(mActivity).load(companyLogoString).resize(80, 35).centerInside().into(holder.companyLogo);
			}else{
		        Picasso.with(mActivity).load(companyLogoString).resize(80, 35).centerInside().into(holder.companyLogo);
			}
		}
		
		// Category ids start at 1, so catId "4" uses catImageArray[3]. An empty id shows cat_3. A
		// non-numeric id or one outside the array falls back to the second entry.
		try {
			if (!catId.equals("")) {
				holder.logo.setBackgroundResource(MainActivity.catImageArray[Integer.parseInt(catId) - 1]);
			} else {
				holder.logo.setBackgroundResource(R.drawable.cat_3);
			}
		} catch (NumberFormatException e) {
			holder.logo.setBackgroundResource(MainActivity.catImageArray[2-1]);
			e.printStackTrace();
		} catch (Exception e) {
			holder.logo.setBackgroundResource(MainActivity.catImageArray[2-1]);
			e.printStackTrace();
		}
		
        // The position is passed as a string and parsed back to an index inside referFriend.
        holder.referFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				referFriend(String.valueOf(position));
			}
		});
        
        holder.proName.setText(pName);
		return convertView;
	}
	
	/**
	 * Returns true from 30 days before expiry up to the expiry instant, both ends included.
	 * Example: for an expiry 20 days away, now lies between expiry minus 30 days and expiry, so
	 * the result is true. A date that cannot be parsed gives false.
	 */
	public boolean checkExpiry(String startDate,String expireWarrenty){

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        boolean showExtend = false;
        try {
            Date expireWarrentyDate = (Date)format.parse(expireWarrenty);
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(expireWarrentyDate);
            gc.add(Calendar.DAY_OF_YEAR, -30);
            int dd = gc.get(Calendar.DAY_OF_MONTH);
            
            Date yesterday = gc.getTime();
            
            Date curDate = new Date();
            if(curDate.after(yesterday) && curDate.before(expireWarrentyDate)){
            	showExtend = true;
            }else if(curDate.equals(yesterday)){
            	showExtend = true;
            }else if(curDate.equals(expireWarrentyDate)){
            	showExtend = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return showExtend;
        
    }
	
	
	/**
	 * wMonth must be numeric: it is parsed before the try, so a non-number throws out of this
	 * method. The purchase date is tried as yyyy-MM-dd, then as dd-MMM-yyyy. Expiry is purchase
	 * date plus wMonth months, at midnight. The result is whole days from now to expiry,
	 * truncated, as a string. A past expiry or any parse failure gives "".
	 */
	public String warrantyLeft(String dop,String wMonth){
		String leftDays = "";
		int warMonth = Integer.parseInt(wMonth);
		int dayBefore = 0;
		Date date;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			try {
				date = sdf.parse(dop);
			} catch (Exception e) {
				SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
				date = sdf1.parse(dop);
			}
			
			cal.setTime(date);
			cal.add(Calendar.MONTH, warMonth);
			// Formatting and parsing back drops the time of day, so expiry falls at midnight of
			// its date.
			String dat = sdf.format(cal.getTime());
			Date expireWarrentyDate = sdf.parse(dat);
			Log.d("month", ""+dat);
			
            Date curDate = new Date();
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(expireWarrentyDate);
            dayBefore = gc.get(Calendar.DAY_OF_YEAR);
            gc.roll(Calendar.DAY_OF_YEAR, -30);
            int dayAfter = gc.get(Calendar.DAY_OF_YEAR);
            if(dayAfter > dayBefore){
            	gc.roll(Calendar.YEAR, -30);
            }
            
            int dd = gc.get(Calendar.DAY_OF_MONTH);
            // Example: expiry 10 days and 5 hours away gives diff of about 10.2 days in
            // milliseconds, which converts down to "10". On the expiry date itself, now is past
            // midnight, so diff is negative and "" is returned.
            long diff = expireWarrentyDate.getTime() - curDate.getTime();
            if(diff < 0){
            	return "";
            }else if(diff == 0){
            	return "1";
            }
            leftDays = "" + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return leftDays;
	}
	
	/**
	 * Holds the row's views, stored as the view tag, so recycled rows skip findViewById.
	 */
	static class AlbumHolder {
		TextView proName;
		TextView catName;
		TextView warrantyDays;
		TextView type;
		Button referFriend;
		Button serviceRequest;
		RelativeLayout arrowRl;
		RoundedImageView logo;
		ImageView dealLogo, companyLogo;
		TextView companyName;
		CardView card_view;
	}
	
	/**
	 * Uses productName, or UserFilledProductName when that is null or empty. The company name
	 * falls back the same way. The share chooser is started from WarrantyTabsActivity's activity
	 * with request code 111, so that activity gets the result.
	 */
	public void referFriend(String index) {
		String referProduct = "";
		if (referProduct.equals(""))
			referProduct = MainActivity.warrantyManager.myWarrantyList.get(Integer.parseInt(index)).productName;
		if (referProduct==null || referProduct.equals(""))
			referProduct = MainActivity.warrantyManager.myWarrantyList.get(Integer.parseInt(index)).UserFilledProductName;

		String compName = MainActivity.warrantyManager.myWarrantyList.get(Integer.parseInt(index)).companyName;
		if (compName==null || compName.equals(""))
			compName = MainActivity.warrantyManager.myWarrantyList.get(Integer.parseInt(index)).UserFilledCompanyName;
		// The referral link carries MainActivity.userId so the server can tell who sent it.
		String shareText = "Hi, I am pleased to share this wonderful product "+ referProduct + " of "+ compName +". You may want to check it out. Download Custo from "+AppConfigSettings.HttpPrefix+AppConfigSettings.WartyDomain+"companyadmin/api/refer.php?id="+MainActivity.userId;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Custo - Your Friend Referred");
		WarrantyTabsActivity.mActivity.startActivityForResult(Intent.createChooser(shareIntent, "Share Your Code"), 111);
	}
	
	/**
	 * wId is the warranty id sent to the extension request. "Cancel" or a touch outside closes the
	 * dialog without a request.
	 */
	public void messagePopUp(String msg,final String wId){
		
		final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_version_dialog);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.ok);
        TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
        tv2.setText(msg);
        TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
        textView2.setText("OK");
        // on OK, request the warranty extension and close the dialog
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	new ExtendsWarrentAsycParser().execute(wId,"yes");
                dialog.dismiss();
            }
        });
        
        RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        
        dialog.show();
	
	}
	
	
	/**
	 * Sends the extension request off the main thread while a spinner blocks input. The server
	 * reply is shown in a popup only if the spinner is still showing when the task ends.
	 */
	private class ExtendsWarrentAsycParser extends AsyncTask<String, Void, String> {
    	
    	String responce;
    	private ProgressDialog Dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
    	String wId;
    	@Override
        protected void onPreExecute() {
    		Dialog.setMessage("Please wait...");
			Dialog.setProgressStyle(Dialog.STYLE_SPINNER);
    		Dialog.setCancelable(false);   	     
    		Dialog.show();
    		
        }
    	@Override
        protected String doInBackground(String... params) {
    		
    		// Expects two parameters in order: warranty id, then the type string, which
    		// messagePopUp sends as "yes".
    		wId = params[0];
    		String type = params[1];
    		
    		return KeeperServerInterface.extendWarrentyApi(wId,type);
    	}
        @Override
        protected void onPostExecute(String result) {
        	
        	if(Dialog.isShowing()){
        		
        		Dialog.dismiss();
        		
        		// An empty reply counts as failure and shows a retry toast instead of the popup.
        		if(result.equals("")){
        			Toast.makeText(mActivity, "Try Again later", Toast.LENGTH_LONG).show();
        			return;
        		}
        		CustomPopup  pp = new CustomPopup(WarrantyTabsActivity.mActivity);
            	pp.messagePopUp(result,"1");
        	}
        }
	}
	
	/**
	 * Today is formatted and parsed back as dd-MM-yyyy, which drops the time, so only dates are
	 * compared. The deal is active only when today is strictly before the deal date: on the deal
	 * date it is already inactive. A date that cannot be parsed gives false.
	 */
	public boolean getDealBoolean(String dateString){
		boolean dealActive = false;
		try {
			SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
			
			Date date = formatter1.parse(dateString);
			
			Calendar c = Calendar.getInstance();
			String formattedDate = formatter1.format(c.getTime());
			Date todate = formatter1.parse(formattedDate);

			dealActive = todate.before(date);
			
			Log.e("", "");
		} catch (Exception e) {
			dealActive = false;
		}
		return dealActive;
	}
	
    /**
     * otpnumber is set on "Verify Now" and read by VarifyNo and getSmsDetails; mobileNoo keeps the
     * number between varifyMobNum and that click.
     */
    String otpnumber,mobileNoo;
    boolean checkotp;
    
    /**
     * Stores the number for the later click and asks the user to agree before an SMS is sent.
     */
    public void varifyMobNum(String mobileNo){
    	
    	mobileNoo = mobileNo;
    	varifyProceedDialog("To unlock Custo's exciting features, please verify your mobile number now.  Please note that it will cause you cost of sending 1 SMS only.");
    }
    
    public void varifyProceedDialog(String msg){
    	
    final Dialog dialog1 = new Dialog(mActivity);
   dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
   dialog1.setContentView(R.layout.update_version_dialog);
   dialog1.setCanceledOnTouchOutside(true);
   RelativeLayout rl = (RelativeLayout) dialog1.findViewById(R.id.ok);
   TextView tv2 = (TextView) dialog1.findViewById(R.id.tv2);
   tv2.setText(msg);
   TextView textView2 = (TextView) dialog1.findViewById(R.id.textView2);
   textView2.setText("Verify Now");
   
   TextView textView3 = (TextView) dialog1.findViewById(R.id.textView3);
   textView3.setText("Later");
   
   
   // on Verify Now, generate an OTP, start the verification and close the dialog
   rl.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
    	   // The OTP must be set before the task starts, since doInBackground puts it into the SMS
    	   // text.
    	   otpnumber = genrate_random();
           new VarifyNo().execute(String.valueOf(MainActivity.userId),mobileNoo);
    	   
           dialog1.dismiss();
       }
   });
   
   RelativeLayout cancel = (RelativeLayout) dialog1.findViewById(R.id.cancel);
   cancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog1.dismiss();
		}
	});
   
   dialog1.show();
   }
    
    
    /**
     * Builds a four-character code from four draws of nextInt(9), so each digit is 0 to 8 and
     * leading zeros are kept, such as "0370".
     */
    public  static String genrate_random()
    {
        String rand4Digt = null;
        for(int i = 0;i<=3;i++){

        int k = new SecureRandom().nextInt(9);
        String ran = Integer.toString(k);
        if(rand4Digt == null){
            rand4Digt = ran;
        }else{
            rand4Digt = rand4Digt + ran;
        }
        }
        return rand4Digt;      
    }
    
    /**
     * Parameters are the user id, then the mobile number. Verification is local first: the OTP SMS
     * is sent to the user's own number and confirmed once it shows up in the inbox. Only after
     * that is the server told. The result stays empty if the OTP never arrives.
     */
    private class VarifyNo extends AsyncTask<String, Void, String> {
        
    	String responce;
    	TinyDB tDb = new TinyDB(mActivity);
    	private ProgressDialog Dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
    	
    	@Override
        protected void onPreExecute() {
    		Dialog.setMessage("Please wait...");
			Dialog.setProgressStyle(Dialog.STYLE_SPINNER);
    		Dialog.setCancelable(false);   	     
    		Dialog.show();
        }
    	@Override
        protected String doInBackground(String... params) {
            String url = "";
            String responce = "";
            String userId = params[0];
            String mobileNo = params[1];
            
            // Sending starts before polling, and the loop gives the message up to about 60 seconds
            // (20 polls, 3 seconds apart) to arrive.
            CommonFunctions.sendSmsWithReports(mActivity, mobileNo, "Custo Care otp "+otpnumber);
            
            try {
                
            	// poll the inbox for the sent OTP, up to 20 times every 3 seconds
            	for(int jj = 0;jj<20;jj++){
            			Thread.sleep(3000);
            			checkotp = getSmsDetails();
            			if(checkotp == true){
            				// "2" marks a number confirmed on the device, which already unlocks
            				// company-created products. It is raised to "1" only after the server
            				// reply contains "Success".
            				tDb.putString("varify_mobile", "2");
            				url = AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain+ "companyadmin/api/verifymobile1.php?userid="+ userId + "&mobile=" + mobileNo ;
            				responce = KeeperServerInterface.varifyPhone(url);
            				
            				break;
            			}
            	
            	}           
               } catch (Exception e) {
                  e.printStackTrace();
               }
            
            return responce;
        }
        @Override
        protected void onPostExecute(String result) {
        	if(Dialog.isShowing()){
        		Dialog.dismiss();
        		// The reply's profilecomplete.points is split on "@@@": a first field "1" means
        		// the second field holds reward points to add to the stored wallet. Example:
        		// "1@@@50" with a wallet of 100 stores 150. With "0" only the success message is
        		// shown.
        		if(result != null && !result.equals("null") && !result.equals("") && result.contains("Success")){
        			tDb.putString("varify_mobile", "1");
        			
        			String arrayP[] = new String[2];
        			try {
        				JSONObject jsonObject_res = new JSONObject(result);
        				JSONObject jsonObject = jsonObject_res.getJSONObject("profilecomplete");
        				String Points_res = jsonObject.getString("points");  
        				arrayP = Points_res.split ("@@@");
					} catch (JSONException e) {
						e.printStackTrace();
					}
        			
        			if(arrayP[0].equals("0")){
        				customPopPup("Congrats!! Your mobile number verified successfully.","1");
        			}else if(arrayP[0].equals("1")){
        				int wallet=tDb.getInt("wallet", 0);
        				int pt=Integer.parseInt(arrayP[1]);
            			wallet=wallet+pt;
            			tDb.putInt("wallet", wallet);
            			customPopPup("Congrats!! Your mobile number verified successfully.You are rewarded " + pt + " Points for completing your profile.","1");
        			}
        			
        		}else{
        			// The server failed or no SMS arrived. A state of "1" or "2" from a match or
        			// an earlier check still counts as verified, so success is shown; otherwise
        			// the user is asked to try later.
        			String verifyNumber = MainActivity.tDb.getString("varify_mobile");
        			if(verifyNumber.equals("1") || verifyNumber.equals("2")){
        				customPopPup("Congrats!! Your mobile number verified successfully.","1");
        			}else{
        				customPopPup("Please try later","1");
        			}
        		}
        	}
        }
   }
    
    
    public void customPopPup(String msg,String page){
    	CustomPopup  pp = new CustomPopup(mActivity);
    	pp.messagePopUp(msg,page);
    }
    
    /**
     * Scans at most the first six rows the inbox query returns and is true if any body holds
     * otpnumber. A null cursor gives false. Any exception is logged and also gives false.
     */
    public boolean getSmsDetails(){
    	
    	boolean checkotp = false;
    	Cursor c = null;
    	boolean bisgraceful=false;
    	try {
    	c = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
    	if (c == null)
    	    return false;
    	
    	c.moveToFirst();
    	// The post-decrement checks 5, 4, 3, 2, 1 and then 0 after each message, so message six is
    	// the last one read.
    	int counter = 5;
    	if ( c.getCount() != 0) {
    	
    	do
    	{
    	    // fetching details from messages database
    	    String targetAddress = c.getString(2 );
    	    String smsBody = c.getString(c.getColumnIndexOrThrow("body"));
    	    if ( smsBody.contains(otpnumber)) {
    	    	checkotp=true;
    	    	break;
    	    }
    	}while( counter-- != 0 && c.moveToNext() );

    	bisgraceful = true;
    	c.close();
    	}
	    		
	    	}catch(Exception e){
	    		 Log.d("SignUP","exception in getSmsDetails "+e.getMessage());
	    		
	    	}

	    	// When the scan ends early because of an exception, the cursor is closed here. A close
	    	// that fails, such as on a null cursor, is only logged.
	    	if(!bisgraceful)
	    		try {
					c.close();
				} catch (Exception e) {
					 Log.d("SignUP","exception in cursor close "+e.getMessage());
				}
		      
		return checkotp;
    	    
    	}  
    
}
